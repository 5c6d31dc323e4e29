/*
 * Launches AboutActivity with Robolectric and checks two texts: the header title reads 关于, and the
 * version line reads 版本 followed by the installed version, 1.0 here.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", ((TextView) a.findViewById(R.id.header_bar_tv_title)).getText().toString());
        assertEquals("版本 1.0", ((TextView) a.findViewById(R.id.about_version_tv)).getText().toString());
    }
}
