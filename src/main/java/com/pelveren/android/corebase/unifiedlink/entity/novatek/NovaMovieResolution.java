/*
 * Maps a LIST reply of repeated Item elements, each describing one movie resolution option, onto a
 * list of Item objects through XStream annotations. Every Item field keeps the element text as a
 * string, including index, size, frame rate and the recommended flag, so numeric or flag handling
 * happens in callers. Both the wrapper and Item compare and hash by all their fields, so two
 * resolution lists are equal only when the same entries appear in the same order.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Objects;

/**
 <LIST>
 <Item>
 <Name></Name>
 <Index></Index>
 <Size></Size>
 <FrameRate></FrameRate>
 <Type></Type>
 <Recommended></Recommended>
 </Item>

 <Item>
 ...
 </Item>
 ...
 </LIST>
 * */
@XStreamAlias("LIST")
public class NovaMovieResolution {

    /**
     * Implicit, so Item elements sit directly under LIST and are added in document order; no Item
     * elements means this field is expected to stay null rather than hold an empty list.
     */
    @XStreamAlias("Item")
    @XStreamImplicit
    private List<Item> resolutionList;

    public List<Item> getResolutionList() {
        return resolutionList;
    }

    public void setResolutionList(List<Item> resolutionList) {
        this.resolutionList = resolutionList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NovaMovieResolution)) return false;
        NovaMovieResolution that = (NovaMovieResolution) o;
        return Objects.equals(resolutionList, that.resolutionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resolutionList);
    }

    @Override
    public String toString() {
        return "NovaMovieResolution{" +
                "resolutionList=" + resolutionList +
                '}';
    }


    /**
     * One Item per Item element; a missing child element leaves its field null.
     */
    @XStreamAlias("Item")
    public static class Item {

        @XStreamAlias("Name")
        private String name;

        /**
         * The index is stored as text, so comparing or sorting by it as a string orders "10"
         * before "2"; convert it first when numeric order matters.
         */
        @XStreamAlias("Index")
        private String index;

        @XStreamAlias("Size")
        private String size;

        @XStreamAlias("FrameRate")
        private String frameRate;

        @XStreamAlias("Type")
        private String type;

        /**
         * Kept as the raw element text; what counts as recommended is decided by whoever reads it.
         */
        @XStreamAlias("Recommended")
        private String recommended;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(String frameRate) {
            this.frameRate = frameRate;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRecommended() {
            return recommended;
        }

        public void setRecommended(String recommended) {
            this.recommended = recommended;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Item)) return false;
            Item item = (Item) o;
            // All six fields take part, so two entries with the same name but a different index or
            // frame rate are different items.
            return Objects.equals(name, item.name) && Objects.equals(index, item.index) && Objects.equals(size, item.size) && Objects.equals(frameRate, item.frameRate) && Objects.equals(type, item.type) && Objects.equals(recommended, item.recommended);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, index, size, frameRate, type, recommended);
        }

        @Override
        public String toString() {
            return "NovaMovieResolution{" +
                    "name='" + name + '\'' +
                    ", index='" + index + '\'' +
                    ", size='" + size + '\'' +
                    ", frameRate='" + frameRate + '\'' +
                    ", type='" + type + '\'' +
                    ", recommended='" + recommended + '\'' +
                    '}';
        }
    }
}
