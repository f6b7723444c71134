package com.babyfunlib.api.requests;

/**
 * The error the server answers instead of a result.
 */
public class ApiError {

    private int ErrCode;

    private String ErrMsg;

    public ApiError() {
    }

    public ApiError(int errCode, String errMsg) {
        this.ErrCode = errCode;
        this.ErrMsg = errMsg;
    }

    public int getErrCode() {
        return ErrCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }
}
