/*
 * Holds a file listing as a chain of plain nested beans: FileListBean wraps one LISTBean, which
 * holds a list of ALLFileBean entries, each wrapping one FileBean with six string fields. The
 * nesting and the uppercase field names follow the same LIST, ALLFile, File, NAME element layout
 * that NovaFile declares through annotations, but nothing here is annotated, so any mapper that
 * fills these beans has to match on the field names exactly as written. No level validates
 * anything, so any level, list or field may be null.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import java.util.List;

public class FileListBean {

    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    public void setLIST(LISTBean LIST) {
        this.LIST = LIST;
    }

    public static class LISTBean {
        /**
         * The getter hands back this same list reference, so changes a caller makes to it show up
         * in this bean.
         */
        private List<ALLFileBean> ALLFile;

        public List<ALLFileBean> getALLFile() {
            return ALLFile;
        }

        public void setALLFile(List<ALLFileBean> ALLFile) {
            this.ALLFile = ALLFile;
        }

        public static class ALLFileBean {

            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            public void setFile(FileBean File) {
                this.File = File;
            }

            public static class FileBean {

                /**
                 * Every value is kept as the raw string from the listing; size and both time
                 * fields are not parsed here, so callers do any number or date conversion.
                 */
                private String NAME;
                private String FPATH;
                private String SIZE;
                private String TIMECODE;
                private String TIME;
                private String ATTR;

                public String getNAME() {
                    return NAME;
                }

                public void setNAME(String NAME) {
                    this.NAME = NAME;
                }

                public String getFPATH() {
                    return FPATH;
                }

                public void setFPATH(String FPATH) {
                    this.FPATH = FPATH;
                }

                public String getSIZE() {
                    return SIZE;
                }

                public void setSIZE(String SIZE) {
                    this.SIZE = SIZE;
                }

                public String getTIMECODE() {
                    return TIMECODE;
                }

                public void setTIMECODE(String TIMECODE) {
                    this.TIMECODE = TIMECODE;
                }

                public String getTIME() {
                    return TIME;
                }

                public void setTIME(String TIME) {
                    this.TIME = TIME;
                }

                public String getATTR() {
                    return ATTR;
                }

                public void setATTR(String ATTR) {
                    this.ATTR = ATTR;
                }
            }
        }
    }
}
