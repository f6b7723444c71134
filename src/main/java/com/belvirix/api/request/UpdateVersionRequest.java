/*
 * Asks the server for Android version information through the shared XiaoMaClient. The call sends
 * no parameters besides the method name and returns an UpdateVersionResponse.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.UpdateVersionResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

/**
 * 检查版本更新
 */
public class UpdateVersionRequest {
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    public static UpdateVersionResponse AndroidVersion() {
        ApiParameters params = new ApiParameters();
        params.setMethod(Method.ANDROIDVERSION);
        return client.api(params, UpdateVersionResponse.class);
    }

    public class Method {
        public static final String ANDROIDVERSION = "Setting.AndroidVersion";
    }
}
