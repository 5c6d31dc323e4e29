/*
 * Checks the helper's lookup of resource ids by name and its stored settings. The settings reads
 * fall back to defaults when a key is missing or has been cleared.
 */
package com.velnevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnevik.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UIHelplerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourceIdsAreFoundByTheirNames() {
        // The names are given as one comma-separated string, and the map is keyed by each name.
        Map<String, Integer> ids = UIHelpler.getSourceIDS(context, R.drawable.class, "jq_uncompress_folder,f001");
        assertEquals(2, ids.size());
        assertEquals(R.drawable.jq_uncompress_folder, ids.get("jq_uncompress_folder").intValue());
        assertEquals(R.drawable.f001, ids.get("f001").intValue());
        assertEquals(R.layout.jq_main_layout, UIHelpler.getSourceID(R.layout.class, "jq_main_layout"));
        // A name with no matching field gives 0 instead of throwing.
        assertEquals(0, UIHelpler.getSourceID(R.layout.class, "no_such_layout"));
    }

    @Test
    public void aMissingSettingGivesTheDefault() {
        // A missing text setting reads as the empty string, and a missing boolean reads as true.
        assertEquals("", UIHelpler.getRecord(context, "settings", "name"));
        assertTrue(UIHelpler.getBooleanRecord(context, "settings", "sound"));
        UIHelpler.addSetting(context, "settings", "name", "张三");
        UIHelpler.addBoolean(context, "settings", "sound", false);
        assertEquals("张三", UIHelpler.getRecord(context, "settings", "name", "x"));
        assertFalse(UIHelpler.getBooleanRecord(context, "settings", "sound"));
        // clearRecord works on an editor from getEditor, and afterwards the four-argument
        // getRecord returns its default "x".
        UIHelpler.clearRecord(UIHelpler.getEditor(context, "settings"), "name");
        assertEquals("x", UIHelpler.getRecord(context, "settings", "name", "x"));
    }
}
