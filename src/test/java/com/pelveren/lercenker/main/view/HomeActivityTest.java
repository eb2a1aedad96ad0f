/*
 * Robolectric tests drive the splash screen and HomeActivity through taps and Back presses. After
 * each step they check which page is on top, plus the consent dialog, the storage folders, the
 * chosen language and the web pages' assets. Each test builds its activity with home, which first
 * writes the consent flag to UserPreferences, so the activity starts with or without the dialog.
 * The click and back helpers idle the main looper after acting, so that fragment transactions and
 * dialogs queued by the tap have run before the next assertion. current and shown read the
 * fragment manager's list, where pages that are not in front stay present but hidden.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.ActivityTracker;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.view.MenuItemView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.StorageConfig;

/**
 * The xhdpi qualifier gives a density of 2, so pixel values asserted below are twice their dp: a
 * 96 px bottom margin is 48 dp and a 32 px left margin is 16 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class HomeActivityTest {
    /**
     * The test application; its shadow reports started activities and takes granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task already due on the main looper, such as posted fragment commits and
        // dialog shows; without it the assertions would see the state from before the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by home; after a recreate, controller.get() hands back the new activity, which the
     * language test relies on.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity home(boolean agreed) {
        // Written before setup so that the starting activity reads it; with false, the consent
        // dialog is already showing when this returns.
        UserPreferences.getInstance().putBoolean("privacy_policy_status", agreed);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The page on top: the last added fragment that is not hidden. */
    private static Fragment current(HomeActivity activity) {
        // Later fragments overwrite top, so if several were shown the last one in the manager's
        // list wins; the result is null when none is shown.
        Fragment top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                top = fragment;
            }
        }
        return top;
    }

    /** How many pages are shown at once: one, the others are hidden. */
    private static long shown(HomeActivity activity) {
        // The tests expect exactly 1; a second shown page would mean a switch left the old page
        // visible.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count();
    }

    private static void click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void back(HomeActivity activity) {
        // Calls onBackPressed directly, as the Back key would, and idles so that the pop has run.
        activity.onBackPressed();
        idle();
    }

    private static String loadedUrl(Fragment page) {
        // The shadowed WebView only records the URL it was asked to load; requireView throws if
        // the page has no view yet.
        return shadowOf((WebView) page.requireView().findViewById(R.id.web_content)).getLastLoadedUrl();
    }

    @Test
    public void splashOpensHomeAfterTwoSeconds() throws Exception {
        // Pausing and stopping at the end must leave it finishing, so it has ended itself after
        // starting home.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // This is real time, not looper time: half a second more than the two seconds the splash
        // should wait.
        Thread.sleep(2500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        splash.pause().stop();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void tabsAndPagesWalkBackThroughTheirHistory() {
        // With consent given no dialog shows, and the file tab's container is the first page.
        HomeActivity activity = home(true);
        View bar = activity.findViewById(R.id.home_navigation_layout);
        assertTrue(current(activity) instanceof FileManagerContainerFragment);
        assertNull(ShadowDialog.getLatestDialog());

        click(activity, R.id.home_tab_setting);
        assertTrue(current(activity) instanceof SettingFragment);
        assertEquals(1, shown(activity));
        // a double tap: the second switch comes before the first one's transaction has run
        activity.findViewById(R.id.miv_setting_faq).performClick();
        click(activity, R.id.miv_setting_faq);
        assertTrue(current(activity) instanceof FaqFragment);
        assertEquals(1, shown(activity));
        // On a sub-page the bottom bar is gone and the container's bottom margin drops to 0, so
        // the page takes the full height.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.home_fragment_container).getLayoutParams()).bottomMargin);

        back(activity);
        assertTrue(current(activity) instanceof SettingFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        back(activity);
        assertTrue(current(activity) instanceof FileManagerContainerFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.home_tab_file)).isChecked());
        // Back on the root tab restores the file tab's check and the 96 px (48 dp) bottom margin.
        assertEquals(96, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.home_fragment_container).getLayoutParams()).bottomMargin);

        // at the root one Back only warns (a second one within a second would end the process)
        back(activity);
        assertEquals(activity.getString(R.string.home_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingRowsOpenTheirPages() {
        HomeActivity activity = home(true);
        click(activity, R.id.home_tab_setting);
        // rows and pages are parallel arrays: the row at index i must open the page class at index
        // i. The processed-files row opens a file container, not a page of its own.
        int[] rows = {R.id.miv_setting_processed, R.id.miv_setting_language, R.id.miv_setting_faq,
                R.id.miv_setting_policy, R.id.miv_setting_user};
        Class<?>[] pages = {FileManagerContainerFragment.class, MuitLanguageFragment.class, FaqFragment.class,
                PolicyFragment.class, UserFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            Fragment page = current(activity);
            assertEquals(pages[i], page.getClass());
            // Back must return to settings each time, or the next row would not be on screen to
            // tap.
            back(activity);
            assertTrue(current(activity) instanceof SettingFragment);
        }
    }

    @Test
    public void consentDialogLinksDeclineAndAgreeMakeTheFolders() throws Exception {
        HomeActivity activity = home(false);
        // With consent false, home has left this dialog as the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the two links: privacy policy, then user agreement
        ClickableSpan[] links = linksOf(dialog);
        assertEquals(2, links.length);
        // Opening a link hides the dialog while its page is on top; Back shows the dialog again.
        links[0].onClick(new View(activity));
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(current(activity) instanceof PolicyFragment);
        back(activity);
        assertTrue(dialog.isShowing());
        links[1].onClick(new View(activity));
        idle();
        assertTrue(current(activity) instanceof UserFragment);
        back(activity);

        // decline closes it; it comes back on the next visit to the file page
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Leaving the file tab and coming back to it is what shows the dialog again.
        click(activity, R.id.home_tab_setting);
        click(activity, R.id.home_tab_file);
        assertTrue(dialog.isShowing());

        // the connect control asks for consent first
        dialog.dismiss();
        click(activity, R.id.home_connect);
        assertTrue(dialog.isShowing());
        // Without consent the tap starts nothing, so no ConnectionActivity is queued.
        assertNull(shadowOf(app).getNextStartedActivity());

        // agreeing asks for storage; granted, the folders are made
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(UserPreferences.getInstance().getBoolean("privacy_policy_status"));
        // Granting on the shadow makes later permission checks pass. Robolectric shows no system
        // prompt, so the result callback is called by hand with the request code and permissions
        // the activity last asked for.
        shadowOf(app).grantPermissions(ManifestPermission.Group.STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(activity.getString(R.string.get_permission_success), ShadowToast.getTextOfLatestToast());
        // Each folder named in StorageConfig must now exist as a directory; the path is the
        // failure message.
        for (String dir : new String[]{StorageConfig.logDirPath, StorageConfig.videoDirPath,
                StorageConfig.photoDirPath, StorageConfig.cutDirPath}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The flag is read with a default of true, so this passes only if it was written as false.
        assertFalse(UserPreferences.getInstance().getBooleanWithDefault("first_apply_storage_permission", true));

        click(activity, R.id.home_connect);
        // Now that consent is stored, the same tap starts ConnectionActivity.
        assertEquals(ConnectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageChosenOnItsPageIsAppliedOnRecreate() {
        HomeActivity activity = home(true);
        // nothing saved: Simplified Chinese, as the language page and the web pages read it
        assertEquals("文件", ((TextView) activity.findViewById(R.id.home_tab_file)).getText().toString());
        click(activity, R.id.home_tab_setting);
        click(activity, R.id.miv_setting_language);
        MuitLanguageFragment page = (MuitLanguageFragment) current(activity);
        // unset shows Simplified Chinese checked; margins given in dp are laid out in dp
        MenuItemView hans = activity.findViewById(R.id.miv_menu_item_hans);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which marks the checked
        // language.
        assertNotNull(((TextView) hans.findViewById(R.id.menu_item_view_content)).getCompoundDrawables()[2]);
        // 32 px at density 2 is 16 dp.
        assertEquals(32, ((RelativeLayout.LayoutParams) hans.findViewById(R.id.menu_item_view_title).getLayoutParams()).leftMargin);

        // nothing changed: Back just goes back
        back(activity);
        assertTrue(current(activity) instanceof SettingFragment);
        click(activity, R.id.miv_setting_language);
        // Choosing the hanz row and leaving with the page's back icon stores language 3 and
        // recreates the activity. 3 is the value the web-page test pairs with the Hant assets.
        click(activity, R.id.miv_menu_item_hanz);
        click(activity, R.id.iv_muit_language_back);
        assertEquals(3, ActivityTracker.getInstance().getLanguage());

        HomeActivity recreated = controller.get();
        // A different instance proves a recreate rather than a relabel in place.
        assertTrue(recreated != activity);
        assertEquals("檔案", ((TextView) recreated.findViewById(R.id.home_tab_file)).getText().toString());
        // the views keep their state over the recreate: back on the settings tab, now in Chinese
        assertTrue(current(recreated) instanceof SettingFragment);
        assertEquals("語言", ((TextView) recreated.findViewById(R.id.miv_setting_language)
                .findViewById(R.id.menu_item_view_title)).getText().toString());
    }

    @Test
    public void webPagesLoadTheAssetOfTheLanguage() throws Exception {
        // Each row holds the language value, then the FAQ, policy and user asset for it, in the
        // order of tags.
        String[][] expected = {
                {"0", "LercenkerFAQ_Hans.html", "privacy-hans.html", "user-hans.html"},
                {"1", "LercenkerFAQ_En.html", "privacy-en.html", "user-en.html"},
                {"3", "LercenkerFAQ_Hant.html", "privacy-hant.html", "user-hant.html"}};
        String[] tags = {"FaqFragment", "PolicyFragment", "UserFragment"};
        for (String[] row : expected) {
            // Set before home so that the pages built next read it.
            ActivityTracker.getInstance().setLanguage(Integer.parseInt(row[0]));
            HomeActivity activity = home(true);
            for (int i = 0; i < tags.length; i++) {
                // Opens the page by its fragment tag without tapping through settings.
                activity.navigateByTag(tags[i]);
                idle();
                assertEquals("file:///android_asset/" + row[i + 1], loadedUrl(current(activity)));
                // open throws if the asset is absent, so the URL must name a file really packaged
                // with the app.
                app.getAssets().open(row[i + 1]).close();
            }
            // a loaded page gives its title; the FAQ page keeps its own
            WebView faq = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FaqFragment).findFirst().get().requireView().findViewById(R.id.web_content);
            // Nothing really loads, so the client's onPageFinished is called by hand with the last
            // URL, as a finished load would call it.
            shadowOf(faq).getWebViewClient().onPageFinished(faq, shadowOf(faq).getLastLoadedUrl());
            // The title TextView is a sibling of the WebView under the same parent.
            assertEquals(activity.getString(R.string.setting_menu_item_title_faq),
                    ((TextView) ((View) faq.getParent()).findViewById(R.id.web_title)).getText().toString());
        }
    }

    private static ClickableSpan[] linksOf(AlertDialog dialog) {
        // An ArrayList is used because findViewsWithText takes one; the search matches views whose
        // text contains the second message string.
        List<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found,
                dialog.getContext().getString(R.string.home_confirm_dialog_message_two), View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken; its text must be Spanned, since it carries the clickable
        // links.
        Spanned text = (Spanned) ((TextView) found.get(0)).getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }
}
