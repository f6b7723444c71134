/*
 * Vendor contact page whose views all go to one click handler. The back arrow closes the page, and
 * the title opens EnvrionmentInfoActivity. A rapid tap sequence on the vendor image opens
 * DetectSettingsActivity. The text links open WebContentActivity with a page address, the WeChat
 * icon shows a QR-code dialog, and the Weibo icon hands a URL to whichever app handles VIEW
 * intents. The hidden tap sequence depends on two fields, a timestamp and a counter, that persist
 * between clicks.
 */
package com.belvirix.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.view.MyQrodeDialog;
import com.belvirix.view.webview.WebContentActivity;

public class ContactVenderActivity extends TXYActivity implements
		OnClickListener {

	private ImageView topBack;
	private TextView top_title;
	private ImageView ivBbf;
	private TextView tvFakeValidate;
	private TextView tvOfficialSite;
	private TextView tvSiteLink;
	private ImageView ivWechat;
	private ImageView ivSina;

	/**
	 * Time of the last counted tap on the vendor image, used to measure the gap to the next tap.
	 */
	private long lastClickTime;
	/**
	 * Number of consecutive quick taps on the vendor image.
	 */
	private int validClickTimes = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_vender);

		initView();
		initEvent();
	}

	private void initView() {

		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("联系厂家");

		ivBbf = (ImageView) findViewById(R.id.ivVender);

		tvFakeValidate = (TextView) findViewById(R.id.fakeidentify);
		tvOfficialSite = (TextView) findViewById(R.id.website);
		tvSiteLink = (TextView) findViewById(R.id.site_link);

		ivWechat = (ImageView) findViewById(R.id.wechat);
		ivSina = (ImageView) findViewById(R.id.sina);
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		ivBbf.setOnClickListener(this);
		top_title.setOnClickListener(this);

		tvFakeValidate.setOnClickListener(this);
		tvOfficialSite.setOnClickListener(this);
		tvSiteLink.setOnClickListener(this);

		ivWechat.setOnClickListener(this);
		ivSina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left:
			finishActivity();
			break;

		case R.id.top_title:
			Intent intent = new Intent(ContactVenderActivity.this,
					EnvrionmentInfoActivity.class);
			startActivity(intent, false);

			break;

		case R.id.ivVender:

			// 1秒内连续点击达到次数后进入检测设置
			if (System.currentTimeMillis() - lastClickTime < 1000
					&& validClickTimes == 6) {

				// The seventh quick tap opens the settings. The first tap, or any tap after a gap
				// of at least 1s, sets the count to 1. Each tap within 1s of the previous one adds
				// 1, so taps two to six reach 6, and the seventh then matches. The count is reset
				// to 0 and lastClickTime is not updated.
				validClickTimes = 0;

				intent = new Intent(ContactVenderActivity.this,
						DetectSettingsActivity.class);
				startActivity(intent, false);

			} else if (System.currentTimeMillis() - lastClickTime < 1000) {
				// The gap is measured from the previous tap, not from the first one.
				validClickTimes++;
				lastClickTime = System.currentTimeMillis();

			} else {
				validClickTimes = 1;
				lastClickTime = System.currentTimeMillis();
			}

			break;

		case R.id.fakeidentify:

			intent = new Intent(ContactVenderActivity.this,
					WebContentActivity.class);
			// The page address goes in the webUrl extra.
			intent.putExtra("webUrl", "http://www.t3315.com/");

			startActivity(intent, false);

			break;

		case R.id.website:
		case R.id.site_link:

			intent = new Intent(ContactVenderActivity.this,
					WebContentActivity.class);
			intent.putExtra("webUrl", "http://www.vendor.example/");

			startActivity(intent, false);

			break;

		case R.id.wechat:

			showMyQrCode();

			break;

		case R.id.sina:

			intent = new Intent();
			// Uses the system VIEW action, so the page opens in another app instead of the in-app
			// web view.
			intent.setAction("android.intent.action.VIEW");
			String webUrl = "http://www.weibo.com/u/1234567890?topnav=1&wvr=6&topsug=1";
			Uri content_url = Uri.parse(webUrl);
			intent.setData(content_url);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	private void showMyQrCode() {
		// A new dialog is created on each tap.
		MyQrodeDialog dialog = new MyQrodeDialog(ContactVenderActivity.this);
		dialog.show();
	}
}
