/*
 * Content provider constants for movement recordings: the authority, the table name, the
 * collection and single-row URIs, the list and item MIME types, and the column names of the
 * movement table. They mirror the layout of MoveBase, so code reading either table builds its URIs
 * and queries the same way.
 */
package com.belvirix.module.move;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 动作记录 ContentProvider
 * 
 */
public final class Movement {

	public static final String AUTHORITY = "com.icarenewlife.provider.recording.movement";
	public static final String TABLE_NAME = "movement";
	private static final String SCHEME = "content://";
	private static final String PATH_MOVEMENT = "/movement";
	private static final String PATH_MOVEMENT_ID = "/movement/";
	public static final int MOVEMENT_ID_PATH_POSITION = 1;
	public static final Uri CONTENT_ID_URI_MOVEMENT = Uri.parse(SCHEME
			+ AUTHORITY + PATH_MOVEMENT_ID);
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
			+ AUTHORITY + PATH_MOVEMENT_ID + "/#");
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
			+ PATH_MOVEMENT);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.icarenewlife.recording.movement";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.icarenewlife.recording.movement";
	/**
	 * Sorts on the same column that MovementColumns.RECORD_TIME names, newest first.
	 */
	public static final String DEFAULT_SORT_ORDER = "record_time desc";

	public static final class MovementColumns implements BaseColumns {
		public static final String TYPE = "type"; // 记录类型

		public static final String RECORD_TIME = "record_time"; // 创建时间

		public static final String START_DATA = "start_date";

		public static final String TOTAL_TIME = "total_time";// 总共时间

		/**
		 * The stored column is called number, not valid_count, so queries must use this constant
		 * rather than a literal.
		 */
		public static final String VALID_COUNT = "number"; // 有效次数

		public static final String CLICK_NUM = "click_num"; // 点击次数

		public static final String MOVE_ARRAY = "move_array"; // 动作数组

		public static final String MAX_TIME = "max_time"; // 最大时间

		public static final String MIN_TIME = "min_time"; // 最小时间

		public static final String AVERAGE_COUNT = "average_count"; // 平均动作数
	}
}
