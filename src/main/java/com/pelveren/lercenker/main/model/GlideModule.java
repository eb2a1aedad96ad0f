/*
 * Tunes Glide's builder: a one-thread source executor, a disk cache under the thumbnail directory
 * capped at 100 MiB, and verbose logging.
 */
package com.pelveren.lercenker.main.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;

import unnamed.StorageConfig;

/**
 * Glide setup for this app; Glide's annotation processor generates GlideRequests from it.
 */
@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
    private static final String SOURCE_EXECUTOR_NAME = "source";
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // With a single source thread, source fetches run one at a time.
        builder.setSourceExecutor(GlideExecutor.newSourceExecutor(1, SOURCE_EXECUTOR_NAME, GlideExecutor.UncaughtThrowableStrategy.DEFAULT));
        // 100 * 1024 * 1024L is 104,857,600 bytes; the L suffix makes the product a long.
        builder.setDiskCache(new DiskLruCacheFactory(StorageConfig.thumbnailDirPath, 100 * 1024 * 1024L));
        builder.setLogLevel(Log.VERBOSE);
    }
}
