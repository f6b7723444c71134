/*
 * Entertainment tab fragment: a set of image buttons that initEvent routes through the single
 * onClick handler. Like the home tab, it inflates its view once in onCreate and returns that same
 * view from each onCreateView. Four buttons only show a placeholder toast; the weight button opens
 * WeightActivity and the constellation button opens a web page, fetched online with the user id
 * when the network is up or loaded from bundled assets otherwise.
 */
package com.belvirix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.entertain.WeightActivity;
import com.belvirix.app.TXYFragment;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

public class EntertainFragment extends TXYFragment implements View.OnClickListener
{
	private View mMainView;
	private boolean createFlag = false;

	private TextView tvTitle;
	private ImageView ivHeight;
	private ImageView ivWeight;
	private ImageView ivYuezi;
	private ImageView ivFit;
	private ImageView ivNotice;
	private ImageView ivConstellation;

	/**
	 * Loaded only when the constellation button is tapped.
	 */
	protected SmkConfig mConfig;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view must exist before initView and initEvent look up and wire its children.
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_entertain, null);
		initView();
		initEvent();
	}

	private void initView()
	{
		tvTitle = (TextView) mMainView.findViewById(R.id.top_title);
		tvTitle.setText("娱乐");
		ivHeight = (ImageView) mMainView.findViewById(R.id.ivHeight);
		ivWeight = (ImageView) mMainView.findViewById(R.id.ivWeight);
		ivYuezi = (ImageView) mMainView.findViewById(R.id.ivYuezi);
		ivFit = (ImageView) mMainView.findViewById(R.id.ivFit);
		ivNotice = (ImageView) mMainView.findViewById(R.id.ivNotice);
		ivConstellation = (ImageView) mMainView.findViewById(R.id.ivConstellation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is created once in onCreate; detach it from any previous parent before reuse
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null)
		{
			// A view that still has a parent cannot be added to a new container, so it is detached
			// before being returned.
			p.removeAllViewsInLayout();
		}

		createFlag = true;
		return mMainView;
	}

	private void initEvent()
	{
		ivHeight.setOnClickListener(this);
		ivWeight.setOnClickListener(this);
		ivYuezi.setOnClickListener(this);
		ivFit.setOnClickListener(this);
		ivNotice.setOnClickListener(this);
		ivConstellation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// One intent per click, used only by the branches that start an activity.
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.ivHeight:
			Toast.makeText(getActivity(), "预设功能，敬请期待~", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ivYuezi:
			Toast.makeText(getActivity(), "预设功能，敬请期待~", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ivFit:
			Toast.makeText(getActivity(), "预设功能，敬请期待~", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ivWeight:
			intent.setClass(getActivity(),WeightActivity.class);
			startActivity(intent,false);
			break;
		case R.id.ivConstellation:
			String webUrl = "";
			int userid = 0;
			// Preferences are reloaded on each tap so the current user id is used; if loading
			// fails, userid stays 0.
			mConfig = PreferenceConfig.getPreferenceConfig(getActivity());
			mConfig.loadConfig();
			if (mConfig.isLoadConfig())
			{
				userid = mConfig.getInt("USER_ID", 0);
			}
			intent.setClass(getActivity(), WebContentActivity.class);
			// Online page when the network is available, otherwise the bundled local copy
			if (NetUtil.isNetAvailable(getActivity()))
			{
				// The user id goes into the query string, e.g. user 42 ends the address with
				// userid=42.
				webUrl = "http://app.sample.example/MobilePage/LocalPage/constellation/allstar.html?userid=" + String.valueOf(userid);
			}
			else
			{
				webUrl = "file:///android_asset/html/constellation/allstar.html";
			}
			// Page address and title are passed as the "webUrl" and "title" extras.
			intent.putExtra("webUrl", webUrl);
			intent.putExtra("title", "宝宝星座");
			startActivity(intent,false);
			break;
		case R.id.ivNotice:
			Toast.makeText(getActivity(), "预设功能，敬请期待~", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}		
	}
}
