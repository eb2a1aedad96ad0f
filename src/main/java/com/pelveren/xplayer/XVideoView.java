/*
 * Wraps a media player in a RelativeLayout that holds a SurfaceView and overlay controls, and
 * forwards the IXMediaPlayer calls to it while handling every player callback itself before
 * passing it on to user listeners. The player is an XAndroidMediaPlayer or an XIjkMediaPlayer,
 * picked in init and rebuilt on IJK when needed. Touch goes through a GestureDetector: a tap
 * toggles the control bar, and in landscape a horizontal swipe seeks while a vertical swipe
 * changes window brightness on the left half and music volume on the right half, with endGesture
 * committing or resetting on finger-up. An EventHandler on the main looper runs a 100 ms progress
 * refresh while playing and hides overlay panels after a delay, keyed by tag strings. Orientation
 * is requested from the host Activity, and the layout is resized in the IOrientationChanged
 * callbacks. init must run before any player method, because mVideoPlayer stays null until then;
 * release ends the handler loop, the player and the sensor listener.
 */
package com.pelveren.xplayer;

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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelveren.xplayer.thirdparty.XAndroidMediaPlayer;
import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;
import com.pelveren.xplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 视频播放视图
 * <p>
 * 包括对视频的控制功能：
 * 1.播放/暂停
 * 2.切换横竖屏
 * 3.跳转播放进度
 * 4.显示/隐藏控制按钮
 * 5.显示缓冲进度条
 * 6.左右划动调整播放进度
 * 7.屏幕左边上下滑动调整亮度
 * 8.屏幕右边上下滑动调整声音
 */
