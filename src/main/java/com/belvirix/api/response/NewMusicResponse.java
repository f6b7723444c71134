/*
 * Carries one FetalTypeModel in its Obj field, on top of the fields inherited from BaseResponse.
 */
package com.belvirix.api.response;

import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 新建音乐响应信息
 */

public class NewMusicResponse extends BaseResponse {
    private FetalTypeModel Obj;

    public FetalTypeModel getObj() {
        return Obj;
    }

    public void setObj(FetalTypeModel obj) {
        Obj = obj;
    }
}
