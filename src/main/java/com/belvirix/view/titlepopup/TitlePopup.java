/*
 * A focusable popup that holds a vertical list of text rows. addAction appends a row; tapping the
 * row dismisses the popup and then calls the listener with the item and the index the row got when
 * added. show drops the popup under an anchor view.
 */
package com.belvirix.view.titlepopup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvirix.R;

/**
 * Drop-down menu under the title bar: one row per ActionItem in the order added. Tapping a row closes
 * the menu and reports the item with its position.
 */
public class TitlePopup extends PopupWindow {

	public interface OnMyPopItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private Context mContext;
	private LinearLayout mItemList;
	private OnMyPopItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		// With a background drawable set, touching outside the popup dismisses it.
		setOutsideTouchable(true);
		// This divider colour shows through the 1 px top margins between rows, while the rows
		// themselves paint page_bg.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.divider)));

		mItemList = new LinearLayout(context);
		mItemList.setOrientation(LinearLayout.VERTICAL);
		setContentView(mItemList);
	}

	public void addAction(final ActionItem action) {
		// The child count before adding, so rows get 0, 1, 2 in the order added; the index is
		// fixed here and captured by the click listener.
		final int position = mItemList.getChildCount();

		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView row = new TextView(mContext);
		row.setText(action.mTitle);
		row.setTextSize(16);
		row.setTextColor(mContext.getResources().getColor(R.color.text_main));
		row.setBackgroundColor(mContext.getResources().getColor(R.color.page_bg));
		row.setPadding(padding * 2, padding, padding * 2, padding);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, and also when no listener is
				// set.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(action, position);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = position == 0 ? 0 : 1;// 行间分隔线
		mItemList.addView(row, lp);
	}

	public void setOnItemOnClickListener(OnMyPopItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * Shows the menu under the anchor, at its right edge.
	 */
	public void show(View anchor) {
		// Right gravity lines up the popup's right edge with the anchor's right edge.
		showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}
}
