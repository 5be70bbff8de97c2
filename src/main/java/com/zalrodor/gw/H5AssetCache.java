/*
 * Disk cache of web assets for a Crosswalk view. Callers register a URL with its file name, MIME
 * type and encoding. load returns a response streaming the cached file, or null so the view
 * fetches the URL itself; on a miss it starts a background download through ThreadPool. queueMap
 * holds the URLs whose download is still running, and onCreate must run first so that rootDir is
 * set.
 */
package com.zalrodor.gw;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkWebResourceResponse;

public class H5AssetCache {
    /**
     * Lazily created on the first getInstance call.
     */
    private static H5AssetCache assetCache;
    /**
     * URLs with a download in flight, mapped to their download Callable; every access is guarded
     * by the H5AssetCache monitor.
     */
    private static final LinkedHashMap<String, Callable<Boolean>> queueMap = new LinkedHashMap<>();
    /**
     * Keyed by URL; the first registration of a URL wins and later ones are ignored.
     */
    private HashMap<String, CacheEntry> cacheEntries = new HashMap<String, CacheEntry>();
    private File rootDir = null;

    public static H5AssetCache getInstance() {
        if (assetCache == null){
            assetCache = new H5AssetCache();
        }
        return assetCache;
    }

    public void onCreate(Activity activity) {
        final StringBuilder rootPathSB = new StringBuilder();
        // With external storage mounted, the package com.a gives a root of <external>/com.a,
        // otherwise /data/data/com.a/cache. mkdir creates only the last directory level.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            rootPathSB.append(Environment.getExternalStorageDirectory());
            rootPathSB.append(File.separator);
            rootPathSB.append(activity.getPackageName());
        } else {
            rootPathSB.append("/data/data");
            rootPathSB.append(File.separator);
            rootPathSB.append(activity.getPackageName());
            rootPathSB.append(File.separator);
            rootPathSB.append("cache");
        }
        rootDir = new File(rootPathSB.toString());
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
    }

    public synchronized void register(String url, String fileName, String mimeType, String encoding) {
        CacheEntry entry = cacheEntries.get(url);
        if (entry == null) {
            entry = new CacheEntry(url, fileName, mimeType, encoding);
            cacheEntries.put(url, entry);
        }
    }

    /**
     * Returns null when the URL was never registered, while its download is pending, after
     * starting a download, or on any exception.
     */
    public synchronized XWalkWebResourceResponse load(XWalkResourceClient client, String url) {
        try {
            final CacheEntry cacheEntry = cacheEntries.get(url);
            if (cacheEntry == null) {
                return null;
            }
            File diskFile = new File(rootDir.getPath() + File.separator + cacheEntry.fileName);
            if (diskFile.exists()) {
                // The queue check keeps a running download from being served even when a file of
                // that name already exists.
                if (queueMap.containsKey(url)) {
                    // download not finished
                    return null;
                }
                final InputStream is = new FileInputStream(diskFile);
                return client.createXWalkWebResourceResponse(cacheEntry.mimeType, cacheEntry.encoding, is);

            } else {
                // Queues at most one download per URL. The Callable runs on one pool thread, and a
                // second pool task waits on its future so the URL leaves queueMap whether the
                // download succeeded or failed.
                if (!queueMap.containsKey(url)) {
                    queueMap.put(url, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return download(url, cacheEntry);
                        }
                    });
                    final FutureTask futureTask = ThreadPool.getInstance().addTaskCallback(queueMap.get(url));
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                futureTask.get();
                            } catch (InterruptedException e) {
                                Log.d("zsd", "", e);
                            } catch (ExecutionException e) {
                                Log.d("zsd", "", e);
                            } finally {
                                // done or failed: a later load finds the file or downloads again
                                synchronized (H5AssetCache.this) {
                                    queueMap.remove(url);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Streams from a fixed base address plus the relative url into fileName with ".tmp" added,
     * then renames it to the final name. It returns false if any step throws.
     */
    private boolean download(String url, CacheEntry cacheEntry) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        try {
            URL netUrl = new URL("https://h5res.example/main/" + url);
            in = netUrl.openConnection().getInputStream();

            String targetFileName = rootDir.getPath() + File.separator + cacheEntry.fileName + ".tmp";
            // Parent directory of the temp file; for example, root /r and fileName js/a.js give
            // /r/js/a.js.tmp and directory /r/js, so subpaths in fileName get created.
            String targetFilePath = targetFileName.substring(0, targetFileName.lastIndexOf(File.separator));
            File targetDir = new File(targetFilePath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            File targetFile = new File(targetFileName);

            out = new FileOutputStream(targetFile);
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            };
            out.flush();
            // Until this rename the file exists only under the .tmp name, so load's existence
            // check never sees a partial download.
            targetFile.renameTo(new File(targetFileName.replace(".tmp", "")));
            Log.d("zsd", "doLoadRes : download file " + cacheEntry.fileName + " stored. ");

            return true;
        } catch (Exception e) {
            Log.e("zsd", "", e);
        } finally {
            // Both streams are closed whatever the outcome; an IOException from close propagates
            // to the Callable's caller.
            if (in != null) in.close();
            if (out != null) out.close();
        }

        return false;
    }

    /**
     * Registration data for one URL; fileName is relative to rootDir and may contain
     * subdirectories.
     */
    public class CacheEntry {
        public String url;
        public String fileName;
        public String mimeType;
        public String encoding;

        public CacheEntry(String url, String fileName, String mimeType, String encoding) {
            this.url = url;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }
    }
}
