/*
 * Turns local image files into resized JPEG copies inside one cache directory, and can also fetch
 * remote images into it. Each copy is named by the MD5 of its source path or URL, so a source that
 * already has a copy is skipped. processAsync starts a worker thread that resets the shared
 * processed/total counters and walks the list through processLocalImages, then
 * processWithDefaultSize, then processImage. Progress, completion and errors all go to the one
 * DownloadListener. setListener and setMaxSize are read while images are processed, so call them
 * before processAsync. getCoverFile keeps a separate "cover."-prefixed copy, made on the caller's
 * thread.
 */
package com.pririto.custom.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 图文图片缓存管理器
 * 核心功能：
 * 1. 按源路径/URL 的 MD5 命名存储
 * 2. 增量更新（跳过已存在文件）
 * 3. 在子线程处理图片列表
 */
public class ArticleImageCache {
    private static final String logTag = "q0";


    // 配置参数
    private static final int maxFileSize = 2 * 1024 * 1024; // 2MB文件大小上限
    /**
     * Both JPEG encoders, compressToJpeg and processImage, use this quality.
     */
    private static final int jpegQuality = 85; // JPEG压缩质量
    /**
     * Output is written under the target name plus this suffix and then renamed, so a half-written
     * file never appears under the final name.
     */
    private static final String tempSuffix = ".tmp"; // 临时文件后缀

    // 核心成员变量
    private final File cacheDir;
    /**
     * May be null; every callback site checks it. During processAsync the callbacks run on the
     * worker thread.
     */
    private DownloadListener listener;
    /**
     * Shared by processLocalImages and downloadAll and reset per run. For example, with 3 sources
     * where the second is already cached, the listener gets onProgress 1/3, 2/3 and 3/3.
     */
    private int processed;
    private int total;

    /**
     * These defaults are used by processWithDefaultSize until setMaxSize replaces them.
     */
    private int maxWidth = 2200;
    private int maxHeight = 1200;


    /**
     * 构造函数
     * @param dir
     * @param subDir 简报标识（用于创建子目录隔离文件）
     */
    public ArticleImageCache(File dir, @Nullable String subDir) {
        // 创建缓存目录（不存在则自动创建）
        if (TextUtils.isEmpty(subDir)) {
            // With no subDir the given directory is used as is; otherwise a child is used, e.g.
            // dir/abc for subDir "abc".
            this.cacheDir = dir;
        } else {
            this.cacheDir = new File(dir, subDir);
        }
        // Created up front so that later temp-file writes have a parent directory.
        if (!cacheDir.exists()) {
            // 临时使用，不生成 .nomedia 文件
            cacheDir.mkdirs();
        }

    }

    /**
     * 下载单张图片并保存到缓存
     * @param url 图片URL
     * @param targetFile 目标文件
     * @param md5
     * @return 是否成功
     */
    private boolean downloadImage(String url, File targetFile, String md5) {
        // An empty URL is rejected before any scheme parsing or network work.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(url);
        // Only http and https are fetched; any other scheme returns false without touching the
        // network.
        if (ImageLoader.ImageDownloader.Scheme.HTTP != scheme
                && ImageLoader.ImageDownloader.Scheme.HTTPS != scheme) {
            return false;
        }

        try {

            // A Retrofit instance is built on every call. The full URL goes to downloadFile, and
            // the base URL only meets Retrofit.Builder's requirement.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getApiClient())
                    .build();

            // 创建Service接口实例
            MainApiService service =   retrofit.create(MainApiService.class);

            // 直接下载文件（传入完整URL）
            Response<ResponseBody> response = service.downloadFile(url).execute();

            // A non-2xx response falls through to return false, leaving no file behind.
            if (response.isSuccessful()) {
                // 保存到临时文件
                File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
                // A leftover temp file from an earlier attempt is removed before writing.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                boolean result = OkHttpUtil.writeBodyToFile(response.body() , tempFile);
                if (!result) {
                    return false;
                }
                if (!TextUtils.isEmpty(md5)) {
                    String localMd5 = Md5Utils.fileMd5(tempFile);
                    if (!md5.equalsIgnoreCase(localMd5)) {
                        // 仅记录，不视为失败
                        FeatureConfig.logVerbose(logTag, "file MD5 error!");
                    }

                }

                // On success the file is published by rename. If the rename fails, targetFile
                // stays absent, which is how downloadAll detects the failure.
                if (tempFile.renameTo(targetFile)) {
                    return true;
                } else {
                    tempFile.delete();
                }

            }
        } catch (IOException e) {
            // Failures from execute() or from writing the body are logged and end up as false.
            AppLog.printError(e);
        }
        return false;
    }
    /**
     * 生成文件名（URL的MD5哈希）
     * @param url 图片URL
     * @return MD5哈希字符串
     */
    private String hashName(String url) {
        if (TextUtils.isEmpty(url)) {
            // Every empty key maps to the same name "temp".
            return "temp";
        }
        return Md5Utils.stringMd5(url);
    }

