/*
 * Carries one UserEntity in its Obj field, on top of BaseResponse's inherited fields.
 */
package com.belvirix.api.response;

import com.belvirix.entity.UserEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 注册响应信息
 */

public class RegisterResponse extends BaseResponse {
    private UserEntity Obj;

    public UserEntity getObj() {
        return Obj;
    }

    public void setObj(UserEntity obj) {
        Obj = obj;
    }
}
