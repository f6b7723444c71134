/*
 * Carries one NewMemorialEntity in its Obj field, alongside whatever fields BaseResponse adds to
 * every response.
 */
package com.belvirix.api.response;

import com.belvirix.entity.NewMemorialEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 新建怀孕纪念日响应信息
 */

public class NewMemorialResponse extends BaseResponse {
    private NewMemorialEntity Obj;

    public NewMemorialEntity getObj() {
        return Obj;
    }

    public void setObj(NewMemorialEntity obj) {
        Obj = obj;
    }
}
