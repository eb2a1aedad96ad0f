/*
 * Robolectric tests drive the preview's settings rows against a camera object that records each
 * request it gets and keeps settings, clock, password, card and files. open starts the camera and
 * makes the phone appear to be on its Wi-Fi. It then connects through UnifiedLink, starts
 * PreviewActivity in a work mode and waits until the rows have been filled from the camera. Tests
 * tap rows, fill dialogs through the pick, enter and confirm helpers, and poll the camera's state
 * with waitFor, which moves the main looper and real time together. close ends the activity,
 * disconnects, and stops the camera only once its request log has settled.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.InputDialog;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.util.WorkModes;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.DisposableObserver;
import unnamed.DateDialog;
import unnamed.OptionDialog;

/** The settings drawer inside the preview, with its presenter talking to the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    /** Starts the camera, connects, and opens the preview in the given work mode until its rows are filled. */
    private void open(int mode, boolean recording) throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        // Set before connecting, so the app finds the camera already recording.
        if (recording) camera.setRecording(true);
        // the phone is on the camera's Wi-Fi
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection info carries the camera's SSID, as if the phone had joined its network.
        shadowOf(info).setSSID(camera.ssid());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        UserPreferences.getInstance().putBoolean("first_apply_location_permission", false);
        // Set from onNext; onError is empty, so a failed connect shows only as waitFor timing out.
        boolean[] connected = {false};
        UnifiedLink.getInstance().connect(app, new DisposableObserver<Boolean>() {
            @Override public void onNext(Boolean ok) { connected[0] = ok; }
            @Override public void onError(Throwable e) { }
            @Override public void onComplete() { }
        });
        waitFor(() -> connected[0]);
        // Mode 0 should hide the video group and any other mode the photo group, as the wait below
        // checks.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("extra_target_work_mode", mode);
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        activity = controller.get();
        // The wait also covers the time-sync, card-space, password and version rows, so every test
        // starts with all of them filled.
        waitFor(() -> !content(R.id.menu_item_time_sync).isEmpty() && !content(R.id.menu_item_card_space).isEmpty()
                && !content(R.id.menu_item_wifi_pwd).isEmpty() && !content(R.id.menu_item_version).isEmpty()
                && row(mode == 0 ? R.id.menu_group_video : R.id.menu_group_photo).getVisibility() == View.GONE);
    }

    @After
    public void close() {
        // Nothing to undo if open failed before the camera started.
        if (camera == null) return;
        if (controller != null) controller.pause().stop().destroy();
        UnifiedLink.getInstance().disconnect(app);
        // the camera goes only when the app has stopped asking it
        int[] seen = {-1, 0};
        waitFor(() -> {
            int now = camera.requests().size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            return seen[1] >= 20;
        });
        camera.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void rowsAreBuiltFromTheCamerasCommandTable() throws Exception {
        open(1, false);
        assertEquals(View.VISIBLE, row(R.id.menu_group_video).getVisibility());
        // "1 min" is the loop length the camera starts with.
        assertEquals("1 min", content(R.id.menu_item_loop_rec));
        assertEquals(View.VISIBLE, row(R.id.menu_item_gsensor).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.menu_item_reset).getVisibility());
        // no such command on this camera, and the photo group is for photo mode
        assertEquals(View.GONE, row(R.id.menu_item_codec_type).getVisibility());
        assertEquals(View.GONE, row(R.id.menu_group_photo).getVisibility());
    }

    @Test
    public void pickingAnOptionSetsItOnTheCamera() throws Exception {
        open(1, false);
        // Option index 2 reaches the camera as the value 2 and shows as "3 min" once the row
        // refreshes.
        pick(R.id.menu_item_loop_rec, 2);
        waitFor(() -> "2".equals(camera.setting("2003")) && "3 min".equals(content(R.id.menu_item_loop_rec)));
        // The success toast comes after the camera took the value.
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockIsSetByHandAndFromThePhone() throws Exception {
        open(1, false);
        pick(R.id.menu_item_time_sync, 0);
        DateDialog date = (DateDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May, checked below as month 5.
        find(date, DatePicker.class).updateDate(2021, 4, 6);
        confirm(date);
        DateDialog time = (DateDialog) ShadowDialog.getLatestDialog();
        TimePicker timePicker = find(time, TimePicker.class);
        // the date alone keeps the wall clock's time of day, so the hour set by hand is never that hour
        int hour = (LocalTime.now().getHour() + 12) % 24;
        timePicker.setHour(hour);
        timePicker.setMinute(8);
        confirm(time);
        // Waits for both year and hour, so a date sent with the wall clock's hour would not pass.
        waitFor(() -> camera.clock().getYear() == 2021 && camera.clock().getHour() == hour);
        LocalDateTime set = camera.clock();
        assertEquals(5, set.getMonthValue());
        assertEquals(6, set.getDayOfMonth());
        assertEquals(8, set.getMinute());
        // Setting the clock by hand stores 0 as the time sync type; syncing from the phone stores
        // 1.
        assertEquals(0, UserPreferences.getInstance().getInt("time_sync_type"));

        pick(R.id.menu_item_time_sync, 1);
        // When synced from the phone, the camera's clock must end up within a minute of the
        // phone's.
        waitFor(() -> Math.abs(Duration.between(LocalDateTime.now(), camera.clock()).getSeconds()) < 60);
        assertEquals(1, UserPreferences.getInstance().getInt("time_sync_type"));
    }

    @Test
    public void wifiPasswordTakesAValidOneAndRefusesATooShortOne() throws Exception {
        open(1, false);
        InputDialog input = openPassword();
        // The dialog opens with the camera's current password.
        assertEquals("12345678", find(input, EditText.class).getText().toString());
        // Five characters is too short: a toast appears, the dialog stays, and the camera keeps
        // its password.
        enter(input, "short");
        assertEquals(app.getString(R.string.menu_input_dialog_less_input), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertEquals("12345678", camera.password());

        // Twelve characters is accepted: the dialog closes and the camera receives the new
        // password.
        enter(input, "drive-safely");
        assertFalse(input.isShowing());
        waitFor(() -> "drive-safely".equals(camera.password()));
    }

    @Test
    public void showsPhoneSsidCameraPasswordVersionAndFreeSpace() throws Exception {
        open(1, false);
        // The SSID row may fill later than the rows that open waits for.
        waitFor(() -> !content(R.id.menu_item_ssid).isEmpty());
        assertEquals(camera.ssid(), content(R.id.menu_item_ssid));
        assertEquals(camera.password(), content(R.id.menu_item_wifi_pwd));
        assertEquals("STANDIN-NT-1.0", content(R.id.menu_item_version));
        // Any text with a digit that ends in B, as in a size like "12.5GB".
        assertTrue(content(R.id.menu_item_card_space).matches(".*\\d.*B"));
    }

    @Test
    public void formatCardAsksFirstThenFormats() throws Exception {
        open(1, false);
        // The count before formatting; after confirm, the camera's files must be gone and at least
        // one more cmd=3017 request sent.
        long spaceReads = countRequests("cmd=3017");
        assertFalse(camera.files().isEmpty());
        row(R.id.menu_item_format_card).performClick();
        // Tapping only asks: the files are still there until the dialog is confirmed.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(camera.files().isEmpty());
        confirm(dialog);
        waitFor(() -> camera.files().isEmpty() && countRequests("cmd=3017") > spaceReads);
    }

    @Test
    public void factoryResetAsksFirstThenResets() throws Exception {
        open(1, false);
        // Index 3 is sent as 3; after the reset the camera holds 1 again, and cmd=3029 must have
        // been sent twice.
        pick(R.id.menu_item_loop_rec, 3);
        waitFor(() -> "3".equals(camera.setting("2003")));
        row(R.id.menu_item_reset).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Still 3 while the confirm dialog waits.
        assertEquals("3", camera.setting("2003"));
        confirm(dialog);
        waitFor(() -> "1".equals(camera.setting("2003")) && countRequests("cmd=3029") == 2);
    }

    @Test
    public void drawerRefusesToOpenWhileRecording() throws Exception {
        open(1, true);
        // Waits until the app has sent cmd=2016 before tapping the menu button.
        waitFor(() -> countRequests("cmd=2016") > 0);
        DrawerLayout drawer = activity.findViewById(R.id.preview_root_container);
        activity.findViewById(R.id.preview_title_menu).performClick();
        idle();
        // The drawer stays closed and a toast asks to stop recording.
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertEquals(app.getString(R.string.preview_tip_stop_rec), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void passwordRulesForEmptyTooLongAndUnchanged() throws Exception {
        open(1, false);
        InputDialog input = openPassword();
        // Empty, then 25 characters; each is refused with its own toast while the dialog stays up.
        enter(input, "");
        assertEquals(app.getString(R.string.menu_input_dialog_no_input), ShadowToast.getTextOfLatestToast());
        enter(input, "0123456789012345678901234");
        assertEquals(app.getString(R.string.menu_input_dialog_more_input), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        // The current password counts as no change: a toast appears and the dialog closes. The
        // idle below lets anything queued run before checking that no cmd=3004 request was sent.
        enter(input, "12345678");
        assertEquals(app.getString(R.string.menu_input_dialog_no_change), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isShowing());
        idle();
        assertEquals(0, countRequests("cmd=3004"));
    }

    @Test
    public void formatWithoutCardSendsNoFormat() throws Exception {
        open(1, false);
        // With the card gone, confirming gives the no-card toast and sends no cmd=3010 request.
        camera.removeCard();
        row(R.id.menu_item_format_card).performClick();
        confirm((ConfirmDialog) ShadowDialog.getLatestDialog());
        waitFor(() -> app.getString(R.string.preview_tip_sdcard_none).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, countRequests("cmd=3010"));
    }

    @Test
    public void startingARecordingClosesThePickerAndRefusesChanges() throws Exception {
        open(1, false);
        row(R.id.menu_item_loop_rec).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The record button starts recording, and that closes the open picker.
        activity.findViewById(R.id.preview_operation_record).performClick();
        waitFor(() -> camera.isRecording() && !picker.isShowing());
        // While recording, the format row only shows a toast and opens no confirm dialog.
        row(R.id.menu_item_format_card).performClick();
        assertEquals(app.getString(R.string.preview_tip_stop_rec), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void photoModeShowsPhotoRowsAndHidesVideoRowsAndReset() throws Exception {
        open(0, false);
        assertEquals(View.VISIBLE, row(R.id.menu_group_photo).getVisibility());
        assertEquals(View.GONE, row(R.id.menu_item_reset).getVisibility());

        // a camera value outside the timed photo options: the row keeps its text in mode 3
        String timed = content(R.id.menu_item_timed_photo);
        // Sets the active value of command 2001 to -1, outside its options. It then applies mode
        // three to the fragment read by reflection from the activity's menuFragment field.
        UnifiedLink.getInstance().commands().get("2001").setActive(-1);
        MenuFragment menu = ReflectionHelpers.getField(activity, "menuFragment");
        menu.applyWorkMode(WorkModes.MODE_THREE);
        assertEquals(View.VISIBLE, row(R.id.menu_item_timed_photo).getVisibility());
        assertEquals(timed, content(R.id.menu_item_timed_photo));
    }

    // ------------------------------------------------------------------ helpers

    private View row(int id) {
        return activity.findViewById(id);
    }

    private String content(int rowId) {
        // Returns an empty string while the activity or row is absent, so wait conditions can run
        // before open has set activity.
        View row = activity == null ? null : row(rowId);
        return row == null ? "" : ((TextView) row.findViewById(R.id.menu_item_view_content)).getText().toString();
    }

    /** Taps a row, checks the option at the index in its picker and confirms. */
    private void pick(int rowId, int index) {
        row(rowId).performClick();
        // The latest dialog must be an OptionDialog; checking the ListView row picks the option
        // before confirming.
        OptionDialog<?> picker = (OptionDialog<?>) ShadowDialog.getLatestDialog();
        find(picker, ListView.class).setItemChecked(index, true);
        confirm(picker);
    }

    private InputDialog openPassword() {
        row(R.id.menu_item_wifi_pwd).performClick();
        return (InputDialog) ShadowDialog.getLatestDialog();
    }

    private void enter(InputDialog input, String text) {
        // Sets the text, presses the positive button, then idles so that the toast and any dismiss
        // have run.
        find(input, EditText.class).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> T find(Dialog dialog, Class<T> type) {
        // Searches the dialog's whole window, from its decor view down.
        return find(dialog.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children; the first match wins, and the result is null if
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private long countRequests(String part) {
        // Counts logged requests whose text contains part, so "cmd=3017" matches any request
        // carrying that command.
        return camera.requests().stream().filter(r -> r.contains(part)).count();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 15 s of real time; each round moves the looper 10 ms and sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Lambdas and @After cannot throw the checked exception, so it becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }
        // On timeout the message carries the four rows that open waits for and the camera's
        // request log.
        assertTrue("timed out" + (activity == null ? "" : " " + content(R.id.menu_item_time_sync) + "|" + content(R.id.menu_item_card_space) + "|" + content(R.id.menu_item_wifi_pwd) + "|" + content(R.id.menu_item_version) + "|" + camera.requests()), condition.getAsBoolean());
    }
}
