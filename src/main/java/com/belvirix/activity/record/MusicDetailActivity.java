/*
 * Shows one saved mixed-music record passed in as the "recordModel" extra, plays its audio, and
 * offers share, upload and delete from a title popup. A play tap starts MediaPlayer on the local
 * file, or first downloads the file when none existed at the stored path. FileDownloader callbacks
 * become messages 16 to 19 on downHandler, and message 18 starts playback. Progress is not read
 * from the player: mixedTimeTask ticks once a second while mIsPlaying is true and counts seconds
 * against the record's stored duration. setPlayStoped is the stop path shared by the button,
 * onStop and playback completion.
 */
package com.belvirix.activity.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.DeleteRecordRequest;
import com.belvirix.api.response.DeleteRecordResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.download.FileDownloader;
import com.belvirix.component.download.IDownloadCallback;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.titlepopup.ActionItem;
import com.belvirix.view.titlepopup.TitlePopup;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.io.File;

public class MusicDetailActivity extends TXYActivity implements View.OnClickListener, IDownloadCallback, TitlePopup.OnMyPopItemOnClickListener
{
	public static final String TAG = "QuanziMusicDetailActivity";
	
	private RelativeLayout rl_top;
	private ImageView btnCompStartStop;
	private TextView tvTitle, tvFetalName, tvFetalWeek, tvMusicName, tvMusicDuration;
	private TextView mix_timeProgress;
	private TextView mix_timeTotal;
	private ProgressBar mixedPlayProgressbar = null;
	
	/**
	 * Path the audio is played from and downloaded to; initData may rebuild it from the stored
	 * path.
	 */
	private String fileLocalPath;
	private String netFileUrl;
	/**
	 * True when a file existed at the stored path or a download has finished; decides between
	 * playing directly and downloading.
	 */
	private boolean isFileOnSdCard;
	
	private FetalTypeModel recordModel;
	
	/**
	 * Seconds counted by mixedTimeTask since play began, compared against mixedDura, the record's
	 * duration cast to whole seconds.
	 */
	private int mixedPlayed = 0;
	private int mixedDura = 0;
	/**
	 * Set by playMusic and cleared by resetMixedPlay; the timer task stops re-posting itself once
	 * it is false.
	 */
	private boolean mIsPlaying;
	
	private TitlePopup titlePopup;
	private ImageView topShare;
	
