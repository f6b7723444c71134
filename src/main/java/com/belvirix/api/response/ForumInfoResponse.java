/*
 * Carries one ForumInfoEntity in its Obj field, on top of the fields inherited from BaseResponse.
 */
package com.belvirix.api.response;

import com.belvirix.entity.ForumInfoEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 论坛详情响应信息
 */

public class ForumInfoResponse extends BaseResponse {
    private ForumInfoEntity Obj;

    public ForumInfoEntity getObj() {
        return Obj;
    }

    public void setObj(ForumInfoEntity Obj) {
        this.Obj = Obj;
    }
}
