package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Information on one video file; no reader takes any of its elements yet.
 */
@XStreamAlias(value = "Function", impl = HiVideoFileInfo.class)
public class HiVideoFileInfo {

    /**
     * Maps only the Function root; none of its elements has a field.
     */
    public HiVideoFileInfo() {
    }
}
