/*
 * Carries a list of InfoListEntity items in its List field, alongside whatever fields BaseResponse
 * adds to it.
 */
package com.belvirix.api.response;

import com.belvirix.entity.InfoListEntity;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

/**
 * 知道列表响应信息
 */

public class InfoListResponse  extends BaseResponse {
    private List<InfoListEntity> List;

    public List<InfoListEntity> getList() {
        return List;
    }

    public void setList(List<InfoListEntity> list) {
        List = list;
    }
}
