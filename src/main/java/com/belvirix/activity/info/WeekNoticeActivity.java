/*
 * Shows the current pregnancy week's tips as a list under a header giving the week, the days left
 * to the due date and the baby's estimated weight, and opens a tapped tip's link in a web view.
 * onCreate builds the views and then starts one GetWeekNoticeTask. That task checks the network,
 * fetches the data off the main thread, and fills both the adapter and the header on the main
 * thread. There is no refresh or paging, so the data is loaded once per creation.
 */
package com.belvirix.activity.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.adapter.WeekNoticeAdapter;
import com.belvirix.api.request.WeekNoticeRequest;
import com.belvirix.api.response.WeekNoticeResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.WeekTipEntity;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class WeekNoticeActivity extends TXYActivity implements OnItemClickListener{
	
	private TextView tvWeek;
	private TextView tvWeight;
	private TextView tvbirth;
	private ListView lvNoticeList;
	/**
	 * Replaced rather than refilled when data arrives, so the adapter is handed the new list each
	 * time.
	 */
	private List<WeekTipEntity> tipList = new ArrayList<WeekTipEntity>();
	private WeekNoticeAdapter mAdapter;
	private View mHeaderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caution);
		initView();
		initData();
	}
	
	private void initView() {
		// Inflated without a parent so it can be attached to the list as a header row; its text
		// views are looked up on this view, not on the activity.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_week_notice, null);
		topBack = (ImageView)findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeekNoticeActivity.this.finishActivity();
			}
		});
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("本周提醒");
		// The font is loaded from assets once and shared by the three header text views.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"huakang_girl.ttf");
		tvWeek = (TextView) mHeaderView.findViewById(R.id.tvWeek);
		tvWeek.setTypeface(typeface);
		tvbirth = (TextView) mHeaderView.findViewById(R.id.tvbirth);
		tvbirth.setTypeface(typeface);
		tvWeight = (TextView) mHeaderView.findViewById(R.id.tvWeight);
		tvWeight.setTypeface(typeface);
		lvNoticeList = (ListView) findViewById(R.id.noticeList);
		// The header is added before setAdapter, which older Android releases require for
		// addHeaderView.
		lvNoticeList.addHeaderView(mHeaderView);
		mAdapter = new WeekNoticeAdapter(this, tipList);
		lvNoticeList.setAdapter(mAdapter);
		lvNoticeList.setOnItemClickListener(this);
	}
	
	private void initData() {
		// Arguments are the user, the value 1 and the value 30, passed in that order to the
		// request in doInBackground.
		new GetWeekNoticeTask().execute(String.valueOf(userid),String.valueOf(1),String.valueOf(30));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row, so subtracting the header count maps taps to tipList
		// indexes and skips the header.
		int realpos = position - lvNoticeList.getHeaderViewsCount();
		if(realpos >= 0){
			Intent intent = new Intent();
			intent.setClass(this, WebContentActivity.class);
			intent.putExtra("webUrl", tipList.get(realpos).getLinkurl());
			startActivity(intent, false);
		}
	}
	
	class GetWeekNoticeTask extends AsyncTask<String, Void, WeekNoticeResponse>{
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 0 means no network connection
			if (NetUtil.getNetworkState(WeekNoticeActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(WeekNoticeActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				// The cancelled task delivers no result to onPostExecute, and the return keeps the
				// progress dialog below from being shown.
				this.cancel(true);
				return;
			}
			progressDialog = DialogUtil.showDialogNoTitle(WeekNoticeActivity.this, "获取本周数据...");
		}

		@Override
		protected WeekNoticeResponse doInBackground(String... params) {
			return WeekNoticeRequest.GetCurrentWeekTips(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(WeekNoticeResponse result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed first so it closes on every path, including a null
				// result.
				DialogUtil.dismiss(progressDialog);
				if (result == null) {
					return;
				}
				ApiError error = result.getError();
				boolean isHandled = RequestErrorHandler.handleApiError(error,WeekNoticeActivity.this);
				if (isHandled) {
					// The handled response supplies both the tips and the header values; the
					// header lines read the week, the days to the due date and the weight in
					// grams.
					tipList = result.getObj().getTipList();
					mAdapter.setDataList(tipList);
					tvWeek.setText("怀孕"+result.getObj().getWeek()+"周");
					tvbirth.setText("离预产期还有"+result.getObj().getDatetoBorn()+"天");
					tvWeight.setText("宝宝重量约"+result.getObj().getWeight()+"克");
				} else {
					Toast.makeText(WeekNoticeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	}


}
