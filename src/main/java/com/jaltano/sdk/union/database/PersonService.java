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

	public void save(String id, String pass, int status, long newTime, String normalPass){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("insert into user(id, name, pass, status , time , normalPass)" +
						" values('0',?,?,?,?,?)",
				new Object[]{String.valueOf(id), (TextUtils.isEmpty(pass) ? "" : pass),
						String.valueOf(status), String.valueOf(newTime), String.valueOf(normalPass)}
		);
	}

	/*
	 * 删数据库指定数据
	 */
	public void delete(String id){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "delete from user where name = ?";
		db.execSQL(sql, new Object[]{String.valueOf(id)});
	}

	/*
	 * 改数据库指定数据
	 */
	public void update(String updateColumn, String updateStr, String columnName, String id){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "update user set " + updateColumn + "=? where " + columnName + "=?";
		db.execSQL(sql, new Object[]{String.valueOf(updateStr), String.valueOf(id)});
	}


	/*
	 * 查询本地数据库表数据
	 */
	@SuppressLint({"WrongConstant", "Recycle"})
	public List<Map<String, Object>> checkUserInfo(String Table, String queryColName, String queryColParam){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor appsInfoCursor;
		// 空数据
		List<Map<String, Object>> appsInfoList = new ArrayList<>();
		Map<String, Object> appsInfoMap;
		String appsInfoSql = "select * from " + Table + " ORDER by rowid desc";

		appsInfoCursor = db.rawQuery(appsInfoSql, null);
		if (!TextUtils.isEmpty(queryColName)) {
			appsInfoCursor.close();
			appsInfoSql = "select * from " + Table + " WHERE " + queryColName + " = ?";
			appsInfoCursor = db.rawQuery(appsInfoSql, new String[]{String.valueOf(queryColParam)});
		}
		while (appsInfoCursor.moveToNext()) {
			appsInfoMap = new HashMap<>();
			String id = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("id"));
			String name = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("name"));
			String pass = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("pass"));
			String normalPass = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("normalPass"));
			String status = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("status"));
			String time = appsInfoCursor.getString(appsInfoCursor.getColumnIndex("time"));
			appsInfoMap.put("id", id);
			appsInfoMap.put("name", name);
			appsInfoMap.put("pass", pass);
			appsInfoMap.put("status", status);
			appsInfoMap.put("time", time);
			appsInfoMap.put("normalPass", normalPass);

			// 可读时间
			String time_s = Time.formatTime(Long.valueOf(time));
			appsInfoMap.put("time_2", time_s);
			appsInfoMap.put("info", "");


			// 附加该用户保存的迁移信息
			SharedPreferences sp = UnionSDK.getInstance().getInitContext().getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
			if (null != sp) {
				String isMoveYhInfo = sp.getString(name, "");
				if (!TextUtils.isEmpty(isMoveYhInfo)) {
					appsInfoMap.put("info", isMoveYhInfo);
				}
			}


			appsInfoList.add(appsInfoMap);
		}
		appsInfoCursor.close();
		return appsInfoList;
	}
}
