/*
 * Holds one milestone event: its label, its 1-based id taken from FirstEvents' order, and the
 * drawable shown beside the label in the grid.
 */
package com.belvirix.view.memorial;

public class FirstModel {
	private String memorialType;
	private int memorialTypeId;
	private int resourceId;
	public int getMemorialTypeId() {
		return memorialTypeId;
	}
	public void setMemorialTypeId(int memorialTypeId) {
		this.memorialTypeId = memorialTypeId;
	}
	public String getMemorialType() {
		return memorialType;
	}
	public void setMemorialType(String memorialType) {
		this.memorialType = memorialType;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	
}
