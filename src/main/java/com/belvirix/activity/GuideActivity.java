/*
 * Shows a swipeable introduction of three full-screen images and hands off to the login screen.
 * onCreate fills mPics, wires the start button, then attaches MyPagerAdapter. The adapter reads
 * mPics for both its page count and each page's background, so the array must be set before
 * setAdapter is called. A page-change listener shows the start button only while the last page is
 * selected, and tapping the button opens LoginActivity.
 */
package com.belvirix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.util.common.DisplayUtil;

public class GuideActivity extends TXYActivity {
	private ViewPager mViewPager;
	/**
	 * Drawable resource ids, one per guide page, in display order; the array's length is the page
	 * count.
	 */
	private int[] mPics;
	private Button mStartButton;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		
		Log.v("36px ?? sp ???:", String.valueOf(DisplayUtil.px2sp(this,36)));
		Log.v("1280px ?? dp ???:", String.valueOf(DisplayUtil.px2sp(this,1280)));
		
		mPics = new int[]{R.drawable.guide_new1,
                R.drawable.guide_new2,
                R.drawable.guide_new3};
		mStartButton = (Button) findViewById(R.id.startBtn);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				startActivity(intent,true);
			}
		});

		// 成员变量初始化
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		// 给mViewPager设置Adapter
		adapter = new MyPagerAdapter(this);
		mViewPager.setAdapter(adapter);

		// 监听页面状态
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Index 2 is the last of the three pages in mPics; this literal must change
				// whenever the number of pages does, or the button will appear on the wrong page.
				if (arg0 == 2) {
					mStartButton.setVisibility(View.VISIBLE);
				} else {
					mStartButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private class MyPagerAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MyPagerAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return mPics.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is a fresh view inflated without a parent and then added to the container
			// by hand. The same view is returned as the page key, which isViewFromObject compares
			// by identity and destroyItem removes.
			View view = mInflater.inflate(R.layout.item_guide_viewpager, null,
					false);
			((ViewGroup) container).addView(view);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_splash_pic);

			imageView.setBackgroundResource(mPics[position]);

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
