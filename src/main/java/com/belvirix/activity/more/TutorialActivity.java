/*
 * Loads a list of tutorial entries into a ListView and opens the entry the user taps. onCreate
 * binds the adapter to the shared tutorialList field and then starts GetTutorialListTask. Offline,
 * the task swaps in a locally stored list; online, it fetches entries from the server and adds two
 * fixed entries ahead of them. The click handler sends positions 0 and 1 to built-in screens and
 * every later position to a web view, so it relies on the list order the task builds.
 */
package com.belvirix.activity.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.detect.DetectTipsActivity;
import com.belvirix.adapter.WeekNoticeAdapter;
import com.belvirix.api.request.WeekNoticeRequest;
import com.belvirix.api.response.WeekNoticeResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.Tutorials;
import com.belvirix.entity.WeekTipEntity;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends TXYActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView lvTutorialList;
	/**
	 * Given to the adapter in initView; the offline path replaces this reference with another list
	 * and passes that list to the adapter through setDataList.
	 */
	private List<WeekTipEntity> tutorialList = new ArrayList<WeekTipEntity>();
	private WeekNoticeAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("使用教程");
		
		lvTutorialList = (ListView) findViewById(R.id.noticeList);
		mAdapter = new WeekNoticeAdapter(TutorialActivity.this, tutorialList);
		lvTutorialList.setAdapter(mAdapter);
		
		lvTutorialList.setOnItemClickListener(this);
	}
	
	private void initData(){
		new GetTutorialListTask().execute();
	}
	
	private void initEvent() {
		topBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			// 返回上一页
			finishActivity();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows count toward position, so they are subtracted to get a list index; for
		// example, with one header, tapping the header gives -1 and the click is ignored.
		int realpos = position - lvTutorialList.getHeaderViewsCount();
		if(realpos < 0){
			return;
		}
		
		// The first two entries open built-in screens, the rest open web pages
		Intent intent = new Intent();
		if (realpos == 0) {
			intent.setClass(TutorialActivity.this, DetectTipsActivity.class);
		} else if (realpos == 1) {
			intent.setClass(TutorialActivity.this, AjustActivity.class);
		} else {
			intent.setClass(TutorialActivity.this, WebContentActivity.class);
			// realpos indexes tutorialList directly, so the adapter's rows must match this list's
			// order.
			intent.putExtra("webUrl", tutorialList.get(realpos).getLinkurl());
			intent.putExtra("title", tutorialList.get(realpos).getTitle());
		}
		startActivity(intent, false);
	}
	
	class GetTutorialListTask extends AsyncTask<Void, Void, WeekNoticeResponse> {
		private ProgressDialog progressDialog = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network, fall back to the locally stored tutorial list
			if(NetUtil.getNetworkState(TutorialActivity.this) == NetUtil.NETWORN_NONE){
				tutorialList = Tutorials.getInstance().getTutorialList();
				mAdapter.setDataList(tutorialList);
				DialogUtil.dismiss(progressDialog);
				// Cancelling here means onPostExecute is not called, so the online branch that
				// adds the fixed entries never runs while offline.
				cancel(true);
			}else{
				progressDialog = DialogUtil.showDialogNoTitle(TutorialActivity.this, "请稍候...");

			}
		}
		
		@Override
		protected WeekNoticeResponse doInBackground(Void... params) {
			return WeekNoticeRequest.GetUsageUrl();
		}
	
		@Override
		protected void onPostExecute(WeekNoticeResponse result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismiss(progressDialog);
				
				// A null result only dismisses the dialog; the list stays unchanged and no toast
				// is shown.
				if (null != result) {
					ApiError error = result.getError();
					// A true return is treated as success; any other result shows the failure
					// toast below.
					if (RequestErrorHandler.handleApiError(error, TutorialActivity.this)){
						
						WeekTipEntity fetalLine = new WeekTipEntity();
						fetalLine.setTitle("常见胎心曲线");
						fetalLine.setLinkurl("");
						WeekTipEntity ajustParam = new WeekTipEntity();
						ajustParam.setTitle("参数校准");
						ajustParam.setLinkurl("");
						
						// Adding these two first keeps them at indexes 0 and 1, which onItemClick
						// maps to built-in screens; their empty link URLs are never opened there.
						tutorialList.add(fetalLine);
						tutorialList.add(ajustParam);
						// Any exception thrown while building the list, such as from getObj or
						// getTipList, is caught below and only printed.
						tutorialList.addAll(result.getObj().getTipList());
						mAdapter.setDataList(tutorialList);
						
					} else {
						Toast.makeText(TutorialActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
