/*
 * Shows one forum thread. The header holds the author, the content, and the read, comment and
 * praise counts. Below it sits an attachment block chosen by the post's record category id, then a
 * paged comment list with pull-to-refresh and load-more. A reply box at the bottom switches
 * between the soft keyboard and an emotion panel. Network calls run in four AsyncTask inner
 * classes that call QuanziRequest in the background, then update the header views and the shared
 * paging fields on the UI thread. The keyboard/emotion switch is driven by a global layout
 * listener that compares the panel's screen position with the first position it recorded.
 */
package com.belvirix.activity.info;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.record.DetectDetailActivity;
import com.belvirix.activity.record.MoveResultActivity;
import com.belvirix.activity.record.MusicDetailActivity;
import com.belvirix.adapter.PostListAdapter;
import com.belvirix.adapter.ThreadGridAdapter;
import com.belvirix.api.request.QuanziRequest;
import com.belvirix.api.response.CommnetListResponse;
import com.belvirix.api.response.ReplyResponse;
import com.belvirix.api.response.ZanResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.entity.Attachment;
import com.belvirix.entity.CommentEntity;
import com.belvirix.entity.ForumEntity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.util.common.WidgetWhUtil;
import com.belvirix.view.RoundImageView;
import com.belvirix.view.emotion.CirclePageIndicator;
import com.belvirix.view.emotion.Emotions;
import com.belvirix.view.emotion.FaceAdapter;
import com.belvirix.view.emotion.FacePageAdeapter;
import com.belvirix.view.xlistview.XListView;
import com.belvirix.view.xlistview.XListView.IXListViewListener;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * topBack, userid, finishActivity and the two-argument startActivity are not declared here, so
 * they come from TXYActivity. The class itself handles clicks on the four header/top buttons, the
 * XListView pull callbacks and item clicks on the attachment image grid.
 */
