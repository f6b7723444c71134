/*
 * The cell size is computed once in the constructor from the display width. getView reuses or
 * creates a square ImageView of that size with center crop. Each entry is turned into a loader URI
 * by UILPathUtil, so URLs and local paths go through the same call. Decoding uses RGB_565 at the
 * exact target size and caches in memory and on disk.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.R;
import com.belvirix.util.UILPathUtil;
import com.belvirix.util.common.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * The photos of a post or record, three square cells to a row, each a third of the screen less
 * 42dp as the screens size the grid. Takes network URLs or local paths.
 */
public class ThreadGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> imgList;
	private int imgWH;
	private DisplayImageOptions options;

	public ThreadGridAdapter(Context context, List<String> imgList) {
		this.context = context;
		this.imgList = imgList;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A 1080px-wide screen at density 3 gives about 126px for 42dp, and (1080 - 126) / 3 =
		// 318px per cell. Integer division drops any remainder.
		imgWH = (wm.getDefaultDisplay().getWidth()
				- DisplayUtil.dip2px(context, 42)) / 3;
		// RGB_565 stores two bytes per pixel instead of four. EXACTLY decodes close to the cell
		// size rather than the full photo.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.uil_default)
				.showImageForEmptyUri(R.drawable.uil_default).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, this one needs imgList to be non-null.
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// The width comes from the grid column and the height is set to imgWH, which keeps
			// cells square when the columns are imgWH wide.
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgWH));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(UILPathUtil.imageUri(imgList.get(position)), image, options);
		return image;
	}
}
