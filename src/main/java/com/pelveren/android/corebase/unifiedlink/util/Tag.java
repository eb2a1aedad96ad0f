/*
 * Defines log tag constants: BASE is UnifiedLink's simple class name, and PROTOCOL joins BASE and
 * IProtocol's simple class name with a hyphen.
 */
package com.pelveren.android.corebase.unifiedlink.util;

import com.pelveren.android.corebase.unifiedlink.api.IProtocol;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;

public interface Tag {
    /* UnifiedLink whole tag */
    String BASE = UnifiedLink.class.getSimpleName();
    /* Protocol tag */
    String PROTOCOL = BASE + "-" + IProtocol.class.getSimpleName();
}
