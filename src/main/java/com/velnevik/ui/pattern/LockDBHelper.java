/*
 * Static wrappers that read and write per-package pattern-lock records through a content resolver,
 * each aimed at the single URI in MATCH_URL, which the provider in this package matches as its
 * whole-table path. setPattern inserts a row and, when that insert yields no URI, falls back to
 * updatePattern, which changes only is_open. Every method catches its own exceptions and reports
 * failure through a default value: -1 for row counts, false for the open flag and an empty string
 * for the password.
 */
package com.velnevik.ui.pattern;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class LockDBHelper {
    /**
     * The path has no trailing id, so the provider handles it as the whole-table form, and any row
     * filter has to come from the selection argument.
     */
    public static String MATCH_URL = "content://com.velnevik.ui.patternlock.match/password";

    /**
     * set password; falls back to updating the open flag when the insert fails
     */
    public static void setPattern(Context context, String packageName, String patternPassword, boolean isOpen) {
        // Stays null when the resolver throws or the provider returns no URI, which it does when
        // the insert gives no positive row id; null is what triggers the update fallback below.
        Uri insert = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            ContentValues values = new ContentValues();
            values.put("pattern_id", packageName);
            values.put("pattern_password", patternPassword);
            values.put("is_open", isOpen ? 1 : 0);
            insert = resolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback writes only is_open for rows whose pattern_id equals packageName, so the
        // password passed in is not stored on this path, and the update's result is not used.
        if (null == insert) {
            updatePattern(context, packageName, isOpen);
        }
    }

    /**
     * update whether the lock is open
     */
    public static int updatePattern(Context context, String packageName, boolean isOpen) {
        // -1 means an exception was caught; otherwise this is the provider's count of changed
        // rows, which is 0 when no row has this pattern_id.
        int update = -1;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            ContentValues values = new ContentValues();
            values.put("is_open", isOpen ? 1 : 0);

            String where = " pattern_id = ? ";
            String[] selectionArgs = {packageName};
            update = resolver.update(uri, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return update;
    }

    /**
     * delete password
     */
    public static int deletePattern(Context context, String packageName) {
        // -1 means an exception was caught; otherwise this is the number of rows removed for this
        // pattern_id.
        int delete = -1;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            String where = "pattern_id = ? ";
            String[] selectionArgs = {packageName};
            delete = resolver.delete(uri, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }

    public static int clearPattern(Context context) {
        int delete = -1;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            // A null selection with null args removes every row in the table.
            delete = resolver.delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }

    /**
     * query whether open the lock control
     */
    public static boolean isOpenPattern(Context context, String packageName) {
        boolean patternPasswrod = false;
        Cursor c = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            String where = " pattern_id = ? ";
            String[] selectionArgs = {packageName};
            c = resolver.query(uri, null, where, selectionArgs, null);

            // Returning here still runs the finally block, which closes a cursor that is non-null
            // but empty.
            if (null == c || c.getCount() <= 0) {
                return patternPasswrod;
            }

            String[] columnNames = c.getColumnNames();
            while (c.moveToNext()) {
                for (String columnName : columnNames) {
                    // Logs each column of each matching row, printing asterisks in place of the
                    // pattern_password value.
                    Log.i("info", columnName + ":" + (columnName.equals("pattern_password") ? "***" : c.getString(c.getColumnIndex(columnName))));
                    if (columnName.equals("is_open")) {
                        int position = c.getColumnIndexOrThrow(columnName);
                        // Only a stored 1 counts as open; with several matching rows, the last row
                        // read decides the result.
                        patternPasswrod = (1 == c.getInt(position) ? true : false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return patternPasswrod;
    }

    /**
     * query password
     */
    public static String queryPattern(Context context, String packageName) {
        String patternPasswrod = "";
        Cursor c = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            String where = " pattern_id = ? ";
            String[] selectionArgs = {packageName};
            c = resolver.query(uri, null, where, selectionArgs, null);

            if (null == c || c.getCount() <= 0) {
                return patternPasswrod;
            }

            String[] columnNames = c.getColumnNames();
            while (c.moveToNext()) {
                for (String columnName : columnNames) {
                    Log.i("info", columnName + ":" + (columnName.equals("pattern_password") ? "***" : c.getString(c.getColumnIndex(columnName))));
                    if (columnName.equals("pattern_password")) {
                        int position = c.getColumnIndexOrThrow(columnName);
                        // With several matching rows, the password from the last row read is the
                        // one returned.
                        patternPasswrod = c.getString(position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return patternPasswrod;
    }
}
