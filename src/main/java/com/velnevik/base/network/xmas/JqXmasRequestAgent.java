/*
 * Adds Xmas session handling and failure routing to the generic request agent. Before a request,
 * onPreGetResponse attaches the xmas-session header from a static cache or from a private
 * SharedPreferences file. After a response, onGetResponseResult stores any new session id the
 * response carries. Non-2xx HTTP responses are parsed into JqXmasResponseFail and go to the
 * JqXmasRequestCallback instead of the base result path. All agent instances share the session
 * store through the static field and the preferences file.
 */
package com.velnevik.base.network.xmas;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.JqResponseHandler;
import com.velnevik.base.util.JQApplicationConfig;

import java.util.Map;

import okhttp3.Response;

/**
 * Moa项目的http(s)请求处理代理类。
 * 
 */
public class JqXmasRequestAgent extends JqRequestAgent {

    /**
     * session 身份验证
     */
    private static String session = null;
    private static final String HEADER_NAME_SESSION = "xmas-session";

    private JqXmasRequestCallback callback;
    private SharedPreferences sharedPref;

    public JqXmasRequestAgent(Context context, JqXmasRequestCallback callback) {
        super(context, callback);
        this.callback = callback;
    }

    public JqXmasRequestAgent(final Context context) {
        this(context, null);
    }

    /**
     * Created lazily on first use and then reused by this agent.
     */
    private SharedPreferences getPrivateShared() {
        if (sharedPref == null) {
            sharedPref = this.context.getSharedPreferences("velnevik", Context.MODE_PRIVATE);
        }
        return sharedPref;
    }

    @Override
    protected JqResponse onHandleHttpResponse(Response httpResponse, JqResponseHandler callback)
            throws Exception {
        JqResponse response = null;
        if (httpResponse.isSuccessful()) {
            response = super.onHandleHttpResponse(httpResponse, callback);
        } else {
            // Any status outside 200–299, e.g. 500, skips the base handler, and the body is parsed
            // as JSON into a JqXmasResponseFail.
            response = new JqXmasResponseFailHandler(JqXmasResponseFail.class).handleResponse(httpResponse);
        }
        return response;
    }

    @Override
    protected void onPostResponseResult(JqRequest request, JqResponse response, boolean isNeedSession) {
        if (response instanceof JqXmasResponseFail) {
            // When no callback is registered, a failure is dropped here and never reaches the base
            // result handling.
            if (callback != null) {
                callback.onRequestTaskFailed(request, (JqXmasResponseFail) response, isNeedSession);
            }
        } else {
            super.onPostResponseResult(request, response, isNeedSession);
        }
    }

    @Override
    protected void onPreGetResponse(JqRequest request, String httpUrl, Map<String, String> headers,
            Map<String, Object> entities, boolean isNeedSession) {
        if (isNeedSession) {
            String sessionid;
            // The static value takes precedence; otherwise the id persisted by onGetResponseResult
            // is read.
            if (session != null) {
                sessionid = session;
            } else {
                sessionid = getPrivateShared().getString(HEADER_NAME_SESSION, null);
            }

            // login 接口不需要传入sessionid
            if (request instanceof JqXmasRequest
                    && (((JqXmasRequest) request).bizMethod
                            .equals(JQApplicationConfig.getConfigValue("loginInMethod")) ||
                            ((JqXmasRequest) request).bizMethod
                                    .equals(JQApplicationConfig.getConfigValue("loginInMethod2")))) {
                // For the two login methods named in config, the stored session is erased from
                // both the cache and preferences, so the login request goes out without a header.
                // If a config key is missing, equals(null) is false and the request is handled as
                // a normal one.
                sessionid = null;
                session = sessionid;
                getPrivateShared().edit().putString(HEADER_NAME_SESSION, sessionid).commit();
            }

            // A session header the caller has already set is kept, not overwritten.
            if (!headers.containsKey(HEADER_NAME_SESSION) && sessionid != null)
                headers.put(HEADER_NAME_SESSION, sessionid);
        }
    }

    @Override
    protected void onGetResponseResult(JqResponse response, boolean isNeedSession) {
        if (isNeedSession) {
            String sessionid = null;
            if (response instanceof JqXmasResponseFail) {
                sessionid = ((JqXmasResponseFail) response).sessionid;
            } else if (response instanceof JqXmasResponseText) {
                sessionid = ((JqXmasResponseText) response).sessionid;
            } else if (response instanceof JqXmasResponseBinary) {
                sessionid = ((JqXmasResponseBinary) response).sessionid;
            }
            // Only a non-null id that differs from the stored one is written, and commit() writes
            // synchronously. Clearing the static cache makes the next request read the new value
            // from preferences.
            if (sessionid != null
                    && !sessionid.equals(getPrivateShared().getString(HEADER_NAME_SESSION, null))) {
                session = null;
                getPrivateShared().edit().putString(HEADER_NAME_SESSION, sessionid).commit();
            }
        }

    }

}
