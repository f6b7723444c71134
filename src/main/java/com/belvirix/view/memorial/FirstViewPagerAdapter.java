package com.belvirix.view.memorial;

import android.content.Context;
import android.widget.GridView;

import com.belvirix.view.emotion.FacePageAdeapter;

import java.util.ArrayList;

/**
 * Pages of the milestone tag pager: one grid of FirstGridViewAdapter tags per page.
 */
public class FirstViewPagerAdapter extends FacePageAdeapter {

	public FirstViewPagerAdapter(Context context, ArrayList<GridView> list) {
		super(list);
	}
}
