/*
 * Collects free-text feedback of up to 240 characters and posts it in the background. A text
 * watcher keeps a remaining-characters counter up to date and trims input past the limit. The
 * top-right button trims the text and, when it is not empty, starts SendFeedbackTask with an empty
 * first argument, the content and the user id. The task checks the network first, shows a progress
 * dialog during the request, and on success clears the box and closes the page.
 */
package com.belvirix.activity.more;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.FeedBackResponse;
import com.belvirix.api.request.FeedbackRequest;
import com.belvirix.app.TXYActivity;
import com.belvirix.util.common.NetUtil;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

/**
 * 意见反馈页
 * 
 * 
 */
public class FeedbackActivity extends TXYActivity implements View.OnClickListener{
	private static final int MAXNUM_WORDS = 240;
	private EditText edtContent;
	private TextView tvTextNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initEvent();
	}

	private void initView() {
		
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("反馈意见");
		
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.btn_publish_selector);
		
		edtContent = (EditText) findViewById(R.id.edtContent);
		tvTextNum = (TextView) findViewById(R.id.tvTextNum);
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);

		edtContent.addTextChangedListener(mTextWatcher);

	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the new text so afterTextChanged can compare its length with the limit.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Can briefly go negative: at 241 characters the counter shows -1 until the trim below
			// re-enters this watcher and refreshes it.
			int numberLeft = MAXNUM_WORDS - s.length();
			tvTextNum.setText("" + numberLeft);
			editStart = edtContent.getSelectionStart();
			editEnd = edtContent.getSelectionEnd();
			if (temp.length() > MAXNUM_WORDS) {
				// Deletes from one before the cursor to the selection end. Typing a 241st
				// character at position 241 removes the range from 240 to 241, leaving 240
				// characters. The setText call re-enters this watcher, which then sees 240 and
				// stops.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edtContent.setText(s);
				edtContent.setSelection(tempSelection);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			String content = edtContent.getText().toString().trim();
			if (content != null && !"".equals(content)) {
				new SendFeedbackTask().execute("", content, String.valueOf(userid));
			} else {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	class SendFeedbackTask extends AsyncTask<String, Void, FeedBackResponse> {

		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task is cancelled before the request, so AsyncTask delivers
			// onCancelled instead of onPostExecute, and no progress dialog is created.
			if (NetUtil.getNetworkState(FeedbackActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(FeedbackActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialogNoTitle(FeedbackActivity.this, "正在提交...");
			}
		}

		@Override
		protected FeedBackResponse doInBackground(String... params) {
			return FeedbackRequest.AddFeedback(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(FeedBackResponse result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismiss(progressDialog);

				if (result != null) {
					ApiError error = result.getError();
					// Only a true return from handleApiError counts as success; a null result
					// means the request produced no response at all.
					if (RequestErrorHandler.handleApiError(error, FeedbackActivity.this)) {
						Toast.makeText(FeedbackActivity.this, "谢谢您的反馈!", Toast.LENGTH_SHORT).show();
						edtContent.setText("");
						finishActivity();
					}
				} else {
					Toast.makeText(FeedbackActivity.this, "反馈失败!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

			}
		}
	}
}
