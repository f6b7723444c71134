/*
 * Holds one beat count, a bpm value and a movement flag with plain accessors; unlike the other
 * models here, it is not Serializable.
 */
package com.belvirix.model;

public class HrDetailModel {
	private int beatTimes;
	private int bpm;
	private boolean isMoved;

	public int getBeatTimes() {
		return beatTimes;
	}

	public void setBeatTimes(int beatTimes) {
		this.beatTimes = beatTimes;
	}

	public int getBpm() {
		return bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public boolean isMoved() {
		return isMoved;
	}

	public void setMoved(boolean isMoved) {
		this.isMoved = isMoved;
	}
}
