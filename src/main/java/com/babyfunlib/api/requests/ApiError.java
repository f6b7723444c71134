package com.babyfunlib.api.requests;

/**
 * The error the server answers instead of a result.
 */
public class ApiError {

    private int ErrCode;

    private String ErrMsg;

    public String getErrMsg() {
        return ErrMsg;
    }
}
