package com.babyfunlib.api.requests;

/**
 * Every server answer: an error, or the payload its subclass holds.
 */
public class BaseResponse {

    private ApiError Error;

    public ApiError getError() {
        return Error;
    }
}
