/*
 * Creates the local SQLite database that holds contact backup records, as one table keyed by an
 * auto-incrementing _id with text columns for a backup URL, phone, customer id, code, a phone key
 * and a JSON array.
 */
package com.bradenia.dafy.c2c.thirdmanager.contact.cantactdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通讯录数据库
 */
public class ContactDBHelper extends SQLiteOpenHelper {

    final static private String DB_NAME = "contact_ziru.db";      //创建通讯录库
    public static String
            TABLE_CANTACTS_NAME = "data_cantacts";    //通讯录表

    public ContactDBHelper(Context context) {
        // Schema version 1 is fixed here, and onCreate runs only when the database file does not
        // yet exist, so column changes reach existing installs only through onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建手机通讯录表
        String sql_cantacts = "CREATE TABLE " + TABLE_CANTACTS_NAME + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "backupURL" + " VARCHAR," +
                "phone" + " VARCHAR," +
                "cusId" + " VARCHAR," +
                "code" + " VARCHAR," +
                "phone_key" + " TEXT," +
                "jsonArray" + " TEXT );";
        db.execSQL(sql_cantacts);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {

    }
}
