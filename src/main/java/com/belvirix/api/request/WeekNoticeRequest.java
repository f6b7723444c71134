/*
 * Fetches weekly tips and usage URLs from the server. Both methods return a WeekNoticeResponse
 * from the shared client. GetCurrentWeekTips sends a user id and paging strings, while GetUsageUrl
 * sends only the method name.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.WeekNoticeResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

/**
 * 获取本周提示信息
 */
public class WeekNoticeRequest {
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    /**
     * userid, pageindex and pagesize are forwarded as strings without parsing.
     */
    public  static WeekNoticeResponse GetCurrentWeekTips(String userid,String pageindex,String pagesize){
        ApiParameters params = new ApiParameters();
        params.addParam("pagesize",pagesize);
        params.addParam("userid",userid);
        params.addParam("pageindex",pageindex);
        params.setMethod(Method.GETCURRENTWEEKTIPS);
        return client.api(params, WeekNoticeResponse.class);
    }

    /**
     * The reply is parsed into the same WeekNoticeResponse type as the tips call.
     */
    public static WeekNoticeResponse GetUsageUrl(){
        ApiParameters params = new ApiParameters();
        params.setMethod(Method.GETUSEAGEURLS);
        return client.api(params, WeekNoticeResponse.class);
    }

    public class Method {
        public static final String GETCURRENTWEEKTIPS = "ArticleApi.GetCurrentWeekTips";
        public  static final String GETUSEAGEURLS = "SystemApi.GetUsageUrl";
    }
}
