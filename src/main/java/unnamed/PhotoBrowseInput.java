package unnamed;

import java.util.List;

/**
 * Input of the photo browser: the tapped position and one entry per list row (null for rows that
 * are not photos).
 */
public class PhotoBrowseInput {
    /**
     * Index into fileList; it matches the tapped list row because fileList has one entry per row.
     */
    private final int currentPosition;
    private final List<FileDetail> fileList;

    public PhotoBrowseInput(int currentPosition, List<FileDetail> fileList) {
        this.currentPosition = currentPosition;
        this.fileList = fileList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public List<FileDetail> getFileList() {
        return fileList;
    }
}
