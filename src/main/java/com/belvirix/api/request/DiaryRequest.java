/*
 * Wraps the diary server calls: one fetches a paged list by category, and two upload a
 * DiaryTypeModel as text parameters plus image attachments. Each method fills ApiParameters, sets
 * a server method name from the nested Method class, and passes them to the shared client together
 * with the expected response class.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.AllImgTextListResponse;
import com.belvirix.api.response.DiaryTypeResponse;
import com.belvirix.model.DiaryTypeModel;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.FileItem;
import com.babyfunlib.api.XiaoMaClient;

import java.util.List;

public class DiaryRequest {

	public static XiaoMaClient client = XiaoMaClient.getInstance();
	
	/**
	 * 根据版块id获取版块下贴子的列表
	 */
	public static AllImgTextListResponse GetDiaryListByCategoryid(String userId,
			String categoryId, String pageindex, String pagesize) {
		// The page index and size are sent unchanged as strings, so the caller decides the paging
		// base and format.
		ApiParameters params = new ApiParameters();
		params.addParam("userId", userId);
		params.addParam("categoryId", categoryId);
		params.addParam("pageindex", pageindex);
		params.addParam("pagesize", pagesize);
		params.setMethod(Method.GETDIARYLISTBYCATEGORYID);
		return client.api(params, AllImgTextListResponse.class);
	}

	public static DiaryTypeResponse AddMemorial(DiaryTypeModel recordModel) {
		ApiParameters params = new ApiParameters();

		params.addParam("userId", String.valueOf(recordModel.getUserid()));
		params.addParam("content", recordModel.getContent());
		params.addParam("title", recordModel.getTitle());
		// The memorial type text is sent under the key fristType, and its numeric id under
		// firstTypeId.
		params.addParam("fristType", recordModel.getMemorialType());
		params.addParam("firstTypeId",
				String.valueOf(recordModel.getMemorialTypeId()));
		params.addParam("circleid", String.valueOf(recordModel.getCircleid()));
		// A null location is sent as an empty string rather than being left out.
		params.addParam("location", recordModel.getLocation() == null?"":recordModel.getLocation());

		params.addParam("share", String.valueOf(recordModel.isPublishQuanzi()));

		List<byte[]> attachments = recordModel.getFileByteList();
		// Attachments are optional; with a null or empty list, the request carries text parameters
		// only. The byte array at index i becomes part file_i with file name abci.jpg, so the
		// third image goes as file_2 named abc2.jpg.
		if (attachments != null && attachments.size() > 0) {
			for (int i = 0; i < attachments.size(); i++) {
				params.addAttachment("file_" + i,
						new FileItem("abc" + String.valueOf(i) + ".jpg",
								attachments.get(i)));

			}

		}

		params.setMethod(Method.ADDMEMORIAL);

		return client.api(params, DiaryTypeResponse.class);
	}

	/**
	 * Builds the same upload shape as AddMemorial, but sends categoryid in place of the memorial
	 * type fields.
	 */
	public static DiaryTypeResponse AddDiary(DiaryTypeModel recordModel) {
		ApiParameters params = new ApiParameters();

		params.addParam("userId", String.valueOf(recordModel.getUserid()));
		params.addParam("content", recordModel.getContent());
		params.addParam("title", recordModel.getTitle());
		params.addParam("circleid", String.valueOf(recordModel.getCircleid()));
		params.addParam("share", String.valueOf(recordModel.isPublishQuanzi()));
		params.addParam("categoryid", String.valueOf(recordModel.getCategoryid()));
		params.addParam("location", recordModel.getLocation() == null?"":recordModel.getLocation());
		List<byte[]> attachments = recordModel.getFileByteList();
		if (attachments != null && attachments.size() > 0) {
			for (int i = 0; i < attachments.size(); i++) {
				params.addAttachment("file_" + i,
						new FileItem("abc" + String.valueOf(i) + ".jpg",
								attachments.get(i)));

			}

		}

		params.setMethod(Method.ADDDIARY);

		return client.api(params, DiaryTypeResponse.class);
	}

	public class Method {
		public static final String GETDIARYLISTBYCATEGORYID = "diaryApi.GetDiaryListByCategoryid";
		public static final String ADDMEMORIAL = "diaryApi.AddMemorialDay";
		public static final String ADDDIARY = "diaryApi.AddDiary";
		
	}
}