	/**
	 * One player for the activity's lifetime: audioPlay resets it before each play and onDestroy
	 * releases it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	
	private FileDownloader downloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mix_detail);
		// initView must run first because initData writes into its views, and initData must run
		// before initEvent because it assigns topRight, which initEvent gives a listener.
		initView();
		initData();
		initEvent();
	}
	
	private void initView()
	{
		rl_top = (RelativeLayout) findViewById(R.id.top_layout);
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		btnCompStartStop = (ImageView) findViewById(R.id.ivPlayStop);
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("合成音乐详情");
		tvFetalName = (TextView) findViewById(R.id.tvFetalName);
		tvFetalWeek = (TextView) findViewById(R.id.tvFetalWeek);
		tvMusicName = (TextView) findViewById(R.id.tvMusicName);
		tvMusicDuration = (TextView) findViewById(R.id.tvMusicDuration);
		
		mix_timeProgress = (TextView) findViewById(R.id.mix_timeProgress);
		mix_timeTotal = (TextView) findViewById(R.id.mix_timeTotal);
		mixedPlayProgressbar = (ProgressBar) findViewById(R.id.progressBar);
		
		mixedPlayProgressbar.setMax(100);
		mixedPlayProgressbar.setProgress(0);
	}
	
	private void initEvent()
	{
		btnCompStartStop.setOnClickListener(this);
		topBack.setOnClickListener(this);
		
		topRight.setOnClickListener(this);
		titlePopup.setOnItemOnClickListener(this);
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		recordModel = (FetalTypeModel) intent.getExtras().getSerializable("recordModel");
		
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.bg_btn_morechoice);
		initActionItem();
		
		mixedDura = (int) recordModel.getDuration();
		int week = recordModel.getGestationalweeks();
		int day = recordModel.getGestationalday();
		tvFetalName.setText("宝宝心跳");
		tvFetalWeek.setText(week + "周+" + day + "天 胎心音");
		
		tvMusicName.setText(recordModel.getMusicname());
		tvMusicDuration.setText(TimeUtil.seconds2MS((int) recordModel.getDuration()));
		
		mix_timeTotal.setText(TimeUtil.seconds2MS((int) recordModel.getDuration()));
		
		netFileUrl = recordModel.getFileurl();
		fileLocalPath = recordModel.getFileLocalPath();
		
		File file = new File(fileLocalPath);
		// A file already at the stored path is played directly; otherwise the path may be rebuilt
		// and the file is fetched on the first play tap.
		if (file.exists())
		{
			isFileOnSdCard = true;
		}
		else
		{
			// 如果表中存的不是当前版本的SD卡目录文件，则需要截取一下
			if (!fileLocalPath.startsWith("/storage/emulated/0"))
			{
				// Keeps only the last path segment under the audio save directory, e.g.
				// "/mnt/sdcard/rec/a.mp3" becomes AUDIO_FILE_SAVE_DIR + "a.mp3"; the download
				// writes to this rebuilt path.
				String dir = AudioRecordConfig.AUDIO_FILE_SAVE_DIR;
				String fileName = fileLocalPath.substring(fileLocalPath.lastIndexOf("/") + 1);
				fileLocalPath = dir + fileName;
			}
			
			netFileUrl = recordModel.getFileurl();
			
			if (netFileUrl != null && netFileUrl.indexOf(".mp3") < 0)
			{
			}
		}
	}
	
	private void initActionItem()
	{
		// Item order fixes the positions onItemClick switches on: for fromType 1, position 0 is
		// share (if uploaded) or upload and position 1 is delete; fromType 2 has only share at
		// position 0; other values add no items.
		if (recordModel.getFromType() == 1)
		{
			if (recordModel.isUploaded())
				titlePopup.addAction(new ActionItem("分享"));
			else
				titlePopup.addAction(new ActionItem("上传"));
			
			titlePopup.addAction(new ActionItem("删除"));
		}
		else if (recordModel.getFromType() == 2)
		{
			titlePopup.addAction(new ActionItem("分享"));
		}
		
	}
	
	@Override
	public void onItemClick(ActionItem item, int position)
	{
		switch (position)
		{
			case 0:
			{
				// For fromType 1 the first item means upload exactly when the record is not yet
				// uploaded, matching the label chosen in initActionItem.
				if (recordModel.getFromType() == 1)					
				{
					shareAndRepublish(!recordModel.isUploaded());
				}
				else if (recordModel.getFromType() == 2)
				{
					shareAndRepublish(false);
				}
				break;
			}
			case 1:
			{
				// Only fromType 1 adds a second item, so delete is reachable only for those
				// records.
				confirmDelete();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivPlayStop:
			{
				try
				{
					if (!mIsPlaying)
					{
						// A missing file is downloaded only when the URL contains ".mp3"; the
						// success message then starts playback itself.
						if (isFileOnSdCard)
						{
							playMusic();
						}
						else
						{
							// 下载到本地
							if (netFileUrl != null && netFileUrl.indexOf(".mp3") >= 0)
							{
								new DonwloadAsync().execute(netFileUrl, fileLocalPath);
							}
							else
							{
								Toast.makeText(this, "后台需提供文件下载链接", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else
					{
						// A tap while playing stops and resets rather than pausing, so the next
						// tap starts from the beginning.
						setPlayStoped();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.id.top_left:
			{
				finishActivity();
				break;
			}
			case R.id.top_right:
			{
				titlePopup.show(rl_top);
				break;
			}
			default:
				break;
		}
	}
	
	private void shareAndRepublish(boolean toUpload)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", recordModel);
		intent.putExtras(bundle);
		// Both choices open NewMusicActivity with the same model; only the "action" extra tells it
		// to upload or share.
		if (toUpload)
			intent.putExtra("action", NewFetalRecordActivity.ACTION_UPLOAD);
		else
			intent.putExtra("action", NewFetalRecordActivity.ACTION_SHARE);
		intent.setClass(this, NewMusicActivity.class);
		startActivity(intent, false);
	}
	
	/**
	 * Created with the activity on the main thread, so the timer task and its view updates run
	 * there.
	 */
	Handler mixHandler = new Handler();
	
