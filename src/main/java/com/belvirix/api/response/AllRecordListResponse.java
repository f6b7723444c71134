/*
 * Carries a list of FetalTypeModel items in its List field, alongside whatever fields BaseResponse
 * adds.
 */
package com.belvirix.api.response;

import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

public class AllRecordListResponse extends BaseResponse {
    private List<FetalTypeModel> List;

    public List<FetalTypeModel> getList() {
        return List;
    }

    public void setList(List<FetalTypeModel> list) {
        List = list;
    }
}
