/*
 * Carries one NewPostEntity in its Obj field, on top of BaseResponse's inherited fields.
 */
package com.belvirix.api.response;

import com.belvirix.entity.NewPostEntity;
import com.babyfunlib.api.requests.BaseResponse;

public class NewPostResponse extends BaseResponse {
    private NewPostEntity Obj;

    public NewPostEntity getObj() {
        return Obj;
    }

    public void setObj(NewPostEntity obj) {
        Obj = obj;
    }
}
