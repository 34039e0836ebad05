/*
 * Caches JSON module texts and downloaded images per URL, in memory and on disk, through one
 * lazily created singleton. getCache returns the content at once when it is ready; otherwise it
 * returns an empty string while a worker thread reads the JSON file or downloads from the server,
 * and it records the caller's CacheRegister so the worker can notify it when done. The cache map
 * is the shared state, and every access to it, from callers or from worker threads, happens inside
 * synchronized(cache). Each background task is counted with addDownTask before it starts and is
 * reported with finishDownTask when it ends, on both success and failure.
 */
package com.galmevo.linkage.data;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.galmevo.linkage.data.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkageCache
{
    /**
     * One entry per URL. content holds the JSON text or, for images, the local file path. register
     * is created by the first caller that has to wait.
     */
    class CacheItem
    {
        String content;
        STAT stat;
        public List<CacheRegister> register = null;
    }
    /**
     * update returns false when the listener cannot use the JSON. That marks the item invalid and
     * deletes its file, so the next getCache downloads it again.
     */
    public static interface CacheRegister
    {
        public boolean update(String url, String content);
        public void updateImage(String url, String content);
    }

    public static enum TYPE
    {
        TYPE_JSON,//网页下载后为json格式
        TYPE_IMG,//网页下载后为img格式
    };
    /**
     * A new item starts at READ or DOWN, moves to OK on success and to INVALID on any failure or
     * rejection. The next non-forced getCache rebuilds an INVALID item.
     */
    private enum STAT
    {
        STAT_INVALID,//无效或失败
        STAT_READ,//当类型为json时，正在读取
        STAT_DOWN,//正在下载
        STAT_OK,//完成
    }
    private HashMap<String, CacheItem> cache = new HashMap<String, CacheItem>();
    private static volatile LinkageCache INSTANCE = null;
    private Context ctx;
    private final static String MODULE_DIR = "linkage_modules";
    private final static String IMAGE_DIR = "linkage_images";
    private final static String LANG_CN_DIR = "cn";
    private final static String LANG_EN_DIR = "en";

    private FileUtils fileUtils;

    private LinkageCache(Context context)
    {
        ctx = context;
        fileUtils = new FileUtils(ctx);
    }

    /**
     * Double-checked locking on a volatile field; the context from the first call is kept and
     * later context arguments are ignored.
     */
    public static LinkageCache getInstance(Context context)
    {
        if(INSTANCE == null)
        {
            synchronized (LinkageCache.class)
            {
                if(INSTANCE == null)
                {
                    INSTANCE = new LinkageCache(context);
                }
            }
        }

        return INSTANCE;
    }

    // TYPE为enum类型，共有json、img两种类型
    // 更新UrlCache，如果没有缓存项或缓存项无效则重新读取或下载
    // 如果状态不为OK，则将register添加到该缓存项的监听列表中
    public String getCache(String url, TYPE type, CacheRegister register, boolean update)
    {
        CacheItem item = null;

        // The forced path does not add the passed register. The new item replaces any old one,
        // along with the old one's listeners.
        if(update)
        {//强制更新，重新下载
            item = new CacheItem();
            item.stat = STAT.STAT_DOWN;//下载状态为正在下载
            item.content = "";//暂时没内容
            synchronized (cache)
            {
                cache.put(url, item);
            }
            dowload(url, type);//下载对应类型文件
        }
        else
        {//需要根据以上状态信息判断操作
            synchronized (cache)
            {
                item = cache.get(url);
                // A missing or INVALID entry is rebuilt, and a file already on disk is used before
                // a new download is started.
                if(item == null || item.stat == STAT.STAT_INVALID)
                {//没有可用的缓存项
                    item = new CacheItem();
                    if(isCacheFileExist(url, type))
                    {//如果有下载好文件，根据类型直接更新
                        String path = getCachePath(url, type);//获取该文件路径
                        // readCache starts its reader thread while this block still holds the
                        // cache lock, so that thread cannot look up the item until the put and
                        // listener registration below are done.
                        item.content = readCache(url, path, type);//img返回文件路径，json异步读取并返回空串
                        if(item.content.length() == 0){
                            item.stat = STAT.STAT_READ;//json文件正在异步读取
                        }
                        else{
                            item.stat = STAT.STAT_OK;
                        }
                    }
                    else
                    {//如果没下载，进入下载状态
                        dowload(url, type);//创建一个线程具体下载文件
                        item.stat = STAT.STAT_DOWN;//下载状态为正在下载
                        item.content = "";//暂时没内容
                    }
                    cache.put(url, item);//存入缓存
                }

                // Any item that is not OK, whether new or found in READ or DOWN state, gets this
                // caller added; repeated calls before completion add the same listener again.
                if(item != null && item.stat != STAT.STAT_OK)
                {//尚未完成，注册监听
                    if(item.register == null)
                    {//内存分配
                        item.register = new ArrayList<CacheRegister>();
                    }
                    item.register.add(register);//添加监听
                }
            }
        }

        // On the forced path this is always "", because the new item has no content until the
        // download ends.
        return item.content;
    }

    // 根据type类型调用下载json或jpg文件
    private void dowload(final String url, final TYPE type)
    {
        // This is counted before the thread starts; the getter callbacks below each call
        // finishDownTask once.
        LinkageManager.getInstance().addDownTask(1);
        new Thread()
        {
            @Override
            public void run()
            {
                if (type == TYPE.TYPE_JSON)
                {
                    downloadModule(url);//下载json文件
                }
                else
                {
                    downloadImage(url);//下载jpg文件
                }
            }
        }.start();
    }

    // 从URL获取到模块下载接口
    private void downloadModule(String url)
    {
        new ModuleGetter(url).downloadFile();
    }

    // 从URL获取到jpg文件下载接口
    private void downloadImage(String url)
    {
        new ImageGetter(url).downloadImg();
    }

    // 获取文件路径，根据type，进行json或img文件路径存储内容获取
    private String getCachePath(String url, TYPE type)
    {
        return type == TYPE.TYPE_JSON ? moduleJsonPath(url): imgPath(url);
    }

    // 查询当前语言环境，将cn或en存入lang
    public String langDir()
    {
        String lang = "";
        switch (LinkageManager.getInstance().getLanguage())
        {
            // LA_LANG_CN maps to cn. Every other value maps to en.
            case LinkageManager.LA_LANG_CN:
                lang = LANG_CN_DIR;
                break;
            case LinkageManager.LA_LANG_EN:
            default:
                lang = LANG_EN_DIR;
                break;
        }

        return lang;
    }

    // 获取jpg文件路径，返回jpg文件路径
    public String imgPath(String url)
    {
        // Only the last URL segment becomes the file name, so a URL ending in /a/b.png maps to
        // linkage_images/b.png under the app directory; URLs that share that last segment share
        // one file.
        String []sects = url.split(File.separator);
        String fileName = sects[sects.length-1];

        StringBuilder sb = new StringBuilder(String.valueOf(fileUtils.getSDPATH())).append(File.separator)
                .append(fileUtils.dirForApp()).append(File.separator);
        return new String(sb.append(IMAGE_DIR).append(File.separator).append(fileName));
    }

    // 获取json文件路径，返回json文件路径
    private String moduleJsonPath(String url)
    {
        String []sects = url.split(File.separator);
        String fileName = sects[sects.length-1];

        // JSON files go under the internal files path in a cn or en subdirectory chosen by
        // langDir, while images go under the SD path with no language split.
        StringBuilder sb = new StringBuilder(String.valueOf(fileUtils.getFILESPATH())).append(File.separator)
                .append(fileUtils.dirForApp()).append(File.separator);
        return new String(sb.append(MODULE_DIR).append(File.separator).append(langDir())
                .append(File.separator).append(fileName));
    }

    // 判断json或jpg文件是否存在的接口
    private boolean isCacheFileExist(String url, TYPE type)
    {
        String path = null;
        if(type == TYPE.TYPE_JSON)
        {
            path = moduleJsonPath(url);
        }
        else
        {
            path = imgPath(url);
        }
        File f = new File(path);

        return f.exists();
    }

    // 从文件中读取出json文件和jpg文件进行更新；jpg获得存放路径，json异步读取内容
    private String readCache(final String url, final String path, TYPE type)
    {
        String content = "";

        // Images need no reading, because the stored path is itself the content.
        if(type == TYPE.TYPE_IMG)
        {//获取jpg文件
            content = readImage(path);
        }
        else
        {
            // The read is counted like a download; the thread below finishes it once the listeners
            // have run.
            LinkageManager.getInstance().addDownTask(1);
            new Thread()
            {
                @Override
                public void run()
                {
                    String json = readModule(path);//读取json内容，需要将其存入CacheItem
                    synchronized (cache)
                    {
                        // The item is present here because getCache put it in the map before
                        // releasing the lock this block waits for.
                        CacheItem item = cache.get(url);//获取相应url下的cacheItem
                        if(item.register != null)
                        {
                            // Listeners run in registration order while the lock is held. The
                            // first one to return false invalidates the item, deletes the file so
                            // the next lookup downloads it again, and the rest are skipped.
                            for(CacheRegister one : item.register)
                            {
                                if(!one.update(url, json))//更新
                                {
                                    item.stat = STAT.STAT_INVALID;//更新失败
                                    item.content = "";
                                    new File(path).delete();
                                    Log.CLib.e(new StringBuilder("modules download success, but proc failed, content = ")
                                            .append(json).toString());
                                    break;
                                }
                            }
                            // Only a READ item becomes OK here; if a listener rejected the JSON,
                            // the state is already INVALID and stays that way.
                            if(item.stat == STAT.STAT_READ)
                            {//仍为读状态，更新stat并将json内容赋给content
                                item.stat = STAT.STAT_OK;
                                item.content = json;
                            }
                        }

                        LinkageManager.getInstance().finishDownTask();
                    }
                }
            }.start();
        }

        return content;
    }

    // jpg文件存在则直接返回jpg文件路径
    private String readImage(final String path)
    {
        return path;
    }

    // 读取json文件，返回内容
    private String readModule(String path)
    {
        // readLine drops line breaks, so lines are joined with nothing between them; on a read
        // error the text gathered so far, possibly empty, is returned.
        StringBuffer contentbuffer = new StringBuffer();
        InputStream finput = null;
        try
        {
            finput = new FileInputStream(path);
            InputStreamReader inputread = new InputStreamReader(finput);
            BufferedReader inputbuf = new BufferedReader(inputread);
            for(;;)
            {
                String str = inputbuf.readLine();
                if(str == null)
                {
                    break;
                }

                contentbuffer.append(str);
            }

            inputbuf.close();
            inputread.close();
            finput.close();
        }
        catch (Exception e)
        {
            Log.CLib.e(new StringBuilder("read module ")
                    .append(path)
                    .append(" faild, msg = ")
                    .append(e.getMessage()).toString());
        }
        finally
        {
            // Closes the stream again in case the exception came before the normal closes.
            if(finput != null)
            {
                try
                {
                    finput.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return contentbuffer.toString();
    }

    // json表示模块，jpg为图片类型
    private class ModuleGetter extends HttpUtil
    {
        private String url;

        public ModuleGetter(String finalUrl)
        {
            super(finalUrl);
            url = finalUrl;
        }
        @Override
        /* 如果服务器没有返回，改变该联动的状态为INVALID */
        public void doConnFail(HttpURLConnection conn)
        {
            synchronized (cache)
            {
                // No listener is told of the failure; waiting registers stay on the INVALID item
                // until the next non-forced getCache replaces it with a new item.
                CacheItem item = cache.get(url);
                if(item != null)
                {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }
            Log.CLib.e("down json failed");

            LinkageManager.getInstance().finishDownTask();//通知下载任务已完成
        }

        @Override
        /* 服务器有返回，将返回的json存入本地缓存中，并通知所有注册的监听 */
        public void doResult()
        {
            try
            {
                // The file is replaced, not appended: the old copy is deleted after any missing
                // directories are created.
                String path = moduleJsonPath(url);
                File f = new File(path);
                File dirfile = f.getParentFile();
                if(dirfile != null && !dirfile.exists())
                {
                    dirfile.mkdirs();
                }
                if(f != null && f.exists())
                {
                    f.delete();
                }
                OutputStream fout = new FileOutputStream(path);
                try
                {
                    fout.write(getResult().getBytes());//写入本地文件
                    fout.flush();
                }
                finally
                {
                    fout.close();
                }
            }
            catch (Exception e)
            {
                // A failed save is only logged; the downloaded text is still stored in memory
                // below, but no file exists for a later disk lookup.
                Log.CLibService.e(new StringBuilder("save json to local failed, url = ")
                        .append(url).append(" json = ").append(getResult()).toString());
            }

            synchronized (cache)
            {
                CacheItem item = cache.get(url);
                // An item missing from the map is created, so the result is still cached.
                if(item == null)
                {
                    item = new CacheItem();
                    cache.put(url, item);
                }
                item.stat = STAT.STAT_OK;//下载成功
                item.content = getResult();//内容为得到的json文件
                if(item.register != null)
                {
                    for(CacheRegister one : item.register)
                    {
                        // The disk read follows the same rule: the first listener to reject the
                        // JSON marks the item INVALID, clears the content and deletes the saved
                        // file.
                        if(!one.update(url, item.content))
                        {
                            Log.CLibService.e(new StringBuilder("parse json failed, url = ")
                                    .append(url).append(" json = ").append(item.content).toString());
                            item.stat = STAT.STAT_INVALID;
                            item.content = "";
                            new File(moduleJsonPath(url)).delete();
                            break;
                        }
                    }
                }
            }

            LinkageManager.getInstance().finishDownTask();//通知下载任务已完成
        }

        @Override
        /* 下载失败 */
        public void doException(Exception e)
        {
            // Calls the HttpUtil handler first, then invalidates the item so the next non-forced
            // getCache starts over.
            super.doException(e);

            synchronized (cache)
            {
                CacheItem item = cache.get(url);
                if(item != null)
                {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }

            Log.CLib.e(new StringBuilder("dowload ")
                    .append(url).append(" failed, exception is ")
                    .append(e.getMessage()).toString());

            LinkageManager.getInstance().finishDownTask();
        }
    }

    private class ImageGetter extends HttpUtil
    {
        private String url;

        public ImageGetter(String finalUrl)
        {
            super(finalUrl);
            url = finalUrl;
        }
        @Override
        public void doConnFail(HttpURLConnection conn)
        {
            // A failed connection leaves no file, so the next non-forced getCache downloads the
            // image again.
            synchronized (cache)
            {
                CacheItem item = cache.get(url);
                if(item != null)
                {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        @Override
        public void doResult(InputStream input)
        {
            String path = imgPath(url);
            File f = new File(path);
            // Any old image file is removed before writing, and missing parent directories are
            // created after that.
            if(f != null && f.exists())
            {
                f.delete();
                Log.CLib.e(new StringBuilder("joe module image download success. delete the file : ")
                    .append(f.getName()).toString());
            }
            File dirfile = f.getParentFile();
            if(dirfile != null && !dirfile.exists())
            {
                dirfile.mkdirs();
            }
            try
            {
                OutputStream fout = new FileOutputStream(path);
                try
                {
                    byte []buffere = new byte[1024];
                    int leng = 0;
                    // Copies 1024 bytes at a time until read returns a negative count at end of
                    // stream.
                    while((leng = input.read(buffere)) >= 0)
                    {
                        fout.write(buffere, 0, leng);
                    }

                    fout.flush();
                }
                finally
                {
                    fout.close();
                }

                synchronized (cache)
                {
                    CacheItem item = cache.get(url);
                    if(item == null)
                    {
                        item = new CacheItem();
                        cache.put(url, item);
                    }

                    // For images the cached content is the local file path, and listeners get it
                    // through updateImage, which cannot reject it.
                    item.content = path;
                    item.stat = STAT.STAT_OK;

                    if(item.register != null)
                    {
                        for(CacheRegister one : item.register)
                        {
                            one.updateImage(url, item.content);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // On a write failure, the partial file is deleted and the item is invalidated. The
                // parent directory is deleted too, which succeeds only if it is empty.
                Log.CLib.e(new StringBuilder("write file ").append(path).append(" failed").toString());
                f.delete();
                synchronized (cache)
                {
                    CacheItem item = cache.get(url);
                    if(item != null)
                    {
                        item.stat = STAT.STAT_INVALID;
                        item.content = "";
                    }
                }

                if(dirfile != null)
                {//文件处理失败，删除目录
                    dirfile.delete();
                }
            }

            // This runs on both success and write failure, and pairs with the addDownTask call in
            // dowload.
            LinkageManager.getInstance().finishDownTask();
        }

        @Override
        public void doException(Exception e)
        {
            super.doException(e);

            synchronized (cache)
            {
                CacheItem item = cache.get(url);
                if(item != null)
                {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }

            LinkageManager.getInstance().finishDownTask();
        }
    }
}
