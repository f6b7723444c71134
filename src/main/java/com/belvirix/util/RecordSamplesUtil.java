/*
 * Builds a fixed FetalTypeModel sample record whose audio comes from the bundled fetal_sample.mp3
 * asset, copied once to a fixed name under AudioRecordConfig.AUDIO_FILE_SAVE_DIR. Every field is a
 * constant, so each call returns a new record with the same values.
 */
package com.belvirix.util;

import android.content.Context;

import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.detect.AudioRecordConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RecordSamplesUtil
{
	public static final String assetFile = "fetal_sample.mp3";
	public static final String USER_DELETE_DETECT_SAMPLE = "USER_DELETE_SAMPLE";
	public static final String fileLocalPath = AudioRecordConfig.AUDIO_FILE_SAVE_DIR + "6_20150608113538_758.mp3";
	public static final String fileUrl = "http://203.0.113.10:8485//Upload/FetalheartFile/201506/08/201506081138379503.mp3";
	public static final String txt = "_1/135/0_2/135/0_3/135/0_4/135/0_5/135/0_6/135/0_7/134/0_8/134/0_9/134/0_10/134/0_11/134/0_12/134/0_13/134/0_14/134/0_15/134/0_16/134/0_17/134/0_18/134/0_19/134/0_20/135/0_21/135/0_22/135/0_23/135/0_24/135/0_25/135/0_26/135/0_27/135/0_28/135/0_29/135/0_30/135/0_31/135/1_32/135/0_33/135/0_34/135/0_35/136/0_36/137/0_37/137/0_38/137/0_39/138/0_40/138/0";
	public static final String shareUrl = "http://203.0.113.10:8485/MobilePage/heart.aspx?id=22";

	public static FetalTypeModel getSampleDetectRecord(Context context)
	{
		// The copy happens before the record is built, so fileLocalPath names a file that exists.
		// A failed copy is only printed, and the record is still returned.
		copyFilesFassets(context, assetFile, fileLocalPath);

		FetalTypeModel record = new FetalTypeModel();
		record.setTxt(txt);
		// User and content ids are -1, and the other numbers are fixed values, not read from the
		// audio file.
		record.setUser_id(-1);
		record.setContentid(-1);
		record.setFileLocalPath(fileLocalPath);
		record.setFileurl(fileUrl);
		record.setCategoryid(1);
		record.setAverageHr(135);
		record.setDuration(99);
		record.setGestationalday(0);
		record.setGestationalweeks(0);
		record.setCreateon("2015-06-08 11:38:30");
		record.setDatemodify("2015-06-08 11:38");
		record.setShareUrl(shareUrl);
		return record;
	}

	public static void copyFilesFassets(Context context, String oldPath, String newPath)
	{
		File file = new File(newPath);

		// A file already at newPath is kept, so repeated calls copy only once. Data moves in
		// 1024-byte chunks until read returns -1.
		if (file.exists())
		{
			return;
		}

		try
		{
			InputStream is = context.getAssets().open(oldPath);
			FileOutputStream fos = new FileOutputStream(new File(newPath));
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1)
			{ // 循环从输入流读取
				// buffer字节
				fos.write(buffer, 0, byteCount); // 将读取的输入流写入到输出流
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
