/*
 * Builds a multipart form POST from an ordered parameter map: String values become text fields and
 * ArrayList values become file parts. Parts follow the map's insertion order, and values of other
 * types are left out. The request is tagged with this class's simple name.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传文件请求接口
 */
public class UploadFileRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;


    public UploadFileRequest(LinkedHashMap<String, Object> mParameter, String url) {
        this(mParameter, url, "file");
    }

    /**
     * Every file part is named keyType rather than its list's map key, and a null or empty keyType
     * falls back to "file". Example: {"uid":"7","docs":[a.jpg,b.pdf]} gives parts uid, file=a.jpg,
     * file=b.pdf.
     */
    public UploadFileRequest(LinkedHashMap<String, Object> mParameter, String url, String keyType) {
        if (TextUtils.isEmpty(keyType)) {
            keyType = "file";
        }
        MultipartBody.Builder mpBuilder = new MultipartBody.Builder();
        mpBuilder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : mParameter.entrySet()) {
            Object o = entry.getValue();
            if (o instanceof String) {
                mpBuilder.addFormDataPart(entry.getKey(), (String) entry.getValue());
            } else if (o instanceof ArrayList) {
                // 文件列表
                ArrayList<File> files = (ArrayList<File>) o;
                for (int i = 0; i < files.size(); i++) {
                    // Each element must be a File: the cast is unchecked, so any other type fails
                    // here with ClassCastException.
                    File file = files.get(i);
                    String type = FileUtil.getMIMEType(file);
                    // The part's content type comes from FileUtil.getMIMEType, and file.getName()
                    // is sent as the part's filename.
                    RequestBody fileBody = RequestBody.create(MediaType.parse(type), file);
                    mpBuilder.addFormDataPart(keyType, file.getName(), fileBody);
                }
            }
        }
        RequestBody mpBody = mpBuilder.build();
        rqtBuilder = new Request.Builder()
                .tag(this.getClass().getSimpleName())
                .url(url)
                .post(mpBody);
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

}
