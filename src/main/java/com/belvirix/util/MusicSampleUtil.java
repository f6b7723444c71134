/*
 * Copies every file in the sample_music asset folder into Properties.SampleMusicDir, then passes
 * that directory to MediaScanner. The asset listing runs on the calling thread and fills the
 * static sampleMusicNames array. Copying and scanning run on a new thread, so the caller does not
 * wait for file I/O.
 */
package com.belvirix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belvirix.config.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicSampleUtil
{
	private static final String SAMPLE_DIRECTORY = "sample_music";

	private static final String LocalSaveDir = Properties.SampleMusicDir;

	private static String[] sampleMusicNames = null;

	public static void copyAllSampleMusic(final Context context)
	{
		listAssetsFiles(context);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					for (int i = 0; i < sampleMusicNames.length; i++)
					{
						// The destination is plain concatenation, so LocalSaveDir must end with a
						// path separator. Any exception, including one from a null name array
						// after a failed listing, ends the loop and skips the scan.
						copyFilesFassets(context, SAMPLE_DIRECTORY + "/" + sampleMusicNames[i], LocalSaveDir + sampleMusicNames[i]);
					}

					MediaScanner mediaScanner = new MediaScanner(context);
					mediaScanner.scanFile(new File(Properties.SampleMusicDir), "audio/mpeg");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void listAssetsFiles(Context context)
	{
		AssetManager am = context.getAssets();

		try
		{
			sampleMusicNames = am.list(SAMPLE_DIRECTORY);
		} catch (IOException e)
		{
			Log.e("tag", e.getMessage());
		}
	}

	private static void copyFilesFassets(Context context, String oldPath, String newPath)
	{
		File file = new File(newPath);

		// Existing files are kept, so later calls copy only missing samples.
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
