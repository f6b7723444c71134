package com.belvirix.api.response;

import com.belvirix.entity.UpdateInfoEntity;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * 更新日记详情响应信息
 * Obj key描述
 IsSuccess bool 是否成功
 Diary Object Diary对象
 DateStr string 日期
 WeekStr string 周
 WeekAndDay string 孕周
 ImageUrls array array of string 图片
 ImageUrls2 array array of string Base64 code
 HeadBackImageUrl string 背景图片
 * */

public class UpdateInfoResponse extends BaseResponse {
    private UpdateInfoEntity Obj;

    public UpdateInfoEntity getObj() {
        return Obj;
    }

    public void setObj(UpdateInfoEntity obj) {
        Obj = obj;
    }
}