public class ThreadDetailActivity extends TXYActivity implements
		OnClickListener, IXListViewListener, OnItemClickListener {
	private WindowManager wm;
	private TextView tvUserName, tvDate, tvRead, tvPrised, tvComment, tvTitle;
	private RoundImageView ivPhoto;
	private TextView tvContent;
	private TextView tvSend, tvDelete;
	private XListView xlvPost;
	private GridView gridview;
	private ForumEntity threadEntity;
	/**
	 * Starts as the list handed to PostListAdapter. A first-page load replaces it with the
	 * server's list, so every load passes the current reference to the adapter through
	 * setDataList.
	 */
	private List<CommentEntity> postList = new ArrayList<CommentEntity>();
	private EditText edtReply;
	private ImageView ivPrise, ivPen;
	private PostListAdapter mAdapter;
	private SmkConfig mConfig;
	private int userId;
	private View mHeaderView;
	/**
	 * Copied from the post in initData and sent with the praise and delete requests.
	 */
	private int postId;
	/**
	 * These are compared with the post's record category id. The same id chooses the attachment
	 * layout and, for the image categories, which attachment list feeds the grid.
	 */
	private final static int ITEM_THREAD = 0;
	private final static int ITEM_DETECT = 1;
	private final static int ITEM_MOVE = 2;
	private final static int ITEM_HR_MUSIC = 3;
	private final static int ITEM_PLACIFY = 4;
	private final static int ITEM_DIARY = 5;
	private final static int ITEM_MEMORIAL = 6;
	private final static int ITEM_ALBUM = 7;
	private int categoryid;
	// attament layout start
	private RelativeLayout rl_detect, rl_move, rl_music, rl_placify,
			rl_attachment, rl_gridview;
	/**
	 * -1 matches none of the ITEM_ values, so no attachment branch can run until initData copies
	 * the category id in.
	 */
	private int attachmentType = -1;
	// attament layout end
	private int imgWH, gridViewDisplayHeight;
	private int imgListSize = 0;
	/**
	 * Page numbers start at 1. onLoadMore increments it, and refresh or a successful reply resets
	 * it to 1. CommentListAsync steps it back when a later page fails to load.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set when a page returns fewer than 10 comments. onLoadMore then only stops the footer and
	 * sends no request.
	 */
	private boolean isNoMoreData = false;
	/**
	 * These two flags are set by the pull gestures. They make CommentListAsync skip its network
	 * check and progress dialog, and they tell stopLoading which indicator to stop.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Set only after a praise request succeeds in this screen, so a newly opened screen starts at
	 * false.
	 */
	private boolean isZaned = false;
	// 点赞数
	private int zanNum;
	/**
	 * Sent to the server as the fourth comment-list parameter. It becomes false only after a load
	 * that showed the progress dialog finishes.
	 */
	private boolean isFirstLoad = true;
	/**
	 * When the reply box gains focus the pen hint is hidden. On blur it comes back only if the
	 * trimmed text is empty, so a draft keeps the pen hidden.
	 */
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				if (ivPen.getVisibility() == View.VISIBLE) {
					ivPen.setVisibility(View.GONE);
				}
			} else {
				String replycontent = edtReply.getText().toString().trim();
				if (TextUtils.isEmpty(replycontent)
						|| "".equals(replycontent)) {
					ivPen.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thread_detail);
		// The order matters. initView inflates the header whose views initData fills. initData
		// sets attachmentType, categoryid, imgListSize and gridViewDisplayHeight, which
		// initAttachments reads. initEvent needs the views found in initView.
		initView();
		initData();
		initAttachments();
		initEvent();
		initEmotionAll();
	}

	private void initView() {
		// The header is inflated without a parent and later added to the list. Its child views are
		// therefore found through mHeaderView, not through the activity's findViewById.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.header_thread_detail, null);
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("帖子详情");
		ivPhoto = (RoundImageView) mHeaderView.findViewById(R.id.photo);
		tvContent = (TextView) mHeaderView.findViewById(R.id.tvContent);
		tvRead = (TextView) mHeaderView.findViewById(R.id.tvRead);
		tvPrised = (TextView) mHeaderView.findViewById(R.id.tvPrised);
		tvComment = (TextView) mHeaderView.findViewById(R.id.tvComment);
		ivPrise = (ImageView) mHeaderView.findViewById(R.id.ivPrise);
		edtReply = (EditText) findViewById(R.id.edtReply);
		edtReply.setOnFocusChangeListener(mOnFocusChangeListener);
		ivPen = (ImageView) findViewById(R.id.ivPen);
		tvDelete = (TextView) mHeaderView.findViewById(R.id.tvDelete);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvDate = (TextView) mHeaderView.findViewById(R.id.tvDate);
		tvUserName = (TextView) mHeaderView.findViewById(R.id.tvUserName);
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"huakang_girl.ttf");
		tvDate.setTypeface(fontFace);
		tvUserName.setTypeface(fontFace);
		// 评论列表
		xlvPost = (XListView) findViewById(R.id.quanziList);
		// The header is added before setAdapter, which ListView requires on releases before 4.4.
		xlvPost.addHeaderView(mHeaderView);
		mAdapter = new PostListAdapter(this, postList);
		xlvPost.setAdapter(mAdapter);
		xlvPost.setPullLoadEnable(true);
		xlvPost.setPullRefreshEnable(true);
		xlvPost.setXListViewListener(this);
	}

	/**
	 * Adds at most one block to rl_attachment: the image grid, a detect summary, a move summary,
	 * or a music card for the two music categories. Any other category adds nothing. The
	 * record-based blocks show a toast instead of a view when getRecord is null.
	 */
	private void initAttachments() {
		rl_attachment = (RelativeLayout) mHeaderView
				.findViewById(R.id.rl_attachment);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 判断类型，显示布局
		if (imgListSize > 0
				&& (attachmentType == ITEM_THREAD || attachmentType == ITEM_DIARY
						|| attachmentType == ITEM_ALBUM || attachmentType == ITEM_MEMORIAL)) {
			// 显示图集
			rl_gridview = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.attach_thread_gridview, null);
			gridview = (GridView) rl_gridview.findViewById(R.id.noScrollgridview);
			// attachmentType and categoryid hold the same id. So this list is the one imageList
			// was built from in initData, which keeps grid positions aligned with imageList for
			// onItemClick.
			List<Attachment> attachmentList = new ArrayList<Attachment>();
			if (categoryid == ITEM_THREAD) {
				attachmentList = threadEntity.getAttachmentList();
			} else if (categoryid == ITEM_DIARY
					|| categoryid == ITEM_MEMORIAL || categoryid == ITEM_ALBUM) {
				attachmentList = threadEntity.getPostDiary().getDiaryAttaList();
			}
			List<String> imtUrlList = new ArrayList<String>();
			for (Attachment model : attachmentList) {
				imtUrlList.add(model.getA_FileUrl());
			}
			ThreadGridAdapter gridAdapter = new ThreadGridAdapter(this,
					imtUrlList);
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(this);
			// Uses the height computed in initData, which covers every row of imgWH-sized cells
			// with 5dp between rows.
			params.height = gridViewDisplayHeight;
			rl_gridview.setLayoutParams(params);
			rl_attachment.addView(rl_gridview);
		} else if (attachmentType == ITEM_DETECT) {
			// 胎心监测
			if (threadEntity.getRecord() == null) {
				// With no record nothing is added to rl_attachment, so the header shows no
				// attachment.
				Toast.makeText(this, "帖子附件数据为空", Toast.LENGTH_SHORT).show();
			} else {
				rl_detect = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.attach_thread_detect, null);
				TextView tvDuration = (TextView) rl_detect
						.findViewById(R.id.tvDetectDuration);
				TextView tvHr = (TextView) rl_detect
						.findViewById(R.id.tvAverageHr);
				// The duration is cast to int before TimeUtil.seconds2MS formats it for the label.
				int duration = (int) (threadEntity.getRecord() == null ? 0
						: threadEntity.getRecord().getDuration());
				int averageHr = (threadEntity.getRecord() == null ? 0
						: threadEntity.getRecord().getAverageHr());
				String strDura = "记录时长: " + TimeUtil.seconds2MS(duration);
				tvDuration.setText(strDura);
				tvHr.setText("平均心率: " + averageHr);
				rl_detect.setLayoutParams(params);
				rl_attachment.addView(rl_detect);
				rl_detect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ThreadDetailActivity.this,
								DetectDetailActivity.class);
						Bundle bundle = new Bundle();
						FetalTypeModel model = threadEntity.getRecord();
						// setFromType(2) changes the record object that threadEntity still holds,
						// so the value stays set there after this tap. The object is then put in
						// the bundle under "recordmodel".
						model.setFromType(2);
						bundle.putSerializable("recordmodel", model);
						intent.putExtras(bundle);
						startActivity(intent, false);
					}
				});
			}
		} else if (attachmentType == ITEM_MOVE) {
			// 胎动
			if (threadEntity.getRecord() == null) {
				Toast.makeText(this, "帖子附件数据为空", Toast.LENGTH_SHORT).show();
			} else {
				rl_move = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.attach_thread_move, null);
				TextView tvDuration = (TextView) rl_move
						.findViewById(R.id.tvDuration);
				TextView tvMoveTimes = (TextView) rl_move
						.findViewById(R.id.tvMoveTimes);
				TextView tvMax = (TextView) rl_move.findViewById(R.id.tvMax);
				TextView tvMin = (TextView) rl_move.findViewById(R.id.tvMin);
				// Duration and both intervals are cast to int before TimeUtil.seconds2HM formats
				// them.
				int duration = (int) threadEntity.getRecord().getDuration();
				int minInterval = (int) threadEntity.getRecord().getMininterval();
				int maxInterval = (int) threadEntity.getRecord().getMaxinterval();
				int moves = threadEntity.getRecord().getTruenumber();
				String strDura = "时长: " + TimeUtil.seconds2HM(duration);
				String strMoveTimess = "次数: " + String.valueOf(moves);
				String strMax = "最大间隔: " + TimeUtil.seconds2HM(maxInterval);
				String strMin = "最小间隔: " + TimeUtil.seconds2HM(minInterval);
				tvDuration.setText(strDura);
				tvMoveTimes.setText(strMoveTimess);
				tvMax.setText(strMax);
				tvMin.setText(strMin);
				rl_move.setLayoutParams(params);
				rl_attachment.addView(rl_move);
				rl_move.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ThreadDetailActivity.this,
								MoveResultActivity.class);
						Bundle bundle = new Bundle();
						FetalTypeModel model = threadEntity.getRecord();
						model.setFromType(2);
						bundle.putSerializable("recordmodel", model);
						intent.putExtras(bundle);
						startActivity(intent, false);
					}
				});
			}
		} else if (attachmentType == ITEM_HR_MUSIC) {
			// 胎心谱
			if (threadEntity.getRecord() == null) {
				Toast.makeText(this, "帖子附件数据为空", Toast.LENGTH_SHORT).show();
			} else {
				rl_music = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.attach_thread_music, null);
				TextView tvWeekDay = (TextView) rl_music
						.findViewById(R.id.tvWeekDay);
				TextView tvMusicName = (TextView) rl_music
						.findViewById(R.id.tvMusicName);
				int week = threadEntity.getRecord().getGestationalweeks();
				int day = threadEntity.getRecord().getGestationalday();
				String musicName = threadEntity.getRecord().getMusicname();
				tvWeekDay.setText(String.valueOf(week) + "周+" + day + "天"
						+ "    胎心音");
				tvMusicName.setText(musicName);
				rl_music.setLayoutParams(params);
				rl_attachment.addView(rl_music);
				rl_music.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ThreadDetailActivity.this,
								MusicDetailActivity.class);
						Bundle bundle = new Bundle();
						FetalTypeModel model = threadEntity.getRecord();
						model.setFromType(2);
						// The key here is "recordModel" with a capital M, unlike "recordmodel" in
						// the detect and move branches. The receiving activity must read this
						// exact spelling.
						bundle.putSerializable("recordModel", model);
						intent.putExtras(bundle);
						startActivity(intent, false);
					}
				});
			}
		} else if (attachmentType == ITEM_PLACIFY) {
			// 胎教音乐
			if (threadEntity.getRecord() == null) {
				Toast.makeText(this, "帖子附件数据为空", Toast.LENGTH_SHORT).show();
			} else {
				// Builds its card like the ITEM_HR_MUSIC branch, with the same week/day label
				// text, and opens MusicDetailActivity the same way. Only the layout resource
				// differs.
				rl_placify = (RelativeLayout) LayoutInflater.from(this)
						.inflate(R.layout.attach_thread_placify, null);
				TextView tvWeekDay = (TextView) rl_placify
						.findViewById(R.id.tvWeekDay);
				TextView tvMusicName = (TextView) rl_placify
						.findViewById(R.id.tvMusicName);
				int week = threadEntity.getRecord().getGestationalweeks();
				int day = threadEntity.getRecord().getGestationalday();
				String musicName = threadEntity.getRecord().getMusicname();
				tvWeekDay.setText(String.valueOf(week) + "周+" + day + "天"
						+ "    胎心音");
				tvMusicName.setText(musicName);
				rl_placify.setLayoutParams(params);
				rl_attachment.addView(rl_placify);
				rl_placify.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ThreadDetailActivity.this,
								MusicDetailActivity.class);
						Bundle bundle = new Bundle();
						FetalTypeModel model = threadEntity.getRecord();
						model.setFromType(2);
						bundle.putSerializable("recordModel", model);
						intent.putExtras(bundle);
						startActivity(intent, false);
					}
				});
			}
		}
	}

	private void initData() {
		// The intent must carry a ForumEntity under "threadEntity". If the intent has no extras at
		// all, getExtras returns null and this line throws.
		threadEntity = (ForumEntity) getIntent().getExtras().getSerializable(
				"threadEntity");
		// The delete button appears only when the post's author id equals userid.
		if (threadEntity.getPost().getUser_id() == userid) {
			tvDelete.setVisibility(View.VISIBLE);
		}
		// This starts the first page before the category and image fields are set. execute runs
		// onPreExecute at once, which shows the dialog because isFirstLoad is true. onPostExecute
		// is posted to the UI thread, so it runs only after onCreate returns. The parameters
		// follow GetCommentList's order: post id, page, page size, first-load flag, user.
		new CommentListAsync()
				.execute(new String[] {
						String.valueOf(threadEntity.getPost().getPostid()),
						String.valueOf(pageIndex), String.valueOf(pageSize),
						String.valueOf(isFirstLoad), String.valueOf(userid) });

		attachmentType = threadEntity.getPost().getRecord_category_id();
		categoryid = threadEntity.getPost().getRecord_category_id();
		// imageList follows the attachment list's order. If the list is null, imgListSize stays 0
		// and initAttachments builds no grid.
		if (categoryid == ITEM_THREAD && threadEntity.getAttachmentList()!=null) {
			imgListSize = threadEntity.getAttachmentList().size();
			for (int i = 0; i < imgListSize; i++) {
				imageList.add(threadEntity.getAttachmentList().get(i)
						.getA_FileUrl());
			}
		} else if (categoryid == ITEM_DIARY || categoryid == ITEM_MEMORIAL
				|| categoryid == ITEM_ALBUM) {
			if (threadEntity.getPostDiary() != null && threadEntity.getPostDiary().getDiaryAttaList()!=null) {
				imgListSize = threadEntity.getPostDiary().getDiaryAttaList().size();
				for (int i = 0; i < imgListSize; i++) {
					imageList.add(threadEntity.getPostDiary().getDiaryAttaList().get(i)
							.getA_FileUrl());
				}
			}
		}
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Each cell's side is a third of the screen width minus 42dp. Example: width 1080px at
		// density 3 gives (1080 − 126) / 3 = 318px.
		imgWH = (wm.getDefaultDisplay().getWidth() - WidgetWhUtil.dip2px(this,
				42)) / 3;
		int lines = getImgLines(imgListSize, 3);
		// Example: 5 images give 2 lines, so the height is 318·2 + 15·1 = 651px. With 0 images the
		// result is negative, but the grid is only built when imgListSize > 0.
		gridViewDisplayHeight = imgWH * lines
				+ WidgetWhUtil.dip2px(this, 5) * (lines - 1);

		// 设置内容
		String userHeadUrl = threadEntity.getPost().getHeadUrl();
		// OutOfMemoryError is caught as well, so a failed avatar load only prints a stack trace.
		try {
			ImageLoader.getInstance().displayImage(userHeadUrl, ivPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		postId = threadEntity.getPost().getPostid();
		tvUserName.setText(threadEntity.getPost().getUserNickName());
		tvContent.setText(Emotions.convertNormalStringToSpannableString(this,
				threadEntity.getPost().getContent(), true));
		tvRead.setText(String.valueOf(threadEntity.getPost().getRead()));
		tvComment.setText(String.valueOf(threadEntity.getPost().getComment()));
		zanNum = threadEntity.getPost().getPraise();
		tvPrised.setText(String.valueOf(zanNum));
		tvDate.setText(threadEntity.getPost().getCreateon());
		// userId stays 0 if the config is not loaded. It is only used as the user parameter of a
		// reply.
		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			userId = mConfig.getInt("USER_ID", 0);
		}
	}

	/**
	 * 获取图片所在的行数，
	 * 
	 * @param numbers
	 *            图片总量
	 * @param colums
	 *            图片列数
	 * @return int行数
	 */
	private int getImgLines(int numbers, int colums) {
		// Rounds up an integer division. Examples: 7 images in 3 columns give 2 rem 1, so 3 lines;
		// 6 give 2; 0 give 0. A colums value of 0 would throw ArithmeticException.
		int quotient = numbers / colums;
		int remainder = numbers % colums;
		if (remainder > 0) {
			quotient++;
		}
		return quotient;
	}

	/**
	 * Only these four views are routed through onClick. The emotion button and the image grid get
	 * their own listeners elsewhere.
	 */
	private void initEvent() {
		topBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		ivPrise.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvSend:
			String sendContent = edtReply.getText().toString().trim();
			// A reply that is empty after trimming only shows a toast, so whitespace-only text is
			// never sent.
			if (sendContent.equals("")) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				int postid = threadEntity.getPost().getPostid();
				// Parameters go in AddComment's order: content, post id, the userId field, and an
				// empty fourth value.
				new ReplyAsync()
						.execute(new String[] { sendContent,
								String.valueOf(postid), String.valueOf(userId),
								"" });
			}
			break;
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.tvDelete:
			confirmDelete();
			break;
		case R.id.ivPrise:
			// isZaned only turns true when a praise response succeeds.
			if (!isZaned) {
				new ZanTask().execute(new String[] { postId + "" });
			} else {
				Toast.makeText(this, "你已经赞过了", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * The post is deleted only from the positive button. Cancel just closes the dialog.
	 */
	private void confirmDelete() {
		String message = "确定删除帖子吗?";
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeletePostAsyncTask().execute(new String[] {
								String.valueOf(userid), String.valueOf(postId) });
					}
				}).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copied into a concrete ArrayList because Intent.putExtra has no List overload. The list
		// is passed as a Serializable. position is the grid index, since only the grid uses this
		// listener.
		ArrayList<String> photoList = new ArrayList<String>();
		photoList.addAll(imageList);
		imageBrower(position, photoList);
	}

	protected void imageBrower(int position, ArrayList<String> urls) {
		// ImagePagerActivity receives the full URL list plus the index of the tapped image to open
		// first.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Set before execute because execute runs onPreExecute at once. There the flag skips the
		// network check and the progress dialog.
		isRefreshing = true;
		pageIndex = 1;
		new CommentListAsync()
				.execute(new String[] {
						String.valueOf(threadEntity.getPost().getPostid()),
						String.valueOf(pageIndex), String.valueOf(pageSize),
						String.valueOf(isFirstLoad), String.valueOf(userid) });
	}

	@Override
	public void onLoadMore() {
		// Set even when there is no more data, so that stopLoading stops the load-more footer.
		isLoadingMore = true;
		if (!isNoMoreData) {
			// Incremented before the request. CommentListAsync's finally block steps it back if
			// this page fails.
			pageIndex++;
			new CommentListAsync()
					.execute(new String[] {
							String.valueOf(threadEntity.getPost().getPostid()),
							String.valueOf(pageIndex),
							String.valueOf(pageSize),
							String.valueOf(isFirstLoad), String.valueOf(userid) });
		} else {
			stopLoading();
		}
	}

	/**
	 * A refresh takes precedence. If both flags were true, only the refresh indicator stops and
	 * isLoadingMore stays true for the next call.
	 */
	public void stopLoading() {
		if (isRefreshing) {
			xlvPost.stopRefresh();
			isRefreshing = false;
		} else if (isLoadingMore) {
			xlvPost.stopLoadMore();
			isLoadingMore = false;
		}
	}

	private ImageView ivEmotionKeyboard;
	private RelativeLayout btnEmotion;
	private LinearLayout ll_emotion;
	private ViewPager mFaceViewPager;
	/**
	 * This is the same view as edtReply (R.id.edtReply). Emotion insertion and deletion work on
	 * the reply text.
	 */
	private EditText edtContent;
	private int mCurrentPage = 0;
	private List<String> mFaceMapKeys;
	private RelativeLayout rl_send;
	private ViewTreeObserver mViewObserver;

	private InputMethodManager imm;

	/**
	 * The emotion panel's screen y from the first layout pass where it is nonzero. Later passes
	 * compare against it to tell whether the keyboard has pushed the layout up.
	 */
	private int HEIGHT_BOTTOM;// 底部输入框最低处高度

	private void initEmotionAll() {
		// The layout listener registered here reads ll_emotion, which initFaceView assigns later.
		// This works because layout callbacks only arrive after onCreate returns. imm is set in
		// initFaceEvent and is only used inside click handlers.
		initEventView();
		initEmotion();
		initFaceView();
		initFaceEvent();
		initFacePage();
	}

	private void initEventView() {
		btnEmotion = (RelativeLayout) findViewById(R.id.rl_emotion);
		edtContent = (EditText) findViewById(R.id.edtReply);
		ivEmotionKeyboard = (ImageView) findViewById(R.id.ivEmotionKeyboard);
		rl_send = (RelativeLayout) findViewById(R.id.rl_send);
		// After this call, handleHeightChange runs on every global layout pass of the window's
		// view tree.
		mViewObserver = rl_send.getViewTreeObserver();// 视图树被全局布局或视图树中可视视图的可见性在内部发生改变时调用
		mViewObserver.addOnGlobalLayoutListener(mLayoutListener);
	}

	@SuppressWarnings("deprecation")
	private void initEmotionEvent() {
		edtContent.setOnTouchListener(mOnTouchListener);
		btnEmotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBottomHeightSetted = true;
				if (!isEmotionShowing) {
					// The panel is not shown while the keyboard is still up. The code marks the
					// switch, hides the keyboard, and lets handleHeightChange show the panel once
					// the layout drops back to the baseline.
					if (isKeyboardShowing) {
						isExchangingInput = true;
						edtContent.clearFocus();
						hideInputMethod();
						isKeyboardShowing = false;
					} else {
						ll_emotion.setVisibility(View.VISIBLE);
						ivEmotionKeyboard
								.setImageResource(R.drawable.btn_keyboard);
						isEmotionShowing = true;
						isKeyboardShowing = false;
					}
				} else {
					// Hiding the panel reopens the keyboard only if the reply box still has focus.
					// Otherwise both flags end false.
					ll_emotion.setVisibility(View.GONE);
					ivEmotionKeyboard
							.setImageResource(R.drawable.btn_emotion);
					isEmotionShowing = false;
					if (edtContent.hasFocus()) {
						imm.showSoftInput(edtContent, 0);
						isKeyboardShowing = true;
					} else {
						isKeyboardShowing = false;
					}
				}
			}
		});
	}

	private boolean isKeyboardShowing = false;// 键盘是否显示
	private boolean isEmotionShowing = false;// 表情是否显示
	private boolean isExchangingInput = false;// 是否表情和键盘转化
	/**
	 * Stays false until the first touch on the reply box or tap on the emotion button. Until then
	 * handleHeightChange only records the baseline and ignores other layout passes.
	 */
	private boolean isBottomHeightSetted = false;
	/**
	 * Covers the layout passes right after a tap opens the keyboard. At that point
	 * isKeyboardShowing is already true but the window may not have risen yet, and a pass at
	 * baseline must not mark the keyboard hidden.
	 */
	private boolean isKeyFirstShow = false;// 键盘第一次显示标志

	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isBottomHeightSetted = true;
			switch (event.getAction()) {
			// On release, any visible panel is hidden and the keyboard is assumed to appear.
			// Returning false lets the EditText handle the touch itself, so it still gains focus
			// and opens the keyboard.
			case MotionEvent.ACTION_UP:
				if (isEmotionShowing) {
					ivEmotionKeyboard.setImageResource(R.drawable.btn_emotion);
					ll_emotion.setVisibility(View.GONE);
				}
				if (!isEmotionShowing && !isKeyboardShowing) {
					// 如果表情未显示，键盘未显示，才更改isKeyFirstShow=true
					isKeyFirstShow = true;
				}
				isEmotionShowing = false;
				isKeyboardShowing = true;
				break;
			}
			return false;
		}
	};

	private OnGlobalLayoutListener mLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			handleHeightChange();
		}
	};

	// 控制键盘和表情间的切换

	private void handleHeightChange() {
		int newLocation[] = new int[2];
		ll_emotion.getLocationOnScreen(newLocation);

		// Example: the baseline is recorded as 1800. The keyboard opens and the panel moves to
		// 1000, which clears isKeyFirstShow. When the keyboard closes, the panel returns to 1800
		// or lower. The code then either completes a pending switch to the panel, or marks the
		// keyboard hidden, for instance after the back key.
		if (HEIGHT_BOTTOM == 0 && newLocation[1] != 0) {// 第一次初始化值
			HEIGHT_BOTTOM = newLocation[1];
		} else if (isBottomHeightSetted && (newLocation[1] >= HEIGHT_BOTTOM)) {
			if (isExchangingInput) {
				ivEmotionKeyboard.setImageResource(R.drawable.btn_keyboard);
				ll_emotion.setVisibility(View.VISIBLE);
				isEmotionShowing = true;
				isExchangingInput = false;
			} else if (!isEmotionShowing && isKeyboardShowing && !isKeyFirstShow) {
				isKeyboardShowing = false;
			}
		} else if (newLocation[1] < HEIGHT_BOTTOM) {
			// The keyboard is up, so its first showing is over and a later drop means it closed.
			isKeyFirstShow = false;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputMethod() {
		// The reply box's token is used: the current focus is null right after clearFocus.
		try {
			// HIDE_NOT_ALWAYS does not hide a keyboard that was opened with SHOW_FORCED.
			imm.hideSoftInputFromWindow(edtContent.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEmotion() {
		// Face i is later looked up by index in both this key list and values().toArray(). The
		// pairing relies on the keySet and values of the same unchanged map iterating in the same
		// order.
		Set<String> keySet = Emotions.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);

	}

	private void initFaceView() {
		ll_emotion = (LinearLayout) this.findViewById(R.id.replay_emotion_layout);
		mFaceViewPager = (ViewPager) this.findViewById(R.id.face_pager);
	}

	private void initFaceEvent() {
		initEmotionEvent();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initFacePage() {
		List<View> pages = new ArrayList<View>();
		// The panel always has six pages. Each page's grid gets a FaceAdapter built with its page
		// number.
		for (int i = 0; i < 6; i++) {
			pages.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(pages);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) this
				.findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden. Only the emotion button or a completed keyboard-to-panel switch
		// makes it visible.
		ll_emotion.setVisibility(View.GONE);
		// 当页面被打开通过indicator添加监听事件
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tracked here because the item-click handler computes the face index from
				// mCurrentPage, not from the page number the grid was built with.
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		// Seven columns per page. Cells are separated by 1px, and the selector is transparent, so
		// a pressed cell draws no highlight.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallowing ACTION_MOVE keeps the face grid from scrolling. Horizontal swipes still move
		// the ViewPager.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position Emotions.NUM is the delete key. Example: for "hi[smile]" with the
				// cursor at 9, the previous character is "]" and the last "[" before it is at 2,
				// so 2..9 is deleted and "hi" is left. Otherwise one character is removed. Nothing
				// is deleted when the cursor is at 0.
				if (position == Emotions.NUM) {// 删除键的位置

					int selection = edtContent.getSelectionStart();
					String text = edtContent.getText().toString();
					if (selection > 0) {
						String lastChar = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(lastChar) && start >= 0) {
							int end = selection;
							edtContent.getText().delete(start, end);
							return;
						}
						edtContent.getText().delete(selection - 1, selection);
					}
				} else {
					// Faces are counted across pages, NUM to a page. Example: page 2, position 3
					// gives index 2·NUM + 3 into both the value array and mFaceMapKeys.
					int count = mCurrentPage * Emotions.NUM + position;
					// 生成ImageSpan显示表情
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) Emotions.getInstance().getFaceMap()
									.values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行缩放
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan imageSpan = new ImageSpan(
								ThreadDetailActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the key from "[" through "]". The text still holds
						// the bracketed code, which the delete key relies on.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// A decoded face is always appended at the end of the text, wherever the
						// cursor is.
						edtContent.append(spannableString);
					} else {
						// If the bitmap cannot be decoded, the plain key text is inserted at the
						// cursor and the cursor is moved to just after it.
						String ori = edtContent.getText().toString();
						int index = edtContent.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						edtContent.setText(stringBuilder.toString());
						edtContent.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Deletes the post with parameters userid and postId. On success it sets
	 * ForumActivity.isForumListChanged and closes this screen.
	 */
	class DeletePostAsyncTask extends AsyncTask<String, Void, ZanResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(ThreadDetailActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(ThreadDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				// Cancelling inside onPreExecute means AsyncTask runs neither doInBackground nor
				// onPostExecute; onCancelled is called instead.
				cancel(true);
			}
		}

		@Override
		protected ZanResponse doInBackground(String... params) {
			return QuanziRequest.Delete(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ZanResponse result) {
			super.onPreExecute();
			// A null response is dropped without any message. handleApiError returning true is
			// taken as success.
			if (result != null) {
				try {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							ThreadDetailActivity.this)) {
						ForumActivity.isForumListChanged = true;
						Toast.makeText(ThreadDetailActivity.this, "删除帖子成功",
								Toast.LENGTH_SHORT).show();
						finishActivity();
					} else {
						Toast.makeText(ThreadDetailActivity.this, "删除帖子失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a praise for the post id. Success sets isZaned and bumps the shown count locally
	 * without a reload.
	 */
	class ZanTask extends AsyncTask<String, Void, ZanResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(ThreadDetailActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(ThreadDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
						.show();
				cancel(true);
			}
		}

		@Override
		protected ZanResponse doInBackground(String... params) {
			return QuanziRequest.Praise(params[0]);
		}

		@Override
		protected void onPostExecute(ZanResponse result) {
			super.onPreExecute();

			if (result != null) {
				try {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							ThreadDetailActivity.this)) {
						isZaned = true;
						zanNum++;
						tvPrised.setText(String.valueOf(zanNum));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 回复评论
	 */
	class ReplyAsync extends AsyncTask<String, Void, ReplyResponse> {
		/**
		 * Shown only when the network check passes, and dismissed when the reply result arrives.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected ReplyResponse doInBackground(String... params) {
			return QuanziRequest.AddComment(params[0], params[1], params[2],
					params[3]);
		}

		@Override
		protected void onPostExecute(ReplyResponse result) {
			super.onPostExecute(result);
			DialogUtil.dismiss(progressDialog);
			if (result != null) {
				try {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							ThreadDetailActivity.this)) {
						Toast.makeText(ThreadDetailActivity.this, "评论成功!",
								Toast.LENGTH_SHORT).show();
						edtReply.setText("");
						// Resetting to page 1 makes the reload replace the list, so the new
						// comment and the server counts appear. The pull indicators stay idle
						// because neither flag is set.
						pageIndex = 1;
						new CommentListAsync()
								.execute(new String[] {
										String.valueOf(threadEntity.getPost()
												.getPostid()),
										String.valueOf(pageIndex),
										String.valueOf(pageSize),
										String.valueOf(isFirstLoad),
										String.valueOf(userid) });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(ThreadDetailActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(ThreadDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
						.show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialogNoTitle(
						ThreadDetailActivity.this, "请稍候...");
			}
		}
	}

	/**
	 * 评论列表
	 */
	class CommentListAsync extends AsyncTask<String, Void, CommnetListResponse> {
		/**
		 * Shown only for a load that is neither a refresh nor a load-more while isFirstLoad is
		 * true.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected CommnetListResponse doInBackground(String... params) {
			return QuanziRequest.GetCommentList(params[0], params[1],
					params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(CommnetListResponse result) {
			super.onPostExecute(result);
			// Stays false unless the response passes handleApiError and the list is applied. The
			// finally block uses it to roll back pageIndex.
			boolean isLoaded = false;
			try {
				// Only a load that showed the dialog clears isFirstLoad. After that, later plain
				// loads send false and show no dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
					isFirstLoad = false;
				}
				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							ThreadDetailActivity.this)) {
						List<CommentEntity> netList = result.getObj()
								.getCommentList();
						tvRead.setText(String.valueOf(result.getObj().getRead()));
						tvComment.setText(String.valueOf(result.getObj().getComment()));
						zanNum = result.getObj().getPrise();
						tvPrised.setText(String.valueOf(zanNum));
						Log.v("获取评论列表成功", netList.toString());
						// Page 1 replaces the list, and later pages add to it. Both paths read the
						// pageIndex field at completion time, not the page that was requested.
						if (pageIndex == 1) {
							postList = netList;
						} else {
							postList.addAll(netList);
						}
						mAdapter.setDataList(postList);
						// The literal 10 matches pageSize. Example: a page of 7 comments sets
						// isNoMoreData, so the next load-more stops at once; a full page of 10
						// allows another request.
						if (netList.size() < 10) {
							isNoMoreData = true;
						} else {
							isNoMoreData = false;
						}
						isLoaded = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs in finally so the pull-to-refresh or load-more indicator stops even on
				// a null result, an API error or an exception; a load-more page that did not come
				// is asked for again next time.
				if (!isLoaded && pageIndex > 1)
					pageIndex--;
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pull-driven loads skip the network check and the dialog, so their request always
			// runs and onPostExecute always stops the indicator.
			if (!isRefreshing && !isLoadingMore) {
				if (NetUtil.getNetworkState(ThreadDetailActivity.this) == NetUtil.NETWORN_NONE) {
					Toast.makeText(ThreadDetailActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					DialogUtil.dismiss(progressDialog);
					cancel(true);
				} else {
					if (isFirstLoad) {
						progressDialog = DialogUtil.showDialogNoTitle(
								ThreadDetailActivity.this, "正在获取数据...");
					}
				}
			}
		}
	}
}
