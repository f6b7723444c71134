/*
 * Carries a list of RecordImage items in its List field, alongside whatever fields BaseResponse
 * adds.
 */
package com.belvirix.api.response;

import com.belvirix.entity.RecordImage;
import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

public class RecordImageResponse extends BaseResponse {
    private List<RecordImage> List;

    public List<RecordImage> getList() {
        return List;
    }

    public void setList(List<RecordImage> list) {
        List = list;
    }
}
