/*
 * Wraps an XMediaPlayer in a RelativeLayout. The layout it inflates holds its own surface, header,
 * footer, play/pause button and gesture overlays. The view forwards the IXMediaPlayer calls and
 * callbacks between the player and the caller. Callers configure it with the chained setters, then
 * call setUp, which builds the player and the main-thread handler, and only after that set a data
 * source and prepare. Player callbacks drive the controls: onPrepared shows them and sizes the
 * seek bar in seconds, a repeating handler tick copies the position into the bar, and delayed
 * handler messages hide each region after five seconds. In landscape, drags become brightness,
 * volume or seek changes, and orientation callbacks resize the view between full screen and a
 * remembered portrait height.
 */
package com.pelveren.lercenker.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.xplayer.IOrientationChanged;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XMediaPlayer;
import com.pelveren.xplayer.thirdparty.XAndroidMediaPlayer;
import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;
import com.pelveren.xplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registers itself as every listener of its own player and also implements IXMediaPlayer, so
 * callers use it in place of the player while it relays each callback to the listener the caller
 * set.
 */
public class VideoView extends RelativeLayout implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener,
        IOrientationChanged, IXMediaPlayer, IXMediaPlayer.OnBufferingUpdateListener, IXMediaPlayer.OnCompletionListener,
        IXMediaPlayer.OnErrorListener, IXMediaPlayer.OnInfoListener, IXMediaPlayer.OnPreparedListener,
        IXMediaPlayer.OnSeekCompleteListener, IXMediaPlayer.OnVideoSizeChangedListener {

    static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Info codes compared with the what argument in onInfo; only the two buffering codes change
     * the view, the rest fall through unchanged.
     */
    static final int INFO_FRAME_SKIPPED = 2;
    static final int INFO_RENDERING_START = 3;
    static final int INFO_TRACK_LAGGING = 700;
    static final int INFO_BUFFERING_START = 701;
    static final int INFO_BUFFERING_END = 702;
    static final int INFO_NETWORK_BANDWIDTH = 703;
    static final int INFO_BAD_INTERLEAVING = 800;
    static final int INFO_NOT_SEEKABLE = 801;
    static final int INFO_METADATA_UPDATE = 802;
    static final int INFO_SUBTITLE_TIMEOUT = 900;
    static final int INFO_SUBTITLE_UPDATE = 901;
    static final int INFO_SUBTITLE_SHOWN = 902;

    /**
     * Error codes compared with the what argument in onError; every code except ERROR_UNKNOWN goes
     * straight to the unsupported-video tip.
     */
    static final int ERROR_UNKNOWN = 1;
    static final int ERROR_SERVER_DIED = 100;
    static final int ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    static final int ERROR_IO = -1004;
    static final int ERROR_MALFORMED = -1007;
    static final int ERROR_UNSUPPORTED = -1010;
    static final int ERROR_TIMED_OUT = -110;

    private static final long AUTO_HIDE_DELAY_MS = 5 * 1000; // 区域消失延时
    /**
     * Each tag travels as the obj of a MSG_HIDE_VIEW message so cancelHideView can remove only the
     * pending hide for one region; getViewTag maps view ids to these tags.
     */
    private final String PLAY_AND_PAUSE_TAG = "SIMPLE_CTRL"; // 播放/暂停视图
    private final String SEEK_WHEEL_TAG = "SEEK"; // 播放进度条视图
    private final String GESTURE_SEEK_TAG = "GESTURE_SEEK"; // 手势相关-播放进度显示视图
    private final String VOLUME_TAG = "VOLUME"; // 手势相关-音量显示视图
    private final String BRIGHTNESS_TAG = "BRIGHTNESS"; // 手势相关-亮度显示视图
    private final String HEADER_TAG = "HEADER"; // 标准播放视图的标题栏

    /**
     * 手势操作模式
     * 0:无手势，1:拖动亮度，2:拖动音量，3:拖动进度
     */
    private enum GestureMode {
        /**
         * The mode is picked on the first scroll event of a drag and kept until the next down
         * event resets it to NONE.
         */
        NONE, BRIGHTNESS, VOLUME, SEEK
    }

    /**
     * 播放组件
     */
    private XMediaPlayer player = null;

    /**
     * 当前播放状态
     */
    private boolean prepared;
    /**
     * Kept so reload can hand the same source to a freshly created player.
     */
    private Uri dataUri;

    // 标准视图的组件
    private View rootView;
    private SurfaceView surfaceView;
    private SeekBar progressBar;
    /**
     * Fluent helper that targets one view per findView call; every method that touches a control
     * goes through it.
     */
    private ViewChain controls;

    // 播放控制回调（供使用者定制UI效果）
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    // 开始和停止播放的回调（供外部监听状态）
    private OnPlayListener playListener;
    private OnStopListener stopListener;

    private boolean showHeader = false; // 配置-是否需要标题栏
    private boolean gesturesEnabled = false; // 配置-是否有拖动手势
    private boolean showFooter = false; // 配置-是否需要底部视图条
    private boolean showSimpleControl = false; // 配置-是否需要暂停播放按钮
    private boolean startOnPrepared; // 配置-是否设置为prepare成功后立即开始播放
    private boolean dataSourceReady; // 配置-是否设置为数据源已准备好

    private RotationListener orientationListener; // 组件旋转监听
    private boolean isPortrait = true; // 当前旋转状态
    private int portraitHeight = 0; // 竖直高度
    /**
     * Longer display side in pixels, read once in init; half of it splits brightness drags (left)
     * from volume drags (right).
     */
    private int screenSize = 0; // 屏幕大小
    private boolean userSeeking; // 是否正在拖动进度条
    /**
     * Held in seconds to match the seek bar; -1 means no gesture target is pending.
     */
    private long seekTarget = -1; // 当前拖动进度指向的时间
    /**
     * A negative value means the window brightness is read again at the start of the next
     * brightness drag; onGestureEnd resets it to -1.
     */
    private float brightness = -1.0f; // 当前设备亮度值
    private int maxVolume; // 最大音量
    /**
     * -1 means the stream volume is read again at the next volume drag; each drag adds its offset
     * to this starting value rather than to the previous step.
     */
    private int startVolume = -1; // 当前设备音量
    private GestureMode gestureMode = GestureMode.NONE; // 手势触摸类型
    /**
     * Field initializers run after the super constructor has returned, so getContext already
     * returns this view's context here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
    private AudioManager audioManager; // 全局音量操作类
    private boolean useSystemPlayer = false; // 是否强制使用系统播放器
    private ControlHandler handler; // 用于延时消息的传递

    /**
     * Media length in milliseconds, cached in onPrepared; zero or less disables seeking from the
     * bar and from gestures.
     */
    private long duration;

    /**
     * 判断指定组件当前是否可见
     */
    private boolean isViewVisible(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return rootView.findViewById(id).getVisibility() == VISIBLE;
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 视图初始化逻辑
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 加载布局并初始化各组件视图
     */
    private void init(Context context) {
        // Inflating with this view as the parent attaches the layout as its children and returns
        // this view, so rootView is the view itself and findViewById searches the inflated tree.
        rootView = View.inflate(context, R.layout.view_videoview, this);
        surfaceView = rootView.findViewById(R.id.videoview_surface);
        progressBar = rootView.findViewById(R.id.videoview_footer_ctrl_progress);

        // The longer side is taken so the value does not depend on the orientation at creation
        // time.
        screenSize = Math.max(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources()
                .getDisplayMetrics().heightPixels);

        controls = new ViewChain();
        // One shared listener serves all four controls and dispatches on the view id.
        controls.findView(R.id.videoview_header_back).setClickListener(clickListener);
        controls.findView(R.id.videoview_footer_ctrl_size).setClickListener(clickListener);
        controls.findView(R.id.videoview_simple_ctrl).setClickListener(clickListener);
        controls.findView(R.id.videoview_tips).setClickListener(clickListener);

        surfaceView.getHolder().addCallback(this);
        progressBar.setOnSeekBarChangeListener(this);

        rootView.setClickable(true);
        rootView.setOnTouchListener(this::handleTouch);
    }

    /**
     * VideoView的自定义手势处理逻辑
     * @param event 当前手势
     * @return 当前事件是否已消费
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // The detector consumes the down event because onDown returns true, so the rest of the
        // stream keeps arriving here; an up event the detector does not consume ends the current
        // gesture.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            onGestureEnd();
        }
        return false;
    }

    /**
     * 是否需要显示标题栏
     */
    public VideoView setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    /**
     * 是否支持手势交互
     */
    public VideoView setGesturesEnabled(boolean isEnabled) {
        gesturesEnabled = isEnabled;
        return this;
    }

    /**
     * 是否需要显示底部视图
     */
    public VideoView setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        return this;
    }

    /**
     * 是否自动旋转屏幕
     */
    public VideoView setAutoRotate(boolean enabled) {
        // The listener is created once and reused; disabling keeps the instance for a later
        // enable.
        if (enabled) {
            if (orientationListener == null) {
                orientationListener = new RotationListener(getContext(), SensorManager.SENSOR_DELAY_FASTEST);
            }
            orientationListener.enable();
        } else if (orientationListener != null) {
            orientationListener.disable();
        }
        return this;
    }

    /**
     * 是否需要显示简单模式的播放/暂停按钮
     */
    public VideoView setShowSimpleControl(boolean showSimpleControl) {
        this.showSimpleControl = showSimpleControl;
        return this;
    }

    /**
     * 是否强制使用系统播放器
     */
    public VideoView setUseSystemPlayer(boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
        return this;
    }

    /**
     * 是否在视频源准备好的时候立即播放
     */
    public VideoView setStartOnPrepared(boolean startOnPrepared) {
        this.startOnPrepared = startOnPrepared;
        return this;
    }

    /**
     * 是否在设置好播放源后才执行播放
     */
    public VideoView setDataSourceReady(boolean ready) {
        dataSourceReady = ready;
        return this;
    }

    /**
     * 判断当前机型是否不在强制使用IJKPlayer容器的机型列表中
     */
    private boolean isNotWhitelistedModel() {
        // Returns false when the device model equals any entry of Util.getModelList, and true
        // otherwise, including for an empty list.
        List<String> modelList = Util.getModelList();
        int length = modelList.size();
        boolean notWhitelisted = true;
        for (int i = 0; i < length; i++) {
            if (modelList.get(i).equals(Util.getSystemModel())) {
                notWhitelisted = false;
            }
        }
        return notWhitelisted;
    }

    /**
     * 初始化播放组件
     */
    private void createPlayer() {
        // Both branches register this view for every callback, so each event passes through this
        // class before reaching the caller's listener.
        if (useSystemPlayer) {
            // 使用系统播放器播放
            this.player = new XAndroidMediaPlayer(this.getContext());
        } else {
            // 使用IJKPlayer播放器播放
            this.player = new XIjkMediaPlayer(this.getContext(), false);
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * 重新加载视频组件
     */
    private void reload() {
        // Does nothing until setDataSourceReady(true), which also governs surfaceCreated and the
        // retry path in onError, since both rebuild through here.
        if (!dataSourceReady) {
            return;
        }
        // Hides the tip with GONE; onError shows the retry tip again right after calling reload.
        controls.findView(R.id.videoview_tips).gone();
        // The old player is stopped and released before a new one replaces it, and prepared is
        // cleared so taps and seeks are ignored until the new onPrepared.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        prepared = false;
        createPlayer();
        player.setStartOnPrepared(startOnPrepared);
        // The new player is bound to the current surface and given the uri saved by setDataSource
        // before prepareAsync starts.
        player.setDisplay(surfaceView.getHolder());
        player.setDataSource(getContext(), dataUri);
        player.prepareAsync();
    }

    /**
     * 初始化逻辑，在所有参数都已完成配置之后执行
     */
    public VideoView setUp() {
        // Must run after the other setters: it reads useSystemPlayer and startOnPrepared, and
        // creates the handler that the hide and progress messages are sent on.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        handler = new ControlHandler(this, Looper.getMainLooper());

        // 根据机型确定播放器
        if (useSystemPlayer) {
            // A request for the system player is kept only when the model is not listed; for a
            // listed model it falls back to the IJK player.
            useSystemPlayer = isNotWhitelistedModel();
        }
        createPlayer();
        player.setStartOnPrepared(startOnPrepared);
        return this;
    }

    /**
     * 切换为播放状态：显示暂停图标并开始更新进度
     */
    private void showPlayControls() {
        controls.findView(R.id.videoview_simple_ctrl).setImageResource(R.mipmap.ic_videoview_pause);
        if (handler != null) {
            // Starts the MSG_PROGRESS_TICK loop, which resends itself every 100 ms until
            // hidePlayControls removes it.
            handler.sendEmptyMessage(ControlHandler.MessageCodes.MSG_PROGRESS_TICK);
        }
        notifyPlay();
    }

    /**
     * 切换为停止状态：显示播放图标并停止更新进度
     */
    private void hidePlayControls() {
        controls.findView(R.id.videoview_simple_ctrl).setImageResource(R.mipmap.ic_videoview_play);
        if (handler != null) {
            // Removing the pending tick ends the loop, since each tick schedules the next one.
            handler.removeMessages(ControlHandler.MessageCodes.MSG_PROGRESS_TICK);
        }
        notifyStop();
    }

    /**
     * 播放控制按钮逻辑
     */
    @SuppressLint("NonConstantResourceId")
    private final OnClickListener clickListener = view -> {
        int id = view.getId();
        // Back in portrait closes the host activity; in landscape it only requests portrait
        // orientation.
        if (id == R.id.videoview_header_back) {
            if (isPortrait) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            } else {
                enterPortrait();
            }
        } else if (id == R.id.videoview_simple_ctrl) {
            // Ignored until onPrepared; the icon and the play or stop listener are updated before
            // the player call.
            if (prepared) {
                if (player.isPlaying()) {
                    hidePlayControls();
                    this.player.pause();
                } else {
                    showPlayControls();
                    this.player.play();
                }
            }
        } else if (id == R.id.videoview_footer_ctrl_size) {
            // Only requests an orientation and swaps the icon; the resize happens when
            // onLandscapeOrientation or onPortraitOrientation is called.
            if (isPortrait) {
                enterLandscape();
                controls.findView(R.id.videoview_footer_ctrl_size).setImageResource(R.mipmap.ic_videoview_narrow);
            } else {
                enterPortrait();
                controls.findView(R.id.videoview_footer_ctrl_size).setImageResource(R.mipmap.ic_videoview_enlarge);
            }
        } else if (id == R.id.videoview_tips) {
            // Tapping the error tip rebuilds the player from the saved uri.
            reload();
        }
    };

    /**
     * 拖动进度回调逻辑
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in seconds, so it is scaled to milliseconds for formatTime; this runs for
        // user drags and for the progress tick alike.
        controls.findView(R.id.videoview_footer_current).setText(formatTime((long)progress * 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set first so the tick stops overwriting the thumb and seekTo holds off until the drag
        // ends.
        userSeeking = true;
        // videoview_control_container has no tag in getViewTag, so this cancel and the matching
        // hide in onStopTrackingTouch do nothing; the simple control's calls do take effect.
        cancelHideView(R.id.videoview_control_container);
        cancelHideView(R.id.videoview_simple_ctrl);
    }

    /**
     * 停止拖动时执行Seek操作
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking because seekTo ignores requests while userSeeking is true; bar
        // seconds become milliseconds, e.g. progress 95 seeks to 95000.
        userSeeking = false;
        if (duration > 0) {
            seekTo((long) seekBar.getProgress() * 1000L);
        }
        hideViewDelayed(R.id.videoview_control_container, AUTO_HIDE_DELAY_MS);
        hideViewDelayed(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
    }

    /**
     * 更新视频播放进度
     */
    private void updateProgress() {
        long pos = getCurrentPosition();
        if (getDuration() > 0) {
            // Milliseconds are truncated to whole seconds, e.g. 61500 sets progress 61; nothing
            // changes while the duration is zero or unknown.
            progressBar.setProgress((int) (pos / 1000L));
        }
    }

    /**
     * 设置为横屏模式
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterLandscape() {
        // The sensor-landscape request allows either landscape direction; a context that is not an
        // activity does nothing.
        if (getContext() instanceof Activity) {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * 设置为竖屏模式
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterPortrait() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * 横屏模式切换逻辑
     */
    @Override
    public void onLandscapeOrientation() {
        // Repeated calls are ignored while already in landscape, so portraitHeight keeps the first
        // captured value.
        if (!isPortrait) {
            return;
        }
        // The height is saved only once the view has been laid out, so portrait mode can restore
        // it later.
        if (getHeight() != 0) {
            portraitHeight = getHeight();
        }
        // The same LayoutParams object is changed and set again so the parent lays out the view at
        // full size.
        getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(getLayoutParams());
        isPortrait = false;

        // Each enabled region is shown and scheduled to hide after AUTO_HIDE_DELAY_MS.
        if (showHeader) {
            controls.findView(R.id.videoview_header_container).show();
            hideViewDelayed(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
        }

        if (showSimpleControl) {
            controls.findView(R.id.videoview_simple_ctrl).show();
            hideViewDelayed(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
        }

        if (showFooter) {
            controls.findView(R.id.videoview_footer_container).show();
            hideViewDelayed(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
        }

        controls.findView(R.id.videoview_footer_ctrl_size).setImageResource(R.mipmap.ic_videoview_narrow);
    }

    /**
     * 竖屏模式切换逻辑
     */
    @Override
    public void onPortraitOrientation() {
        if (isPortrait) {
            return;
        }
        getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // With no saved height, a third of the display height is used, e.g. 1920 px gives 640 px.
        if (portraitHeight == 0) {
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            portraitHeight = height / 3;
        }
        getLayoutParams().height = portraitHeight;
        setLayoutParams(getLayoutParams());
        isPortrait = true;

        // The header is only shown in landscape, so it is removed from the layout on returning to
        // portrait.
        if (showHeader) {
            controls.findView(R.id.videoview_header_container).gone();
        }

        controls.findView(R.id.videoview_footer_ctrl_size).setImageResource(R.mipmap.ic_videoview_enlarge);
    }

    /**
     * 横屏下按返回键时切回竖屏
     *
     * @return 是否已消费当前按键事件
     */
    public boolean handleBack() {
        // Returns true only when the key was used to leave landscape; in portrait the caller
        // handles back itself.
        if (!isPortrait) {
            enterPortrait();
            return true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A recreated surface on a finished or nearly finished video rebuilds the player through
        // reload; otherwise the existing player is rebound. With max 300 and progress 297 the gap
        // is 3, so reload runs.
        if (progressBar.getMax() - progressBar.getProgress() < 4) {
            reload();
        } else {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface being destroyed; surfaceCreated binds it again.
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * 在视图中显示文件名
     *
     * @param title 用于显示的文件名
     */
    public void setTitle(String title) {
        // Writes the header title, which is only visible in landscape when the header is enabled.
        controls.findView(R.id.videoview_header_title).setText(title);
    }

    /**
     * Left empty because this view binds its own surface in surfaceCreated, reload and reset.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepare() {
        // Forwards directly to the player, so setUp must have created it.
        player.prepare();
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void play() {
        // Ignored until the player has reported onPrepared.
        if (this.player != null && prepared) {
            this.player.play();
            showPlayControls();
        }
    }

    @Override
    public void pause() {
        if (this.player != null) {
            this.player.pause();
            hidePlayControls();
        }
    }

    @Override
    public void stop() {
        if (this.player != null) {
            this.player.stop();
            hidePlayControls();
        }
    }

    @Override
    public void reset() {
        if (this.player != null) {
            // Controls switch to stopped first, then the player is reset and rebound to the
            // surface so a new source can be set.
            hidePlayControls();
            this.player.reset();
            this.player.setDisplay(surfaceView.getHolder());
        }
    }

    @Override
    public void release() {
        // Tears down in order: ticks and pending hides, the player, the orientation listener, then
        // every caller listener; the handler is dropped, so setUp is needed before the view is
        // used again.
        hidePlayControls();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener.detach();
            orientationListener = null;
        }
        clearListeners();
    }

    @Override
    public void seekTo(long msec) {
        // Dropped while the user drags the bar or before onPrepared.
        if (!userSeeking && prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public boolean snapshot(Bitmap bitmap) {
        // Snapshots are not supported here; the bitmap is left untouched.
        return false;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // The uri is saved for reload; the passed context is ignored in favour of the view's own.
        dataUri = uri;
        player.setDataSource(getContext(), uri);
    }

    @Override
    public void setDataSource(String path) {
        // Passes a null context, which the overload above does not use.
        setDataSource(null, Uri.parse(path));
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * 监听组件播放状态（不需要给组件本身进行设置），外部组件需要开发者自行解析播放状态
     */
    public void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    /**
     * 监听组件停止状态（不需要给组件本身进行设置），外部组件需要开发者自行解析播放状态
     */
    public void setOnStopListener(OnStopListener listener) {
        stopListener = listener;
    }

    /**
     * 播放控制准备逻辑
     */
    @Override
    public void onPrepared(IXMediaPlayer player) {
        // The tip is hidden and prepared set before anything else, so taps and seeks work from
        // here on.
        setViewVisible(R.id.videoview_tips, false);
        prepared = true;
        // The player reports milliseconds; zero or less is logged as a possible live stream and no
        // controls are shown.
        duration = getDuration();
        if (duration > 0) {
            if (showHeader && !isPortrait) {
                setViewVisible(R.id.videoview_header_container, true);
                hideViewDelayed(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
            }

            if (showFooter) {
                setViewVisible(R.id.videoview_footer_container, true);
                hideViewDelayed(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
                // The bar works in whole seconds, e.g. 125400 ms gives a max of 125 and a total
                // label of 02:05.
                progressBar.setMax((int) (duration / 1000L));
                controls.findView(R.id.videoview_footer_current).setText(formatTime(0L));
                controls.findView(R.id.videoview_footer_total).setText(formatTime(duration));
            }

            if (showSimpleControl) {
                setViewVisible(R.id.videoview_simple_ctrl, true);
                hideViewDelayed(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
            }
        } else {
            Logger.t("Lercenker").d("maybe it's a live stream.");
        }

        // The caller's listener runs after the view has updated its own controls.
        if (preparedListener != null) {
            preparedListener.onPrepared(player);
        }
        // Only updates the icon and starts the progress tick; the player received the same flag in
        // setUp or reload.
        if (startOnPrepared) {
            // 在prepare之后立即开始播放
            showPlayControls(); // 显示暂停按钮
        }
    }

    /**
     * 播放控制结束逻辑
     */
    @Override
    public void onCompletion(IXMediaPlayer player) {
        hidePlayControls();
        // Pinned to the end so the bar shows completion; surfaceCreated then treats the video as
        // finished.
        progressBar.setProgress(progressBar.getMax());
        if (completionListener != null) {
            completionListener.onCompletion(player);
        }
    }

    /**
     * 播放控制缓冲逻辑
     */
    @Override
    public boolean onInfo(IXMediaPlayer player, int what, int extra) {

        // A caller listener that returns true takes the event and leaves the loading indicator
        // unchanged.
        if (infoListener != null) {
            if (infoListener.onInfo(player, what, extra)) {
                return true;
            }
        }
        switch (what) {
            case INFO_FRAME_SKIPPED:
            case INFO_RENDERING_START:
            case INFO_TRACK_LAGGING:
            case INFO_NETWORK_BANDWIDTH:
                break;
            case INFO_BUFFERING_START:
                // Buffering start and end toggle the centre loading indicator.
                setViewVisible(R.id.videoview_center_loading, true);
                break;
            case INFO_BUFFERING_END:
                setViewVisible(R.id.videoview_center_loading, false);
                break;
            case INFO_BAD_INTERLEAVING:
            case INFO_NOT_SEEKABLE:
            case INFO_METADATA_UPDATE:
            case INFO_SUBTITLE_TIMEOUT:
            case INFO_SUBTITLE_UPDATE:
            case INFO_SUBTITLE_SHOWN:
                break;
            default:
                break;
        }
        // The info is always reported as handled.
        return true;
    }

    /**
     * 播放控制错误逻辑
     */
    @Override
    public boolean onError(IXMediaPlayer player, int what, int extra) {
        Logger.t("Lercenker").e("play error what: %d, extra: %d", what, extra);
        // Every error stops the progress tick and notifies the stop listener before the tip is
        // chosen.
        hidePlayControls();

        switch (what) {
            case ERROR_SERVER_DIED:
            case ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            case ERROR_IO:
            case ERROR_MALFORMED:
            case ERROR_TIMED_OUT:
            case ERROR_UNSUPPORTED:
            default:
                controls.findView(R.id.videoview_tips).setTextResource(R.string.videoview_tip_unsupport_video).show();
                break;
            case ERROR_UNKNOWN:
                // Only the system player is retried on an unknown error, by rebuilding it through
                // reload, and once: the retry tip stays shown until the new player is prepared.
                if (useSystemPlayer && !isViewVisible(R.id.videoview_tips)) {
                    reload();
                    controls.findView(R.id.videoview_tips).setTextResource(R.string.videoview_tip_retry).show();
                } else {
                    controls.findView(R.id.videoview_tips).setTextResource(R.string.videoview_tip_unsupport_video).show();
                }
                break;
        }
        // The caller's listener is told after the tip is set, and its result is ignored; the
        // method always returns true.
        if (errorListener != null) {
            errorListener.onError(player, what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IXMediaPlayer player, int percent) {
        // Forwards only; buffering, size and seek-complete events do not change the view.
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(player, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(IXMediaPlayer player, int width, int height, int sar_num, int sar_den) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(player, width, height, sar_num, sar_den);
        }
    }

    @Override
    public void onSeekComplete(IXMediaPlayer player) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(player);
        }
    }

    private void notifyStop() {
        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    private void notifyPlay() {
        if (playListener != null) {
            playListener.onPlay();
        }
    }

    /**
     * 清空所有侦听
     */
    public void clearListeners() {
        // Clears only the caller's listeners; the player's listeners still point at this view.
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        playListener = null;
        stopListener = null;
    }

    public interface OnPlayListener {
        void onPlay();
    }

    public interface OnStopListener {
        void onStop();
    }

    /**
     * 时间格式化展示
     * @param time 待转换的长整形时间
     * @return 格式化后的时间字符串
     */
    private String formatTime(long time) {
        // Milliseconds become hour, minute and second fields, with hours shown only when at least
        // one, e.g. 3725000 gives 01:02:05 and 65000 gives 01:05.
        int secTotal = (int) (time / 1000);
        int sec = secTotal % 60;
        int min = secTotal / 60 % 60;
        int hour = secTotal / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Runs on the main looper given in setUp and holds the view through a weak reference so
     * pending messages do not keep it reachable.
     */
    static class ControlHandler extends Handler {
        interface MessageCodes {
            /**
             * MSG_HIDE_VIEW carries the view id in arg1 and the region tag in obj;
             * MSG_PROGRESS_TICK carries nothing.
             */
            int MSG_HIDE_VIEW = 0;
            int MSG_PROGRESS_TICK = 1;
        }

        private WeakReference<VideoView> viewRef;

        public ControlHandler(VideoView view, Looper looper) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCodes.MSG_PROGRESS_TICK:
                    // The tick reschedules itself whether or not it updated the bar; only
                    // removeMessages ends the loop.
                    if (viewRef.get() != null && !viewRef.get().userSeeking) {
                        viewRef.get().updateProgress();
                    }
                    sendEmptyMessageDelayed(MessageCodes.MSG_PROGRESS_TICK, 100);
                    break;
                case MessageCodes.MSG_HIDE_VIEW:
                    if (viewRef.get() != null) {
                        // Hides with INVISIBLE, so the region keeps its layout space.
                        viewRef.get().setViewVisible(msg.arg1, false);
                    }
                    break;
            }
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private int scrollStep;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch clears the mode so the next drag picks a fresh one.
            gestureMode = GestureMode.NONE;
            return true;
        }

        /**
         * TapUp用于显示/隐藏VideoView中的操作按钮
         * 仅在横屏下处理标头
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps before onPrepared do nothing.
            if (!prepared) {
                return false;
            }
            // Each enabled region toggles: a visible one is hidden at once with its pending hide
            // cancelled, a hidden one is shown and hides again after AUTO_HIDE_DELAY_MS.
            if (showHeader && !isPortrait) {
                if (isViewVisible(R.id.videoview_header_container)) {
                    cancelHideView(R.id.videoview_header_container);
                    setViewVisible(R.id.videoview_header_container, false);
                } else {
                    setViewVisible(R.id.videoview_header_container, true);
                    hideViewDelayed(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
                }
            }

            if (showSimpleControl) {
                if (isViewVisible(R.id.videoview_simple_ctrl)) {
                    cancelHideView(R.id.videoview_simple_ctrl);
                    setViewVisible(R.id.videoview_simple_ctrl, false);
                } else {
                    setViewVisible(R.id.videoview_simple_ctrl, true);
                    hideViewDelayed(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
                }
            }

            if (showFooter) {
                if (isViewVisible(R.id.videoview_footer_container)) {
                    cancelHideView(R.id.videoview_footer_container);
                    setViewVisible(R.id.videoview_footer_container, false);
                } else {
                    setViewVisible(R.id.videoview_footer_container, true);
                    hideViewDelayed(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
                }
            }
            // The superclass returns false, so the up event stays unconsumed and handleTouch still
            // calls onGestureEnd.
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags only act in landscape with gestures enabled; other scrolls fall through to the
            // superclass.
            if (!isPortrait && gesturesEnabled) {
                // Offsets are measured from the down event, so brightness and volume apply the
                // total drag since it began to the value saved at their first step.
                float mOldX = e1.getX(), mOldY = e1.getY();
                float deltaY = e2.getY() - mOldY;
                float deltaX = mOldX - e2.getX();
                float step;

                // The first scroll event only picks the mode: mostly horizontal means seek,
                // otherwise the left half of the longer screen side means brightness and the right
                // half means volume.
                if (gestureMode == GestureMode.NONE) {
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        gestureMode = GestureMode.SEEK;
                    } else if (mOldX < screenSize * 0.5f) {
                        gestureMode = GestureMode.BRIGHTNESS;
                    } else {
                        gestureMode = GestureMode.VOLUME;
                    }
                } else if (gestureMode == GestureMode.BRIGHTNESS) {
                    // Upward drags give a positive step; e.g. moving 200 px up on a 1000 px tall
                    // view adds 0.2.
                    step = -deltaY / getHeight();
                    adjustBrightness(step);
                } else if (gestureMode == GestureMode.SEEK) {
                    if (duration > 0) {
                        // Rightward drags give a positive fraction of the view width.
                        step = -deltaX / getWidth();
                        adjustSeek(step);
                    }
                } else if (gestureMode == GestureMode.VOLUME) {
                    // Negated so an upward drag raises the volume.
                    step = deltaY / getHeight();
                    adjustVolume(-step);
                }
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * 延时隐藏指定组件
     */
    private void hideViewDelayed(int viewId, long delayMillis) {
        // Ids without a tag are ignored; the message goes to the handler created in setUp.
        String tag = getViewTag(viewId);
        if (tag == null) {
            return;
        }
        // obj holds the tag so cancelHideView can match this message later.
        Message msg = handler.obtainMessage(ControlHandler.MessageCodes.MSG_HIDE_VIEW, viewId, 0, tag);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 取消指定组件的延时隐藏
     */
    private void cancelHideView(int viewId) {
        String tag = getViewTag(viewId);
        if (tag == null)
            return;

        // Removes only pending hides for this tag; Handler matches obj by identity, and each tag
        // is read from the same String field every time.
        handler.removeMessages(ControlHandler.MessageCodes.MSG_HIDE_VIEW, tag);
    }

    /**
     * 调整VideoView播放的亮度，手势交互相关。微调当前设备亮度，增加或减少一部分后再进行设置
     * @param deltaStep 调整系数
     */
    private void adjustBrightness(float deltaStep) {
        // Window brightness needs an activity; any other context leaves brightness alone.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // The base is read once per drag; a window that follows the system level (negative) or
        // reads zero starts from 0.5.
        if (brightness < 0) {
            brightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.0f) {
                brightness = 0.5f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lp = ((Activity)getContext()).getWindow().getAttributes();
        // The step is added to the base, not the last value, and clamped to 0.01 to 1.0; e.g. base
        // 0.5 with step 0.2 sets 0.7 and shows 70%.
        lp.screenBrightness = brightness + deltaStep;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        // Only one overlay shows at a time, and a hide scheduled by an earlier gesture end is
        // cancelled so it cannot close this one.
        setViewVisible(R.id.videoview_center_seek_container, false);
        setViewVisible(R.id.videoview_center_volume_container, false);
        cancelHideView(R.id.videoview_center_brightness_container);
        setViewVisible(R.id.videoview_center_brightness_container, true);
        controls.findView(R.id.videoview_center_brightness_value).setText((int)(lp.screenBrightness * 100) + "%");
        ((Activity)getContext()).getWindow().setAttributes(lp);
    }

    /**
     * VideoView的Seek方法，与手势交互相关
     * @param step 调整系数
     */
    private void adjustSeek(float step) {
        // Works in seconds with the position re-read on each event. The reach is at most 100 s and
        // at most the time left, in both directions; e.g. at 60 of 300 s a half-width drag right
        // gives +50 and a target of 110, while at 280 s the reach is 20.
        long cur = getCurrentPosition() / 1000L;
        long total = getDuration() / 1000L;
        long maxSeek = 100L, seek;
        maxSeek = Math.min(maxSeek, total - cur);
        seek = (long)(maxSeek * step);
        seekTarget = cur + seek;
        // Targets are clamped to the range 0 to total; at the lower end the shown offset becomes
        // -cur.
        if (seekTarget > total) {
            seekTarget = total;
        } else if (seekTarget < 0L) {
            seekTarget = 0L;
            seek = -cur;
        }
        // A zero offset leaves the overlay as it was.
        if (seek != 0L) {
            setViewVisible(R.id.videoview_center_brightness_container, false);
            setViewVisible(R.id.videoview_center_volume_container, false);
            cancelHideView(R.id.videoview_center_seek_container);
            setViewVisible(R.id.videoview_center_seek_container, true);
            // Positive offsets get a plus sign, e.g. +50s.
            String seekString = seek > 0L ? ("+" + seek) : ("" + seek);
            controls.findView(R.id.videoview_center_seek_value).setText(seekString + "s");
            controls.findView(R.id.videoview_center_seek_target).setText(formatTime(seekTarget * 1000L) + "/");
            controls.findView(R.id.videoview_center_seek_total).setText(formatTime(total * 1000L));
        }
    }

    /**
     * 调整VideoView的音量，手势交互相关，微调当前设备音量后进行设置
     * @param step 调整系数
     */
    private void adjustVolume(float step) {
        // The starting music-stream volume is read once per drag.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }
        }

        // 变更的步长
        int index = (int) (maxVolume * step) + startVolume;
        // index is the start plus the fraction of maxVolume truncated toward zero, then clamped;
        // e.g. max 15, start 5 and step 0.3 give 4, so index 9.
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // Shown as a share of maxVolume, e.g. 9 of 15 is 60%; zero shows off with the muted icon.
        int percent = (int) (index * 1.0 / maxVolume * 100);
        String text = percent + "%";
        if (percent == 0) {
            text = "off";
        }
        setViewVisible(R.id.videoview_center_seek_container, false);
        setViewVisible(R.id.videoview_center_brightness_container, false);
        cancelHideView(R.id.videoview_center_volume_container);
        setViewVisible(R.id.videoview_center_volume_container, true);
        controls.findView(R.id.videoview_center_volume_icon)
                .setImageResource(percent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        controls.findView(R.id.videoview_center_volume_value).setText(text);
    }

    /**
     * 手势结束时隐藏提示视图，拖动进度时执行Seek
     */
    private void onGestureEnd() {
        // Runs on an up event the detector did not consume; it resets the per-drag base values and
        // hides the active overlay after 300 ms.
        if (gestureMode == GestureMode.BRIGHTNESS) {
            brightness = -1.0f;
            hideViewDelayed(R.id.videoview_center_brightness_container, 300L);
        }
        if (gestureMode == GestureMode.SEEK) {
            hideViewDelayed(R.id.videoview_center_seek_container, 300L);
            // Seeks only when a target was set, it differs from the current second and the media
            // has a duration. seekTarget is stored in seconds, matching the progress bar.
            if (seekTarget >= 0L && seekTarget != getCurrentPosition() / 1000L && duration > 0L) {
                progressBar.setProgress((int) seekTarget);
                seekTo(seekTarget * 1000L);
            }
            // Cleared so the next drag starts without a target.
            seekTarget = -1L;
        }
        if (gestureMode == GestureMode.VOLUME) {
            startVolume = -1;
            hideViewDelayed(R.id.videoview_center_volume_container, 300L);
        }
    }

    /**
     * 获取某个组件的Tag
     * （如果需要扩展其他界面视图则需要改动该方法）
     */
    private String getViewTag(int id) {
        String tag;
        // Ids not listed here return null, so hideViewDelayed and cancelHideView do nothing for
        // them.
        if (id == R.id.videoview_header_container) {
            tag = HEADER_TAG;
        } else if (id == R.id.videoview_center_brightness_container) {
            tag = BRIGHTNESS_TAG;
        } else if (id == R.id.videoview_center_seek_container) {
            tag = GESTURE_SEEK_TAG;
        } else if (id == R.id.videoview_center_volume_container) {
            tag = VOLUME_TAG;
        } else if (id == R.id.videoview_simple_ctrl) {
            tag = PLAY_AND_PAUSE_TAG;
        } else if (id == R.id.videoview_footer_container) {
            tag = SEEK_WHEEL_TAG;
        } else {
            tag = null;
        }
        return tag;
    }

    /**
     * 方向监测类，用于设置播放组件的播放方向
     */
    static class RotationListener extends OrientationEventListener {

        /**
         * Cleared by detach, which release calls after disable.
         */
        private Context context;
        /**
         * Last bucketed angle, one of 0, 90, 180, 270 or ORIENTATION_UNKNOWN; it starts at 0.
         */
        private int lastOrientation;

        public RotationListener(Context context) {
            super(context);
            this.context = context;
        }

        public RotationListener(Context context, int rate) {
            super(context, rate);
            this.context = context;
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // Events that arrive while the activity is finishing are ignored.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            int last = lastOrientation;

            if (rotation == ORIENTATION_UNKNOWN) {
                lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
                return;
            }
            // Angles within 10 degrees of upright count as 0, and angles within 10 of 90, 180 or
            // 270 set those values; any other angle keeps the previous bucket, e.g. 45 changes
            // nothing.
            if (rotation <= 350 && rotation >= 10) {
                if (rotation > 80 && rotation < 100) {
                    lastOrientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    lastOrientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    lastOrientation = 270;
                }
            } else {
                lastOrientation = 0;
            }
            // The bucket is tracked even when auto-rotate is off, but then no request is made; a
            // failure to read the setting is printed and treated as on.
            try {
                // 检测实体屏幕旋转设置是否打开,打开则自动切换,关闭则不支持自动
                if (Settings.System.getInt(context.getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION) == 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a bucket change the requested orientation goes back to unspecified, replacing a
            // request made by enterLandscape or enterPortrait.
            if (last != lastOrientation) {
                if (context instanceof Activity) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }

        public void detach() {
            context = null;
        }
    }

    private void setViewVisible(int id, boolean visible) {
        // Shows with VISIBLE or hides with INVISIBLE; an id that is not found is ignored by
        // ViewChain.
        if (visible) {
            controls.findView(id).show();
        } else {
            controls.findView(id).hide();
        }
    }

    class ViewChain {
        /**
         * The view found by the last findView; every later call in the chain acts on it, and a
         * null or wrong-typed view makes that call a no-op.
         */
        private View currentView;

        public ViewChain findView(int viewId) {
            // Searches the inflated tree on every call; results are not cached by id.
            currentView  = rootView.findViewById(viewId);
            return this;
        }

        public ViewChain setImageResource(int imageId) {
            if (currentView != null && currentView instanceof ImageView) {
                ((ImageView) currentView).setImageResource(imageId);
            }
            return this;
        }

        public ViewChain show() {
            if (currentView != null) {
                currentView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public ViewChain hide() {
            if (currentView != null) {
                currentView.setVisibility(View.INVISIBLE);
            }
            return this;
        }

        public ViewChain gone() {
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            return this;
        }

        public ViewChain setClickListener(OnClickListener listener) {
            if (currentView != null && listener != null) {
                currentView.setOnClickListener(listener);
            }
            return this;
        }

        public ViewChain setText(CharSequence text) {
            if (currentView != null && currentView instanceof TextView) {
                ((TextView) currentView).setText(text);
            }
            return this;
        }

        public ViewChain setTextResource(int stringId) {
            if (currentView != null && currentView instanceof TextView) {
                ((TextView) currentView).setText(stringId);
            }
            return this;
        }

        public ViewChain setVisibility(int state) {
            if (currentView != null) {
                currentView.setVisibility(state);
            }
            return this;
        }
    }
}
