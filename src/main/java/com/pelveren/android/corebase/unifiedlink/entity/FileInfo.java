/*
 * Mutable holder for one file entry: name, path, size, time, url and an attribute, all kept as
 * strings exactly as supplied, with no parsing or checking.
 */
package com.pelveren.android.corebase.unifiedlink.entity;

import java.util.Objects;

/**
 * 文件的实体类
 */
public class FileInfo {

    /**
     * 文件的名称
     */
    private String name;

    /**
     * 文件的路径
     */
    private String path;

    /**
     * 文件尺寸大小
     */
    private String size;

    /**
     * 文件的时间
     */
    private String time;

    /**
     * 文件的url
     */
    private String url;

    /**
     * 文件属性
     */
    private String attr;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    /**
     * Size is text, so any comparison or sorting by size is string-based unless a caller converts
     * it first.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj instanceof FileInfo)) {
            FileInfo o = (FileInfo) obj;
            // All six fields take part, each compared with Objects.equals so null matches null;
            // hashCode hashes the same six fields, so equal entries hash alike.
            return Objects.equals(this.name, o.name) && Objects.equals(this.path, o.path)
                && Objects.equals(this.size, o.size) && Objects.equals(this.time, o.time)
                && Objects.equals(this.url, o.url) && Objects.equals(this.attr, o.attr);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.path, this.size, this.time, this.url, this.attr);
    }

    @Override
    public String toString() {
        // Each field is wrapped in quotes, so a null field prints as 'null' and looks the same as
        // the text null.
        return "FileInfo{" + "name='" + name + '\'' + ", path='" + path + '\'' + ", size='" + size + '\'' + ", time='"
            + time + '\'' + ", url='" + url + '\'' + ", attr='" + attr + '\'' + '}';
    }
}
