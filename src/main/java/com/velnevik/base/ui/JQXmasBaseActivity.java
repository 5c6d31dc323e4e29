/*
 * Activity base that builds its request agents from JqXmasRequestAgentFactory and handles that
 * factory's failure callbacks with a dialog. A failure with code 4003 counts as an expired session
 * when verifySession is true, and after the user confirms it leads to the login screen; other
 * codes go to onComeToFailedTask. The login and home screens are resolved by class name from
 * JQApplicationConfig, and on older platforms the logout passes through the home activity's
 * onNewIntent.
 */
package com.velnevik.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.velnevik.base.R;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.xmas.JqXmasRequestAgentFactory;
import com.velnevik.base.network.xmas.JqXmasRequestCallback;
import com.velnevik.base.network.xmas.JqXmasResponseFail;
import com.velnevik.base.util.JQApplicationConfig;

import java.io.File;
import java.io.InputStream;

public class JQXmasBaseActivity extends JQBaseActivity implements JqXmasRequestCallback {
    /**
     * True when the current HTTPS agent was built by the no-argument getter; the getters rebuild
     * whenever the requested kind differs, e.g. no-arg builds A, no-arg again returns A, a
     * keystore call builds B, another keystore call returns B, then no-arg builds C.
     */
    private boolean initWithNOKeystore = false;

    @Override
    public JqRequestAgent getJqRequestAgent() {
        if (this.jqRequestAgent == null) {
            this.jqRequestAgent = JqXmasRequestAgentFactory.getHttpRequestAgent(this, this);
        }
        return this.jqRequestAgent;
    }

    @Override
    public JqRequestAgent getJqHttpsRequestAgent() {
        // False means either no agent yet or one built with a keystore, so a new agent without
        // keystore is made in both cases.
        if (this.initWithNOKeystore == false) {
            this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this);
        } else {
            if (this.jqHttpsRequestAgent == null) {
                this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this);
            }
        }
        this.initWithNOKeystore = true;
        return this.jqHttpsRequestAgent;
    }

    @Override
    public JqRequestAgent getJqHttpsRequestAgent(File keyStoreFile, char[] password) {
        // A current agent built without keystore is replaced; an existing keystore agent is kept,
        // so a different keystore passed later is not used.
        if (this.initWithNOKeystore) {
            this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this, keyStoreFile,
                    password);
        } else {
            if (this.jqHttpsRequestAgent == null) {
                this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this, keyStoreFile,
                        password);
            }
        }
        this.initWithNOKeystore = false;
        return this.jqHttpsRequestAgent;
    }

    @Override
    public JqRequestAgent getJqHttpsRequestAgent(InputStream keyStoreInputStream, char[] password) {
        if (this.initWithNOKeystore) {
            this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this, keyStoreInputStream,
                    password);
        } else {
            if (this.jqHttpsRequestAgent == null) {
                this.jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this,
                        keyStoreInputStream, password);
            }
        }
        this.initWithNOKeystore = false;
        return this.jqHttpsRequestAgent;
    }

    @Override
    public void onRequestTaskFailed(final JqRequest request, final JqXmasResponseFail result) {
        // The two-argument form always treats code 4003 as an expired session.
        this.onRequestTaskFailed(request, result, true);
    }

    /**
     * 请求失败时弹框提示，用户确认后处理session失效或交给onComeToFailedTask处理
     *
     * @param verifySession 为true时code为4003按session失效处理
     */
    @Override
    public void onRequestTaskFailed(final JqRequest request, final JqXmasResponseFail result, final boolean verifySession) {
        final String message;
        // With verifySession, code 4003 shows the session timeout string instead of the server
        // text; otherwise result.message is preferred and result.messsage is used when it is null.
        if (4003 == result.code) {
            message = this.getString(R.string.session_time_out);
        } else {
            if (result.message != null) {
                message = result.message;
            } else {
                message = result.messsage;
            }
        }
        final String message_send;
        // An empty text is replaced by a fixed fallback message.
        if (TextUtils.isEmpty(message)) {
            message_send = "访问服务器出错，请联系管理员。";
        } else {
            message_send = message;
        }

        final String message2;
        // Used when verifySession is false: a null result.message falls back to result.messsage
        // with the code appended, e.g. messsage "Denied" and code 500 give "Denied\ncode:500".
        if (result.message != null) {
            message2 = result.message;
        } else {
            message2 = result.messsage + "\n" + "code:" + result.code;
        }

        final String message_send2;
        if (TextUtils.isEmpty(message2)) {
            message_send2 = "访问服务器出错，请联系管理员。";
        } else {
            message_send2 = message2;
        }

        // Both texts are built but only one is shown, and that same text is later passed to
        // onComeToFailedTask.
        final String messageShown = verifySession ? message_send : message_send2;

        new AlertDialog.Builder(JQXmasBaseActivity.this).setIcon(android.R.drawable.ic_delete)
                .setTitle(R.string.prompt).setMessage(messageShown)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 4003 without verifySession only closes the dialog; no further
                        // handler runs.
                        if (4003 == result.code) {
                            if (verifySession) {
                                JQXmasBaseActivity.this.handleSessionNotFound();
                            }
                        } else {
                            // result.name is passed as the error title.
                            JQXmasBaseActivity.this.onComeToFailedTask(result.code, messageShown, result.name);
                        }
                    }
                }).show();
    }

    @SuppressLint("NewApi")
    public void handleSessionNotFound() {
        // finishAffinity exists from JELLY_BEAN on; older platforms take the route through the
        // home activity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 处理session失效
            Class<? extends Activity> clazz = getLogingActivity();
            if (clazz != null) {
                Intent intent = new Intent(this, clazz);
                // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task and
                // removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            // Finishes this activity and the ones below it in the task that share its affinity.
            this.finishAffinity();
        } else {
            // 返回到主页面
            Intent intent = getHomeActivityIntent();
            // The "finish" extra tells the home activity, through onNewIntent, to close itself and
            // open the login screen.
            intent.putExtra("finish", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents carrying the "finish" extra set in handleSessionNotFound trigger this; with
        // CLEAR_TOP and SINGLE_TOP an existing instance receives the intent here.
        if (intent.getBooleanExtra("finish", false)) {
            finish();
            Class<? extends Activity> clazz = getLogingActivity();
            if (clazz != null) {
                Intent intent2 = new Intent(JQXmasBaseActivity.this, clazz);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
            }
        }
    }

    /**
     * Called after the user confirms the dialog for any failure code other than 4003; empty by
     * default.
     */
    protected void onComeToFailedTask(int errorCode, String errorContent, String errorTitle) {
    }

    private Class<? extends Activity> getLogingActivity() {
        Class<?> clazz;
        try {
            // The class name comes from the "LoginActivity" config entry; a missing class is
            // logged and gives null, and callers then skip starting the login screen.
            clazz = Class.forName(JQApplicationConfig.getConfigValue("LoginActivity"));
        } catch (ClassNotFoundException e) {
            logger.error(e);
            clazz = null;
        }
        return (Class<? extends Activity>) clazz;
    }

    @Override
    protected Intent getHomeActivityIntent() {
        try {
            Class<?> clazz = Class.forName(JQApplicationConfig.getConfigValue("HomeActivity"));
            Intent intent = new Intent(this, clazz);
            // setFlags replaces any earlier flags before SINGLE_TOP is added, so an existing home
            // activity is brought forward with the activities above it cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        } catch (ClassNotFoundException e) {
            // A missing class yields null, which the base home indicator handles by doing nothing.
            logger.error(e);
            return null;
        }
    }
}
