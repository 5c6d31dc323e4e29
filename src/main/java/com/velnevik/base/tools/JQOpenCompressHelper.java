/*
 * Extracts zip and rar archives into a folder and, in its UI variants, shows the result. The file
 * suffix picks an ICompressFile class, built by reflection. The synchronous open walks its
 * entries, checks that each stays inside the target folder, and writes the files that are not
 * there yet. The two asynchronous open methods run that in the background and report through
 * OnFileUncompressListener. The Context variant falls back to an error dialog or a list of the
 * extracted files, where a folder is listed, a supported archive is extracted again, and other
 * files open with the system.
 */
package com.velnevik.base.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnevik.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 解压文件工具类
 */
public class JQOpenCompressHelper {

    private static final Logger logger = Logger.getLogger(JQOpenCompressHelper.class.getSimpleName());

    /**
     * Keys are suffixes without the dot. Each class must have a public constructor taking the
     * archive File, which createCompressFile looks up.
     */
    private static final Map<String, Class<? extends ICompressFile>> mapHelperImpl;

    static
    {
        mapHelperImpl = new HashMap<String, Class<? extends ICompressFile>>();
        mapHelperImpl.put("zip", ZipCompressFile.class);
        mapHelperImpl.put("rar", RarCompressFile.class);
    }

    /**
     * 解压文件，并返回解压文件存放的位置。<br/>
     * 解压后的文件位置为压缩文件所在目录的文件夹，及其文件夹的名称为压缩文件名称
     * 
     * @param compressedFile 被解压的文件
     * @return 解压后的文件位置，也是存放解压后文件的父目录
     * @throws UncompressException 解压过程中出错
     */
    public static File open(File compressedFile) throws UncompressException
    {
        return open(compressedFile, null);
    }

