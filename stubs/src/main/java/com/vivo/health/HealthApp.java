package com.vivo.health;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the health app {@code com.vivo.health}, which can't be had here: its package as the phone's
 * package manager lists it (versionCode, meta-data int {@code sensitive_version}) and its three content
 * providers, {@code com.vivo.health.widget.provider} (the widget tables, {@code call} getPrivacyState and
 * setSensitiveState), {@code com.vivo.health.skin_peeper.provider/skinpeeler} and
 * {@code com.vivo.health.provider/sleep}, over one SQLite database. The widgets send command names in the
 * selection argument; each is answered from the tables. Writes notify the exact table URIs the widgets
 * observe. Rows the health app's own screens write (mark_sort, medicine_plan, menstruation_setting, ...)
 * come from the host or a test through {@link #insert(Context, String, ContentValues)}.
 */
public class HealthApp extends ContentProvider {
    public static final String PACKAGE = "com.vivo.health";
    /** A current install: at least 30000 and newer than the old 31005 line. */
    public static final int CURRENT_VERSION = 40000;
    public static final int SENSITIVE_VERSION = 1;
    private static final String WIDGET = "com.vivo.health.widget.provider";
    private static final String SKIN = "com.vivo.health.skin_peeper.provider";
    private static final String SLEEP = "com.vivo.health.provider";
    private static final String DATABASE = "com.vivo.health.db";
    private static final String PRIVACY_STATE = "PRIVACY_STATE";
    private static final String[] STAGES = {"LIGHT", "DEEP", "REM", "AWAKE"};
    private static final String[] SCHEMA = {
            "CREATE TABLE mark_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, RECORD_STAMP INTEGER,"
                    + " IS_REVOKE INTEGER, SYNC_STATE INTEGER)",
            "CREATE TABLE mark_target (_id INTEGER PRIMARY KEY AUTOINCREMENT, ITEM TEXT, TIMES INTEGER,"
                    + " SYNC_STATE INTEGER, TYPE INTEGER)",
            "CREATE TABLE mark_sort (_id INTEGER PRIMARY KEY AUTOINCREMENT, WIDGET_ID INTEGER, TYPE INTEGER,"
                    + " \"INDEX\" INTEGER, STAMP_TIME INTEGER, CREATE_TIME INTEGER)",
            // _id is the plan's update time; rows of one LOCAL_ID are versions of one plan.
            "CREATE TABLE medicine_plan (_id INTEGER PRIMARY KEY, LOCAL_ID TEXT NOT NULL, SERVER_ID TEXT NOT NULL"
                    + " DEFAULT '', START_TIME INTEGER, END_TIME INTEGER, REMIND_TIME TEXT NOT NULL)",
            // _id is the time the dose was taken.
            "CREATE TABLE medicine_record (_id INTEGER PRIMARY KEY, PLAN_KEY INTEGER)",
            // What the settings screen keeps: the first day of the last period (ms) and the two lengths.
            "CREATE TABLE menstruation_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, periodStart INTEGER,"
                    + " auntFloDays INTEGER, cycleDays INTEGER)",
            "CREATE TABLE noise_record (_id INTEGER PRIMARY KEY, D_B INTEGER, IS_SYNC INTEGER)",
            "CREATE TABLE skinpeeler (_id INTEGER PRIMARY KEY AUTOINCREMENT, skinType INTEGER)",
            "CREATE TABLE sleep (_id INTEGER PRIMARY KEY AUTOINCREMENT, UUID TEXT, DEVICE_ID TEXT, DATE TEXT,"
                    + " TIMESTAMP INTEGER, ENTER_TIME INTEGER, EXIT_TIME INTEGER, TOTAL_DURATION INTEGER,"
                    + " CHARVIEW_TOTAL_DURATION INTEGER, NIGHT_SLEEP_TOTAL INTEGER, NAP_TOTAL INTEGER,"
                    + " LIGHT_SLEEP_DURATION INTEGER, DEEP_SLEEP_DURATION INTEGER, REM_SLEEP_DURATION INTEGER,"
                    + " AWAKE_SLEEP_DURATION INTEGER, LIGHT_SLEEP_LIST TEXT, DEEP_SLEEP_LIST TEXT, REM_SLEEP_LIST TEXT,"
                    + " AWAKE_SLEEP_LIST TEXT, SNORE_SLEEP_LIST TEXT, APNOEA_SLEEP_LIST TEXT, LIGHT_SLEEP_TIME INTEGER,"
                    + " DEEP_SLEEP_TIME INTEGER, REM_SLEEP_TIME INTEGER, AWAKE_SLEEP_TIME INTEGER, WATCH_GENERATION"
                    + " INTEGER, SCORE INTEGER, FEEDBACK INTEGER, INSIGHT INTEGER, ENTER_BODY_RESOURCES INTEGER,"
                    + " EXIT_BODY_RESOURCES INTEGER, SLEEP_BREATHING_QUALITY INTEGER, DEEP_SLEEP_CONTINUITY INTEGER,"
                    + " SLEEP_BREATHING_TIMES INTEGER, BREATH_BREAKING_RISK_LEVEL INTEGER, BREATH_BREAKING_PER_HOUR"
                    + " INTEGER, SNORE_DURATION INTEGER, IS_UPLOADED INTEGER)",
    };

    private SQLiteOpenHelper helper;

    /** Installs a current version with its providers; privacy stays as it was (off on a fresh phone). */
    public static void install(Context context) {
        install(context, CURRENT_VERSION, SENSITIVE_VERSION);
    }

    public static void install(Context context, int versionCode, int sensitiveVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("sensitive_version", sensitiveVersion);
        shadowOf(context.getPackageManager()).installPackage(info);
        closeRunning();
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = PACKAGE;
        provider.name = HealthApp.class.getName();
        provider.authority = WIDGET + ";" + SKIN + ";" + SLEEP;
        Robolectric.buildContentProvider(HealthApp.class).create(provider);
    }

    /** Removes the package, its providers and its data, as uninstalling does. */
    public static void uninstall(Context context) {
        shadowOf(context.getPackageManager()).removePackage(PACKAGE);
        closeRunning();
        for (String authority : new String[]{WIDGET, SKIN, SLEEP}) {
            ShadowContentResolver.registerProviderInternal(authority, null);
        }
        context.deleteDatabase(DATABASE);
        prefs(context).edit().clear().commit();
    }

    /** An update or an uninstall stops the running providers first. */
    private static void closeRunning() {
        HealthApp running = (HealthApp) ShadowContentResolver.getProvider(uri("mark_record"));
        if (running != null) {
            running.helper.close();
        }
    }

    /** The user's privacy consent as the health app keeps it. */
    public static void setPrivacy(Context context, boolean granted) {
        prefs(context).edit().putBoolean(PRIVACY_STATE, granted).commit();
    }

    /** A row that the health app's own screens write; goes through the provider, which notifies. */
    public static Uri insert(Context context, String table, ContentValues values) {
        return context.getContentResolver().insert(uri(table), values);
    }

    /** Every row of a table, as stored. */
    public static Cursor rows(Context context, String table) {
        return context.getContentResolver().query(uri(table), null, null, null, null);
    }

    private static Uri uri(String table) {
        String authority = table.equals("skinpeeler") ? SKIN : table.equals("sleep") ? SLEEP : WIDGET;
        return Uri.parse("content://" + authority + "/" + table);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : SCHEMA) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("setSensitiveState".equals(method)) {
            setPrivacy(getContext(), true);
        } else if (!"getPrivacyState".equals(method)) {
            return null;
        }
        Bundle state = new Bundle();
        state.putBoolean(PRIVACY_STATE, prefs(getContext()).getBoolean(PRIVACY_STATE, false));
        return state;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = table(uri);
        switch (selection == null ? "" : selection) {
            case "query_mark_record":
                return db.rawQuery("SELECT * FROM mark_record WHERE TYPE = ?", selectionArgs);
            case "query_mark_target":
                return db.rawQuery("SELECT * FROM mark_target WHERE TYPE = ? ORDER BY _id DESC", selectionArgs);
            case "query_mark_target_all":
                return db.rawQuery("SELECT * FROM mark_target", null);
            case "query_mark_sort":
                return db.rawQuery("SELECT * FROM mark_sort WHERE WIDGET_ID = ? ORDER BY \"INDEX\"", selectionArgs);
            case "query_today_medicines":
                // Each plan that runs during today, with the time its dose was taken today (0: not yet).
                String start = String.valueOf(dayStart(0)), end = String.valueOf(dayStart(1));
                return db.rawQuery("SELECT p.*, IFNULL((SELECT MAX(r._id) FROM medicine_record r WHERE r.PLAN_KEY = p._id"
                                + " AND r._id >= ? AND r._id < ?), 0) AS RECORD_STAMP FROM medicine_plan p"
                                + " WHERE p.START_TIME < ? AND p.END_TIME >= ?",
                        new String[]{start, end, end, start});
            case "query_earliest_medicine":
                return db.rawQuery("SELECT START_TIME FROM medicine_plan ORDER BY START_TIME LIMIT 1", null);
            case "FIRST":
                return db.rawQuery("SELECT * FROM " + table + " ORDER BY _id DESC LIMIT 1", null);
            case "SELECTION_WIDGET":
                return cycleToday(db);
            default:
                return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    /** Today's place in the cycle, from the latest setting: phase (type 1..4), day and day within the phase. */
    private static Cursor cycleToday(SQLiteDatabase db) {
        MatrixCursor today = new MatrixCursor(new String[]{"type", "dayiy", "periodDayiy", "ovulatoryDayiy",
                "ovulatoryStartDayiy", "auntFloDays", "ovulatoryDays", "cycleDays"});
        try (Cursor setting = db.rawQuery("SELECT periodStart, auntFloDays, cycleDays FROM menstruation_setting"
                + " ORDER BY _id DESC LIMIT 1", null)) {
            if (!setting.moveToFirst()) {
                return today;
            }
            int flow = setting.getInt(1);
            int cycle = setting.getInt(2);
            LocalDate first = Instant.ofEpochMilli(setting.getLong(0)).atZone(ZoneId.systemDefault()).toLocalDate();
            int day = (int) Math.floorMod(ChronoUnit.DAYS.between(first, LocalDate.now()), (long) cycle);
            // Ovulation 14 days before the next period; the fertile window runs from 5 days before it, 10 days.
            int ovulation = cycle - 14;
            int windowStart = Math.max(flow, ovulation - 5);
            int window = Math.min(10, cycle - windowStart);
            int[] phaseEnds = {flow, windowStart, windowStart + window};
            int type = 1;
            int phaseStart = 0;
            while (type < 4 && day >= phaseEnds[type - 1]) {
                phaseStart = phaseEnds[type - 1];
                type++;
            }
            today.addRow(new Object[]{type, day, day - phaseStart + 1, ovulation, windowStart, flow, window, cycle});
        }
        return today;
    }

    private static long dayStart(int plusDays) {
        return LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = insertRow(helper.getWritableDatabase(), table, values);
        changed(table);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insertRow(db, table, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed(table);
        return values.length;
    }

    /** Column names are quoted, as mark_sort has one named INDEX. */
    private static long insertRow(SQLiteDatabase db, String table, ContentValues values) {
        if (table.equals("sleep")) {
            values = withSleepTotals(values);
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            columns.append(columns.length() == 0 ? "\"" : ", \"").append(column).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        try (SQLiteStatement insert = db.compileStatement(
                "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
            int index = 1;
            for (String column : values.keySet()) {
                DatabaseUtils.bindObjectToProgram(insert, index++, values.get(column));
            }
            return insert.executeInsert();
        }
    }

    /** What the health app works out from a night's stage lists: durations, totals, date and stamp. */
    private static ContentValues withSleepTotals(ContentValues night) {
        ContentValues row = new ContentValues(night);
        long asleep = 0;
        for (String stage : STAGES) {
            long duration = 0;
            String list = night.getAsString(stage + "_SLEEP_LIST");
            try {
                JSONArray spans = new JSONArray(list == null || list.equals("null") ? "[]" : list);
                for (int i = 0; i < spans.length(); i++) {
                    JSONObject span = spans.getJSONObject(i);
                    duration += span.getLong("exitTime") - span.getLong("enterTime");
                }
            } catch (JSONException e) {
                duration = 0;
            }
            row.put(stage + "_SLEEP_DURATION", duration);
            asleep += stage.equals("AWAKE") ? 0 : duration;
        }
        long enter = night.containsKey("ENTER_TIME") ? night.getAsLong("ENTER_TIME") : 0;
        long exit = night.containsKey("EXIT_TIME") ? night.getAsLong("EXIT_TIME") : 0;
        // Sleep of three hours or less counts as a nap.
        boolean nap = exit - enter <= 3 * 3600 * 1000L;
        row.put("TOTAL_DURATION", asleep);
        row.put("CHARVIEW_TOTAL_DURATION", exit - enter);
        row.put("NIGHT_SLEEP_TOTAL", nap ? 0 : asleep);
        row.put("NAP_TOTAL", nap ? asleep : 0);
        row.put("DATE", Instant.ofEpochMilli(exit).atZone(ZoneId.systemDefault()).toLocalDate().toString());
        row.put("TIMESTAMP", System.currentTimeMillis());
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if ("delete_mul_sort".equals(selection)) {
            // [widget id, create time]: the widget's sort rows created before that time go.
            count = db.delete("mark_sort", "WIDGET_ID = ? AND CREATE_TIME < ?", selectionArgs);
        } else if (table.equals("medicine_record") && selection == null) {
            // [plan SERVER_ID, PLAN_KEY, RECORD_STAMP]: undoes that dose.
            count = db.delete("medicine_record", "_id = ? AND PLAN_KEY = ? AND PLAN_KEY IN"
                            + " (SELECT _id FROM medicine_plan WHERE SERVER_ID = ?)",
                    new String[]{selectionArgs[2], selectionArgs[1], selectionArgs[0]});
        } else {
            count = db.delete(table, selection, selectionArgs);
        }
        if (count > 0) {
            changed(table);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the widgets never update the health app's tables");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** Notifies the exact URIs the widgets observe; a taken dose changes today's plan list. */
    private void changed(String table) {
        getContext().getContentResolver().notifyChange(uri(table), null);
        if (table.equals("medicine_record")) {
            getContext().getContentResolver().notifyChange(uri("medicine_plan"), null);
        }
    }
}
