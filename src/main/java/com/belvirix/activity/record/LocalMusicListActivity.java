/*
 * The layout is inflated and the list wired to an adapter over the empty songList, and only then
 * is the media library queried and the result handed to that adapter. onItemClick indexes the
 * songList field, so it must stay the same list the adapter shows. The picked song goes back
 * through setResult before the screen finishes. The back button and title come from TXYActivity.
 */
package com.belvirix.activity.record;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.adapter.MusicListAdapter;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.SongModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐: the music on the device as the media library has indexed it (the sample music among it). A tap
 * returns the song to the mixer as extra "Song" with result code 100.
 */
public class LocalMusicListActivity extends TXYActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * The caller has to test for this code, not RESULT_OK, to read the "Song" extra.
	 */
	public static final int RESULT_SONG = 100;

	private ListView lvMusic;
	private MusicListAdapter mAdapter;
	private List<SongModel> songList = new ArrayList<SongModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music_list);
		initView();
		// This must run after initView, which creates mAdapter. The query runs on the main thread.
		songList = querySongs();
		mAdapter.setDataList(songList);
	}

	private void initView()
	{
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topBack.setOnClickListener(this);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("本地音乐");
		lvMusic = (ListView) findViewById(R.id.lvMusic);
		// tvEmpty stands in for the list while it has no rows, for example when no music is
		// indexed.
		lvMusic.setEmptyView(findViewById(R.id.tvEmpty));
		mAdapter = new MusicListAdapter(this, songList);
		lvMusic.setAdapter(mAdapter);
		lvMusic.setOnItemClickListener(this);
	}

	/** The media library's music whose files are still there, by title. */
	private List<SongModel> querySongs()
	{
		List<SongModel> songs = new ArrayList<SongModel>();
		// The order of these columns fixes the indexes read below: 0 is the title, 1 the duration
		// and 2 the file path.
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };
		// The IS_MUSIC != 0 filter keeps only rows that the media library flags as music, and the
		// rows are sorted by title.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		// query may return null, and this screen then shows an empty list rather than failing.
		if (cursor == null)
		{
			return songs;
		}
		try
		{
			while (cursor.moveToNext())
			{
				String path = cursor.getString(2);
				// The index can still list files deleted since the last scan, so rows whose path
				// is null or missing are dropped.
				if (path != null && new File(path).exists())
				{
					songs.add(new SongModel(cursor.getString(0), cursor.getInt(1), path));
				}
			}
		}
		finally
		{
			// The finally block closes the cursor even if reading a row throws.
			cursor.close();
		}
		return songs;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent data = new Intent();
		data.putExtra("Song", songList.get(position));
		setResult(RESULT_SONG, data);
		finishActivity();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.top_left)
		{
			finishActivity();
		}
	}
}
