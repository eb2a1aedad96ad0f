package unnamed;

/**
 * SharedPreferences使用的KEY
  */
public interface PreferenceKeys {
    /**
     * 是否第一次申请Storage权限
     */
    String firstApplyStoragePermission = "first_apply_storage_permission";
    /**
     * 是否第一次申请Location权限
     */
    String firstApplyLocationPermission = "first_apply_location_permission";
    /**
     * 地区/语言相关
     */
    String saveLanguage = "save_language";
    /**
     * 时间同步方式
     */
    String timeSyncType = "time_sync_type";
    /**
     * 延时录像设置
     */
    String timeLapseRecording = "time_lapse_recording";
    /**
     * 延时拍摄设置
     */
    String timedCapture =  "timed_capture";

    /**
     * 隐私政策状态
     */
    String privacyPolicyStatus = "privacy_policy_status";

}
