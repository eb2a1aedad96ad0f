/*
 * Maps an XML file listing whose root is List, read through XStream, into a list of AllFile
 * entries, each wrapping one File that carries a path from its FPATH element. The list field is
 * implicit, so entries sit directly under the root with no wrapping element, as in
 * <List><ALLFile><File><FPATH>path</FPATH></File></ALLFile>...</List>. Equality at each level
 * passes down to the level below, ending at the path string.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Objects;

/**
 * 文件列表的实体类
 */
@XStreamAlias(value = "List", impl = HiFile.class)
public class HiFile {

    /**
     * Each ALLFile child of the root becomes one list entry, kept in document order.
     */
    @XStreamImplicit
    @XStreamAlias("ALLFile")
    private List<AllFile> allFile;

    public List<AllFile> getAllFile() {
        return allFile;
    }

    public void setAllFile(List<AllFile> allFile) {
        this.allFile = allFile;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj instanceof HiFile)) {
            HiFile o = (HiFile) obj;
            // List equality compares entries pairwise in order, so the same files in a different
            // order are not equal.
            return Objects.equals(this.allFile, o.allFile);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.allFile);
    }

    @Override
    public String toString() {
        return "HiFile{" + "allFile=" + allFile + '}';
    }


    @XStreamAlias("ALLFile")
    public static class AllFile {

        @XStreamAlias("File")
        private File file;

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if ((obj instanceof AllFile)) {
                AllFile o = (AllFile) obj;
                // Equality reduces to comparing the wrapped File, which in turn compares only
                // fPath.
                return Objects.equals(this.file, o.file);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.file);
        }

        @Override
        public String toString() {
            return "AllFile{" + "file=" + file + '}';
        }
    }


    @XStreamAlias("File")
    public static class File {
        /**
         * Filled from the FPATH element text; this string is the only data an entry carries.
         */
        @XStreamAlias("FPATH")
        private String fPath;

        public String getfPath() {
            return fPath;
        }

        public void setfPath(String fPath) {
            this.fPath = fPath;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if ((obj instanceof File)) {
                File o = (File) obj;
                return Objects.equals(this.fPath, o.fPath);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.fPath);
        }

        @Override
        public String toString() {
            return "File{" + "fPath='" + fPath + '\'' + '}';
        }
    }

}
