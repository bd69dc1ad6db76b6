package com.qh.tesla.pad.qh_tesla_pad.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import qhtesla.th.greeandao.DaoMaster;

/**
 * Open helper of "tesla-db". Unlike DaoMaster.DevOpenHelper it keeps the stored rows on a schema
 * upgrade and only creates the tables that are missing.
 */
public class TeslaOpenHelper extends DaoMaster.OpenHelper {

    public TeslaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
