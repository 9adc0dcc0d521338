/*
 * Creates and migrates the SQLite file yh_game_order.db, which holds one order_info table of text
 * columns. The constructor passes VERSION to SQLiteOpenHelper, which calls onCreate for a new file
 * and onUpgrade when the stored version is lower than VERSION.
 */
package prj.iyinghun.platform.sdk.ysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prj.iyinghun.platform.sdk.common.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static String DBNAME = "yh_game_order.db";
    private static int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE order_info( " +
                "id varchar(100) NULL, " +
                "status VARCHAR(100) NULL, " +
                "user_id varchar(100) NULL, " +
                "order_id varchar(100) NULL, " +
                "notify_url varchar(100) NULL, " +
                "number VARCHAR(100) NULL, " +
                "time VARCHAR(100) NULL";

        // The tel column is created only when VERSION is 2; with VERSION 1 the table gets just the
        // seven columns above.
        if (VERSION == 2) {
            sql += ", " +
                    "tel " +
                    "VARCHAR(100) NULL";
        }

        //表名(字段1...);
        sql += ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("The Database Needs To Be Updated,\u3000oldVersion : " + oldVersion + ", newVersion : " + newVersion);
        // Only a move from below 2 to 2 or higher adds tel. For example, 1→2 runs the ALTER, while
        // 2→3 returns at once.
        if (newVersion < 2 || oldVersion >= 2) {
            return;
        }
        // A failing ALTER, such as when tel already exists, is caught so that opening the database
        // goes on.
        try {
            String sql = "ALTER TABLE order_info ADD COLUMN tel varchar(100) NULL";
            db.execSQL(sql);
            Log.d("The Database Updated Version : 2");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
