/*
 * Carries a list of ForumEntity items in its List field, alongside whatever fields BaseResponse
 * adds.
 */
package com.belvirix.api.response;

import com.belvirix.entity.ForumEntity;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

public class FourmListResponse extends BaseResponse {
    private List<ForumEntity> List;

    public List<ForumEntity> getList() {
        return List;
    }

    public void setList(List<ForumEntity> list) {
        List = list;
    }
}
