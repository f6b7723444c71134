/*
 * Uploads one fetal record according to its category and, on success, replaces the local database
 * row with the server's version. execute picks a request by category id. Categories 1, 3 and 4
 * first read an .mp3 file into the model's byte list, while category 2 sends without a file.
 * handleResult checks each response, deletes the local row by id, then saves the same model,
 * marked uploaded, with the server's content id, share url and file url. Any other category, a
 * missing file or a failed read returns false without sending a request.
 */
package com.belvirix.service.upload;

import android.content.Context;

import com.belvirix.api.request.NewDetectRequest;
import com.belvirix.api.request.NewMoveRequest;
import com.belvirix.api.response.FetalTypeResponse;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.FileUtils;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按分类上传胎心、胎动、音乐及安抚音乐记录
 */
public class FetalTypeTaskExecutor {
	/**
	 * Byte arrays handed to the model as its file list; initSendAttachments appends one entry for
	 * each successful read.
	 */
	private List<byte[]> fileByteArray = new ArrayList<byte[]>();
	private FetalTypeModel recordModel;
	private Context context;
	
	/**
	 * 
	 * @param context 上下文
	 * @param model 待上传的记录
	 */
	public FetalTypeTaskExecutor(Context context, FetalTypeModel model) {
		this.context = context;
		this.recordModel = model;
	}
	
	/**
	 * 根据分类id选择上传方式
	 */
	public boolean execute() {
		// Any id outside 1 to 4 returns false without touching the network or the database.
		if (recordModel.getCategoryid() == 1)
			return uploadDetect();
		 else if (recordModel.getCategoryid() == 2)
			return uploadMove();
		 else if (recordModel.getCategoryid() == 3)
			return uploadMusic();
		 else if (recordModel.getCategoryid() == 4) 
			return uploadPlacify();
		 else
			 return false;
	}
	
	/**
	 * 上传音乐记录
	 * @return
	 */
	private boolean uploadMusic() {
		boolean isSuc = false;
		if(initSendAttachments()){
			isSuc = handleResult(NewDetectRequest.AddHrMusicRecord(recordModel));
		}
		return isSuc;
	}
	
	/**
	 * 上传安抚音乐
	 * @return
	 */
	private boolean uploadPlacify() {
		boolean isSuc = false;
		if(initSendAttachments()){
			isSuc = handleResult(NewDetectRequest.AddPacityMusic(recordModel));
		}
		return isSuc;
	}

	/**
	 * 上传胎动记录
	 * @return
	 */
	private boolean uploadMove() {
		// Movement records carry no file, so no attachment step gates this request.
		return handleResult(NewMoveRequest.AddFetalMoveRecord(recordModel));
	}

	/**
	 * 上传检测记录
	 * @return
	 */
	private boolean uploadDetect() {
		boolean isSuc = false;
		if(initSendAttachments()){
			isSuc = handleResult(NewDetectRequest.AddHrRecord(recordModel));
		}
		return isSuc;
	}

	/**
	 * 
	 * 上传成功后，删除本地记录并保存服务器返回的信息
	 * @param result
	 * @return
	 */
	private boolean handleResult(FetalTypeResponse result) {
		// A null response, or an error that handleApiError does not accept, leaves the local row
		// unchanged so the record stays pending for a later run.
		boolean isSuc = false;
		if(result != null){
			ApiError error=result.getError();
			if(RequestErrorHandler.handleApiError(error, context)){
				//上传成功，删除本地localdb中的记录
				deleteLocalRecord();
				//更新服务器上返回的记录
				saveRecord2DB(result.getObj());
				isSuc = true;
			}
		}
		return isSuc;
	}
	
	/**
	 * 
	 * 添加附件
	 * 返回true 添加附件成功
	 * 返回false 添加附件失败
	 * 仅当文件路径包含.mp3时添加
	 * @return
	 */
	private boolean initSendAttachments() {
		boolean isSuc = false;
		// The path only has to contain .mp3 somewhere: "/rec/a.mp3" passes, while "/rec/a.wav" or
		// an empty path returns false and the caller then sends nothing.
		if (recordModel.getFileLocalPath() != null
				&& !"".equals(recordModel.getFileLocalPath())
				&& recordModel.getFileLocalPath().indexOf(".mp3") >= 0
						) {
			// A failed read or an OutOfMemoryError is printed and yields false, so the record is
			// not sent.
			try {
				fileByteArray.add(FileUtils.toByteArray(recordModel
						.getFileLocalPath()));
				if (fileByteArray != null) {
					recordModel.setFileByteList(fileByteArray);
				}
				isSuc = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}
	
	/**
	 * 保存记录到数据库 同时修改一些字段信息
	 * @param model
	 */
	private void saveRecord2DB(FetalTypeModel model) {
		//保持本地存储记录与服务器记录字段同步更新
		recordModel.setContentid(model.getContentid());
		
		recordModel.setShareUrl(model.getShareUrl());
		recordModel.setFileurl(model.getFileurl());
		// Marking the record uploaded keeps the manager's isUploaded = 0 query from selecting it
		// again.
		recordModel.setUploaded(true);
		
		try {
			FinalDb fdb = FinalDb.create(context, "babyfun.db", true);
			fdb.save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传成功，删除本地数据库中的记录
	 */
	private void deleteLocalRecord() {
		try {
			FinalDb fdb = FinalDb.create(context, "babyfun.db");
			// The row is removed by the model's own id before saveRecord2DB stores the model again
			// with the server fields.
			fdb.deleteByWhere(FetalTypeModel.class, " id = " + recordModel.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
