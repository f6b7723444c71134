package com.belvirix.api.request;

import com.belvirix.entity.Feedback;
import com.babyfunlib.api.requests.BaseResponse;

/**
 * Response to AddFeedback, carrying the returned Feedback in Obj.
 */
public class FeedBackResponse extends BaseResponse {
	private Feedback Obj;

	/**
	 * @return the obj
	 */
	public Feedback getObj() {
		return Obj;
	}

	/**
	 * @param obj
	 *            the obj to set
	 */
	public void setObj(Feedback obj) {
		Obj = obj;
	}
}