    //封面的文件名
    private String coverFileName(String url) {
        // The prefix keeps a cover separate from a regular copy of the same source: hash h gives
        // "cover.h" beside "h".
        return "cover." + hashName(url);
    }


    /**
     * 在图文文件夹下按图文 id 的 MD5 前缀创建缓存子目录。
     * @param draftId 图文简报uuid
     */
    public static ArticleImageCache createForArticle(@NonNull Context context, String draftId) {
        // Drafts share a "tuwen" directory from ArticleDrafts, and each draft gets its own child
        // inside it.
        File mainDir = ArticleDrafts.getCachedDraftDir(context, "tuwen");
        if (!mainDir.exists()) {
            // 临时使用，不生成 .nomedia 文件
            mainDir.mkdirs();
        }
        // 使用 MD5 哈希避免文件名中的特殊字符问题
        String folderName = !TextUtils.isEmpty(draftId) ? Md5Utils.stringMd5(draftId).substring(0, 10) : "temp";
        return new ArticleImageCache(mainDir, folderName);
    }

    /**
     * 使用临时目录创建缓存
     */
    public static ArticleImageCache createDefault(@NonNull Context context) {
        // A null subDir makes the temp directory itself the cache directory.
        File subDir = ArticleDrafts.getSimilarTempDir(context);
        return new ArticleImageCache(subDir, null);
    }

    /**
     * 在子线程处理本地图片列表，空列表直接回调完成
     */
    public void processAsync(List<String> localFiles) {
        // An empty or null list completes at once on the caller's thread, with no onStart.
        if (localFiles == null || localFiles.isEmpty()) {
            if (listener != null) {
                //这里不需要调用 listener.onStart();
                listener.onComplete();
            }
            return;
        }

        try {
            // 在子线程处理图片
            new Thread( () -> processInBackground(localFiles)).start();
        } catch (Exception e) {
            AppLog.printError(e);
            if (listener != null) {
                listener.onError(null, e.getMessage());
            }
        }
    }

    /**
     * The counters are reset before onStart, so every run reports progress from 1 up to the list
     * size.
     */
    private void processInBackground(List localFiles ) {
        try {
            processed = 0;
            total = localFiles.size();
            if (listener != null) {
                listener.onStart();
            }

            // A false result means onError was already sent, so onComplete is skipped for this
            // run.
            if (!processLocalImages(localFiles)) {
                // 已经通过 listener.onProgress() 或 onError() 向上传递结果
                return;
            }

            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            // Also catches exceptions thrown from listener callbacks; these are reported with a
            // null URL.
            AppLog.printError(e);
            if (listener != null) {
                listener.onError(null, e.getMessage());
            }
        }
    }

