/*
 * Keeps an ordered list of long values, which MovementView fills with timestamps. Index-based
 * reads and writes ignore bad indexes, and reads return 0 instead of throwing.
 */
package com.belvirix.module.move;

import android.util.Log;

import java.util.Vector;

public class MoveDataCollector
{

	private Vector<Long> mList;

	public MoveDataCollector()
	{
		mList = new Vector<Long>();
	}

	public void addData(long data)
	{
		mList.add(data);
		Log.v("HKMoveDataCollector Added", String.valueOf(data));
	}

	public void clearData()
	{
		mList.clear();
	}

	public int dataSize()
	{
		return mList.size();
	}

	public long getCurrentData(int i)
	{
		if (i >= 0 && i < mList.size())
			return mList.get(i);
		return 0;
	}

	public long getFirstData()
	{
		// The list must not be empty: Vector.firstElement throws NoSuchElementException otherwise,
		// unlike getLastData, which returns 0.
		return mList.firstElement();
	}

	public long getLastData()
	{
		if (mList.isEmpty())
			return 0;
		return mList.lastElement();
	}

	public boolean isEmpty()
	{
		return mList.size() == 0 ? true : false;
	}

	public void setData(int i, long value)
	{
		if (i >= 0 && i < mList.size())
		{
			mList.set(i, value);
		}
	}
}
