/*
 * Handles account setup: requesting an SMS code, registering and updating the profile. getSmsCode
 * sends a mobile number and a type to the SMS queue method. Register sends the model's SMS code as
 * validateCode along with profile fields. UpdateUserInfo sends the same profile fields keyed by
 * userid but no code. Register and UpdateUserInfo attach each image byte array from the model as a
 * numbered .jpg file.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.LoginResponse;
import com.belvirix.api.response.SmsResponse;
import com.belvirix.api.response.UpdateInfoResponse;
import com.belvirix.model.RegisterModel;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.FileItem;
import com.babyfunlib.api.XiaoMaClient;

import java.util.List;

/**
 * 用户注册、验证码与资料更新
 */
public class RegisterRequest {

    public static XiaoMaClient client = XiaoMaClient.getInstance();


    public static LoginResponse Register(RegisterModel model) {

        ApiParameters params = new ApiParameters();
        params.addParam("nickname", model.getNickname());
        params.addParam("mobileno", model.getMobileno());
        params.addParam("birthday",model.getBirthday());
        params.addParam("duedate",model.getDuedate());
        // imageurl always gets a fixed text, and any image data travels as attachments below.
        params.addParam("imageurl",("url can be empty"));//不需要
        // babyno is formatted with String.valueOf, so a numeric value is sent as its decimal text.
        params.addParam("babyno",String.valueOf(model.getBabyno()));
        params.addParam("validateCode", model.getSmsCode());

        // A null or empty image list registers without files. Otherwise each array becomes part
        // file_i named abc<i>.jpg.
        List<byte[]> byteImgList = model.getImageByteList();
        if(byteImgList!=null&&byteImgList.size()>0){
            for(int i=0;i<byteImgList.size();i++){
                params.addAttachment("file_"+i, new FileItem("abc"+String.valueOf(i)+".jpg", byteImgList.get(i)));
            }
        }

        params.setMethod(Method.REGISTER);
        return client.api(params, LoginResponse.class);
    }


    /**
     * mobileNo is sent under the key mobile, and type is passed through unchecked.
     */
    public static SmsResponse getSmsCode(String mobileNo, String type) {
        ApiParameters params = new ApiParameters();
        params.addParam("mobile", mobileNo);
        params.addParam("type", type);
        params.setMethod(Method.SMS_CODE);
        return client.api(params, SmsResponse.class);
    }

    /**
     * Sends Register's profile keys plus userid, without validateCode, and with a different fixed
     * imageurl text.
     */
    public static UpdateInfoResponse UpdateUserInfo(RegisterModel model) {
        ApiParameters params = new ApiParameters();
        params.addParam("userid",String.valueOf(model.getUserid()));
        params.addParam("nickname", model.getNickname());
        params.addParam("mobileno", model.getMobileno());
        params.addParam("birthday",model.getBirthday());
        params.addParam("duedate",model.getDuedate());
        params.addParam("babyno",String.valueOf(model.getBabyno()));
        params.addParam("imageurl","不需要");

        // Uses the same attachment rule as Register: file_0/abc0.jpg, file_1/abc1.jpg and so on,
        // with nothing attached for a null or empty list.
        List<byte[]> byteImgList = model.getImageByteList();
        if(byteImgList!=null&&byteImgList.size()>0){
            for(int i=0;i<byteImgList.size();i++){
                params.addAttachment("file_"+i, new FileItem("abc"+String.valueOf(i)+".jpg", byteImgList.get(i)));
            }
        }

        params.setMethod(Method.UPDATEUSERINFO);
        return client.api(params, UpdateInfoResponse.class);
    }

    public class Method {
        public static final String SMS_CODE = "SMSQueueApi.SendCode";
        public static final String REGISTER = "UserApi.Register";
        public static final String UPDATEUSERINFO = "UserApi.UpdateUserInfo";

    }

}
