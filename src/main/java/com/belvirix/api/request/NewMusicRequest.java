/*
 * Fetches paged music record lists for a user. Both methods send the same three values, userId,
 * pageIndex and pagesize, unchanged, and differ only in the remote method name taken from the
 * nested Method class. Each returns an AllRecordListResponse from the shared client.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.AllRecordListResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class NewMusicRequest {
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    public static AllRecordListResponse GetPlacifyMusicList(String userId, String pageIndex, String pageSize) {
        ApiParameters params = new ApiParameters();
        params.addParam("userId", userId);
        params.addParam("pageIndex", pageIndex);
        params.addParam("pagesize",pageSize);
        params.setMethod(Method.GETPACIFYMUSICLIST);
        return client.api(params, AllRecordListResponse.class);
    }

    public static AllRecordListResponse GetHrMusicList(String userId, String pageIndex, String pageSize){
        ApiParameters params = new ApiParameters();
        params.addParam("userId", userId);
        params.addParam("pageIndex", pageIndex);
        params.addParam("pagesize", pageSize);
        params.setMethod(Method.GETHRMUSICLIST);
        return client.api(params, AllRecordListResponse.class);
    }

    /**
     * The two list calls go to different services, pacifymusicApi and fetalheartmusicApi.
     */
    public class Method {

        public static final String GETPACIFYMUSICLIST = "pacifymusicApi.GetPacifyMusicList";
        public static final String GETHRMUSICLIST = "fetalheartmusicApi.GetHrMusicList";

    }
}
