/*
 * Installs an APK bundled in the app's assets when a given package is missing. installAssertApp
 * checks with PackageUtils. If the package is absent, startInstallApp copies the asset to a folder
 * on external storage and hands it to the system installer through executeInstallApp. Nothing
 * waits for the install to finish.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class PackageHelper {

    /**
     * Evaluated once, when the class loads.
     */
    public static final String INSTALL_APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/velnevik/apks/";
    
    /**
     * 安装包
     */
    public static boolean installAssertApp(String pkgname, Context context) {
        if (!PackageUtils.isInstalled(context, pkgname)) {
            startInstallApp(context);
            // false only means installation was started, not that it failed or finished.
            return false;
        } else {
            return true;
        }
    }
    
    public static void startInstallApp(Context context) {
        AssetManager assetManager = context.getAssets();
        String apkName = "";
        try {
            String[] assertList = assetManager.list("");
            // If several assets end in .apk, the last one in listing order is used.
            for (String fileName : assertList) {
                if (fileName.endsWith(".apk")) {
                    apkName = fileName;
                }
            }

            // Without mounted external storage nothing is copied or installed, and no error is
            // raised.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File tmpFile = new File(INSTALL_APK_PATH);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
                File sdcardFile = new File(INSTALL_APK_PATH + apkName);
                
                
                boolean hasCopy = false;
                // A non-empty copy from an earlier run is deleted so that the append loop below
                // starts from an empty file.
                if(sdcardFile.length()>0){
                    sdcardFile.delete();
                    hasCopy = true;
                }
                
                if(hasCopy == true){
                    sdcardFile = new File(INSTALL_APK_PATH + apkName);
                }

                RandomAccessFile raf = new RandomAccessFile(sdcardFile, "rw");
                InputStream assertInputStream = assetManager.open(apkName);
                byte[] buffer = new byte[1024];
                int len = -1;  
                while((len = assertInputStream.read(buffer))!=-1){  
                    // Seeking to the current file length before each 1024-byte write makes every
                    // chunk append after the previous one.
                    raf.seek(sdcardFile.length()); //跳到文件末尾
                    raf.write(buffer,0,len);  
                }
                assertInputStream.close();  
                raf.close();  
                
                executeInstallApp(INSTALL_APK_PATH + apkName, context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void executeInstallApp(String filePath, Context context) {
        File file = new File(filePath);
        Intent intent = new Intent();
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }

}
