/*
 * Carries one WeekNoticeEntity in its Obj field, on top of the fields inherited from BaseResponse.
 */
package com.belvirix.api.response;

import com.belvirix.entity.WeekNoticeEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 本周提醒界面
 */

public class WeekNoticeResponse extends BaseResponse {
    private WeekNoticeEntity Obj;

    public WeekNoticeEntity getObj() {
        return Obj;
    }

    public void setObj(WeekNoticeEntity obj) {
        Obj = obj;
    }
}
