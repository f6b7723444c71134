/*
 * Carries a list of information items on top of the fields inherited from BaseResponse. The
 * accessors store and return the same list reference.
 */
package com.belvirix.information.image;

import com.babyfunlib.api.requests.BaseResponse;

import java.util.List;

public class InformationList extends BaseResponse {
	private List<InformationItem> List;
	

	/**
	 * 
	 *
	 * 		获取详细资讯列表
	 *
	 */
	public List<InformationItem> getList() {
		return List;
	}

	/**
	 * 
	 *
	 * 		设置详细资讯列表
	 *
	 */
	public void setList(List<InformationItem> list) {
		List = list;
	}


}
