package com.belvirix.api.response;

import com.babyfunlib.api.requests.BaseResponse;

/**
 * 发送短信验证码响应信息
 */

public class SmsResponse extends BaseResponse {
}
