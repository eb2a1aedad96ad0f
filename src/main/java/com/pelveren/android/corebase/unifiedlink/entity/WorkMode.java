package com.pelveren.android.corebase.unifiedlink.entity;

import java.util.Objects;

/**
 * A work mode of the preview: a child mode (e.g. loop recording) belongs to a parent mode; a parent
 * of -1 means the mode is not a child.
 */
public class WorkMode {

    private boolean child;

    /**
     * This is -1 unless given; the no-arg constructor leaves a mode that is not a child.
     */
    private int parent = -1;

    private int mode;

    public WorkMode() {
    }

    public WorkMode(boolean child, int parent, int mode) {
        this.child = child;
        this.parent = parent;
        this.mode = mode;
    }

    public boolean isChild() {
        return child;
    }

    public int getParent() {
        return parent;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Mode is mutable and takes part in equals and hashCode, so changing it while the object is in
     * a hash set or is a map key makes it unreachable there.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkMode)) return false;
        WorkMode that = (WorkMode) o;
        return child == that.child && parent == that.parent && mode == that.mode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(child, parent, mode);
    }

    @Override
    public String toString() {
        return "WorkMode{" + "child=" + child + ", parent=" + parent + ", mode=" + mode + '}';
    }
}
