/*
 * Content provider that exposes the SQLite table locktbl, opened through LockDBOpenHelper, under a
 * single authority. A static UriMatcher maps the bare password path to code 1 and
 * password/<number> to code 2. Query, delete and update use the caller's selection as-is for code
 * 1 and add a rowid filter for code 2; insert accepts only code 1. Database errors are caught and
 * returned as a null cursor, a null URI or a count of -1, but an unmatched URI in query, delete or
 * update escapes as IllegalArgumentException.
 */
package com.velnevik.ui.pattern;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LockDBProvider extends ContentProvider {
    public final static String LOCK_MATCH_URL_AUTHORITY = "com.velnevik.ui.patternlock.match";
    public final static String LOCK_MATCH_URL_PATH_ONE = "password";
    public final static String LOCK_MATCH_URL_PATH_TWO = "password/#";

    /**
     * URIs that match neither pattern yield NO_MATCH, which every operation treats as an unknown
     * URI.
     */
    private static UriMatcher matcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        matcher.addURI(LOCK_MATCH_URL_AUTHORITY, LOCK_MATCH_URL_PATH_ONE, 1);
        matcher.addURI(LOCK_MATCH_URL_AUTHORITY, LOCK_MATCH_URL_PATH_TWO, 2);
    }

    private LockDBOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new LockDBOpenHelper(getContext());
        return (helper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String where = null;
        switch (matcher.match(uri)) {
            case 1:
                where = selection;
                break;
            case 2:
                where = whereWithId(uri, selection);
                break;
            default:
                // Thrown before the try block, so the caller gets the exception rather than a null
                // cursor.
                throw new IllegalArgumentException("未知uri" + uri);
        }

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (null != db) {
                c = db.query("locktbl", projection, where,
                        selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String whereWithId(Uri uri, String selection) {
        // Takes the number from the last path segment and wraps any non-empty selection in
        // parentheses, so an OR inside it cannot widen the match; for .../password/5 with
        // selection pattern_id = ? the result is rowid=5 AND (pattern_id = ?).
        String where = "rowid=" + ContentUris.parseId(uri);
        if (selection != null && selection.length() > 0) {
            where += " AND (" + selection + ")";
        }
        return where;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        SQLiteDatabase db = null;

        try {
            // The throw sits inside the try, so an unsupported URI, including the password/# form,
            // is caught here and reported as a null return.
            if (matcher.match(uri) != 1) {
                throw new IllegalArgumentException("未知uri" + uri);
            }
            db = helper.getWritableDatabase();
            long stuId = db.insert("locktbl", null, values);

            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces a
            // result URI; an id of 7 gives .../password/7.
            if (stuId > 0) {
                ret = ContentUris.withAppendedId(uri, stuId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 reports a caught database exception; an unknown URI throws before the try block
        // instead.
        int ret = -1;
        SQLiteDatabase db = null;
        String where = null;

        switch (matcher.match(uri)) {
            case 1:
                where = selection;
                break;
            case 2:
                where = whereWithId(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("未知uri" + uri);
        }

        try {
            db = helper.getWritableDatabase();
            ret = db.delete("locktbl", where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int ret = -1;
        SQLiteDatabase db = null;
        String where = null;

        switch (matcher.match(uri)) {
            case 1:
            case 2:
                where = (matcher.match(uri) == 2) ? whereWithId(uri, selection) : selection;
                try {
                    db = helper.getWritableDatabase();
                    ret = db.update("locktbl", values, where,
                            selectionArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                throw new IllegalArgumentException("未知uri" + uri);
        }

        return ret;
    }


}
