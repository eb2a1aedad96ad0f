/*
 * Mutable, serializable record for one file row, holding path, size, timing and attribute text
 * plus three int codes whose values are listed in the nested DataSource, FileType and DisplayType
 * classes. Through displayType a row can stand for a data entry, a header, an empty placeholder or
 * a displayD entry, and each constructor fills only some fields. Equality, hashing and toString
 * cover all eleven fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * 文件对应详细信息.
 */
public class FileBusinessEntity implements Serializable {

    /**
     * 数据源定义
     */
    public static final class DataSource {
        /**
         * The codes are plain ints, and the setters accept any value, so nothing enforces
         * membership in these sets.
         */
        public static final int local = 0;

        public static final int processed = 1;

        public static final int device = 2;

    }

    /**
     * 文件类型定义
     */
    public static final class FileType {
        public static final int video = 0;

        public static final int photo = 1;

        public static final int emergencyVideo = 2;
    }

    /**
     * 显示类型定义
     */
    public static final class DisplayType {
        /**
         * data is the default.
         */
        public static final int data = 1;

        /**
         * The codes are not in declaration order: header is 0 while the default, data, is 1.
         */
        public static final int header = 0;

        public static final int empty = 2;

        public static final int displayD = 3;
    }


    /**
     * 文件类型，可以见FileType定义
     */
    private int fileType = -1;

    /**
     * 数据源，可以见DataSource定义
     */
    private int dataSource = 0;

    /**
     * 文件内容显示类型，可以见DisplayType定义
     */
    private int displayType = 1;

    /**
     * 日期
     */
    private String date;

    /**
     * 文件名
     */
    private String name;

    /**
     * 路径
     */
    private String filePath;

    /**
     * 文件大小
     */
    private String size;

    /**
     * 时间码
     */
    private String timeCode;

    /**
     * 时间
     */
    private String time;

    /**
     * 文件属性
     */
    private String attr;

    /**
     * url
     */
    private String url;

    /**
     * Leaves fileType at -1, which matches no FileType code, dataSource at 0 (local) and
     * displayType at 1 (data). Every string is null.
     */
    public FileBusinessEntity() {
    }

    /**
     * 构建对象
     */
    public FileBusinessEntity(int dataSource, int displayType) {
        // fileType stays -1 and all strings stay null. The int second argument picks this overload
        // over the (int, String) one, which sets a date instead.
        this.dataSource = dataSource;
        this.displayType = displayType;
    }

    /**
     * 构建对象
     */
    public FileBusinessEntity(int displayType, String date) {
        // Fills only displayType and date; dataSource keeps 0 (local) and fileType keeps -1.
        this.displayType = displayType;
        this.date = date;
    }

    /**
     * 构建对象
     */
    public FileBusinessEntity(String name, String filePath, String size, String fps, String time, String attr) {
        // Fills the file text fields only, leaving the three codes at their defaults -1, 0 and 1
        // and url null.
        this.name = name;
        this.filePath = filePath;
        this.size = size;
        // The fps argument is stored as timeCode, and getTimeCode returns it.
        this.timeCode = fps;
        this.time = time;
        this.attr = attr;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Unlike the getClass checks elsewhere, instanceof lets a subclass instance equal a
        // FileBusinessEntity with the same fields.
        if (!(o instanceof FileBusinessEntity)) {
            return false;
        }
        FileBusinessEntity that = (FileBusinessEntity) o;
        // Ints are compared directly and strings through Objects.equals, so two null strings count
        // as equal.
        return fileType == that.fileType && dataSource == that.dataSource &&
                displayType == that.displayType && Objects.equals(date, that.date) &&
                Objects.equals(name, that.name) && Objects.equals(filePath, that.filePath) &&
                Objects.equals(size, that.size) && Objects.equals(timeCode, that.timeCode) &&
                Objects.equals(time, that.time) && Objects.equals(attr, that.attr) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eleven fields that equals checks, so equal objects always hash alike.
        // Changing any field alters the hash.
        return Objects.hash(fileType, dataSource, displayType, date, name, filePath, size, timeCode, time, attr, url);
    }

    @Override
    public String toString() {
        // Labels filePath as fPath in the output text.
        return "FileBusinessEntity{" +
                "fileType=" + fileType +
                ", dataSource=" + dataSource +
                ", displayType=" + displayType +
                ", date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", fPath='" + filePath + '\'' +
                ", size='" + size + '\'' +
                ", timeCode='" + timeCode + '\'' +
                ", time='" + time + '\'' +
                ", attr='" + attr + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
