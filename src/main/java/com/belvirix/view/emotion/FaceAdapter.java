/*
 * One page of the emotion grid: the constructor copies this page's slice of the shared face map,
 * and getView fills each cell from that slice, with the delete key pinned to the last cell.
 */
package com.belvirix.view.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emotion panel: the page's NUM faces, then the delete key at position NUM.
 */
public class FaceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Integer> faces = new ArrayList<Integer>();
	private int cellHeight;

	public FaceAdapter(Context context, int page) {
		this.mContext = context;
		// The face map keeps insertion order, so its values arrive in panel order; page p takes
		// indices p*NUM up to p*NUM+NUM-1, so page 2 gets 40 to 59, and the last page may get
		// fewer.
		List<Integer> all = new ArrayList<Integer>(Emotions.getInstance().getFaceMap().values());
		for (int i = page * Emotions.NUM; i < (page + 1) * Emotions.NUM && i < all.size(); i++) {
			faces.add(all.get(i));
		}
		cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		// The count is NUM+1 even on a short page, so the delete key always sits in the same cell;
		// cells past the faces show no image, and getItem gives null for them.
		return Emotions.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setPadding(4, 4, 4, 4);
		}
		if (position == Emotions.NUM) {
			image.setImageResource(R.drawable.emotion_del);
		} else if (position < faces.size()) {
			image.setImageResource(faces.get(position));
		} else {
			image.setImageDrawable(null);
		}
		return image;
	}
}
