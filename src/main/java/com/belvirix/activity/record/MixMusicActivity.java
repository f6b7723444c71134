/*
 * Lets the user pick a fetal-heartbeat recording and a local music track, preview either one, mix
 * the two at chosen volumes into a WAV file, compress that to MP3, and then play the result or
 * pass it to a save screen. Picks come back through onActivityResult. Mixing runs through
 * FileMixer's async call and then encode, and outcomes reach the UI as what-codes on mixHandler.
 * One shared MediaPlayer plays whichever source is active, and setPlayStoped runs before each new
 * playback so the three isPlay flags and the one-second countdown runnables stay in step. A fetal
 * recording missing on disk is downloaded, with progress fed through the IDownloadCallback methods
 * into downHandler.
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
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.download.FileDownloader;
import com.belvirix.component.download.IDownloadCallback;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.model.SongModel;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.babyfunlib.components.DialogUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.sylenor.audio2d.FileMixer;
import com.seldara.OnDoneCallback;
import com.lorrolio.util.FileConverter;

import java.io.File;

/**
 * 
 * 合成编曲
 * 
 */
public class MixMusicActivity extends TXYActivity implements View.OnClickListener, IDownloadCallback
{
	public static final String TAG = "CompoundMusicActivity";

	private TextView tvTitle;

	private FileDownloader downloader;
	private FileConverter fConverter;
	private RelativeLayout rl_mix_rec_icon;
	private RelativeLayout rl_mix_lightmusic_icon;
	private TextView mix_rec_title;
	private TextView mix_rec_time;
	private TextView mix_lightmusic_title;
	private TextView mix_lightmusic_time;
	private ImageView mix_rec_play;
	private ImageView mix_lightmusic_play;
	private ImageView btnCompStartStop;
	private ImageView btnSave;
	private TextView mix_timeProgress;
	private TextView mix_timeTotal;
	private ProgressBar mixedPlayProgressbar;
	@SuppressWarnings("unused")
	private boolean isPlayFetal=false,isPlayMusic=false,isPlayMixed=false;
	/**
	 * Durations in whole seconds; mixedPlayed counts seconds elapsed while the mixed file plays.
	 */
	private int fetalDura=0,musicDura=0,mixedDura=0,mixedPlayed=0;
	/**
	 * Seconds still shown on each preview countdown, refilled from fetalDura or musicDura when
	 * playback stops.
	 */
	private int fetalDuraLeft,musicDuraLeft;
	/**
	 * Both stay null until a pick returns, and the play and mix clicks check for null before using
	 * them.
	 */
	private String musicFilePath,fetalFilePath;
	private int playPosition;

	private SeekBar seekbarFetal;
	private SeekBar seekbarMusic;
	private ImageView ivFetalMute;
	private ImageView ivMusicMute;
	/**
	 * Volume percentages from 0 to 100, stored by the seek listener and divided by 100 before
	 * mixing.
	 */
	private int valueSeekbarFetal=50,valueSeekbarMusic=50;
	private boolean isFetalMute=false,isMusicMute=false;
	/**
	 * Together these decide what the compose button does: it plays the last mix only while
	 * isMixFinished is true and isSoureFileChanged is false, and otherwise it mixes again.
	 */
	private boolean isMixFinished=false;
	private boolean isSoureFileChanged=false;
	private boolean isFromPlacify=false;

	/**
	 * mixFile is the MP3 written to the save directory; tempMixedWavFile is the intermediate WAV,
	 * deleted once the mix succeeds.
	 */
	private File mixFile;
	private File tempMixedWavFile;
	
	private ProgressDialog mixProgressDialog;
	
