/*
 * Parses a Function reply in which Cmd and Status elements repeat, collecting each kind into its
 * own list in document order. A reader pairs the i-th command with the i-th status.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Active status of every menu: Cmd and Status elements repeat in pairs, paired by position.
 */
@XStreamAlias(value = "Function", impl = NovaMenuState.class)
public class NovaMenuState {

    /**
     * Cmd and Status items land in separate lists, so the pairing holds only while both lists keep
     * the same order and length.
     */
    @XStreamImplicit(itemFieldName = "Cmd")
    private List<String> cmdList;

    @XStreamImplicit(itemFieldName = "Status")
    private List<String> statusList;

    public List<String> getCmdList() {
        return cmdList;
    }

    public List<String> getStatusList() {
        return statusList;
    }

    @Override
    public String toString() {
        return "NovaMenuState{" + "cmdList=" + cmdList + ", statusList=" + statusList + '}';
    }
}
