/*
 * Submits a feedback title and content for a user id as SystemApi.AddFeedback through the shared
 * client, and returns a FeedBackResponse whose Obj holds a Feedback.
 */
package com.belvirix.api.request;

import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class FeedbackRequest {
	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 提交意见反馈
	 */
	 public static FeedBackResponse AddFeedback(String title,String content,String userid) {
	 ApiParameters params = new ApiParameters();
	   params.addParam("title", title);
	   params.addParam("content", content);
	   params.addParam("userid", userid);
	        params.setMethod(Method.ADDFEEDBACK); 
	        return client.api(params, FeedBackResponse.class);
	    }
	public class Method {
		public static final String ADDFEEDBACK = "SystemApi.AddFeedback";
	}
}
