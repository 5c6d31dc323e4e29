/*
 * Creates JqXmasRequestAgent instances, each as an anonymous subclass whose onCreateHttpConnector
 * returns JqOkHttpConnector.getInstance(). The overloads differ in whether a JqXmasRequestCallback
 * is handed to the agent. Without a callback, the agent delivers failure responses nowhere. Each
 * method builds a new agent on every call.
 */
package com.velnevik.base.network.xmas;

import android.content.Context;

import com.velnevik.base.network.JqOkHttpConnector;

import java.io.File;
import java.io.InputStream;

/**
 * XmasRequestAgent 创建工厂类。 内部创建 XmasRequestAgent 的方式，通过调用此工厂类的方法创建
 * 
 */
public class JqXmasRequestAgentFactory {

    /**
     * Without a callback, JqXmasResponseFail results are dropped in onPostResponseResult.
     */
    public static JqXmasRequestAgent getHttpRequestAgent(Context context) {
        return new JqXmasRequestAgent(context) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                // The agent calls this when it needs a connector, and each call of this method
                // invokes getInstance again.
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    /**
     * The callback receives failures through its three-argument onRequestTaskFailed.
     */
    public static JqXmasRequestAgent getHttpRequestAgent(Context context,
            JqXmasRequestCallback callback) {
        return new JqXmasRequestAgent(context, callback) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    public static JqXmasRequestAgent getHttpsRequestAgent(Context context, File cerFile,
            char[] keyStorePs) {
        return new JqXmasRequestAgent(context) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
            JqXmasRequestCallback callback, File cerFile, char[] keyStorePs) {
        return new JqXmasRequestAgent(context, callback) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    public static JqXmasRequestAgent getHttpsRequestAgent(Context context, InputStream cerFile,
            char[] keyStorePs) {
        return new JqXmasRequestAgent(context) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
            JqXmasRequestCallback callback, InputStream cerFile, char[] keyStorePs) {
        return new JqXmasRequestAgent(context, callback) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }

    /**
     * Builds the same kind of agent as the two-argument getHttpRequestAgent overload.
     */
    public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
            JqXmasRequestCallback callback) {
        return new JqXmasRequestAgent(context, callback) {
            @Override
            protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
                return JqOkHttpConnector.getInstance();
            }
        };
    }
}
