package com.belvirix.api.response;

import com.babyfunlib.api.requests.BaseResponse;

/**
 * 点赞成功界面
 */

public class ZanResponse extends BaseResponse {
}
