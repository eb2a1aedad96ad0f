/*
 * Shows the device settings menu, where each row is a MenuItemView tied to a numeric command code,
 * and fills it from the Command map held by the UnifiedLink singleton. showCommands and onCommand
 * turn each command's active option into row text and visibility. applyWorkMode then hides the
 * groups that do not fit the current mode, and updateGroupVisibility collapses any group left with
 * no visible rows. Tapping a row opens an option picker, and the choice goes to MenuPresenter as
 * the option's param string once the recording and photographing flags have been checked. Format,
 * reset and Wi-Fi password rows use confirm or input dialogs instead, and command observers are
 * added in onStart and removed in onStop.
 */
package com.pelveren.lercenker.main.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.InputDialog;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.view.MenuExpandLayout;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.pelveren.lercenker.main.contract.MenuContract;
import com.pelveren.lercenker.main.presenter.MenuPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ToastHelper;
import unnamed.DateDialog;
import unnamed.DateDialogBuilder;
import unnamed.DateSelectCallback;
import unnamed.OptionDialog;
import unnamed.OptionDialogBuilder;

/**
 * Acts as the MenuContract.View for MenuPresenter; every presenter call casts mPresenter to
 * MenuPresenter, which the createPresenter path guarantees.
 */
public class MenuFragment extends BaseMVPFragment implements MenuContract.View {

    /**
     * Set by onRecordingChanged. While true, onOptionSelected and settingClickListener refuse
     * changes with a toast, and a start of recording also closes every open dialog.
     */
    private boolean recording = false;
    /**
     * Set only through setPhotographing. It blocks the same changes as recording but closes no
     * dialogs.
     */
    private boolean photographing = false;

    /**
     * Inflated layout that bindViews uses to look up rows; it stays null until onCreateView runs.
     */
    private View rootView;

    // Video Group
    private MenuExpandLayout videoGroup;
    /**
     * Each row is bound by id in bindViews and later given text and visibility by onCommand under
     * one command code.
     */
    private MenuItemView videoResolution;
    private MenuItemView loopRec;
    private MenuItemView motionDetection;
    private MenuItemView mic;
    private MenuItemView datePrint;
    private MenuItemView pip; // 1006
    private MenuItemView lapseRec; // 1007
    private MenuItemView parkLapseFps; // 1008
    private MenuItemView parkLapseTime; // 1009
    private MenuItemView wdr;
    private MenuItemView codecType;
    private MenuItemView mirror;
    private MenuItemView flip;
    private MenuItemView ldc;
    private MenuItemView lightFrequency;

    // Photo Group
    private MenuExpandLayout photoGroup;
    private MenuItemView photoResolution;
    private MenuItemView timedPhoto;
    private MenuItemView continuePhoto;
    private MenuItemView photoQuality;
    private MenuItemView photoColor;

    // Quality Group
    private MenuExpandLayout qualityGroup;
    private MenuItemView ev;
    private MenuItemView whiteBalance;
    private MenuItemView sharpness;
    private MenuItemView iso;

    // Connect Group
    private MenuItemView ssid;
    /**
     * Filled by onWiFiPassphrase; tapping it opens the password input dialog through
     * settingClickListener rather than the option picker.
     */
    private MenuItemView wifiPassword;


    // Setting Group
    private MenuItemView tvFormat;
    private MenuItemView language;
    private MenuItemView screenOffDelay;
    private MenuItemView parkingGuard;
    private MenuItemView gsensor;
    private MenuItemView volume;
    private MenuItemView screenBrightness;
    private MenuItemView keyTone;
    private MenuItemView bootSound;
    private MenuItemView usbMode;
    private MenuItemView autoShutdown;
    /**
     * Its label comes from the stored time_sync_type preference, not from the device's active
     * option; see onCommand case 4011.
     */
    private MenuItemView timeSync;
    /**
     * Has no click listener and only shows the free space reported through onSDCardFreeSpace.
     */
    private MenuItemView cardSpace;
    private MenuItemView formatCard;
    private MenuItemView reset;
    /**
     * Display only; filled by onVersion after onStart asks the presenter for the version.
     */
    private MenuItemView version;

    /**
     * Created once in onCreate and shared by the format and reset rows; its confirm listener is
     * replaced each time it opens.
     */
    private ConfirmDialog confirmDialog;

    // Option Picker
    private OptionDialog<String> optionPicker;
    /**
     * Both pickers are rebuilt for each manual time sync and kept in fields so that
     * onRecordingChanged can dismiss them.
     */
    private DateDialog datePicker;
    private DateDialog timePicker;

    /**
     * Created once in onCreate and reused for every Wi-Fi password edit.
     */
    private InputDialog inputDialog;

