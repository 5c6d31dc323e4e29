/*
 * Checks which drawable LockAdapter gives each grid cell for a stored pattern string: shownIn
 * builds the cell's view and reads, through Robolectric's shadow, the resource id its image was
 * created from.
 */
package com.velnevik.ui.pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockAdapterTest {

    private int shownIn(LockAdapter adapter, int cell) {
        ImageView iv = (ImageView) adapter.getView(cell, null, null).findViewById(R.id.item_setlock_little_iv);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storedValuesCountFromOneAndMarkTheirCells() {
        LockAdapter adapter = new LockAdapter(RuntimeEnvironment.getApplication());
        // Values count from one: "1,5" marks cells 0 and 4, and an empty string marks none.
        adapter.setmPwd("1,5");
        assertEquals(R.drawable.jq_lock_click_little, shownIn(adapter, 0));
        assertEquals(R.drawable.jq_lock_click_little, shownIn(adapter, 4));
        assertEquals(R.drawable.jq_lock_original_little, shownIn(adapter, 1));
        adapter.setmPwd("");
        assertEquals(R.drawable.jq_lock_original_little, shownIn(adapter, 4));
    }
}
