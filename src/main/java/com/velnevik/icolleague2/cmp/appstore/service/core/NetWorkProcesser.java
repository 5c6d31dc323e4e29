/*
 * Turns app-store responses into database updates. process picks a branch by request type: the
 * followed-app list response is parsed and rewritten into the database only when its digest
 * changed or no followed modules are loaded, while follow, unfollow and message-subscription
 * responses flip single module flags. updateAppStoreData flattens categories into deduplicated app
 * and module lists, stores them in one call and then notifies "moduletbl" observers. Exceptions
 * from any branch are caught and printed, so the caller never sees them.
 */
package com.velnevik.icolleague2.cmp.appstore.service.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBOpenHelper;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppTypeManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleManager;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.StringMd5Util;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：将网络请求返回的Gson转换为业务模型，并通知数据库观察者.
 *
 */
public class NetWorkProcesser {

    /**
     * Created lazily by the synchronized getInstance and then shared by all callers.
     */
    private static NetWorkProcesser instance;

    private NetWorkProcesser() {

    }

    public static synchronized NetWorkProcesser getInstance() {
        if (instance == null) {
            instance = new NetWorkProcesser();
        }
        return instance;
    }

    public void process(NetWorkRequest request, String responseString) {
        // A null response is ignored for every request type.
        if (responseString != null) {
            try {
                if (request instanceof AttentionAppListRequest) {
                    // A plain substring test on the raw text; the result field is not parsed here.
                    if (responseString.contains("success")) { // 如果成功
                        // The digest of the whole response lets an unchanged list skip the
                        // database rewrite.
                        String appStoreMd5 = StringMd5Util.md5(responseString);
                        // Rewrites when the digest differs from the cached one, or when the
                        // controller's followed modules are null or empty; for example, the same
                        // response twice with modules loaded does nothing the second time.
                        if (!TextUtils.equals(appStoreMd5, CacheUtil.getInstance().getAttentionAppList()) || ICContext.getInstance().getAppStoreController().getAllConcernedModules() == null || ICContext.getInstance().getAppStoreController().getAllConcernedModules().size() <= 0) {
                            CacheUtil.getInstance().setAttentionAppList(appStoreMd5);// 将整个返回值摘要保存

                            String userId = CacheUtil.getInstance().getUserId();
                            Context context = ICContext.getInstance().getAndroidContext();
                            if (context != null && !TextUtils.isEmpty(userId)) {
                                // Each manager gets its own helper for this user's database; with
                                // no context or empty user id the managers are left as they were.
                                AppInfoManager.initializeInstance(new AppStoreDBOpenHelper(context, userId));
                                ModuleManager.initializeInstance(new AppStoreDBOpenHelper(context, userId));
                                AppTypeManager.initializeInstance(new AppStoreDBOpenHelper(context, userId));
                                AppMsgManager.initializeInstance(new AppStoreDBOpenHelper(context, userId));
                            }

                            updateAppStoreData(responseString);
                        }
                    }
                } else if (request instanceof ReceiveLightAppMessageRequest) {
                    ReceiveLightAppMessageRequest receiveRequest = (ReceiveLightAppMessageRequest) request;
                    // These branches act only on the request type, not on the response content, so
                    // any non-null response sets the flag.
                    ModuleDBUtil.getInstance().updateModuleIsReceiveMsg(receiveRequest.getAppcode(), true);
                } else if (request instanceof RefuseLightAppMessageRequest) {
                    RefuseLightAppMessageRequest refuseRequest = (RefuseLightAppMessageRequest) request;
                    ModuleDBUtil.getInstance().updateModuleIsReceiveMsg(refuseRequest.getAppcode(), false);
                } else if (request instanceof AttentionAppRequest) {
                    AttentionAppRequest attentionRequest = (AttentionAppRequest) request;
                    // Follow and unfollow set module status by module id, while the two message
                    // branches above set the receive flag by app code.
                    ModuleDBUtil.getInstance().updateModuleStauts(attentionRequest.getModuleId(), true);
                } else if (request instanceof CancelAttentionAppRequest) {
                    CancelAttentionAppRequest cancelRequest = (CancelAttentionAppRequest) request;
                    ModuleDBUtil.getInstance().updateModuleStauts(cancelRequest.getModuleId(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将全量的应用列表数据更新到数据库
     *
     * @param responseString
     */
    private void updateAppStoreData(String responseString) {
        // Gson fills public fields by JSON key name; a response that is not a matching object
        // throws, and process catches it.
        AllAppListBean allAppListBeans = new Gson().fromJson(responseString, AllAppListBean.class);
        // Every category is kept, including ones whose app list is null.
        List<AllAppListBean.CategoryListEntity> appTypeInfos = new ArrayList<>();
        List<AppBean> mInfos = new ArrayList<>();
        List<ModuleBean> mModuleBeans = new ArrayList<>();
        // Apps are deduplicated by app code and modules by module id, keeping the first
        // occurrence; an app listed under categories A and B is stored once with appTypeName A.
        Map<String, AppBean> infoKeyMap = new HashMap<>();//app的map，用于去重
        Map<String, ModuleBean> moduleKeyMap = new HashMap<>();//module的map，用于去重
        if (allAppListBeans.categoryList != null) {
            for (AllAppListBean.CategoryListEntity app : allAppListBeans.categoryList) {
                appTypeInfos.add(app);
                if (app.oneLevelAppList == null) {
                    continue;
                }

                for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : app.oneLevelAppList) {
                    AppBean info = new AppBean();
                    info.appTypeName = app.name;//所属类型名
                    info.appCode = oneLevelAppListEntity.appCode;
                    info.appType = oneLevelAppListEntity.appType;
                    // icoUrl is filled from the module icon, the same value as moduleIco.
                    info.icoUrl = oneLevelAppListEntity.moduleIco;
                    info.installUrl = oneLevelAppListEntity.installUrl;
                    info.name = oneLevelAppListEntity.appName;
                    info.clientAppVersion = oneLevelAppListEntity.clientAppVersion;
                    info.version = oneLevelAppListEntity.version;
                    info.publishTime = oneLevelAppListEntity.publishTime;
                    info.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg;
                    info.moduleCode = oneLevelAppListEntity.moduleCode;
                    info.moduleIco = oneLevelAppListEntity.moduleIco;
                    info.moduleName = oneLevelAppListEntity.moduleName;
                    // An absent moduleId stays 0, so such entries share the module key "0".
                    info.moduleId = oneLevelAppListEntity.moduleId + "";
                    info.size = oneLevelAppListEntity.size;

                    ModuleBean moduleBean = new ModuleBean();
                    moduleBean.id = oneLevelAppListEntity.moduleId + "";
                    // code stays null when the entry's moduleCode is null or empty.
                    if (!TextUtils.isEmpty(oneLevelAppListEntity.moduleCode)) {
                        moduleBean.code = oneLevelAppListEntity.moduleCode;
                    }
                    moduleBean.ico = oneLevelAppListEntity.moduleIco;
                    moduleBean.name = oneLevelAppListEntity.moduleName;
                    moduleBean.installUrl = oneLevelAppListEntity.installUrl;
                    // Boolean and int become text here, for example false gives "false" and status
                    // 0 gives "0".
                    moduleBean.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg + "";
                    moduleBean.status = oneLevelAppListEntity.status + "";
                    // Concatenation turns a null appCode into the text "null".
                    moduleBean.appCode = oneLevelAppListEntity.appCode + "";
                    moduleBean.appType = oneLevelAppListEntity.appType;
                    moduleBean.isDefaultAttion = oneLevelAppListEntity.isDefaultAttion;

                    if (infoKeyMap.get(info.appCode) == null) {
                        mInfos.add(info);
                        infoKeyMap.put(info.appCode, info);
                    }
                    // Two apps with the same module id yield one ModuleBean carrying the first
                    // app's fields.
                    if (moduleKeyMap.get(moduleBean.id) == null) {
                        moduleKeyMap.put(moduleBean.id, moduleBean);
                        mModuleBeans.add(moduleBean);
                    }
                }
            }
        }

        // Categories, modules and apps are written in one call, and observers are notified only
        // after it returns.
        ModuleDBUtil.getInstance().insertAppStoreInfos(appTypeInfos, mModuleBeans, mInfos);
        AppStoreDBObserver.getInstance().notifyObserver("moduletbl");//更新关注栏目UI
    }

}
