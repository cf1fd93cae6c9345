package com.tellato.tellato.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.icatch.wificam.customer.type.ICatchFile;
import com.tellato.tellato.controller.sdkApi.FileOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets the pictures of the camera's photos off the main thread and keeps them in a cache by the
 * photo's path.
 */
public class TellatoImageLoader {
    private static final TellatoImageLoader INSTANCE = new TellatoImageLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TellatoImageCallBack {
        void onImageLoader(Bitmap bitmap, ICatchFile file, View view);
    }

    public static TellatoImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The cached picture of the file at once; else null, and the picture is fetched from the
     * camera, cached and handed to the callback on the main thread with the view given here.
     */
    public Bitmap loadTellatoImage(final ICatchFile file, final View view, final TellatoImageCallBack callBack) {
        Bitmap cached = cache.get(file.getFilePath());
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = new FileOperation().getThumbnail(file);
                if (bitmap != null) {
                    cache.put(file.getFilePath(), bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(bitmap, file, view);
                    }
                });
            }
        });
        return null;
    }

    public void removeBitmapFromCache(String path) {
        cache.remove(path);
    }
}
