/*
 * Describes one parameter choice of a command: an index, the real value, a display value, the
 * assembled command text and an extra attribute. It is serializable so that Command.clone can
 * deep-copy a whole list of options. Its own clone only needs a shallow copy because every field
 * is an Integer or a String, neither of which can change in place.
 */
package com.pelveren.android.corebase.unifiedlink.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * 参数的实体类
 */
public class Option implements Serializable, Cloneable {

    /**
     * 索引
     */
    private Integer index;

    /**
     * 参数实际的值
     */
    private String value;

    /**
     * 参数的显示值
     */
    private String display;

    /**
     * 参数拼装后的指令
     */
    private String param;

    /**
     * 额外的属性
     */
    private String extra;


    public Option() {

    }

    public Option(Integer index, String value, String param) {
        this.index = index;
        this.value = value;
        this.param = param;
    }

    /**
     * Argument order differs between constructors: here param comes before display, while the
     * five-argument constructor takes display before param.
     */
    public Option(Integer index, String value, String param, String display) {
        this.index = index;
        this.value = value;
        this.param = param;
        this.display = display;
    }

    public Option(Integer index, String value, String display, String param, String extra) {
        this.index = index;
        this.value = value;
        this.display = display;
        this.param = param;
        this.extra = extra;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Option o = (Option) obj;
            // All five fields must match, with null equal to null; hashCode below uses the same
            // five fields in the same order.
            return Objects.equals(this.index, o.index) && Objects.equals(this.value, o.value)
                && Objects.equals(this.display, o.display) && Objects.equals(this.param, o.param)
                && Objects.equals(this.extra, o.extra);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.index, this.value, this.display, this.param, this.extra);
    }

    @Override
    public String toString() {
        // The leading newline and two tabs put each option on its own indented line when a list
        // prints: a two-option list prints as an opening bracket, then two lines each starting
        // with two tabs and Option{...}, joined by a comma.
        return "\n\t\tOption{" + "index=" + index + ", value=" + value + ", display=" + display + ", param=" + param
            + ", extra=" + extra + '}';
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copying field references is enough here because Integer and String values cannot be
        // modified after creation.
        return super.clone();
    }
}
