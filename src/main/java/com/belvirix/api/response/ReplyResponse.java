/*
 * Carries one ReplyEntity in a lowercase obj field, exposed through getObj and setObj.
 */
package com.belvirix.api.response;

import com.belvirix.entity.ReplyEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 回复论坛帖子的响应信息
 */

public class ReplyResponse extends BaseResponse {
    private ReplyEntity obj;

    public ReplyEntity getObj() {
        return obj;
    }

    public void setObj(ReplyEntity obj) {
        this.obj = obj;
    }
}
