/*
 * Carries one NewDiaryEntity in its Obj field, on top of the fields inherited from BaseResponse.
 */
package com.belvirix.api.response;

import com.belvirix.entity.NewDiaryEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 日记类型选择响应信息
 */

public class DiaryTypeResponse extends BaseResponse {
    private NewDiaryEntity Obj;

    public NewDiaryEntity getObj() {
        return Obj;
    }

    public void setObj(NewDiaryEntity obj) {
        Obj = obj;
    }
}
