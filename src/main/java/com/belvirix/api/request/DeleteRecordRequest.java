/*
 * Sends delete calls for five kinds of record. Each method builds ApiParameters holding one id,
 * sets a server method name from the nested Method constants, and passes both to the shared
 * client, returning its DeleteRecordResponse.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.DeleteRecordResponse;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.XiaoMaClient;

public class DeleteRecordRequest {
	/**
	 * One shared client instance serves every request method in this class.
	 */
	public static XiaoMaClient client = XiaoMaClient.getInstance();

	/**
	 * 删除胎教音乐播放记录
	 */
	public static DeleteRecordResponse DeletePacifyMusicDetail(
			String pacifymusicid) {
		ApiParameters params = new ApiParameters();
		params.addParam("pacifymusicid", pacifymusicid);
		params.setMethod(Method.DELETEPACIFYMUSICDETAIL);

		return client.api(params, DeleteRecordResponse.class);

	}

	/**
	 * 删除胎心音播放记录
	 */
	public static DeleteRecordResponse DeleteHrMusicDetail(
			String fetalheartmusicid) {
		ApiParameters params = new ApiParameters();
		// Key names are sent exactly as written, and their casing differs between methods, for
		// example fetalheartmusicId here against pacifymusicid and fetalmoveid in the neighbouring
		// calls.
		params.addParam("fetalheartmusicId", fetalheartmusicid);
		params.setMethod(Method.DELETEHRMUSICDETAIL);

		return client.api(params, DeleteRecordResponse.class);

	}

	/**
	 * 删除指定的胎动数据
	 */
	public static DeleteRecordResponse DeleteFetalMoveDetail(String fetalmoveid) {
		ApiParameters params = new ApiParameters();
		params.addParam("fetalmoveid", fetalmoveid);
		params.setMethod(Method.DELETEFETALMOVEDETAIL);

		return client.api(params, DeleteRecordResponse.class);

	}

	/**
	 * 删除指定的胎心数据
	 */
	public static DeleteRecordResponse DeleteHrDetail(String fetalheartid) {
		ApiParameters params = new ApiParameters();
		params.addParam("fetalheartId", fetalheartid);
		params.setMethod(Method.DELETEHRDETAIL);

		return client.api(params, DeleteRecordResponse.class);

	}

	/**
	 * 删除指定的日记
	 */
	public static DeleteRecordResponse DeleteDiary(String diaryid) {
		ApiParameters params = new ApiParameters();
		params.addParam("diaryid", diaryid);
		params.setMethod(Method.DELETEDIARY);

		return client.api(params, DeleteRecordResponse.class);

	}

	/**
	 * Server method names in api.method form; setting one on the parameters selects which call the
	 * client makes.
	 */
	public class Method {
		public static final String DELETEPACIFYMUSICDETAIL = "pacifymusicApi.DeletePacifyMusicDetail";
		public static final String DELETEHRMUSICDETAIL = "fetalheartmusicApi.DeleteHrMusicDetail";
		public static final String DELETEFETALMOVEDETAIL = "fetalmoveApi.DeleteFetalMoveDetail";
		public static final String DELETEHRDETAIL = "fetalheartApi.DeleteHrDetail";
		public static final String DELETEDIARY = "diaryApi.DeleteDiary";
	}
}
