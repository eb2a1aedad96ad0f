package com.pelveren.lercenker.main.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

import unnamed.StorageConfig;
import unnamed.cl;
import unnamed.fk;
import unnamed.fu;
import unnamed.jg;

/**
 * Glide setup for this app, applied through the library hooks named cl and jg.
 */
@cl
public class GlideModule extends jg {
    private static final String DISK_CACHE_NAME = "source";
    @Override
    public void a(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.a(context, builder);
        // The disk cache size is 100 * 1024 * 1024 = 104,857,600 bytes, stored in the thumbnail
        // directory.
        builder.b(fu.b(1, DISK_CACHE_NAME, fu.b.d));
        builder.a(new fk(StorageConfig.thumbnailDirPath, 100 * 1024 * 1024L));
        builder.a(2);
    }
}
