/*
 * Fetches paged history for a user, either fetal heart records or fetal movement records, and
 * reads both as AllRecordListResponse. The two methods send the same three keys, userId, pageIndex
 * and pagesize, and differ only in the server method name.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.AllRecordListResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class NetRecordRequest {

	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 获取指定用户的胎心音历史列表
	 */
	public static AllRecordListResponse GetUserHrRecordList(String userId,
			String pageIndex,String pageSize) {
		ApiParameters params = new ApiParameters();
		params.addParam("userId", userId);
		params.addParam("pageIndex", pageIndex);
		params.addParam("pagesize", pageSize);
		params.setMethod(Method.GETUSERHRRECORDLIST);
		// Calls the same server method as HrRecordRequest.GetUserHrRecordList, but reads the
		// answer as AllRecordListResponse instead of RecordListResponse.
		return client.api(params, AllRecordListResponse.class);
	}
	
	public static AllRecordListResponse GetFetalMoveList(String userid,
			String pageindex, String pagesize) {
		ApiParameters params = new ApiParameters();
		// The userid argument is sent under the key userId, the same key the heart record call
		// uses.
		params.addParam("userId", userid);
		params.addParam("pageIndex", pageindex);
		params.addParam("pagesize", pagesize);
		params.setMethod(Method.GETFETALMOVELIST);
		return client.api(params, AllRecordListResponse.class);
	}

	public class Method {
		public static final String GETUSERHRRECORDLIST = "fetalheartApi.GetUserHrRecordList";
		public static final String GETFETALMOVELIST = "fetalmoveApi.GetFetalMoveList";
	}
}
