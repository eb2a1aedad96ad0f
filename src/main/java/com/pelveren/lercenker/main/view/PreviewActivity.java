/*
 * Shows the live video stream of a connected camera device and lets the user switch its work mode,
 * start or stop capture, toggle audio and picture-in-picture, and open the device's files. The
 * activity forwards every user action, lifecycle step and pushed device notification code to a
 * PreviewPresenter, and redraws itself through the PreviewContract.View callbacks such as
 * onCommands, onWorkMode, onRecordingState and onRecordingTime. Presenter state (recording,
 * picture taken, work mode, SD card state) gates the buttons, the mode list and the drawer.
 * Lifecycle order matters: onStart creates the record ticker and starts observing commands,
 * onResume reloads commands, onStop stops the ticker, removes observers and releases the player,
 * and onDestroy disconnects the link unless the file screen takes it over. An orientation sensor
 * listener and the full-screen button together move the player and hotkey bar between the portrait
 * and landscape layouts.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.WorkModeListAdapter;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.util.CenterSnapHelper;
import com.pelveren.lercenker.common.util.DensityUtils;
import com.pelveren.lercenker.common.util.IntervalTimer;
import com.pelveren.lercenker.common.util.ScaleLayoutManager;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.util.WorkModes;
import com.pelveren.lercenker.common.view.SafeClickListener;
import com.pelveren.lercenker.main.contract.PreviewContract;
import com.pelveren.lercenker.main.presenter.PreviewPresenter;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ToastHelper;

/**
 * mPresenter is cast to PreviewPresenter throughout, so createPresenter must keep returning a
 * PreviewPresenter or each of those casts throws ClassCastException.
 */
public class PreviewActivity extends BaseConnectableActivity implements PreviewContract.View {

    /**
     * Carries an int work mode value: handleIntent reads it with a default of 1, and the media
     * file button writes the current mode's getMode() into it for DeviceFileActivity.
     */
    public static final String EXTRA_TARGET_WORK_MODE = "extra_target_work_mode";
    /**
     * Read in handleIntent with a default of true; onPause clears the presenter's copy, so the
     * flag holds only until the screen first leaves the foreground.
     */
    public static final String EXTRA_FORCE_WORK_MODE = "extra_force_work_mode";

    private RelativeLayout mainLayout;
    private DrawerLayout drawerLayout;
    private MenuFragment menuFragment = null;

    private RelativeLayout titleContainer;
    private RelativeLayout playerContainer;
    private LinearLayout hotkeyContainer;
    private TextView resolutionText;
    private ImageView sdcardIcon;
    private TextView timerText;
    private TextView timedCaptureState;

    private ImageView audioIcon;
    private ImageView pipIcon;
    private ImageView snapshotIcon;
    private ImageView fullIcon;

    private XLiveVideoView videoView;
    private ImageView mediaFileIcon;
    private ImageView recordIcon;

    private RecyclerView modeList;
    private ScaleLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;
    private WorkModeListAdapter modeAdapter;

    /**
     * Cleared only by the media file button, so that finishing toward DeviceFileActivity leaves
     * the device link open; every other exit disconnects in onDestroy.
     */
    private boolean disconnectOnDestroy = true;
    /**
     * Tracks which layout onLandscapeOrientation and onPortraitOrientation last applied, not the
     * orientation requested, and guards both so each transition is applied only once.
     */
    private boolean isPortrait = true;
    /**
     * True for any scroll state other than idle; the click listener ignores all clicks while it is
     * set.
     */
    private boolean isScrolling;
    /**
     * Holds the last snapped device angle (0, 90, 180 or 270) or ORIENTATION_UNKNOWN, and starts
     * at 0.
     */
    private int deviceRotation;
    private int portraitPlayerHeight;
    private AlphaAnimation blinkAnimation;
    /**
     * These ids stay 0 below Lollipop, where soundPool is never created and playSound does
     * nothing.
     */
    private int startRecordSoundId;
    private int stopRecordSoundId;
    private int captureSoundId;
    private SoundPool soundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // The flag defaults to true and is written false straight after the request, whatever the
        // user answers, so this screen asks for location only once.
        if (UserPreferences.getInstance().getBooleanWithDefault("first_apply_location_permission", true)) {
            // 第一进入时才去申请定位权限
            requestLocationPermission();
            UserPreferences.getInstance().putBoolean("first_apply_location_permission", false);
        }

        // initViews must run before initModeList, which uses modeList, and handleIntent runs last
        // so the presenter gets its work mode once the views exist.
        initBlinkAnimation();
        initViews();
        initModeList();
        initOrientationListener();
        initSounds();
        // The fragment made here replaces the field's value and is the one actually added to the
        // menu container.
        initMenuFragment();

        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((PreviewPresenter) mPresenter).observeCommandState(this);
        // A new ticker is made on each start. onStop stops it and sets it to null, so timer calls
        // between stop and start skip it; the resume sync starts the timer again.
        ticker = new IntervalTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Commands are reloaded on each resume, including after the stop that released the player.
        applyCurrentOrientation();
        ((PreviewPresenter) mPresenter).loadCommands(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((PreviewPresenter) mPresenter).setForceWorkMode(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop assumes onStart has created the ticker; it is set to null so timer code between
        // stop and start skips it.
        ticker.stopTicking();
        ticker = null;
        ((PreviewPresenter) mPresenter).removeCommandObservers(this);
        // The player is released on stop. onResume asks the presenter again, which leads to
        // onLiveStreamUrl recreating the player.
        videoView.release();
    }

    @Override
    protected void onDestroy() {
        ((PreviewPresenter) mPresenter).onViewDestroyed(this);
        if (disconnectOnDestroy) {
            UnifiedLink.getInstance().disconnect(this);
        }
        super.onDestroy();
        // takeSnapshot checks for a null videoView, so a late snapshot request after this point
        // just returns.
        videoView = null;
        // The listener was enabled in onCreate and would otherwise keep receiving sensor events
        // after the activity is gone.
        orientationListener.disable();
        orientationListener = null;
        // Same API check as initSounds, since soundPool exists only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool.unload(captureSoundId);
            soundPool.unload(startRecordSoundId);
            soundPool.unload(stopRecordSoundId);
            soundPool.release();
            soundPool = null;
        }

        // The single reusable snapshot bitmap is freed here; takeSnapshot allocates it lazily.
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
    }

