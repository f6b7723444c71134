/*
 * Builds one shared, ordered table that maps milestone labels to drawable ids, and from it a list
 * of FirstModel records numbered from 1 in table order. getInstance fills the map first and then
 * the list, because initEventList does nothing while the map is empty. Both collections are static
 * and the getters return them directly, so a change made by any caller is seen by every other
 * caller.
 */
package com.belvirix.view.memorial;

import com.belvirix.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the fixed list of milestone event labels with their icon drawables, filled lazily by the
 * first getInstance call.
 */
public class FirstEvents {

	private static final FirstEvents instance = new FirstEvents();

	/**
	 * LinkedHashMap keeps insertion order, so the ids handed out in initEventList follow the put
	 * order below: the first entry gets 1 and the 26th gets 26.
	 */
	private static Map<String, Integer> mEventMap = new LinkedHashMap<String, Integer>();

	private static List<FirstModel> eventList = new ArrayList<FirstModel>();

	/**
	 * Fills the map before the list; the reverse order would leave the list empty. Later calls do
	 * no work because both initializers check for emptiness first.
	 */
	public static FirstEvents getInstance() {
		initEventMap();
		initEventList();
		return instance;
	}
	
	public Map<String ,Integer> getEventMap(){
		return !mEventMap.isEmpty() ? mEventMap : null ;
	}
	
	public List<FirstModel> getEventList(){
		return !eventList.isEmpty() ? eventList : null ;
	}

	/**
	 * Builds the list only while it is empty and the map is filled, so repeated calls never add
	 * duplicate records.
	 */
	private static void initEventList() {
		if (eventList.isEmpty()&&!mEventMap.isEmpty()) {
			int typeId = 1;
			for ( Map.Entry<String, Integer> entry : mEventMap.entrySet()) {
				FirstModel firstModel = new FirstModel();
				firstModel.setMemorialType(entry.getKey());
				firstModel.setMemorialTypeId(typeId);
				firstModel.setResourceId(entry.getValue());
				eventList.add(firstModel);
				typeId++;
			}
			
		}
	}

	/**
	 * Labels are map keys, so a repeated label would replace the earlier drawable while keeping
	 * the earlier position, and the list would have one record fewer.
	 */
	private static void initEventMap() {
		if (mEventMap.isEmpty()) {
			mEventMap.put("哭", R.drawable.cry);
			mEventMap.put("抬头", R.drawable.headup);
			mEventMap.put("咿呀语", R.drawable.yiya);
			mEventMap.put("笑", R.drawable.smile);
			mEventMap.put("翻身", R.drawable.roll);
			mEventMap.put("叫妈妈", R.drawable.mother);
			mEventMap.put("爬", R.drawable.creap);
			mEventMap.put("尿尿", R.drawable.piss);
			mEventMap.put("叫爸爸", R.drawable.father);
			mEventMap.put("坐", R.drawable.sit);
			mEventMap.put("打针", R.drawable.inject);
			mEventMap.put("长牙牙", R.drawable.teeth);
			mEventMap.put("站", R.drawable.stand);
			mEventMap.put("受伤", R.drawable.hurt);
			mEventMap.put("量体温", R.drawable.temp);
			mEventMap.put("走", R.drawable.walk);
			mEventMap.put("吃药", R.drawable.pill);
			mEventMap.put("吃手指", R.drawable.eatfinger);
			mEventMap.put("画画", R.drawable.draw);
			mEventMap.put("理发", R.drawable.cut);
			mEventMap.put("公园", R.drawable.park);
			mEventMap.put("生日", R.drawable.birth);
			mEventMap.put("刷牙", R.drawable.brush);
			mEventMap.put("游泳", R.drawable.swim);
			mEventMap.put("坐车", R.drawable.car);
			mEventMap.put("上课", R.drawable.learn);
		}
	}

}
