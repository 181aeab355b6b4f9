/*
 * Wraps a read-write SQLite database whose file is produced from an app asset by AssetFileToData.
 * The database is opened lazily in sql() and reopened after close. dataFrom reads one column as
 * strings, and makeSqlRequest runs a statement and reports SQLite failures as false. importOld
 * copies the favorites of the other .sqlite files in the app's files directory into this database
 * and deletes those files.
 */
package com.draberel.dbcommon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.draberel.common.AssetFileToData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBConnection {

    protected SQLiteDatabase db;
    protected String path;

    public void importOld(Context context) {
        File folder = context.getFilesDir();
        for (File file : folder.listFiles()) {
            String filePath = file.getAbsolutePath();
            // Skips this connection's own file, comparing by absolute path.
            if (!filePath.equals(path)) {
                // Matches the extension by comparing the last seven characters of the path.
                if (filePath.substring(filePath.length() - 7).equals(".sqlite")) {
                    // The old file is opened through AssetFileToData by its name, and its
                    // favorites are read before it is deleted.
                    DBConnection db = new DBConnection(file.getName(), context);
                    addFavorites(db.dataFrom("favorites", "index", null));
                    file.delete();
                    db.close();
                }
            }
        }
    }

    private void addFavorites(List<String> favorites) {
        for (String fav : favorites) {
            // A failed insert is taken to mean the table is missing, so the table is created and
            // the insert retried once. Values are spliced into the SQL as-is. A duplicate index
            // fails both inserts, because the table already exists, and is skipped.
            if (!makeSqlRequest("insert into favorites(\"index\") values(" + fav + ")")) {
                makeSqlRequest("CREATE TABLE favorites (\"index\" int primary key)");
                makeSqlRequest("insert into favorites(\"index\") values(" + fav + ")");
            }
        }
    }


    public DBConnection(String dbName, Context context) {
        AssetFileToData assetFile = new AssetFileToData(dbName, context);
        // Only the path is stored, and the database is not opened until sql() is first called.
        path = assetFile.getFile().getAbsolutePath();
    }

    public SQLiteDatabase sql() {
        try {
            // A closed or never-opened handle triggers a fresh open, so sql() can be used again
            // after close().
            if (db == null || !db.isOpen()) {
                // Returns null when the open fails; makeSqlRequest then throws
                // NullPointerException, while dataFrom reads no rows.
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (SQLiteException e) {
            db = null;
        }
        return db;
    }

    public void close() {
        // Does nothing if sql() was never called or the open failed.
        if (db != null)
            db.close();
    }

    /**
     * Returns the first column of each row as a string; on any SQLite error, or a database that
     * does not open, the rows read so far, possibly none, are returned.
     */
    public List<String> dataFrom(String table, String field, String where) {
        List<String> list = new ArrayList<>();
        // Names are double-quoted as SQL identifiers, while where is appended raw. For example,
        // ("favorites", "index", null) gives select "index" from "favorites".
        String request = "select \"" + field + "\" from \"" +  table + "\"";
        if (where != null) {
            request = request + " where " + where;
        }

        try {
            SQLiteDatabase database = sql();
            Cursor cursor = (database != null) ? database.rawQuery(request, null) : null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            // nothing to do.
        }

        return list;
    }

    public boolean makeSqlRequest(String request) {
        try {
            sql().execSQL(request);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }
}