public class XVideoView extends RelativeLayout implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener
        , IOrientationChanged, IXMediaPlayer
        , IXMediaPlayer.OnBufferingUpdateListener
        , IXMediaPlayer.OnCompletionListener
        , IXMediaPlayer.OnErrorListener
        , IXMediaPlayer.OnInfoListener
        , IXMediaPlayer.OnPreparedListener
        , IXMediaPlayer.OnSeekCompleteListener
        , IXMediaPlayer.OnVideoSizeChangedListener
{
    private final String TAG = XVideoView.class.getSimpleName();

    // ############ VIEW ################
    private SurfaceView mSurfaceView;
    /**
     * Progress and max are kept in whole seconds, not milliseconds, so every read or write
     * converts by 1000.
     */
    private SeekBar mSeekBar;
    private View mContentView;
    private static final int EVENT_HIDE_VIEW = 1;
    private static final int EVENT_UPDATE_PROGRESS = 2;
    /**
     * Milliseconds the control bar stays visible after it is shown or after a seek-bar drag ends.
     */
    private static final long DEFAULT_DELAY_TIME = 3000;
    /**
     * These tags are the obj of EVENT_HIDE_VIEW messages. removeMessages matches obj by reference,
     * and these literals are the same String instances each time, so cancelHideView removes
     * exactly the message for that panel.
     */
    private final String VIEW_TAG_CTRL = "CTRL";
    private final String VIEW_TAG_BRIGHTNESS = "BRIGHTNESS";
    private final String VIEW_TAG_VOLUME = "VOLUME";
    private final String VIEW_TAG_SEEK = "SEEK";
    /**
     * Set to null by release. Any later doPlay or doNoPlay would dereference it.
     */
    private EventHandler mEventHandler;
    /**
     * One shared Query instance. Each chain must start with id(), because id() replaces the target
     * view.
     */
    private Query query;

    // ############ PLAYER ################
    private boolean mUseAndroidPlayer = false;
    private boolean mIsLive = false;
    private XMediaPlayer mVideoPlayer = null;

    // ############ ORIENTATION ################
    private int mScreenWidth = 0;
    /**
     * Height of this view in portrait, saved before going full screen so portrait can restore it.
     * 0 means not yet known.
     */
    private int mHeightOnPortrait = 0;
    /**
     * Tracks the layout state set by the orientation callbacks, not the sensor. It decides the
     * back-button action, the size-button icon and whether swipes act.
     */
    private boolean mPortrait = true;
    private OrientationListener mOrientationListener = null;

    // ############ GESTURE ################
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private int mCurrentOrientation;
    /**
     * 是否正在拖动进度条
     */
    private boolean mIsDragging;
    /**
     * Duration in milliseconds captured in onPrepared. It must be positive for a swipe seek to be
     * applied.
     */
    private long mMediaDuration;
    /**
     * Until onPrepared sets this, play(), the play button, taps and seek() do nothing.
     */
    private boolean mHasPrepared = false;
    /**
     * 手势的状态
     */
    enum GestureMode {
        /**
         * 默认的状态
         */
        NONE,
        /**
         * 屏幕亮度调节
         */
        BRIGHTNESS,
        /**
         * 声音调节
         */
        VOLUME,
        /**
         * 滑动改变进度
         */
        SEEK
    }

    /**
     * Reset to NONE on each finger-down. The first scroll event then chooses the mode, which stays
     * fixed until the next down.
     */
    private GestureMode mGestureMode = GestureMode.NONE;
    /**
     * 记录当前屏幕的亮度
     */
    private float mCurrentBrightness = -1;
    /**
     * 记录滑动改变后的刻度
     */
    private long mNewPosition = -1;

    /**
     * 记录声音的大小
     */
    private int mCurrentVolume = -1;
    /**
     * Host Activity, used for the window, orientation requests and finish(). Cleared by release.
     */
    private Activity mRef;
    private Context mContext;
    private Uri mUri = null;
    /**
     * 准备好后是否立即播放
     */
    private boolean mStartOnPrepared = true;

    private OnStopListener mOnStopListener;
    private OnPlayListener mOnPlayListener;
    private IXMediaPlayer.OnPreparedListener mUserOnPreparedListener;
    private IXMediaPlayer.OnCompletionListener mUserOnCompletionListener;
    private IXMediaPlayer.OnBufferingUpdateListener mUserOnBufferingUpdateListener;
    private IXMediaPlayer.OnSeekCompleteListener mUserOnSeekCompleteListener;
    private IXMediaPlayer.OnVideoSizeChangedListener mUserOnVideoSizeChangedListener;
    private IXMediaPlayer.OnErrorListener mUserOnErrorListener;
    private IXMediaPlayer.OnInfoListener mUserOnInfoListener;

    /**
     * 初始化
     */
    private void initViews(Context context) {
        // The constructor context is cast to Activity, so this view can only be built with an
        // Activity context; any other context throws ClassCastException here.
        mRef = (Activity) context;
        mContext = context.getApplicationContext();

        // Inflating with this as root attaches the layout to this view, so mContentView is this
        // view and every lookup searches the inflated children.
        mContentView = View.inflate(context, R.layout.view_x_player, this);
        mSurfaceView = (SurfaceView) mContentView.findViewById(R.id.video_surface);

        mScreenWidth = mRef.getResources().getDisplayMetrics().widthPixels;
        // Overwrites the previous assignment with the larger of width and height, so the value
        // does not depend on the orientation at creation time.
        mScreenWidth = Math.max(mRef.getResources().getDisplayMetrics().widthPixels
                , mRef.getResources().getDisplayMetrics().heightPixels);

        query = new Query();

        mAudioManager = (AudioManager) mRef.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Bound to the main looper so progress and hide messages run on the UI thread. The handler
        // holds only a weak reference to this view.
        mEventHandler = new EventHandler(this, mRef.getMainLooper());
        final GestureDetector gestureDetector = new GestureDetector(mRef, new XPlayerGestureListener());

        View layout = mContentView.findViewById(R.id.view_x_video_player);
        layout.setClickable(true);
        layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector handles down, tap and scroll. onDown returns true, so the down
                // event is consumed and this listener keeps receiving the rest of the touch
                // stream.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // endGesture runs on finger-up only when the detector did not consume the up
                    // event, which is the usual outcome after a scroll.
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        break;
                }

                // Returning false lets the layout's own click handling, enabled by setClickable
                // above, still see events the detector did not consume.
                return false;
            }
        });

        mSeekBar = (SeekBar) mContentView.findViewById(R.id.video_ctrl_progress);
        mSeekBar.setOnSeekBarChangeListener(this);

        // All three control buttons share one listener that branches on the view id.
        query.id(R.id.video_ctrl_back).clicked(onClickListener);
        query.id(R.id.video_ctrl_size).clicked(onClickListener);
        query.id(R.id.video_ctrl_play).clicked(onClickListener);

        // Uses the fastest sensor rate. It is disabled and released in release().
        mOrientationListener = new OrientationListener(getContext(), SensorManager.SENSOR_DELAY_FASTEST);
        mOrientationListener.enable();
    }

    /**
     * 初始化视频播放器
     */
    private void initPlayer() {
        // Live streams always use IJK, even when the Android player was requested and not ruled
        // out by model.
        if (mUseAndroidPlayer && !mIsLive) {
            Log.i(TAG, "use android mediaplayer!");
            mVideoPlayer = new XAndroidMediaPlayer(mContext);
        } else {
            Log.i(TAG, "use xijk mediaplayer!");
            // A new player must have its listeners wired again, which the following calls do. This
            // view becomes the single receiver of all player callbacks.
            mVideoPlayer = new XIjkMediaPlayer(mContext, false);
        }

        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setOnInfoListener(this);
        mVideoPlayer.setOnErrorListener(this);
        mVideoPlayer.setOnBufferingUpdateListener(this);
        mVideoPlayer.setOnVideoSizeChangedListener(this);
        mVideoPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * 初始化播放器类型
     *
     * @param live          是否直播
     * @param useAndPlayer  播放内核化(true:使用Android内置播放器,false:使用IJK)
     */
    public void init(boolean live, boolean useAndPlayer) {
        mIsLive = live;
        mUseAndroidPlayer = useAndPlayer;

        // When the device model equals any entry of Util.getModelList(), the Android player is
        // turned off before the player is built. Any number of matches gives the same result.
        if (mUseAndroidPlayer) {
            List<String> modelList = Util.getModelList();
            int size = modelList.size();
            for (int i = 0; i < size; i++) {
                String model = modelList.get(i);
                if (model.equals(Util.getSystemModel())) {
                    mUseAndroidPlayer = false;
                }
            }
        }

        // The player is built before the surface callback is registered, so surfaceCreated always
        // finds a non-null mVideoPlayer.
        initPlayer();
        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * 重建播放器,改用IJK的MediaPlayer重新播放
     */
    private void recreatePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
        }

        mVideoPlayer = null;
        // Clearing the flag makes initPlayer choose IJK and makes a later unknown error take the
        // non-retry branch in onError.
        if (mUseAndroidPlayer) {
            mUseAndroidPlayer = false;
        }
        initPlayer();
        // A new player has none of the old player's state, so the start flag, display and source
        // are applied again before the asynchronous prepare.
        mVideoPlayer.setStartOnPrepared(mStartOnPrepared);
        mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        mVideoPlayer.setDataSource(mContext, mUri);
        mVideoPlayer.prepareAsync();
    }

    private boolean isViewVisible(int viewId) {
        return mContentView.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private void setViewVisibility(int viewId, boolean visible) {
        if (visible) {
            query.id(viewId).visible();
        } else {
            query.id(viewId).invisible();
        }
    }

    /**
     * Switches the UI to playing and starts the progress loop. The first message is immediate, and
     * the handler then re-posts itself every 100 ms.
     */
    private void doPlay() {
        query.id(R.id.video_ctrl_play).image(R.drawable.ic_pause);
        mEventHandler.sendEmptyMessage(EVENT_UPDATE_PROGRESS);

        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    /**
     * Removing pending EVENT_UPDATE_PROGRESS messages is what ends the refresh loop started by
     * doPlay.
     */
    private void doNoPlay() {
        query.id(R.id.video_ctrl_play).image(R.drawable.ic_play);
        mEventHandler.removeMessages(EVENT_UPDATE_PROGRESS);

        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
    }

    /**
     * 点击View的事件
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back in landscape only requests portrait. In portrait it finishes the host Activity.
            if (id == R.id.video_ctrl_back) {
                // 当前是竖屏,点击后退按钮则直接退出当前Activity
                if (!mPortrait) {
                    forceSetPortraitOrientation();
                } else {
                    mRef.finish();
                }

            }

            // 播放/暂停切换
            else if (id == R.id.video_ctrl_play) {
                // 没有准备好,直接返回
                if (!mHasPrepared) {
                    return;
                }

                // 如果正在播放,则暂停
                if (mVideoPlayer.isPlaying()) {
                    doNoPlay();
                    mVideoPlayer.pause();
                } else {
                    doPlay();
                    mVideoPlayer.play();
                }
            }

            // 切换横竖显示状态
            else if (id == R.id.video_ctrl_size) {
                // Only requests the orientation. The layout resize and icon are also set again by
                // onLandscapeOrientation and onPortraitOrientation.
                if (mPortrait) {
                    forceSetLandscapeOrientation();
                    query.id(R.id.video_ctrl_size).image(R.drawable.ic_narrow);
                } else {
                    forceSetPortraitOrientation();
                    query.id(R.id.video_ctrl_size).image(R.drawable.ic_enlarge);
                }
            }
        }
    };

    /**
     * 视频播放控制视图的View事件处理
     */
    public class XPlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 触发触摸屏的最小距离
         */
        private int mTouchSlop;

        /**
         * Returning true keeps the detector tracking the gesture, and resetting the mode makes
         * every new touch decide its intent afresh.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mGestureMode = GestureMode.NONE;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Live streams and unprepared media never show the control bar on tap.
            if (!mHasPrepared || mIsLive) {
                return false;
            }
            if (isViewVisible(R.id.view_player_ctrl)) {
                // Any pending auto-hide is cancelled before hiding by hand, so a stale message
                // cannot act on a bar that is shown again later.
                cancelHideView(R.id.view_player_ctrl);
                // 隐藏操作
                setViewVisibility(R.id.view_player_ctrl, false);
            } else {
                // 显示
                setViewVisibility(R.id.view_player_ctrl, true);
                // 默认3秒后自动隐藏
                hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 竖屏时,无法设置手势
            if (mPortrait) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // 处理滑动事件
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            float dx = e2.getX() - mOldX;
            float dy = e2.getY() - mOldY;
            // 首次滑动,确定用户的手势意图
            if (mGestureMode == GestureMode.NONE) {
                // 以滑动距离为依据
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    mGestureMode = GestureMode.SEEK;
                } else {
                    // 滑动位置为依据
                    if (mOldX < mScreenWidth * 0.5f) {
                        // 滑动屏幕左边
                        mGestureMode = GestureMode.BRIGHTNESS;
                    } else {
                        // 滑动屏幕右边
                        mGestureMode = GestureMode.VOLUME;
                    }
                }
            } else if (mGestureMode == GestureMode.BRIGHTNESS) {
                // 用户正在调节屏幕亮度
                float percent = -dy / getHeight();
                onBrightnessChanged(percent); // 调用亮度改变函数
            } else if (mGestureMode == GestureMode.SEEK) {
                //如果是直播，则不需要滑动
                if (!mIsLive) {
                    // 用户正在调节播放进度
                    float percent = dx / getWidth();
                    onSeek(percent); // 调用进度改变函数
                }
            } else if (mGestureMode == GestureMode.VOLUME) {
                // 用户正在调节音量
                float percent = -dy / getHeight();
                onVolumeChanged(percent); // 调用音量改变函数
            }
            return true;
        }
    }

    /**
     * 格式化播放时间
     *
     * @param time 毫秒单位
     * @return 字符串
     */
    private String formatTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * 隐藏EVENT_HIDE_VIEW,延迟delay
     *
     * @param viewId 需要消失的View ID
     * @param delay  延迟时间(毫秒)
     */
    private void hideViewDelayed(int viewId, long delay) {
        final String tag = getViewTagById(viewId);
        if (tag == null) {
            return;
        }
        // The tag as obj lets cancelHideView remove one panel's pending hide without touching the
        // others.
        Message msg = mEventHandler.obtainMessage(EVENT_HIDE_VIEW, viewId, 0, tag);
        mEventHandler.sendMessageDelayed(msg, delay);
    }

    private String getViewTagById(int viewId) {
        if (viewId == R.id.view_player_ctrl) {
            return VIEW_TAG_CTRL;
        } else if (viewId == R.id.video_ctrl_display_brightness) {
            return VIEW_TAG_BRIGHTNESS;
        } else if (viewId == R.id.video_ctrl_display_seek) {
            return VIEW_TAG_SEEK;
        } else if (viewId == R.id.video_ctrl_display_volume) {
            return VIEW_TAG_VOLUME;
        } else {
            return null;
        }
    }

    /**
     * 取消 隐藏EVENT_HIDE_VIEW
     *
     * @param viewId 待取消的view ID
     */
    private void cancelHideView(int viewId) {
        final String tag = getViewTagById(viewId);
        if (tag == null) {
            return;
        }
        // Removes only EVENT_HIDE_VIEW messages whose obj is this tag, so other panels' timers and
        // the progress loop keep running.
        mEventHandler.removeMessages(EVENT_HIDE_VIEW, tag);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the view alive. A
     * cleared reference makes both cases skip their view work.
     */
    static class EventHandler extends Handler {
        private WeakReference<XVideoView> mParentRef;

        public EventHandler(XVideoView parent, Looper looper) {
            super(looper);
            mParentRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新播放进度
                case EVENT_UPDATE_PROGRESS:
                    // Updates are skipped while the user drags the seek bar, so the thumb is not
                    // pulled back under the finger, but the loop keeps running.
                    if (mParentRef.get() != null &&
                            !mParentRef.get().mIsDragging) {
                        mParentRef.get().updatePlayProgress();
                    }

                    // Re-posts itself every 100 ms until doNoPlay or release removes the messages.
                    sendEmptyMessageDelayed(EVENT_UPDATE_PROGRESS, 100);
                    break;

                // 隐藏View
                case EVENT_HIDE_VIEW:
                    if (mParentRef.get() != null) {
                        mParentRef.get().setViewVisibility(msg.arg1, false);
                    }
                    break;
            }
        }
    }

    /**
     * 调节亮度触发
     *
     * @param percent 亮度百分比
     */
    private void onBrightnessChanged(float percent) {
        // The baseline is read once per gesture from the window attributes. A value of zero or
        // below, which includes the default -1 that means no override, is treated as 0.5.
        if (mCurrentBrightness < 0) {
            mCurrentBrightness = mRef.getWindow().getAttributes().screenBrightness;
            if (mCurrentBrightness <= 0.00f) {
                mCurrentBrightness = 0.5f;
            } else if (mCurrentBrightness < 0.01f) {
                mCurrentBrightness = 0.01f;
            }
        }
        WindowManager.LayoutParams attributes = mRef.getWindow().getAttributes();
        // Adds the total gesture offset to the baseline rather than to the last value, so scroll
        // events do not compound. For example, a baseline of 0.5 with percent 0.25 gives 0.75 and
        // shows 75%.
        attributes.screenBrightness = mCurrentBrightness + percent;
        // Clamped to 0.01 to 1.0, so the screen never goes fully dark from a swipe.
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        // Only one feedback panel is shown at a time. The other two are hidden, and this panel's
        // pending hide is cancelled while the gesture is active.
        setViewVisibility(R.id.video_ctrl_display_seek, false);
        setViewVisibility(R.id.video_ctrl_display_volume, false);
        cancelHideView(R.id.video_ctrl_display_brightness);
        setViewVisibility(R.id.video_ctrl_display_brightness, true);
        query.id(R.id.video_ctrl_brightness_tv).text((int) (attributes.screenBrightness * 100) + "%");

        mRef.getWindow().setAttributes(attributes);
    }

    /**
     * 调节进度
     */
    private void onSeek(float percent) {
        // Works in whole seconds. The position is read live on each scroll event, and the offset
        // is the drag from the gesture start.
        long currentPosition = getCurrentPosition() / 1000;
        long duration = getDuration() / 1000;

        // The full view width maps to at most 100 seconds or the remaining time, whichever is
        // smaller. For example, at 30 s of 600 s with percent 0.25, min(100, 570) = 100, so delta
        // is 25 and the target is 55 s.
        long delta = (long) (Math.min(100, duration - currentPosition) * percent);
        mNewPosition = delta + currentPosition;

        // Forward targets are capped at the duration. A backward target below zero is clamped to
        // 0, and delta is rewritten so the label shows the real jump. For example, at 30 s with
        // delta -50 the target becomes 0 and the label shows -30s.
        if (mNewPosition > duration) {
            mNewPosition = duration;
        } else if (mNewPosition < 0) {
            // 快退至0
            mNewPosition = 0;
            delta = -currentPosition;
        }

        // A zero delta, such as a tiny drag or a drag at the end of the media, leaves the panel
        // unchanged.
        if (delta == 0) {
            return;
        }

        setViewVisibility(R.id.video_ctrl_display_brightness, false);
        setViewVisibility(R.id.video_ctrl_display_volume, false);
        cancelHideView(R.id.video_ctrl_display_seek);
        setViewVisibility(R.id.video_ctrl_display_seek, true);
        // Only the target is recorded here. The player seeks once, in endGesture, when the finger
        // lifts.
        String content = delta > 0 ? "+" + delta : String.valueOf(delta);
        query.id(R.id.app_video_fastForward).text(content + "s");
        query.id(R.id.video_ctrl_fastForward_target).text(formatTime(mNewPosition * 1000) + "/");
        query.id(R.id.video_ctrl_fastForward_all).text(formatTime(duration * 1000));
    }

    /**
     * 调节音量
     */
    private void onVolumeChanged(float percent) {
        // The baseline is read once per gesture and cleared by endGesture, like brightness.
        if (mCurrentVolume == -1) {
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurrentVolume < 0) {
                mCurrentVolume = 0;
            }
        }
        // The full view height maps to the whole volume range. For example, with max 15, percent
        // 0.2 and a baseline of 5, index is 3 + 5 = 8, shown as 53%.
        int index = (int) (mMaxVolume * percent) + mCurrentVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        int volumePercent = (int) ((index * 1.0 / mMaxVolume) * 100);
        String text = volumePercent + "%";
        if (volumePercent == 0) {
            text = "off";
        }

        setViewVisibility(R.id.video_ctrl_display_seek, false);
        setViewVisibility(R.id.video_ctrl_display_brightness, false);
        cancelHideView(R.id.video_ctrl_display_volume);
        setViewVisibility(R.id.video_ctrl_display_volume, true);
        query.id(R.id.video_ctrl_volume_icon).image(volumePercent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        query.id(R.id.video_ctrl_volume_tv).text(text);
    }

    /**
     * Called on finger-up. Each mode clears its baseline so the next gesture reads fresh values,
     * and its panel hides after 300 ms.
     */
    private void endGesture() {
        // 亮度手势结束
        if (mGestureMode == GestureMode.BRIGHTNESS) {
            mCurrentBrightness = -1f;
            hideViewDelayed(R.id.video_ctrl_display_brightness, 300);
        }

        if (mGestureMode == GestureMode.SEEK) {
            hideViewDelayed(R.id.video_ctrl_display_seek, 300);

            // 如果用户有滑动,则为视频设定新的进度
            if (mNewPosition >= 0 && mNewPosition != (getCurrentPosition() / 1000) && mMediaDuration > 0) {
                mSeekBar.setProgress((int) mNewPosition);
                seek(mNewPosition);
            }
            mNewPosition = -1;
        }

        if (mGestureMode == GestureMode.VOLUME) {
            mCurrentVolume = -1;
            hideViewDelayed(R.id.video_ctrl_display_volume, 300);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 进度接近末尾(不足4秒)时重建播放器
        if (mSeekBar.getMax() - mSeekBar.getProgress() < 4) {
            recreatePlayer();
        } else {
            mVideoPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached when the surface goes away. surfaceCreated attaches a new one.
        mVideoPlayer.setDisplay(null);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    public void setTitle(String title) {
        query.id(R.id.video_ctrl_title).text(title);
    }

    public XVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public XVideoView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void prepare() {
        mVideoPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        mVideoPlayer.prepareAsync();
    }

    /**
     * Stored here so recreatePlayer can apply it to a replacement player. It needs init first,
     * because mVideoPlayer is set there.
     */
    public void setStartOnPrepared(boolean onPrepared) {
        mStartOnPrepared = onPrepared;
        mVideoPlayer.setStartOnPrepared(mStartOnPrepared);
    }

    @Override
    public void play() {
        // Before onPrepared, play() does nothing; starting on prepare is controlled by
        // setStartOnPrepared instead.
        if (mVideoPlayer != null && mHasPrepared) {
            doPlay();
            mVideoPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.reset();
            // After reset the player has lost its surface, so the view's holder is attached again.
            mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        }
    }

    @Override
    public void release() {
        // doNoPlay runs first because it uses mEventHandler, which is cleared just below. After
        // release the view must not be used for playback again.
        doNoPlay();
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener.release();
            mOrientationListener = null;
        }
        mContext = null;
        mRef = null;
    }

    @Override
    public void seekTo(long msec) {
        mVideoPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // The uri is kept for recreatePlayer. The context argument is ignored in favour of the
        // application context, which is why the String overload can pass null.
        mUri = uri;
        mVideoPlayer.setDataSource(mContext, mUri);
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(null, Uri.parse(path));
    }

    @Override
    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mVideoPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mVideoPlayer.getVideoHeight();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public boolean snapshot(Bitmap bitmap) {
        // Returns false instead of throwing when no player exists, for example after release.
        return mVideoPlayer != null && mVideoPlayer.snapshot(bitmap);
    }

    @Override
    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) {
        mUserOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IXMediaPlayer.OnCompletionListener listener) {
        mUserOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IXMediaPlayer.OnBufferingUpdateListener listener) {
        mUserOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IXMediaPlayer.OnSeekCompleteListener listener) {
        mUserOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IXMediaPlayer.OnVideoSizeChangedListener listener) {
        mUserOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        mUserOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IXMediaPlayer.OnInfoListener listener) {
        mUserOnInfoListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        mOnStopListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    /**
     * 更新播放进度条
     */
    private void updatePlayProgress() {
        long position = getCurrentPosition();

        long duration = getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) (position / 1000));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic updates alike, so the current-time label always
        // follows the thumb.
        query.id(R.id.video_ctrl_current).text(formatTime(progress * 1000L));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The flag pauses progress refresh and blocks seek(). The auto-hide is cancelled so the
        // bar stays up during the drag.
        mIsDragging = true;
        cancelHideView(R.id.view_player_ctrl);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag must be cleared before seek(), which returns early while it is set.
        mIsDragging = false;
        if (!mIsLive) {
            seek(seekBar.getProgress());
        }
        hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
    }

    /**
     * 跳转到指定位置
     *
     * @param progress 秒
     */
    private void seek(long progress) {
        if (mIsDragging || !mHasPrepared) {
            return;
        }
        mVideoPlayer.seekTo(progress * 1000/*毫秒*/);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void forceSetLandscapeOrientation() {
        mRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void forceSetPortraitOrientation() {
        mRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onLandscapeOrientation() {
        // Runs only on a portrait-to-landscape change, so repeated calls do not overwrite the
        // saved portrait height with the full-screen height.
        if (!mPortrait) {
            return;
        }
        // getHeight() is 0 before the first layout. In that case the earlier saved value is kept.
        if (getHeight() != 0) {
            mHeightOnPortrait = getHeight();
        }
        Log.e(TAG, "mHeightOnPortrait = " + mHeightOnPortrait);
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(getLayoutParams());
        mPortrait = false;
        query.id(R.id.video_ctrl_size).image(R.drawable.ic_narrow);
    }

    @Override
    public void onPortraitOrientation() {
        if (mPortrait) {
            return;
        }
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With no saved height, a third of the display height is used. For example, 1920 px gives
        // 640 px.
        if (mHeightOnPortrait == 0) {
            mHeightOnPortrait = mContext.getResources().getDisplayMetrics().heightPixels / 3;
        }
        getLayoutParams().height = mHeightOnPortrait;
        setLayoutParams(getLayoutParams());
        mPortrait = true;
        query.id(R.id.video_ctrl_size).image(R.drawable.ic_enlarge);
    }

    /**
     * 横屏时按后退键切回竖屏
     *
     * @return true 表示已经响应后退键
     */
    public boolean onBackPressed() {
        if (!mPortrait) {
            // 横屏时切换为竖屏
            forceSetPortraitOrientation();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(IXMediaPlayer mp) {
        // 隐藏掉人为点击视频时显示的状态提示信息
        setViewVisibility(R.id.video_ctrl_display_tips_tv, false);

        // Set before the user listener runs, so play() called from onPrepared takes effect.
        mHasPrepared = true;

        if (!mIsLive) {
            setViewVisibility(R.id.view_player_ctrl, true);
            hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
        }

        mMediaDuration = getDuration();
        Log.e(TAG, "onPrepared: mMediaDuration = " + mMediaDuration);
        // 初始化播放视图标题和状态
        query.id(R.id.video_ctrl_current).text(formatTime(0));
        query.id(R.id.video_ctrl_total).text(formatTime(mMediaDuration));
        if (mMediaDuration > 0) {
            // The seek bar max is set in whole seconds only for positive durations. For example,
            // 600500 ms gives 600. With no known duration the previous max stays.
            mSeekBar.setMax((int) (mMediaDuration / 1000));
        }
        // Reads the player's own flag, which setStartOnPrepared and recreatePlayer keep equal to
        // mStartOnPrepared.
        if (mVideoPlayer.isStartOnPrepared()) {
            doPlay();
        }
        if (mUserOnPreparedListener != null) {
            mUserOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IXMediaPlayer mp) {
        doNoPlay();
        // Filling the bar also makes surfaceCreated rebuild the player if the surface is recreated
        // after the end.
        mSeekBar.setProgress(mSeekBar.getMax());
        if (mUserOnCompletionListener != null) {
            mUserOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(IXMediaPlayer mp, int what, int extra) {
        // The two rendering codes are passed through without UI changes. Buffering start and end
        // only toggle the loading indicator.
        switch (what) {
            case XMediaPlayer.MEDIA_INFO_STARTED_AS_NEXT:
            case XMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
            default:
                switch (what) {
                    // 开始缓冲
                    case XMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setViewVisibility(R.id.video_ctrl_loading, true);
                        break;
                    // 缓冲结束
                    case XMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setViewVisibility(R.id.video_ctrl_loading, false);
                        break;
                    default:
                        break;
                }
        }

        // Reports true when no user listener is set. Otherwise the user listener's answer is
        // returned.
        return mUserOnInfoListener == null || mUserOnInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public boolean onError(IXMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error info : what = " + what + ", extra = " + extra);

        doNoPlay();
        // An unknown error with the Android player triggers one rebuild on IJK. Any other error,
        // or an unknown error on IJK, shows the unsupported tip and the control bar if playback
        // has stopped.
        if (what != XMediaPlayer.MEDIA_ERROR_UNKNOWN) {
            if (!isPlaying()) {
                query.id(R.id.video_ctrl_display_tips_tv).text(getResources().getText(R.string.tips_unsupport_video)).visible();
                setViewVisibility(R.id.view_player_ctrl, true);
            }
        } else {
            if (mUseAndroidPlayer) {
                Log.w(TAG, "播放失败(Android),正在重试...");
                query.id(R.id.video_ctrl_display_tips_tv).text(getResources().getText(R.string.tips_retry_play)).visible();
                recreatePlayer();
            } else {
                if (!isPlaying()) {
                    Log.w(TAG, "播放失败(IJKPlayer)");
                    query.id(R.id.video_ctrl_display_tips_tv).text(getResources().getText(R.string.tips_unsupport_video)).visible();
                    setViewVisibility(R.id.view_player_ctrl, true);
                }
            }
        }

        if (mUserOnErrorListener != null) {
            mUserOnErrorListener.onError(mp, what, extra);
        }

        // Always reports the error as handled, whatever the user listener returns.
        return true;
    }

    @Override
    public void onBufferingUpdate(IXMediaPlayer mp, int percent) {
        if (mUserOnBufferingUpdateListener != null) {
            mUserOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(IXMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (mUserOnVideoSizeChangedListener != null) {
            mUserOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }

    @Override
    public void onSeekComplete(IXMediaPlayer mp) {
        if (mUserOnSeekCompleteListener != null) {
            mUserOnSeekCompleteListener.onSeekComplete(mp);
        }
    }

    /**
     * Snaps sensor angles to the nearest quarter turn and, when system auto-rotate is on and the
     * snapped angle changes, sets the requested orientation back to unspecified, undoing the lock
     * set by the force methods.
     */
    static class OrientationListener extends OrientationEventListener {

        private int currentOrientation;
        private Context context;

        public OrientationListener(Context context) {
            super(context);
            this.context = context;
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
            this.context = context;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            // The previous snapped value is kept to detect a change. It starts at 0.
            int default_orientation = currentOrientation;
            if (orientation == ORIENTATION_UNKNOWN) {
                this.currentOrientation = ORIENTATION_UNKNOWN;
                return;
            }
            // Angles within 10 degrees of 0 snap to 0, and other quadrants snap within 10 degrees
            // of 90, 180 or 270. For example, 85 gives 90, 355 gives 0, and 45 leaves the value
            // unchanged.
            if ((orientation <= 350 && orientation >= 10)) {
                if (orientation > 80 && orientation < 100) {
                    this.currentOrientation = 90;

                } else if (orientation > 170 && orientation < 190) {
                    this.currentOrientation = 180;

                } else if (orientation > 260 && orientation < 280) {
                    this.currentOrientation = 270;
                }
            } else {
                this.currentOrientation = 0;
            }
            // Defaults to 1, which counts as auto-rotate on, so a failed settings read still lets
            // rotation unlock.
            int screenNumber = 1;
            try {
                screenNumber = Settings.System.getInt(context.getApplicationContext() //获取是否开启自动旋转
                        .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With auto-rotate off, a forced orientation is never released here.
            if (screenNumber == 0) { //未开启自动旋转
                return;
            }
            if (default_orientation != currentOrientation) {
                if (context instanceof Activity) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }

        /**
         * Drops the context after disable so no Activity is held. A later callback would then skip
         * the Activity checks but dereference null when reading the setting.
         */
        public void release() {
            this.context = null;
        }
    }

    /**
     * Clears only the IXMediaPlayer listeners. The play and stop listeners set through
     * setOnPlayListener and setOnStopListener are kept.
     */
    public void resetListeners() {
        mUserOnSeekCompleteListener = null;
        mUserOnVideoSizeChangedListener = null;
        mUserOnBufferingUpdateListener = null;
        mUserOnCompletionListener = null;
        mUserOnErrorListener = null;
        mUserOnInfoListener = null;
        mUserOnPreparedListener = null;
    }

    public void onStop() {
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
    }

    public void onPlay() {
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    /**
     * A small chainable helper: id() picks the target, and each later call does nothing when the
     * view was not found or has the wrong type.
     */
    class Query {
        private View view;

        public Query id(int viewId) {
            view = mContentView.findViewById(viewId);
            return this;
        }

        public Query image(int resid) {
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(resid);
            }
            return this;
        }

        public Query visible() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Query invisible() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            return this;
        }

        public Query gone() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return this;
        }

        public Query clicked(OnClickListener l) {
            if (view != null && l != null) {
                view.setOnClickListener(l);
            }
            return this;
        }

        public Query text(CharSequence text) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public Query visibility(int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
            return this;
        }
    }

    public interface OnStopListener {
        void onStop();
    }

    public interface OnPlayListener {
        void onPlay();
    }
}
