/*
 * Plays the video file passed in the launch intent, shows a horizontal strip with one thumbnail
 * per second of video and a range seek bar over it, and cuts the selected millisecond range into a
 * new file that is then shared. start() checks the file and packs its path, name and time into
 * extras. onCreate reads them and prepares the player asynchronously. When the player is prepared,
 * setupRangeSeekBar sizes the strip, sets the first range and starts frame extraction.
 * startPosition and endPosition hold the selection in video milliseconds: the scroll and range
 * listeners write them, and the playback polling loop and the cut button read them.
 */
package com.pelveren.lercenker.main.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.share.XShare;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.VideoTrimmerAdapter;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.SafeClickListener;
import com.pelveren.lercenker.common.view.SpacesItemDecoration;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.media2.trim.FrameExtractor;
import com.pelveren.media2.trim.XTrim;
import com.pelveren.xplayer.IXMediaPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import unnamed.StorageConfig;

public class VideoTrimActivity extends BaseMVPActivity implements EmptyCallbacks.EmptyViewCallback {

    /**
     * Request code passed to startActivityForResult.
     */
    public static final int REQUEST_CODE = 0x01;

    /**
     * Intent extra key name.
     */
    private static final String EXTRA_PATH = "PATH";
    /**
     * Both keys are filled by start(): the file name is shown as the title and the formatted
     * last-modified time is shown under the player.
     */
    private static final String EXTRA_NAME = "NAME";
    private static final String EXTRA_DATETIME = "DATETIME";

    private TextView mTitle;
    private VideoView mVideo;
    private TextView mDateTime;
    private RecyclerView mThumbnail;
    private ImageView mThumbnailSlider;
    private LinearLayout mRangeSeekBarContainer;
    private FrameLayout mThumbnailContainer;
    private String mPath;
    private FrameExtractor mFrameExtractor;
    private RangeSeekBarView mRangeSeekBar;
    private VideoTrimmerAdapter mAdapter;
    /**
     * Start of the selection in milliseconds of the video: the seek bar's minimum plus
     * mScrollOffset.
     */
    private long startPosition;
    private long endPosition;
    /**
     * Starts as the display width in pixels; setupRangeSeekBar shrinks it for clips shorter than
     * 15 s.
     */
    private int screenWidth;
    /**
     * Converts pixels the strip has scrolled into milliseconds.
     */
    private float msPerPixel;
    /**
     * Converts milliseconds into slider pixels for the playhead animation.
     */
    private float pixelsPerMs;
    private ValueAnimator mAnimator;
    /**
     * Milliseconds of video scrolled off the left edge of the strip, added to the seek bar values
     * to turn them into video time.
     */
    private long mScrollOffset = 0;

    private TrimMessageHandler mMessageHandler;

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper;
     * it drives the position polling.
     */
    private Handler mProgressHandler = new Handler();

    /**
     * Posted by startProgress and re-posted by checkPlaybackPosition until playback reaches
     * endPosition.
     */
    private Runnable mPositionCheckRunnable = () -> {
        checkPlaybackPosition();
    };

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        // A later step needs this pixel width: setupRangeSeekBar derives the strip width and both
        // conversion ratios from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        mMessageHandler = new TrimMessageHandler(this);

        // Views must be looked up before readIntentExtras, which configures mVideo, mTitle and
        // mDateTime.
        findViews();

        // Created before readIntentExtras starts the asynchronous prepare, because the prepared
        // callback ends in setupRangeSeekBar, which uses the extractor.
        mFrameExtractor = new FrameExtractor();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideo.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mVideo is set to null here, and checkPlaybackPosition and the listeners test for that
        // null to stop touching the released player.
        if (mVideo != null) {
            mVideo.stop();
            mVideo.release();
            mVideo = null;
        }
        if (mFrameExtractor != null) {
            mFrameExtractor.cancel();
        }

