/*
 * Lets a page adapter report which page and position were just selected.
 */
package com.belvirix.view.memorial;

public interface IFirstSelectCallback {

	// 对其他选中的item 进行重置
	public void resetOthers(int currentPage, int position);
	
}
