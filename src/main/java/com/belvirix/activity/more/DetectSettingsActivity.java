/*
 * Lets the user pick a detection threshold and a scale factor for raw data, and saves both to the
 * preference config under CURRENT_FAZHI and CURRENT_SCALE. onCreate finds the views, then initData
 * loads the saved values into the fields, labels and radio buttons, then initEvent attaches the
 * listeners. Picking a preset radio sets the threshold at once and locks the text box, while the
 * manual radio unlocks it. The confirm button uses the typed value only while the box is enabled.
 */
package com.belvirix.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

/**
 * 嘀嗒监控参数设置 测试界面
 * 
 * 
 */
public class DetectSettingsActivity extends TXYActivity {
	private TextView tvTitle;
	private RadioGroup rgParams;
	private RadioButton rbManual;
	private RadioButton rb50;
	private RadioButton rb40;
	private RadioButton rb30;
	private RadioButton rb20;

	private EditText edtSetFazhi;
	private EditText edtSetScale;
	private TextView tvCurrentParam;
	private TextView tvCurrentScale;
	private Button btnEnter;
	private Button btnEnterScale;

	/**
	 * Holds the preset chosen by the radio group; the confirm button saves it as is unless manual
	 * input replaces it.
	 */
	private int fazhi = 30;// 阀值，默认30
	private double scale = 1.0;// 原数据放大缩小倍数, 默认1.0

	private SmkConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_settings);

		initView();
		// Runs before initEvent, so the setChecked calls in initData fire no listener; that is why
		// the manual branch there enables the text box itself.
		initData();
		initEvent();
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("参数设置");

		tvCurrentParam = (TextView) findViewById(R.id.tvCurrentParam);
		tvCurrentScale = (TextView) findViewById(R.id.tvCurrentScale);

		edtSetFazhi = (EditText) findViewById(R.id.edtSetFazhi);
		// 默认不可编辑输入改变阀值
		edtSetFazhi.setEnabled(false);
		edtSetScale = (EditText) findViewById(R.id.edtSetRawdataScale);

		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnterScale = (Button) findViewById(R.id.btnEnter2);

		rgParams = (RadioGroup) findViewById(R.id.selectParam);
		rbManual = (RadioButton) findViewById(R.id.radio_0);
		rb50 = (RadioButton) findViewById(R.id.radio_1);
		rb40 = (RadioButton) findViewById(R.id.radio_2);
		rb30 = (RadioButton) findViewById(R.id.radio_3);
		rb20 = (RadioButton) findViewById(R.id.radio_4);

	}

	private void initData() {
		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			fazhi = mConfig.getInt("CURRENT_FAZHI", 30);
			scale = mConfig.getDouble("CURRENT_SCALE", 1.0);

			tvCurrentParam.setText(String.valueOf(fazhi)); // 显示当前阀值
			tvCurrentScale.setText(String.valueOf(scale)); // 显示当前比例
			
			// A saved value that matches a preset checks that radio; any other value, such as 35,
			// checks the manual radio and unlocks the text box.
			if (fazhi == 50) {
				rb50.setChecked(true);
			} else if (fazhi == 40) {
				rb40.setChecked(true);
			} else if (fazhi == 30) {
				rb30.setChecked(true);
			} else if (fazhi == 20) {
				rb20.setChecked(true);
			} else {
				rbManual.setChecked(true);
				// 手动设置默认可编辑
				edtSetFazhi.setEnabled(true);
			}
		}
	}

	private void initEvent() {

		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();

			}
		});

		// 设置阀值
		rgParams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_1:
					fazhi = 50;
					edtSetFazhi.setEnabled(false);
					break;
				case R.id.radio_2:
					fazhi = 40;
					edtSetFazhi.setEnabled(false);
					break;
				case R.id.radio_3:
					fazhi = 30;
					edtSetFazhi.setEnabled(false);
					break;
				case R.id.radio_4:
					fazhi = 20;
					edtSetFazhi.setEnabled(false);
					break;
				case R.id.radio_0:
					edtSetFazhi.setEnabled(true);
					break;
				// Any other id, such as the -1 a RadioGroup reports when its selection is cleared,
				// falls back to 30 and leaves the text box state unchanged.
				default:
					fazhi = 30;
					break;
				}
			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String setFazhi = edtSetFazhi.getText().toString().trim();
				// 手动设置过阀值
				if (edtSetFazhi.isEnabled()) {
					if (setFazhi.equals("") || setFazhi == null || setFazhi.equals("0")) {
						Toast.makeText(DetectSettingsActivity.this, "请输入参数值!", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The digits-only pattern rejects signs, spaces and decimals. The bound is
						// checked as a double, so a long digit string such as 99999999999 is
						// refused here before Integer.valueOf sees it. For example, 126 passes and
						// 127 fails.
						if (!setFazhi.matches("[0-9]+") || Double.valueOf(setFazhi) >= 127) {
							edtSetFazhi.setText("");
							Toast.makeText(DetectSettingsActivity.this, "设置失败! 参数值应小于127",
									Toast.LENGTH_SHORT).show();
							return;
						}
						fazhi = Integer.valueOf(setFazhi);
					}
				}

				tvCurrentParam.setText(String.valueOf(fazhi)); // 显示当前阀值
				// Nothing is written unless the config loaded, though the label above has already
				// been updated.
				if (mConfig.isLoadConfig()) {
					mConfig.setInt("CURRENT_FAZHI", fazhi);
					edtSetFazhi.setText("");
					Toast.makeText(DetectSettingsActivity.this, "设置阀值成功! 当前阀值: " + String.valueOf(fazhi), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(DetectSettingsActivity.this, "设置阀值失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnEnterScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strScale = edtSetScale.getText().toString().trim();
				// Empty input or exactly "0" is ignored without a message; other text goes to
				// Double.valueOf, which accepts forms like 0.5 or 2e1 and throws for non-numbers.
				if (strScale.equals("") || strScale == null || strScale.equals("0")) {
					return;
				}
				try {
					scale = Double.valueOf(strScale);
				} catch (NumberFormatException e) {
					Toast.makeText(DetectSettingsActivity.this, "设置比例失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mConfig.isLoadConfig()) {
					mConfig.setDouble("CURRENT_SCALE", scale);
					edtSetScale.setText("");
					tvCurrentScale.setText(String.valueOf(scale));
					Toast.makeText(DetectSettingsActivity.this, "设置比例成功! 当前比例: " + String.valueOf(scale), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(DetectSettingsActivity.this, "设置比例失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
