/*
 * Shows a read-only text block with the device model, the Android release string and this app's
 * version name; the block is built once in onCreate, and the back arrow closes the page.
 */
package com.belvirix.activity.more;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;

/**
 * 环境信息页
 * 
 * 
 */
public class EnvrionmentInfoActivity extends TXYActivity implements View.OnClickListener {
	private TextView top_title;
	private ImageView topBack;
	
	private TextView tvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_envrionment_info);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("环境信息");
	}

	private void initData() {
		// Each line after the first starts with a newline, so the text ends without a trailing
		// break.
		StringBuffer sb = new StringBuffer();
		sb.append("手机型号: ");
		sb.append(android.os.Build.MODEL.toString());
		sb.append("\n安卓版本: ");
		sb.append(android.os.Build.VERSION.RELEASE.toString());
		sb.append("\n软件版本: ");
		sb.append(getAppVersionName());
		
		tvInfo.setText(sb.toString());
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
	}
	
	/**
	 * 获得本应用版本名称
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			// Queries a fixed package name with no flags; a failed lookup is caught and, like a
			// null or empty version name, yields an empty string.
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.belvirix", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		}
	}
}
