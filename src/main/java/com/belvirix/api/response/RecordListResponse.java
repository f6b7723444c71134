/*
 * Carries a list of RecordBean items in its List field, alongside whatever fields BaseResponse
 * adds.
 */
package com.belvirix.api.response;

import com.belvirix.model.RecordBean;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

/**
 * 摇篮音素材列表
 *
 */

public class RecordListResponse extends BaseResponse {
    private List<RecordBean> List;

    public List<RecordBean> getList() {
        return List;
    }

    public void setList(List<RecordBean> list) {
        List = list;
    }
}