	/** 重置合成音乐的各种值，使得可以重新开始播放 */
	private void resetMixedPlay()
	{
		// Reached from setPlayStoped and from the timer's last tick; also switches the button
		// image back to the play state.
		mIsPlaying = false;
		mixedPlayed = 0;
		mixedPlayProgressbar.setProgress(0);
		mix_timeProgress.setText(TimeUtil.seconds2MS(0));
		btnCompStartStop.setBackgroundResource(R.drawable.btn_playmix_selector);
	}
	
	private void updateMixedDura()
	{
		mixedPlayed++;
		// The time label stops at the total once the count passes mixedDura, e.g. at 00:30 for a
		// 30-second record, while the counter keeps rising.
		if (mixedPlayed <= mixedDura)
		{
			String strMixedPlayed = TimeUtil.seconds2MS(mixedPlayed);
			
			mix_timeProgress.setText(strMixedPlayed);
		}
		
		// A record stored as lasting 0 s is over after its first second.
		int progress = mixedDura > 0 ? mixedPlayed * 100 / mixedDura : 100;
		// e.g. 15 of 30 seconds gives 15*100/30 = 50; counts past mixedDura give values over 100,
		// which ProgressBar caps at its max of 100.
		mixedPlayProgressbar.setProgress(progress);
	}
	
