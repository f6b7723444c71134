/*
 * Finds an AudioRecord the device accepts by trying sample rates 8000, 11025, 22050 and 44100 in
 * that order. It uses 16-bit PCM only, tries mono before stereo, and returns the first recorder
 * that reaches STATE_INITIALIZED.
 */
package com.belvirix.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class RecorderInitializeUtil
{
	private static final String TAG = "RecorderInitializeUtil";

	private static int mSampleRates[] = { 8000, 11025, 22050, 44100 };

	public static AudioRecord findAudioRecord()
	{
		for (int rate : mSampleRates)
		{
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT })
			{
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO })
				{
					try
					{
						Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

						// ERROR_BAD_VALUE means the combination is unsupported, so no recorder is
						// built. An initialized recorder is returned at once, and null comes back
						// after all eight tries fail.
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
						{
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat,
									bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e)
					{
						Log.e(TAG, rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return null;
	}
}
