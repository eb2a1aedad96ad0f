/*
 * Holds one client listener per playback event (prepared, completion, buffering, seek, video size,
 * error, info) and lets engine-specific subclasses report events through protected notify methods.
 * Each notify method does nothing when its listener is unset. Clients register listeners through
 * the final setters, while subclasses register themselves with their engine and call the matching
 * notify method from each engine callback. The start-on-prepared flag is shared state that
 * subclasses read in their prepared handler to begin playback automatically.
 */
package com.pelveren.xplayer;

public abstract class XMediaPlayer implements IXMediaPlayer {
    private final String TAG = XMediaPlayer.class.getSimpleName();

    /**
     * These have the same values as the same-named constants of android.media.MediaPlayer, so
     * codes forwarded from the Android engine can be compared with these constants directly.
     */
    static final int MEDIA_ERROR_UNKNOWN = 1;
    static final int MEDIA_ERROR_SERVER_DIED = 100;
    static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    static final int MEDIA_ERROR_MALFORMED = -1007;
    static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    static final int MEDIA_ERROR_TIMED_OUT = -110;
    static final int MEDIA_ERROR_IO = -1004;

    /**
     * The info codes likewise equal android.media.MediaPlayer's MEDIA_INFO values of the same
     * names.
     */
    static final int MEDIA_INFO_UNKNOWN = 1;
    static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    static final int MEDIA_INFO_BUFFERING_START = 701;
    static final int MEDIA_INFO_BUFFERING_END = 702;
    static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    static final int MEDIA_INFO_METADATA_UPDATE = 802;
    static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;


    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * The subclasses' prepared handlers read this and call play() right after notifying the
     * prepared listener when it is true. With the default false, the client must start playback
     * itself.
     */
    protected boolean mStartOnPrepared = false;

    protected XMediaPlayer() {

    }
    public void setStartOnPrepared(boolean enable) {
        mStartOnPrepared = enable;
    }

    public boolean isStartOnPrepared() {
        return mStartOnPrepared;
    }

    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Subclasses call this from release() so that no event reaches the client afterwards.
     * Listeners set later are stored again as usual.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
    }
    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
    }
    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
    }
    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) mOnSeekCompleteListener.onSeekComplete(this);
    }
    /**
     * sarNum and sarDen give the sample aspect ratio when the engine reports one. A subclass whose
     * engine has none passes 0 for both.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null) mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }
    /**
     * Returns false when no listener is set or the listener declines the event, so the subclass
     * can hand this back to its engine as not handled.
     */
    protected final boolean notifyOnError(int what, int extra) {
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }
    protected final boolean notifyOnInfo(int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }
}