    /**
     * 解压文件，并返回解压文件存放的位置。<br/>
     * 解压后的文件位置为descDir目录的文件夹，及其文件夹的名称为压缩文件名称
     * 
     * @param compressedFile 被解压的文件
     * @param descDir 放置解压后文件的目标目录，如果目录不存在则自动创建
     * @return 解压后的文件位置，也是存放解压后文件的父目录
     * @throws UncompressException 解压过程中出错
     */
    public static File open(File compressedFile, File descDir) throws UncompressException
    {
        if (descDir == null)
        {
            // With no target folder, extraction goes beside the archive.
            descDir = compressedFile.getParentFile();
        }
        String fileName = compressedFile.getName();
        // The folder name is the text before the first dot, so both report.zip and report.v2.zip
        // extract into a folder named report.
        String zipName = fileName.substring(0, fileName.indexOf('.'));
        File dirFile = new File(descDir, zipName);
        if (!dirFile.exists()) dirFile.mkdirs();

        ICompressFile compressFile = createCompressFile(compressedFile);

        Enumeration<? extends ICompressEntry> compressEntries = compressFile.getEntries();

        while (compressEntries.hasMoreElements())
        {
            ICompressEntry entry = compressEntries.nextElement();
            String entryName = entry.getName();
            // Entry names may hold sub-folders or '..' parts, so the resolved path is checked
            // before anything is written.
            File descTargetfile = new File(dirFile, entryName);

            try
            {
                // Canonical paths resolve '..' parts. An entry named ../x lands outside dirFile
                // and stops the whole extraction with an exception, leaving earlier entries on
                // disk.
                if (!isInsideDir(dirFile, descTargetfile))
                {
                    throw new UncompressException("Entry is outside of the target dir: " + entryName);
                }
            }
            catch (IOException e)
            {
                throw new UncompressException(e);
            }

            // Directory entries only create the folder; the files inside it come as separate
            // entries.
            if (entry.isDirectory())
            {
                if (!descTargetfile.exists())
                {
                    descTargetfile.mkdirs();
                }
                continue;
            }

            OutputStream os = null;
            // written stays true when the target already exists, so a file left by an earlier run
            // is neither overwritten nor deleted.
            boolean written = true;
            try
            {
                // Existing files are skipped, so a repeated extraction into the same folder only
                // fills in what is missing.
                if (!descTargetfile.exists())
                {
                    // Cleared before the file is created so that any failure below deletes the
                    // empty or partial file in the finally block.
                    written = false;
                    File parent = descTargetfile.getParentFile();
                    if (!parent.exists())
                    {
                        parent.mkdirs();
                    }
                    descTargetfile.createNewFile();
                    os = new FileOutputStream(descTargetfile);

                    compressFile.extract(entry, os);
                    written = true;
                }
            }
            catch (UncompressException e)
            {
                throw e;
            }
            catch (IOException e)
            {
                throw new UncompressException(e);
            }
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        ;
                    }
                }
                if (!written)
                {
                    descTargetfile.delete();
                }
            }

        }

        return dirFile;
    }

    private static boolean isInsideDir(File dir, File target) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator check keeps a sibling with a longer name out: for dir /a/out, /a/out/x is
        // inside but /a/outside/x is not.
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }

    private static ICompressFile createCompressFile(File compressedFile) throws UncompressException
    {
        String filename = compressedFile.getName();
        // The suffix is the text after the last dot and is matched case-sensitively, so a.ZIP
        // finds no class. A name with no dot is used whole.
        String suffix = filename.substring(filename.lastIndexOf('.') + 1);

        Class<? extends ICompressFile> clazz = mapHelperImpl.get(filename.substring(filename.lastIndexOf('.') + 1));
        if (clazz == null)
        {
            throw new UncompressException("No implement class for suffix \"" + suffix + "\"");
        }

        try
        {
            Constructor<? extends ICompressFile> constructor = clazz.getConstructor(File.class);
            // Failures while constructing, including errors the class throws while opening the
            // archive, are caught below and rethrown as UncompressException.
            return constructor.newInstance(compressedFile);
        }
        catch (Exception e)
        {
            throw new UncompressException(e);
        }
        
    }

    /**
     * 异步的方式，解压文件，并返回解压文件存放的位置
     * 
     * @param compressedFile 待解压的压缩包
     * @param descDir 存放解压文件的目标文件夹
     * @param listener 回调方法
     */
    public static void open(final File compressedFile, final File descDir, final OnFileUncompressListener listener)
    {
        // The listener's boolean results are ignored here. When a listener is given, exactly one
        // of its two methods is called, on the main thread.
        new AsyncTask<Void, Void, UncompressTaskResult>()
        {
            protected UncompressTaskResult doInBackground(Void... params)
            {
                File target = null;
                UncompressException ex = null;
                try
                {
                    target = open(compressedFile, descDir);
                } catch (UncompressException e)
                {
                    ex = e;
                }
                // Exactly one of target and ex is set, since open either returns the folder or
                // throws.
                UncompressTaskResult re = new UncompressTaskResult(target, ex);

                return re;
            };

            protected void onPostExecute(UncompressTaskResult result)
            {

                if (listener != null)
                {
                    if (result.ex != null)
                    {
                        listener.onUncompressFailed(result.ex);
                    }
                    else
                    {
                        listener.onUncompressCompleted(result.target);
                    }
                }

            };
        }.execute();
    }

    /**
     * 解压文件，出错时调用showErrorDialog，成功时显示解压出的文件列表。
     * 
     * @param context
     * @param compressedFile 待解压的压缩包
     * @param descDir 存放解压文件的目标文件夹
     * @param listener 回调对象
     */
    public static void open(final Context context, final File compressedFile, final File descDir,
            final OnFileUncompressListener listener)
    {
        new AsyncTask<Void, Void, UncompressTaskResult>()
        {
            private ProgressDialog progress;

            protected void onPreExecute()
            {
            };

            protected UncompressTaskResult doInBackground(Void... params)
            {

                UncompressTaskResult result;
                try
                {
                    File target = open(compressedFile, descDir);
                    result = new UncompressTaskResult(target, null);
                } catch (UncompressException e)
                {
                    result = new UncompressTaskResult(null, e);
                }
                return result;
            };

            protected void onPostExecute(UncompressTaskResult result)
            {

                if (progress != null)
                {
                    progress.dismiss();
                }

                if (result.ex != null)
                {
                    // A listener returning true has handled the failure itself. Otherwise, or with
                    // no listener, an error dialog shows the exception's message.
                    if (listener == null || listener.onUncompressFailed(result.ex) == false)
                    {
                        showErrorDialog(context, result.ex);
                    }
                }
                else
                {
                    // In the same way, a true result here suppresses the built-in file list.
                    if (listener == null || listener.onUncompressCompleted(result.target) == false)
                    {
                        showTargetFile(context, result.target, listener);
                    }
                }

            };
        }.execute();
    }

    protected static void showErrorDialog(Context context, UncompressException ex)
    {
        new AlertDialog.Builder(context).setTitle(R.string.jq_title_wrong).setMessage(ex.getMessage())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private static void showTargetFile(final Context context, final File target, final OnFileUncompressListener listener)
    {
        final TargetFileListAdapter adapter = new TargetFileListAdapter(context, target);

        // The dialog title is the folder's path, and no item starts checked. Each click closes
        // this dialog before acting on the chosen file.
        new AlertDialog.Builder(context).setTitle(target.getPath())
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        File clickFile = (File) adapter.getItem(which);
                        if (clickFile.isDirectory())
                        {
                            showTargetFile(context, (File) adapter.getItem(which), listener);
                        }else if(isSupportedCompressFile(clickFile))
                        {
                            // A nested archive is extracted beside itself, with the same listener,
                            // and its folder is listed the same way unless the listener handles
                            // it.
                            open(context, clickFile, null, listener);
                        }
                        else
                        {
                            showNotCompressFile(context, clickFile);
                        }
                    }
                }).show();
    }

    private static void showNotCompressFile(Context context, File target)
    {
        JQFileOpenHelper.open(context, target);
    }

    /**
     * Uses the same suffix rule as createCompressFile, so it is true only for names ending in .zip
     * or .rar.
     */
    public static boolean isSupportedCompressFile(File target){
        String name = target.getName();
        String suffix = name.substring(name.lastIndexOf('.') + 1);
        return mapHelperImpl.containsKey(suffix);
    }
    
    /**
     * Callbacks for the asynchronous open methods. Their boolean result only matters in the
     * Context variant.
     */
    public interface OnFileUncompressListener
    {
        /**
         * 解压缩完成后调用的方法。返回true表示自己处理则剩下的内容不再执行
         * 
         * @param target 解压缩的目标文件
         * @return
         */
        public boolean onUncompressCompleted(File target);

        /**
         * 解压缩失败后调用的方法。返回true表示自己处理则剩下的内容不再执行
         * 
         * @param ex 解压缩抛出的异常
         * @return
         */
        public boolean onUncompressFailed(UncompressException ex);
    }

    /**
     * Carries the background outcome to onPostExecute, with one of its two fields set.
     */
    private static class UncompressTaskResult
    {
        File target;
        UncompressException ex;

        UncompressTaskResult(File target, UncompressException ex)
        {
            this.target = target;
            this.ex = ex;
        }
    }

    ;
}
