/*
 * Carries one CommentListEntity in its Obj field, alongside the fields that BaseResponse supplies
 * to every response.
 */
package com.belvirix.api.response;

import com.belvirix.entity.CommentListEntity;
import com.babyfunlib.api.requests.BaseResponse;

public class CommnetListResponse extends BaseResponse {
    private CommentListEntity Obj;

    public CommentListEntity getObj() {
        return Obj;
    }

    public void setObj(CommentListEntity obj) {
        Obj = obj;
    }
}
