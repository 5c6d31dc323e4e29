/*
 * Defines one Xmas request with a first-level sys section and a second-level biz section, whose
 * storage subclasses supply through the abstract add and get methods. The constructor seeds the
 * sys section through initSysParams. getCustomsEntities turns getRequestParams into the xmas-json
 * entity that goes out with the request. Overridable hooks set the device type, app code,
 * compression and key code.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.util.JQApplicationConfig;

import java.io.File;
import java.util.Map;

/**
 * Xmas http 请求处理类，该类的每一个实例都代表一次请求。 Xmas 请求要包括一级协议和二级协议，该类包括一级和二级协议的处理。
 * 二级 以传值的方式存在,通过 addBizParam 方法添加，通过 getBizParam 获取 二级加密等 内容放于 一级协议 参数中，通过 addSysParam 方法添加
 * 
 */
public abstract class JqXmasRequest extends JqRequest {

    String bizMethod;

    public JqXmasRequest(String httpUrl, String bizMethod) {
        super(httpUrl, bizMethod);
        this.bizMethod = bizMethod;
        // Runs inside the constructor, so subclass overrides of addSysParam, getKeyCode and the
        // other hooks execute before the subclass's own fields are initialized and must not depend
        // on those fields.
        initSysParams();
    }

    protected void initSysParams() {
        addSysParam("method", bizMethod);
        addSysParam("appcode", getAppCode());
        addSysParam("devicetype", getDeviceType());
        addSysParam("compressdata", isCompressData());
        // compressdata is stored as a boolean, but encryptdata is stored as its string form, e.g.
        // "true".
        addSysParam("encryptdata", String.valueOf(isBizEncrypted()));
        if (getKeyCode() != null)
            addSysParam("keycode", getKeyCode());
    }

    /**
     * 获取密钥key，返回 null 时不传 keycode。
     */
    protected abstract String getKeyCode();

    /**
     * 是否加密biz内的参数，未配置时默认加密
     */
    protected boolean isBizEncrypted() {
        boolean encrypt = false;
        String config = JQApplicationConfig.getConfigValue("encryptdata");
        // Config "false" gives false, and any value other than a case-insensitive "true", e.g.
        // "yes", also gives false through Boolean.valueOf. A missing key gives true.
        // JqXmasResponseTextHandler reads the same key.
        if(config != null ) {
            encrypt = Boolean.valueOf(config).booleanValue();
        } else {
            encrypt = true;
        }
        return encrypt;
    }

    /**
     * 默认安卓
     */
    protected String getDeviceType() {
        return "android";
    }

    /**
     * 获取应用对应的服务器端的appcode
     */
    protected String getAppCode() {
        return "moa";
    }

    /**
     *
     * 是否启用数据压缩。默认不启用数据压缩 子类若需要数据压缩，则重写此方法。
     */
    protected boolean isCompressData() {
        return false;
    }

    @Override
    public Map<String, Object> getCustomsEntities() {
        // 添加一级协议内容
        if (!super.getCustomsEntities().containsKey(ENTITY_NAME_XMAS_JSON)) {
            addCustomsEntity(ENTITY_NAME_XMAS_JSON, getRequestParams());
        }
        return super.getCustomsEntities();
    }

    /**
     * 获取参数对应的字符串
     */
    public abstract String getRequestParams();

    /**
     * 添加业务参数。
     * 
     * @param key 二级协议里的传参
     */
    public abstract void addBizParam(String key, Object value);

    /**
     * 添加系统参数
     * 
     * @param key 一级协议的传参
     */
    public abstract void addSysParam(String key, Object value);

    /**
     * 获取业务参数。 内部方法使用。外部一般无需考虑此方法。
     * 
     * @param key
     */
    public abstract Object getBizParam(String key);

    /**
     * 添加上传文件
     * 
     * @param file
     */
    public void addUpLoad(File file) {
        addCustomsEntity(ENTITY_NAME_UP_FILE, new File[] { file });
    }

    /**
     * xmas json 参数里的内容标识
     */
    public static final String ENTITY_NAME_XMAS_JSON = "xmas-json";

    /**
     * 上传文件 标识
     */
    public static final String ENTITY_NAME_UP_FILE = "upFile";

}
