/*
 * Home tab fragment that shows the user's profile summary, today's weather and a connect button
 * whose state follows the wired headset. onCreate inflates one view and wires it up before
 * onCreateView runs, and initView must run before initData, which writes into the views initView
 * finds. Headset state reaches the button two ways: setHeadsetConnection reads AudioManager at
 * creation and on each resume, and HeadsetPlugReceiver reacts to plug broadcasts; both attach the
 * shared connectListener. Profile changes and weather results arrive through callbacks registered
 * in onAttach, while static fields let other components supply the logo and weather-icon actions.
 */
package com.belvirix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.MainActivity;
import com.belvirix.activity.detect.HrDetectActivity;
import com.belvirix.activity.info.WeekNoticeActivity;
import com.belvirix.activity.more.PersonInfoActivity;
import com.belvirix.activity.more.SetPersonInfoActivity;
import com.belvirix.app.TXYFragment;
import com.belvirix.component.weather.entity.Weather;
import com.belvirix.interf.IDetectTabCallback;
import com.belvirix.interf.IResideMenuCallback;
import com.belvirix.interf.IWeatherCallback;
import com.belvirix.view.RoundImageView;
import com.babyfunlib.bitmap.BitmapManager;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.blankj.utilcode.util.ToastUtils;

public class DetectFragment extends TXYFragment implements View.OnClickListener, IDetectTabCallback, IWeatherCallback
{
	/**
	 * Inflated once in onCreate with a null parent and handed back by every onCreateView call.
	 */
	private View mMainView;
	/**
	 * Set true in onCreateView; this class never resets it.
	 */
	public boolean createFlag = false;
	private AudioManager audioManager;
	private HeadsetPlugReceiver headsetPlugReceiver;

	private ImageView btnLogo;
	private ImageView btnNotice;
	private TextView tvTitle;
	private TextView tvNickName;
	private TextView tvPregnancyWeek;
	private TextView tvConstellation;
	private TextView tvWeatherBrief;
	private TextView tvTemperature;
	private ImageView btnConnect;
	private RoundImageView ivHead;
	private ImageView ivWeather;

	private SmkConfig mConfig;
	private BitmapManager mBitmapManager;

	/**
	 * Static, so the last registered callback serves logo taps for every instance; while null, a
	 * logo tap does nothing.
	 */
	private static IResideMenuCallback residecallback;
	/**
	 * Static like residecallback; while null, tapping the weather icon does nothing.
	 */
	private static UpdateWeatherListener mUpdateWeatherListener = null;

