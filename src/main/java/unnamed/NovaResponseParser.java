/*
 * Turns XML response bodies from a device into entities, FileInfo lists, command maps and
 * live-stream link maps, all through one shared XmlParser. Each method throws
 * UnifiedLinkException(201) for a null or empty body, and logs parse failures before replacing
 * them with UnifiedLinkException(301). The menu parser skips command 2002. parseMovieResolution
 * builds that command instead, falling back to a fixed list of four options when the response has
 * none. parseLiveStreams answers some bodies with fixed links before parsing.
 */
package unnamed;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.parser.XParser;
import com.pelveren.android.corebase.parser.XmlParser;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaCapture;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaFile;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaLive;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaMenuList;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaMenuState;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaMovieResolution;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaStatus;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaWifiInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>Novatek response parser</p>
 *
 */
public final class NovaResponseParser {

    /**
     * One parser instance is shared by every method in the class.
     */
    private static final XParser parser = new XmlParser();

    // ---------------------------------------------- Common api response ----------------------------------------------

    public static NovaCapture parseCapture(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, NovaCapture.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse capture response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    public static List<FileInfo> parseFileList(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        NovaFile file;
        try {
            file = parser.parse(responseBody, NovaFile.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse file list catch an exception");
            throw new UnifiedLinkException(301);
        }

        // A null, missing or empty file list (an empty card) each yield an empty list.
        if (null == file) {
            return new ArrayList<>();
        }
        if (null == file.getAllFile()) {
            return new ArrayList<>();
        }
        if (file.getAllFile().isEmpty()) {
            return new ArrayList<>();
        }

        List<FileInfo> fileInfoList = new ArrayList<>();
        List<NovaFile.AllFile> allFiles = file.getAllFile();
        for (NovaFile.AllFile allFile : allFiles) {
            if (null == allFile) {
                continue;
            }
            NovaFile.File f = allFile.getFile();
            if (null == f) {
                continue;
            }
            FileInfo fileInfo = new FileInfo();
            // Name, path, attribute, size and time are copied straight from the parsed file
            // without conversion.
            fileInfo.setName(f.getName());
            fileInfo.setPath(f.getfPath());
            fileInfo.setAttr(f.getAttr());
            fileInfo.setSize(f.getSize());
            fileInfo.setTime(f.getTime());
            // The device path is appended to a fixed host, then "A:\" is removed and backslashes
            // become forward slashes, so "A:\DIR\SUB\x.MP4" ends as the host followed by
            // "DIR/SUB/x.MP4". The replacements run on the whole string, so a match anywhere in it
            // is rewritten.
            fileInfo.setUrl(("http://192.168.1.254/" + f.getfPath()).replace("A:\\", "")
                                                                     .replace("\\", "/"));
            fileInfoList.add(fileInfo);
        }
        // Clears the parsed entity's list after copying. The returned list is a separate
        // ArrayList.
        allFiles.clear();

        return fileInfoList;
    }

    public static NovaStatus parseStatus(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, NovaStatus.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse status response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    /**
     * Parse live stream url from server
     *
     * @param responseBody response body
     * @return live stream url
     */
    public static Map<Integer, String> parseLiveStreams(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        // Key 1 holds the movie live-view link and key 0 the photo live-view link, in both the
        // fixed and the parsed case.
        Map<Integer, String> streams = new HashMap<>(2);
        // The check is a plain text search done before parsing. Any body containing "-256", even
        // as part of a longer number such as "-2560", returns the fixed links.
        if (responseBody.contains("-256")) {
            streams.put(1, "rtsp://192.168.1.254/xxx.mov");
            streams.put(0, "http://192.168.1.254:8192");
            return streams;
        }

        NovaLive live;
        try {
            live = parser.parse(responseBody, NovaLive.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse live stream response catch an exception");
            throw new UnifiedLinkException(301);
        }

        if (null == live) {
            // A body that parses to null is reported as 411, the code
            // ResponseChecker.requireResponse also uses for a missing response.
            throw new UnifiedLinkException(411);
        }

        // The parsed links are stored as the entity returns them, without checking them for null
        // or empty.
        streams.put(1, live.getMovieLiveViewLink());
        streams.put(0, live.getPhotoLiveViewLink());
        return streams;
    }

    public static Map<String, Command> parseMenuList(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        NovaMenuList menuList;
        try {
            menuList = parser.parse(responseBody, NovaMenuList.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse menu list response catch an exception");
            throw new UnifiedLinkException(301);
        }

        // A missing or empty item list gives null rather than an empty map.
        if (null == menuList || null == menuList.getItemList() || menuList.getItemList().isEmpty()) {
            return null;
        }

        List<NovaMenuList.Item> items = menuList.getItemList();
        Map<String, Command> commandMap = new TreeMap<>();
        for (NovaMenuList.Item item : items) {
            // ignore resolution menu
            if ("2002".equals(item.getCmd())) {
                continue;
            }

            // The key comes from NovaCommandCodeMapper and is computed before the option check
            // below.
            String mappedCmd = NovaCommandCodeMapper.mapCodeString(item.getCmd());

            // An item with no menu list or no option list is skipped.
            List<NovaMenuList.Option> options = item.getMenuList() == null ? null : item.getMenuList().getOptionList();
            // Only a null option list skips the item. An empty list still yields a command with no
            // options.
            if (options == null) {
                continue;
            }

            List<Option> optionList = new ArrayList<>();
            for (NovaMenuList.Option opt : options) {
                // The index is parsed as an int and also kept as its original string, while the id
                // fills the other two string arguments. A non-numeric index throws
                // NumberFormatException out of this method.
                Option o = new Option(Integer.valueOf(opt.getIndex()), opt.getId(), opt.getIndex(), opt.getId());
                optionList.add(o);
            }

            options.clear();
            Command command = new Command(item.getCmd(), optionList);
            command.setMappedCmd(mappedCmd);
            // Items that map to the same key overwrite each other in the TreeMap, with the later
            // item winning, and keys sort as strings.
            commandMap.put(mappedCmd, command);
        }
        items.clear();
        return commandMap;
    }

    public static List<NovaStatus> parseMenuStates(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        NovaMenuState menuState;
        try {
            menuState = parser.parse(responseBody, NovaMenuState.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse menu state response catch an exception");
            throw new UnifiedLinkException(301);
        }

        if (null == menuState) {
            return null;
        }

        // Both lists must be present and non-empty, otherwise null is returned.
        if (null == menuState.getStatusList() || menuState.getStatusList().isEmpty() ||
            null == menuState.getCmdList() || menuState.getCmdList().isEmpty()) {
            return null;
        }

        List<NovaStatus> states = new ArrayList<>();
        List<String> cmdList = menuState.getCmdList();
        List<String> statusList = menuState.getStatusList();
        // Commands and statuses pair by position over the number of commands. A shorter status
        // list throws IndexOutOfBoundsException, and extra statuses are ignored.
        for (int i = 0; i < cmdList.size(); i++) {
            NovaStatus status = new NovaStatus(cmdList.get(i), statusList.get(i));
            states.add(status);
        }

        cmdList.clear();
        statusList.clear();
        return states;
    }

    public static Command parseMovieResolution(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        NovaMovieResolution resolution;
        try {
            resolution = parser.parse(responseBody, NovaMovieResolution.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse video resolution response catch an exception");
            throw new UnifiedLinkException(301);
        }

        // Once parsing succeeds this never returns null: without a usable resolution list, the
        // fixed options below are used instead.
        Command command = new Command();
        List<Option> options = new ArrayList<>();
        if (null != resolution && null != resolution.getResolutionList() && !resolution.getResolutionList().isEmpty()) {
            List<NovaMovieResolution.Item> items = resolution.getResolutionList();
            for (NovaMovieResolution.Item item : items) {
                Option option = new Option();
                option.setValue(item.getName());
                option.setIndex(Integer.valueOf(item.getIndex()));
                option.setParam(item.getIndex());
                // The display is the size alone when the frame rate is empty or "-1". Otherwise it
                // is the size, a space, the rate and "P", so size "1920*1080" with rate "30" gives
                // "1920*1080 30P".
                option.setDisplay(
                        TextUtils.isEmpty(item.getFrameRate()) || "-1".equals(item.getFrameRate()) ? item.getSize() :
                                item.getSize() + " " + item.getFrameRate() + "P");
                // The entity's recommended value is carried in the option's extra field.
                option.setExtra(item.getRecommended());
                options.add(option);
            }
            // Clears the parsed resolution list after copying.
            items.clear();
        } else {
            // The four fallback options use indexes 0 to 3, each with the index as its string
            // parameter and the resolution text as both value and display.
            Option option1 = new Option(0, "1920*1080 30P", "0", "1920*1080 30P");
            Option option2 = new Option(1, "1280*720 30P", "1", "1280*720 30P");
            Option option3 = new Option(2, "848*480 30P", "2", "848*480 30P");
            Option option4 = new Option(3, "640*480 30P", "3", "640*480 30P");
            options.add(option1);
            options.add(option2);
            options.add(option3);
            options.add(option4);
        }
        command.setCmd("2002");
        // The command code is fixed to 2002 whatever the response held, and its mapped code is
        // taken from NovaCommandCodeMapper.mapCode.
        command.setMappedCmd(String.valueOf(NovaCommandCodeMapper.mapCode(2002)));
        command.setOptions(options);
        return command;
    }

    public static NovaWifiInfo parseWifiInfo(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            throw new UnifiedLinkException(201);
        }

        try {
            return parser.parse(responseBody, NovaWifiInfo.class);
        } catch (Exception e) {
            Logger.t(Tag.BASE).e(e, "Parse wifi info response catch an exception");
            throw new UnifiedLinkException(301);
        }
    }

    // ---------------------------------------------- Common api response ----------------------------------------------
}
