/*
 * Carries one LoginEntity in its Obj field, on top of BaseResponse's inherited fields.
 */
package com.belvirix.api.response;

import com.belvirix.entity.LoginEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 登录响应信息
 */

public class LoginResponse extends BaseResponse {
    private LoginEntity Obj;

    public LoginEntity getObj() {
        return Obj;
    }

    public void setObj(LoginEntity obj) {
        Obj = obj;
    }
}
