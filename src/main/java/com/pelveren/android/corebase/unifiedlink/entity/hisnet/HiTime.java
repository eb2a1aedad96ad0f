package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Clock of the camera; no reader takes any of its elements yet.
 */
@XStreamAlias(value = "Function", impl = HiTime.class)
public class HiTime {

    /**
     * Maps only the Function root; none of its elements has a field.
     */
    public HiTime() {
    }
}
