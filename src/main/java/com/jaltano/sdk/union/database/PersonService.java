/*
 * Wraps the user table from DBOpenHelper with insert, delete, update and query helpers for saved
 * accounts. Each call gets the writable database from the helper and runs SQL on it directly.
 * Queries return each row as a map of column values, with a readable time and any per-user note
 * kept in shared preferences under the user's name.
 */
package com.jaltano.sdk.union.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonService {
	private DBOpenHelper dbOpenHelper;
	public PersonService(Context context){
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Every row gets id '0', so id does not tell rows apart; tel and the reserved columns stay
	 * NULL. A null pass is stored as an empty string, while a null name or normalPass becomes the
	 * text "null" through String.valueOf.
	 */
	public void save(String name, String pass, int status, long newTime, String normalPass){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("insert into user(id, name, pass, status , time , normalPass)" +
						" values('0',?,?,?,?,?)",
				new Object[]{String.valueOf(name), (TextUtils.isEmpty(pass) ? "" : pass),
						String.valueOf(status), String.valueOf(newTime), String.valueOf(normalPass)}
		);
	}

	/*
	 * 删数据库指定数据
	 */
	public void delete(String name){
		// Removes every row with that name, so duplicate rows saved under one name go together.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "delete from user where name = ?";
		db.execSQL(sql, new Object[]{String.valueOf(name)});
	}

	/*
	 * 改数据库指定数据
	 */
	public void update(String updateColumn, String updateStr, String columnName, String columnValue){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Both column names are placed into the SQL text, so they must name real columns of user;
		// only the two values are bound, and every matching row is changed.
		String sql = "update user set " + updateColumn + "=? where " + columnName + "=?";
		db.execSQL(sql, new Object[]{String.valueOf(updateStr), String.valueOf(columnValue)});
	}


	/*
	 * 查询本地数据库表数据
	 */
	@SuppressLint({"WrongConstant", "Recycle"})
	public List<Map<String, Object>> checkUserInfo(String table, String queryColName, String queryColParam){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor userInfoCursor;
		// 空数据
		List<Map<String, Object>> userInfoList = new ArrayList<>();
		Map<String, Object> userInfoMap;
		// Without a filter, rows come newest first by rowid; the filtered query below has no ORDER
		// BY, so its row order is not fixed.
		String userInfoSql = "select * from " + table + " ORDER by rowid desc";

		userInfoCursor = db.rawQuery(userInfoSql, null);
		// A non-empty queryColName switches to an exact-match query on that column; the table name
		// and column name go into the SQL text, and the value is bound.
		if (!TextUtils.isEmpty(queryColName)) {
			userInfoCursor.close();
			userInfoSql = "select * from " + table + " WHERE " + queryColName + " = ?";
			userInfoCursor = db.rawQuery(userInfoSql, new String[]{String.valueOf(queryColParam)});
		}
		while (userInfoCursor.moveToNext()) {
			userInfoMap = new HashMap<>();
			String id = userInfoCursor.getString(userInfoCursor.getColumnIndex("id"));
			String name = userInfoCursor.getString(userInfoCursor.getColumnIndex("name"));
			String pass = userInfoCursor.getString(userInfoCursor.getColumnIndex("pass"));
			String normalPass = userInfoCursor.getString(userInfoCursor.getColumnIndex("normalPass"));
			String status = userInfoCursor.getString(userInfoCursor.getColumnIndex("status"));
			String time = userInfoCursor.getString(userInfoCursor.getColumnIndex("time"));
			userInfoMap.put("id", id);
			userInfoMap.put("name", name);
			userInfoMap.put("pass", pass);
			userInfoMap.put("status", status);
			userInfoMap.put("time", time);
			userInfoMap.put("normalPass", normalPass);

			// 可读时间
			String time_s = Time.formatTime(Long.valueOf(time));
			userInfoMap.put("time_2", time_s);
			userInfoMap.put("info", "");


			// 附加该用户保存的迁移信息
			SharedPreferences sp = UnionSDK.getInstance().getInitContext().getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
			if (null != sp) {
				String isMoveYhInfo = sp.getString(name, "");
				if (!TextUtils.isEmpty(isMoveYhInfo)) {
					userInfoMap.put("info", isMoveYhInfo);
				}
			}


			userInfoList.add(userInfoMap);
		}
		userInfoCursor.close();
		// Returns an empty list when no row matches.
		return userInfoList;
	}
}
