/*
 * Fetches one page of articles in a category for a user by sending four string parameters to
 * ArticleApi.GetArticleListByCategory, and reads the answer as InfoListResponse.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.InfoListResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class InfoListRequest {
	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 根据分类查询文章列表
	 */
	public static InfoListResponse GetArticleListByCategory(String categoryid,
			String pageindex, String pagesize, String userid) {
		ApiParameters params = new ApiParameters();
		// All values are sent unchanged as strings, so the caller must format the paging numbers.
		params.addParam("categoryid", categoryid);
		params.addParam("pageindex", pageindex);
		params.addParam("pagesize", pagesize);
		params.addParam("userid", userid);
		params.setMethod(Method.GETARTICLELISTBYCATEGORY);
		return client.api(params, InfoListResponse.class);

	}

	public class Method {
		public static final String GETARTICLELISTBYCATEGORY = "ArticleApi.GetArticleListByCategory";
	}
}
