/*
 * The adapter keeps the caller's list and builds avatar options once, falling back to
 * default_headpic. getView reuses rows through a ViewHolder tag and loads the avatar through
 * Universal Image Loader. It turns the comment text into a spannable with emotions and shows the
 * date string as the server sent it. getCount tolerates a null list, while getItem and getView do
 * not.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.entity.CommentEntity;
import com.belvirix.view.RoundImageView;
import com.belvirix.view.emotion.Emotions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's comments: the commenter's avatar and name, the text with its emotions drawn, and the time.
 */
public class PostListAdapter extends BaseAdapter {

	private Context context;
	private List<CommentEntity> dataList = new ArrayList<CommentEntity>();
	private DisplayImageOptions displayOptions;

	public PostListAdapter(Context context, List<CommentEntity> dataList) {
		this.context = context;
		this.dataList = dataList;
		// default_headpic appears both when the avatar URL is empty and when the download fails.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(
				R.drawable.default_headpic).showImageForEmptyUri(
				R.drawable.default_headpic).build();
	}

	/**
	 * Swaps the reference: the caller passes a new page 1 list, or its own list after appending to it.
	 */
	public void setDataList(List<CommentEntity> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as no comments.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when a page is prepended or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its four views are then cached
		// in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_post_comment, null);
			holder = new ViewHolder();
			holder.ivPhoto = (RoundImageView) convertView.findViewById(R.id.photo);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentEntity comment = dataList.get(position);
		// Avatar load errors, including OutOfMemoryError, are only logged, so the name, text and
		// date are still filled in.
		try {
			ImageLoader.getInstance().displayImage(comment.getHeadUrl(), holder.ivPhoto, displayOptions);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		holder.tvUserName.setText((String) comment.getuser_name());
		// The spannable is rebuilt on every bind, recycled rows included, so a long list pays this
		// conversion each time a row scrolls in.
		holder.tvContent.setText(Emotions.convertNormalStringToSpannableString(context, comment.getconent(), true));
		// createon is shown unformatted.
		holder.tvDate.setText(comment.getcreateon());
		return convertView;
	}

	class ViewHolder {
		private RoundImageView ivPhoto;
		private TextView tvUserName, tvContent, tvDate;
	}
}
