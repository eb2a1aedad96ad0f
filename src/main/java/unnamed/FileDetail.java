/*
 * Mutable, serializable description of one file across several locations, each marked by its own
 * exists flag. These are the device, with a remote path; local storage, with a local path; and
 * EVideo. It also holds a name, url, size and a source code. The only constructor sets all nine
 * fields, and equality, hashing and text use all of them.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * 文件详细信息.
 */
public class FileDetail implements Serializable {

    /**
     * 文件名.
     */
    private String name;

    /**
     * url.
     */
    private String url;

    /**
     * 文件大小.
     */
    private String size;

    /**
     * remote端路径.
     */
    private String remotePath;

    /**
     * local端路径.
     */
    private String localPath;

    /**
     * 文件是否存在于设备上.
     */
    private boolean existsInDevice = false;

    /**
     * 文件是否存在于local端.
     */
    private boolean existsInLocal = true;

    /**
     * 文件是否存在于EVideo.
     */
    private boolean existsInEVideo;

    /**
     * Stored as given; neither the constructor nor the setter checks its range.
     */
    private int dataSource;

    /**
     * The argument order interleaves flags and paths: name, device flag, remote path, local flag,
     * local path, url, EVideo flag, size, source. This differs from the field order, and with five
     * String parameters a swapped pair still compiles.
     */
    public FileDetail(String name, boolean existsInDevice, String remotePath, boolean existsInLocal,
                           String localPath, String url, boolean existsInEVideo, String size, int dataSource) {
        this.name = name;
        this.existsInDevice = existsInDevice;
        this.remotePath = remotePath;
        this.existsInLocal = existsInLocal;
        this.localPath = localPath;
        this.url = url;
        this.existsInEVideo = existsInEVideo;
        this.size = size;
        this.dataSource = dataSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses a get prefix rather than is for the boolean, as the other flag getters do.
     */
    public boolean getExistsInDevice() {
        return existsInDevice;
    }

    public void setExistsInDevice(boolean existsInDevice) {
        this.existsInDevice = existsInDevice;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean getExistsInLocal() {
        return existsInLocal;
    }

    public void setExistsInLocal(boolean existsInLocal) {
        this.existsInLocal = existsInLocal;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getExistsInEVideo() {
        return existsInEVideo;
    }

    public void setExistsInEVideo(boolean existsInEVideo) {
        this.existsInEVideo = existsInEVideo;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a FileDetail, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileDetail that = (FileDetail) o;
        // The primitive flags and dataSource are compared first, then the strings through
        // Objects.equals, so null strings match each other.
        return existsInDevice == that.existsInDevice && existsInLocal == that.existsInLocal &&
                existsInEVideo == that.existsInEVideo && dataSource == that.dataSource && Objects.equals(name, that.name) &&
                Objects.equals(url, that.url) && Objects.equals(size, that.size) &&
                Objects.equals(remotePath, that.remotePath) && Objects.equals(localPath, that.localPath);
    }

    @Override
    public int hashCode() {
        // Covers the same nine fields as equals, so equal objects hash alike. Changing a field
        // after the object goes into a hash-based collection changes its hash.
        return Objects.hash(name, url, size, remotePath, localPath, existsInDevice, existsInLocal, existsInEVideo,
                dataSource);
    }

    @Override
    public String toString() {
        // Each string is wrapped in quotes, so a null prints as null in quotes, the same as the
        // literal text null.
        return "FileDetail{" +
                "name='" + this.name + '\'' +
                ", url='" + this.url + '\'' +
                ", size='" + this.size + '\'' +
                ", remotePath='" + this.remotePath + '\'' +
                ", localPath='" + this.localPath + '\'' +
                ", existsInDevice=" + this.existsInDevice +
                ", existsInLocal=" + this.existsInLocal +
                ", existsInEVideo=" + this.existsInEVideo +
                ", dataSource=" + this.dataSource +
                '}';
    }
}
