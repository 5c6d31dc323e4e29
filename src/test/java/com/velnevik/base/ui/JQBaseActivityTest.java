/*
 * Drives the base activity's title bar and slide tabs through a test activity that builds its
 * layout in code. TabsActivity adds two tabs and acts as their listener, so the base class asks it
 * for each tab's page fragment and tells it which tab is selected. The tests tap tabs and swipe
 * the pager, then check the selected tab, the pages, the title and the Up button.
 * ShadowLooper.idleMainLooper runs the work that the fragments and the pager post before each
 * check.
 */
package com.velnevik.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.base.R;
import com.velnevik.icolleague2.Touches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JQBaseActivityTest {

    /** A page: shows the text of its tab; it takes the Up button when asked to. */
    public static class Page extends JQBaseFragment {
        /**
         * When true, the page consumes the Up click, so the activity stays open.
         */
        boolean takesUp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            // The text comes from the arguments set in newFragment, so each page shows its own
            // tab's label.
            view.setText(getArguments().getCharSequence("text"));
            return view;
        }

        @Override
        public boolean onUpIndicatorClick(int index) {
            return takesUp;
        }
    }

    /**
     * Lays out the three ids the base class works with: a vertical parent, the tab widget 100 px
     * high, and the content frame filling the rest through weight 1 and zero height.
     */
    public static class TabsActivity extends JQBaseActivity {
        final List<String> selected = new ArrayList<>();
        SlideTab tabs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout host = new LinearLayout(this);
            host.setId(R.id.jq_fragment_parent);
            host.setOrientation(LinearLayout.VERTICAL);
            SlideTabWidget widget = new SlideTabWidget(this);
            widget.setId(R.id.jq_tab_bar_widget);
            host.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.jq_tab_bar_content);
            host.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(host);
            // The title set here is expected in the view with id jq_title, which is not part of
            // this layout.
            setTitle("通知");
            addUpIndicator(1, android.R.drawable.ic_menu_revert);
            // getSlideTab is given the parent's id, and the tabs it returns fill the widget and
            // the pager placed in the content frame.
            tabs = getSlideTab(R.id.jq_fragment_parent);
            // The activity is each tab's listener, so onTabSelected and newFragment below are
            // called for both tabs.
            tabs.addTab(tabs.newTab().setText("待办").setTabListener(this));
            tabs.addTab(tabs.newTab().setText("已办").setTabListener(this));
        }

        @Override
        public void onTabSelected(SlideTab.Tab tab) {
            // Records the label of every selection in order, so the test can check which
            // selections happened and when.
            selected.add(tab.getText().toString());
        }

        @Override
        public Fragment newFragment(SlideTab.Tab tab) {
            Page page = new Page();
            Bundle args = new Bundle();
            // Each page reads its tab label plus "列表", for example "待办列表".
            args.putCharSequence("text", tab.getText() + "列表");
            page.setArguments(args);
            return page;
        }
    }

    private static TextView pageText(TabsActivity activity, int position) {
        // support-v4 wraps a fragment's view in a frame
        View view = activity.tabs.getTabFragment(activity.tabs.getTabAt(position)).getView();
        // The first child of that frame is the TextView made in onCreateView.
        return (TextView) ((ViewGroup) view).getChildAt(0);
    }

    @Test
    public void showsTheTitleAndTheSlideTabsWithTheirPages() {
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity activity = controller.get();
        // Fragment transactions and pager setup are posted to the main looper, so they are run
        // here before anything is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("通知", ((TextView) activity.findViewById(R.id.jq_title)).getText().toString());

        SlideTabWidget widget = (SlideTabWidget) activity.findViewById(R.id.jq_tab_bar_widget);
        assertEquals(2, widget.getChildCount());
        assertEquals("待办", ((TextView) widget.getChildAt(0)).getText().toString());
        // The first tab starts out selected, and that selection is the first entry in selected.
        assertTrue(widget.getChildAt(0).isSelected());
        assertEquals("待办列表", pageText(activity, 0).getText().toString());

        // Tapping the second tab moves the pager to item 1 and makes that tab the selected one.
        Touches.tap(widget.getChildAt(1));
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.jq_tab_bar_content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertSame(activity.tabs.getTabAt(1), activity.tabs.getSelectedTab());
        assertFalse(widget.getChildAt(0).isSelected());
        assertEquals("已办列表", pageText(activity, 1).getText().toString());
        // Both selections are recorded in order, the initial one and the tap.
        assertEquals("[待办, 已办]", activity.selected.toString());

        // swiping the pager selects the tab too
        pager.setCurrentItem(0);
        // Changing the pager directly must select the matching tab too.
        ShadowLooper.idleMainLooper();
        assertSame(activity.tabs.getTabAt(0), activity.tabs.getSelectedTab());

        // another screen with slide tabs shows its pages in its own pager as well
        TabsActivity second = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = second.tabs.getTabFragment(second.tabs.getTabAt(0)).getView();
        // The page's parent is the pager inside this second activity's own content frame.
        assertSame(((ViewGroup) second.findViewById(R.id.jq_tab_bar_content)).getChildAt(0), page.getParent());
    }

    @Test
    public void theUpButtonGoesToTheVisiblePageFirstThenFinishes() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The Up indicator added in onCreate is the first child of the left container.
        View up = ((ViewGroup) activity.findViewById(R.id.jq_left_container)).getChildAt(0);
        ((Page) activity.tabs.getTabFragment(activity.tabs.getTabAt(0))).takesUp = true;
        // The visible page claims the click, so the activity does not finish.
        Touches.tap(up);
        assertFalse(activity.isFinishing());
        ((Page) activity.tabs.getTabFragment(activity.tabs.getTabAt(0))).takesUp = false;
        // Once no page claims the click, the activity finishes itself.
        Touches.tap(up);
        assertTrue(activity.isFinishing());
    }
}
