/*
 * Saves, removes, changes and reads rows of the order_info table through a DBOpenHelper created
 * per instance. Each method gets the writable database from that helper, so the first call on a
 * device creates or upgrades the file. Values are bound as text through String.valueOf, while
 * table and column names are joined straight into the SQL string. checkInfo turns each row back
 * into a map keyed by the Key names plus id.
 */
package prj.iyinghun.platform.sdk.ysdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonService {

    /**
     * Column names of order_info, also used as the map keys in checkInfo results.
     */
    public static class Key {
        public static final String STATUS = "status";
        public static final String USER_ID = "user_id";
        public static final String ORDER_ID = "order_id";
        public static final String NOTIFY_URL = "notify_url";
        public static final String NUMBER = "number";
        public static final String TIME = "time";
    }

    private DBOpenHelper dbOpenHelper;
    public final static String ORDER_INFO = "order_info";

    public PersonService(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 保存数据
     */
    public void save(int status, String userId, String orderId, String notifyUrl, int number, long time) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // id is always the literal '0', so rows are told apart by order_id. Every value is bound
        // as text: status 1 becomes "1", and a null userId becomes the string "null".
        db.execSQL("insert into " + ORDER_INFO + "(id, " + Key.STATUS + ", " + Key.USER_ID + ", " + Key.ORDER_ID + ", " + Key.NOTIFY_URL + ", " + Key.NUMBER + ", " + Key.TIME + ")" +
                " values('0',?,?,?,?,?,?)",
                new Object[]{String.valueOf(status), String.valueOf(userId), String.valueOf(orderId), String.valueOf(notifyUrl), String.valueOf(number), String.valueOf(time)});
    }

    /**
     * 删除数据
     */
    public void delete(String orderId) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row whose order_id matches, not just the first one.
        db.execSQL("delete from " + ORDER_INFO + " where " + Key.ORDER_ID + " = ?", new Object[]{String.valueOf(orderId)});
    }

    /**
     * 修改数据
     */
    public void update(String param, String value, String condition, String conditionValue) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // An empty or null condition updates the column in every row of the table.
        if (!TextUtils.isEmpty(condition)) {
            db.execSQL("update " + ORDER_INFO +  " set " + param + "=? where " + condition + "=?",
                    new Object[]{String.valueOf(value), String.valueOf(conditionValue)});
        } else {
            db.execSQL("update " + ORDER_INFO +  " set " + param + "=?", new Object[]{String.valueOf(value)});
        }
    }

    /**
     * 查询数据
     */
    public List<Map<String, Object>> checkInfo(String table, String condition, String conditionValue) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Without a condition, all rows come back newest first by rowid. The filtered query below
        // has no ORDER BY, so its rows come in whatever order SQLite returns.
        Cursor cursor = db.rawQuery("select * from " + table + " ORDER by rowid desc", null);
        if (!TextUtils.isEmpty(condition)) {
            cursor.close();
            cursor = db.rawQuery("select * from " + table + " WHERE " + condition + " = ?", new String[]{String.valueOf(conditionValue)});
        }
        while (cursor.moveToNext()) {
            cursor.getColumnNames();
            Map<String, Object> map = new HashMap<String, Object>();
            // getInt and getLong convert the text stored by save back into numbers. The tel
            // column, if present, is not read into the map.
            String id = cursor.getString(cursor.getColumnIndex("id"));
            int status = cursor.getInt(cursor.getColumnIndex(Key.STATUS));
            String userID = cursor.getString(cursor.getColumnIndex(Key.USER_ID));
            String orderID = cursor.getString(cursor.getColumnIndex(Key.ORDER_ID));
            String notifyUrl = cursor.getString(cursor.getColumnIndex(Key.NOTIFY_URL));
            int number = cursor.getInt(cursor.getColumnIndex(Key.NUMBER));
            long time = cursor.getLong(cursor.getColumnIndex(Key.TIME));

            map.put("id", id);
            map.put(Key.STATUS, status);
            map.put(Key.USER_ID, userID);
            map.put(Key.ORDER_ID, orderID);
            map.put(Key.NOTIFY_URL, notifyUrl);
            map.put(Key.NUMBER, number);
            map.put(Key.TIME, time);
            list.add(map);
        }
        // The cursor is closed after the loop. A query with no matching rows returns an empty
        // list, never null.
        cursor.close();
        return list;
    }
}
