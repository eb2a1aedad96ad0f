/*
 * Maps the Novatek menu list onto objects through XStream annotations. The LIST root repeats Item
 * elements, each with a Cmd, a Name and one MenuList wrapper. Inside that wrapper, Option elements
 * repeat, each with an Index and an Id. The classes only receive data, and the getters return the
 * parsed strings and lists unchanged.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 <LIST>
 <Item>
 <Cmd></Cmd>
 <Name></Name>
 <MenuList>
 <Option><Index></Index><Id></Id></Option>
 ...
 </MenuList>
 </Item>
 ...
 </LIST>
 * */
@XStreamAlias("LIST")
public class NovaMenuList {

    /**
     * Items sit directly under LIST with no wrapper, so they are collected in document order.
     */
    @XStreamAlias("Item")
    @XStreamImplicit
    private List<Item> itemList;

    public List<Item> getItemList() {
        return itemList;
    }

    @Override
    public String toString() {
        return "NovaMenuList{" + "itemList=" + itemList + '}';
    }


    @XStreamAlias("Item")
    public static class Item {

        /**
         * Command code of the menu this item describes, kept as text.
         */
        @XStreamAlias("Cmd")
        private String cmd;

        @XStreamAlias("Name")
        private String name;

        /**
         * A single nested element, not implicit: the options are wrapped in their own MenuList
         * element. Read them through getMenuList().getOptionList().
         */
        @XStreamAlias("MenuList")
        private MenuList menuList;

        public String getCmd() {
            return cmd;
        }

        public MenuList getMenuList() {
            return menuList;
        }

        @Override
        public String toString() {
            return "Item{" + "cmd='" + cmd + '\'' + ", name='" + name + '\'' + ", menuList=" + menuList + '}';
        }
    }


    @XStreamAlias("MenuList")
    public static class MenuList {

        /**
         * Option elements repeat directly inside MenuList, so they are kept in document order.
         */
        @XStreamAlias("Option")
        @XStreamImplicit
        private List<Option> optionList;

        public List<Option> getOptionList() {
            return optionList;
        }

        @Override
        public String toString() {
            return "MenuList{" + "optionList=" + optionList + '}';
        }
    }


    @XStreamAlias("Option")
    public static class Option {

        /**
         * Index and Id stay strings; an option with <Index>1</Index><Id>3</Id> holds "1" and "3".
         */
        @XStreamAlias("Index")
        private String index;

        @XStreamAlias("Id")
        private String id;

        public String getIndex() {
            return index;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Option{" + "index='" + index + '\'' + ", id='" + id + '\'' + '}';
        }
    }
}
