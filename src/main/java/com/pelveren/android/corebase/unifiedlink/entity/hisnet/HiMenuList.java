/*
 * Maps the XML list of camera menus and their choices onto objects through XStream annotations.
 * The List root holds repeated MenuList elements, each with a Type and repeated Option elements
 * carrying an Index and a Value. The classes only receive data: the getters hand back the parsed
 * strings and lists as they are.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * <pre>
 * &lt;List&gt;
 *   &lt;MenuList&gt;&lt;Type&gt;26&lt;/Type&gt;&lt;Option&gt;&lt;Index&gt;0&lt;/Index&gt;&lt;Value&gt;OFF&lt;/Value&gt;&lt;/Option&gt;...&lt;/MenuList&gt;
 *   ...
 * &lt;/List&gt;
 * </pre>
 */
@XStreamAlias(value = "List", impl = HiMenuList.class)
public class HiMenuList {

    /**
     * Implicit collection: MenuList elements sit directly under List with no wrapper element, and
     * each one becomes an entry in document order.
     */
    @XStreamAlias("MenuList")
    @XStreamImplicit
    private List<MenuList> menus;

    public List<MenuList> getMenus() {
        return menus;
    }

    @Override
    public String toString() {
        return "HiMenuList{" + "menus=" + menus + '}';
    }


    /**
     * One menu: its type number and its options.
     */
    @XStreamAlias("MenuList")
    public static class MenuList {

        /**
         * Menu type is kept as text, e.g. "26" in the sample; callers convert it if they need a
         * number.
         */
        @XStreamAlias("Type")
        private String type;

        /**
         * Options repeat directly inside MenuList and are kept in document order.
         */
        @XStreamAlias("Option")
        @XStreamImplicit
        private List<Option> options;

        public String getType() {
            return type;
        }

        public List<Option> getOptions() {
            return options;
        }

        @Override
        public String toString() {
            return "MenuList{" + "type='" + type + '\'' + ", options=" + options + '}';
        }
    }


    @XStreamAlias("Option")
    public static class Option {

        /**
         * Index and Value stay strings, so an Option read from <Index>0</Index><Value>OFF</Value>
         * holds "0" and "OFF".
         */
        @XStreamAlias("Index")
        private String index;

        @XStreamAlias("Value")
        private String value;

        public String getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Option{" + "index='" + index + '\'' + ", value='" + value + '\'' + '}';
        }
    }
}
