/*
 * Opens the SQLite database DS3D360 at schema version 1 and creates the project and attachment
 * tables from their table definitions when the database file is first created. It exposes a
 * Queries object bound to this helper through a static getter.
 */
package com.calretor.domus3d360.dataPersistence.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calretor.domus3d360.dataPersistence.sqlite.structure.v1.Queries;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.v1.TAttachment;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.v1.TProject;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DS3D360";
    /**
     * Replaced by every constructor call, so getQueries returns null until a DBHelper has been
     * built and afterwards serves the most recent one.
     */
    private static Queries query;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        query = new Queries(this);

    }


    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TProject.get().create());
        db.execSQL(TAttachment.get().create());

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteTable(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Null where arguments delete every row while keeping the table itself.
        db.delete(table, null, null);
        db.close();
    }

    public static Queries getQueries () {
        return query;
    }

}
