/*
 * Reads and writes fetal-movement records through the shared XiaoMaClient. GetFetalMoveList
 * forwards a user id and paging strings and returns an AllRecordListResponse. AddFetalMoveRecord
 * flattens a FetalTypeModel into string parameters and returns a FetalTypeResponse. Neither method
 * attaches files.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.AllRecordListResponse;
import com.belvirix.api.response.FetalTypeResponse;
import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

/**
 * 胎动记录接口
 */
public class NewMoveRequest {
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    public static AllRecordListResponse GetFetalMoveList(String userId, String sPageIndex, String sPageSize) {
        ApiParameters params = new ApiParameters();
        params.addParam("userId", userId);
        params.addParam("pageIndex", sPageIndex);
        // The paging key is lowercase pagesize while pageIndex is camel case. Both values are
        // forwarded without parsing.
        params.addParam("pagesize", sPageSize);
        params.setMethod(Method.GETFETALMOVELIST);
        return client.api(params, AllRecordListResponse.class);
    }

    public static FetalTypeResponse AddFetalMoveRecord(FetalTypeModel model) {
        ApiParameters params = new ApiParameters();
        params.addParam("userId",String.valueOf(model.getUser_id()));
        // The int cast drops any fraction of the duration, so 30.7 is sent as "30".
        params.addParam("duration",String.valueOf((int)model.getDuration()));
        // description, datemodify and fileLocalPath get fixed strings rather than model values.
        params.addParam("description","简略描述啦");
        params.addParam("datemodify","2015-5-22");
        // number comes from getTruenumber and clicknumber from getClicknumber, so the two counts
        // can differ.
        params.addParam("number",String.valueOf(model.getTruenumber()));
        params.addParam("clicknumber",String.valueOf(model.getClicknumber()));
        params.addParam("fetalrecord",model.getFetalrecord());
        params.addParam("mininterval",String.valueOf(model.getMininterval()));
        params.addParam("maxinterval",String.valueOf(model.getMaxinterval()));
        params.addParam("circleid",String.valueOf(model.getCircleId()));
        params.addParam("share",String.valueOf(model.isPublishQuanzi()));
        params.addParam("title",model.getTitle());
        params.addParam("content",model.getContent());
        // A null location is sent as an empty string.
        params.addParam("location",model.getLocation()==null?"":model.getLocation());
        params.addParam("fileLocalPath","胎动没有本地文件");
        params.setMethod(Method.ADDFETALMOVERECORD);
        return client.api(params, FetalTypeResponse.class);
    }

    public class Method {

        public static final String GETFETALMOVELIST = "fetalmoveApi.GetFetalMoveList";
        public static final String ADDFETALMOVERECORD = "fetalmoveApi.AddFetalMoveRecord";
    }
}