        if (mAdapter != null) {
            mAdapter.clearBitmaps();
        }
    }

    @NonNull
    protected DefaultPresenter buildPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs from the prepared callback, because it needs the duration. Clips of 15 s or longer
     * start with a selection of 0..15000 ms. Shorter clips select the whole clip and narrow the
     * strip.
     */
    private void setupRangeSeekBar() {
        long duration = mVideo.getDuration();
        startPosition = 0;

        if (duration < 15000) {
            endPosition = duration;
            // Integer division applies at each step: on a 1080 px screen a 9500 ms clip gives 1080
            // / 15 = 72, times 9 whole seconds, so the strip is 648 px wide.
            screenWidth = screenWidth / 15 * (int)(duration / 1000);
            VideoTrimActivity.this.mThumbnailContainer.getLayoutParams().width = screenWidth;
        } else {
            endPosition = 15000;
        }

        // 水平间距
        int rightSpace = 15;
        mThumbnail.addItemDecoration(new SpacesItemDecoration(0, rightSpace));

        // The bar's bounds and selection both start as 0..endPosition. Notifying while dragging
        // sends ACTION_MOVE events to mRangeChangeListener.
        mRangeSeekBar = new RangeSeekBarView(getBaseContext(), startPosition, endPosition);
        mRangeSeekBar.setSelectedMinValue(startPosition);
        mRangeSeekBar.setSelectedMaxValue(endPosition);
        mRangeSeekBar.updateRange(startPosition, endPosition);
        mRangeSeekBar.setMinShootTime(3000);
        mRangeSeekBar.setNotifyWhileDragging(true);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(mRangeChangeListener);
        mRangeSeekBarContainer.addView(mRangeSeekBar);

        // 每个像素占毫秒的大小
        msPerPixel = (float) 15000 / screenWidth;
        // 毫秒对应的像素大小
        pixelsPerMs = screenWidth * 1.0F / (endPosition - startPosition);
        // Each bitmap the extractor delivers goes to addThumbnail, together with the duration
        // captured here.
        mFrameExtractor.getFrame(mPath, bitmap -> addThumbnail(duration, bitmap));
    }

    /**
     * 加载缩略图
     */
    private void addThumbnail(long duration, Bitmap bitmap) {

        // The strip is capped at one thumbnail per whole second: a 9500 ms clip stops at 9 items,
        // and a non-positive duration adds none. The refresh goes through mMessageHandler, which
        // was created on the main thread, so notifyDataSetChanged runs there.
        int thumbnailCount = mAdapter.getItemCount();
        // 向缩略图控件增加一个视图
        if (duration > 0 && thumbnailCount < (duration / 1000)) {
            mAdapter.addBitmap(bitmap);
            Message message = mMessageHandler.obtainMessage();
            message.what = TrimMessageHandler.MessageCode.THUMBNAIL_ADDED;
            message.obj = TrimMessageHandler.MessageCode.THUMBNAIL_ADDED;
            mMessageHandler.sendMessage(message);
        }
    }

    /**
     * Called when playback completes. Clearing every handler message ends the PROGRESS_TICK chain
     * and also drops any pending thumbnail refresh. Playback then restarts at the selection start.
     */
    private void resetPlayback() {
        cancelSeekAnimation();
        mMessageHandler.removeCallbacksAndMessages(null);
        if (mVideo != null) {
            mVideo.pause();
            mVideo.seekTo(startPosition);
            mVideo.play();
        }
    }

    private void findViews() {
        ImageView back = findViewById(R.id.video_trim_header_back);
        mTitle = findViewById(R.id.video_trim_header_title);
        ImageView cut = findViewById(R.id.video_trim_header_cut);
        mVideo = findViewById(R.id.video_trim_player);
        mDateTime = findViewById(R.id.video_trim_file_datetime);
        mThumbnail = findViewById(R.id.video_trim_thumbnail_list);
        mThumbnailSlider = findViewById(R.id.video_trim_thumbnail_seekbar);
        mRangeSeekBarContainer = findViewById(R.id.video_trim_rangeseekbar_container);
        mThumbnailContainer = findViewById(R.id.video_trim_thumbnail_container);

        // The prepared event builds the range UI, and the completion event loops playback back to
        // the selection start.
        mVideo.setOnPreparedListener(mp -> VideoTrimActivity.this.onPlayerPrepared(mp));

        mVideo.setOnCompletionListener(mp -> VideoTrimActivity.this.onPlayerCompletion(mp));

        // Every info event is reported as handled.
        mVideo.setOnInfoListener((mp, what, extra) -> onPlayerInfo(mp, what, extra));

        back.setOnClickListener(mClickListener);
        cut.setOnClickListener(mClickListener);

        mThumbnail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new VideoTrimmerAdapter(this);
        mThumbnail.setAdapter(mAdapter);
        // Scrolling the strip shifts the selection through mScrollListener.
        mThumbnail.addOnScrollListener(mScrollListener);
    }

    private static boolean onPlayerInfo(IXMediaPlayer mp, int what, int extra) {
        return true;
    }

    private void onPlayerPrepared(IXMediaPlayer mp) {
        setupRangeSeekBar();
    }

    private void onPlayerCompletion(IXMediaPlayer mp) {
        resetPlayback();
    }

    /**
     * Returns without touching the player when there is no intent or no extras. With an empty path
     * no data source is set, so setupRangeSeekBar is never reached from here.
     */
    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }

        mPath = extras.getString(EXTRA_PATH);
        String name = extras.getString(EXTRA_NAME);
        String datetime = extras.getString(EXTRA_DATETIME);

        if (!TextUtils.isEmpty(mPath)) {
            mVideo.setShowHeader(false)
                    .setShowSimpleControl(true)
                    .setShowFooter(false)
                    .setGesturesEnabled(false)
                    .setAutoRotate(false)
                    .setStartOnPrepared(true)
                    .setDataSourceReady(true)
                    .setUp();

            // Play starts the slider animation and the position polling. Stop cancels both and
            // clears pending messages.
            mVideo.setOnPlayListener(VideoTrimActivity.this::onPlayerPlay);

            mVideo.setOnStopListener(VideoTrimActivity.this::onPlayerStop);

            mVideo.setDataSource(mPath);
            // Preparation finishes later on the prepared listener set in findViews.
            mVideo.prepareAsync();
        }

        if (!TextUtils.isEmpty(name)) {
            mTitle.setText(name);
        }
        if (!TextUtils.isEmpty(datetime)) {
            mDateTime.setText(datetime);
        }
    }

    /**
     * Besides the slider and polling, this starts a PROGRESS_TICK that re-sends itself every 1000
     * ms until the handler's messages are cleared.
     */
    private void onPlayerPlay() {
        startProgress();
        Message message = mMessageHandler.obtainMessage();
        message.what = TrimMessageHandler.MessageCode.PROGRESS_TICK;
        message.obj = TrimMessageHandler.MessageCode.PROGRESS_TICK;
        mMessageHandler.sendMessage(message);
    }

    private void onPlayerStop() {
        cancelSeekAnimation();
        mMessageHandler.removeCallbacksAndMessages(null);
    }

    private View.OnClickListener mClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                case R.id.video_trim_header_back:
                    VideoTrimActivity.this.finish();
                    break;
                // Cuts the selected range into StorageConfig.cutDirPath. For example, with a
                // selection of 4000..19000 ms the trim receives 4000 and 19000. On success the new
                // file is added to the media index and offered for sharing.
                case R.id.video_trim_header_cut:
                    String outputName = buildOutputName(mPath);
                    String outputPath = StorageConfig.cutDirPath + File.separator + outputName;
                    // XTrim takes the range in milliseconds.
                    boolean result = XTrim.trim(mPath, outputPath, (int) startPosition, (int) endPosition);
                    if(result){
                        Toast.makeText(VideoTrimActivity.this, R.string.video_trim_success, Toast.LENGTH_SHORT).show();
                        FileUtils.scanMedia(new File(outputPath), VideoTrimActivity.this);
                        XShare.share(VideoTrimActivity.this, outputPath, "");
                    }else {
                        Toast.makeText(VideoTrimActivity.this, R.string.video_trim_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Maps the strip's scroll to time on every scroll step. For example, with msPerPixel 13.89, a
     * 300 px scroll gives an offset of 4166 ms, so a bar selection of 0..15000 becomes
     * 4166..19166.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollOffset = (long) (msPerPixel * getThumbnailScrollOffset());
            startPosition = mRangeSeekBar.getSelectedMinValue() + mScrollOffset;
            endPosition = mRangeSeekBar.getSelectedMaxValue() + mScrollOffset;

            // 通过判断用户的拖拽，把控SeekBar的范围
            mRangeSeekBar.updateRange(startPosition, endPosition);
            mRangeSeekBar.invalidate();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Once scrolling stops, playback jumps to the new start. The 3000 ms floor on
                // endPosition is applied only after the seek, so it changes only the end.
                case RecyclerView.SCROLL_STATE_IDLE:
                    mScrollOffset = (long) (msPerPixel * VideoTrimActivity.this.getThumbnailScrollOffset());
                    startPosition = (mRangeSeekBar.getSelectedMinValue() + mScrollOffset);
                    endPosition = (mRangeSeekBar.getSelectedMaxValue() + mScrollOffset);
                    if (mVideo != null) {
                        mVideo.pause();
                        mVideo.seekTo(startPosition);
                        mVideo.play();
                    }
                    if (endPosition < 3000) {
                        endPosition = 3000;
                    }
                    mRangeSeekBar.updateRange(startPosition, endPosition);
                    mRangeSeekBar.invalidate();
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                // While the strip moves, the playhead slider is hidden, its animation is stopped
                // and playback pauses.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (mThumbnailSlider.getVisibility() == View.VISIBLE) {
                        mThumbnailSlider.setVisibility(View.GONE);
                        VideoTrimActivity.this.cancelSeekAnimation();
                    }
                    // 暂停播放，用户正在拖动
                    if (mVideo != null && mVideo.isPlaying()) {
                        mVideo.pause();
                    }
                    break;
            }
        }
    };

    /**
     * The bar reports values relative to the visible strip, so mScrollOffset is added to get video
     * time. The end is kept at 3000 ms or more. Releasing a thumb restarts playback from the new
     * start, which fires the play listener again and restarts the slider.
     */
    private RangeSeekBarView.OnRangeSeekBarChangeListener mRangeChangeListener = new RangeSeekBarView.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBarView rangeSeekBar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBarView.Thumb pressedThumb) {
            startPosition = minValue + mScrollOffset;
            endPosition = maxValue + mScrollOffset;
            if (endPosition < 3000) {
                endPosition = 3000;
            }

            switch (action) {
                // 用户的手指抬起时
                case MotionEvent.ACTION_UP:
                    if (mVideo != null) {
                        mVideo.pause();
                        mVideo.seekTo(startPosition);
                        mVideo.play();
                    }
                    break;
                // 拖动操作移动视图
                case MotionEvent.ACTION_MOVE:
                    if (mThumbnailSlider.getVisibility() == View.VISIBLE) {
                        mThumbnailSlider.setVisibility(View.GONE);
                    }
                    // 暂停播放，用户正在拖动
                    if (mVideo != null && mVideo.isPlaying()) {
                        mVideo.pause();
                    }
                    break;
                default:
                    break;
            }
            mRangeSeekBar.updateRange(startPosition, endPosition);
        }
    };

    /**
     * A static class holding only a weak reference, so queued messages, such as the repeating
     * tick, do not keep a destroyed activity alive. Each case acts only while the activity is
     * still reachable.
     */
    static class TrimMessageHandler extends Handler {
        /**
         * Use WeakReference to avoid memory leaks
         */
        private WeakReference<VideoTrimActivity> activityRef;

        TrimMessageHandler(VideoTrimActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        interface MessageCode {

            /**
             * 进度
             */
            int PROGRESS_TICK = 0x00;

            /**
             * 添加缩略图
             */
            int THUMBNAIL_ADDED = 0x01;

            int RESERVED = 0x02;

            /**
             * 滚动到播放位置的时间离0点的时间
             */
            int SCROLL_TO_PLAYHEAD = 0x03;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only reschedules itself 1000 ms later. The chain ends when resetPlayback or
                // onPlayerStop clears all messages.
                case MessageCode.PROGRESS_TICK:
                    if (activityRef != null && activityRef.get() != null) {
                        Message message = obtainMessage();
                        message.what = MessageCode.PROGRESS_TICK;
                        message.obj = MessageCode.PROGRESS_TICK;
                        sendMessageDelayed(message, 1000);
                    }
                    break;
                case MessageCode.THUMBNAIL_ADDED:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MessageCode.SCROLL_TO_PLAYHEAD:
                    if (activityRef != null && activityRef.get() != null) {
                        long currentPosition = activityRef.get().mVideo.getCurrentPosition();
                        // Each thumbnail stands for one second, so a position of 7300 ms scrolls
                        // to item 7.
                        activityRef.get().mThumbnail.scrollToPosition((int) (currentPosition / 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts this activity for the given video file.
     */
    public static void start(Activity activity, String path) {
        // Logs and returns without starting anything when the path is empty, missing or a
        // directory.
        if (TextUtils.isEmpty(path)) {
            Logger.t("Vidora").e("文件路径为空");
            return;
        }

        File file = new File(path);

        if (!file.exists() || file.isDirectory()) {
            Logger.t("Vidora").e("文件不存在或者文件是一个目录");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, file.getAbsolutePath());
        bundle.putString(EXTRA_NAME, file.getName());
        bundle.putString(EXTRA_DATETIME, FileUtils.formatTimestamp(file.lastModified()));

        Intent starter = new Intent(activity, VideoTrimActivity.class);
        starter.putExtras(bundle);
        // Started for a result under REQUEST_CODE, so the caller receives it in onActivityResult.
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * Returns pixels scrolled as the first visible index times that item's width, minus its left
     * edge. This assumes all items have the same width. For example, item 3, 100 px wide, with its
     * left edge at -40 gives 300 + 40 = 340. The result is 0 when there is no layout manager or
     * view.
     */
    private int getThumbnailScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mThumbnail.getLayoutManager();
        int position = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
        View view = layoutManager != null ? layoutManager.findViewByPosition(position) : null;

        return (position * (view != null ? view.getWidth() : 0)) - (view != null ? view.getLeft() : 0);
    }

    /**
     * Cancelling first keeps a single animator; then the slider animation and the position polling
     * start together.
     */
    private void startProgress() {
        cancelSeekAnimation();
        startSeekAnimation();
        mProgressHandler.post(mPositionCheckRunnable);
    }

    /**
     * Moves the slider linearly from the current playback point to the selection end, both
     * measured after mScrollOffset, over the remaining milliseconds. For example, with pixelsPerMs
     * 0.072, offset 0, position 5000 and end 15000, it goes from 360 px to 1080 px over 10000 ms.
     */
    private void startSeekAnimation() {
        if (mThumbnailSlider.getVisibility() == View.GONE) {
            mThumbnailSlider.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mThumbnailSlider.getLayoutParams();

        // 开始的位置
        int start = (int) ((mVideo.getCurrentPosition() - mScrollOffset) * pixelsPerMs);
        // 结束的位置
        int end = (int) ((endPosition - mScrollOffset) * pixelsPerMs);
        mAnimator = ValueAnimator.ofInt(start, end)
                .setDuration((endPosition - mScrollOffset) - (mVideo.getCurrentPosition() - mScrollOffset));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> VideoTrimActivity.this.onAnimationUpdate(params, animation));
        mAnimator.start();
    }

    private void onAnimationUpdate(FrameLayout.LayoutParams params, ValueAnimator animation) {
        params.leftMargin = (int) animation.getAnimatedValue();
        // Reassigning the params is what makes the view lay out again at the new margin.
        mThumbnailSlider.setLayoutParams(params);
    }

    private void cancelSeekAnimation() {
        mThumbnailSlider.clearAnimation();
        // The polling runnable is removed only while an animator is running.
        if (mAnimator != null && mAnimator.isRunning()) {
            mProgressHandler.removeCallbacks(mPositionCheckRunnable);
            mAnimator.cancel();
        }
    }

    private void checkPlaybackPosition() {
        // The player is released in onDestroy; stop polling then.
        if (mVideo == null) {
            return;
        }
        // Reaching the selection end loops back to the start. Until then the check re-posts itself
        // once a frame.
        if (mVideo.getCurrentPosition() >= endPosition) {
            if (mVideo != null) {
                mVideo.pause();
                mVideo.seekTo(startPosition);
                mVideo.play();
            }
        } else {
            mProgressHandler.postDelayed(mPositionCheckRunnable, 16);
        }
    }

    /**
     * 另存为到视频的名字
     */
    protected String buildOutputName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        String outputStorageName = null;
        String[] splitNames = new String[0];

        // A name without a dot keeps the whole name as its extension, because lastIndexOf returns
        // -1 and the substring then starts at 0.
        String name = file.getName().toLowerCase();
        try {
            // Uses the text after the last dot as the extension.
            splitNames = name.substring(name.lastIndexOf('.') + 1).split(Objects.requireNonNull(System.getProperty("line.separator")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        outputStorageName = sdf.format(calendar.getTime()) + "_cut." + splitNames[0];

        return outputStorageName;
    }

}
