/*
 * Maps an XML reply whose root element is Function to an object through XStream: Cmd and Status
 * are read as strings, and the nested Dir element becomes a Dir holding three directory strings.
 * The annotations take effect only once the XStream instance processes them for this class.
 * HiWorkState uses the same Function root name, so the XStream setup that parses a reply decides
 * which of the two classes it becomes. Equality and hashing cover every mapped field and compare
 * the nested Dir by its own equals.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Objects;

/**
 * 获取目录信息的实体类
 */
@XStreamAlias(value = "Function", impl = HiDirs.class)
public class HiDirs {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Dir")
    private Dir dir;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Dir getDir() {
        return dir;
    }

    public void setDir(Dir dir) {
        this.dir = dir;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj instanceof HiDirs)) {
            HiDirs o = (HiDirs) obj;
            // dir is compared through Dir.equals, so two replies match only when all three
            // directory strings also match.
            return Objects.equals(this.cmd, o.cmd) && Objects.equals(this.status, o.status)
                && Objects.equals(this.dir, o.dir);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cmd, this.status, this.dir);
    }

    @Override
    public String toString() {
        return "HiDirs{" + "cmd='" + cmd + '\'' + ", status='" + status + '\'' + ", dir=" + dir + '}';
    }


    /**
     * Element names map to fields as Dir_EVENT to emr, Dir_MOVIE to video and Dir_PHOTO to photo;
     * a field can be renamed without affecting parsing as long as its alias annotation keeps the
     * element name.
     */
    @XStreamAlias(value = "Dir", impl = Dir.class)
    public static class Dir {
        @XStreamAlias("Dir_EVENT")
        private String emr;

        @XStreamAlias("Dir_MOVIE")
        private String video;

        @XStreamAlias("Dir_PHOTO")
        private String photo;

        public String getEmr() {
            return emr;
        }

        public void setEmr(String emr) {
            this.emr = emr;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if ((obj instanceof Dir)) {
                Dir o = (Dir) obj;
                // All three strings must match, with null equal to null; hashCode uses the same
                // three fields, so equal Dir objects hash alike.
                return Objects.equals(this.emr, o.emr) && Objects.equals(this.video, o.video)
                    && Objects.equals(this.photo, o.photo);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.emr, this.video, this.photo);
        }

        @Override
        public String toString() {
            return "Dir{" + "emr='" + emr + '\'' + ", video='" + video + '\'' + ", photo='" + photo + '\'' + '}';
        }
    }

}
