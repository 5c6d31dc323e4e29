/*
 * Logging contract with one pair of methods per severity, verbose, debug, info, warn and error;
 * each pair takes a tag and a message, optionally with a throwable, and returns an int.
 */
package com.velnevik.icolleague2.view.photoview.log;

public interface Logger {

    int v(final String tag, final String msg);

    int v(final String tag, final String msg, final Throwable tr);

    int d(final String tag, final String msg);

    int d(final String tag, final String msg, final Throwable tr);

    int i(final String tag, final String msg);

    int i(final String tag, final String msg, final Throwable tr);

    int w(final String tag, final String msg);

    int w(final String tag, final String msg, final Throwable tr);

    int e(final String tag, final String msg);

    int e(final String tag, final String msg, final Throwable tr);
}