	@SuppressLint("HandlerLeak")
	Handler mixHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16://msg.what==16
				DialogUtil.dismiss(mixProgressDialog);
				Toast.makeText(MixMusicActivity.this, "合成失败，请重启应用后重试", Toast.LENGTH_SHORT).show();
				break;
			case 17://msg.what==17
				DialogUtil.dismiss(mixProgressDialog);
				Toast.makeText(MixMusicActivity.this, "合成成功", Toast.LENGTH_SHORT).show();
				initMixed();
				break;
			case 18:
				DialogUtil.dismiss(mixProgressDialog);
				Toast.makeText(MixMusicActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
				break;
			case 19:
				mixProgressDialog.setMessage("已合成完成，正在压缩...");
				break;
			}
	     }
	};
	private Runnable mixedTimeTask= new Runnable() {
		@Override
		public void run() {
			// Reposts itself every second while isPlayMixed is set. Once the flag is false it
			// resets the mixed-play UI instead of reposting, which ends the chain.
			if (isPlayMixed) {
				// 间隔执行本身
				mixHandler.postDelayed(mixedTimeTask, 1000);
				updateMixedDura();
			} else {
				resetMixedPlay();
			}
		}
	};
	
	private Handler mHandler = new Handler();
	private Runnable FetalTimeTask = new Runnable() {
		@Override
		public void run() {
			// When the flag is false it neither reposts nor updates; resetFetalPlay has already
			// restored the label.
			if (isPlayFetal) {
				// 间隔执行本身
				mHandler.postDelayed(FetalTimeTask, 1000);
				updateFetalLeft();
			}
		}
	};
	private Runnable MusicTimeTask= new Runnable() {
		@Override
		public void run() {
			if (isPlayMusic) {
				// 间隔执行本身
				mHandler.postDelayed(MusicTimeTask, 1000);
				updateMusicLeft();
			}
		}
	};


	/** 播放器 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Download progress dialog, created by downHandler when a download starts.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compound_music);
		
		// initData must run before initView, which reads isFromPlacify.
		initData();
		initView();
		initEvent();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback and the countdowns when the screen is hidden.
		setPlayStoped();
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending ticks so no runnable touches views after destroy, then frees the player;
		// no playback can follow.
		mHandler.removeCallbacksAndMessages(null);
		mixHandler.removeCallbacks(mixedTimeTask);
		mediaPlayer.release();
	}

	/**
	  * 控件初始化
	  */
	private void initView()
	{
		// topBack is an inherited field.
		topBack= (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		String title = this.getIntent().getStringExtra("title");
		tvTitle=(TextView) findViewById(R.id.top_title);
		tvTitle.setText(title);
		rl_mix_rec_icon = (RelativeLayout) findViewById(R.id.rl_mix_rec_icon);
		rl_mix_lightmusic_icon = (RelativeLayout) findViewById(R.id.rl_mix_lightmusic_icon);

		mix_rec_title= (TextView) findViewById(R.id.mix_rec_title);
		if(isFromPlacify){
			mix_rec_title.setText("点击图标选择胎心音");
		}else{
			mix_rec_title.setText("点击图标选择胎心音");
		}
		
		mix_rec_time= (TextView) findViewById(R.id.mix_rec_time);
		// Durations are still 0 at this point, so both labels start at zero time.
		String fetalTime=TimeUtil.seconds2MS(fetalDura);
		mix_rec_time.setText(fetalTime);
		mix_lightmusic_title= (TextView) findViewById(R.id.mix_lightmusic_title);
		mix_lightmusic_time= (TextView) findViewById(R.id.mix_lightmusic_time);
		String musicTime=TimeUtil.seconds2MS(musicDura);
		mix_lightmusic_time.setText(musicTime);
		
		seekbarFetal = (SeekBar) findViewById(R.id.seekbar1);
		// Range 0 to 100 starting at 50, matching the initial valueSeekbarFetal and
		// valueSeekbarMusic.
		seekbarFetal.setMax(100);
		seekbarFetal.setProgress(50);
		seekbarMusic = (SeekBar) findViewById(R.id.seekbar2);
		seekbarMusic.setMax(100);
		seekbarMusic.setProgress(50);
		
		ivFetalMute = (ImageView) findViewById(R.id.mute1);
		ivMusicMute = (ImageView) findViewById(R.id.mute2);
		mix_rec_play=(ImageView) findViewById(R.id.mix_rec_play);
		mix_lightmusic_play=(ImageView) findViewById(R.id.mix_lightmusic_play);
		btnCompStartStop=(ImageView) findViewById(R.id.btnCompStartStop);
		btnSave=(ImageView) findViewById(R.id.btnSave);
		
		mix_timeProgress= (TextView) findViewById(R.id.mix_timeProgress);
		mix_timeTotal= (TextView) findViewById(R.id.mix_timeTotal);
		mixedPlayProgressbar= (ProgressBar) findViewById(R.id.progressBar);
		mixedPlayProgressbar.setMax(100);
		mixedPlayProgressbar.setProgress(0);
	}
	
	private void initData(){
		isFromPlacify=getIntent().getBooleanExtra("isFromPlacify", false);
	}

	/**
	  * 控件事件注册
	  */
	private void initEvent(){
		topBack.setOnClickListener(this);
		rl_mix_rec_icon.setOnClickListener(this);
		rl_mix_lightmusic_icon.setOnClickListener(this);
		mix_rec_play.setOnClickListener(this);
		mix_lightmusic_play.setOnClickListener(this);
		btnCompStartStop.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		seekbarFetal.setOnSeekBarChangeListener(mSeekbarListener);
		seekbarMusic.setOnSeekBarChangeListener(mSeekbarListener);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_mix_rec_icon://点击胎心音标题
				// Request code 101; the picked record is read back in onActivityResult.
				Intent pickRecordIntent=new Intent(this,DetectListActivity.class);
				pickRecordIntent.putExtra("isToMix", true);
				startActivityForResult(pickRecordIntent, 101);
				break;
			case R.id.mix_rec_play://点击胎心音播放按钮
				if(fetalFilePath==null){
					Toast.makeText(this, "请点击左侧图标选择胎心音乐", Toast.LENGTH_SHORT).show();
					return;
				}
				// A click on the source already playing stops it. Otherwise other playback is
				// stopped first, so the single player serves only this file.
				if(isPlayFetal){
					setPlayStoped();
					return;
				}else{
					setPlayStoped();
					mix_rec_play.setImageDrawable(getResources().getDrawable(R.drawable.bg_stop_selector));
					isPlayFetal=true;
					// The first tick lands one second after playback is requested.
					mHandler.postDelayed(FetalTimeTask, 1000);
					// PlayTask prepares the player off the UI thread, and playback then starts
					// asynchronously in onPrepared.
					new PlayTask().execute(fetalFilePath);
				}
				break;
			case R.id.rl_mix_lightmusic_icon://点击本地音乐标题
				// checkReadFilePermission is inherited; without it the music picker is not opened.
				if(checkReadFilePermission()){
					Intent intent=new Intent(this,LocalMusicListActivity.class);
					startActivityForResult(intent, 100);
				}else{
					ToastUtils.showShort("请在设置中权限管理设置\"读写手机存储\"为允许！");
				}

				break;
			case R.id.mix_lightmusic_play://点击本地音乐播放按钮
				if(musicFilePath==null){
					Toast.makeText(this, "请点击左侧图标选择本地音乐", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isPlayMusic){
					setPlayStoped();
					return;
				}else{
					setPlayStoped();
					mix_lightmusic_play.setImageDrawable(getResources().getDrawable(R.drawable.bg_stop_selector));
					isPlayMusic=true;
					mHandler.postDelayed(MusicTimeTask, 1000);
					new PlayTask().execute(musicFilePath);
				}
				break;
			case R.id.btnCompStartStop://点击开始编曲/播放按钮
				///合成成功后再点击开始(或不改变已合成的文件播放按钮)
				if(isMixFinished&&!isSoureFileChanged){
					// After a mix with unchanged sources the button toggles playback of mixFile
					// instead of mixing again.
					if(isPlayMixed){
						setPlayStoped();
					}else{
						setPlayStoped();
						btnCompStartStop.setBackgroundResource(R.drawable.btn_stop_playmix_selector);
						isPlayMixed=true;
						mixHandler.postDelayed(mixedTimeTask, 1000);
						new PlayTask().execute(mixFile.getAbsolutePath());
					}
					return;
				}
				
				if(fetalFilePath==null){
					Toast.makeText(this, "请选择胎心音", Toast.LENGTH_SHORT).show();
					return;
				}
				if(musicFilePath==null){
					Toast.makeText(this, "请选择本地音乐", Toast.LENGTH_SHORT).show();
					return;
				}
				// Playback is stopped before a mix so the shared player and countdowns are idle.
				setPlayStoped();
				mixProgressDialog=DialogUtil.showDialog(this, "合成音乐", "需要几分钟，请稍候...");
				File fetalFile= new File(fetalFilePath);
				File musicFile= new File(musicFilePath);
				// Fresh names are generated on each mix: the mixer writes the WAV and encode then
				// writes the MP3.
				mixFile=getFile(".mp3");
				tempMixedWavFile=getFile(".wav");
				// For example, a fetal slider at 70 gives a volume of 0.7, and 0 gives silence.
				double volume1 = (double)valueSeekbarFetal/100;
				double volume2 = (double)valueSeekbarMusic/100;
				try{
					// mix returns at once; success or failure arrives later through mixHandler,
					// which also dismisses the dialog.
					mix(fetalFile, volume1, musicFile, volume2, tempMixedWavFile);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.btnSave://点击保存音乐按钮
				// Saving does nothing until a mix has finished.
				if(isMixFinished)
					handleSaveFile();
				break;
			case R.id.top_left:
				finishActivity();
				break;
			default:
				break;
			}
	}
	
	
	/**停止合成编曲的播放*/
	private void resetMixedPlay(){
			// Clears the elapsed count and progress and restores the play icon; both mixedTimeTask
			// and setPlayStoped call it.
			isPlayMixed=false;
			mixedPlayed=0;
			mixedPlayProgressbar.setProgress(0);
			mix_timeProgress.setText(TimeUtil.seconds2MS(0));
			btnCompStartStop.setBackgroundResource(R.drawable.btn_playmix_selector);
	}
	/**更新合成编曲播放的状态*/
	private void updateMixedDura(){
		// Counts whole seconds played; the label stops at mixedDura while progress keeps rising,
		// which ProgressBar clamps at its max of 100. For example 30 of 120 seconds gives 25; a
		// mix of 0 s is full after its first second.
		mixedPlayed++;
		String strMixedPlayed="";
		if(mixedPlayed<=mixedDura){
			strMixedPlayed=TimeUtil.seconds2MS(mixedPlayed);
			mix_timeProgress.setText(strMixedPlayed);
		}
		int progress=mixedDura>0?mixedPlayed*100/mixedDura:100;
		mixedPlayProgressbar.setProgress(progress);
	}
	
	/**合成*/
	private void mix(File file1,double volume1,File file2,double volume2,File mixedfile){
		// mixAVAsync returns immediately. onDone posts 19 to update the dialog and then compresses
		// on the callback's own thread, so code 17 or 18 follows; onError posts 16 and no MP3 is
		// made.
		try {
			FileMixer.mixAVAsync(file1, volume1, file2, volume2, mixedfile,
			new OnDoneCallback() {
				@Override
				public void onDone(File[] sourceFiles, File[] destFiles) {
					Log.v(TAG, "已合成完成，正在压缩");
					mixHandler.sendEmptyMessage(19);
					encode(tempMixedWavFile,mixFile);
				}
				@Override
				public void onError(File[] sourceFiles, File[] destFiles, Exception e) {
					mixHandler.sendEmptyMessage(16);
					e.printStackTrace();
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**压缩*/
	private void encode(File wavFile,File mp3File){
		  try{
			// A new converter is built on each call. Any exception from setup or encoding posts
			// 18; only a full encode posts 17.
			fConverter = new FileConverter();
			fConverter.initEncoder(1,8000, 64, 16, 2);
			fConverter.encodeFile(wavFile.getAbsolutePath(), mp3File.getAbsolutePath());
			mixHandler.sendEmptyMessage(17);
		    } catch (Exception e) {
			mixHandler.sendEmptyMessage(18);
		    e.printStackTrace();
		    }
	}
	
	private void initMixed(){
		// Runs on the main thread from code 17 and deletes the intermediate WAV, since only the
		// MP3 is kept.
		if(tempMixedWavFile.exists()){
			tempMixedWavFile.delete();
		}
		//合成完成后默认修改合成音的播放按钮为播放
		isMixFinished=true;
		btnCompStartStop.setBackgroundResource(R.drawable.btn_playmix_selector);
		//显示合成编曲的总时间
		mixedDura=fetalDura;
		String strMixedDura=TimeUtil.seconds2MS(mixedDura);
		mix_timeTotal.setText(strMixedDura);
		isSoureFileChanged=false;
	}
	
	/**通用*/
	private File getFile(String surfix){
		// The name joins userid, the current time to the second, and a random number from 0 to
		// 999. For example, suffix ".mp3" goes to the save directory and any other suffix, such as
		// ".wav", goes to the temp directory.
		Time time = new Time();
		time.setToNow();
		int random=(int)(Math.random() * 1000);
		String mp3AudioFileName=userid+"_"+time.format("%Y%m%d%H%M%S")+"_"+random+surfix;
		File file = null;
		try {
			if(surfix.equals(".mp3")){
				file = new File(AudioRecordConfig.AUDIO_MIXED_FILE_SAVE_DIR, mp3AudioFileName);
			}else{
				file = new File(AudioRecordConfig.AUDIO_MIXED_FILE_TEMP_DIR, mp3AudioFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	private void updateFetalLeft(){
		// Decrements first and updates the label only while the value is not negative. With
		// fetalDura 3 the label reads 2, 1, then 0 and stays there if playback runs on.
		fetalDuraLeft--;
		if(fetalDuraLeft>=0){
			mix_rec_time.setText(TimeUtil.seconds2MS(fetalDuraLeft));
		}
	}
	private void updateMusicLeft(){
		musicDuraLeft--;
		if(musicDuraLeft>=0){
			mix_lightmusic_time.setText(TimeUtil.seconds2MS(musicDuraLeft));
		}
	}
	private void resetFetalPlay(){
		// Refills the countdown and restores the play icon; setPlayStoped calls it only when fetal
		// playback was active.
		fetalDuraLeft=fetalDura;
		mix_rec_time.setText(TimeUtil.seconds2MS(fetalDuraLeft));
		mix_rec_play.setImageDrawable(getResources().getDrawable(R.drawable.bg_play_selector));
	}
	private void resetMusicPlay(){
		musicDuraLeft=musicDura;
		mix_lightmusic_time.setText(TimeUtil.seconds2MS(musicDuraLeft));
		mix_lightmusic_play.setImageDrawable(getResources().getDrawable(R.drawable.bg_play_selector));
	}
	
	/**停止所有的播放*/
	private void setPlayStoped(){
			// A countdown still pending would run on beside the next one.
			mHandler.removeCallbacks(FetalTimeTask);
			mHandler.removeCallbacks(MusicTimeTask);
			mixHandler.removeCallbacks(mixedTimeTask);
			// stop is called only while playing, and an IllegalStateException from the player is
			// caught so the flag resets below still run.
			if(mediaPlayer.isPlaying()){
				try{
					mediaPlayer.stop();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
			}
		// Each reset runs only for the source whose flag was set, so idle sources keep their
		// labels.
		if(isPlayFetal){
			isPlayFetal=false;
			resetFetalPlay();
		}
		if(isPlayMusic){
			isPlayMusic=false;
			resetMusicPlay();
		}
		if(isPlayMixed){
			isPlayMixed=false;
			resetMixedPlay();
		}
	}
	
	/**
	 * 播放音频
	 */
	private void audioPlay(int playPosition,String filePath) {
		try {
			// reset is needed because one player is reused for every file. Listeners are set fresh
			// each time, and prepareAsync leads to onPrepared, which starts playback.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setOnPreparedListener(new MyPreparedListener(
					playPosition));
			mediaPlayer.setOnCompletionListener(new MyCompleteListener());
			mediaPlayer.setOnErrorListener(new MyErrorListener());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class PlayTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		}
		@Override
		protected Void doInBackground(String... params) {
			try{
				// Position 0 means onPrepared skips the seek.
				audioPlay(0,params[0]);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * seekbar
	 */
	SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only multiples of 10 are stored. Dragging to 37 keeps the last stored value, for
			// example 30, while 40 replaces it. Reaching 0 sets mute and shows a toast; leaving 0
			// restores the horn icon once.
			if(progress%10==0){
				if(seekBar==seekbarFetal){
					valueSeekbarFetal=progress;
					if(progress==0){
						isFetalMute=true;
						ivFetalMute.setBackgroundResource(R.drawable.horn_mute);
						Toast.makeText(MixMusicActivity.this, "胎心音在合成音乐中将为静音", Toast.LENGTH_SHORT).show();
					}else{
						if(isFetalMute){
							isFetalMute=false;
							ivFetalMute.setBackgroundResource(R.drawable.horn);
						}
					}
				}else{
					valueSeekbarMusic=progress;
					if(progress==0){
						isMusicMute=true;
						ivMusicMute.setBackgroundResource(R.drawable.horn_mute);
						Toast.makeText(MixMusicActivity.this, "本地音乐在合成音乐中将为静音", Toast.LENGTH_SHORT).show();
					}else{
						if(isMusicMute){
							isMusicMute=false;
							ivMusicMute.setBackgroundResource(R.drawable.horn);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code the picker returns: RESULT_SONG carries a SongModel and 101
		// carries a FetalTypeModel.
		switch(resultCode){
		case LocalMusicListActivity.RESULT_SONG:
			song=(SongModel)data.getExtras().getSerializable("Song");
			String title=song.getTitle();
			mix_lightmusic_title.setText(title);
			musicDura=song.getDuration();
			if(musicDura!=0){
				// The song duration is divided by 1000 before it is shown, for example 185000
				// becomes 185, or 03:05. A duration of 0 leaves the label as it was.
				musicDura=musicDura/1000;
				musicDuraLeft=musicDura;
				String strDuration=TimeUtil.seconds2MS(musicDura);
				mix_lightmusic_time.setText(strDuration);
			}
			if(isMixFinished){
				//合成完成后,源文件更换且和上次合成的不同,将isSoureFileChanged置为true
				if(!musicFilePath.equals(song.getFileUrl())){
					isSoureFileChanged=true;
				}
			}
			musicFilePath=song.getFileUrl();
			break;
		case 101:
			FetalTypeModel model=(FetalTypeModel) data.getExtras().getSerializable("recordmodel");
			int week=model.getGestationalweeks();
			// The record duration is used as seconds without conversion.
			fetalDura=(int)model.getDuration();
			fetalDuraLeft=fetalDura;
			String strDura=TimeUtil.seconds2MS(fetalDura);
			if(isFromPlacify){
				mix_rec_title.setText(String.valueOf(week)+"周_ "+"胎心音");
			}else{
				mix_rec_title.setText(String.valueOf(week)+"周_ "+"胎心音");
			}
			mix_rec_time.setText(strDura);
			if(isMixFinished){
				//合成完成后,源文件更换且和上次合成的不同,将isSoureFileChanged置为true
				if(!fetalFilePath.equals(model.getFileLocalPath())){
					isSoureFileChanged=true;
				}
			}
			fetalFilePath=model.getFileLocalPath();
			// When the local copy is missing it is downloaded from the record's URL to that same
			// path, provided the URL contains ".mp3"; otherwise the user is told the record cannot
			// be used.
			if(!new File(fetalFilePath).exists()){
				String netFileUrl=model.getFileurl();
				if(netFileUrl!=null&&netFileUrl.indexOf(".mp3")>=0){
					new DonwloadAsync().execute(netFileUrl,fetalFilePath);
				}else{
					Toast.makeText(this, "该记录本地不存在并且服务器链接错误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
   }

	private void showSaveDialog() {
		// Asks for confirmation and then runs handleSaveFile.
		String msg="要保存本条记录吗";
		new AlertDialog.Builder(this).setMessage(msg)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleSaveFile();
			}
		}).create().show();
	}

	protected void handleSaveFile() {
		// Builds a record of the mix with the fetal duration and the MP3 path; day, week and
		// userid are inherited fields. Category 4 or 3 depends on isFromPlacify. The record is
		// passed to NewMusicActivity in new-record mode.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		FetalTypeModel model=new FetalTypeModel();
		model.setGestationalday(day);
		model.setGestationalweeks(week);
		model.setUser_id(userid);
		model.setMusicname(song.getTitle());
		model.setDuration(fetalDura);
		model.setFileLocalPath(mixFile.getAbsolutePath());
		model.setFromType(0);
		if(isFromPlacify){
			model.setCategoryid(4);
		}else{
			model.setCategoryid(3);
		}
		bundle.putSerializable("model", model);
		intent.putExtras(bundle);
		intent.setClass(this, NewMusicActivity.class);
		intent.putExtra("action", NewFetalRecordActivity.ACTION_NEW_RECORD);
		// Two-argument startActivity is an inherited overload.
		startActivity(intent,false);
	}
	
	private SongModel song;

	private final class MyCompleteListener implements
	MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// When a file ends, all playback state and labels are reset.
			setPlayStoped();
		}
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
				// Starts first and then seeks, and only when a position above 0 was given.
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

	private final class MyErrorListener implements MediaPlayer.OnErrorListener
	{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
		    // Logs the error and extra codes. Returning false lets MediaPlayer call the completion
		    // listener, which runs setPlayStoped.
		    Log.d(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
		    switch (what) {
		        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
		            Log.d(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
		            break;
		        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		            Log.d(TAG, "MEDIA_ERROR_SERVER_DIED");
		            break;
		        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
		            Log.d(TAG, "MEDIA_ERROR_UNKNOWN");
		            break;
		        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
		            Log.d(TAG, "MEDIA_ERROR_TIMED_OUT");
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
		    }
		    switch (extra) {
		        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
		            Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
		            break;
		        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
		            Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
		            break;
		        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
		            Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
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
		        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		            Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
		            break;
		        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		            Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
		            break;
		    }
		    return false;
		}
	}
	class DonwloadAsync extends AsyncTask<String, Void, Void> { 
		@Override
		protected Void doInBackground(String... params) {
			downloader = new FileDownloader(MixMusicActivity.this);
			downloader.registerCallback(MixMusicActivity.this);
			downloader.download(params[0], params[1]);
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// With no network the task is cancelled and any progress dialog dismissed.
			if(NetUtil.getNetworkState(MixMusicActivity.this)==NetUtil.NETWORN_NONE){
				Toast.makeText(MixMusicActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				this.cancel(true);
				return;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler downHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes match the download callbacks below: 16 opens the dialog, 17 shows progress, 18
			// closes it on success and 19 shows the failure text and closes it.
			switch (msg.what) {
			case 16:
				progressDialog=DialogUtil.showDialogNoTitle(MixMusicActivity.this, "正在缓冲数据...");
				break;
			case 17:
				int count=msg.arg1;
				int current=msg.arg2;
				Log.v("current: "+current,"count: "+count);
				// Multiplying by 100.0 keeps the math in double. For example, current 512 of count
				// 2048 gives 25%.
				int percentage=(int)((current*100.0)/count);
				progressDialog.setMessage("已完成: "+percentage+"%");
				break;
			case 18:
				DialogUtil.dismiss(progressDialog);
				break;
			case 19:
				String strMsg = msg.obj.toString();
				progressDialog.setMessage("缓冲数据失败: "+strMsg);
				DialogUtil.dismiss(progressDialog);
				break;
			}
	     }
	};

	@Override
	public void onStarted() {
		// The callbacks are turned into messages so the dialog is handled on the main thread
		// through downHandler.
		Message msg = new Message();
		msg.what = 16;
		downHandler.sendMessage(msg);
	}

	@Override
	public void onLoading(long count, long current) {
		Message msg = new Message();
		msg.what = 17;
		// Byte counts are narrowed to int to fit the message's arg fields.
		msg.arg1 = (int)count;
		msg.arg2 = (int)current;
		downHandler.sendMessage(msg);
	}

	@Override
	public void onSuccess() {
		Message msg = new Message();
		msg.what = 18;
		downHandler.sendMessage(msg);
	}

	@Override
	public void onFailed(String strMsg) {
		Message msg = new Message();
		msg.what = 19;	
		// String.valueOf turns a null message into the text "null", so the handler's toString call
		// has an object to use.
		msg.obj=String.valueOf(strMsg);
		downHandler.sendMessage(msg);
	}
}
