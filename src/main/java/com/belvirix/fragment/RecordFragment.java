/*
 * Builds a "record" tab screen whose tiles open list screens for detection records, music,
 * diaries, anniversaries and movement records, plus a bottom popup grid that starts creation
 * screens. onCreate inflates the layout once and then runs initData, initView and initEvent in
 * that order, because the view setup reads the icon and name arrays and the event setup reads the
 * views. onCreateView hands back that same cached view each time. Tapping the top-right button
 * shows the popup and dims the host window. Choosing a grid cell calls onItemClick, which starts a
 * screen according to the cell position and dismisses the popup; dismissing restores the window
 * brightness.
 */
package com.belvirix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.detect.HrDetectActivity;
import com.belvirix.activity.record.DetectListActivity;
import com.belvirix.activity.record.DiaryListActivity;
import com.belvirix.activity.record.MemorialListActivity;
import com.belvirix.activity.record.MixMusicActivity;
import com.belvirix.activity.record.MoveActivity;
import com.belvirix.activity.record.MoveListActivity;
import com.belvirix.activity.record.MusicListActivity;
import com.belvirix.activity.record.NewDiaryActivity;
import com.belvirix.activity.record.NewMemorialActivity;
import com.belvirix.adapter.GridViewAdapter;
import com.belvirix.app.TXYFragment;
import com.belvirix.view.webview.WebContentActivity;

/**
 * Fragment for the record tab. It also listens for clicks on the popup grid, so the grid position
 * passed to onItemClick must line up with the order of the entries in m_Icons and m_Names.
 */