    //==================================================================
    // 点击事件处理
    //==================================================================

    private View.OnClickListener clickListener = new SafeClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onSafeClick(View view) {
            // 滚动时不处理点击事件
            if (isScrolling) {
                return;
            }

            // One listener serves every clickable view and picks the action by view id; an id with
            // no case does nothing.
            switch (view.getId()) {
                case R.id.preview_title_back:
                    finish();
                    break;

                case R.id.preview_title_menu:
                    // The menu drawer on the END side can always be closed, but opening it is
                    // refused while a recording or picture capture is in progress.
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                    } else {
                        if (((PreviewPresenter) mPresenter).getRecording()) {
                            showToast(R.string.preview_tip_stop_rec);
                            return;
                        }
                        if (((PreviewPresenter) mPresenter).getPictureTaken()) {
                            showToast(R.string.preview_tip_stop_photo);
                            return;
                        }
                        drawerLayout.openDrawer(Gravity.END);
                    }
                    break;

                case R.id.preview_hotkey_audio:
                    // 仅在这两种工作模式下可切换录音
                    if (WorkModes.MODE_ONE.equals(((PreviewPresenter) mPresenter).getWorkMode()) || WorkModes.MODE_FOUR.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
                        ((PreviewPresenter) mPresenter).toggleRecordingAudio();
                    }
                    break;

                case R.id.preview_hotkey_pip:
                    ((PreviewPresenter) mPresenter).switchPIPState();
                    break;

                case R.id.preview_hotkey_snapshot:
                    // A snapshot is only sent to the device during recording, through
                    // takePicDuringRecording; otherwise a tip is shown.
                    if (((PreviewPresenter) mPresenter).getRecording()) {
                        ((PreviewPresenter) mPresenter).takePicDuringRecording();
                    }
                    else {
                        showToast(R.string.preview_tip_not_rec_mode);
                    }
                    break;

                case R.id.preview_hotkey_player_full:
                    // Only the requested orientation changes here; the layout itself switches
                    // later when onLandscapeOrientation or onPortraitOrientation is called.
                    if (isPortrait) {
                        setLandscape();
                    }
                    else {
                        setPortrait();
                    }
                    break;

                case R.id.preview_operation_media_file:
                    if (((PreviewPresenter) mPresenter).getRecording()) {
                        showToast(R.string.preview_tip_stop_rec);
                        return;
                    }
                    if (((PreviewPresenter) mPresenter).getPictureTaken()) {
                        showToast(R.string.preview_tip_stop_photo);
                        return;
                    }
                    // An sdcard state of 1 is the same value that onSDCardState reports with the
                    // "sdcard none" tip.
                    if (((PreviewPresenter) mPresenter).getSdCardState() == 1) {
                        showToast(R.string.preview_tip_sdcard_none);
                        return;
                    }
                    // The current mode goes along so the file screen opens for it, and the link is
                    // kept open because the flag is cleared before finish.
                    Intent intent = new Intent(PreviewActivity.this, DeviceFileActivity.class);
                    intent.putExtra(EXTRA_TARGET_WORK_MODE, ((PreviewPresenter) mPresenter).getWorkMode().getMode());
                    startActivity(intent);
                    disconnectOnDestroy = false;
                    finish();
                    break;

                case R.id.preview_operation_record:
                    // Mode scrolling is locked before the capture is toggled. It is released
                    // again through onRecordingState, onPhotographingState or setModeScrollEnabled.
                    layoutManager.setScrollEnabled(false);
                    ((PreviewPresenter) mPresenter).toggleCapture();
                    break;
            }
        }
    };

    // ==================================================================
    //  强制横竖屏
    // ==================================================================

    @SuppressLint("SourceLockedOrientationActivity")
    private void setLandscape() {
        // SENSOR_LANDSCAPE keeps the screen in landscape but lets the sensor pick either landscape
        // side; the orientation listener later resets this to UNSPECIFIED when the device moves
        // into another quadrant.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait; only a second press in portrait finishes
        // the screen.
        if (!isPortrait) {
            setPortrait();
            return;
        }

        finish();
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        // Runs only on a real portrait-to-landscape change, so repeated callbacks don't rebuild
        // the layout.
        if (!isPortrait) {
            return;
        }

        // In landscape the title bar is hidden and the player container fills the parent.
        titleContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerContainer.setLayoutParams(layoutParams);

        // The hotkey bar is removed and added again with new rules; in landscape it is 26dp high
        // and aligned to the player's bottom edge, so it overlays the full-screen video.
        mainLayout.removeView(hotkeyContainer);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 26.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.preview_player_container);
        hotkeyContainer.setLayoutParams(layoutParams);
        mainLayout.addView(hotkeyContainer);

        isPortrait = false;
        fullIcon.setImageResource(R.mipmap.ic_videoview_narrow);
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        // Runs only on a real landscape-to-portrait change, mirroring onLandscapeOrientation.
        if (isPortrait) {
            return;
        }

        titleContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Restores the 220dp player height computed in initOrientationListener.
        layoutParams.height = portraitPlayerHeight;
        playerContainer.setLayoutParams(layoutParams);

        mainLayout.removeView(hotkeyContainer);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 26.0F));
        // In portrait the 26dp hotkey bar goes back below the player instead of over it.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.preview_player_container);
        hotkeyContainer.setLayoutParams(layoutParams);
        mainLayout.addView(hotkeyContainer);

        isPortrait = true;
        fullIcon.setImageResource(R.mipmap.ic_videoview_enlarge);
    }

    // ==================================================================
    //  请求位置信息
    // ==================================================================

    // 请求权限
    private void requestLocationPermission() {
        // The explain-reason and forward-to-settings callbacks only show toasts; a denied result
        // in onResult shows nothing at all.
        XPermission.requestPermission(this, new RequestCallback() {
            @Override
            public void onExplainReason(List<String> groups) {
                ToastHelper.showToast(getString(R.string.get_permission_fail));
            }

            @Override
            public void onForwardToSettings(List<String> groups) {
                ToastHelper.showToast(getString(R.string.get_permission_refuse));
            }

            @Override
            public void onResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                if (allGranted) {
                    ToastHelper.showToast(getString(R.string.get_permission_success));
                    // The menu reads the Wi-Fi SSID again after a grant, since reading it depends
                    // on the location permission.
                    if (menuFragment != null) {
                        menuFragment.reloadSsid();
                    }
                }
            }
        }, ManifestPermission.Group.LOCATION);
    }

    /**
     * Snapped angles stored in deviceRotation; raw sensor angles near them are rounded to them in
     * the orientation listener.
     */
    private static final int ROTATION_VALUE_OF_0 = 0;
    private static final int ROTATION_VALUE_OF_90 = 90;
    private static final int ROTATION_VALUE_OF_180 = 180;
    private static final int ROTATION_VALUE_OF_270 = 270;

    //==================================================================
    //  处理屏幕旋转，控制横竖屏
    //==================================================================

    private OrientationEventListener orientationListener = null;

    private void initOrientationListener() {
        // Computed once here and used only when the portrait layout is restored.
        portraitPlayerHeight = DensityUtils.dp2px(PreviewActivity.this, 220.0F);

        // SENSOR_DELAY_FASTEST delivers events very often, and each event reads the system
        // auto-rotate setting.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_FASTEST) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The previous snapped angle is kept to detect when the device enters a new
                // quadrant.
                int tempRotation = deviceRotation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    // 手机平放时，检测不到有效的角度
                    deviceRotation = ORIENTATION_UNKNOWN;
                    return;
                }

                // 根据转过的角度做对应旋转，其余角度保持原值
                if (orientation > 350 || orientation < 10) {
                    deviceRotation = ROTATION_VALUE_OF_0;
                } else if (orientation > 80 && orientation < 100) {
                    deviceRotation = ROTATION_VALUE_OF_90;
                } else if (orientation > 170 && orientation < 190) {
                    deviceRotation = ROTATION_VALUE_OF_180;
                } else if (orientation > 260 && orientation < 280) {
                    deviceRotation = ROTATION_VALUE_OF_270;
                }

                // The snapped angle is updated even when auto-rotate is off; only the orientation
                // reset below is skipped.
                try {
                    // 判断手机是否开启了自动旋转，1开启，0关闭
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // If the setting is missing, the stack trace is printed and the code carries
                    // on as if auto-rotate were on.
                    e.printStackTrace();
                }

                // For example turning from 0 to 90 with auto-rotate on sets UNSPECIFIED, which
                // undoes a lock set by the full-screen button.
                if (tempRotation != deviceRotation) {
                    // 对应角度改变时恢复跟随传感器的方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        orientationListener.enable();
    }

    //=======================================================================
    // 初始化视图对象
    //=======================================================================

    private void initBlinkAnimation() {
        // Fades from full to 40% opacity over 1700ms and back, forever, so one full blink takes
        // 3.4s; it runs on the record icon during timed capture.
        blinkAnimation = new AlphaAnimation(1f, 0.4f);
        blinkAnimation.setDuration(1700);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    private void initViews() {
        // The drawer layout is the root container of the screen.
        drawerLayout = findViewById(R.id.preview_root_container);
        mainLayout = findViewById(R.id.preview_main_layout);
        titleContainer = findViewById(R.id.preview_title_container);
        ImageView backIcon = findViewById(R.id.preview_title_back);
        ImageView menuIcon = findViewById(R.id.preview_title_menu);
        playerContainer = findViewById(R.id.preview_player_container);
        resolutionText = findViewById(R.id.preview_device_state_resolution);
        sdcardIcon = findViewById(R.id.preview_device_state_sdcard);
        timerText = findViewById(R.id.preview_recording_timer);
        timedCaptureState = findViewById(R.id.preview_timed_capture_state);
        hotkeyContainer = findViewById(R.id.preview_hotkey_container);
        audioIcon = findViewById(R.id.preview_hotkey_audio);
        pipIcon = findViewById(R.id.preview_hotkey_pip);
        snapshotIcon = findViewById(R.id.preview_hotkey_snapshot);
        fullIcon = findViewById(R.id.preview_hotkey_player_full);
        videoView = findViewById(R.id.preview_player_view);
        mediaFileIcon = findViewById(R.id.preview_operation_media_file);
        recordIcon = findViewById(R.id.preview_operation_record);
        modeList = findViewById(R.id.preview_operation_mode_list);

        backIcon.setOnClickListener(clickListener);
        menuIcon.setOnClickListener(clickListener);
        playerContainer.setOnClickListener(clickListener);
        audioIcon.setOnClickListener(clickListener);
        pipIcon.setOnClickListener(clickListener);
        snapshotIcon.setOnClickListener(clickListener);
        fullIcon.setOnClickListener(clickListener);
        mediaFileIcon.setOnClickListener(clickListener);
        recordIcon.setOnClickListener(clickListener);

        // The drawer listener raises and lowers the menu fragment's maximum lifecycle as the
        // drawer opens and closes.
        drawerLayout.addDrawerListener(drawerListener);
        menuFragment = new MenuFragment();
    }

    private void initMenuFragment() {
        // The fragment starts with RESUMED as its maximum lifecycle even though the drawer starts
        // closed; it drops to STARTED only after the first close.
        menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.preview_menu_container, menuFragment)
                .setMaxLifecycle(menuFragment, Lifecycle.State.RESUMED)
                .commit();
    }

    //=======================================================================
    // 列表逻辑代码
    //=======================================================================

    private void initModeList() {
        // getCurrentPosition of this layout manager decides which mode is picked when scrolling
        // stops.
        layoutManager = new ScaleLayoutManager(this,
                DensityUtils.dp2px(PreviewActivity.this, 10.0F),
                1);
        snapHelper = new CenterSnapHelper();
        modeAdapter = new WorkModeListAdapter();
        // Item clicks go to modeSelectListener and scroll stops go to scrollListener; both end in
        // onWorkModeChanged with true.
        modeAdapter.setOnItemClickListener(modeSelectListener);
        modeList.setLayoutManager(layoutManager);
        modeList.addOnScrollListener(scrollListener);
        modeList.setAdapter(modeAdapter);
    }

    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Resumed only while the drawer is open, so the menu fragment's resumed-state work
            // runs only while it is visible.
            getSupportFragmentManager().beginTransaction()
                    .setMaxLifecycle(menuFragment, Lifecycle.State.RESUMED)
                    .commit();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            getSupportFragmentManager().beginTransaction()
                    .setMaxLifecycle(menuFragment, Lifecycle.State.STARTED)
                    .commit();
        }
    };

    private WorkModeListAdapter.WorkModeClickListener modeSelectListener  = new WorkModeListAdapter.WorkModeClickListener() {

        @Override
        public void onWorkModeClick(int position, WorkMode mode) {
            // Picking a mode is refused while recording or capturing, and picking the mode already
            // active does nothing.
            if (((PreviewPresenter) mPresenter).getRecording()) {
                showToast(R.string.preview_tip_stop_rec);
            }
            else if (((PreviewPresenter) mPresenter).getPictureTaken()) {
                showToast(R.string.preview_tip_stop_photo);
            }
            else if (!mode.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
                // The list is scrolled before the presenter is told; onWorkMode later scrolls
                // again to the mode's index in the adapter.
                modeList.scrollToPosition(position);
                ((PreviewPresenter) mPresenter).onWorkModeChanged(mode, true);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When the list settles, the centred item becomes the new mode; for a list [FOUR, ONE,
            // ZERO, THREE] and position 2, MODE_ZERO is sent to the presenter.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 说明已停止滚动
                if (((PreviewPresenter) mPresenter).getRecording()) {
                    showToast(R.string.preview_tip_stop_rec);
                }
                else if (((PreviewPresenter) mPresenter).getPictureTaken()) {
                    showToast(R.string.preview_tip_stop_photo);
                }
                else {
                    int position = layoutManager.getCurrentPosition();
                    // Guards the window before onCommands has filled the adapter.
                    if (modeAdapter != null && modeAdapter.getWorkModes() != null) {
                        WorkMode mode = modeAdapter.getWorkModes().get(position);
                        if (!mode.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
                            // The list is snapped to the centre before the presenter switches
                            // mode, so the selection shown matches the mode sent.
                            snapHelper.snapToCenter(recyclerView);
                            ((PreviewPresenter) mPresenter).onWorkModeChanged(mode, true);
                        }
                    }
                }
                // Any state other than idle, dragging or settling, sets isScrolling, so clicks
                // stay blocked until the list settles.
                isScrolling = false;
            }
            else {
                isScrolling = true;
            }
        }
    };

    //=======================================================================
    // 初始化播放器
    //=======================================================================

    private int errorRetryCount = 0;
    /**
     * Last non-empty URL given to onLiveStreamUrl, reused by the error retry.
     */
    private String playUrl = "";

    private IXMediaPlayer.OnPreparedListener preparedListener = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            // A successful prepare makes the next error start a fresh series of three retries.
            errorRetryCount = 0;
        }
    };

    private IXMediaPlayer.OnErrorListener errorListener = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            // Errors 1, 2 and 3 each rebuild the player; the fourth and later errors only log
            // until a prepare succeeds.
            if (++errorRetryCount <= 3) {
                if (!TextUtils.isEmpty(playUrl)) {
                    // The listeners are attached again after recreatePlayer, as in onLiveStreamUrl.
                    // An empty playUrl skips the retry but still uses up one attempt.
                    videoView.recreatePlayer(playUrl, true);
                    videoView.setOnPreparedListener(preparedListener);
                    videoView.setOnErrorListener(errorListener);
                    videoView.prepareAsync();
                }
            } else {
                Logger.t("CamViewer").d("player retry three times, will not retry again");
            }

            return true;
        }
    };

    //==================================================================
    // 初始化播放声音，录像、拍照时给予用户提示
    //==================================================================

    private void initSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SoundPool.Builder needs API 21, which is why sounds exist only from Lollipop on.
            soundPool = new SoundPool.Builder().build();
            // load returns an id at once while the sound is decoded in the background.
            startRecordSoundId = soundPool.load(this, R.raw.startrecord, 1);
            stopRecordSoundId = soundPool.load(this, R.raw.stoprecord, 1);
            captureSoundId = soundPool.load(this, R.raw.captrue, 1);
        }
    }

    private void playSound(int soundId) {
        if (soundPool != null) {
            // Plays at full left and right volume, priority 0, no looping and normal rate.
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    //==================================================================
    // 业务处理
    //==================================================================

    private IntervalTimer ticker = null;

    // 设备推送的通知码
    @Override
    protected void onDeviceNotification(int code) {
        super.onDeviceNotification(code);
        // Each code either updates presenter state, reloads state from the device, shows a tip or
        // closes the screen.
        Logger.t("CamViewer").d("onDeviceNotification cmd: %s", code);
        switch (code) {
            // Codes 1 and 3 mark recording as on, and 2 and 4 mark it as off.
            case 1:
                ((PreviewPresenter) mPresenter).setRecordingState(String.valueOf(1));
                break;

            case 2:
                ((PreviewPresenter) mPresenter).setRecordingState(String.valueOf(0));
                break;

            case 3:
                ((PreviewPresenter) mPresenter).setRecordingState(String.valueOf(1));
                break;

            case 4:
                ((PreviewPresenter) mPresenter).setRecordingState(String.valueOf(0));
                break;

            // Same handling as a lost Wi-Fi connection; finishing here disconnects in onDestroy
            // because the flag is still true.
            case 5:
                showToast(R.string.wifi_disconnected);
                finish();
                break;

            // Codes 6 and 7 set command 1004, the command onCommands reads for the audio icon, to
            // 1 or 0.
            case 6:
                ((PreviewPresenter) mPresenter).resetCommand(1004, String.valueOf(1));
                break;

            case 7:
                ((PreviewPresenter) mPresenter).resetCommand(1004, String.valueOf(0));
                break;

            case 8:
                finish();
                break;

            case 9:
                finish();
                break;

            // The recording UI is reset silently before the recording state is queried again, so a
            // recording still running comes back through the presenter.
            case 10:
                ((PreviewPresenter) mPresenter).loadCommands(this, true);
                ((PreviewPresenter) mPresenter).setRecordingFlag(false);
                onRecordingState(false, false);
                ((PreviewPresenter) mPresenter).loadRecordingState();
                break;

            // Reloads both the card state and the recording state from the device.
            case 11:
                ((PreviewPresenter) mPresenter).loadSDCardState(true, false);
                ((PreviewPresenter) mPresenter).loadRecordingState();
                break;

            // State 1 is the value onSDCardState handles with the no-card tip.
            case 12:
                ((PreviewPresenter) mPresenter).setSdCardState(1);
                ((PreviewPresenter) mPresenter).setRecordingFlag(false);
                onRecordingState(false, false);
                ((PreviewPresenter) mPresenter).loadRecordingState();
                break;

            // Codes 13 and 14 set command 4003 to 1 or 0.
            case 13:
                ((PreviewPresenter) mPresenter).resetCommand(4003, String.valueOf(1));
                break;

            case 14:
                ((PreviewPresenter) mPresenter).resetCommand(4003, String.valueOf(0));
                break;

            // Codes 15, 16 and 17 switch to modes ONE, ZERO and TWO the same way a user pick does.
            case 15:
                ((PreviewPresenter) mPresenter).onWorkModeChanged(WorkModes.MODE_ONE, true);
                break;

            case 16:
                ((PreviewPresenter) mPresenter).onWorkModeChanged(WorkModes.MODE_ZERO, true);
                break;

            case 17:
                ((PreviewPresenter) mPresenter).onWorkModeChanged(WorkModes.MODE_TWO, true);
                break;

            case 18:
                break;

            case 19:
                ((PreviewPresenter) mPresenter).takePicture();
                break;

            // Restarts the record timer from zero seconds.
            case 20:
                // The ticker is stopped before onRecordingTime(0), so the timer restarts from zero
                // instead of stacking a second task.
                if (ticker != null) {
                    ticker.stopTicking();
                }
                onRecordingTime(0);
                break;

            // Same logic as reconnectOrFinish: only a NOVATEK link reloads commands instead of
            // closing.
            case 21:
                if (UnifiedLink.getInstance().protocolType() == UnifiedLink.ProtocolType.NOVATEK) {
                    ((PreviewPresenter) mPresenter).loadCommands(this, false);
                    break;
                }
                finish();
                break;

            // State 8 is one of the values onSDCardState reports as a card error; the recording UI
            // is reset without sound.
            case 22:
                showToast(R.string.preview_tip_sdcard_error);
                ((PreviewPresenter) mPresenter).setSdCardState(8);
                ((PreviewPresenter) mPresenter).setRecordingFlag(false);
                onRecordingState(false, false);
                break;

            case 23:
                showToast(R.string.preview_tip_sdcard_slow);
                ((PreviewPresenter) mPresenter).setRecordingFlag(false);
                onRecordingState(false, false);
                break;

            // State 2 matches the full-card case in onSDCardState.
            case 29:
                showToast(R.string.preview_tip_sdcard_full);
                ((PreviewPresenter) mPresenter).setSdCardState(2);
                ((PreviewPresenter) mPresenter).setRecordingFlag(false);
                onRecordingState(false, false);
                break;

            case 31:
                showToast(R.string.preview_tip_capture_ok);
                break;

            case 32:
                showToast(R.string.preview_tip_lock);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onWifiConnectionChanged(boolean connected) {
        super.onWifiConnectionChanged(connected);
        // Losing Wi-Fi always ends the preview; regaining it does nothing here.
        if (!connected) {
            showToast(R.string.wifi_disconnected);
            finish();
        }
    }

    //==================================================================
    // 设备命令更新
    //==================================================================

    @Override
    public void onCommands(Map<String, Command> commands) {
        // The menu receives the whole command map before the preview uses it; commands are keyed
        // by their number as a string.
        if (menuFragment != null) {
            menuFragment.showCommands(commands);
        }

        // Set audio icon state
        if (commands.containsKey(String.valueOf(1004))) {
            // A present key with a null command returns early, which also skips the PIP icon and
            // mode list updates below.
            Command command = commands.get(String.valueOf(1004));
            if (command == null) {
                return;
            }
            // Only the exact values ON and OFF change the audio flag and icon; any other value
            // leaves both as they were.
            String value = command.getOptions().get(command.getActive()).getValue();
            if ("ON".equals(value)) {
                ((PreviewPresenter) mPresenter).setRecordingAudioFlag(true);
                audioIcon.setImageResource(R.mipmap.ic_preview_audio_on);
            }
            else if ("OFF".equals(value)) {
                ((PreviewPresenter) mPresenter).setRecordingAudioFlag(false);
                audioIcon.setImageResource(R.mipmap.ic_preview_audio_off);
            }
        }

        // The PIP hotkey appears only when command 1006 exists; INVISIBLE keeps its space in the
        // hotkey bar.
        if (commands.containsKey(String.valueOf(1006))) {
            pipIcon.setVisibility(View.VISIBLE);
        }
        else {
            pipIcon.setVisibility(View.INVISIBLE);
        }

        // Set work mode list
        List<WorkMode> workModes = new ArrayList<>();
        if (commands.containsKey(String.valueOf(1007))) {
            workModes.add(WorkModes.MODE_FOUR);
        }
        workModes.add(WorkModes.MODE_ONE);
        if (commands.containsKey(String.valueOf(2000))) {
            workModes.add(WorkModes.MODE_ZERO);
            if (commands.containsKey(String.valueOf(2001))) {
                workModes.add(WorkModes.MODE_THREE);
            }
        }
        // The list is replaced on every call, and the scroll listener's position indexes into this
        // new list.
        modeAdapter.setWorkModes(workModes);
        modeAdapter.notifyDataSetChanged();
    }

    // TF卡状态提示，包括错误、满、不存在等
    @Override
    public void onSDCardState(int state) {
        // Only state 1 hides the card icon and only state 0 shows it; states 2 and 5 to 8 show
        // tips, and other values change nothing.
        switch (state) {
            case 0:
                sdcardIcon.setVisibility(View.VISIBLE);
                break;

            case 1:
                sdcardIcon.setVisibility(View.GONE);
                showToast(R.string.preview_tip_sdcard_none);
                break;

            case 2:
                showToast(R.string.preview_tip_sdcard_full);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                showToast(R.string.preview_tip_sdcard_error);
                break;
        }
    }

    // 设置预览视频流的url并开始播放
    @Override
    public void onLiveStreamUrl(String url) {
        // An empty URL is ignored and the previous playUrl is kept for retries.
        if (TextUtils.isEmpty(url)){
            return;
        }
        playUrl = url;
        // Listeners are attached after the player is rebuilt and before prepareAsync, so errors
        // during preparing reach errorListener.
        videoView.recreatePlayer(url, true);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.prepareAsync();
    }

    // 工作模式修改后，会将模式通知过来，需要做处理
    @Override
    public void onWorkMode(WorkMode workMode) {
        ((PreviewPresenter) mPresenter).updateStatusText();
        // Snapshot and audio hotkeys are shown only for mode value 1 or a mode whose parent is 1.
        if (workMode.getMode() == 1
                || workMode.getParent() == 1) {
            snapshotIcon.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
        }
        else {
            snapshotIcon.setVisibility(View.INVISIBLE);
            audioIcon.setVisibility(View.INVISIBLE);
        }

        // 根据不同模式显示列表中对应的模式
        modeList.scrollToPosition(modeAdapter.getWorkModes().indexOf(workMode));
        // The record button always returns to its start image on a mode change.
        recordIcon.setImageResource(R.mipmap.ic_preview_record_start);

        // 菜单随工作模式更新
        menuFragment.applyWorkMode(workMode);
    }

    // 录像状态
    @Override
    public void onRecordingState(boolean recording, boolean playSound) {
        // Set status for menu list
        menuFragment.onRecordingChanged(recording);

        // On start the recording time is requested from the presenter, which is expected to come
        // back through onRecordingTime, while the drawer and the mode list are locked.
        if (recording) {
            if (playSound) {
                playSound(startRecordSoundId);
            }
            ((PreviewPresenter) mPresenter).loadRecordingTime();
            // 限制菜单使用 无法滑动
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            layoutManager.setScrollEnabled(false);

            recordIcon.setImageResource(R.mipmap.ic_preview_record_stop);
            timerText.setVisibility(View.VISIBLE);
        }
        else {
            // Sound and snapshot happen only for stops reported with playSound; the silent resets
            // from onDeviceNotification skip them.
            if (playSound) {
                playSound(stopRecordSoundId);
                // The snapshot refreshes the media file button with a frame from the video.
                takeSnapshot();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            layoutManager.setScrollEnabled(true);

            recordIcon.setImageResource(R.mipmap.ic_preview_record_start);
            // The ticker is stopped and the label reset on every stop. Between onStop and onStart
            // there is no ticker, and onStop has already stopped it.
            if (ticker != null) {
                ticker.stopTicking();
            }
            // Resets the label to 00:00 before hiding it.
            timerText.setText(formatDuration(0));
            timerText.setVisibility(View.GONE);
        }
    }

    // ==================================================================
    //  时间格式化、定时
    // ==================================================================

    private static String formatDuration(long millis) {
        // For 3,725,000 ms: 3725 s gives second 5, minute 2 and hour 1, so the result is 01:02:05;
        // 65,000 ms gives 01:05 with no hour field.
        long second = (millis / 1000) % 60;
        long minute = ((millis / 1000) / 60) % 60;
        // Hours are not wrapped, so 100 hours prints as 100:00:00.
        long hour = ((millis / 1000) / 60) / 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Ticks once per second and updates the timer label; the weak reference keeps the timer from
     * holding the activity alive.
     */
    private static class RecordTimerTask implements IntervalTimer.TickListener {
        private WeakReference<PreviewActivity> activityRef;
        /**
         * totalMs is the loop segment length, 0 for endless; stepMs is the real time per displayed
         * second; stepElapsed is time spent in the current step; elapsedMs is the value shown on
         * the next tick.
         */
        private long totalMs;
        private long stepMs;
        private long stepElapsed;
        private long elapsedMs;

        @Override
        public void accept(Object o) throws Exception {
            // The tick value is cast to Long but onTick does not use it; only the tick count
            // matters.
            onTick((Long) o);
        }

        RecordTimerTask(PreviewActivity activity, long totalMs, long stepMs,
                        long stepElapsed, long elapsedMs) {
            activityRef = new WeakReference<>(activity);
            this.totalMs = totalMs;
            this.stepMs = stepMs;
            this.stepElapsed = stepElapsed;
            this.elapsedMs = elapsedMs;
        }

        /**
         * The label is written before the counters advance, which is why startRecordTimer passes
         * elapsedMs plus 1000.
         */
        public void onTick(Long ms) {
            if (activityRef.get() != null) {
                activityRef.get().timerText.setText(formatDuration(elapsedMs));
            }

            // Each tick counts as 1000ms, matching the 1000ms interval passed to startTicking.
            stepElapsed += 1000;
            // In mode ONE, stepMs is 1000, so the display moves every tick. In mode FOUR, it moves
            // once per stepMs of real time.
            if (stepElapsed >= stepMs) {
                stepElapsed = 0;
                elapsedMs += 1000;
                // With a 1-minute loop, totalMs is 60000: after 00:59 elapsedMs reaches 60000, is
                // reset to 0 and a snapshot is taken, so the next label is 00:00; with totalMs 0
                // it never wraps.
                if (elapsedMs >= totalMs && totalMs != 0) {
                    // 一段循环录像结束，更新截图
                    elapsedMs = 0;
                    activityRef.get().takeSnapshot();
                }
            }
        }
    }

    // 根据已录制的秒数计算显示时间并启动计时
    private void startRecordTimer(long seconds) {

        // A negative loop state in MODE_ONE or MODE_FOUR, or a non-positive time-lapse state in
        // MODE_FOUR, stops here with a tip and no timer.
        if ( WorkModes.MODE_ONE.equals(((PreviewPresenter) mPresenter).getWorkMode())
                && ((PreviewPresenter) mPresenter).getLoopRecordingState() < 0) {
            showToast(R.string.preview_tip_loop_rec_error);
            return;
        }
        if (WorkModes.MODE_FOUR.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
            if(((PreviewPresenter) mPresenter).getLoopRecordingState() < 0) {
                showToast(R.string.preview_tip_loop_rec_error);
                return;
            }
            if(((PreviewPresenter) mPresenter).getTimeLapseState() <= 0) {
                showToast(R.string.preview_tip_lapse_rec_error);
                return;
            }
        }

        // 循环录像单段时长（毫秒）
        long totalMs = ((PreviewPresenter) mPresenter).getLoopRecordingState() * 60 * 1000;

        long stepMs = 0;
        long elapsedMs = 0;
        long stepElapsedMs = 0;

        if (WorkModes.MODE_ONE.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
            // 循环录制返回为0 则视频不停录
            if (((PreviewPresenter) mPresenter).getLoopRecordingState() != 0) {
                // With a 3-minute loop and 200 s recorded, 200 % 180 = 20, so the timer resumes at
                // 00:20.
                elapsedMs = seconds % (((PreviewPresenter) mPresenter).getLoopRecordingState() * 60) * 1000L;
            }
            else {
                elapsedMs = seconds * 1000L;
            }
            stepElapsedMs = 0L;
            stepMs = 1000L;
        }
        else if (WorkModes.MODE_FOUR.equals(((PreviewPresenter) mPresenter).getWorkMode())) {
            if (((PreviewPresenter) mPresenter).getLoopRecordingState() > 0) {
                // With time-lapse 2, loop 1 and 500 s: the segment is 1*60*2*30 = 3600 s, so 500
                // stays 500.
                seconds %= (long) (((PreviewPresenter) mPresenter).getLoopRecordingState() * 60 * ((PreviewPresenter) mPresenter).getTimeLapseState() * 30);
            }
            // 当前间隔内已经过的时间
            stepElapsedMs = seconds % (((PreviewPresenter) mPresenter).getTimeLapseState() * 30) * 1000L;
            // 每生成一秒视频所需的实际时间
            stepMs = ((PreviewPresenter) mPresenter).getTimeLapseState() * 30 * 1000;
            // 已生成的视频时长
            elapsedMs = seconds * 1000L / stepMs * 1000L;
        }

        // Modes other than ONE and FOUR leave stepMs at 0, so no timer starts and the label is
        // unchanged.
        if (stepMs > 0) {
            timerText.setText(formatDuration(elapsedMs));
            RecordTimerTask task = new RecordTimerTask(this, totalMs, stepMs, stepElapsedMs, elapsedMs + 1000L);
            // Between onStop and onStart the ticker is null, so the label is set but no ticking
            // starts.
            if (ticker != null) {
                ticker.startTicking(1000, task);
            }
        }
    }

    // 启动录制计时
    @Override
    public void onRecordingTime(int seconds) {
        startRecordTimer(seconds);
    }

    // 声音开关
    @Override
    public void onRecordingAudioState(boolean isOn) {
        if (isOn) {
            audioIcon.setImageResource(R.mipmap.ic_preview_audio_on);
        } else {
            audioIcon.setImageResource(R.mipmap.ic_preview_audio_off);
        }
    }

    //==================================================================
    // 定时拍照等状态处理
    //==================================================================

    // 定时拍照状态
    @Override
    public void onPhotographingState(boolean photographing) {
        // Set status for menu list
        menuFragment.setPhotographing(photographing);

        // Photographing locks the mode list, shows the state text and blinks the record icon.
        if (photographing) {
            layoutManager.setScrollEnabled(false);
            timedCaptureState.setVisibility(View.VISIBLE);

            recordIcon.startAnimation(blinkAnimation);
        }
        else {
            // Every false report plays the capture sound and takes a snapshot, whether or not
            // photographing was on before.
            playSound(captureSoundId);
            takeSnapshot();
            layoutManager.setScrollEnabled(true);
            timedCaptureState.setVisibility(View.GONE);

            recordIcon.clearAnimation();
        }
    }

    // 分辨率显示
    @Override
    public void onResolutionText(String text) {
        resolutionText.setText(text);
    }

    @Override
    public void setModeScrollEnabled(boolean enabled) {
        // Lets the presenter release or lock the mode list, for example after a capture toggle
        // from the record button.
        layoutManager.setScrollEnabled(enabled);
    }

    @Override
    public void showToast(int resId) {
        ToastHelper.showToast(getString(resId));
    }

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {

        // Delegates to createPreviewPresenter, which a subclass can override while keeping the
        // presenter a PreviewPresenter for the casts.
        return createPreviewPresenter();
    }

    @NonNull
    protected PreviewPresenter createPreviewPresenter() {
        return new PreviewPresenter(this);
    }

    //==============================================================
    // 处理预览界面逻辑
    //==============================================================

    // 读取启动参数中的工作模式
    private void handleIntent() {

        if (getIntent() != null) {
            // Without extras, the force flag defaults to true and the mode to 1.
            boolean forceWorkMode = getIntent().getBooleanExtra(EXTRA_FORCE_WORK_MODE, true);
            int mode = getIntent().getIntExtra(EXTRA_TARGET_WORK_MODE, 1);
            ((PreviewPresenter) mPresenter).setForceWorkMode(forceWorkMode);
            ((PreviewPresenter) mPresenter).setWorkModeValue(mode);
        }
        else {
            ((PreviewPresenter) mPresenter).setWorkModeValue(1);
            Logger.t("CamViewer").d("preview activity page get null intent");
        }
    }


    /**
     * Novatek 协议下重新连接设备，否则退出预览界面
     */
    public void reconnectOrFinish() {
        // Only a NOVATEK link is kept by reloading commands; any other protocol closes the screen.
        if (UnifiedLink.getInstance().protocolType() == UnifiedLink.ProtocolType.NOVATEK) {
            ((PreviewPresenter) mPresenter).loadCommands(this, false);
            return;
        }

        finish();
    }

    //==============================================================
    // 处理快照
    //==============================================================

    private Bitmap snapshotBitmap = null;

    public void takeSnapshot() {
        // No snapshot is taken without a playing player or, below, without known video dimensions.
        if (videoView == null || (videoView != null && !videoView.isPlaying())) {
            return;
        }
        int width = videoView.getVideoWidth();
        int height = videoView.getVideoHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The bitmap is reused when the size matches; a change such as 1920x1080 to 1280x720
        // recycles it and allocates a new one.
        if (snapshotBitmap != null) {
            if (snapshotBitmap.isRecycled()) {
                snapshotBitmap = null;
            }
            else if (snapshotBitmap.getWidth() != width
                    || snapshotBitmap.getHeight() != height) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
            }
        }
        if (snapshotBitmap == null) {
            // ARGB_8888 uses 4 bytes per pixel, so 1920x1080 takes 8,294,400 bytes.
            snapshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        boolean ret = videoView.snapshot(snapshotBitmap);
        // The media file button shows the frame only when the player reports a successful
        // snapshot.
        if (ret) {
            mediaFileIcon.setImageBitmap(snapshotBitmap);
        }
    }
}
