/*
 * Pairs a download Task with its size text as a mutable value with field-based equality.
 */
package unnamed;

import com.pelveren.android.corebase.download.Task;

import java.util.Objects;

/**
 * 下载文件对应详细信息.
 */
public class DownloadTaskInfo {

    /**
     * 下载任务
     */
    private Task task;

    /**
     * 下载文件大小
     */
    private String size;

    public DownloadTaskInfo(Task task, String size) {
        this.task = task;
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadTaskInfo that = (DownloadTaskInfo) o;
        // The task is compared with its own equals, so task must be non-null here. Size may be
        // null because it goes through Objects.equals.
        return Objects.equals(this.size, that.size) && this.task.equals(that.task);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null task, unlike equals.
        return Objects.hash(this.task, this.size);
    }

    @Override
    public String toString() {
        // Requires a non-null task, as it calls task.toString directly.
        return "DownloadTask{Task=" + this.task.toString() + ", size=" + this.size + '}';
    }
}
