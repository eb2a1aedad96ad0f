/*
 * Turns XML response bodies from a device into entity objects, file lists and command maps, all
 * through one shared XmlParser. Each public method first checks the body and throws
 * UnifiedLinkException(201) when it is null or empty. It then parses the body, logging any parse
 * failure and replacing it with UnifiedLinkException(301). The simple methods return the parsed
 * entity as is, while the file, menu and state methods copy its nested lists into FileInfo,
 * Command or HiStatus objects and then clear the source lists. Menu commands are keyed by the code
 * CommandCodeMapper.toMappedCode derives from the menu type.
 */
package unnamed;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.parser.XParser;
import com.pelveren.android.corebase.parser.XmlParser;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiDirs;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiFile;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiMenuList;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiMenuState;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiSDCard;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiStatus;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiTime;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiVersion;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiVideoFileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiWifiInfo;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiWorkState;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>Hisilicon response parser </p>
 *
 */
public final class HiResponseParser {

    /**
     * One parser instance serves every method in the class, whatever entity type is requested.
     */
    private static final XParser parser = new XmlParser();

    // ---------------------------------------------- Common api response ----------------------------------------------

    /**
     * Parse work state from server
     *
     * @param responseBody response body
     * @return work state
     */
    public static HiWorkState parseWorkState(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiWorkState.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse work state response catch an exception");
            // The new exception does not receive e, so the original cause survives only in the log
            // line above, and callers see just the code 301.
            throw new UnifiedLinkException(301);
        }
    }

    /**
     * Parse status from server
     *
     * @param responseBody response body
     * @return status
     */
    public static HiStatus parseStatus(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiStatus.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse status response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    /**
     * Parse dirs from server
     *
     * @param responseBody response body
     * @return dirs
     */
    public static HiDirs parseDirs(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiDirs.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse dirs response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    private static String fileNameOf(String filePath) {
        // Returns the text after the last slash. When there is no slash, lastIndexOf gives -1 and
        // the substring starts at 0, so the whole path comes back. For example,
        // "sd//norm/clip.mp4" gives "clip.mp4".
        return TextUtils.isEmpty(filePath) ? null : filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    private static String diskNameOf(String fileParent) {
        if (TextUtils.isEmpty(fileParent)) return null;
        // Removes every "sd//" occurrence, then keeps the text before the first remaining slash:
        // "sd//norm/clip" becomes "norm/clip" and then "norm". With no slash left, indexOf returns
        // -1 and substring throws StringIndexOutOfBoundsException.
        String prefix = fileParent.replace("sd//", "");
        return prefix.substring(0, prefix.indexOf("/"));
    }

    /**
     * Parse file list from server.
     *
     * @param responseBody response body
     * @return file info list
     */
    public static List<FileInfo> parseFileList(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        HiFile file;
        try {
            file = parser.parse(responseBody, HiFile.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse file list catch an exception");
            throw new UnifiedLinkException(301);
        }

        // A missing or empty file list (an empty folder) yields an empty list.
        if (null == file || null == file.getAllFile() || file.getAllFile().isEmpty()) {
            return new ArrayList<>();
        }

        List<FileInfo> fileInfoList = new ArrayList<>();
        List<HiFile.AllFile> allFileList = file.getAllFile();
        // Null entries and entries without a file are skipped, so the result can hold fewer items
        // than the parsed list.
        for (HiFile.AllFile allFile : allFileList) {
            if (null == allFile) {
                continue;
            }
            HiFile.File f = allFile.getFile();
            if (null == f) {
                continue;
            }
            FileInfo fileInfo = new FileInfo();
            String path = f.getfPath();
            fileInfo.setName(TextUtils.isEmpty(path) ? null : fileNameOf(path));
            fileInfo.setPath(f.getfPath());
            // The URL is a fixed host prefix followed by the raw device path, with no escaping or
            // separator cleanup.
            fileInfo.setUrl("http://192.168.0.1/" + f.getfPath());
            fileInfoList.add(fileInfo);
        }
        // Clearing empties the list inside the parsed HiFile. The returned list is a separate
        // ArrayList and is not affected.
        allFileList.clear();
        return fileInfoList;
    }

    /**
     * Parse menu list from server.
     *
     * @param responseBody response body
     * @return command list
     */
    public static Map<String, Command> parseMenuList(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        HiMenuList menuList;
        try {
            menuList = parser.parse(responseBody, HiMenuList.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse menu list response catch an exception");
            throw new UnifiedLinkException(301);
        }

        // Unlike parseFileList, a missing or empty menu list returns null rather than an empty
        // map, so callers must check for null.
        if (null == menuList || null == menuList.getMenus() || menuList.getMenus().isEmpty()) {
            return null;
        }

        List<HiMenuList.MenuList> menus = menuList.getMenus();
        // The TreeMap orders commands by mapped code compared as strings, and menus whose types
        // map to the same code replace one another. Types "21" and "23" both give "4001", so the
        // later menu wins, and every unmapped type shares the key "9999".
        Map<String, Command> commandMap = new TreeMap<>();

        for (HiMenuList.MenuList menu : menus) {
            List<HiMenuList.Option> options = menu.getOptions();
            if (options == null || options.isEmpty()) {
                continue;
            }

            // A non-numeric type makes toMappedCode throw NumberFormatException, which is not
            // caught here and leaves unchanged rather than as a UnifiedLinkException.
            String mappedCmd = CommandCodeMapper.toMappedCode(menu.getType());
            List<Option> optionList = new ArrayList<>();
            for (HiMenuList.Option option : options) {
                // The option index must also be an integer string, and the option value is passed
                // for all three string arguments.
                Option o = new Option(Integer.valueOf(option.getIndex()), option.getValue(), option.getValue(),
                        option.getValue());
                optionList.add(o);
            }
            Command command = new Command(menu.getType(), optionList);
            command.setMappedCmd(mappedCmd);
            commandMap.put(mappedCmd, command);
            // Each menu's options are cleared after copying, and the menus list itself is cleared
            // after the loop, so the parsed entity ends with empty lists.
            options.clear();
        }

        menus.clear();
        return commandMap;
    }

    /**
     * Parse menu status from server.
     *
     * @param responseBody response body
     * @return status list
     */
    public static List<HiStatus> parseMenuStates(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        HiMenuState menuState;
        try {
            menuState = parser.parse(responseBody, HiMenuState.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse menu list response catch an exception");
            throw new UnifiedLinkException(301);
        }

        if (null == menuState) {
            return null;
        }

        // Both lists must be present and non-empty, otherwise null is returned.
        if (null == menuState.getTypeList() || menuState.getTypeList().isEmpty() ||
            null == menuState.getValueList() || menuState.getValueList().isEmpty()) {
            return null;
        }

        List<HiStatus> states = new ArrayList<>();
        List<String> types = menuState.getTypeList();
        List<String> values = menuState.getValueList();
        // Types and values pair by position, and the loop runs over the number of types: types [a,
        // b] with values [x, y] give (a, x) and (b, y). A shorter values list throws
        // IndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0; i < types.size(); i++) {
            HiStatus status = new HiStatus(types.get(i), values.get(i));
            states.add(status);
        }

        types.clear();
        values.clear();
        return states;
    }

    /**
     * Parse resolution menu
     *
     * @param responseBody response body
     * @return resolution menu command
     */
    public static Command parseResolutionMenu(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        HiMenuList menuList;
        try {
            menuList = parser.parse(responseBody, HiMenuList.class);

        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse resolution menu response catch an exception");
            throw new UnifiedLinkException(301);
        }

        if (null == menuList || null == menuList.getMenus() || menuList.getMenus().isEmpty()) {
            return null;
        }

        List<HiMenuList.MenuList> menus = menuList.getMenus();
        Command command = new Command();
        // Only the first menu is read. Any further menus in the response are ignored and left
        // uncleared.
        HiMenuList.MenuList firstMenu = menus.get(0);

        // parse options
        List<HiMenuList.Option> options = firstMenu.getOptions();
        if (options == null || options.isEmpty()) {
            // A first menu with no options gives null, even when later menus have some.
            return null;
        }

        String mappedCmd = CommandCodeMapper.toMappedCode(firstMenu.getType());

        List<Option> optionList = new ArrayList<>();
        for (HiMenuList.Option option : options) {
            Option o = new Option(Integer.valueOf(option.getIndex()), option.getValue(), option.getValue(),
                    option.getValue());
            optionList.add(o);
        }

        // The command is filled through setters with the raw type, its mapped code and the options
        // built above. As in parseMenuList, a non-numeric type or index throws
        // NumberFormatException.
        command.setCmd(firstMenu.getType());
        command.setMappedCmd(mappedCmd);
        command.setOptions(optionList);
        options.clear();
        return command;
    }

    /**
     * Parse version info
     *
     * @param responseBody response body
     * @return version info
     */
    public static HiVersion parseVersion(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            // Like parseWorkState and parseStatus, this returns the parsed entity unchanged, with
            // no further checks on its content.
            return parser.parse(responseBody, HiVersion.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse version response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    /**
     * Parse sdcard info
     *
     * @param responseBody response body
     * @return sdcard info
     */
    public static HiSDCard parseSdCard(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiSDCard.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse sdcard response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    /**
     * Parse WiFi info
     *
     * @param responseBody response body
     * @return wifi info
     */
    public static HiWifiInfo parseWifiInfo(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiWifiInfo.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse wifi info response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }


    /**
     * Parse TimeInfo
     *
     * @param responseBody response body
     * @return timeinfo
     */
    private static HiTime parseTimeInfo(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiTime.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse time info response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }


    /**
     * Follows the same empty-body and parse-failure rules as the public methods and returns the
     * parsed HiVideoFileInfo entity.
     */
    private static HiVideoFileInfo parseVideoFileInfo(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, HiVideoFileInfo.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse time info response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    // ---------------------------------------------- Common api response ----------------------------------------------
}
