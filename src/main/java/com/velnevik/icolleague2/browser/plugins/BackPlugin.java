/*
 * Serves a web page's general native calls: closing the page, dialing a number, and fetching one
 * image from the camera or the gallery. execute stores the callback in a field because image
 * results arrive later, through onActivityResult or onCameraCallBack. When the page runs inside
 * WebActivity, the picker is started from that activity, which is first given this plugin as its
 * camera callback. Otherwise Cordova starts the picker on the plugin's behalf and routes the
 * result to onActivityResult. Both result paths answer with a JSON array of the file path and its
 * Base64 image bytes.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browser.constant.BundleConstant;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.ui.pattern.LockCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.iharder.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用
 */
public class BackPlugin extends CordovaPlugin implements ICameraCallBack {
    public static final String TAG = "BackPlugin";
    /**
     * Chunk size that inputStreamTOByte uses for each read.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Kept from the latest execute call so that picker and camera results, which arrive after
     * execute returns, can answer the page.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws
            JSONException {
        boolean result = false;
        mCallbackContext = callbackContext;
        if ("back".equals(action)) {
            //关闭应用页面
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            // The page gets its reply before finish() closes the hosting activity.
            callbackContext.success();
            activity.finish();
            result = true;
        } else if (action.equals("call")) {
            JSONArray jsonArr = new JSONArray(rawArgs);
            // The first argument must be a string; for example ["12345"] builds the URI tel:12345.
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
            String phone = (String) jsonArr.get(0);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            cordova.getActivity().startActivity(intent);
            result = true;
        } else if (TextUtils.equals("pickImage", action)) {
            Activity activity = cordova.getActivity();
            // byWeb stays true unless the host is WebActivity; it decides which object starts the
            // picker and so where the picker's result is delivered.
            boolean byWeb = true;
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).setCameraCallBack(this);
                byWeb = false;
            }
            // 本次不弹认证窗口
            LockCache.setIsSysApp(activity, LockCache.getLockUserId(activity), true);

            JSONArray argsArr = new JSONArray(rawArgs);
            // Arguments are [type, optional fileName]. "camera" takes a photo, and any other type
            // opens the gallery in single-image mode; only the camera path uses fileName.
            String type = (String) argsArr.get(0);
            String fileName = "";
            if (argsArr.length() > 1) {
                fileName = (String) argsArr.get(1);
            }

            if (TextUtils.equals(type, "camera")) {
                gotoCamera(fileName, byWeb);
            } else {
                gotoPicImg(byWeb, false);
            }
            result = true;
        } else {
            // An unknown action gets error code 0, and execute returns false.
            callbackContext.error(0);
        }
        return result;
    }

    /**
     * 选择照片
     */
    private void gotoPicImg(boolean isWeb, boolean isMulti) {
        // The only call in this class passes isMulti false, so one image is picked; isMulti true
        // would allow up to 9.
        Intent intent = new Intent(cordova.getActivity(), MultiImageSelectorActivity.class);
        // 是否显示拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // 最大可选择图片数量
        if (isMulti) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
            // 选择模式
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        } else {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
            // 选择模式
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        }

        // With isWeb set, Cordova's startActivityForResult routes the result back to this plugin's
        // onActivityResult; otherwise the host activity receives it.
        if (isWeb) {
            this.cordova.startActivityForResult(this, intent, BundleConstant.SELECT_PIC);
        } else {
            this.cordova.getActivity().startActivityForResult(intent, BundleConstant.SELECT_PIC);
        }
    }

    /**
     * Starts the camera with its output file in the image temp directory. The file is named
     * fileName.jpg, or <current millis>.jpg when fileName is empty; for example "avatar" gives
     * avatar.jpg.
     */
    private void gotoCamera(String fileName, boolean isWeb) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imgName = !TextUtils.isEmpty(fileName) ? (fileName + ".jpg") : (System.currentTimeMillis() + ".jpg");
        File cameraFile = new File(FileUtil.getImageTempPath() + imgName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // onActivityResult reads the photo path back from this cache instead of from the result
        // intent.
        CacheUtil.getInstance().setCameraPhotoPath(cameraFile.getAbsolutePath());
        if (isWeb) {
            // Request code 0x06 must match the camera case in onActivityResult.
            this.cordova.startActivityForResult(this, intent, 0x06);
        } else {
            this.cordova.getActivity().startActivityForResult(intent, 0x06);
        }
    }

    /**
     * Reads the whole stream into memory in chunks of up to 8192 bytes until read returns -1; a
     * 20000-byte stream may take reads of 8192, 8192 and 3616. The stream is left open for the
     * caller to close.
     */
    private byte[] inputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        return outStream.toByteArray();
    }

    /**
     * Sends [filePath, Base64 of the bytes from BitmapUtil.getSmallBitmap] to the stored callback.
     * Nothing is sent if there is no callback or those bytes are null, and exceptions are only
     * logged.
     */
    @Override
    public void onCameraCallBack(String filePath) {
        try {
            if (mCallbackContext != null) {
                byte[] b = BitmapUtil.getSmallBitmap(filePath);
                if (b != null) {
                    String temp = Base64.encodeBytes(b);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(filePath);
                    jsonArray.put(temp);
                    mCallbackContext.success(jsonArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when Cordova started the activity. The camera case takes the cached photo path and, if
     * that file exists, replies through onCameraCallBack; the gallery case replies directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String filePath = "";
        switch (requestCode) {
            case 0x06:
                filePath = CacheUtil.getInstance().getCameraPhotoPath();
                break;
            case BundleConstant.SELECT_PIC:
                if (intent != null) {
                    ArrayList<String> resultList = intent.getStringArrayListExtra(MultiImageSelectorActivity
                            .EXTRA_RESULT);
                    if (mCallbackContext != null && resultList != null && resultList.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        // Only the first selected image is encoded, matching the single-mode
                        // picker; for example ["/sd/a.jpg"] yields ["/sd/a.jpg", "<Base64>"]. If
                        // encoding fails, an empty array is still sent.
                        for (int i = 0; i < 1; i++) {
                            try {
                                byte[] b = BitmapUtil.getSmallBitmap(resultList.get(i));
                                if (b != null) {
                                    String temp = Base64.encodeBytes(b);
                                    jsonArray.put(resultList.get(i));
                                    jsonArray.put(temp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbackContext.success(jsonArray);
                    }
                }
                break;
        }

        // filePath is set only in the camera case, so gallery results skip this step.
        if (!TextUtils.isEmpty(filePath)) {
            File cameraFile = new File(filePath);
            if (cameraFile.exists()) {
                onCameraCallBack(filePath);
            }
        }
    }
}
