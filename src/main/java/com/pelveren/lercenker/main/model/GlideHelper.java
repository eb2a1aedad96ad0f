package com.pelveren.lercenker.main.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * 替换 Glide 类中使用到的静态方法
 */
public final class GlideHelper {

    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private GlideHelper() {}

    /**
     * 获取 Glide 的照片媒体缓存目录
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * 获取 Glide 缓存子文件目录
     */
    @Nullable
    public static File getCacheDirByName(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * 获取 Glide 单例
     */
    @NonNull
    public static Glide getRequestManager(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * 手动设置 Glide 实例，仅用于测试。
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlideInstance(Glide glide) {
        Glide.init(glide);
    }

    /**
     * 使用给定的 {@link GlideBuilder} 初始化 Glide，仅用于测试。
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlideModule(@NonNull Context applicationContext,
            @NonNull GlideBuilder glideBuilder) {
        Glide.init(applicationContext, glideBuilder);
    }

    /**
     * 清除 Glide 单例，仅用于测试。
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void clearGlide() {
        Glide.tearDown();
    }

    /**
     * Each overload casts to GlideRequests, which works only when the generated request manager is
     * of that type.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    @Deprecated
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Binds requests to the view's lifecycle; Glide finds its owner from the view context.
     */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
