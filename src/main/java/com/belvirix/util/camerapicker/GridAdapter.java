package com.belvirix.util.camerapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.R;
import com.belvirix.util.common.DisplayUtil;
import com.belvirix.util.photopicker.Bimp;
import com.belvirix.util.photopicker.ImageBoss;

/**
 * The editors' photo grid, four to a row: a thumbnail for each photo of
 * ImageBoss.selectedImgUrlList, then an "add" cell while fewer than nine are picked. update()
 * makes the missing thumbnails (ImageBoss.bitmapList, ImageBoss.max of them done) off the UI
 * thread and tells the registered callback as each one is ready.
 */
public class GridAdapter extends BaseAdapter {

	private static final int MAX_PHOTOS = 9;

	private Context mContext;
	private GridViewCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean loading = false;
	private int cellSize;

	public GridAdapter(Context context) {
		this.mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// the editors lay the grid out as four cells across the screen less 47dp
		cellSize = (wm.getDefaultDisplay().getWidth()
				- DisplayUtil.dip2px(context, 47)) / 4;
	}

	public void registerAdapterCallback(GridViewCallback callback) {
		this.callback = callback;
	}

	public void unRegisterAdapterCallback() {
		this.callback = null;
	}

	/** Makes the thumbnails of the photos picked since the last call. */
	public void update() {
		if (!loading) {
			loadNext();
		}
	}

	private void loadNext() {
		final int index = ImageBoss.bitmapList.size();
		if (index >= ImageBoss.selectedImgUrlList.size()) {
			loading = false;
			return;
		}
		loading = true;
		final String path = ImageBoss.selectedImgUrlList.get(index);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = Bimp.getCompressedGridBmp(mContext, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap thumbnail = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the picked photos may have been cleared meanwhile
						if (ImageBoss.bitmapList.size() == index && index < ImageBoss.selectedImgUrlList.size()) {
							ImageBoss.bitmapList.add(thumbnail);
							ImageBoss.max = ImageBoss.bitmapList.size();
						}
						if (callback != null) {
							callback.informDataChanged();
						}
						loadNext();
					}
				});
			}
		}.start();
	}

	@Override
	public int getCount() {
		int size = ImageBoss.selectedImgUrlList.size();
		return size < MAX_PHOTOS ? size + 1 : MAX_PHOTOS;
	}

	@Override
	public Object getItem(int position) {
		return position < ImageBoss.selectedImgUrlList.size() ? ImageBoss.selectedImgUrlList.get(position) : null;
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
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position == ImageBoss.selectedImgUrlList.size()) {
			image.setImageResource(R.drawable.icon_addpic);
		} else if (position < ImageBoss.bitmapList.size() && ImageBoss.bitmapList.get(position) != null) {
			image.setImageBitmap(ImageBoss.bitmapList.get(position));
		} else {
			image.setImageResource(R.drawable.uil_default);
		}
		return image;
	}
}
