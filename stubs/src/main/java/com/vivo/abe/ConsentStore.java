/*
 * Registered through install under the consent authority, it stores inserted consent rows in one
 * SQLite table created on first open, returns them ordered by _id unless a sort is given, and
 * rejects deletes and updates with UnsupportedOperationException.
 */
package com.vivo.abe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's consent-record provider {@code com.vivo.abe.user.conset.record.provider}, which
 * can't be had here: it keeps, in SQLite, each record of a user's agreement that an app inserts (package,
 * version, time, type, time zone, agree, state, path, openid).
 */
public class ConsentStore extends ContentProvider {
    private static final Uri URI = Uri.parse("content://com.vivo.abe.user.conset.record.provider");

    private SQLiteOpenHelper helper;

    public static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "com.vivo.abe";
        provider.name = ConsentStore.class.getName();
        provider.authority = URI.getAuthority();
        Robolectric.buildContentProvider(ConsentStore.class).create(provider);
    }

    /** Every record kept, oldest first. */
    public static Cursor rows(Context context) {
        return context.getContentResolver().query(URI, null, null, null, null);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "com.vivo.abe.consent.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, version INTEGER,"
                        + " timestamp INTEGER, type INTEGER, timezone TEXT, agree INTEGER, state INTEGER, path INTEGER,"
                        + " openid TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("record", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("record", projection, selection, selectionArgs, null, null,
                sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("consent records are kept");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("consent records are kept");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
