/*
 * Fetches image information from three system server methods through the shared client: images for
 * the record page, article images, and start-page advert images. Each call sets a method name from
 * the nested Method class and returns the client's result as the given response type.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.RecordImageResponse;
import com.belvirix.information.image.InformationList;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class ImageRequest {

	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 获取记录页图片
	 */
	
	public static RecordImageResponse getRecordImage(String mobileno) {
		ApiParameters params = new ApiParameters();
		// The mobileno argument is sent under the key top.
		params.addParam("top", mobileno);
		params.setMethod(Method.RECORDIMG);

		return client.api(params, RecordImageResponse.class);
	}

	
	/**
	 * 获取资讯图片地址
	 */
	
	public static InformationList getimgurl(String ss) {
		ApiParameters params = new ApiParameters();
		params.addParam("ss", ss);
		params.setMethod(Method.INFOSHUFFLING);

		return client.api(params, InformationList.class);
	}
	/**
	 * 获取启动页广告图片信息
	 */
	
	public static RecordImageResponse getStarAdvImgs() {
		ApiParameters params = new ApiParameters();
		// No parameters are added; the method name alone selects the call.
		params.setMethod(Method.START_ADVERTISE_IMAGES);

		return client.api(params, RecordImageResponse.class);
	}

	public class Method {
		public static final String RECORDIMG = "SystemApi.GetRecordImage";
		public static final String INFOSHUFFLING = "SystemApi.GetArticleImage";
		public static final String START_ADVERTISE_IMAGES = "SystemApi.GetAdvertisementImage";
	}
}
