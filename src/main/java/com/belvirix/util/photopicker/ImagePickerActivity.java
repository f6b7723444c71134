/*
 * Fills images from MediaStore once in onCreate, before the grid's adapter reads that list. Each
 * ImageItem keeps its own isSelected flag, and selectedCount rescans the list to count them.
 * Results go back through static ImageBoss fields, which the caller reads after RESULT_OK: in crop
 * mode the path and Uri of one picture, otherwise paths appended to selectedImgUrlList. The
 * nine-picture limit counts ticked items together with paths already in that list.
 */
package com.belvirix.util.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album: the phone's pictures, newest first. In crop mode (ImageBoss.IS_NEED_CROP) a tap picks one
 * picture for the cropper; otherwise the user ticks pictures, up to nine in all with those already chosen,
 * and "完成" adds them to ImageBoss.selectedImgUrlList.
 */
public class ImagePickerActivity extends TXYActivity {

	private final List<ImageItem> images = new ArrayList<ImageItem>();
	private ImageAdapter adapter;
	private TextView tvDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);

		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("相册");
		tvDone = (TextView) findViewById(R.id.tv_done);
		// Hidden in crop mode, where a single tap already finishes the screen.
		tvDone.setVisibility(ImageBoss.IS_NEED_CROP ? View.GONE : View.VISIBLE);
		tvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : images) {
					// The size check is repeated for each item, so the list never grows past nine
					// here, even if more were ticked.
					if (item.isSelected && ImageBoss.selectedImgUrlList.size() < 9) {
						ImageBoss.selectedImgUrlList.add(item.imagePath);
					}
				}
				// RESULT_OK is set even when nothing was ticked.
				setResult(RESULT_OK);
				finishActivity();
			}
		});

		// Must run before the adapter is attached, because the adapter reads images directly.
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gv_images);
		adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPick(images.get(position));
			}
		});
	}

	private void onPick(ImageItem item) {
		if (ImageBoss.IS_NEED_CROP) {
			ImageBoss.Album_Img_Path = item.imagePath;
			// Crop mode stores both the path and its file Uri and leaves at once, without touching
			// isSelected.
			ImageBoss.Album_Img_Uri = Uri.fromFile(new File(item.imagePath));
			setResult(RESULT_OK);
			finishActivity();
			return;
		}
		// The limit is checked only when ticking, so unticking always works. For example, with 6
		// already chosen and 3 ticked, a fourth tick shows the toast.
		if (!item.isSelected && selectedCount() + ImageBoss.selectedImgUrlList.size() >= 9) {
			Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		item.isSelected = !item.isSelected;
		// The counter shows the total, including pictures chosen on earlier visits.
		tvDone.setText("完成(" + (selectedCount() + ImageBoss.selectedImgUrlList.size()) + "/9)");
		adapter.notifyDataSetChanged();
	}

	private int selectedCount() {
		int count = 0;
		for (ImageItem item : images) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	private void loadImages() {
		// Only the file path column is read, newest first by DATE_ADDED.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(0);
			// Rows with no path, or whose file no longer exists, are skipped, so every shown path
			// can be opened.
			if (item.imagePath != null && new File(item.imagePath).exists()) {
				images.add(item);
			}
		}
		cursor.close();
	}

	private class ImageAdapter extends BaseAdapter {
		private final Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_image_picker, null);
			}
			ImageItem item = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			// Loads the thumbnail through ImageLoader from a file Uri.
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(item.imagePath)).toString(), image);
			// Both states are set, because convertView may be a recycled cell that showed another
			// item's tick.
			convertView.findViewById(R.id.iv_selected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
