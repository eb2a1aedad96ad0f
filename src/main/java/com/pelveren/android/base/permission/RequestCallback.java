package com.pelveren.android.base.permission;

import java.util.List;

/**
 * Description:权限申请回调
 */

public interface RequestCallback {
    /**
     * deniedList.size() = 0 表示权限已经全部申请通过
     *
     * @param allGranted  是否全部授权
     * @param grantedList 授权的权限
     * @param deniedList  拒绝的权限
     */
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);

    /**
     * Receives the denied permissions that should be explained before asking again.
     */
    void onExplainReason(List<String> permissions);


    /**
     * Receives the denied permissions that can now only be granted from system settings.
     */
    void onForwardToSettings(List<String> permissions);
}
