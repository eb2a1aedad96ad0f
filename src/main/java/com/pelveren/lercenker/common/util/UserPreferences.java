package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Process-wide wrapper over one private SharedPreferences file; init must be called before any get
 * or put, or preferences is null and they throw.
 */
public class UserPreferences {

    private static UserPreferences instance;

    private static final String PREFERENCE_NAME = "LercenkerUserPreference";

    private UserPreferences() {
    }

    private SharedPreferences preferences;

    /**
     * 获取SharedPreferences单例
     *
     * @return 单例对象
     */
    public static UserPreferences getInstance() {
        // Double-checked creation; instance is not volatile, so this relies on the constructor
        // having no fields to publish.
        if (null == instance) {
            synchronized (UserPreferences.class) {
                if (null == instance) {
                    instance = new UserPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 应用程序执行上下文
     */
    public void init(Context context) {
        // Calling init again replaces the backing preferences; pass the application context to
        // avoid holding an activity.
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 保存String值
     *
     * @param key   键
     * @param value 保存的值
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and its success result is
        // dropped in every put method.
        editor.commit();
    }

    /**
     * 保存Long值
     *
     * @param key   键
     * @param value 保存的值
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 保存int值
     *
     * @param key   键
     * @param value 保存的值
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 保存boolean值
     *
     * @param key   键
     * @param value 保存的值
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 保存float值
     *
     * @param key   键
     * @param value 保存的值
     */
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 获取指定键对应的String值，若找不到对应的值，则返回空字符串。
     *
     * @param key 键
     * @return 如果存在这个键的值，返回这个String值，否则返回空字符串。
     */
    public String getString(String key) {
        return getStringWithDefault(key, "");
    }

    /**
     * 获取指定键对应的String值，若找不到对应的值，则返回指定的defaultValue。
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 如果存在这个键的值，返回这个String值，否则返回默认值。
     */
    public String getStringWithDefault(String key, String defaultValue) {
        // A key stored with a different type makes the platform throw ClassCastException rather
        // than return the default.
        return preferences.getString(key, defaultValue);
    }

    /**
     * 获取指定键对应的Boolean值，若找不到对应的值，则返回false。
     *
     * @param key 键
     * @return 返回boolean值，如果存在对应的值，返回这个值，否则返回false。
     */
    public boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    /**
     * 获取指定键对应的Boolean值，若找不到对应的值，则返回指定的defaultValue。
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回boolean值，如果存在对应的值，返回这个值，否则返回默认值。
     */
    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取指定键对应的int值，若找不到对应的值，则返回0。
     *
     * @param key 键
     * @return 返回int值，如果存在对应的值，返回这个值，否则返回0。
     */
    public int getInt(String key) {
        return getIntWithDefault(key, 0);
    }

    /**
     * 获取指定键对应的int值，若找不到对应的值，则返回指定的defaultValue。
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回int值，如果存在对应的值，返回这个值，否则返回默认值。
     */
    public int getIntWithDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 获取指定键对应的long值，若找不到对应的值，则返回0。
     *
     * @param key 键
     * @return 返回long值，如果存在对应的值，返回这个值，否则返回0。
     */
    public long getLong(String key) {
        return getLongWithDefault(key, 0L);
    }

    /**
     * 获取指定键对应的long值，若找不到对应的值，则返回指定的defaultValue。
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回long值，如果存在对应的值，返回这个值，否则返回默认值。
     */
    public long getLongWithDefault(String key, Long defaultValue) {
        // The boxed default is unboxed here, so passing null throws NullPointerException.
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 获取指定键对应的float值，若找不到对应的值，则返回0。
     *
     * @param key 键
     * @return 返回float值，如果存在对应的值，返回这个值，否则返回0。
     */
    public float getFloat(String key) {
        return getFloatWithDefault(key, 0f);
    }

    /**
     * 获取指定键对应的float值，若找不到对应的值，则返回指定的defaultValue。
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回float值，如果存在对应的值，返回这个值，否则返回默认值。
     */
    public float getFloatWithDefault(String key, Float defaultValue) {
        // Same as the long variant: a null default throws NullPointerException on unboxing.
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * 判断某个键是否已经存在
     *
     * @param key 键
     * @return 存在返回true，否则返回false。
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * 移除指定key的配置信息
     *
     * @param key 键
     * @return true if the new values were successfully written to persistent
     * storage.
     */
    public boolean remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 清除SharePreferences中的所有数据
     *
     * @return true if the new values were successfully written to persistent
     * storage.
     */
    public boolean clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * 获取所有保存的信息
     *
     * @return Map<String, ?>
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
}
