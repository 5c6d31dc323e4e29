/*
 * Passes a web page's "jqAlipay" call to the Alipay SDK. execute takes the order string from the
 * first argument's "order" field, stores the callback and hands the payment to Cordova's thread
 * pool. The background task runs PayTask.payV2 and wraps the returned map in PayResult. It then
 * answers the stored callback with success or error, depending on the result status.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.velnevik.icolleague2.browser.util.PayResult;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝
 */
public class AliPayPlugin extends CordovaPlugin {
    /**
     * Set on every execute call and read later by the background payment task, so the task answers
     * whichever callback the most recent call stored.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        try{
            mCallbackContext = callbackContext;
            // A missing first argument or a missing "order" key throws here; the exception is
            // caught below and execute returns false.
            JSONObject bizObject = args.getJSONObject(0);
            final String content = bizObject.getString("order");

            switch (action){
                case "jqAlipay":
                    aliPay(content);
                    break;
            }
            // Reached for any action once the order is parsed; an action other than "jqAlipay"
            // returns true without touching the callback.
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private void aliPay(final String orderInfo) {

        // payV2 blocks until the payment flow ends, so the call runs on a pool thread instead of
        // the thread that called execute.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(cordova.getActivity());
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    PayResult payResult = new PayResult(result);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mCallbackContext.success(payResult.getResult());
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        mCallbackContext.error(payResult.getMemo());
                    }
                }catch (Exception e){
                    // An exception here is only logged, and the callback gets no reply.
                    e.printStackTrace();
                }
            }
        };

        cordova.getThreadPool().execute(payRunnable);
    }
}
