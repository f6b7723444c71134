/*
 * Turns changes of the music-stream volume into callback events. The constructor moves the volume
 * off either end of its range. onChange fires newMove whenever the volume differs from the last
 * level seen, then moves it back from an end, so the next press in either direction still
 * registers.
 */
package com.belvirix.service.volumecontroller;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

public class SettingsContentObserver extends ContentObserver
{
	private int previousVolume, maxVolume, middleVolume;

	private Context context;

	public static IlogCallback iLogCallback;

	public static void registerCallback(IlogCallback cb)
	{
		iLogCallback = cb;
	}

	public static void unRegistercb()
	{
		iLogCallback = null;
	}

	public SettingsContentObserver(Context c, Handler handler)
	{
		super(handler);

		context = c;

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Example: with a maximum of 15, a current 15 or 0 becomes 7 by integer division. Any
		// other level is kept, and middleVolume records whatever level results.
		if (previousVolume == maxVolume || previousVolume == 0)
		{
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		middleVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		previousVolume = middleVolume;
	}

	@Override
	public boolean deliverSelfNotifications()
	{
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);

		Log.v("SettingsContentObserver", "onChange" + System.currentTimeMillis());

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		int delta = previousVolume - currentVolume;

		if (0 != delta)
		{
			Log.v("SettingsContentObserver", "volume changed");

			previousVolume = currentVolume;

			if (null != iLogCallback)
			{
				iLogCallback.newMove();
			}

			// 如果手动把此应用的音量调整到最大或者最小时，则把它恢复到中间值。
			if (currentVolume == maxVolume || currentVolume == 0)
			{
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				// The reset itself triggers onChange again. Presetting previousVolume makes that
				// echo give a zero delta, and no extra move, when the reset level equals
				// middleVolume.
				previousVolume = middleVolume;
			}
		}

	}
}
