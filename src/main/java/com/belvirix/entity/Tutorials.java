/*
 * Builds a fixed, ordered catalogue of tutorial titles and HTML asset paths in static state shared
 * by the single instance. getInstance fills the map first and then copies its entries into the
 * WeekTipEntity list. Each step runs only while its collection is empty, so later calls add
 * nothing. The getters return null rather than an empty collection when nothing has been filled.
 */
package com.belvirix.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tutorials {
	
	private static final Tutorials instance = new Tutorials();
	/**
	 * LinkedHashMap keeps insertion order, so the list follows the order of the put calls below.
	 */
	private static Map<String, String> mTutorialMap = new LinkedHashMap<String, String>();
	private static List<WeekTipEntity> tutorialList = new ArrayList<WeekTipEntity>();
	
	public static Tutorials getInstance()
	{
		initTutorialMap();
		initTutorialList();
		return instance;
	}
	
	public Map<String, String> getTutorialMap()
	{
		return !mTutorialMap.isEmpty() ? mTutorialMap : null;
	}
	
	public List<WeekTipEntity> getTutorialList()
	{
		return !tutorialList.isEmpty() ? tutorialList : null;
	}
	
	private static void initTutorialList()
	{
		if(tutorialList.isEmpty())
		{
			if(!mTutorialMap.isEmpty())
			{
				for(Map.Entry<String, String> entry : mTutorialMap.entrySet())
				{
					WeekTipEntity model = new WeekTipEntity();
					model.setTitle(entry.getKey());
					model.setLinkurl(entry.getValue());
					tutorialList.add(model);
				}
			}
		}
				
	}
	
	private static void initTutorialMap()
	{
		if(mTutorialMap.isEmpty())
		{
			// These two titles map to an empty string, so their list entries carry an empty link.
			mTutorialMap.put("常见胎心率曲线", "");
			mTutorialMap.put("参数校准", "");
			mTutorialMap.put("功能与特点", "file:///android_asset/html/usage/usage_1.html");
			mTutorialMap.put("如何使用", "file:///android_asset/html/usage/usage_2.html");
			mTutorialMap.put("安全性", "file:///android_asset/html/usage/usage_3.html");
			mTutorialMap.put("保养", "file:///android_asset/html/usage/usage_4.html");
			mTutorialMap.put("胎儿胎音知识", "file:///android_asset/html/usage/usage_5.html");
		}
		
	}
}
