/*
 * Parses a Function reply in which Type and Value elements repeat, collecting each kind into its
 * own list in document order. A reader pairs the i-th type with the i-th value.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Active values of the menus: Type and Value elements repeat in pairs, paired by position.
 */
@XStreamAlias(value = "Function", impl = HiMenuState.class)
public class HiMenuState {

    /**
     * Type and Value items land in separate lists, so the pairing holds only while both lists keep
     * the same order and length.
     */
    @XStreamImplicit(itemFieldName = "Type")
    private List<String> typeList;

    @XStreamImplicit(itemFieldName = "Value")
    private List<String> valueList;

    public List<String> getTypeList() {
        return typeList;
    }

    public List<String> getValueList() {
        return valueList;
    }

    @Override
    public String toString() {
        return "HiMenuState{" + "typeList=" + typeList + ", valueList=" + valueList + '}';
    }
}
