/*
 * Declares start and stop of the message manager, with and without an Android Context.
 */
package com.velnevik.icolleague2.cmp.message.service;

import android.content.Context;

public interface IMessageManagerService {

    void startMessageManagerService();
    void stopMessageManagerService();
    void startMessageManagerService(Context context);
    void stopMessageManagerService(Context context);
}
