/*
 * Uploads one diary-type record with its images and, on success, replaces the local row with the
 * server's version. execute first turns each local image path into JPEG bytes on the model. It
 * then sends a diary request for categories 5 and 7, or a memorial request for category 6.
 * handleResult deletes the local row by id and saves the model marked uploaded, with the server's
 * record id, share url and image urls. Other categories return false after the images have been
 * encoded.
 */
package com.belvirix.service.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.response.DiaryTypeResponse;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.photopicker.Bimp;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传带图片的日记与纪念记录
 */
public class ImgTypeTaskExecutor {
	private DiaryTypeModel recordModel;
	private Context context;

	/**
	 * 构造器，
	 * @param context 上下文
	 * @param model 实体类
	 */
	public ImgTypeTaskExecutor(Context context, DiaryTypeModel model) {
		this.context = context;
		this.recordModel = model;
	}

	public boolean execute() {
		boolean isSuc = false;

		// Images are encoded before the category check, so this work also runs for a category that
		// sends nothing.
		initSendAttachments();

		if (recordModel.getCategoryid() == 5 || recordModel.getCategoryid() == 7) {
			isSuc = uploadDiary();
		} else if (recordModel.getCategoryid() == 6) {
			isSuc = uploadMemorial();
		}
		return isSuc;
	}

	private boolean uploadDiary() {
		return handleResult(DiaryRequest.AddDiary(recordModel));
	}

	private boolean uploadMemorial() {
		return handleResult(DiaryRequest.AddMemorial(recordModel));
	}

	/**
	 * 
	 * 处理上传结果
	 * @param result
	 * @return
	 */
	private boolean handleResult(DiaryTypeResponse result) {
		boolean isSuc = false;
		if(result != null){
			ApiError error=result.getError();
			if(RequestErrorHandler.handleApiError(error, context)){
				//上传成功，删除本地localdb中的记录
				deleteLocalRecord();
				
				saveRecord2DB(result);
				isSuc = true;
			}
		}
		return isSuc;
	}
	
	/**
	 * 发送图片的各数据
	 */
	private void initSendAttachments() {
		try {
			if (recordModel.getStrImgLocalPathList() != null) {
				List<String> list = ListStringUtil.String2List(recordModel
						.getStrImgLocalPathList());
				// size is the count of parsed paths; zero leaves the model's byte list as it was.
				int size = ListStringUtil.String2List(
						recordModel.getStrImgLocalPathList()).size();
				if (size > 0) {
					List<byte[]> fileByteArray = new ArrayList<byte[]>();
					for (String str : list) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						try {
							// Each image is compressed at JPEG quality 100. An image that fails to
							// load or encode is printed and skipped, so the byte list can hold
							// fewer entries than there are paths: three paths with one failure
							// give two arrays.
							Bitmap tBitmap = Bimp.getBitmap(context, str);
							tBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos);
							fileByteArray.add(baos.toByteArray());
							tBitmap.recycle();
							baos.flush();
							baos.close();

						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					recordModel.setFileByteList(fileByteArray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * 保存返回的数据
	 * @param result
	 */
	private void saveRecord2DB(DiaryTypeResponse result) {
		// The server's diary id becomes the record id, and its file url value replaces the stored
		// image url list.
		recordModel.setRecordId(result.getObj().getDiaryid());
		String shareUrl = result.getObj().getShareUrl();
		recordModel.setUploaded(true);
		recordModel.setShareUrl(shareUrl);
		
		recordModel.setStrImgNetUrlLIst(result.getObj().getFileurl());
		
		try {
			FinalDb fdb = FinalDb.create(context, "babyfun.db", true);
			fdb.save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * 删除本地数据库中的记录
	 */
	private void deleteLocalRecord() {
		try {
			FinalDb fdb = FinalDb.create(context, "babyfun.db");
			// Deletion goes by local id and happens before saveRecord2DB stores the updated model.
			fdb.deleteByWhere(DiaryTypeModel.class, " id = " + recordModel.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
