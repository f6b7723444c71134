/*
 * Fetches one page of a user's fetal heart records by sending the user id, page index and page
 * size to fetalheartApi.GetUserHrRecordList, and reads the answer as RecordListResponse.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.RecordListResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class HrRecordRequest {

	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 分页获取指定用户的胎心音历史列表
	 */
	public static RecordListResponse GetUserHrRecordList(String userId,
			String pageIndex,String pageSize) {
		ApiParameters params = new ApiParameters();
		params.addParam("userId", userId);
		params.addParam("pageIndex", pageIndex);
		// The size key is lower-case pagesize while the index key is pageIndex; both are sent
		// exactly as written.
		params.addParam("pagesize", pageSize);
		params.setMethod(Method.GETUSERHRRECORDLIST);
		return client.api(params, RecordListResponse.class);
	}

	public class Method {
		public static final String GETUSERHRRECORDLIST = "fetalheartApi.GetUserHrRecordList";
	}
}
