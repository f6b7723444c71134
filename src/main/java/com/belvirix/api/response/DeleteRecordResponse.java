/*
 * Carries a Boolean result in Obj; it stays null until setObj is called.
 */
package com.belvirix.api.response;

import com.babyfunlib.api.requests.BaseResponse;

public class DeleteRecordResponse extends BaseResponse {
    private Boolean Obj;

    public Boolean getObj() {
        return Obj;
    }

    public void setObj(Boolean obj) {
        Obj = obj;
    }
}
