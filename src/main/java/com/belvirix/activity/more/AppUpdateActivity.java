/*
 * Shows the phone model, the Android release and the installed app version. A button tap starts an
 * update check through UpdateManager. initData sets up the shared UpdateManager with a
 * version-file address and an app name before any tap can reach checkUpdate.
 */
package com.belvirix.activity.more;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.babyfunlib.utils.app.UpdateManager;

public class AppUpdateActivity extends TXYActivity implements OnClickListener {

	private Button btnChekUpdate;
	private TextView tvTip;
	private UpdateManager updator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_update);

		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// The shared manager is set up here, once per onCreate, before the button can be tapped.
		updator = UpdateManager.getUpdateManager();
		updator.SetVersionUrl("http://app.vendor.example/version.xml");
		updator.SetAppName("BelviRix");
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));

		btnChekUpdate = (Button) findViewById(R.id.btnChekUpdate);
		btnChekUpdate.setText("检查更新");

		topBack = (ImageView) findViewById(R.id.top_left);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("软件升级");

		tvTip = (TextView) findViewById(R.id.tvTip);

		StringBuffer sb = new StringBuffer();
		sb.append("手机型号: " + Build.MODEL.toString() + "\n");
		sb.append("安卓版本: " + Build.VERSION.RELEASE.toString() + "\n");
		sb.append("软件版本: " + getAppVersionName());

		tvTip.setText(sb.toString());
	}

	private void initEvent() {
		btnChekUpdate.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnChekUpdate:

			// The check runs against the version address and app name set in initData.
			updator.checkAppUpdate(AppUpdateActivity.this, true);

			break;

		case R.id.top_left:

			finishActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the version of the fixed package com.belvirix. Returns an empty string when the name
	 * is empty or the lookup throws.
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"com.belvirix", 0);

			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
