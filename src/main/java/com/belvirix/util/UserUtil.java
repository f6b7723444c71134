/*
 * Copies a logged-in user's profile into the preference store from PreferenceConfig, and removes
 * it again on logout. saveLoginInfo writes it from a LoginEntity, updateLocalUserInfo rewrites it
 * from an UpdateInfoEntity, and clearLoginInfo deletes the keys. All three call loadConfig first
 * and write nothing unless isLoadConfig then reports true. The writers and clearLoginInfo share
 * key names, so a new key must be added to both sides.
 */
package com.belvirix.util;

import android.content.Context;

import com.belvirix.entity.LoginEntity;
import com.belvirix.entity.UpdateInfoEntity;
import com.belvirix.entity.UserEntity;
import com.babyfunlib.bitmap.BitmapManager;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

public class UserUtil {
	public static void saveLoginInfo(Context ctx, LoginEntity loginbean) {
		SmkConfig mConfig = PreferenceConfig.getPreferenceConfig(ctx);
		mConfig.loadConfig();
		// When a field is null, it is stored as empty text, or as 0 or -1 for the numeric ones. A
		// new login therefore replaces every value left by a previous user.
		if (mConfig.isLoadConfig()) {
			mConfig.setBoolean("IS_USER_LOGIN", true);
		    // The user object is used without a null check, so a response lacking one throws
		    // before any profile key is written, though IS_USER_LOGIN is already set by then.
		    UserEntity user = loginbean.getUser();
			if (user.getConstellation() != null) {
				mConfig.setString("USER_CONSTELLATION",
						user.getConstellation().toString());
			}else{
				mConfig.setString("USER_CONSTELLATION","");
			}
			if (user.getBirthday() != null) {
				// Only the text before the first space is kept: a value printing as "day time" is
				// stored as "day".
				mConfig.setString("USER_BIRTHDAY", user
						.getBirthday().toString().split(" ")[0]);
			}else{
				mConfig.setString("USER_BIRTHDAY","");
			}
			if (user.getDuedate() != null) {
				mConfig.setString("USER_CONFINEMENT_",
						user.getDuedate().toString().split(" ")[0]);
			}else{
				mConfig.setString("USER_CONFINEMENT_","");
			}
			if (user.getPicture() != null) {
				mConfig.setString("HEAD_IMAGE", user
						.getPicture().toString());
			}else{
				mConfig.setString("HEAD_IMAGE","");
			}
			mConfig.setInt("USER_ID", user.getUserid());
			if (user.getName() != null) {
				mConfig.setString("USER_NAME", user.getName()
						.toString());
			}else{
				mConfig.setString("USER_NAME", "");
			}
			if (user.getNickname() != null) {
				mConfig.setString("USER_NICKNAME", user
						.getNickname().toString());
			}else{
				mConfig.setString("USER_NICKNAME","");
			}
			if (user.getPassword() != null) {
				mConfig.setString("USER_PASSWORD", user
						.getPassword().toString());
			}else{
				mConfig.setString("USER_PASSWORD","");
			}
			if (user.getPhone() != null) {
				mConfig.setString("USER_PHONE", user.getPhone()
						.toString());
			}else{
				mConfig.setString("USER_PHONE", "");
			}
			// The value is parsed from its text form, so a non-numeric one throws
			// NumberFormatException out of this method after the earlier keys have already been
			// written.
			if (user.getGestationalweeks() != null) {
				mConfig.setInt("USER_PREGNANCY_WEEK",
						Integer.valueOf(user.getGestationalweeks().toString()));
			}else{
				mConfig.setInt("USER_PREGNANCY_WEEK", 0);
			}
			if (user.getStatus() != null) {
				mConfig.setInt("USER_STATUS", Integer
						.valueOf(user.getStatus().toString()));
			}else{
				mConfig.setInt("USER_STATUS", -1);
			}
			// Week, day and message come from the login response itself, not from the user object.
			mConfig.setInt("USER_BABYNO", user.getBabyno());
			mConfig.setInt("USER_WEEK", loginbean.getWeek());
			mConfig.setInt("USER_WDAY", loginbean.getDay());
			mConfig.setString("USER_MESSAGE", loginbean.getMessage());
		}
	}

