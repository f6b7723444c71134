package com.belvirix.view.titlepopup;

/**
 * One entry of a {@link TitlePopup}: the text it shows.
 */
public class ActionItem {
	public String mTitle;

	public ActionItem(String title) {
		this.mTitle = title;
	}
}
