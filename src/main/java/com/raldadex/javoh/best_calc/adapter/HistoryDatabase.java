/*
 * Keeps calculation history in one SQLite table, resultSQL, inside the database "cursorDB" at
 * schema version 1. saveResult inserts a row and loadResults reads every row back into
 * HistoryEntry objects. deleteResult removes one row by id and clearResults removes all rows. Each
 * method opens the database through the helper and closes it before returning, so no connection is
 * held between calls.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldadex.javoh.best_calc.utils.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase extends SQLiteOpenHelper {


    public HistoryDatabase(Context context) {
        super(context, "cursorDB", null, 1); // 1 - database version
    }


    public List<HistoryEntry> loadResults() {

        List<HistoryEntry> resultList = new ArrayList<>();
        // Rows are read with no ORDER BY, so the list follows SQLite's row order; on an empty
        // table moveToFirst returns false and the list comes back empty.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM resultSQL", null);
        if (cursor.moveToFirst()) {

            do {
                HistoryEntry entry = new HistoryEntry();
                // date comes from datee, expression from Result, result from Second_result and
                // rawExpression from Math_result, mirroring saveResult; change both together.
                entry.setId(cursor.getInt(0));
                entry.setExpression(cursor.getString(1));
                entry.setDate(cursor.getString(4));
                entry.setResult(cursor.getString(2));
                entry.setRawExpression(cursor.getString(3));
                resultList.add(entry);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return resultList;
    }


    public void saveResult(HistoryEntry entry) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
            values.put("datee", entry.getDate());
            values.put("Result", entry.getExpression());
            values.put("Second_result", entry.getResult());
            values.put("Math_result", entry.getRawExpression());
        // Id is not given, so SQLite assigns the INTEGER PRIMARY KEY from the rowid.
        db.insert("resultSQL", null, values);
        db.close(); // Closing database connection
    }


    public void deleteResult(String ID) {
        SQLiteDatabase db = getWritableDatabase();
        // ID is passed as a bind argument. SQLite compares column names without regard to case, so
        // "id" matches the Id column. An id that does not exist deletes nothing.
        db.delete("resultSQL", "id = ?", new String[]{ID});
        db.close(); // Closing database connection
    }


    public void clearResults() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + "resultSQL");
        db.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes that loadResults reads: 0 Id, 1 Result, 2
        // Second_result, 3 Math_result, 4 datee.
        db.execSQL("CREATE TABLE resultSQL("
                + "Id INTEGER PRIMARY KEY,"
                + "Result TEXT,"
                + "Second_result TEXT,"
                + "Math_result TEXT,"
                + "datee TEXT"
                + ")");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so the stored history is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + "resultSQL");

        // Create tables again
        onCreate(db);
    }


}