	private String headUrl;
	private String nickName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_detect, null);

		// Must be set before initView, whose call to setHeadsetConnection reads it.
		audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		// initData fills views that initView looks up, so these three calls must keep this order.
		initView();
		initEvent();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is created once in onCreate; detach it from any previous parent before reuse
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null)
		{
			// Adding a view that still has a parent throws IllegalStateException, so this runs
			// before the view is returned; it also removes any other children of that old parent.
			p.removeAllViewsInLayout();
		}

		createFlag = true;
		return mMainView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Profile changes then come back through isInfoChanged, which reloads the profile fields.
		SetPersonInfoActivity.registerCallback(this);

		// Weather results come back through onWeatherUpdate.
		MainActivity.registerWeatherCallback(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-syncs the connect button with the current headset state each time the fragment
		// resumes.
		setHeadsetConnection();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made on the activity by initEvent during onCreate.
		getActivity().unregisterReceiver(headsetPlugReceiver);

		SetPersonInfoActivity.unRegisterCallback();
		MainActivity.unRegisterCallback();
	}

	private void initView()
	{
		btnLogo = (ImageView) mMainView.findViewById(R.id.top_logo);
		btnLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (residecallback != null)
				{
					residecallback.onResideMenu();
				}
			}
		});
		btnNotice = (ImageView) mMainView.findViewById(R.id.top_right);
		btnNotice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WeekNoticeActivity.class);
				startActivity(intent, false);
			}
		});
		tvTitle = (TextView) mMainView.findViewById(R.id.top_title);
		tvTitle.setText("首页");
		// Each font is loaded from assets once per initView call; the huakang typeface is shared
		// by the week and constellation views.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"classic_round_simple.ttf");
		tvTitle.setTypeface(typeface);
		tvTitle.getPaint().setFakeBoldText(true);

		tvNickName = (TextView) mMainView.findViewById(R.id.user_nickname);
		Typeface squareRoundTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"square_round_simple.ttf");
		tvNickName.setTypeface(squareRoundTypeface);

		tvPregnancyWeek = (TextView) mMainView.findViewById(R.id.pregnancy_week);
		Typeface huakangTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"huakang_girl.ttf");
		tvPregnancyWeek.setTypeface(huakangTypeface);

		tvConstellation = (TextView) mMainView.findViewById(R.id.constellation);
		tvConstellation.setTypeface(huakangTypeface);

		tvWeatherBrief = (TextView) mMainView.findViewById(R.id.tv_weather_brief);
		tvTemperature = (TextView) mMainView.findViewById(R.id.tv_temperature);
		btnConnect = (ImageView) mMainView.findViewById(R.id.btn_connect);
		// Needs audioManager from onCreate and btnConnect from the line above.
		setHeadsetConnection();

		ivHead = (RoundImageView) mMainView.findViewById(R.id.photo);
		ivHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
				startActivity(intent, false);
			}
		});

		ivWeather = (ImageView) mMainView.findViewById(R.id.ivWeather);
		ivWeather.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mUpdateWeatherListener != null)
				{
					mUpdateWeatherListener.updateWeather();
				}
			}
		});
	}

	/**
	 * Reloads preferences and refreshes head image, nickname, week and constellation;
	 * isInfoChanged calls it again, and if the config does not load, the views keep their earlier
	 * content.
	 */
	private void initData()
	{
		mConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		mConfig.loadConfig();

		// A new BitmapManager, built from the default_headpic drawable, is created on every call.
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.default_headpic));

		if (mConfig.isLoadConfig())
		{
			headUrl = mConfig.getString("HEAD_IMAGE", "");
			mBitmapManager.loadBitmap(getActivity(), headUrl, ivHead);

			nickName = mConfig.getString("USER_NICKNAME", "");
			tvNickName.setText(nickName);

			int week = mConfig.getInt("USER_WEEK", 0);
			int day = mConfig.getInt("USER_WDAY", 0);
			// Shows week and day, e.g. week 12 and day 3 give "12W+3"; with nothing stored both
			// default to 0, giving "0W+0".
			tvPregnancyWeek.setText(String.valueOf(week) + "W+" + String.valueOf(day));

			// Falls back to a fixed placeholder text when no constellation is stored.
			String constellation = mConfig.getString("USER_CONSTELLATION", "未知星座");
			tvConstellation.setText(constellation);
		}
	}

	private void initEvent()
	{
		registerHeadsetPlugReceiver();

	}

	/**
	 * The connect button's action, whether the headset was in at the start or plugged in later.
	 * Detection starts only when the read-file permission check passes; otherwise a toast asks
	 * the user to grant it.
	 */
	private final View.OnClickListener connectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean readFilePermitted = checkReadFilePermission();
			if (readFilePermitted) {
				Intent intent = new Intent(getActivity(), HrDetectActivity.class);
				startActivity(intent, false);
			}else {
				ToastUtils.showShort("缺少读取文件权限，请去设置页赋予相关权限");
			}
		}
	};

	private void setHeadsetConnection()
	{
		// Unplugged shows the tip image and makes the button unclickable; plugged in,
		// setOnClickListener also makes the view clickable again.
		if (!audioManager.isWiredHeadsetOn())
		{
			btnConnect.setBackgroundResource(R.drawable.connect_tip);
			btnConnect.setClickable(false);
		} else
		{
			btnConnect.setBackgroundResource(R.drawable.btn_connect_selector);
			btnConnect.setOnClickListener(connectListener);
		}
	}

	private void registerHeadsetPlugReceiver()
	{
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		getActivity().registerReceiver(headsetPlugReceiver, intentFilter);
	}

	/**
	 * Applies the same two button states as setHeadsetConnection from ACTION_HEADSET_PLUG
	 * broadcasts: state 0 is unplugged, 1 is plugged; intents without a state extra or with any
	 * other value leave the button unchanged.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver{
		private static final String TAG = "HeadsetPlugReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")){
				if (intent.getIntExtra("state", 0)==0){
					btnConnect.setBackgroundResource(R.drawable.connect_tip);
					btnConnect.setClickable(false);
					Log.v(TAG, "耳机未连接");
				} else if (intent.getIntExtra("state", 0)==1){
					btnConnect.setBackgroundResource(R.drawable.btn_connect_selector);
					btnConnect.setOnClickListener(connectListener);
					Log.v(TAG, "耳机已连接");
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Overwrites any earlier callback; unRegistCallback clears it.
	 */
	public static void registerCallback(IResideMenuCallback cb)
	{
		residecallback = cb;
	}

	public static void unRegistCallback()
	{
		residecallback = null;
	}


	/**
	 * Reloads every profile field whatever isChanged holds; any exception from the reload is
	 * printed and swallowed so the caller is not affected.
	 */
	@Override
	public void isInfoChanged(boolean isChanged)
	{
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWeatherUpdate(Weather weather) {
		// A null weather is treated as a failed update; the weather views keep their previous
		// values.
		if(weather == null)  {
			Toast.makeText(getActivity(),"更新天气失败",Toast.LENGTH_SHORT).show();
		}else {
			// Only the first entry of getFutureWeathers is used for the icon, conditions and
			// temperatures shown.
			String todayFWeather = weather.getFutureWeathers().get(0).getFromWeather();
			String todayTWeather = weather.getFutureWeathers().get(0).getToWeather();
			String todayHTemp = weather.getFutureWeathers().get(0).getHighTemprature();
			String todayLTemp = weather.getFutureWeathers().get(0).getLowTemprature();

			ivWeather.setImageBitmap(weather.getFutureWeathers().get(0).getToWIcon());
			// Differing conditions are joined, e.g. from "Sunny" to "Cloudy" gives "Sunny转Cloudy";
			// when they match or the from-condition is null, only the to-condition is shown.
			tvWeatherBrief.setText(todayFWeather != null && !todayFWeather.equals(todayTWeather)?
					todayFWeather+"转"+todayTWeather:todayTWeather);
			// With a high value, e.g. high 25 and low 18, shows "25℃~18℃"; a null or empty high
			// shows only the low, "18℃".
			tvTemperature.setText(todayHTemp != null && !todayHTemp.equals("")?
					todayHTemp+"℃"+"~"+todayLTemp+"℃":todayLTemp+"℃");
			Toast.makeText(getActivity(),"更新天气成功",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static, so the latest listener replaces any earlier one for all instances.
	 */
	public static void registerWeatherUpdater(UpdateWeatherListener mListener) {
		mUpdateWeatherListener = mListener;
	}

	public static void unregisterWeahterUpdater() {
		mUpdateWeatherListener = null;
	}

	/**
	 * Notified when the weather icon is tapped.
	 */
	public interface UpdateWeatherListener {
		void updateWeather();
	}
}