public class RecordFragment extends TXYFragment implements
		AdapterView.OnItemClickListener {
	private ScrollView scrollview;
	private RelativeLayout rl_detect, rl_placify, rl_music, rl_camera,
			rl_anniversary, rl_move, rl_moment;
	private TextView tvTitle;
	private TextView tv_item_detect, tv_item_placify, tv_item_music,
			tv_item_camera, tv_item_anniversary, tv_item_move, tv_item_moment;
	private ImageView arrow;
	private ImageView topRight;
	/**
	 * Read only in onItemClick, where it checks for a wired headset before the first grid entry
	 * may open its screen.
	 */
	private AudioManager audioManager;// 音量管理器
	/**
	 * Popup holding the grid of creation shortcuts. It is built once in initView and then reused
	 * by every showPopup call.
	 */
	private PopupWindow mPopWindow;

	private GridView m_gvGridView;
	/**
	 * Drawable ids for the popup grid cells. Index i here, index i in m_Names and case i in
	 * onItemClick all describe the same cell.
	 */
	private int m_Icons[];
	/**
	 * String resource ids for the grid cell labels, kept parallel to m_Icons.
	 */
	private int m_Names[];

	/**
	 * Anchor view for showAtLocation. Any view attached to the window works here, because the
	 * popup is placed by gravity against the window bottom.
	 */
	private View bottomview;

	private View iv_detect, iv_placify, iv_music, iv_camera, iv_anniversary,
			iv_moment, iv_move;
	private View mMainView;
	private boolean createFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the whole screen here instead of in onCreateView, so the view tree and its
		// listeners survive view recreation. The inflate call passes no parent, so the root view
		// gets no layout params from a container.
		mMainView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_record2, null);
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		// initData must come first: initView builds the grid adapter from m_Icons and m_Names, and
		// would pass null arrays otherwise.
		initData();
		initView();
		initEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still be attached to a parent from an earlier onCreateView. A view
		// with a parent cannot be added to a new container, so that parent's children are removed
		// before the view is returned again.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		createFlag = true;
		return mMainView;
	}

	private void initView() {
		scrollview = (ScrollView) mMainView.findViewById(R.id.scrollview);
		arrow = (ImageView) mMainView.findViewById(R.id.arrow);
		rl_detect = (RelativeLayout) mMainView.findViewById(R.id.rl_detect);
		rl_music = (RelativeLayout) mMainView.findViewById(R.id.rl_music);
		rl_placify = (RelativeLayout) mMainView.findViewById(R.id.rl_placify);
		rl_moment = (RelativeLayout) mMainView.findViewById(R.id.rl_moment);
		rl_camera = (RelativeLayout) mMainView.findViewById(R.id.rl_camera);
		rl_move = (RelativeLayout) mMainView.findViewById(R.id.rl_move);
		rl_anniversary = (RelativeLayout) mMainView
				.findViewById(R.id.rl_anniversary);
		iv_detect = mMainView.findViewById(R.id.bg_detect);
		iv_music = mMainView.findViewById(R.id.bg_music);
		iv_placify = mMainView.findViewById(R.id.bg_placify);
		iv_camera = mMainView.findViewById(R.id.bg_camera);
		iv_moment = mMainView.findViewById(R.id.bg_moment);
		iv_move = mMainView.findViewById(R.id.bg_move);
		iv_anniversary = mMainView.findViewById(R.id.bg_anniversary);
		// One typeface, loaded from an asset font file, is shared by all seven tile labels so the
		// file is only read once.
		Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(),
				"huakang_girl.ttf");
		tv_item_detect = (TextView) mMainView.findViewById(R.id.tv_item_detect);
		tv_item_detect.setTypeface(fontFace);
		tv_item_music = (TextView) mMainView.findViewById(R.id.tv_item_music);
		tv_item_music.setTypeface(fontFace);
		tv_item_placify = (TextView) mMainView
				.findViewById(R.id.tv_item_placify);
		tv_item_placify.setTypeface(fontFace);
		tv_item_move = (TextView) mMainView.findViewById(R.id.tv_item_move);
		tv_item_move.setTypeface(fontFace);
		tv_item_anniversary = (TextView) mMainView
				.findViewById(R.id.tv_item_anniversary);
		tv_item_anniversary.setTypeface(fontFace);
		tv_item_camera = (TextView) mMainView.findViewById(R.id.tv_item_camera);
		tv_item_camera.setTypeface(fontFace);
		tv_item_moment = (TextView) mMainView.findViewById(R.id.tv_item_moment);
		tv_item_moment.setTypeface(fontFace);
		topRight = (ImageView) mMainView.findViewById(R.id.top_right);
		topRight.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.btn_top_add_selector));
		topRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		tvTitle = (TextView) mMainView.findViewById(R.id.top_title);
		tvTitle.setText("记录");

		bottomview = mMainView.findViewById(R.id.bottom);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow, null);
		RelativeLayout popuplayout = (RelativeLayout) view
				.findViewById(R.id.popupLayout);
		m_gvGridView = (GridView) view.findViewById(R.id.popupLayout_gv);

		// The adapter gets m_Icons and m_Names as they are at this point, which is why initData
		// has to run before this method.
		m_gvGridView.setAdapter(getGridViewAdapter(m_Icons, m_Names));
		m_gvGridView.setOnItemClickListener(this);
		// The final argument makes the popup focusable, so it takes key events and can be
		// dismissed with Back. It spans the full width and wraps its height.
		mPopWindow = new PopupWindow(popuplayout,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// An empty background drawable is set on the popup. On the platform versions this class
		// targets, a PopupWindow without a background does not close when the user touches outside
		// it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setAnimationStyle(R.style.animation);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Runs however the popup closes, whether by an outside touch, by Back or by dismiss()
			// in onItemClick. It undoes the 0.3 dimming applied in showPopup.
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

	}

	private void initData() {
		m_Icons = new int[8];
		m_Icons[0] = R.drawable.record_pop_detect;
		m_Icons[1] = R.drawable.record_pop_music;
		m_Icons[2] = R.drawable.record_pop_placify;
		m_Icons[3] = R.drawable.record_pop_memorial;
		m_Icons[4] = R.drawable.record_pop_moment;
		m_Icons[5] = R.drawable.record_pop_camera;
		m_Icons[6] = R.drawable.record_pop_move;
		m_Icons[7] = R.drawable.record_pop_voice;
		m_Names = new int[8];
		m_Names[0] = R.string.fetalrecord;
		m_Names[1] = R.string.fetalmusic;
		m_Names[2] = R.string.placify;
		m_Names[3] = R.string.memorial;
		m_Names[4] = R.string.moment;
		m_Names[5] = R.string.camera;
		m_Names[6] = R.string.move;
		m_Names[7] = R.string.voice;
	}

	private void initEvent() {
		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		// Every tile uses the same touch pattern. ACTION_DOWN tints the tile background and
		// whitens its label. ACTION_UP resets the colours and starts the target screen.
		// ACTION_CANCEL only resets the colours. Returning true consumes ACTION_DOWN, which is
		// what makes later events in the gesture, including ACTION_UP, arrive at this listener.
		rl_detect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_detect.setBackgroundColor(Color.parseColor("#FFE8E9"));
					tv_item_detect.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					// The colour string is eight hex digits, read as ARGB with zero alpha, so the
					// tint becomes fully transparent and the tile background shows through again.
					iv_detect.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_detect.setTextColor(Color.parseColor("#5B5B5B"));
					Intent intent = new Intent();
					intent.setClass(getActivity(), DetectListActivity.class);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_detect.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_detect.setTextColor(Color.parseColor("#5B5B5B"));
					break;
				default:
					break;
				}
				return true;
			}
		});
		// The calming tile and the music tile below both open MusicListActivity. They differ only
		// in the isFromPlacify extra, true here and false there.
		rl_placify.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_placify.setBackgroundColor(Color.parseColor("#DBF4FF"));
					tv_item_placify.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_placify.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_placify.setTextColor(Color.parseColor("#5B5B5B"));
					Intent intent = new Intent();
					intent.putExtra("isFromPlacify", true);
					intent.setClass(getActivity(), MusicListActivity.class);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_placify.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_placify.setTextColor(Color.parseColor("#5B5B5B"));
					break;

				default:
					break;
				}
				return true;
			}
		});
		rl_music.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_music.setBackgroundColor(Color.parseColor("#FFF5DC"));
					tv_item_music.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_music.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_music.setTextColor(Color.parseColor("#5B5B5B"));
					Intent intent = new Intent();
					intent.putExtra("isFromPlacify", false);
					intent.setClass(getActivity(), MusicListActivity.class);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_music.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_music.setTextColor(Color.parseColor("#5B5B5B"));
					break;
				default:
					break;
				}
				return true;
			}
		});
		// The moment tile and the camera tile both open DiaryListActivity. The isFromDiary extra,
		// true here and false for the camera tile, is the only difference.
		rl_moment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_moment.setBackgroundColor(Color.parseColor("#FFE4EF"));
					tv_item_moment.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_moment.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_moment.setTextColor(Color.parseColor("#5b5b5b"));
					Intent intent = new Intent();
					intent.setClass(getActivity(), DiaryListActivity.class);
					intent.putExtra("isFromDiary", true);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_moment.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_moment.setTextColor(Color.parseColor("#5B5B5B"));
				default:
					break;
				}
				return true;
			}

		});
		rl_camera.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_camera.setBackgroundColor(Color.parseColor("#FFF6DF"));
					tv_item_camera.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_camera.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_camera.setTextColor(Color.parseColor("#5b5b5b"));
					Intent intent = new Intent(getActivity(),
							DiaryListActivity.class);
					intent.putExtra("isFromDiary", false);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_camera.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_camera.setTextColor(Color.parseColor("#5B5B5B"));
					break;
				default:
					break;
				}
				return true;
			}
		});
		rl_move.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_move.setBackgroundColor(Color.parseColor("#FFEAEF"));
					tv_item_move.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_move.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_move.setTextColor(Color.parseColor("#5B5B5B"));
					Intent intent = new Intent();
					intent.setClass(getActivity(), MoveListActivity.class);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_move.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_move.setTextColor(Color.parseColor("#5B5B5B"));
				default:
					break;
				}
				return true;
			}
		});
		rl_anniversary.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_anniversary
							.setBackgroundColor(Color.parseColor("#D9F4FF"));
					tv_item_anniversary.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					iv_anniversary
							.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_anniversary.setTextColor(Color.parseColor("#5B5B5B"));
					Intent intent = new Intent();
					intent.setClass(getActivity(), MemorialListActivity.class);
					startActivity(intent, false);
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_anniversary
							.setBackgroundColor(Color.parseColor("#00000000"));
					tv_item_anniversary.setTextColor(Color.parseColor("#5B5B5B"));
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void showPopup() {

		// Places the popup at the bottom of the window with no offset, then sets the host window
		// alpha to 0.3 to dim everything behind it. The dismiss listener installed in initView
		// puts the alpha back to 1.
		mPopWindow.showAtLocation(bottomview, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * The position is the grid cell index, so case n matches m_Icons[n] and m_Names[n] from
	 * initData. Each case that starts a screen also dismisses the popup, which triggers the alpha
	 * restore. A position with no matching case leaves the popup open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (position) {
		case 0:
			// The detection screen opens only while AudioManager reports a wired headset. Without
			// one, a short toast appears and the popup still closes.
			if (audioManager.isWiredHeadsetOn()) {
				Intent intent = new Intent(getActivity(),
						HrDetectActivity.class);
				startActivity(intent, false);
			} else {
				Toast.makeText(getActivity(), "请连接胎心仪", Toast.LENGTH_SHORT)
						.show();
			}
			mPopWindow.dismiss();
			break;

		case 1:
			// Cases 1 and 2 both open MixMusicActivity. They differ in the title extra and in
			// isFromPlacify, false here and true in case 2, which matches the music and calming
			// tiles.
			Intent intent = new Intent(getActivity(), MixMusicActivity.class);
			intent.putExtra("title", "合成胎心音乐");
			intent.putExtra("isFromPlacify", false);
			startActivity(intent, false);
			mPopWindow.dismiss();
			break;
		case 2:
			Intent placifyIntent = new Intent();
			placifyIntent.setClass(getActivity(), MixMusicActivity.class);
			placifyIntent.putExtra("title", "合成安抚音乐");
			placifyIntent.putExtra("isFromPlacify", true);
			startActivity(placifyIntent, false);
			mPopWindow.dismiss();
			break;
		case 3:
			Intent memorialIntent = new Intent();
			memorialIntent.setClass(getActivity(), NewMemorialActivity.class);
			// Opens the anniversary editor with the new-record action constant, so the editor
			// starts in creation mode.
			memorialIntent.putExtra("action", NewMemorialActivity.ACTION_NEW_RECORD);
			startActivity(memorialIntent, false);
			mPopWindow.dismiss();
			break;
		case 4:
			Intent momentIntent = new Intent(getActivity(), NewDiaryActivity.class);
			// The diary editor takes the action constant from NewMemorialActivity. Cases 4 and 5
			// then differ only in the isFromDiary flag, true here and false for the camera entry.
			momentIntent.putExtra("action", NewMemorialActivity.ACTION_NEW_RECORD);
			momentIntent.putExtra("isFromDiary", true);
			startActivity(momentIntent, false);
			mPopWindow.dismiss();
			break;
		case 5:
			Intent cameraIntent = new Intent(getActivity(), NewDiaryActivity.class);
			cameraIntent.putExtra("isFromDiary", false);
			cameraIntent.putExtra("action", NewMemorialActivity.ACTION_NEW_RECORD);
			startActivity(cameraIntent, false);
			mPopWindow.dismiss();
			break;
		case 6:
			Intent moveIntent = new Intent(getActivity(), MoveActivity.class);
			startActivity(moveIntent, false);
			mPopWindow.dismiss();
			break;
		case 7:
			// Opens a generic web content screen, passing both the text to show and the screen
			// title as extras.
			Intent voiceIntent = new Intent(getActivity(), WebContentActivity.class);
			voiceIntent.putExtra("webcontent", "语音功能，敬请期待~");
			voiceIntent.putExtra("title", "语音");
			startActivity(voiceIntent, false);
			mPopWindow.dismiss();
			break;
		}

	}

	/**
	 * Wraps the two parallel id arrays in the grid adapter, using the host activity as the adapter
	 * context.
	 */
	private GridViewAdapter getGridViewAdapter(int[] icons, int[] names) {
		return new GridViewAdapter(getActivity(),
				icons, names);
	}
}
