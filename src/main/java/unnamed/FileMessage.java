/*
 * Mutable message about files of one type and data source, tagged with a MessageKind code. It
 * carries a boolean value, a list of selected FileBusinessEntity rows, or neither. Each
 * constructor fills at most one payload, leaving value false and the list null otherwise.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * 文件对应发送消息类.
 */
public final class FileMessage {

    /**
     * 消息类型定义.
     */
    public interface MessageKind {
        /**
         * Codes run from 1 to 10 with no zero, so a message whose type is 0 matches no kind.
         * messageType is never checked against this set.
         */
        int download = 1;

        int delete = 2;

        int editMode = 3;

        int selectAll = 4;

        int allSelected = 5;

        int selectedFiles = 6;

        int deleteResult = 7;

        int done = 8;

        int editReply = 9;

        int tasksLoaded = 10;
    }

    /**
     * 文件类型
     */
    private int fileType;

    /**
     * 数据源
     */
    private int dataSource;

    /**
     * 消息类型，可以见MessageKind定义
     */
    private int messageType;

    /**
     * 消息内数据
     */
    private boolean value;

    /**
     * 选中的文件数据
     */
    private List<FileBusinessEntity> selectFileData;

    /**
     * No payload: value stays false and selectFileData stays null.
     */
    public FileMessage(int fileType, int dataSource, int messageType) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
    }

    /**
     * Boolean payload only; selectFileData stays null.
     */
    public FileMessage(int fileType, int dataSource, int messageType, boolean value) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        this.value = value;
    }

    public FileMessage(int fileType, int dataSource, int messageType,
                           List<FileBusinessEntity> selectFileData) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        // Keeps the caller's list itself, not a copy, so later changes to it show up here and in
        // equals and hashCode.
        this.selectFileData = selectFileData;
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

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public List<FileBusinessEntity> getSelectFileData() {
        return selectFileData;
    }

    public void setSelectFileData(List<FileBusinessEntity> selectFileData) {
        this.selectFileData = selectFileData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // FileMessage is final, so instanceof here admits only FileMessage itself.
        if (!(o instanceof FileMessage)) {
            return false;
        }
        FileMessage that = (FileMessage) o;
        // Lists are compared with Objects.equals, which for standard lists means element by
        // element using FileBusinessEntity.equals.
        return fileType == that.fileType && dataSource == that.dataSource &&
                messageType == that.messageType && value == that.value &&
                Objects.equals(selectFileData, that.selectFileData);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, including the list, so the hash follows the
        // list's current contents.
        return Objects.hash(fileType, dataSource, messageType, value, selectFileData);
    }

    @Override
    public String toString() {
        return "FileMessage{" +
                "fileType=" + fileType +
                ", dataSource=" + dataSource +
                ", messageType=" + messageType +
                ", value=" + value +
                ", selectFileData=" + selectFileData +
                '}';
    }
}
