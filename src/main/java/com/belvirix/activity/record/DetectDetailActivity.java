/*
 * Plays back one stored fetal heart record, and lets the user share, upload or delete it. initData
 * reads the FetalTypeModel from the "recordmodel" extra, decides whether the audio is already on
 * local storage, and parses the record's sample text into hrSampleList. The start button either
 * plays the file at once or first downloads the mp3 through FileDownloader, whose callbacks are
 * turned into downHandler messages. During playback, TimeTask ticks every 500 ms: it advances the
 * duration each second and draws one sample every 2.5 s. The title popup builds its items from
 * fromType, sample and upload state, onItemClick maps positions back onto that same order, and
 * deletion removes the local row and file before contacting the server for uploaded records only.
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
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.detect.DetectTipsActivity;
import com.belvirix.api.request.DeleteRecordRequest;
import com.belvirix.api.response.DeleteRecordResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.download.FileDownloader;
import com.belvirix.component.download.IDownloadCallback;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.model.HrDetailModel;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.chart.DetectChartView;
import com.belvirix.view.titlepopup.ActionItem;
import com.belvirix.view.titlepopup.TitlePopup;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.io.File;
import java.util.ArrayList;

public class DetectDetailActivity extends TXYActivity implements IDownloadCallback,
		View.OnClickListener, TitlePopup.OnMyPopItemOnClickListener
{

	/**
	 * Tag for the MediaPlayer error logs written by MyErrorListener.
	 */
	public static final String TAG = "HrDetailActivity";

	public static int bm = 1;

	private ImageView btnStart;

	/**
	 * True from playMusic until setPlayStoped; TimeTask keeps rescheduling itself only while it
	 * holds, and the start button uses it to toggle.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Set once playback has stopped, so the next playMusic clears the chart before drawing again.
	 */
	private boolean mIsReplay = false;

	private DetectChartView mChart;
	private HorizontalScrollView mHScrollView;

	private TextView tv_hr;

	private TextView tvDuration;
	private TextView tvAverBpm;

	private RelativeLayout rl_top;

	private TitlePopup titlePopup;

	private FetalTypeModel model;

	/**
	 * Index of the next entry of hrSampleList to draw; set back to 0 on every play and stop.
	 */
	private int currentTimes; // 当前波形图移动的次数

	/**
	 * Seconds shown as the elapsed time. TimeTask increments it and resets it to 0 on its first
	 * tick after playback stops.
	 */
	private int duation = 0;
	private int averageBpm = 0;
	private int halfSecondCount = 0;

	private Handler mHandler = new Handler();
	/**
	 * Reposts itself before doing work so the 500 ms cadence holds. Tick 2 updates the duration,
	 * tick 5 draws a sample, and tick 10 (5 s) does both. After mIsPlaying turns false, the next
	 * tick stops the loop and resets the duration display.
	 */
	private Runnable TimeTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (mIsPlaying)
			{
				mHandler.postDelayed(TimeTask, 500);
				halfSecondCount++;
				if (halfSecondCount % 2 == 0)
				{
					updateDuration();
				}
				if (halfSecondCount % 5 == 0)
				{
					updatechart();
				}
			}
			else
			{
				resetDuration();
			}
		}
	};

	/**
	 * Message 19 draws the next sample on the main thread, the same step TimeTask performs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMainHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case 19:
				updatechart();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Filled once by initData, in record order; updatechart walks it through currentTimes.
	 */
	private ArrayList<HrDetailModel> hrSampleList = new ArrayList<HrDetailModel>();

	/**
	 * One player for the whole activity: audioPlay resets it before each play and onDestroy
	 * releases it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Chooses whether the start button plays directly or downloads first; set by initData when the
	 * file exists and by message 18 after a download.
	 */
	private boolean isFileOnSdCard = false;

	private String fileLocalPath;
	private String netFileUrl;

	private FileDownloader downloader;

	/**
	 * Read once in initData; it decides whether the popup offers share or upload.
	 */
	private boolean isUploaded; // 是否已上传到服务器
	private boolean isSample = false; // 是否为演示样本数据

	private ProgressDialog progressDialog = null;

	/**
	 * Receives the FileDownloader callbacks as messages 16 to 19, so dialog and playback work runs
	 * on the thread that created this handler rather than the download thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler downHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 16:
				progressDialog = DialogUtil.showDialogNoTitle(
						DetectDetailActivity.this, "正在缓冲数据...");
				break;
			case 17:
				int count = msg.arg1;
				int current = msg.arg2;
				Log.v("current: " + current, "count: " + count);
				// Computed in double so current times 100 cannot overflow int; for example current
				// 512 of count 2048 gives 25.
				int percentage = (int) (current * 100.0 / count);
				progressDialog.setMessage("已完成: " + percentage + "%");
				break;
			case 18:
				DialogUtil.dismiss(progressDialog);
				isFileOnSdCard = true;
				// A finished download starts playback straight away, with no second tap.
				playMusic();
				break;
			case 19:
				String message = msg.obj.toString();
				progressDialog.setMessage("缓冲数据失败: " + message);
				DialogUtil.dismiss(progressDialog);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr_detail2);

		initData();
		initView();
		initEvent();

	}

	/**
	 * Must run before initView and initEvent, because they read model, isSample and averageBpm.
	 */
	private void initData()
	{
		Intent intent = getIntent();
		model = (FetalTypeModel) intent.getExtras().getSerializable(
				"recordmodel");
		isUploaded = model.isUploaded();
		
		// userid ==-1 且contentid==-1表示当前为演示样本数据，可以播放，但不可删除
		if (model.getUser_id() == -1 && model.getContentid() == -1)
		{
			isSample = true;
		}

		fileLocalPath = model.getFileLocalPath();

		if (new File(fileLocalPath).exists())
		{
			isFileOnSdCard = true;
		}
		else
		{
			// A missing file outside the primary storage root is renamed into the app's audio
			// directory, e.g. "/old/dir/abc.mp3" becomes AUDIO_FILE_SAVE_DIR + "abc.mp3"; this is
			// where a download is written.
			if (!fileLocalPath.startsWith("/storage/emulated/0"))
			{
				String dir = AudioRecordConfig.AUDIO_FILE_SAVE_DIR;
				String fileName = fileLocalPath.substring(fileLocalPath
						.lastIndexOf("/") + 1);
				fileLocalPath = dir + fileName;
			}

			netFileUrl = model.getFileurl();

			// Without an mp3 URL the method returns here, so averageBpm stays 0 and no samples are
			// parsed.
			if (netFileUrl != null && netFileUrl.indexOf(".mp3") >= 0)
			{

			}
			else
			{
				Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		averageBpm = model.getAverageHr();

		try
		{
			// Items are "beatTimes/bpm/moved" joined by "_". For example, "12/140/1_13/0/0" gives
			// two entries: the first is moved with bpm 140, the second is not moved with bpm 0.
			// Empty items are skipped. A malformed item throws, which ends parsing and keeps only
			// the entries read so far.
			String[] strDataItems = model.getTxt().split("_");

			for (int i = 0; i < strDataItems.length; i++)
			{

				if (strDataItems[i] != null && !"".equals(strDataItems[i]))
				{
					HrDetailModel hdm = new HrDetailModel();
					if (strDataItems[i].split("/")[2].equals("1"))
					{
						hdm.setMoved(true);
					}
					else
					{
						hdm.setMoved(false);
					}
					int beatTimes = Integer.valueOf(strDataItems[i].split("/")[0]);
					hdm.setBeatTimes(beatTimes);
					int bpm = Integer.valueOf(strDataItems[i].split("/")[1]);
					hdm.setBpm(bpm);
					hrSampleList.add(hdm);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the raw bpm but plots a clamped value: 0 is plotted at 50, and 230 is shown as 230 but
	 * plotted at 210. Values from 1 to 210 pass unchanged. Once every sample is drawn, further
	 * calls do nothing.
	 */
	protected void updatechart()
	{
		if (currentTimes < hrSampleList.size())
		{
			HrDetailModel hdm = hrSampleList.get(currentTimes);
			boolean isMoved = hdm.isMoved();
			int bpmToShow = hdm.getBpm();
			tv_hr.setText(String.valueOf(bpmToShow));
			if (bpmToShow == 0)
			{
				bpmToShow = 50;
			}
			else if (bpmToShow > 210)
			{
				bpmToShow = 210;
			}

			mChart.addData(bpmToShow, isMoved);

			// Scrolling to the right edge keeps the newest point visible as the chart grows.
			mHScrollView.fullScroll(View.FOCUS_RIGHT);

			currentTimes++;
		}
	}

	/**
	 * Leaving the screen stops playback; TimeTask then clears the duration on its next tick.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		setPlayStoped();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mediaPlayer.release();
	}

	/**
	 * topBack, topRight and topTitle are not declared in this class. The average heart rate label
	 * reads averageBpm, so initData must already have run.
	 */
	private void initView()
	{
		mHScrollView = (HorizontalScrollView) findViewById(R.id.mHScrollView);

		mChart = (DetectChartView) findViewById(R.id.mChart);

		rl_top = (RelativeLayout) findViewById(R.id.top_layout);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));

		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.bg_btn_morechoice);

		initActionItem();

		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("记录详情");

		tv_hr = (TextView) findViewById(R.id.tv_hr);
		tv_hr.setText("0");
		tvDuration = (TextView) findViewById(R.id.tv_min);
		tvDuration.setText("时长:00:00");
		tvAverBpm = (TextView) findViewById(R.id.tv1);
		tvAverBpm.setText("平均心率:" + String.valueOf(averageBpm));
		btnStart = (ImageView) findViewById(R.id.detect_start_stop);
	}

	/**
	 * Item order fixes the positions onItemClick sees. fromType 1, not a sample: tips, share or
	 * upload, delete. fromType 1 sample: tips, delete. fromType 2: tips, share.
	 */
	private void initActionItem()
	{
		titlePopup.addAction(new ActionItem("小贴士"));

		if (model.getFromType() == 1)
		{
			if (!isSample)
			{
				if (isUploaded)
				{
					titlePopup.addAction(new ActionItem("分享"));
				} else
				{
					titlePopup.addAction(new ActionItem("上传"));
				}
			}

			titlePopup.addAction(new ActionItem("删除"));
		}
		else if (model.getFromType() == 2)
		{

			titlePopup.addAction(new ActionItem("分享"));
		}
	}

	private void initEvent()
	{
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		titlePopup.setOnItemOnClickListener(this);
	}

	/**
	 * resetAll runs before mIsPlaying is set, so a replay starts on an empty chart. The first tick
	 * comes 500 ms later, and the sound itself starts when the player is prepared.
	 */
	private void playMusic()
	{
		resetAll();
		mIsPlaying = true;

		currentTimes = 0;

		btnStart.setBackgroundResource(R.drawable.stop2);
		mHandler.postDelayed(TimeTask, 500);
		new PlayTask().execute();
	}

	/**
	 * Marks the next play as a replay; the player is stopped only when it is actually playing, and
	 * an IllegalStateException from stop is only logged.
	 */
	private void setPlayStoped()
	{
		mIsPlaying = false;
		mIsReplay = true;
		currentTimes = 0;

		tv_hr.setText(String.valueOf(0));

		btnStart.setBackgroundResource(R.drawable.btn_playmix_selector);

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

	private void resetAll()
	{
		if (mIsReplay)
		{
			mChart.resetChart();
		}
	}

	private void updateDuration()
	{
		duation++;
		tvDuration.setText("时长:" + TimeUtil.seconds2MS(duation));
	}

	private void resetDuration()
	{
		duation = 0;
		tvDuration.setText("时长:00:00");
	}

	/**
	 * Demo records are refused here; other records are deleted only after the positive button
	 * starts DeleteTask.
	 */
	private void confirmDelete()
	{
		if (isSample)
		{
			Toast.makeText(this, "演示记录不能删除",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			String message = "确定删除本条胎心记录吗?";
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
			.setMessage(message).setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							new DeleteTask().execute();
						}
					});
			alertDialog.create().show();
		}
	}

	/**
	 * onPreExecute runs first on the UI thread and fixes isNetworkAvailable for the rest of the
	 * task.
	 */
	class DeleteTask extends AsyncTask<Void, Void, DeleteRecordResponse>
	{
		
		private ProgressDialog progressDialog = null;
		private boolean isNetworkAvailable;
		 
		@Override
		protected DeleteRecordResponse doInBackground(Void... params)
		{
			DeleteRecordResponse response = null;
			
			// The local row and file are removed first in every case that reaches here, even if
			// the server request later fails.
			deleteLocalRecord();
			if (isSample)
			{
				mConfig.loadConfig();
				if (mConfig.isLoadConfig())
				{
					mConfig.setBoolean("USER_DELETE_SAMPLE", true);
				}
			}
			else
			{
				// Only uploaded records go to the server, keyed by contentid; otherwise the
				// response stays null.
				if (isNetworkAvailable && model.isUploaded())
				{
					response = DeleteRecordRequest.DeleteHrDetail(String
							.valueOf(model.getContentid()));
				}
			}

			return response;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			if (NetUtil.getNetworkState(DetectDetailActivity.this) == NetUtil.NETWORN_NONE)
			{
				isNetworkAvailable = false;

				if (model.isUploaded())
				{
					Toast.makeText(DetectDetailActivity.this, "删除失败，网络不可用",
							Toast.LENGTH_SHORT).show();
					// Cancelled before starting, the task never runs doInBackground or
					// onPostExecute, so nothing is deleted and the screen stays open.
					cancel(true);
				}
			}
			else
			{
				isNetworkAvailable = true;

				// The progress dialog appears only when online; offline deletion of an unuploaded
				// record runs without one.
				progressDialog = DialogUtil.showDialogNoTitle(
						DetectDetailActivity.this, "正在删除记录...");

			}
		};

		@Override
		protected void onPostExecute(DeleteRecordResponse result)
		{
			super.onPostExecute(result);
			try
			{
				// The activity finishes after every outcome that does not throw. A record that was
				// never uploaded needs no server answer: its row and file are already gone.
				if (isNetworkAvailable && model.isUploaded())
				{
					if (result != null)
					{
						ApiError error = result.getError();

						// A true result from handleApiError counts as success and flags the list
						// screen to reload.
						if (RequestErrorHandler.handleApiError(error,
								DetectDetailActivity.this))
						{
							DetectListActivity.isRecordChanged = true;
							Toast.makeText(DetectDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						Toast.makeText(DetectDetailActivity.this, "删除记录失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				else
				{	
					DetectListActivity.isRecordChanged = true;
					Toast.makeText(DetectDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
				}

				finishActivity();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} finally {
				// Dismissing in finally clears the dialog even when the result handling throws.
				if (progressDialog != null && progressDialog.isShowing()) {
			    	   DialogUtil.dismiss(progressDialog);
				}
			}
		};
	}

	/**
	 * prepareAsync returns at once, so this task ends before any sound plays; playback begins in
	 * MyPreparedListener.
	 */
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

	/**
	 * params[0] is the remote URL and params[1] the local target path. Offline, the task is
	 * cancelled before the download starts.
	 */
	class DonwloadAsync extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			downloader = new FileDownloader(DetectDetailActivity.this);
			downloader.registerCallback(DetectDetailActivity.this);
			downloader.download(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (NetUtil.getNetworkState(DetectDetailActivity.this) == NetUtil.NETWORN_NONE)
			{
				Toast.makeText(DetectDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			}
		}
	}

	/**
	 * The download callbacks only post messages; each matching case in downHandler does the UI
	 * work.
	 */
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
		// Byte counts are narrowed to int before the percentage is computed in downHandler.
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

	/**
	 * reset returns the reused player to its idle state, which setDataSource needs after an
	 * earlier play or stop. A null path makes this a no-op.
	 */
	private void audioPlay(int playPosition)
	{
		if (fileLocalPath != null)
		{
			try
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileLocalPath);
				mediaPlayer.setOnPreparedListener(new MyPreparedListener(
						playPosition));
				mediaPlayer.setOnCompletionListener(new MyCompleteListener());
				mediaPlayer.setOnErrorListener(new MyErrorListener());
				mediaPlayer.prepareAsync();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private final class MyPreparedListener implements MediaPlayer.OnPreparedListener
	{
		private int playPosition;

		public MyPreparedListener(int playPosition)
		{
			this.playPosition = playPosition;
		}

		/**
		 * Starts first and seeks afterwards, only for a positive position; PlayTask passes 0, so
		 * every play starts from the beginning.
		 */
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			try
			{
				mediaPlayer.start();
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

	/**
	 * Natural end of the audio stops playback exactly as the stop button does.
	 */
	private final class MyCompleteListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			setPlayStoped();
		}
	}
	
	/**
	 * Logging only. Returning false makes MediaPlayer call the completion listener next, so an
	 * error also ends in setPlayStoped.
	 */
	private final class MyErrorListener implements MediaPlayer.OnErrorListener
    {
        public boolean onError(MediaPlayer player, int what, int extra)
        {
        	Log.d(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                	Log.d(TAG, "MEDIA_ERROR_UNKNOWN");
                	break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                	Log.d(TAG, "MEDIA_ERROR_SERVER_DIED");
                	break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                	Log.d(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                	break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                	Log.d(TAG, "MEDIA_ERROR_UNSUPPORTED");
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
            }
            
            switch (extra) {
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                	Log.d(TAG, "MEDIA_INFO_UNKNOWN");
                	break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                	Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                	break;
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                	Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                	break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                	Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                	break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                	Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                	break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                	Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                	break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                	Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
                	break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                	Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                	break;
            }
            
            return false;
        }
    }

	/**
	 * Positions follow initActionItem. Position 1 means delete for a demo record from fromType 1,
	 * and share or upload otherwise. Position 2 exists only for a non-demo record from fromType 1.
	 */
	@Override
	public void onItemClick(ActionItem item, int position)
	{
		Intent intent;
		switch (position)
		{
		case 0:// 小贴士
			intent = new Intent(this, DetectTipsActivity.class);
			startActivity(intent, false);
			break;
		case 1:
			if (model.getFromType() == 1)
			{
				if (!isSample)
				{
					shareAndRepublish(!model.isUploaded());
				}
				else
				{
					confirmDelete();
				}
			}
			else if (model.getFromType() == 2)
			{
				shareAndRepublish(false);
			}
			break;
		case 2:
			confirmDelete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.detect_start_stop:
			try
			{
				if (!mIsPlaying)
				{
					if (isFileOnSdCard)
					{
						playMusic();
					}
					else
					{
						// Download needs a URL containing ".mp3"; message 18 from a successful
						// download starts playback.
						if (netFileUrl != null && netFileUrl.indexOf(".mp3") >= 0)
						{
							new DonwloadAsync().execute(netFileUrl, fileLocalPath);
						}
						else
						{
							Toast.makeText(this, "后台需提供文件下载链接", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else
				{
					setPlayStoped();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// 把RelativeLayout作为PopupWindow的根部局
			titlePopup.show(rl_top);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the model as "model"; toUpload picks the upload action instead of share, and the
	 * receiving screen gets both extras.
	 */
	private void shareAndRepublish(boolean toUpload)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();

		bundle.putSerializable("model", model);
		model.setFromType(model.getFromType());

		intent.putExtras(bundle);

		// 3: 上传, 2: 分享
		if (toUpload)
		{
			intent.putExtra("action", NewFetalRecordActivity.ACTION_UPLOAD);
		}
		else
		{
			intent.putExtra("action", NewFetalRecordActivity.ACTION_SHARE);
		}

		intent.setClass(this, NewDetectActivity.class);

		startActivity(intent, false);
	}

	/**
	 * Demo rows are matched by user_id -1, contentid -1 and categoryid 1; other rows by the
	 * current userid and the model's id. Exceptions are only logged, so DeleteTask carries on
	 * after a failure here.
	 */
	private void deleteLocalRecord()
	{
		// 删除数据库的开始
		try
		{
			FinalDb fdb = FinalDb.create(this, "babyfun.db");

			String whereArg = "";
			if (isSample)
			{
				whereArg = " user_id = -1 and contentid = -1 and categoryid = " + 1;
				
				mConfig.loadConfig();
				if (mConfig.isLoadConfig())
				{
					mConfig.setBoolean("USER_DELETE_SAMPLE", true);
				}
			}
			else
			{
				whereArg = " user_id = " + userid + " and id = " + model.getId();
			}
			fdb.deleteByWhere(FetalTypeModel.class, whereArg);

			// Deletes the file at the model's stored path, which can differ from fileLocalPath
			// after initData has rebuilt it.
			File f = new File(model.getFileLocalPath());
			if (f.exists())
			{
				f.delete();
			}
		} // try end
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
