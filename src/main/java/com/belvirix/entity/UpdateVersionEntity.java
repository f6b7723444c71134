/*
 * Holds one setting entry: numeric id, key, title, extra text, content, language id and creation
 * time. Each field is read and written directly, with no checks or conversion.
 */
package com.belvirix.entity;

public class UpdateVersionEntity {
	
	/**
	 * The fields start with a capital letter, so the setters assign to them without this; the
	 * lowercase parameter names keep the two apart.
	 */
	private int SettingID;
	private String S_Key;
	private String S_Title;
	private String S_Ext1;
	private String S_Content;
	private int S_LauangeID;
	private String CreateOn;
	
	
	public int getSettingID() {
		return SettingID;
	}
	public void setSettingID(int settingid) {
		SettingID = settingid;
	}
	public String getS_Key() {
		return S_Key;
	}
	public void setS_Key(String s_key) {
		S_Key = s_key;
	}
	public String getS_Title() {
		return S_Title;
	}
	public void setS_Title(String s_title) {
		S_Title = s_title;
	}
	public String getS_Ext1() {
		return S_Ext1;
	}
	public void setS_Ext1(String s_ext1) {
		S_Ext1 = s_ext1;
	}
	public String getS_Content() {
		return S_Content;
	}
	public void setS_Content(String s_content) {
		S_Content = s_content;
	}
	public int getS_LauangeID() {
		return S_LauangeID;
	}
	public void setS_LauangeID(int s_lauangeid) {
		S_LauangeID = s_lauangeid;
	}
	public String getCreateOn() {
		return CreateOn;
	}
	public void setCreateOn(String createon) {
		CreateOn = createon;
	}
	
	
	
}
