/*
 * Reads three numbers from text fields and shows a weight estimate computed from them, rounded to
 * one decimal. Another button opens a web page in WebContentActivity, and the back arrow closes
 * the screen. initView must run before initEvent, because initEvent registers this activity as the
 * click listener on the views that initView looks up.
 */
package com.belvirix.activity.entertain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.view.webview.WebContentActivity;

import java.text.DecimalFormat;

/**
 * 体重预测
 *
 */
public class WeightActivity extends TXYActivity implements View.OnClickListener{

	private Button btnStart,btnBultrasound;
	private TextView tvWeight;
	private EditText shuangdingjing,fuwei,guchang;
	/**
	 * Holds the last formatted result; it starts empty and is written only after a computation
	 * succeeds.
	 */
	private String tzValue = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight);
		initView();
		initEvent();
	}
	
	/**
	 * topBack and topTitle are not declared in this class, so they are inherited from TXYActivity.
	 */
	private void initView(){
		topBack = (ImageView) this.findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		
		topTitle = (TextView) this.findViewById(R.id.top_title);
		topTitle.setText("体重预测");
		
		btnStart = (Button) findViewById(R.id.btnStart);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		shuangdingjing = (EditText) findViewById(R.id.edt_1);
		fuwei = (EditText) findViewById(R.id.edt_2);
		guchang = (EditText) findViewById(R.id.edt_3);
		btnBultrasound = (Button) findViewById(R.id.btnBultrasound);
	}
	
	private void initEvent(){
		topBack.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnBultrasound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.btnBultrasound:
			Intent intent = new Intent(this,WebContentActivity.class);
			intent.putExtra("title", "B超数据标准");
			intent.putExtra("webUrl", "http://app.sample-host.example/MobilePage/LocalPage/2pic.html");
			startActivity(intent, false);
			break;
		case R.id.btnStart:
			// The fields are checked in order, so only the first empty one gets its own toast.
			if(shuangdingjing.getText().length()>0){
				if(fuwei.getText().length()>0){
					if(guchang.getText().length()>0){
						// Each input is divided by 10 before the formula. An empty field never
						// gets here; text such as "." that is no number is refused with a toast.
						float biparietal, abdominal, femur;
						try {
							biparietal = Float.parseFloat(shuangdingjing.getText().toString()) / 10;
							abdominal = Float.parseFloat(fuwei.getText().toString()) / 10;
							femur = Float.parseFloat(guchang.getText().toString()) / 10;
						} catch (NumberFormatException e) {
							Toast.makeText(this, "请输入正确的数值！", Toast.LENGTH_SHORT).show();
							// This break leaves the switch, so tvWeight keeps whatever it showed
							// before.
							break;
						}
						// For example, inputs 90, 300 and 70 become 9, 30 and 7, giving (1.07*729
						// + 0.3*900*7) / 1000 = (780.03 + 1890) / 1000 = 2.67003.
						double tz =  (1.07 * biparietal * biparietal * biparietal + 0.3 * abdominal * abdominal * femur) / 1000;
						
						// The pattern "0.0" keeps one digit after the point and at least one
						// before it, so 2.67003 shows as "2.7" and 0.04 as "0.0". DecimalFormat
						// rounds half-even by default.
						DecimalFormat df = new DecimalFormat("0.0");
						tzValue = df.format(tz);
						tvWeight.setText(tzValue);
					}else{
						Toast.makeText(this, "请输入大腿骨长数值！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入腹围周长数值！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入双顶径数值！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

}
