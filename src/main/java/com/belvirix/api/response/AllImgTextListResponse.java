/*
 * A server reply that carries, beyond the BaseResponse fields, a list of AllImgTextEntity rows,
 * each a record with its photos.
 */
package com.belvirix.api.response;

import com.belvirix.entity.AllImgTextEntity;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

public class AllImgTextListResponse extends BaseResponse {
    private List<AllImgTextEntity> List;

    public List<AllImgTextEntity> getList() {
        return List;
    }

    public void setList(List<AllImgTextEntity> list) {
        List = list;
    }
}
