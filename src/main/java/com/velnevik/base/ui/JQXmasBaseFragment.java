/*
 * Builds the network request agents for a fragment and sends request failures on to its host
 * activity. A plain HTTP agent is created once and then reused. The HTTPS agent is rebuilt
 * whenever the caller switches between the variant with no keystore and the keystore variants, and
 * is otherwise reused. Failure callbacks reach the activity only when it is a JQXmasBaseActivity.
 */
package com.velnevik.base.ui;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.xmas.JqXmasRequestAgentFactory;
import com.velnevik.base.network.xmas.JqXmasRequestCallback;
import com.velnevik.base.network.xmas.JqXmasResponseFail;

import java.io.File;
import java.io.InputStream;

public class JQXmasBaseFragment extends JQBaseFragment implements
		JqXmasRequestCallback {
	/**
	 * True when the current HTTPS agent was built without a keystore. It starts false, so the
	 * first call of any HTTPS getter builds a new agent.
	 */
	private boolean initWithNOKeystore = false;

	@Override
	public JqRequestAgent getJqRequestAgent() {
		// Built on first use and kept in the inherited field for later calls.
		if (jqRequestAgent == null) {
			jqRequestAgent = JqXmasRequestAgentFactory.getHttpRequestAgent(
					getActivity(), this);
		}
		return jqRequestAgent;
	}

	@Override
	public JqRequestAgent getJqHttpsRequestAgent() {
		// The last agent was built with a keystore (or the flag is still at its start value), so a
		// new agent with no keystore is built.
		if (!initWithNOKeystore) {
			jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(getActivity(),
					this);
		} else {
			if (jqHttpsRequestAgent == null) {
				jqHttpsRequestAgent = JqXmasRequestAgentFactory
						.getHttpsRequestAgent(getActivity(), this);
			}
		}
		initWithNOKeystore = true;
		return jqHttpsRequestAgent;
	}

	@Override
	public JqRequestAgent getJqHttpsRequestAgent(File keyStoreFile,
			char[] keyStorePass) {
		// The current agent has no keystore, so it is replaced. If it was built from some
		// keystore, it is reused as long as it is non-null, even when the file or password
		// differs.
		if (initWithNOKeystore) {
			jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(
					getActivity(), this, keyStoreFile, keyStorePass);
		} else {
			if (jqHttpsRequestAgent == null) {
				jqHttpsRequestAgent = JqXmasRequestAgentFactory
						.getHttpsRequestAgent(getActivity(), this,
								keyStoreFile, keyStorePass);
			}
		}
		initWithNOKeystore = false;
		return jqHttpsRequestAgent;
	}

	@Override
	public JqRequestAgent getJqHttpsRequestAgent(InputStream is,
			char[] keyStorePass) {
		if (initWithNOKeystore) {
			jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(
					getActivity(), this, is, keyStorePass);
		} else {
			if (jqHttpsRequestAgent == null) {
				jqHttpsRequestAgent = JqXmasRequestAgentFactory
						.getHttpsRequestAgent(getActivity(), this, is,
								keyStorePass);
			}
		}
		initWithNOKeystore = false;
		return jqHttpsRequestAgent;
	}

	@Override
	public void onRequestTaskFailed(JqRequest request,
			JqXmasResponseFail result, boolean verifySession) {
		// With any other host activity the failure is dropped.
		if (getActivity() instanceof JQXmasBaseActivity) {
			((JQXmasBaseActivity)getActivity()).onRequestTaskFailed(request, result, verifySession);
		}
	}

	@Override
	public void onRequestTaskFailed(JqRequest request,
			JqXmasResponseFail result) {
		// The two-argument form always passes verifySession as true.
		onRequestTaskFailed(request, result, true);
	}
}
