/*
 * Rewrites the option labels of each command into user-facing text, mostly taken from Android
 * string resources and picked by the command's unified numeric code. For each command that has
 * options, localizeOptions parses getMappedCmd once. For each option it then tests the current
 * display for case-sensitive substrings in a fixed order and writes the first match's text back
 * with setDisplay. The Command and Option objects held by the map are changed in place, and
 * nothing is returned. Labels with no match, and codes that have no case, are written back as they
 * were. For code 1000 only the option's extra is changed.
 */
package unnamed;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.R;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;

import java.util.Map;

public final class OptionDisplayLocalizer {
    public static void localizeOptions(Context context, Map<String, Command> commands) {
        // A null context, or a null or empty map, makes the call a no-op, so nothing is resolved
        // or written.
        if (context == null || commands == null || commands.isEmpty()) {
            return;
        }
        for (Command command : commands.values()) {
            // Null commands, and commands whose option list is null or empty, are skipped without
            // parsing their mapped code. Only these skips, and not a failing parse, let later
            // commands still be processed.
            if (command == null || command.getOptions() == null || command.getOptions().isEmpty()) {
                continue;
            }
            // The mapped code must be a numeric string, for example "1001" as written by
            // NovaCommandCodeMapper.mapCodeString. A null or non-numeric value throws here and stops
            // localization of the remaining commands.
            int mappedCmd = Integer.parseInt(command.getMappedCmd());
            // Each option in the list must be non-null, because getDisplay is called on it
            // directly.
            for (Option option : command.getOptions()) {
                // Cases that test the label call display.contains, so a null display throws
                // NullPointerException there. Cases that never read the label, such as 1000 or
                // 1011, write a null label back as null.
                String display = option.getDisplay();
                // A code with no case, such as 9999 or 1016, skips the switch, and the label is
                // written back unchanged.
                switch (mappedCmd) {
                    case 1001:
                        // Matching uses plain substrings, so "REC_2MIN" becomes the two-minute
                        // string. "10MIN" does not contain "1MIN", so the one-minute test does not
                        // catch ten-minute labels.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("1MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_1m);
                        } else if (display.contains("2MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_2m);
                        } else if (display.contains("3MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_3m);
                        } else if (display.contains("5MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_5m);
                        } else if (display.contains("10MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_10m);
                        }
                        break;
                    case 1000:
                        // The label is left as it is, and only an extra equal to "1", ignoring
                        // case, is replaced with the recommended-resolution text. The literal
                        // comes first in the comparison, so a null extra just fails the test.
                        if ("1".equalsIgnoreCase(option.getExtra())) {
                            option.setExtra(context.getString(R.string.unifiedlink_command_option_extra_resolution_recommended));
                        }
                        break;
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1010:
                    case 1012:
                    case 1014:
                        // 开关类选项统一转换 OFF/ON
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("ON")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        }
                        break;
                    case 1006:
                        // "1T1B2S" contains "1T1B", so the longer code must be tested first for it
                        // to be reached. Moving the "1T1B" test up would make every "1T1B2S" label
                        // read as the front-big-only option.
                        if (display.contains("1T1F")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_before_full);
                        } else if (display.contains("2T2F")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_last_full);
                        } else if (display.contains("1T1B2S")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_before_big);
                        } else if (display.contains("1T1S2B")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_before_small);
                        } else if (display.contains("3T3F")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_incar_big);
                        } else if (display.contains("1T1B")) {
                            display = context.getString(R.string.unifiedlink_command_option_pip_only_before_big);
                        }
                        break;
                    case 1007:
                        // Two label families share these two results: OFF/ON, and NORMAL/LAPSE,
                        // which map to off and on. Because "ON" is tested first, a label such as
                        // "LAPSE_ON" resolves through the ON test.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("ON")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        } else if (display.contains("NORMAL")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("LAPSE")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        }
                        break;
                    case 1008:
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("MS")) {
                            if (display.contains("1000MS")) {
                                display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_1);
                            } else if (display.contains("500MS")) {
                                display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_2);
                            } else if (display.contains("200MS")) {
                                display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_5);
                            }
                        } else if (display.contains("1")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_1);
                        } else if (display.contains("2")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_2);
                        } else if (display.contains("3")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_3);
                        } else if (display.contains("5")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_fps_5);
                        }
                        break;
                    case 1009:
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("12H")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_duration_12h);
                        } else if (display.contains("24H")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_duration_24h);
                        } else if (display.contains("48H")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_duration_48h);
                        } else if (display.contains("96H")) {
                            display = context.getString(R.string.unifiedlink_command_option_parking_rec_duration_96h);
                        }
                        break;
                    case 1011:
                    case 1015:
                        break;
                    case 1013:
                        // DIR_MIRRORXY 含有 DIR_MIRRORX，需先判断
                        if (display.contains("DIR_NONE")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("DIR_MIRRORXY")) {
                            display = context.getString(R.string.unifiedlink_command_option_flip_180);
                        } else if (display.contains("DIR_MIRRORX")) {
                            display = context.getString(R.string.unifiedlink_command_option_flip_left_to_right);
                        } else if (display.contains("DIR_MIRRORY")) {
                            display = context.getString(R.string.unifiedlink_command_option_flip_up_to_down);
                        }
                        break;
                    case 2003:
                    case 2004:
                    case 2000:
                        break;
                    case 2002:
                        // Here "OFF" means one photo per shot. The digits are tested in the order
                        // 2, 3, 5, 10, so "CONT_3" becomes the triple string, while a label like
                        // "20" stops at "2" and becomes the double string.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_single_photo);
                        } else if (display.contains("2")) {
                            display = context.getString(R.string.unifiedlink_command_option_double_photo);
                        } else if (display.contains("3")) {
                            display = context.getString(R.string.unifiedlink_command_option_triple_photo);
                        } else if (display.contains("5")) {
                            display = context.getString(R.string.unifiedlink_command_option_penta_photo);
                        } else if (display.contains("10")) {
                            display = context.getString(R.string.unifiedlink_command_option_deca_photo);
                        }
                        break;
                    case 2001:
                        // Two label styles are handled: seconds with a "SEC" suffix, and
                        // "Single"/"TimerN". Both resolve to the same timed-photo strings, so
                        // "5SEC" and "Timer5" give the same text. None of the tested values
                        // contains an earlier one, so the order among them is free.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("2SEC")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_2s);
                        } else if (display.contains("5SEC")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_5s);
                        } else if (display.contains("10SEC")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_10s);
                        } else if (display.contains("20SEC")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_20s);
                        } else if (display.contains("Single")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_1s);
                        } else if (display.contains("Timer3")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_3s);
                        } else if (display.contains("Timer5")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_5s);
                        } else if (display.contains("Timer10")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_10s);
                        } else if (display.contains("Timer20")) {
                            display = context.getString(R.string.unifiedlink_command_option_timed_photo_20s);
                        }
                        break;
                    case 3000:
                    case 3001:
                    case 3002:
                        break;
                    case 3003:
                        // Only the automatic ISO label is replaced, and numeric labels such as
                        // "ISO100" are kept as they are.
                        if (display.contains("Auto")) {
                            display = context.getString(R.string.unifiedlink_command_option_iso_auto);
                        }
                        break;
                    case 4001:
                        // Language names are fixed literal strings, not resources, so they show
                        // the same whatever the app locale. The first code found wins, so "EN_FR"
                        // becomes "English". Lowercase "zh" gives the traditional Chinese name,
                        // and lowercase "en" gives English.
                        if (display.contains("SC")) {
                            display = "简体中文";
                        } else if (display.contains("TC")) {
                            display = "繁体中文";
                        } else if (display.contains("zh")) {
                            display = "繁体中文";
                        } else if (display.contains("EN")) {
                            display = "English";
                        } else if (display.contains("en")) {
                            display = "English";
                        } else if (display.contains("FR")) {
                            display = "Français";
                        } else if (display.contains("DE")) {
                            display = "Deutsch";
                        } else if (display.contains("ES")) {
                            display = "Español";
                        } else if (display.contains("JP")) {
                            display = "日本語";
                        } else if (display.contains("IT")) {
                            display = "Italiano";
                        } else if (display.contains("KR")) {
                            display = "Korean";
                        } else if (display.contains("PO")) {
                            display = "Português";
                        } else if (display.contains("RU")) {
                            display = "Русский";
                        } else if (display.contains("PL")) {
                            display = "Polski";
                        } else if (display.contains("NL")) {
                            display = "Nederlands";
                        } else if (display.contains("CZ")) {
                            display = "Cesky";
                        } else if (display.contains("SWE")) {
                            display = "Svenska";
                        } else if (display.contains("TH")) {
                            display = "ไทย";
                        } else if (display.contains("HU")) {
                            display = "Hungarian";
                        } else if (display.contains("RO")) {
                            display = "Romanian";
                        } else if (display.contains("VN")) {
                            display = "Tiếng Việt";
                        }
                        break;
                    case 4003:
                        // "ON" is tested before the level words, so a label containing both, such
                        // as "ON_HIGH", becomes on. "MED" and "MID" both give the middle string,
                        // so "MEDIUM" also gives middle.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("ON")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        } else if (display.contains("HIGH")) {
                            display = context.getString(R.string.unifiedlink_command_option_high);
                        } else if (display.contains("MED")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("MID")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("LOW")) {
                            display = context.getString(R.string.unifiedlink_command_option_low);
                        }
                        break;
                    case 4004:
                        // Same as the 4003 rules without the ON test, so a plain "ON" label stays
                        // unchanged.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("HIGH")) {
                            display = context.getString(R.string.unifiedlink_command_option_high);
                        } else if (display.contains("MED")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("MID")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("LOW")) {
                            display = context.getString(R.string.unifiedlink_command_option_low);
                        }
                        break;
                    case 4005:
                        // Only the full word "MIDDLE" is matched here, so "MED" or "MID" labels
                        // keep their raw text. This differs from 4003 and 4004.
                        if (display.contains("HIGH")) {
                            display = context.getString(R.string.unifiedlink_command_option_high);
                        } else if (display.contains("MIDDLE")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("LOW")) {
                            display = context.getString(R.string.unifiedlink_command_option_low);
                        } else if (display.contains("MUTE")) {
                            display = context.getString(R.string.unifiedlink_command_option_mute);
                        }
                        break;
                    case 4006:
                        // Same as 4005 without the mute option.
                        if (display.contains("HIGH")) {
                            display = context.getString(R.string.unifiedlink_command_option_high);
                        } else if (display.contains("MIDDLE")) {
                            display = context.getString(R.string.unifiedlink_command_option_middle);
                        } else if (display.contains("LOW")) {
                            display = context.getString(R.string.unifiedlink_command_option_low);
                        }
                        break;
                    case 4008:
                    case 4007:
                        // Codes 4007 and 4008 share the plain OFF/ON rule, in the same order as
                        // the switch group above.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("ON")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        }
                        break;
                    case 4009:
                        // Each USB mode word maps to its own string, and any other mode label
                        // stays as it is.
                        if (display.contains("CHARGE")) {
                            display = context.getString(R.string.unifiedlink_command_option_usb_charge);
                        } else if (display.contains("UVC")) {
                            display = context.getString(R.string.unifiedlink_command_option_usb_uvc);
                        } else if (display.contains("STORAGE")) {
                            display = context.getString(R.string.unifiedlink_command_option_usb_storage);
                        }
                        break;
                    case 4010:
                        // Both switch labels and minute labels are accepted. OFF and ON are tested
                        // first, so a label containing "ON" never reaches the minute tests.
                        if (display.contains("OFF")) {
                            display = context.getString(R.string.unifiedlink_command_option_off);
                        } else if (display.contains("ON")) {
                            display = context.getString(R.string.unifiedlink_command_option_on);
                        } else if (display.contains("1MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_1m);
                        } else if (display.contains("2MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_2m);
                        } else if (display.contains("3MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_3m);
                        } else if (display.contains("5MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_5m);
                        } else if (display.contains("10MIN")) {
                            display = context.getString(R.string.unifiedlink_command_option_time_10m);
                        }
                        break;
                }
                // The label is written back on every pass, changed or not, so after the call each
                // option holds its final text and the map's objects are the only result.
                option.setDisplay(display);
            }
        }
    }
}
