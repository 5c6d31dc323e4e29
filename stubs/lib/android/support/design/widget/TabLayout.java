/*
 * Stand-in for the design library's TabLayout (android.support.design.widget), which no registry
 * serves for this support-v4 version. Written from the app's calls only: a horizontal, scrollable
 * strip with one tab per page of a ViewPager. Tapping a tab shows its page, the tab of the current
 * page is marked selected (its views take their selected state) and underlined.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the design library's TabLayout, this stub reads none of its XML attributes, such as
 * tabMode or the indicator's colour and height. It also moves the underline straight to the
 * selected tab, without the library's sliding animation.
 */
public class TabLayout extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;

    private final Strip strip;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private ViewPager viewPager;
    private boolean scrollable;
    private int selected = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // the pager keeps one page-change listener only (the app sets its own), so the strip
        // follows the pager's current page before each draw
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewPager != null && viewPager.getCurrentItem() != selected) {
                    select(viewPager.getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(i);
            CharSequence title = adapter.getPageTitle(i);
            // Titles go into a plain TextView with default styling, where the library styles tab
            // text from its tabTextAppearance and tabTextColor attributes.
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(title == null ? "" : title);
            tab.view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tabs.add(tab);
            strip.addView(tab.view, tabParams());
        }
        select(pager.getCurrentItem());
    }

    public void setTabMode(int mode) {
        scrollable = mode == MODE_SCROLLABLE;
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabParams());
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    private LinearLayout.LayoutParams tabParams() {
        if (scrollable) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
        if (position >= 0 && position < tabs.size()) {
            View v = tabs.get(position).view;
            smoothScrollTo(Math.max(0, v.getLeft() - (getWidth() - v.getWidth()) / 2), 0);
        }
        strip.invalidate();
    }

    public final class Tab {
        private final int position;
        private final FrameLayout view;

        private Tab(int position) {
            this.position = position;
            view = new FrameLayout(getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(Tab.this.position);
                    }
                    select(Tab.this.position);
                }
            });
        }

        public Tab setCustomView(View custom) {
            view.removeAllViews();
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            view.addView(custom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setSelected(position == selected);
            return this;
        }
    }

    /** The row of tabs; draws the line under the selected one. */
    private final class Strip extends LinearLayout {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            // The underline colour is fixed here, where the library's TabLayout takes it from its
            // tabIndicatorColor attribute.
            paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selected >= 0 && selected < getChildCount()) {
                View v = getChildAt(selected);
                // The underline is a fixed 2dp high, where the library's uses its
                // tabIndicatorHeight attribute.
                int h = (int) (2 * getResources().getDisplayMetrics().density);
                canvas.drawRect(v.getLeft(), getHeight() - h, v.getRight(), getHeight(), paint);
            }
        }
    }
}
