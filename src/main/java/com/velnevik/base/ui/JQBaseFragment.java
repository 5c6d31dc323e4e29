/*
 * Fragment counterpart of JQBaseActivity that gives fragments their own lazily created request
 * agents, with the fragment as callback, and a default error dialog. The host JQBaseActivity calls
 * its four indicator hooks when this fragment is visible; each hook returns false by default,
 * which leaves the activity's fallback in effect.
 */
package com.velnevik.base.ui;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.velnevik.base.R;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqRequestAgentFactory;
import com.velnevik.base.network.JqRequestCallback;
import com.velnevik.base.network.JqResponse;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class JQBaseFragment extends Fragment implements JqRequestCallback, SlideTab.SlideTabListener {
    protected final org.apache.log4j.Logger logger = Logger.getLogger(this.getClass());
    protected JqRequestAgent jqRequestAgent;
    protected JqRequestAgent jqHttpsRequestAgent;
    private SlideTab mSlideTab;
    private ActionBarTab mActionBarTab;

    /**
     * @see JQBaseActivity#getActionBarTab()
     */
    public ActionBarTab getActionBarTab() {
        if (mActionBarTab == null) {
            // Built on the host activity from getActivity, as an instance apart from the one the
            // activity itself may hold.
            mActionBarTab = new ActionBarTabImpl(getActivity());
        }
        return mActionBarTab;
    }

    /**
     * @see JQBaseActivity#getSlideTab(int)
     */
    public SlideTab getSlideTab(int rootViewId) {
        if (mSlideTab == null) {
            // As in the activity, rootViewId is used only on the first call.
            mSlideTab = new SlideTabImpl(getActivity(), rootViewId);
        }
        return mSlideTab;
    }

    @Override
    public void onRequestTaskBefore(JqRequest request) {
    }

    @Override
    public void onRequestTaskError(JqRequest request, int errorCode, String errorMessage) {
        // Same message format as the activity's dialog: the error text, a newline, then
        // "errorCode:" and the code.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.jq_title_wrong).setIcon(android.R.drawable.ic_delete)
                .setMessage(errorMessage + "\n" + "errorCode:" + errorCode).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onRequestTaskSucceed(JqRequest request, JqResponse result) {
    }

    @Override
    public void onRequestTaskCanceled(JqRequest request) {
    }

    @Override
    public void onDestroy() {
        // Cancels only the agents this fragment created, so its requests end with the fragment.
        if (jqRequestAgent != null) {
            jqRequestAgent.cancel();
        }
        if (jqHttpsRequestAgent != null) {
            jqHttpsRequestAgent.cancel();
        }
        super.onDestroy();
    }

    /**
     * @see JQBaseActivity#onUpIndicatorClick(int)
     */
    public boolean onUpIndicatorClick(int index) {
        // Return true to keep the host activity from finishing when the up indicator is clicked.
        return false;
    }

    /**
     * @see JQBaseActivity#onHomeIndicatorClick(int)
     */
    public boolean onHomeIndicatorClick(int index) {
        // Return true to stop the host from starting its home intent.
        return false;
    }

    /**
     * @see JQBaseActivity#onActionIndicatorClick(int)
     */
    public boolean onActionIndicatorClick(int index) {
        // Return true to stop the host from asking later visible fragments.
        return false;
    }

    /**
     * @see JQBaseActivity#onIndicatorCheckedChanged(int, boolean)
     */
    public boolean onIndicatorCheckedChanged(int menuId, boolean isChecked) {
        // Return true to consume the toggle change so later visible fragments are not told.
        return false;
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
        return null;
    }

    public JqRequestAgent getJqRequestAgent() {
        if (this.jqRequestAgent == null) {
            // Uses getActivity as context, so it must be called while the fragment is attached;
            // the fragment, not the activity, receives the results.
            this.jqRequestAgent = JqRequestAgentFactory.getHttpRequestAgent(this.getActivity(), this);
        }
        return this.jqRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent() {
        if (this.jqHttpsRequestAgent == null) {
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this.getActivity(), this);
        }
        return this.jqHttpsRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent(File keyStoreFile, char[] password) {
        if (this.jqHttpsRequestAgent == null) {
            // Shares the HTTPS field with the other overloads; the keystore arguments take effect
            // only while it is still null.
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this.getActivity(), this, keyStoreFile, password);
        }
        return this.jqHttpsRequestAgent;
    }

    public JqRequestAgent getJqHttpsRequestAgent(InputStream keyStoreInputStream, char[] password) {
        if (this.jqHttpsRequestAgent == null) {
            this.jqHttpsRequestAgent = JqRequestAgentFactory.getHttpsRequestAgent(this.getActivity(), this, keyStoreInputStream, password);
        }
        return this.jqHttpsRequestAgent;
    }
}
