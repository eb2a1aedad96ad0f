/*
 * Five shared WorkMode constants keyed by their last argument, 0 to 4. Per the comments, the first
 * three are photo modes and the last two are video modes. fromIndex returns the matching shared
 * instance.
 */
package com.pelveren.lercenker.common.util;

import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;

public class WorkModes {

    //描述拍照视频录制模式下，拍照模式
    public static final WorkMode MODE_ZERO = new WorkMode(false, -1, 0);   // 普通拍摄模式
    public static final WorkMode MODE_ONE = new WorkMode(false, -1, 1);   // 连续拍照模式
    public static final WorkMode MODE_TWO = new WorkMode(false, -1, 2);   // 连拍模式
    //描述拍照视频录制模式下，视频模式
    public static final WorkMode MODE_THREE = new WorkMode(true, 0, 3);   // 普通录像模式
    public static final WorkMode MODE_FOUR = new WorkMode(true, 1, 4);   // 循环录像模式

    public static WorkMode fromIndex(int index){
        WorkMode workMode = null;
        // Indices outside 0–4 return null.
        switch (index){
            case 0: workMode = MODE_ZERO; break;
            case 1: workMode = MODE_ONE; break;
            case 2: workMode = MODE_TWO; break;
            case 3: workMode = MODE_THREE; break;
            case 4: workMode = MODE_FOUR; break;
            default:break;
        }
        return workMode;
    }
}