	private Runnable mixedTimeTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			if (mIsPlaying)
			{
				// Re-posts before updating so ticks stay one second apart while playing; once
				// mIsPlaying is false the task resets the display and schedules nothing more.
				mixHandler.postDelayed(mixedTimeTask, 1000);
				
				updateMixedDura();
			}
			else
			{
				resetMixedPlay();
			}
		}
	};
	
	private void confirmDelete()
	{
		// Deletion runs only from the positive button; the negative one just closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定删除本条记录吗?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						(new DeleteTask()).execute();
					}
				}).create().show();
	}
	
	/** 删除记录的异步任务类 */
	class DeleteTask extends AsyncTask<Void, Void, DeleteRecordResponse>
	{
		/**
		 * Separate from the activity's progressDialog field, which it shadows inside this task.
		 */
		private ProgressDialog progressDialog = null;
		private boolean isNetworkAvailable;
		
		@Override
		protected DeleteRecordResponse doInBackground(Void... params)
		{
			// The local row and file are removed first; the server request follows only with
			// network and an uploaded record.
			deleteLocalRecord();
			if (!isNetworkAvailable || !recordModel.isUploaded())
			{
				return null;
			}
			// Category 4 records go to DeletePacifyMusicDetail and all others to
			// DeleteHrMusicDetail, both keyed by the content id as a string.
			if (recordModel.getCategoryid() == 4)
				return DeleteRecordRequest.DeletePacifyMusicDetail(String.valueOf(recordModel.getContentid()));
			return DeleteRecordRequest.DeleteHrMusicDetail(String.valueOf(recordModel.getContentid()));
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Without network an uploaded record is not deleted: the task is cancelled and, as
			// AsyncTask specifies, onPostExecute is not called. A record never uploaded goes on
			// without a progress dialog.
			if (NetUtil.getNetworkState(MusicDetailActivity.this) == NetUtil.NETWORN_NONE)
			{
				isNetworkAvailable = false;
				if (recordModel.isUploaded())
				{
					Toast.makeText(MusicDetailActivity.this, "删除失败，网络不可用", Toast.LENGTH_SHORT).show();
					cancel(true);
					return;
				}
			}
			else
			{
				isNetworkAvailable = true;
				progressDialog = DialogUtil.showDialogNoTitle(MusicDetailActivity.this, "正在删除记录...");
			}
		}
		
		@Override
		protected void onPostExecute(DeleteRecordResponse result)
		{
			super.onPostExecute(result);
			try
			{
				// With network, success is reported only when handleApiError returns true, and a
				// null result shows failure. Without network the record was only local, so
				// finishing counts as success.
				if (isNetworkAvailable)
				{
					if (result != null)
					{
						ApiError apiError = result.getError();
						if (RequestErrorHandler.handleApiError(apiError, MusicDetailActivity.this))
						{
							MusicListActivity.isRecordChanged = true;
							Toast.makeText(MusicDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						Toast.makeText(MusicDetailActivity.this, "删除记录失败", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					MusicListActivity.isRecordChanged = true;
					Toast.makeText(MusicDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
				}
				
				// The activity closes after every outcome that reaches here, failure included.
				finishActivity();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The dialog exists only when the network check passed, hence the null check.
				if (progressDialog != null && progressDialog.isShowing())
					DialogUtil.dismiss(progressDialog);
			}
		}
	}
	
	private void playMusic()
	{
		// The timer starts at once, so counting begins when play is requested, not when the player
		// finishes preparing.
		mIsPlaying = true;
		
		btnCompStartStop.setBackgroundResource(R.drawable.btn_stop_playmix_selector);
		
		mixHandler.postDelayed(mixedTimeTask, 1000);
		
		// Player setup runs on a background thread through PlayTask; the actual start happens
		// later in MyPreparedListener.
		new PlayTask().execute();
	}
	
	class PlayTask extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			mIsPlaying = true;
			
			try
			{
				audioPlay(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen stops playback and the timer; the player is released only in
		// onDestroy and must not be used after that.
		setPlayStoped();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mediaPlayer.release();
	}
	
	private void setPlayStoped()
	{
		// The pending timer would otherwise run on beside the next play's one.
		mixHandler.removeCallbacks(mixedTimeTask);
		resetMixedPlay();
		// A player not reporting playing is left as is; audioPlay's reset clears its state before
		// the next play.
		if (mediaPlayer.isPlaying())
		{
			try
			{
				mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler downHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 16:
				{
					progressDialog = DialogUtil.showDialogNoTitle(MusicDetailActivity.this, "正在缓冲数据...");
					break;
				}
				case 17:
				{
					int count = msg.arg1;
					int current = msg.arg2;
					Log.v("current: " + current, "count: " + count);
					// arg1 is the total and arg2 the amount done, e.g. 500 of 2000 gives 25; a
					// total of 0 makes the division infinite or NaN, which casts to
					// Integer.MAX_VALUE or 0.
					int percentage = (int) (current * 100.0 / count);
					// Messages are handled in the order sent, so this updates the dialog created
					// by message 16.
					progressDialog.setMessage("已完成: " + percentage + "%");
					break;
				}
				case 18:
				{
					DialogUtil.dismiss(progressDialog);
					
					// Marking the file local makes later taps play it without another download.
					isFileOnSdCard = true;
					playMusic();
					break;
				}
				case 19:
				{
					Object obj = msg.obj;
					String erromsg = obj.toString();
					// obj holds a String, since onFailed wraps even a null message with
					// String.valueOf, giving "null".
					progressDialog.setMessage("缓冲数据失败: " + erromsg);
					DialogUtil.dismiss(progressDialog);
					break;
				}
				default:
					break;
			}
		}
		
	};
	
	class DonwloadAsync extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			// A new downloader is made per tap and registered with the activity so its four
			// callbacks feed downHandler; params are the URL and the target path.
			downloader = new FileDownloader(MusicDetailActivity.this);
			downloader.registerCallback(MusicDetailActivity.this);
			downloader.download(params[0], params[1]);
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Without network the download is cancelled and any dialog still showing is dismissed.
			if (NetUtil.getNetworkState(MusicDetailActivity.this) == NetUtil.NETWORN_NONE)
			{
				Toast.makeText(MusicDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
				return;
			}
		}
	}
	
	/**
	 * Shared by the download messages and DonwloadAsync; DeleteTask keeps its own.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onStarted()
	{
		Message msg = new Message();
		msg.what = 16;
		downHandler.sendMessage(msg);
	}
	
	@Override
	public void onLoading(long count, long current)
	{
		Message msg = new Message();
		msg.what = 17;
		// Counts are narrowed from long to int, so values above Integer.MAX_VALUE wrap.
		msg.arg1 = (int) count;
		msg.arg2 = (int) current;
		
		downHandler.sendMessage(msg);
	}
	
	@Override
	public void onSuccess()
	{
		Message msg = new Message();
		msg.what = 18;
		downHandler.sendMessage(msg);
	}
	
	@Override
	public void onFailed(String strMsg)
	{
		Message msg = new Message();
		msg.what = 19;
		msg.obj = String.valueOf(strMsg);
		downHandler.sendMessage(msg);
	}
	
	private final class MyPreparedListener implements MediaPlayer.OnPreparedListener
	{
		private int playPosition;
		
		public MyPreparedListener(int playPosition)
		{
			this.playPosition = playPosition;
		}
		
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			try
			{
				mediaPlayer.start();
				
				// Position is in milliseconds as seekTo takes it; playMusic always passes 0, so no
				// seek happens.
				if (playPosition > 0)
				{
					mediaPlayer.seekTo(playPosition);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private final class MyCompleteListener implements MediaPlayer.OnCompletionListener
	{
		
		/**
		 * Ends through setPlayStoped, clearing the timer and display the same way as the stop
		 * button.
		 */
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			//播放完毕时
			setPlayStoped();
		}
		
	}
	
	private final class MyErrorListener implements MediaPlayer.OnErrorListener
	{
		
		@SuppressLint("LongLogTag")
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			Log.d(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
			switch (what)
			{
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					Log.d(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.d(TAG, "MEDIA_ERROR_SERVER_DIED");
					break;
				
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log.d(TAG, "MEDIA_ERROR_UNKNOWN");
					break;
				
				case MediaPlayer.MEDIA_ERROR_IO:
					Log.d(TAG, "MEDIA_ERROR_IO");
					break;
				
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					Log.d(TAG, "MEDIA_ERROR_MALFORMED");
					break;
				
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					Log.d(TAG, "MEDIA_ERROR_TIMED_OUT");
					break;
				
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					Log.d(TAG, "MEDIA_ERROR_UNSUPPORTED");
					break;
			}
			switch (extra)
			{
				case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
					Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
					break;
				
				case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
					Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
					break;
				
				case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
					Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
					break;
				
				case MediaPlayer.MEDIA_INFO_UNKNOWN:
					Log.d(TAG, "MEDIA_INFO_UNKNOWN");
					break;
				
				case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
					Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
					break;
				
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
					break;
				
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
					break;
				
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
					break;
			}
			// The handler only logs; returning false makes MediaPlayer call the completion
			// listener, which stops and resets the display.
			return false;
		}
		
	}
	
	private void audioPlay(int playPosition)
	{
		// Nothing plays when no path is set; reset returns the reused player to idle so
		// setDataSource is allowed again.
		if (fileLocalPath != null)
		{
			try
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileLocalPath);
				// Fresh listeners are attached on each call; the prepared listener carries the
				// start position.
				mediaPlayer.setOnPreparedListener(new MyPreparedListener(playPosition));
				mediaPlayer.setOnCompletionListener(new MyCompleteListener());
				mediaPlayer.setOnErrorListener(new MyErrorListener());
				// Returns at once; errors during setup are only printed and leave the timer
				// running.
				mediaPlayer.prepareAsync();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从本地删除记录
	 */
	private void deleteLocalRecord()
	{
		try
		{
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			// Removes only the row matching both userid and this record's id from the
			// FetalTypeModel table in babyfun.db.
			fdb.deleteByWhere(FetalTypeModel.class, " user_id = " + userid + " and id = " + recordModel.getId());
			// 还要删除音频文件
			File file = new File(recordModel.getFileLocalPath());
			// The file is found by the model's stored path, not by the possibly rebuilt
			// fileLocalPath.
			if (file.exists())
			{
				file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
