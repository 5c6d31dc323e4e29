/*
 * Checks that the sound switch on SoundSetingActivity silences new-message sounds while vibration
 * goes on. It counts MediaPlayers through Robolectric's create listener and sends a ring-alert
 * message through ServerMessageProcessor after each change. Each switch tap is checked against the
 * stored value "0" or "1".
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.service.core.ServerMessageProcessor;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.SoundSetingActivity;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoundSetingActivityTest {
    /**
     * Counts every MediaPlayer created during the test; it is an instance field, so each test
     * starts from zero.
     */
    private final AtomicInteger players = new AtomicInteger();

    @Before
    public void setUp() {
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        ICContext.getInstance().setAndroidContext(RuntimeEnvironment.getApplication());
        // Registered before the activity is built, so players created at any point in the test are
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
    }

    /** A message from the server that asks the client to ring. */
    private static void alertArrives() {
        // Sends a Ping_Response message whose indication asks for the alert ring; it is handled
        // synchronously, so the counts can be read right after.
        new ServerMessageProcessor().process(IcolleagueProtocol.Message.newBuilder()
                .setType(IcolleagueProtocol.MSG.Ping_Response)
                .setIndication(IcolleagueProtocol.Indication.newBuilder().setRing(IcolleagueProtocol.Ring.alert))
                .build());
    }

    @Test
    public void soundOffStopsTheNewMessageSoundButNotTheVibration() {
        SoundSetingActivity a = Robolectric.buildActivity(SoundSetingActivity.class).setup().get();
        ToggleButton sound = (ToggleButton) a.findViewById(R.id.sound_toggle);
        assertTrue(sound.isChecked());
        // Sound and vibration both start on for a fresh cache.
        assertTrue(((ToggleButton) a.findViewById(R.id.vibration_toggle)).isChecked());

        Touches.tap(sound);
        assertEquals("0", CacheUtil.getInstance().getSound());
        alertArrives();
        // With sound off, the alert creates no player.
        assertEquals(0, players.get());
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration still runs for the same alert.
        assertTrue(shadowOf(vibrator).isVibrating());

        Touches.tap(sound);
        assertEquals("1", CacheUtil.getInstance().getSound());
        alertArrives();
        // With sound back on, one alert creates exactly one player.
        assertEquals(1, players.get());
    }
}
