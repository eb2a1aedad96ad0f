package com.pelveren.media2.watermark.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.media2.util.Tag;

import java.lang.ref.WeakReference;

/**
 * Java side of the native movie decoder in the "watermark" library (loaded by XWaterMark). The
 * native decoder demuxes and decodes the source on its own threads: it renders every video frame
 * into a GL_TEXTURE_2D of its EGL context, whose window surface is the listener's getSurface(),
 * and hands each frame, its time and the decoded PCM audio straight to the listener on its
 * threads (getSurface, onVideoSizeChanged, onVideoFrame, onVideoTime, onAudioData, onVideoEnd).
 * State changes (prepared, completion, reset, error) come through postEventFromNative and reach
 * the listener on the looper that created the decoder.
 */
public class XMovieDecoder {

    /**
     * Event codes posted by the native decoder.
     */
    private static final int EVENT_PREPARED = 1;
    /**
     * These values must match the codes the native decoder posts. Any other code is only logged.
     */
    private static final int EVENT_COMPLETION = 2;
    private static final int EVENT_RESET = 3;
    private static final int EVENT_ERROR = 100;

    /**
     * Receives the decoder's output and events.
     */
    public interface DecoderListener {

        void onPrepared(XMovieDecoder decoder);

        void onReset();

        /**
         * The surface the decoder's EGL context draws each frame to.
         */
        Surface getSurface();

        void onVideoSizeChanged(int width, int height);

        /**
         * A length of 0 marks the end of the audio.
         */
        void onAudioData(byte[] data, int length, long timestampUs);

        void onVideoFrame(int textureId, long timestampUs);

        /**
         * Called after each frame is drawn; -1 marks the end of the video.
         */
        void onVideoTime(long timestampUs);

        void onVideoEnd();

        void onCompletion(XMovieDecoder decoder);

        void onEvent(int type, int reason);
    }

    /**
     * The native threads call the listener directly, while events read it on the looper. Set to
     * null, it stops all event callbacks.
     */
    public DecoderListener listener;
    public Handler eventHandler;
    /**
     * Codec of the source's video stream, set by the native decoder once it is prepared.
     */
    public String videoCodecName;

    public XMovieDecoder() {
        // A decoder created on a thread without a looper has its events delivered on the main
        // thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        eventHandler = new EventHandler(this, looper);
    }

    public native void n_set_source(String path);

    public native void n_prepare_async();

    public native void n_start();

    public native void n_stop();

    public native void n_reset();

    public native void n_release();

    public native int n_get_audio_samplerate();

    public native int n_get_audio_nbchannels();

    public native long n_get_audio_bitrate();

    public native int n_get_video_width();

    public native int n_get_video_height();

    public native float n_get_video_fps();

    public native long n_get_video_bitrate();

    /**
     * In microseconds.
     */
    public native long n_get_movie_duration();

    /**
     * Called by the native decoder from its threads.
     */
    private void postEventFromNative(int what, int arg1, int arg2) {
        // Read once into a local, so a concurrent change to eventHandler cannot happen between the
        // null check and the send.
        Handler handler = eventHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
        }
    }

    static final class EventHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a dropped decoder alive.
         */
        private final WeakReference<XMovieDecoder> decoderRef;

        EventHandler(XMovieDecoder decoder, Looper looper) {
            super(looper);
            decoderRef = new WeakReference<>(decoder);
        }

        @Override
        public void handleMessage(Message msg) {
            XMovieDecoder decoder = decoderRef.get();
            // Events that arrive after the decoder is collected or the listener is cleared are
            // dropped.
            if (decoder == null || decoder.listener == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_PREPARED:
                    decoder.listener.onPrepared(decoder);
                    break;
                case EVENT_COMPLETION:
                    decoder.listener.onCompletion(decoder);
                    break;
                case EVENT_RESET:
                    decoder.listener.onReset();
                    break;
                case EVENT_ERROR:
                    // For errors, arg1 and arg2 reach the listener as type and reason.
                    decoder.listener.onEvent(msg.arg1, msg.arg2);
                    break;
                default:
                    Logger.t(Tag.TAG).e("decoder: unknown event %d", msg.what);
                    break;
            }
        }
    }
}
