/*
 * Stores string key/value pairs in an SQLite table whose columns are data (key) and dataValue. The
 * constructor opens the database and creates the table, then stores the handle in a static field.
 * The static getValue and setValue depend on that handle, so an instance must be constructed
 * first. Close closes it for every caller.
 */
package net.tallatia.newutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseUtils {

    private static SQLiteDatabase db;
    private static String DB_NAME = "energybar";
    private static int DB_VERSION = 2;

    public DataBaseUtils(Context context) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_NAME + " (data TEXT, dataValue TEXT)");
    }

    public void Close() {
        db.close();
    }


    /**
     * Returns the dataValue of the first row whose key matches, or "" when there is none.
     */
    public static String getValue(final String data) {

        String dataValue="";
        String[] colums = new String[]{"data","dataValue"};
        String selection = "data=?";
        String[] selectionArgs = new String[] { data };
        Cursor cursor = db.query(DB_NAME,colums,selection,selectionArgs,null,null,null);
        while(cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("data"));
            if(value.equals(data)){
                dataValue = cursor.getString(cursor.getColumnIndex("dataValue"));
               break;
            }
        }
        //关闭游标
        cursor.close();
        return dataValue;
    }
    /**
     * Updates every row with this key. If no row changed, it inserts a new one. Any exception or
     * throwable makes it return false.
     */
    public static boolean setValue(final String data, final String value) {
        //存放数据

        ContentValues cv=new ContentValues();
        try {
            cv.put("dataValue", value);
            long col = db.update(DB_NAME,cv,"data=?",new String[] { data });
            if (col == 0) {
                cv.put("data", data);
                db.insertOrThrow(DB_NAME, null,cv);
            }

        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        }
        return true;
    }
}
