package com.velnevik.icolleague2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.mindpipe.android.logging.log4j.LogCatAppender;

/** The app's start configures the library's log (log4j: errors to logcat). */
@RunWith(RobolectricTestRunner.class)
public class ICApplicationTest {

    @Test
    public void theAppStartConfiguresTheLibrarysLog() {
        // the APP_START sent by the app's start is still waiting on the main looper
        LogManager.resetConfiguration();
        ShadowLooper.idleMainLooper();
        Logger root = Logger.getRootLogger();
        assertEquals(Level.ERROR, root.getLevel());
        assertTrue(root.getAllAppenders().nextElement() instanceof LogCatAppender);
    }
}
