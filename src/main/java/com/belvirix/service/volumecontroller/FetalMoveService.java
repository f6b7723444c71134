/*
 * Keeps a started service holding music-stream audio focus, with RemoteControlReceiver registered
 * for media buttons, a looping raw track played at zero volume, a SettingsContentObserver watching
 * system settings and a partial wake lock keeping the CPU running. onCreate sets all of these up,
 * onStartCommand starts playback, and onDestroy stops and releases the player, unregisters the
 * receiver and observer, abandons focus and releases the lock. The player and media receiver are
 * created only when focus is granted, so otherwise mPlayer stays null, and both start paths check
 * for that.
 */
package com.belvirix.service.volumecontroller;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.belvirix.R;

public class FetalMoveService extends Service
{
	private static final String TAG = "VolumeService";

	private AudioManager mAudioManager;

	private PowerManager.WakeLock mWakeLock;

	private MediaPlayer mPlayer;

	private ComponentName mediaReceiver;

	private SettingsContentObserver mSettingsContentObserver;
	/**
	 * Pauses on a transient loss and resumes when focus comes back. On a permanent loss it stops
	 * playback and gives up both the media button registration and focus itself; onDestroy repeats
	 * those two calls later.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
			{
				mPlayer.pause();
				Log.v(TAG, "pause playback");
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			{
				mPlayer.start();
				Log.v(TAG, "resume playback");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			{
				// stop throws IllegalStateException when the player is in a state that cannot be
				// stopped; catching it lets the unregistering below still run.
				try
				{
					mPlayer.stop();
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
				}

				mAudioManager.unregisterMediaButtonEventReceiver(mediaReceiver);
				mAudioManager.abandonAudioFocus(mAudioFocusListener);
				Log.v(TAG, "stop playback");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
			{
				Log.v(TAG, "Lower the volume");
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			{
				Log.v(TAG, "Raise it back to normal");
			} else
			{
				Log.v(TAG, "unknown focusChangel");
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			mediaReceiver = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());

			mAudioManager.registerMediaButtonEventReceiver(mediaReceiver);

			Log.v(TAG, "requestAudioFocus succeeded!");

			try
			{
				mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.oceansky);
				// Both channels are set to zero, so the track plays silently, and looping keeps it
				// running until it is stopped.
				mPlayer.setVolume(0, 0);
				mPlayer.setLooping(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		mSettingsContentObserver = new SettingsContentObserver(this, new Handler());

		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				mSettingsContentObserver);

		// onDestroy sets the field back to null, so each service lifetime acquires one lock and
		// releases it.
		if (mWakeLock == null)
		{
			// 利用电源管理器获得WakeLock对象，电源级别：保持CPU运转，参数为WakeLock的名字
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

			if (null != mWakeLock)
			{
				mWakeLock.acquire();
				Log.v(TAG, "mWakeLock acquired");
			}
		}

		Log.v(TAG, "VolumeService onCreate()");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.v(TAG, "VolumeService onDestroy()");

		if (null != mPlayer)
		{
			try
			{
				mPlayer.stop();

				Log.v(TAG, "mPlayer stopped");
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} finally
			{
				// release sits in finally so the player's resources are freed even when stop
				// throws.
				mPlayer.release();

				Log.v(TAG, "mPlayer released");
			}
		}

		mAudioManager.unregisterMediaButtonEventReceiver(mediaReceiver);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);

		getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

		if (null != mWakeLock)
		{
			mWakeLock.release();
			Log.v(TAG, "mWakeLock released");
			mWakeLock = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v(TAG, "VolumeService onStart()");

		if (null != mPlayer)
		{
			mPlayer.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v(TAG, "VolumeService onBind()");
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.v(TAG, "VolumeService onUnbind()");
		return super.onUnbind(intent);
	}

	/**
	 * Holds at most one listener; registerCallback replaces any earlier one and unRegistercb
	 * clears it.
	 */
	public static IlogCallback iLogCallback;

	public static void registerCallback(IlogCallback cb)
	{
		iLogCallback = cb;
	}

	public static void unRegistercb()
	{
		iLogCallback = null;
	}
}
