package unnamed;

/**
 * Input of the video player: the tapped position and the file to play.
 */
public class VideoPlaybackInput {
    /**
     * Row position in the list, kept beside the file so the player knows where it came from.
     */
    private final int currentPosition;
    private final FileDetail fileInfo;

    public VideoPlaybackInput(int currentPosition, FileDetail fileInfo) {
        this.currentPosition = currentPosition;
        this.fileInfo = fileInfo;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public FileDetail getFileInfo() {
        return fileInfo;
    }
}
