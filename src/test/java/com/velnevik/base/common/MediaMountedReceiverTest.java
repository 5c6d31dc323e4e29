/*
 * Sends the receiver's app-start intent to the Robolectric application. It checks that log4j's
 * root logger ends up at ERROR level with a LogCatAppender as its first appender.
 */
package com.velnevik.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mindpipe.android.logging.log4j.LogCatAppender;

@RunWith(RobolectricTestRunner.class)
public class MediaMountedReceiverTest {

    @Test
    public void theAppStartSetsLog4jToErrorsOnLogcat() {
        new MediaMountedReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(MediaMountedReceiver.ACTION_APP_START));
        Logger root = Logger.getRootLogger();
        assertEquals(Level.ERROR, root.getLevel());
        // Only the first appender is checked, and nextElement throws if the root logger has none.
        assertTrue(root.getAllAppenders().nextElement() instanceof LogCatAppender);
    }
}
