/*
 * Receives the media-button broadcasts that FetalMoveService registers it for while holding audio
 * focus, and forwards each key-down to the static callback; other intents are ignored.
 */
package com.belvirix.service.volumecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver
{
	/**
	 * One static listener shared by all receiver instances; registering replaces the previous one,
	 * and with none set, presses are only logged.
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

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
		{
			Log.v("RemoteControlReceiver", "onReceive：" + intent.getAction());
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// One press sends a key-down and a key-up; only the key-down counts a movement.
			if (null != iLogCallback && KeyEvent.ACTION_DOWN == keyEvent.getAction())
			{
				iLogCallback.newMove();
			}

			if (KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode())
			{

			}
		}
	}
}