    /**
     * Decodes the source scaled to fit 375×750 and writes a JPEG to destFile. If the source can't
     * be decoded, the original bytes are copied instead. Returns destFile, or null on failure.
     */
    private static File compressToJpeg(String srcFile, File destFile) {
        try {
            Bitmap bm = BitmapUtils.decodeScaledToFit(srcFile, 375, 750, true, true);
            // PNG sources are drawn over white before encoding, because JPEG stores no
            // transparency.
            if (BitmapUtils.isPng(srcFile) && bm != null) {
                bm = BitmapUtils.flattenOnWhite(bm, true);
            }
            if (bm == null) {
                // With a decode failure the copy keeps the source format, so the destination may
                // not be a JPEG.
                FileUtils.copyFile(new File(srcFile), destFile);
                return destFile.exists() ? destFile : null;
            }
            File tempFile = new File(destFile.getAbsolutePath() + tempSuffix);
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
            boolean success = false;
            try (OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(tempFile))) {
                success = bm.compress(Bitmap.CompressFormat.JPEG, jpegQuality , out);
                if (!bm.isRecycled()) {
                    BitmapUtils.recycleBitmap(bm);
                }
            } catch (Exception e) {
                AppLog.printError(e);
            }
            // The rename happens only after compress reports success; otherwise the temp file is
            // removed.
            if (success && tempFile.renameTo(destFile)) {
                return destFile;
            }
            tempFile.delete();
        } catch (Exception e) {
            AppLog.printError(e);
        }
        return null;
    }

    /**
     * Fetches each source in order into cacheDir and stops at the first failure. Existing files
     * count as progress without any network check, so a fully cached list succeeds while offline.
     */
    private boolean downloadAll(List<ImageSource> srcList) {
        if (srcList != null && !srcList.isEmpty()) {
            for (ImageSource img : srcList) {
                // 验证URL有效性
                if (img == null || TextUtils.isEmpty(img.url)) {
                    if (listener != null) {
                        // A null entry is reported with an empty string as its URL.
                        listener.onError(img == null ? "" : img.url, "图片不存在");
                    }
                    return false;
                }

                // 生成文件名
                String filename = hashName(img.url);
                File targetFile = new File(cacheDir, filename);

                // 检查是否已存在（增量更新）
                if (targetFile.exists()) {
                    if (listener != null) {
                        listener.onProgress(++processed, total, targetFile.getAbsolutePath() , img.url);
                    }
                    continue;
                }

                if (!BApp.isNetworkAvailable()) {
                    if (listener != null) {
                        listener.onError(img.url , "无法连接到网络");
                    }
                    return false;
                }

                // 下载图片
                downloadImage(img.url, targetFile , img.md5);

                // 文件不存在，说明下载失败了
                if (!targetFile.exists()) {
                    if (listener != null) {
                        listener.onError(img.url , "图片下载失败");
                    }
                    return false;
                }

                // 报告进度
                if (listener != null) {
                    listener.onProgress(++processed, total, targetFile.getAbsolutePath() , img.url);
                }
            }
        }
        return true;
    }

    /**
     * 清理当前缓存目录
     */
    public void clearCache() {
        // 清理磁盘缓存（递归删除目录）
        if (cacheDir != null) {
            // Deletes the directory itself. processImage and compressToJpeg recreate the parent
            // before writing, so the instance can still be used afterwards.
            FileUtils.deleteRecursively(cacheDir);
        }
    }


    // Getter方法
    public File getCacheDir() { return cacheDir; }
    /**
     * 获取缓存的图片文件路径
     * @param url 图片URL
     * @return 缓存文件（不检查是否存在），URL为空则返回null
     */
    public File getCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The name comes from hashName, as in processLocalImages, so passing the same source path
        // finds its processed copy.
        String filename = hashName(url);
        File file = new File(cacheDir, filename);
        return file;
    }

    /**
     * 图片来源信息
     */
    public static class ImageSource {
        /**
         * Naming key for the cached file. md5 is optional, and a checksum mismatch is only logged.
         */
        String url;              // 图片URL
        String md5;

        public ImageSource(String url , String md5) {
            this.url = url;
            this.md5 = md5;
        }
    }

    /**
     * 下载监听器接口
     */
    public interface DownloadListener {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载进度更新
         * @param processed 已处理数量
         * @param total 总数量
         * @param filename 刚处理的文件名
         * @param k srcKey
         */
        void onProgress(int processed, int total, String filename , String k);

        /**
         * 下载完成
         */
        void onComplete();

        /**
         * 下载错误
         * @param url 出错的URL
         * @param error 错误信息
         */
        void onError(String url, String error);
    }


    /**
     * 按当前最大宽高及默认文件大小上限处理图片
     */
    File processWithDefaultSize(String file, File destFile) {
        // Uses the current maxWidth/maxHeight fields together with the 2MB byte limit.
        return processImage(file, destFile, maxWidth, maxHeight, maxFileSize);
    }

    /**
     * 调整图片尺寸并保存
     * @param file 源文件路径
     * @param destFile 目标文件
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param maxSize 最大文件大小(字节)
     * @return 调整后的文件，失败返回null
     */
    File processImage(String file, File destFile,
                              int maxWidth, int maxHeight, long maxSize) {
        try {
            BitmapUtils.ImageMeta meta;
            // Animated images are copied unchanged so their frames survive. Detection uses
            // readImageMeta when MoneyFormatter.shouldUseDecoder() is true, and otherwise the MIME
            // type plus FileUtils.isGifFile.
            if (MoneyFormatter.shouldUseDecoder()) {
                meta = BitmapUtils.readImageMeta(file);
                if (meta != null && meta.animated) {//动画直接复制
                    FileUtils.copyFile(new File(file), destFile);
                    return destFile.exists() ? destFile : null;
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header to learn the MIME type; no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, options);
                String mimeType = options.outMimeType;
                AppLog.debug(logTag, "图片类型：" + mimeType);
                if ("image/gif".equals(mimeType) && FileUtils.isGifFile(file)) {//动画直接复制
                    FileUtils.copyFile(new File(file), destFile);
                    return destFile.exists() ? destFile : null;
                }
                // meta stays null on this branch, so the HEIC/WebP fallback below applies only on
                // the decoder path.
                meta = null;
            }

            Bitmap scaledBitmap = BitmapUtils.extractThumbnail(file, maxWidth, maxHeight, maxSize);

            boolean success = false;
            if (scaledBitmap == null && meta != null && Asset.isHeicOrWebp(meta.mimeType)) {
                // Runs when extractThumbnail fails on HEIC or WebP. With the 2200×1200 defaults, a
                // 3000×4000 portrait fits 1200×1200, a 4000×3000 landscape fits 2200×2200, and a
                // square fits 2200×1200.
                scaledBitmap = BitmapUtils.decodeScaledToFit(file, meta.height > meta.width ? maxHeight : maxWidth, meta.width <= meta.height ? maxHeight : maxWidth , false, true);
            }
            if (scaledBitmap == null) {
                // 如果解码失败，尝试直接复制文件
                FileUtils.copyFile(new File(file), destFile);
                return destFile.exists() ? destFile : null;
            }

            File tempFile = new File(destFile.getAbsolutePath() + tempSuffix);
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            // 确保临时文件不存在
            if (tempFile.exists()) {
                tempFile.delete();
            }
            try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                success = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality , fos);
                if (!scaledBitmap.isRecycled()) {
                    BitmapUtils.recycleBitmap(scaledBitmap);
                }
            } catch (Exception e) {
                AppLog.printError(e);
            }


            // If the rename fails, control also falls through to deleting the temp file and
            // returning null.
            if ( success) {
                // 临时文件转为正式文件
                if (tempFile.renameTo(destFile)) {
                    return destFile;
                }
            }
            // 失败时删除临时文件
            tempFile.delete();
        } catch (Exception e) {
            AppLog.printError(e);
        }
        return null;
    }


    /**
     * coverUrl must be an existing local file path. The result is the cached cover if one exists;
     * otherwise a photo goes through compressToJpeg and anything else is copied byte for byte.
     */
    public File getCoverFile(String coverUrl, boolean isPhoto) {
        // 验证URL有效性
        if (TextUtils.isEmpty(coverUrl) || !new File(coverUrl).exists()) {
            if (listener != null) {
                listener.onError(coverUrl, "图片不存在");
            }
            return null;
        }

        // 生成文件名
        String filename = coverFileName(coverUrl);
        File targetFile = new File(cacheDir, filename);

        // 检查是否已存在
        if (targetFile.exists()) {
            return targetFile;
        }

        File cover = null;
        // 处理图片
        if (isPhoto) {
            cover = compressToJpeg(coverUrl, targetFile);
        } else {
            try {
                FileUtils.copyFile(new File(coverUrl), targetFile);
                if (targetFile.exists()) {
                    cover = targetFile;
                }
            } catch (Exception e) {
                AppLog.printError(e);
            }
        }

        // Returns null when neither path produced a file on disk.
        return cover != null && cover.exists() ? cover : null;
    }




    /**
     * 处理图片文件列表
     * @param localImages 本地图片文件路径列表
     */
    public boolean processLocalImages(List<String> localImages) {
        if (localImages == null || localImages.isEmpty()) {
            // Returns true with no callbacks; processInBackground then sends onComplete.
            return true;
        }
        for (String localImage : localImages) {
            // 验证文件有效性
            if (TextUtils.isEmpty(localImage) || !new File(localImage).exists()) {
                AppLog.error(logTag, "图片文件不存在!");
                if (listener != null) {
                    listener.onError(localImage, "图片不存在");
                }
                return false;
            }


            // 生成文件名
            String filename = hashName(localImage);
            File targetFile = new File(cacheDir, filename);

            // 检查是否已存在
            if (targetFile.exists()) {
                if (listener != null) {
                    listener.onProgress(++processed, total, targetFile.getAbsolutePath()  , localImage);
                }
                continue;
            }


            File image = processWithDefaultSize(localImage, targetFile);

            // Both the returned file and the target's existence are checked, since the copy
            // fallbacks return null when nothing was written.
            if (image == null || !targetFile.exists()) {
                AppLog.error(logTag, "图片处理或缓存失败!");
                if (listener != null) {
                    listener.onError(localImage, "图片处理或缓存失败!");
                }
                return false;
            }


            // 报告进度
            if (listener != null) {
                listener.onProgress(++processed, total, targetFile.getAbsolutePath()  , localImage);
            }

        }
        return true;
    }

    /**
     * 设置图片最大宽高
     */
    public ArticleImageCache setMaxSize(int maxWidth, int maxHeight) {
        // No range check is made. The values apply to every later processWithDefaultSize call, and
        // the method returns this for chaining.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * 设置下载监听器
     * @param listener 监听器
     */
    public void setListener(DownloadListener listener) {
        // Set this before processAsync, or onStart and the early callbacks are missed.
        this.listener = listener;
    }




}
