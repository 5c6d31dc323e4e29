/*
 * Builds SettingActivity against a MineServer after loading the assets config, and checks the
 * station and lock-type labels, turning push on, and the screens that the settings rows open. The
 * station's stored value must match what the web apps read. The push state is checked only after
 * the activity has been paused and stopped.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.SettingActivity;
import com.velnevik.icolleague2.cmp.mine.activity.SettingPwdTypeActivity;
import com.velnevik.icolleague2.cmp.mine.activity.SoundSetingActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.ui.pattern.LockCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MineServer s;

    @Before
    public void setUp() throws Exception {
        s = new MineServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void settingsShowTheStationAndLockTypeAndSwitchPushOn() throws Exception {
        // Lock type "1" has to show as the label "PIN码".
        LockCache.setLockPwdType(RuntimeEnvironment.getApplication(), "1");
        // The default station and the custom system-setup rows both come from this parsed config,
        // so it must be loaded before the activity is built.
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication()); // the assets config, as at start
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        assertEquals("深圳(SHENZHEN)", ((TextView) a.findViewById(R.id.air_tv)).getText().toString());
        // the default station is stored where the web apps' "terminal" reads it
        assertEquals("深圳####SHENZHEN####SZX####ZGSZ", CacheUtil.getInstance().getAppData("mine_air_station"));
        assertEquals("PIN码", ((TextView) a.findViewById(R.id.fast_pwd_tv)).getText().toString());

        ToggleButton push = (ToggleButton) a.findViewById(R.id.setting_toggle);
        // Push starts off for a fresh user; the tap turns it on, and a dialog stays open until the
        // request that goes with it ends.
        assertFalse(push.isChecked());
        Touches.tap(push);
        MineServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The stored push state is read only after pause and stop, which is the point where this
        // test expects the setting to be saved.
        c.pause().stop();
        assertTrue(CacheUtil.getInstance().getPushState("u1001"));

        Touches.tap(a.findViewById(R.id.set_fast_pwd_layout));
        // The lock-type row opens SettingPwdTypeActivity.
        assertEquals(SettingPwdTypeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the config's system-setup items open the screens they name
        TextView sound = (TextView) ((ViewGroup) a.findViewById(R.id.setting_custom_layout)).getChildAt(1);
        // Child 1 of the custom layout is the first config item, "声音设置", and tapping it must open
        // SoundSetingActivity.
        assertEquals("声音设置", sound.getText().toString());
        Touches.tap(sound);
        assertEquals(SoundSetingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
