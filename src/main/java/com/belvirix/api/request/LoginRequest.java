/*
 * Logs a user in by mobile number with either a password or a validation code. Both calls go
 * through the shared client and return a LoginResponse; they differ only in the second parameter
 * and the server method name.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.LoginResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class LoginRequest {
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    /**
     * 用户登录接口
     */

    public static LoginResponse Login(String mobileno, String password) {
        ApiParameters params = new ApiParameters();
        params.addParam("mobileno", mobileno);
        params.addParam("password", password);
        params.setMethod(Method.LOGIN);

        return client.api(params, LoginResponse.class);
    }

    /**
     * 验证码登录
     */

    public static LoginResponse Login2(String mobileno, String validateCode) {
        ApiParameters params = new ApiParameters();
        params.addParam("mobileno", mobileno);
        // The code is sent under validateCode where Login sends password, and UserApi.Login2 is
        // selected in place of UserApi.Login.
        params.addParam("validateCode", validateCode);
        params.setMethod(Method.LOGIN2);

        return client.api(params, LoginResponse.class);
    }

    public class Method {
        public static final String LOGIN = "UserApi.Login";
        public static final String LOGIN2 = "UserApi.Login2";
    }
}
