/*
 * A title-less dialog showing one image; it closes on a tap outside or on the image.
 */
package com.belvirix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belvirix.R;

/**
 * Shows the vendor's WeChat QR code; a tap anywhere closes it.
 */
public class MyQrodeDialog extends Dialog {

	public MyQrodeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_qrcode);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.ivQrcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
