/*
 * Shows the result of one fetal-movement recording, passed in through the intent extra
 * "recordmodel": its durations, click counts and movement curve, plus a popup menu in the title
 * bar. onCreate must run initView, initData and initEvent in that order, because initData fills
 * the views and popup built by initView and also assigns topRight, which initEvent then wires up.
 * The popup's items depend on whether the record is local (type 1) or from the network (type 2)
 * and, for local records, whether it was uploaded. Picking an item opens tips, hands the model to
 * NewMoveActivity for sharing or uploading, or starts DeleteTask.
 */
package com.belvirix.activity.record;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.DeleteRecordRequest;
import com.belvirix.api.response.DeleteRecordResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.move.MovementView;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.titlepopup.ActionItem;
import com.belvirix.view.titlepopup.TitlePopup;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

/**
 * 测胎动结果
 */
public class MoveResultActivity extends TXYActivity implements View.OnClickListener, TitlePopup.OnMyPopItemOnClickListener {
	private ImageView topShare;
	private FetalTypeModel model;
	private HorizontalScrollView mScrollView;
	private TextView tvDuation, tvValidClicks, tvMin, tvMax, tvtotalClick, tvTips;
	private MovementView mMovementView;
	private TitlePopup titlePopup;
	private TextView tv_nowTime, tv1, tv2, tv3, times, tvTime;
	private RelativeLayout rl_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_result_new);

		initView();
		initData();
		initEvent();
	}

	private void initData() {
		Intent intent = getIntent();
		// getExtras() is used without a null check, and the extra must be a FetalTypeModel, or
		// this line throws and the screen never opens.
		model = (FetalTypeModel) intent.getExtras().getSerializable("recordmodel");
		// 初始化更多选项按钮
		topRight = (ImageView) findViewById(R.id.top_right);
		// topRight, like topBack, topTitle and userid, is inherited from TXYActivity rather than
		// declared here, and it is first assigned at this point.
		topRight.setBackgroundResource(R.drawable.bg_btn_morechoice);

		// TOP actions
		initActionItem();
		// The model values are cast to int seconds before formatting.
		String duration = TimeUtil.seconds2HMS((int) model.getDuration());// 测试持续时间
		String max = TimeUtil.seconds2HMS((int) model.getMaxinterval());
		String min = TimeUtil.seconds2HMS((int) model.getMininterval());
		String moveCount = String.valueOf(model.getTruenumber());

		tvDuation.setText(duration);
		tvMax.setText(max);
		tvMin.setText(min);
		tvtotalClick.setText(String.valueOf(model.getClicknumber()));
		tvValidClicks.setText(moveCount);

		// 设置结果数据曲线
		String[] datas = model.getFetalrecord().split("_");
		// The curve string holds values joined by "_". For example "_12__30" splits into "", "12",
		// "", "30", so only 12 and 30 reach the view, in order.
		for (int i = 0; i < datas.length; i++) {
			if (!("".equals(datas[i]))) {
				// A token that is not a whole number makes Long.valueOf throw
				// NumberFormatException, which is not caught here.
				long data = Long.valueOf(datas[i]);
				mMovementView.addData(data);

			}

		}
	}

	private void initActionItem() {
		// The order items are added fixes the positions onItemClick sees: 0 is tips, 1 is share or
		// upload, and 2 is delete, which exists only for local records.
		titlePopup.addAction(new ActionItem("小贴士"));
		// 1: 本地记录; 2: 网络记录
		if (model.getFromType() == 1) {
			if (model.isUploaded()) {
				titlePopup.addAction(new ActionItem("分享"));
			} else {
				titlePopup.addAction(new ActionItem("上传"));
			}
			titlePopup.addAction(new ActionItem("删除"));
		} else if (model.getFromType() == 2) {
			titlePopup.addAction(new ActionItem("分享"));
		}
	}

	private void initView() {
		rl_top = (RelativeLayout) findViewById(R.id.top_layout);
		// The popup is created here because initData adds items to it and initEvent sets its
		// listener.
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("测胎动");

		tvDuation = (TextView) findViewById(R.id.numberTime);
		tvValidClicks = (TextView) findViewById(R.id.numberClicks);
		tvMin = (TextView) findViewById(R.id.tv_min);
		tvMax = (TextView) findViewById(R.id.tv_max);
		tvtotalClick = (TextView) findViewById(R.id.tv_totalClick);
		tvTips = (TextView) findViewById(R.id.tvTips);

		mScrollView = (HorizontalScrollView) findViewById(R.id.move_container);
		mMovementView = (MovementView) findViewById(R.id.move_view);

		// One typeface loaded from the app assets is shared by every numeric text view below.
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "square_round_simple.ttf");
		tv_nowTime = (TextView) findViewById(R.id.tv_nowTime);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		times = (TextView) findViewById(R.id.times);

		tvTime = (TextView) findViewById(R.id.tvTime);
		tv_nowTime.setTypeface(fontFace);
		tv1.setTypeface(fontFace);
		tv2.setTypeface(fontFace);
		tv3.setTypeface(fontFace);
		tvTime.setTypeface(fontFace);
		times.setTypeface(fontFace);

		tvDuation.setTypeface(fontFace);
		tvMax.setTypeface(fontFace);
		tvValidClicks.setTypeface(fontFace);
		tvMin.setTypeface(fontFace);
		tvtotalClick.setTypeface(fontFace);
	}

	private void initEvent() {

		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);

		// 指定弹出窗口子选项点击事件
		titlePopup.setOnItemOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// The popup is anchored to the top bar layout, not to the button that was tapped.
			titlePopup.show(rl_top);
			break;
		default:
			break;
		}
	}

	// 弹出窗口子选项点击事件
	@Override
	public void onItemClick(ActionItem item, int position) {
		// These cases must stay in step with the order in initActionItem.
		switch (position) {
		case 0: {// 小贴士
			// 跳转到另一个链接
			Intent intent = new Intent(this, WebContentActivity.class);
			String webUrl = "http://app.fetal-demo.example/MobilePage/LocalPage/movement_tips.html";
			intent.putExtra("webUrl", webUrl);
			intent.putExtra("title", "胎动贴士");
			startActivity(intent, false);
			break;
		}
		case 1: // 分享、上传
			if (model.getFromType() == 1) {
				// A local record that is already uploaded is shared, and one not yet uploaded is
				// uploaded. Records of type 2 are always shared.
				shareAndRepublish(!model.isUploaded());
			} else if (model.getFromType() == 2) {
				shareAndRepublish(false);
			}
			break;
		case 2:
			confirmDelete();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入新测胎动并初始化
	 * 
	 * @param toUpload true:上传; false:分享
	 */
	private void shareAndRepublish(boolean toUpload) {
		// The target is NewMoveActivity, but the action values come from NewFetalRecordActivity's
		// constants.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		model.setFromType(model.getFromType());
		intent.putExtras(bundle);
		if (toUpload) {
			intent.putExtra("action", NewFetalRecordActivity.ACTION_UPLOAD);
		} else {
			intent.putExtra("action", NewFetalRecordActivity.ACTION_SHARE);
		}
		intent.setClass(this, NewMoveActivity.class);
		startActivity(intent, false);
	}

	/**
	 * 确认删除
	 */
	private void confirmDelete() {
		new AlertDialog.Builder(this).setMessage("确定删除本条胎心记录吗?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task starts from the positive button, so the deletion only begins after the
				// user confirms.
				new DeleteTask().execute();
			}
		}).create().show();
	}

	/**
	 * 删除本地记录
	 */
	private void deleteLocalRecord() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			// The where clause matches both the current user and the record id, so it removes only
			// this user's row.
			String whereArg = " user_id = " + userid + " and id = " + model.getId();
			fdb.deleteByWhere(FetalTypeModel.class, whereArg);
		} catch (Exception e) {
			// Failures are only printed, so a failed local delete still counts as done in
			// onPostExecute.
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute runs on the UI thread and sets isNetworkAvailable before doInBackground reads
	 * it, so the flag needs no locking.
	 */
	class DeleteTask extends AsyncTask<Void, Void, DeleteRecordResponse> {
		private ProgressDialog progressDialog = null;
		private boolean isNetworkAvailable;

		@Override
		protected DeleteRecordResponse doInBackground(Void... params) {
			// The local row is removed first in every case. The server call is made only for
			// uploaded records when a network was found.
			deleteLocalRecord();
			DeleteRecordResponse response = null;
			if (isNetworkAvailable && model.isUploaded()) {
				// The server identifies the record by contentid, while the local row is matched by
				// id.
				response = DeleteRecordRequest.DeleteFetalMoveDetail(String.valueOf(model.getContentid()));
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network, a record that was never uploaded still gets deleted locally, just
			// without a progress dialog.
			if (NetUtil.getNetworkState(MoveResultActivity.this) == NetUtil.NETWORN_NONE) {
				isNetworkAvailable = false;
				if (model.isUploaded()) {
					Toast.makeText(MoveResultActivity.this, "删除失败，网络不可用", Toast.LENGTH_SHORT).show();
					// After a cancel, AsyncTask does not call onPostExecute, so the screen stays
					// open and no success is reported.
					cancel(true);
				}
			} else {
				isNetworkAvailable = true;
				progressDialog = DialogUtil.showDialogNoTitle(MoveResultActivity.this, "正在删除记录...");
			}

		}

		@Override
		protected void onPostExecute(DeleteRecordResponse result) {
			super.onPostExecute(result);
			try {
				// With a network, a null result or an API error for an uploaded record means the
				// server delete did not succeed. A record never uploaded is gone once its row is.
				if (isNetworkAvailable && model.isUploaded()) {
					if (result != null) {
						ApiError error = result.getError();
						// A true return from handleApiError is taken as success. The static flag
						// tells MoveListActivity that its list changed.
						if (RequestErrorHandler.handleApiError(error, MoveResultActivity.this)) {
							MoveListActivity.isRecordChanged = true;
							Toast.makeText(MoveResultActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MoveResultActivity.this, "删除记录失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Only local-only records reach here. Their row is already removed, so this
					// reports success.
					MoveListActivity.isRecordChanged = true;
					Toast.makeText(MoveResultActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
				}
				// The screen closes after every outcome, including the failure toast. It stays
				// open only when an exception skips this call.
				finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs even after an exception, so the progress dialog is never left showing.
				// It is null when no network was found.
				if (progressDialog != null && progressDialog.isShowing()){
					DialogUtil.dismiss(progressDialog);
				}
			}
		}
	}
}
