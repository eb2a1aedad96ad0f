/*
 * Mutable value object recording one list item's position and whether a download or delete event
 * applies to it. Equality, hashing and text all use those three fields.
 */
package unnamed;

import java.util.Objects;

/**
 * eventOutput.
 */
public class BrowseOutput {

    /**
     * 下载event
     */
    private boolean downloadEvent;

    /**
     * 删除event
     */
    private boolean deleteEvent;

    /**
     * item位置
     */
    private int position;

    public boolean getDownloadEvent() {
        return downloadEvent;
    }

    public void setDownloadEvent(boolean downloadEvent) {
        this.downloadEvent = downloadEvent;
    }

    public boolean getDeleteEvent() {
        return deleteEvent;
    }

    public void setDeleteEvent(boolean deleteEvent) {
        this.deleteEvent = deleteEvent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a BrowseOutput, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BrowseOutput that = (BrowseOutput) o;
        return this.downloadEvent == that.downloadEvent && this.deleteEvent == that.deleteEvent &&
                this.position == that.position;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash alike. Changing
        // a field after the object is put into a hash set changes its bucket.
        return Objects.hash(this.downloadEvent, this.deleteEvent, this.position);
    }

    @Override
    public String toString() {
        return "BrowseOutput{" + "downloadEvent=" + this.downloadEvent + ", deleteEvent=" + this.deleteEvent + ", position=" + this.position + '}';
    }
}
