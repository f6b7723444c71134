/*
 * Constants for the base recording table of a content provider. They cover the authority, the
 * table name, URIs for the whole table and for single rows, the list and item MIME types, the
 * newest-first default order, and the column names in the nested class. Every URI is built from
 * the private scheme and path pieces, so changing AUTHORITY or a path changes each derived URI.
 */
package com.belvirix.module.move;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Base类，记录基础表的Provider常量
 * 
 */
public final class MoveBase
{
	public static final String AUTHORITY = "com.icarenewlife.provider.recording.base";

	public static final String TABLE_NAME = "base";

	private static final String SCHEME = "content://";

	private static final String PATH_BASE = "/base";

	private static final String PATH_BASE_ID = "/base/";

	public static final int BASE_ID_PATH_POSITION = 1;

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_BASE_ID);

	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_BASE_ID + "/#");

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_BASE);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.icarenewlife.recording.base";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.icarenewlife.recording.base";

	public static final String DEFAULT_SORT_ORDER = "record_time desc";//时间倒序，最近的排在前面

	/**
	 * Through BaseColumns these columns also include the standard _id and _count names.
	 */
	public static final class BaseIndexColumns implements BaseColumns
	{
		public static final String TYPE = "type";//记录类型

		public static final String RECORD_TIME = "record_time";//创建时间

		public static final String TITLE = "title";//标题

		public static final String SUMMARY = "summary";//摘要
		
		public static final String DATA0 = "data0";//扩展字段，下同
		
		public static final String DATA1 = "data1";
		
		public static final String DATA2 = "data2";
		
		public static final String REMOTE_ID = "remote_id";
	}
}
