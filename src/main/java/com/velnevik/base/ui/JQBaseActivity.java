/*
 * Base activity that wraps every screen in a shared frame holding a title bar, left and right
 * indicator areas and a content container. onCreate installs the frame layout, and later
 * setContentView calls place the subclass layout inside the content container instead of replacing
 * the frame. Indicator buttons added to the title bar send their clicks to attached
 * JQBaseFragments that are visible, and the activity falls back to its own behavior when none
 * handles the event. Request agents are created lazily with this activity as callback, so network
 * results arrive in the onRequestTask methods, and any agents that were made are cancelled in
 * onDestroy.
 */
package com.velnevik.base.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnevik.base.R;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqRequestAgentFactory;
import com.velnevik.base.network.JqRequestCallback;
import com.velnevik.base.network.JqResponse;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class JQBaseActivity extends FragmentActivity implements JqRequestCallback, SlideTab.SlideTabListener {
    /**
     * Created lazily by getJqRequestAgent and null until then, which lets onDestroy skip
     * cancelling an agent that was never built.
     */
    protected JqRequestAgent jqRequestAgent;
    /**
     * One field shared by all three getJqHttpsRequestAgent overloads, so the first overload called
     * decides how the agent is built and later calls return that agent unchanged.
     */
    protected JqRequestAgent jqHttpsRequestAgent;
    /**
     * Key in the private "velnevik" preferences holding the orientation restored in onCreate.
     */
    protected static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
    /**
     * Named after the runtime subclass, so log lines show the concrete activity.
     */
    protected final Logger logger = Logger.getLogger(this.getClass());

    private SharedPreferences sharedPref;
    private SlideTab mSlideTab;
    private ActionBarTabImpl mActionBarTab;

    /**
     * Toggle buttons keyed by menu id, so setToggleCheckState can find them later; adding a second
     * toggle with the same id replaces the stored entry while both buttons stay in the layout.
     */
    private SparseArray<ToggleButton> toggles = new SparseArray<ToggleButton>(2);
    // support-v4 r7's FragmentManager has no getFragments(): the fragments are noted as they attach
    private final List<Fragment> attachedFragments = new ArrayList<Fragment>();

    /**
     * Once setTitleBarOverlayMode sets it, nothing here clears it, and while it is true
     * setTitleBarBackground does nothing.
     */
    private boolean overlayMode;// 主要设置浮动模式，即将titleBar浮动在内容之上

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the orientation lookup below, since every private-prefs read goes
        // through this "velnevik" file.
        sharedPref = getSharedPreferences("velnevik", MODE_PRIVATE);
        // Only subclasses that override isSupportOrientationChanged to return true get the saved
        // orientation; if none was saved, portrait is used.
        if (isSupportOrientationChanged()) {
            int orientation = sharedPref.getInt(SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(orientation);
        }
        // jq_content does not exist yet at this point, so the overridden setContentView falls
        // through to super and installs the frame; a subclass calling setContentView after
        // super.onCreate gets its layout placed inside jq_content.
        setContentView(R.layout.jq_main_layout);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The contains check keeps a fragment from being listed twice if it attaches again; list
        // order is attach order, which decides which visible fragment the indicator dispatch asks
        // first.
        if (!attachedFragments.contains(fragment)) {
            attachedFragments.add(fragment);
        }
    }

    /**
     * Defaults to false, so the orientation stored under SCREEN_ORIENTATION is ignored unless a
     * subclass returns true.
     */
    protected boolean isSupportOrientationChanged() {
        return false;
    }

    /**
     * Returns null if called before onCreate has opened the preferences file.
     */
    public SharedPreferences getPrivateShared() {
        return sharedPref;
    }

    @Override
    public void setTitle(int titleId) {
        // The title lives in the frame's jq_title view rather than the window title, so this works
        // only after onCreate has installed the frame layout.
        TextView textview = (TextView) findViewById(R.id.jq_title);
        textview.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textview = (TextView) findViewById(R.id.jq_title);
        textview.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // This lookup tells the first call, from onCreate, which installs the frame, apart from
        // later calls, which swap the content inside the frame.
        if (findViewById(R.id.jq_content) == null) {
            super.setContentView(layoutResID);
        } else {
            ViewGroup container = (ViewGroup) findViewById(R.id.jq_content);
            // Old content is removed first so each call replaces the screen instead of stacking
            // layouts in the container.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // Passing the container as root attaches the inflated views to it directly.
            getLayoutInflater().inflate(layoutResID, container);
        }
    }

    @Override
    public void setContentView(View view) {
        // Fills the content area by default, matching the inflated-layout path.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (findViewById(R.id.jq_content) == null) {
            super.setContentView(view, params);
        } else {
            ViewGroup container = (ViewGroup) findViewById(R.id.jq_content);
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(view, params);
        }
    }

    /**
     * Builds a borderless wrap-content icon button; the caller attaches the click behavior and
     * chooses the left or right container.
     */
    private ImageButton createIndicatorButton(final int menuId, final int iconId) {
        final ImageButton imageButton = new ImageButton(this);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        imageButton.setImageResource(iconId);// 设置图标
        imageButton.setBackgroundResource(android.R.color.transparent);
        return imageButton;
    }

    /**
     * @see JQBaseFragment#onUpIndicatorClick(int)
     */
    protected boolean onUpIndicatorClick(int index) {
        List<Fragment> fragments = attachedFragments;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only the first visible JQBaseFragment in attach order is asked, and its answer
                // is returned as is, even false; later visible fragments are not consulted.
                if (fragment.isVisible() && fragment instanceof JQBaseFragment) {
                    return ((JQBaseFragment) fragment).onUpIndicatorClick(index);
                }
            }
        }
        // Returning false here makes the up button finish the activity.
        return false;
    }

    /**
     * 由子类重写用于支持生成HOME图标的Intent
     */
    protected Intent getHomeActivityIntent() {
        // Null by default, so a home indicator click that no fragment handles does nothing unless
        // a subclass supplies an intent.
        return null;
    }

    /**
     * 当需要隐藏标题时，用于隐藏标题栏
     */
    protected void setTitleBarShow(boolean isShow) {
        // title_container comes from the frame layout installed in onCreate, hence the exception
        // when it is absent.
        View titleView = findViewById(R.id.title_container);
        if (titleView == null) {
            throw new RuntimeException("You must call super onCreate() before set title transparent.");
        }
        // GONE rather than INVISIBLE, so the bar stops taking up space.
        titleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /*
     * 让标题和内容重叠在一起
     */
    protected void setTitleBarOverlayMode() {
        View titleView = findViewById(R.id.title_container);
        if (titleView == null) {
            throw new RuntimeException("You must call super onCreate() before set title transparent.");
        }
        // The flag makes this run once; a second call leaves the layout as it is.
        if (overlayMode == false) {
            overlayMode = true;
            RelativeLayout parent = ((RelativeLayout) titleView.getParent());
            // The title view is removed here and added back at the end so it becomes the last
            // child of the RelativeLayout, which draws it above the content.
            parent.removeView(titleView);

            View contentView = findViewById(R.id.jq_content);
            if (contentView == null) {
                throw new RuntimeException("You must call super onCreate() before set overlay mode.");
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            // Clearing the BELOW rule with 0 and aligning to the parent top makes the content
            // start at the top edge, underneath the title bar instead of below it.
            params.alignWithParent = true;
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentView.setLayoutParams(params);

            parent.addView(titleView);
        }
    }

    /*
     * 让title栏透明，主要用于沉浸式风格
     */
    protected void setTitleBarTransparent(int color, float alpha) {
        View titleView = findViewById(R.id.title_container);
        if (titleView == null) {
            throw new RuntimeException("You must call super onCreate() before set title transparent.");
        }
        // Only the RGB channels of color are used; alpha from 0 to 1 is scaled to 0..255 and
        // truncated, e.g. color 0xFF8800 with alpha 0.5 gives argb(127, 255, 136, 0).
        titleView.setBackgroundColor(Color.argb((int) (255 * alpha), Color.red(color), Color.green(color),
                Color.blue(color)));
    }

    /*
     * 让title栏透明，主要用于沉浸式风格
     */
    protected void setTitleBarTransparent() {
        // Alpha 0 makes the bar fully transparent, so the color has no visible effect.
        setTitleBarTransparent(0x000000, 0F);
    }

    protected void setTitleBarBackground(int resId) {
        View titleView = findViewById(R.id.title_container);
        if (titleView == null) {
            throw new RuntimeException("You must call super onCreate() before set title transparent.");
        }
        // While overlay mode is on, the call is ignored and the background stays as it was.
        if (overlayMode == false) {
            titleView.setBackgroundResource(resId);
        }
    }

    protected void setTitleTextAppearance(int resid) {
        TextView title = (TextView) findViewById(R.id.jq_title);
        title.setTextAppearance(this, resid);
    }

    /*
     * 添加UpIndicator
     */
    protected void addUpIndicator(final int menuId, final int iconId) {
        final ImageButton imageButton = createIndicatorButton(menuId, iconId);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no visible fragment handles the click, the up button closes this activity.
                if (!onUpIndicatorClick(menuId)) {
                    finish();
                }
            }
        });

        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.jq_left_container);
        leftLayout.addView(imageButton);
    }

    /*
     * 添加HomeIndicator
     */
    protected void addHomeIndicator(final int menuId, final int iconId) {
        final ImageButton imageButton = createIndicatorButton(menuId, iconId);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unhandled clicks start the intent from getHomeActivityIntent; a null intent
                // means nothing happens.
                if (!onHomeIndicatorClick(menuId)) {
                    Intent intent = getHomeActivityIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }

        });

        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.jq_left_container);
        leftLayout.addView(imageButton);
    }

    /**
     * @see JQBaseFragment#onHomeIndicatorClick(int)
     */
    protected boolean onHomeIndicatorClick(int index) {
        List<Fragment> fragments = attachedFragments;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.isVisible() && fragment instanceof JQBaseFragment) {
                    // As with the up indicator, the first visible JQBaseFragment alone decides the
                    // result.
                    return ((JQBaseFragment) fragment).onHomeIndicatorClick(index);
                }
            }
        }
        return false;
    }

    /*
     * 添加ActionIndicator
     */
    protected void addActionIndicator(final int menuId, final int iconId) {
        final ImageButton imageButton = createIndicatorButton(menuId, iconId);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionIndicatorClick(menuId);
            }
        });

        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.jq_right_container);
        rightLayout.addView(imageButton);
    }

    /**
     * @see JQBaseFragment#onActionIndicatorClick(int)
     */
    protected void onActionIndicatorClick(int index) {
        List<Fragment> fragments = attachedFragments;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.isVisible() && fragment instanceof JQBaseFragment) {
                    // Unlike up and home, every visible JQBaseFragment is asked in attach order
                    // until one returns true; a false answer passes the event on.
                    if (((JQBaseFragment) fragment).onActionIndicatorClick(index)) {
                        break;
                    }
                }
            }
        }
    }

    /*
     * 设置Toggle状态
     */
    protected void setToggleCheckState(int menuId, boolean checked) {
        ToggleButton tb = toggles.get(menuId);
        // Ids without a registered toggle are ignored; setChecked with a changed state fires the
        // toggle's listener, so onIndicatorCheckedChanged also runs for changes made in code.
        if (tb != null) {
            tb.setChecked(checked);
        }
    }

    /*
     * 添加切换按钮
     */
    protected void addToggleIndicator(int menuId, int iconId) {
        addToggleIndicator(menuId, iconId, null, null);
    }

    /*
     * 添加切换按钮
     */
    protected void addToggleIndicator(int menuId, int iconId, String textOn, String textOff) {
        ToggleButton toggleButton = createIndicatorToggle(menuId, iconId, textOn, textOff);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.jq_right_container);
        rightLayout.addView(toggleButton);
        // Stored after being added so setToggleCheckState can reach it by menuId.
        toggles.put(menuId, toggleButton);
    }

    private ToggleButton createIndicatorToggle(final int menuId, int iconId, String textOn, String textOff) {
        ToggleButton button = new ToggleButton(this);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // An iconId of 0 means no background image, so the toggle is transparent and shows only
        // its text.
        if (iconId != 0) {
            button.setBackgroundResource(iconId);
        } else {
            button.setBackgroundColor(Color.TRANSPARENT);
        }
        button.setText(null);
        button.setTextOn(textOn);
        button.setTextOff(textOff);
        // Re-applying the current state makes the toggle show the matching on/off text now.
        button.setChecked(button.isChecked());
        button.setTextSize(getResources().getDimension(R.dimen.jq_text_size_30px));
        // Opaque white label text.
        button.setTextColor(0xFFFFFFFF);

        // The listener is attached last, so the setup calls above never reach
        // onIndicatorCheckedChanged.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton aView, boolean isChecked) {
                onIndicatorCheckedChanged(menuId, isChecked);

            }
        });
        return button;
    }

    /**
     * @see JQBaseFragment#onIndicatorCheckedChanged(int, boolean)
     */
    protected void onIndicatorCheckedChanged(int index, boolean isChecked) {
        List<Fragment> fragments = attachedFragments;
        if (fragments != null) {

            for (Fragment fragment : fragments) {
                if (fragment.isVisible() && fragment instanceof JQBaseFragment) {
                    // Visible JQBaseFragments are asked in attach order; the first one that
                    // returns true ends the dispatch.
                    if (((JQBaseFragment) fragment).onIndicatorCheckedChanged(index, isChecked)) {
                        return;
                    }
                }
            }
        }
    }

    public ActionBarTab getActionBarTab() {
        // Created on first use and reused afterwards.
        if (mActionBarTab == null) {
            mActionBarTab = new ActionBarTabImpl(this);
        }
        return mActionBarTab;
    }

    public SlideTab getSlideTab(int rootViewId) {
        // Built once, so rootViewId matters only on the first call; later calls return the same
        // instance whatever id they pass.
        if (mSlideTab == null) {
            mSlideTab = new SlideTabImpl(this, rootViewId);
        }
        return mSlideTab;
    }

    @Override
    public void onRequestTaskBefore(JqRequest request) {
    }

    @Override
    public void onRequestTaskError(JqRequest request, int errorCode, String errorMessage) {
        // The message joins the error text and the code, e.g. "Timeout" with code 500 gives
        // "Timeout\nerrorCode:500"; a null errorMessage appears as the text "null".
        new AlertDialog.Builder(JQBaseActivity.this).setTitle(R.string.jq_title_wrong)
                .setIcon(android.R.drawable.ic_delete).setMessage(errorMessage + "\n" + "errorCode:" + errorCode)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onRequestTaskSucceed(JqRequest request, JqResponse result) {
    }

    @Override
    public void onRequestTaskCanceled(JqRequest request) {
    }

    @Override
    protected void onDestroy() {
        // Only agents already created by the getters are cancelled, so outstanding requests stop
        // with the activity before the base teardown runs.
        if (jqRequestAgent != null) {
            jqRequestAgent.cancel();
        }

        if (jqHttpsRequestAgent != null) {
            jqHttpsRequestAgent.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onTabSelected(SlideTab.Tab tab) {

    }

    @Override
    public void onTabUnselected(SlideTab.Tab tab) {

    }

    @Override
    public void onTabReselected(SlideTab.Tab tab) {

    }

    @Override
    public Fragment newFragment(SlideTab.Tab tab) {
        // Supplies no fragment for a tab unless a subclass overrides this.
        return null;
    }

    public JqRequestAgent getJqRequestAgent() {
        if (this.jqRequestAgent == null) {
            // The activity is both context and callback, so results come back to the onRequestTask
            // methods above.
            this.jqRequestAgent = JqRequestAgentFactory.getHttpRequestAgent(this, this);
        }
        return this.jqRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent() {
        if (this.jqHttpsRequestAgent == null) {
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this, this);
        }
        return this.jqHttpsRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent(File keyStoreFile, char[] password) {
        if (this.jqHttpsRequestAgent == null) {
            // If the field is already set, including by the no-argument overload, the keystore
            // file and password are not used.
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this, this, keyStoreFile, password);
        }
        return this.jqHttpsRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent(InputStream keyStoreInputStream, char[] password) {
        if (this.jqHttpsRequestAgent == null) {
            // Same rule: the stream goes to the factory only when no HTTPS agent exists yet.
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this, this, keyStoreInputStream,
                    password);
        }
        return this.jqHttpsRequestAgent;
    }
}
