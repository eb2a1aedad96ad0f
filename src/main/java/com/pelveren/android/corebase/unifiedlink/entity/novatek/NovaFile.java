/*
 * Maps the XML file listing sketched below onto objects with XStream annotations: the root LIST
 * element becomes NovaFile, each repeated ALLFile child becomes an AllFile, and the single File
 * inside it becomes a File with six string fields. The aliases only take effect once the XStream
 * instance processes these annotations. All three types define value equality and hashing over
 * every field, so two listings compare equal only when their entries match field for field and in
 * the same order.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Objects;

/**
 <LIST>
 <ALLFile>
 <File>
 <NAME></NAME>
 <FPATH></FPATH>
 <SIZE></SIZE>
 <TIMECODE></TIMECODE>
 <TIME></TIME>
 <ATTR></ATTR>
 </File>
 </ALLFile>
 <ALLFile>
 ...
 </ALLFile>
 ...
 </LIST>
 * */
@XStreamAlias("LIST")
public class NovaFile {

    /**
     * Implicit, so ALLFile elements sit directly under LIST with no wrapper element and are added
     * in document order; when a listing has no ALLFile elements, expect this field to stay null
     * rather than hold an empty list.
     */
    @XStreamAlias("ALLFile")
    @XStreamImplicit
    private List<AllFile> allFile;

    public List<AllFile> getAllFile() {
        return allFile;
    }

    public void setAllFile(List<AllFile> allFile) {
        this.allFile = allFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NovaFile)) return false;
        NovaFile novaFile = (NovaFile) o;
        // List equality compares element by element in order, so the same files listed in a
        // different order make two NovaFile objects unequal.
        return Objects.equals(allFile, novaFile.allFile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(allFile);
    }

    @Override
    public String toString() {
        return "NovaFile{" +
                "AllFile=" + allFile +
                '}';
    }


    /**
     * One AllFile per ALLFile element; it only wraps the single File child, so an ALLFile element
     * without a File leaves file null.
     */
    @XStreamAlias("ALLFile")
    public static class AllFile {
        @XStreamAlias("File")
        private File file;

        public File getFile() {
            return file;
        }

        public void setFile(File userFile) {
            this.file = userFile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AllFile)) return false;
            AllFile allFile = (AllFile) o;
            return Objects.equals(file, allFile.file);
        }

        @Override
        public int hashCode() {
            return Objects.hash(file);
        }

        @Override
        public String toString() {
            return "AllFile{" +
                    "file=" + file +
                    '}';
        }
    }


    /**
     * Inside this file the name File refers to this nested class, so using java.io.File here needs
     * its fully qualified name.
     */
    @XStreamAlias("File")
    public static class File {

        @XStreamAlias("NAME")
        private String name;

        @XStreamAlias("FPATH")
        private String fPath;

        /**
         * Size, time code, time and attributes stay as the raw element text, with no parsing or
         * range checks.
         */
        @XStreamAlias("SIZE")
        private String size;

        @XStreamAlias("TIMECODE")
        private String timecode;

        @XStreamAlias("TIME")
        private String time;

        @XStreamAlias("ATTR")
        private String attr;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getfPath() {
            return fPath;
        }

        public void setfPath(String fPath) {
            this.fPath = fPath;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getTimecode() {
            return timecode;
        }

        public void setTimecode(String timecode) {
            this.timecode = timecode;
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


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof File)) return false;
            File file = (File) o;
            // Objects.equals is null-safe, so two files that both lack the same element still
            // compare equal on that field instead of throwing.
            return Objects.equals(name, file.name) && Objects.equals(fPath, file.fPath) && Objects.equals(size, file.size) && Objects.equals(timecode, file.timecode) && Objects.equals(time, file.time) && Objects.equals(attr, file.attr);
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, which keeps equal files in the same
            // hash bucket when they are stored in sets or used as map keys.
            return Objects.hash(name, fPath, size, timecode, time, attr);
        }

        @Override
        public String toString() {
            return "File{" +
                    "name='" + name + '\'' +
                    ", fPath='" + fPath + '\'' +
                    ", size='" + size + '\'' +
                    ", timecode='" + timecode + '\'' +
                    ", time='" + time + '\'' +
                    ", attr='" + attr + '\'' +
                    '}';
        }
    }
}
