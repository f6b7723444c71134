package com.babyfunlib.afinal.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores plain objects in SQLite: one table per class (its name with '.' as '_'), one column per field
 * of a simple type, and the field "id" as the autoincrement key. Tables are made on first use.
 */
public class FinalDb {

    private static final String TAG = "FinalDb";

    /** one per database name, for the running application */
    private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

    private final Context context;

    private final SQLiteDatabase db;

    private final boolean debug;

    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    private FinalDb(Context context, String dbName, boolean debug) {
        this.context = context.getApplicationContext();
        this.db = this.context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        this.debug = debug;
    }

    public static FinalDb create(Context context, String dbName) {
        return create(context, dbName, false);
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null || finalDb.context != context.getApplicationContext()) {
            finalDb = new FinalDb(context, dbName, isDebug);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    /**
     * Inserts the object as a new row; its id becomes the row's.
     */
    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        ContentValues values = new ContentValues();
        try {
            Field idField = null;
            for (Field field : columns(clazz)) {
                if (field.getName().equals("id")) {
                    if (field.getType() == int.class) {
                        idField = field;
                    }
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), ((Boolean) value) ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            long rowId = db.insert(tableName(clazz), null, values);
            debug("insert into " + tableName(clazz) + " -> " + rowId);
            if (rowId != -1 && idField != null) {
                idField.setInt(entity, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param strWhere SQL condition, or null for every row
     * @param orderBy  SQL order, or null
     * @return the matching rows, never null
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        checkTable(clazz);
        String sql = "SELECT * FROM " + tableName(clazz)
                + (strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere)
                + (orderBy == null || orderBy.trim().length() == 0 ? "" : " ORDER BY " + orderBy);
        debug(sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTable(clazz);
        String sql = "DELETE FROM " + tableName(clazz)
                + (strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere);
        debug(sql);
        db.execSQL(sql);
    }

    private synchronized void checkTable(Class<?> clazz) {
        if (checkedTables.contains(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(clazz)) {
            if (!field.getName().equals("id")) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
        }
        sql.append(')');
        debug(sql.toString());
        db.execSQL(sql.toString());
        checkedTables.add(clazz);
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Double.class || type == Float.class || type == Boolean.class;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || !isColumnType(field.getType()) || field.getType() == char.class
                        || field.getType() == byte.class || field.getType() == short.class) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