	/**
	 * Removes the profile keys, keeping HEAD_IMAGE when isRetainHeadImg is true.
	 * USER_CONSTELLATION, USER_WEEK, USER_WDAY and USER_MESSAGE are not among them and stay
	 * stored.
	 */
	public static void clearLoginInfo(Context ctx, boolean isRetainHeadImg) {
		SmkConfig mConfig = PreferenceConfig.getPreferenceConfig(ctx);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			mConfig.remove("IS_USER_LOGIN");
			mConfig.remove("USER_BIRTHDAY");
			mConfig.remove("USER_CONFINEMENT_");
			if (!isRetainHeadImg) {
				mConfig.remove("HEAD_IMAGE");
			}
			mConfig.remove("USER_ID");
			mConfig.remove("USER_NAME");
			mConfig.remove("USER_NICKNAME");
			mConfig.remove("USER_PASSWORD");
			mConfig.remove("USER_PHONE");
			mConfig.remove("USER_PREGNANCY_WEEK");
			mConfig.remove("USER_STATUS");
			mConfig.remove("USER_BABYNO");
		}
	}
    
	/**
	 * 修改用户信息
	 * @param ctx
	 * @param loginbean
	 */
	public static void updateLocalUserInfo(Context ctx,UpdateInfoEntity loginbean) {
		SmkConfig mConfig = PreferenceConfig.getPreferenceConfig(ctx);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			mConfig.setBoolean("IS_USER_LOGIN", true);
		    UserEntity user = loginbean.getUser();
			if (user.getBirthday() != null) {
				mConfig.setString("USER_BIRTHDAY", user
						.getBirthday().toString().split(" ")[0]);
			}else{
				mConfig.setString("USER_BIRTHDAY","");
			}
			if (user.getDuedate() != null) {
				mConfig.setString("USER_CONFINEMENT_",
						user.getDuedate().toString().split(" ")[0]);
			}else{
				mConfig.setString("USER_CONFINEMENT_","");
			}
			// Unlike saveLoginInfo, a null constellation leaves the stored value unchanged instead
			// of clearing it.
			if (user.getConstellation() != null) {
				mConfig.setString("USER_CONSTELLATION",
						user.getConstellation().toString());
			}
			String headURL;
			if (user.getPicture() != null) {
				headURL = user.getPicture().toString();
			}else{
				headURL = "";
			}
			mConfig.setString("HEAD_IMAGE", headURL);
			
			// The new head image address, or empty text when there is none, is passed to
			// clearBitmap only after HEAD_IMAGE has been written.
			BitmapManager mBitmapManager = new BitmapManager();
			mBitmapManager.clearBitmap(ctx, headURL);
			
			mConfig.setInt("USER_ID", user.getUserid());
			if (user.getName() != null) {
				mConfig.setString("USER_NAME", user.getName()
						.toString());
			}else{
				mConfig.setString("USER_NAME", "");
			}
			if (user.getNickname() != null) {
				mConfig.setString("USER_NICKNAME", user
						.getNickname().toString());
			}else{
				mConfig.setString("USER_NICKNAME","");
			}
			if (user.getPassword() != null) {
				mConfig.setString("USER_PASSWORD", user
						.getPassword().toString());
			}else{
				mConfig.setString("USER_PASSWORD","");
			}
			if (user.getPhone() != null) {
				mConfig.setString("USER_PHONE", user.getPhone()
						.toString());
			}else{
				mConfig.setString("USER_PHONE", "");
			}
			if (user.getGestationalweeks() != null) {
				mConfig.setInt("USER_PREGNANCY_WEEK",
						Integer.valueOf(user.getGestationalweeks().toString()));
			}else{
				mConfig.setInt("USER_PREGNANCY_WEEK", 0);
			}
			if (user.getStatus() != null) {
				mConfig.setInt("USER_STATUS", Integer
						.valueOf(user.getStatus().toString()));
			}else{
				mConfig.setInt("USER_STATUS", -1);
			}
			mConfig.setInt("USER_BABYNO", user.getBabyno());
			// USER_MESSAGE is not written here, so the value stored by saveLoginInfo stays.
			mConfig.setInt("USER_WEEK", loginbean.getWeek());
			mConfig.setInt("USER_WDAY", loginbean.getDay());
		}
	}
}
