/*
 * Shows a pager of illustrated tip pages, each with an image, a state heading and a description.
 * onCreate fills the per-page arrays in initData, then builds the pager and adapter in initView,
 * then wires the listeners in initEvent. The adapter reads those arrays by page position.
 * mCurrentPage is shared by the page-change listener and the start button, so a swipe or a button
 * press both move from the page actually shown.
 */
package com.belvirix.activity.detect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.view.TipImageView;

public class DetectTipsActivity extends TXYActivity implements View.OnClickListener {

	private ViewPager mViewPager;

	/**
	 * Description fragments indexed by page, then fragment; rows differ in length (three for the
	 * first two pages, two for the last two).
	 */
	private String[][] mDescriptions;

	/**
	 * Background drawable for each page; its length is the adapter's page count.
	 */
	private int mPics[];

	/**
	 * Heading for each page, indexed by the same position as mPics, so it needs an entry for every
	 * picture.
	 */
	private String[] mStates;

	private Button mStartButton;

	private MyPagerAdapter adapter;
	/**
	 * Zero-based index of the visible page, written both by swipes and by the start button.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_tips);
		// initData runs before initView because the adapter created there reads mPics, mStates and
		// mDescriptions.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		// topBack and topTitle are not declared in this class, so they come from TXYActivity.
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("胎心贴士");

		mStartButton = (Button) findViewById(R.id.startBtn);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		adapter = new MyPagerAdapter(this);
		mViewPager.setAdapter(adapter);
	}

	private void initData() {
		mPics = new int[] { R.drawable.detect_tip_1, R.drawable.detect_tip_2,
				R.drawable.detect_tip_3, R.drawable.detect_tip_4 };
		mStates = new String[] {
				getResources().getString(R.string.detect_tip_normal),
				getResources().getString(R.string.detect_tip_sleep),
				getResources().getString(R.string.detect_tip_lack_oxygan1),
				getResources().getString(R.string.detect_tip_lack_oxygan2) };
		mDescriptions = new String[][] {
				{
						getResources().getString(R.string.detect_tip_normal_desc1),
						getResources().getString(R.string.detect_tip_normal_desc2),
						getResources().getString(R.string.detect_tip_normal_desc3)},
				{
						getResources().getString(R.string.detect_tip_sleep_desc1),
						getResources().getString(R.string.detect_tip_sleep_desc2),
						getResources().getString(R.string.detect_tip_sleep_desc3)},
				{
						getResources().getString(R.string.detect_tip_lack_oxygan_desc1),
						getResources().getString(R.string.detect_tip_lack_oxygan_desc2)},
				{
						getResources().getString(R.string.detect_tip_lack_oxygan2_desc1),
						getResources().getString(R.string.detect_tip_lack_oxygan2_desc2) } };
	}

	private void initEvent() {
		mViewPager.setOnPageChangeListener(mPagerListener);
		mStartButton.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Records swipes so the next button press advances from the page the user is looking
			// at.
			mCurrentPage = position;
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;

		case R.id.startBtn:
			// advance to the next tip, wrapping back to the first one
			if (mCurrentPage < 3) {
				mCurrentPage++;
			} else {
				mCurrentPage = 0;
			}
			// With four pages, a press on page 3 sets mCurrentPage to 0 and scrolls back to the
			// first page with animation; onPageSelected then stores the same value.
			mViewPager.setCurrentItem(mCurrentPage, true);
			break;

		default:
			break;
		}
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, because instantiateItem returns the inflated
			// view itself.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mPics.length;
		}

		/**
		 * Removes the view that instantiateItem added for this position once the pager drops that
		 * page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view is inflated without a parent and then added to the container by hand, so it
			// stays there until destroyItem removes it.
			View view = mInflater
					.inflate(R.layout.item_detect_tip, null, false);
			((ViewGroup) container).addView(view);
			TextView tvState = (TextView) view.findViewById(R.id.tvState);
			tvState.setText(mStates[position]);

			TextView tvDescription = (TextView) view
					.findViewById(R.id.tvDescription);
			// The fragments are joined with no separator; for example, page 0 shows its three
			// fragments as one run of text.
			int length = mDescriptions[position].length;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				sb.append(mDescriptions[position][i]);
			}
			tvDescription.setText(sb.toString());

			TipImageView imageView = (TipImageView) view
					.findViewById(R.id.iv_splash_pic);
			// If loading the drawable runs out of memory, the error is printed and the page is
			// still returned without its image.
			try {
				imageView.setBackgroundResource(mPics[position]);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return view;
		}

	}

}