    /**
     * Delegates to createMenuPresenter, so the presenter is always a MenuPresenter, which every
     * cast of mPresenter in this class relies on.
     */
    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return createMenuPresenter();
    }

    /**
     * Protected hook that a subclass can override to supply a different MenuPresenter instance.
     */
    @NonNull
    protected MenuPresenter createMenuPresenter() {
        return new MenuPresenter(this);
    }

    /**
     * Inflates the menu layout and binds every row and listener before returning, so later
     * callbacks can assume the row fields are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        bindViews();
        return rootView;
    }

    /**
     * The dialogs are built here from the fragment's context, not in onCreateView, so they are
     * created once per fragment instance even if the view is recreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmDialog = new ConfirmDialog(getContext());
        inputDialog = new InputDialog(getContext());
    }

    /**
     * Starts observing command state and asks for the version and SSID each time the fragment
     * starts; the observer registered here is removed in onStop, so the two calls must stay
     * paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MenuPresenter) mPresenter).observeCommandState(this);
        ((MenuPresenter) mPresenter).loadVersion();
        ((MenuPresenter) mPresenter).loadSsid(getContext());
    }

    /**
     * Free space is requested again on every resume, so the card space row reflects the latest
     * report.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MenuPresenter) mPresenter).loadSDCardFreeSpace();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes the observer added in onStart, so no command updates reach the view while it is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((MenuPresenter) mPresenter).removeCommandObservers(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every row by id and wires the listeners. Option rows go to itemClickListener, while
     * the Wi-Fi password, format card and reset rows go to settingClickListener. SSID, card space
     * and version get no listener and only display values.
     */
    private void bindViews() {
        // Video Group
        videoGroup = rootView.findViewById(R.id.menu_group_video);
        videoResolution = rootView.findViewById(R.id.menu_item_video_resolution);
        loopRec = rootView.findViewById(R.id.menu_item_loop_rec);
        motionDetection = rootView.findViewById(R.id.menu_item_motion_detection);
        mic = rootView.findViewById(R.id.menu_item_mic);
        datePrint = rootView.findViewById(R.id.menu_item_date_print);
        pip = rootView.findViewById(R.id.menu_item_pip);
        lapseRec = rootView.findViewById(R.id.menu_item_lapse_rec);
        parkLapseFps = rootView.findViewById(R.id.menu_item_park_lapse_fps);
        parkLapseTime = rootView.findViewById(R.id.menu_item_park_lapse_time);
        wdr = rootView.findViewById(R.id.menu_item_wdr);
        codecType = rootView.findViewById(R.id.menu_item_codec_type);
        mirror = rootView.findViewById(R.id.menu_item_mirror);
        flip = rootView.findViewById(R.id.menu_item_flip);
        ldc = rootView.findViewById(R.id.menu_item_ldc);
        lightFrequency = rootView.findViewById(R.id.menu_item_light_frequency);

        // Photo Group
        photoGroup = rootView.findViewById(R.id.menu_group_photo);
        photoResolution = rootView.findViewById(R.id.menu_item_photo_resolution);
        timedPhoto = rootView.findViewById(R.id.menu_item_timed_photo);
        continuePhoto = rootView.findViewById(R.id.menu_item_continue_photo);
        photoQuality = rootView.findViewById(R.id.menu_item_photo_quality);
        photoColor = rootView.findViewById(R.id.menu_item_photo_color);

        // Quality Group
        qualityGroup = rootView.findViewById(R.id.menu_group_quality);
        ev = rootView.findViewById(R.id.menu_item_ev);
        whiteBalance = rootView.findViewById(R.id.menu_item_white_balance);
        sharpness = rootView.findViewById(R.id.menu_item_sharpness);
        iso = rootView.findViewById(R.id.menu_item_iso);

        // Connect Group
        ssid = rootView.findViewById(R.id.menu_item_ssid);
        wifiPassword = rootView.findViewById(R.id.menu_item_wifi_pwd);

        // Setting Group
        tvFormat = rootView.findViewById(R.id.menu_item_tv_format);
        language = rootView.findViewById(R.id.menu_item_language);
        screenOffDelay = rootView.findViewById(R.id.menu_item_screen_off_delay);
        parkingGuard = rootView.findViewById(R.id.menu_item_parking_guard);
        gsensor = rootView.findViewById(R.id.menu_item_gsensor);
        volume = rootView.findViewById(R.id.menu_item_volume);
        screenBrightness = rootView.findViewById(R.id.menu_item_screen_brightness);
        keyTone = rootView.findViewById(R.id.menu_item_key_tone);
        bootSound = rootView.findViewById(R.id.menu_item_boot_sound);
        usbMode = rootView.findViewById(R.id.menu_item_usb_mode);
        autoShutdown = rootView.findViewById(R.id.menu_item_auto_shutdown);
        timeSync = rootView.findViewById(R.id.menu_item_time_sync);
        cardSpace = rootView.findViewById(R.id.menu_item_card_space);
        formatCard = rootView.findViewById(R.id.menu_item_format_card);
        reset = rootView.findViewById(R.id.menu_item_reset);
        version = rootView.findViewById(R.id.menu_item_version);

        // Set Item Click Listener
        videoResolution.setOnClickListener(itemClickListener);
        loopRec.setOnClickListener(itemClickListener);
        motionDetection.setOnClickListener(itemClickListener);
        mic.setOnClickListener(itemClickListener);
        datePrint.setOnClickListener(itemClickListener);
        pip.setOnClickListener(itemClickListener);
        lapseRec.setOnClickListener(itemClickListener);
        parkLapseFps.setOnClickListener(itemClickListener);
        parkLapseTime.setOnClickListener(itemClickListener);
        wdr.setOnClickListener(itemClickListener);
        codecType.setOnClickListener(itemClickListener);
        mirror.setOnClickListener(itemClickListener);
        flip.setOnClickListener(itemClickListener);
        ldc.setOnClickListener(itemClickListener);
        lightFrequency.setOnClickListener(itemClickListener);

        photoResolution.setOnClickListener(itemClickListener);
        timedPhoto.setOnClickListener(itemClickListener);
        continuePhoto.setOnClickListener(itemClickListener);
        photoQuality.setOnClickListener(itemClickListener);
        photoColor.setOnClickListener(itemClickListener);

        ev.setOnClickListener(itemClickListener);
        whiteBalance.setOnClickListener(itemClickListener);
        sharpness.setOnClickListener(itemClickListener);
        iso.setOnClickListener(itemClickListener);

        // The password row opens an input dialog instead of an option list.
        wifiPassword.setOnClickListener(settingClickListener);

        tvFormat.setOnClickListener(itemClickListener);
        language.setOnClickListener(itemClickListener);
        screenOffDelay.setOnClickListener(itemClickListener);
        parkingGuard.setOnClickListener(itemClickListener);
        gsensor.setOnClickListener(itemClickListener);
        volume.setOnClickListener(itemClickListener);
        screenBrightness.setOnClickListener(itemClickListener);
        keyTone.setOnClickListener(itemClickListener);
        bootSound.setOnClickListener(itemClickListener);
        usbMode.setOnClickListener(itemClickListener);
        autoShutdown.setOnClickListener(itemClickListener);
        // Time sync also uses the option picker; onOptionSelected handles its choice separately in
        // case 4011.
        timeSync.setOnClickListener(itemClickListener);

        // Format and reset need confirmation first, and settingClickListener checks the recording
        // and photographing flags before opening either dialog.
        formatCard.setOnClickListener(settingClickListener);
        reset.setOnClickListener(settingClickListener);
    }

    /**
     * Lists the display text of every option of the command in a new picker, preselects the active
     * index and forwards each pick to onOptionSelected. Nothing is shown when the command is
     * missing from the UnifiedLink map or has no options.
     */
    private void showOptionPicker(String command, String title) {
        // The numeric code drives the switch in onOptionSelected, while the string form is the map
        // key.
        int cmd = Integer.parseInt(command);
        if (TextUtils.isEmpty(command)) return;

        // The lookup key is the same string that itemClickListener builds with String.valueOf.
        Command category = UnifiedLink.getInstance().commands().get(command);
        // The options loop below iterates getOptions, so a null list must stop here.
        if (category == null || category.getOptions() == null) return;

        // A new dialog is built on every call and stored in a field so onRecordingChanged can
        // dismiss it; only the first index of the callback is used later.
        optionPicker = new OptionDialogBuilder(getContext(), (option1, option2, option3, v) -> {
            onOptionSelected(command, cmd, option1, option2, option3, v);
        }).setVisibleItems(5).build();

        // Entries are added in getOptions order, so a picked index maps back to the same option in
        // onOptionSelected.
        List<String> optionList = new ArrayList<>();
        for (Option option : category.getOptions()) {
            // Only video resolution (1000) shows an option's extra text: display A with extra B is
            // listed as A(B), matching the row label that onCommand builds.
            if (cmd == 1000) {
                String extra = option.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    String display = option.getDisplay() + "(" + extra + ")";
                    optionList.add(display);
                } else {
                    optionList.add(option.getDisplay());
                }
            } else {
                optionList.add(option.getDisplay());
            }
        }

        optionPicker.setTitleText(title);
        optionPicker.setItems(optionList);
        // Preselects the active option; this works because the list index matches the getOptions
        // position.
        optionPicker.setSelection(category.getActive());
        optionPicker.show();
    }

    /**
     * Applies a picked option. It refuses with a toast while recording or photographing, then
     * reads the picked option's param and passes it to the presenter setter for the command code.
     * The picked index is used directly as a position in getOptions, matching the list that
     * showOptionPicker built. An empty param, or a code with no case, sends nothing.
     */
    private void onOptionSelected(String command, int cmd, int option1, int option2, int option3, View view) {
        if (recording) {
            // Checked before any lookup, so nothing is sent while recording or photographing.
            ToastHelper.showToast(getString(R.string.preview_tip_stop_rec));
            return;
        }
        if (photographing) {
            ToastHelper.showToast(getString(R.string.preview_tip_stop_photo));
            return;
        }

        // Looked up again instead of captured, so the options used are the ones current when the
        // choice is confirmed.
        Command category = UnifiedLink.getInstance().commands().get(command);
        if (category == null || category.getOptions() == null) return;
        Option option = category.getOptions().get(option1);
        String param = option.getParam();
        // The presenter receives only the param string, so an option without one is dropped.
        if (TextUtils.isEmpty(param)) return;

        switch (cmd) {
            case 1000:
                ((MenuPresenter) mPresenter).setRecordingResolution(param);
                break;
            case 1001:
                ((MenuPresenter) mPresenter).setLoopRecordingParam(param);
                break;
            case 1003:
                ((MenuPresenter) mPresenter).setMotionDetectionState(param);
                break;
            case 1004:
                ((MenuPresenter) mPresenter).setRecordingAudio(param);
                break;
            case 1005:
                ((MenuPresenter) mPresenter).setDateWaterMarkState(param);
                break;
            case 1006:
                ((MenuPresenter) mPresenter).setPIPState(param);
                break;
            case 1007:
                ((MenuPresenter) mPresenter).setTimeLapseRecordingParam(param);
                break;
            case 1008:
                ((MenuPresenter) mPresenter).setParkingTimeLapseRecordingFPS(param);
                break;
            case 1009:
                ((MenuPresenter) mPresenter).setParkingTimeLapseRecordingDuration(param);
                break;
            case 1010:
                ((MenuPresenter) mPresenter).setWDRHDRState(param);
                break;
            case 1011:
                ((MenuPresenter) mPresenter).setVideoCodecType(param);
                break;
            case 1012:
                ((MenuPresenter) mPresenter).setMirrorState(param);
                break;
            case 1013:
                ((MenuPresenter) mPresenter).setFlipState(param);
                break;
            case 1014:
                ((MenuPresenter) mPresenter).setLDCState(param);
                break;
            case 1015:
                ((MenuPresenter) mPresenter).setLightFrequency(param);
                break;
            case 2000:
                ((MenuPresenter) mPresenter).setPhotoResolution(param);
                break;
            case 2001:
                ((MenuPresenter) mPresenter).setTimedPhoto(param);
                break;
            case 2002:
                ((MenuPresenter) mPresenter).setContinueShot(param);
                break;
            case 2003:
                ((MenuPresenter) mPresenter).setPhotoQuality(param);
                break;
            case 2004:
                ((MenuPresenter) mPresenter).setPhotoColor(param);
                break;
            case 3000:
                ((MenuPresenter) mPresenter).setEV(param);
                break;
            case 3001:
                ((MenuPresenter) mPresenter).setWhiteBalance(param);
                break;
            case 3002:
                ((MenuPresenter) mPresenter).setSharpness(param);
                break;
            case 3003:
                ((MenuPresenter) mPresenter).setISO(param);
                break;
            case 4000:
                ((MenuPresenter) mPresenter).setTVFormat(param);
                break;
            case 4001:
                ((MenuPresenter) mPresenter).setDeviceLanguage(param);
                break;
            case 4002:
                ((MenuPresenter) mPresenter).setScreenOffDelay(param);
                break;
            case 4003:
                ((MenuPresenter) mPresenter).setParkingGuardParam(param);
                break;
            case 4004:
                ((MenuPresenter) mPresenter).setGSensorSensitivity(param);
                break;
            case 4005:
                ((MenuPresenter) mPresenter).setVolume(param);
                break;
            case 4006:
                ((MenuPresenter) mPresenter).setScreenBrightness(param);
                break;
            case 4007:
                ((MenuPresenter) mPresenter).setKeyTone(param);
                break;
            case 4008:
                ((MenuPresenter) mPresenter).setBootSound(param);
                break;
            case 4009:
                ((MenuPresenter) mPresenter).setUSBMode(param);
                break;
            case 4010:
                ((MenuPresenter) mPresenter).setPowerOff(param);
                break;
            // Time sync: index 0 lets the user choose a date and then a time, and index 1 sends
            // the phone's current time. Any other index does nothing and stores nothing.
            case 4011:
                if (option1 == 0) {
                    Calendar startDate = Calendar.getInstance();
                    // Calendar months are zero-based, so months 0 and 11 make the range cover
                    // whole years from 2000 through 2100.
                    startDate.set(2000, 0, 1);
                    Calendar endDate = Calendar.getInstance();
                    endDate.set(2100, 11, 31);

                    datePicker = new DateDialogBuilder(getContext(), new DateSelectCallback() {
                        @Override
                        public void onSelected(Date date, View v) {
                            // The chosen day becomes an eight-digit yyyyMMdd string, which the
                            // time picker's callback below captures.
                            String year = new SimpleDateFormat("yyyyMMdd").format(date);
                            timePicker = new DateDialogBuilder(getContext(),
                                    new DateSelectCallback() {
                                        @Override
                                        public void onSelected(Date date, View v) {
                                            // The manual sync type is stored here, inside the
                                            // final callback, rather than when index 0 is picked.
                                            // This is the value onCommand later reads to label the
                                            // row.
                                            UserPreferences.getInstance().putInt("time_sync_type", option1);
                                            String time = new SimpleDateFormat("HHmmss").format(date);
                                            // Eight date digits followed by six time digits give a
                                            // 14-digit yyyyMMddHHmmss number, well inside long
                                            // range (19 digits); the presenter receives it with
                                            // the sync type.
                                            String result = year + time;
                                            ((MenuPresenter) mPresenter).setDateAndTime(Long.valueOf(result), option1);
                                        }
                                    })
                                    .setFields(new boolean[]{false, false, false, true, true, true})
                                    .setDialogStyle(true)
                                    .build();
                            timePicker.show();
                        }
                    })
                            .setRange(startDate, endDate)
                            .setDialogStyle(true)
                            .build();
                    // Opens on today's date within the range set above.
                    datePicker.setDate(Calendar.getInstance());
                    datePicker.show();
                } else if (option1 == 1) {
                    // Automatic sync stores the type and sends the phone's clock immediately, in
                    // the same 14-digit form and without a dialog.
                    UserPreferences.getInstance().putInt("time_sync_type", option1);
                    String result = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    ((MenuPresenter) mPresenter).setDateAndTime(Long.valueOf(result), option1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a group only when at least one direct child is a visible MenuItemView, so a group
     * whose rows are all GONE collapses. Other visible child views do not count, and a null group
     * is ignored.
     */
    private void updateGroupVisibility(ViewGroup group) {
        if (group == null) return;
        boolean hasVisibleItem = false;
        int n = group.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (child instanceof MenuItemView) {
                    hasVisibleItem = true;
                    break;
                }
            }
        }
        group.setVisibility(hasVisibleItem ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the Wi-Fi SSID again by handing the current context to the presenter.
     */
    void reloadSsid() {
        ((MenuPresenter) mPresenter).loadSsid(getContext());
    }

    /**
     * Makes the rows that do not depend on the command map visible and hides PiP until command
     * 1006 shows it. It then applies each usable command through onCommand and recomputes the
     * three group visibilities last, because onCommand changes row visibility. A command is
     * skipped when it is null, its active index is negative or it has no options, since onCommand
     * indexes the options by the active index. Rows whose command is missing keep whatever
     * visibility they already had.
     */
    void showCommands(Map<String, Command> commands) {
        Iterator iterator = commands.keySet().iterator();
        // These rows are made visible on every refresh, whatever the map contains.
        ssid.setVisibility(View.VISIBLE);
        wifiPassword.setVisibility(View.VISIBLE);
        timeSync.setVisibility(View.VISIBLE);
        cardSpace.setVisibility(View.VISIBLE);
        formatCard.setVisibility(View.VISIBLE);
        reset.setVisibility(View.VISIBLE);
        version.setVisibility(View.VISIBLE);
        // PiP starts hidden; onCommand case 1006 shows it again only if the map contains that
        // command.
        pip.setVisibility(View.GONE);
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // onCommand chooses the row from the command's mapped code, not from this map key.
            Command category = commands.get(next);
            if (category == null) continue;
            if (category.getActive() < 0) continue;
            if (category.getOptions() == null || category.getOptions().isEmpty()) continue;
            onCommand(category);
        }

        updateGroupVisibility(videoGroup);
        updateGroupVisibility(photoGroup);
        updateGroupVisibility(qualityGroup);
    }

    /**
     * Returns the display text of the command's active option, or null when the command is absent
     * from the map or has no active option.
     */
    private String getActiveDisplay(int cmd) {
        // Reads the singleton map rather than a map passed in, so the text reflects the latest
        // command state.
        String item = String.valueOf(cmd);
        Command category = UnifiedLink.getInstance().commands().get(item);
        if (category == null || category.getActive() < 0) return null;
        Option focus = category.getOptions().get(category.getActive());
        return focus.getDisplay();
    }

    /**
     * Hides the group that does not fit the work mode: modes 0 and 3 hide the video group and
     * reset, and modes 1 and 4 hide the photo group and show reset. Mode 0 also hides timed photo
     * and mode 1 hides lapse recording. Modes 3 and 4 show those rows and refresh their text,
     * which overrides the hide that onCommand applies when their active index is 0. Other modes
     * change nothing, and the quality group is never touched here.
     */
    void applyWorkMode(WorkMode mode) {
        switch (mode.getMode()) {
            case 0:
                videoGroup.setVisibility(View.GONE);
                reset.setVisibility(View.GONE);
                timedPhoto.setVisibility(View.GONE);
                updateGroupVisibility(photoGroup);
                break;
            case 1:
                photoGroup.setVisibility(View.GONE);
                lapseRec.setVisibility(View.GONE);
                reset.setVisibility(View.VISIBLE);
                updateGroupVisibility(videoGroup);
                break;
            case 3:
                videoGroup.setVisibility(View.GONE);
                reset.setVisibility(View.GONE);
                // Made visible even when no display text is found below, in which case the row
                // keeps its earlier text.
                timedPhoto.setVisibility(View.VISIBLE);
                // 2001 is the timed photo code used in onCommand and the click listener.
                String timedPhotoDisplay = getActiveDisplay(2001);
                if (!TextUtils.isEmpty(timedPhotoDisplay)) {
                    timedPhoto.setVisibility(View.VISIBLE);
                    timedPhoto.setContentText(timedPhotoDisplay);
                }
                updateGroupVisibility(photoGroup);
                break;
            case 4:
                photoGroup.setVisibility(View.GONE);
                reset.setVisibility(View.VISIBLE);
                lapseRec.setVisibility(View.VISIBLE);
                // Same handling as mode 3, applied to the lapse recording row under code 1007.
                String lapseRecDisplay = getActiveDisplay(1007);
                if (!TextUtils.isEmpty(lapseRecDisplay)) {
                    lapseRec.setVisibility(View.VISIBLE);
                    lapseRec.setContentText(lapseRecDisplay);
                }
                // Recomputed after the row changes so the video group follows them.
                updateGroupVisibility(videoGroup);
                break;
        }
    }

    /**
     * Updates one row from a command by taking the display text of the active option and showing
     * the row tied to the mapped code. The caller must supply a valid active index and a non-null
     * options list; showCommands filters for this, but this public callback runs without those
     * checks. It does not recompute group visibility, so hiding a group's last visible row leaves
     * the group shown until showCommands or applyWorkMode runs.
     */
    @Override
    public void onCommand(Command category) {
        // Integer.parseInt throws NumberFormatException on a mapped code that is not numeric.
        int cmd = Integer.parseInt(category.getMappedCmd());
        // Computed before the switch for every case; case 4011 ignores it and uses its own index.
        String display = category.getOptions().get(category.getActive()).getDisplay();
        switch (cmd) {
            case 1000:
                // Uses the same A(B) format as the picker list, so the row text and the list entry
                // agree.
                String extra = category.getOptions().get(category.getActive()).getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    display = category.getOptions().get(category.getActive()).getDisplay() + "(" + extra + ")";
                }
                videoResolution.setVisibility(View.VISIBLE);
                videoResolution.setContentText(display);
                break;
            case 1001:
                loopRec.setVisibility(View.VISIBLE);
                loopRec.setContentText(display);
                break;
            case 1003:
                motionDetection.setVisibility(View.VISIBLE);
                motionDetection.setContentText(display);
                break;
            case 1004:
                mic.setVisibility(View.VISIBLE);
                mic.setContentText(display);
                break;
            case 1005:
                datePrint.setVisibility(View.VISIBLE);
                datePrint.setContentText(display);
                break;
            case 1006:
                pip.setVisibility(View.VISIBLE);
                pip.setContentText(display);
                break;
            case 1007:
                // Active index 0 hides the lapse row; any other index shows that option's display,
                // e.g. active 2 shows option 2's text.
                if (category.getActive() == 0) {
                    lapseRec.setVisibility(View.GONE);
                } else {
                    lapseRec.setVisibility(View.VISIBLE);
                    lapseRec.setContentText(display);
                }
                break;
            case 1008:
                parkLapseFps.setVisibility(View.VISIBLE);
                parkLapseFps.setContentText(display);
                break;
            case 1009:
                parkLapseTime.setVisibility(View.VISIBLE);
                parkLapseTime.setContentText(display);
                break;
            case 1010:
                wdr.setVisibility(View.VISIBLE);
                wdr.setContentText(display);
                break;
            case 1011:
                codecType.setVisibility(View.VISIBLE);
                codecType.setContentText(display);
                break;
            case 1012:
                mirror.setVisibility(View.VISIBLE);
                mirror.setContentText(display);
                break;
            case 1013:
                flip.setVisibility(View.VISIBLE);
                flip.setContentText(display);
                break;
            case 1014:
                ldc.setVisibility(View.VISIBLE);
                ldc.setContentText(display);
                break;
            case 1015:
                lightFrequency.setVisibility(View.VISIBLE);
                lightFrequency.setContentText(display);
                break;
            case 2000:
                photoResolution.setVisibility(View.VISIBLE);
                photoResolution.setContentText(display);
                break;
            case 2001:
                // Same rule as 1007: active index 0 hides timed photo.
                if (category.getActive() == 0) {
                    timedPhoto.setVisibility(View.GONE);
                } else {
                    timedPhoto.setVisibility(View.VISIBLE);
                    timedPhoto.setContentText(display);
                }
                break;
            case 2002:
                continuePhoto.setVisibility(View.VISIBLE);
                continuePhoto.setContentText(display);
                break;
            case 2003:
                photoQuality.setVisibility(View.VISIBLE);
                photoQuality.setContentText(display);
                break;
            case 2004:
                photoColor.setVisibility(View.VISIBLE);
                photoColor.setContentText(display);
                break;
            case 3000:
                ev.setVisibility(View.VISIBLE);
                ev.setContentText(display);
                break;
            case 3001:
                whiteBalance.setVisibility(View.VISIBLE);
                whiteBalance.setContentText(display);
                break;
            case 3002:
                sharpness.setVisibility(View.VISIBLE);
                sharpness.setContentText(display);
                break;
            case 3003:
                iso.setVisibility(View.VISIBLE);
                iso.setContentText(display);
                break;
            case 4000:
                tvFormat.setVisibility(View.VISIBLE);
                tvFormat.setContentText(display);
                break;
            case 4001:
                language.setVisibility(View.VISIBLE);
                language.setContentText(display);
                break;
            case 4002:
                screenOffDelay.setVisibility(View.VISIBLE);
                screenOffDelay.setContentText(display);
                break;
            case 4003:
                parkingGuard.setVisibility(View.VISIBLE);
                parkingGuard.setContentText(display);
                break;
            case 4004:
                gsensor.setVisibility(View.VISIBLE);
                gsensor.setContentText(display);
                break;
            case 4005:
                volume.setVisibility(View.VISIBLE);
                volume.setContentText(display);
                break;
            case 4006:
                screenBrightness.setVisibility(View.VISIBLE);
                screenBrightness.setContentText(display);
                break;
            case 4007:
                keyTone.setVisibility(View.VISIBLE);
                keyTone.setContentText(display);
                break;
            case 4008:
                bootSound.setVisibility(View.VISIBLE);
                bootSound.setContentText(display);
                break;
            case 4009:
                usbMode.setVisibility(View.VISIBLE);
                usbMode.setContentText(display);
                break;
            case 4010:
                autoShutdown.setVisibility(View.VISIBLE);
                autoShutdown.setContentText(display);
                break;
            case 4011:
                // Labels the row with the stored sync type (1 when none was saved) instead of the
                // device's active option; the stored value must be a valid position in this
                // command's options.
                int index = UserPreferences.getInstance().getIntWithDefault("time_sync_type", 1);
                String content = category.getOptions().get(index).getDisplay();
                // Visibility is not set here because showCommands already made this row visible.
                timeSync.setContentText(content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVersion(String value) {
        version.setContentText(value);
    }

    @Override
    public void onSsid(String value) {
        ssid.setContentText(value);
    }

    @Override
    public void onWiFiPassphrase(String value) {
        wifiPassword.setContentText(value);
    }

    /**
     * Shows the reported byte count as a readable size through Formatter.formatFileSize, which
     * picks a unit such as kB or MB for the context.
     */
    @Override
    public void onSDCardFreeSpace(Long value) {
        String content = String.valueOf(value);
        if (!TextUtils.isEmpty(content)) {
            content = Formatter.formatFileSize(getContext(), value);
        }
        cardSpace.setContentText(content);
    }

    /**
     * After a reset, stops the host PreviewActivity from listening for app state; any other host,
     * or no host, is left alone.
     */
    @Override
    public void onReset() {
        if (getActivity() != null) {
            if (getActivity() instanceof PreviewActivity) {
                PreviewActivity activity = (PreviewActivity) getActivity();
                activity.unregisterAppStateReceiver();
            }
        }
    }

    @Override
    public void showToast(int resId) {
        ToastHelper.showToast(getString(resId));
    }

    /**
     * Maps a tapped row's view id to its command code string and opens the option picker titled
     * with the row's own title. An unknown id leaves the code null and a row with an empty title
     * also opens nothing. Recording is not checked here; onOptionSelected checks it when an option
     * is picked.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItemView item = (MenuItemView) v;
            String title = item.getTitleText();
            String command = null;
            switch (v.getId()) {
                case R.id.menu_item_video_resolution:
                    command = String.valueOf(1000);
                    break;
                case R.id.menu_item_loop_rec:
                    command = String.valueOf(1001);
                    break;
                case R.id.menu_item_motion_detection:
                    command = String.valueOf(1003);
                    break;
                case R.id.menu_item_mic:
                    command = String.valueOf(1004);
                    break;
                case R.id.menu_item_date_print:
                    command = String.valueOf(1005);
                    break;
                case R.id.menu_item_pip:
                    command = String.valueOf(1006);
                    break;
                case R.id.menu_item_lapse_rec:
                    command = String.valueOf(1007);
                    break;
                case R.id.menu_item_park_lapse_fps:
                    command = String.valueOf(1008);
                    break;
                case R.id.menu_item_park_lapse_time:
                    command = String.valueOf(1009);
                    break;
                case R.id.menu_item_wdr:
                    command = String.valueOf(1010);
                    break;
                case R.id.menu_item_codec_type:
                    command = String.valueOf(1011);
                    break;
                case R.id.menu_item_mirror:
                    command = String.valueOf(1012);
                    break;
                case R.id.menu_item_flip:
                    command = String.valueOf(1013);
                    break;
                case R.id.menu_item_ldc:
                    command = String.valueOf(1014);
                    break;
                case R.id.menu_item_light_frequency:
                    command = String.valueOf(1015);
                    break;
                case R.id.menu_item_photo_resolution:
                    command = String.valueOf(2000);
                    break;
                case R.id.menu_item_timed_photo:
                    command = String.valueOf(2001);
                    break;
                case R.id.menu_item_continue_photo:
                    command = String.valueOf(2002);
                    break;
                case R.id.menu_item_photo_quality:
                    command = String.valueOf(2003);
                    break;
                case R.id.menu_item_photo_color:
                    command = String.valueOf(2004);
                    break;
                case R.id.menu_item_ev:
                    command = String.valueOf(3000);
                    break;
                case R.id.menu_item_white_balance:
                    command = String.valueOf(3001);
                    break;
                case R.id.menu_item_sharpness:
                    command = String.valueOf(3002);
                    break;
                case R.id.menu_item_iso:
                    command = String.valueOf(3003);
                    break;
                case R.id.menu_item_tv_format:
                    command = String.valueOf(4000);
                    break;
                case R.id.menu_item_language:
                    command = String.valueOf(4001);
                    break;
                case R.id.menu_item_screen_off_delay:
                    command = String.valueOf(4002);
                    break;
                case R.id.menu_item_parking_guard:
                    command = String.valueOf(4003);
                    break;
                case R.id.menu_item_gsensor:
                    command = String.valueOf(4004);
                    break;
                case R.id.menu_item_volume:
                    command = String.valueOf(4005);
                    break;
                case R.id.menu_item_screen_brightness:
                    command = String.valueOf(4006);
                    break;
                case R.id.menu_item_key_tone:
                    command = String.valueOf(4007);
                    break;
                case R.id.menu_item_boot_sound:
                    command = String.valueOf(4008);
                    break;
                case R.id.menu_item_usb_mode:
                    command = String.valueOf(4009);
                    break;
                case R.id.menu_item_auto_shutdown:
                    command = String.valueOf(4010);
                    break;
                case R.id.menu_item_time_sync:
                    command = String.valueOf(4011);
                    break;
            }
            if (!TextUtils.isEmpty(command) && !TextUtils.isEmpty(title)) {
                showOptionPicker(command, title);
            }
        }
    };

    /**
     * Handles rows that need a confirm or input dialog. The recording and photographing checks run
     * first, so none of these dialogs opens while either flag is set.
     */
    private final View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recording) {
                ToastHelper.showToast(getString(R.string.preview_tip_stop_rec));
                return;
            }
            if (photographing) {
                ToastHelper.showToast(getString(R.string.preview_tip_stop_photo));
                return;
            }
            switch (v.getId()) {
                case R.id.menu_item_format_card: {
                    // Confirm Format SD Card
                    confirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_format_sdcard));
                    // The shared dialog's listener is overwritten each time it opens, so it always
                    // runs the action of the row tapped last.
                    confirmDialog.setConfirmListener(() -> formatSdCard());
                    confirmDialog.show();
                    break;
                }
                case R.id.menu_item_reset: {
                    // Confirm Reset Device
                    confirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_reset));
                    confirmDialog.setConfirmListener(() -> resetDevice());
                    confirmDialog.show();
                    break;
                }
                case R.id.menu_item_wifi_pwd: {
                    inputDialog.setTitle(getString(R.string.menu_input_dialog_title_password));
                    inputDialog.setMessage(getString(R.string.menu_input_dialog_message_password));
                    // Prefills the passphrase the presenter currently holds, which confirmPassword
                    // later compares against.
                    inputDialog.setInputText(((MenuPresenter) mPresenter).getWiFiPassphrase());
                    inputDialog.show();
                    // confirmPassword dismisses the dialog itself only on success or when nothing
                    // changed; its other paths show a toast and leave the dialog open for editing.
                    inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> confirmPassword(view));
                    break;
                }
            }
        }

        // Rejects an empty entry, or one shorter than 8 or longer than 24 characters, with a
        // toast, so lengths 8 through 24 pass; e.g. 7 characters fails the first length check and
        // 25 fails the second. An entry equal to the current passphrase closes the dialog without
        // sending anything.
        private void confirmPassword(View view) {
            if (TextUtils.isEmpty(inputDialog.getInputText())) {
                ToastHelper.showToast(getString(R.string.menu_input_dialog_no_input));
                return;
            }
            if (inputDialog.getInputText().length() < 8) {
                ToastHelper.showToast(getString(R.string.menu_input_dialog_less_input));
                return;
            }

            if (inputDialog.getInputText().length() > 24) {
                ToastHelper.showToast(getString(R.string.menu_input_dialog_more_input));
                return;
            }

            if (inputDialog.getInputText().equals(((MenuPresenter) mPresenter).getWiFiPassphrase())) {
                ToastHelper.showToast(getString(R.string.menu_input_dialog_no_change));
                inputDialog.dismiss();
                return;
            }

            ((MenuPresenter) mPresenter).setWiFiPassphrase(inputDialog.getInputText());
            inputDialog.dismiss();
        }

        // Runs only after the format confirmation and sends the fixed argument 1 as a string.
        private void formatSdCard() {
            ((MenuPresenter) mPresenter).formatSDCard(String.valueOf(1));
        }

        // Runs only after the reset confirmation; the presenter carries out the reset.
        private void resetDevice() {
            ((MenuPresenter) mPresenter).reset();
        }
    };

    /**
     * Records the recording state. Starting a recording closes every open picker and dialog so no
     * setting can be confirmed during recording, while stopping only clears the flag. The null
     * checks cover pickers that were never built.
     */
    void onRecordingChanged(boolean startRecording) {
        recording = startRecording;
        if (startRecording) {
            // close dialogs if video is recording.
            if (optionPicker != null && optionPicker.isShowing()) {
                optionPicker.dismiss();
            }
            if (datePicker != null && datePicker.isShowing()) {
                datePicker.dismiss();
            }
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
        }
    }

    /**
     * Sets the photographing flag only. Unlike onRecordingChanged it closes no dialogs, but option
     * picks and new setting dialogs are refused while it is true.
     */
    void setPhotographing(boolean value) {
        photographing = value;
    }
}
