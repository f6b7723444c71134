/*
 * Carries one UpdateVersionEntity in its Obj field, alongside whatever fields BaseResponse adds to
 * every response.
 */
package com.belvirix.api.response;

import com.belvirix.entity.UpdateVersionEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 版本更新说明响应信息
 */

public class UpdateVersionResponse extends BaseResponse {

    private UpdateVersionEntity Obj;

    public UpdateVersionEntity getObj() {
        return Obj;
    }

    public void setObj(UpdateVersionEntity obj) {
        Obj = obj;
    }
}
