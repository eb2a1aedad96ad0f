/*
 * Turns an input video into an output file by chaining a decoder, an optional drawing filter and a
 * muxing encoder, and reports progress, completion and errors to one listener. Callers set the
 * input (which also sets the decoder source) and the output, then call prepareAsync(); the
 * decoder's onPrepared callback reads the stream parameters, configures the encoder and muxer and
 * posts MSG_PREPARED, after which start() runs decoding. The decoder callbacks push audio samples
 * into the audio encoder and drain the video encoder into the muxer. Results reach the listener
 * only through a handler bound to the looper captured in the constructor.
 */
package com.pelveren.media2.watermark;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.media2.util.Tag;
import com.pelveren.media2.watermark.decode.XMovieDecoder;
import com.pelveren.media2.watermark.filter.XMovieFilter;

import java.nio.Buffer;

import unnamed.CodecSupport;
import unnamed.MediaMuxerEncoder;

public class XWaterMark {
    /**
     * Callbacks run on the handler's looper thread; onError receives a message's arg1 as type and
     * arg2 as reason.
     */
    public interface WaterMarkProcessListener {
        void onPrepared(XWaterMark waterMark);

        void onComplete(XWaterMark waterMark);
        void onError(XWaterMark waterMark, int type, int reason);
    }

    static {
        // The native library is loaded once, when the class initializes, before any instance
        // exists.
        System.loadLibrary("watermark");
    }

    /**
     * handler message types
     */
    private static final int MSG_PREPARED = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;

    // message handler
    private MessageHandler handler = null;

    /**
     * May stay null; each handler case checks it first, so events sent without a listener are
     * dropped.
     */
    private WaterMarkProcessListener processListener = null;

    /**
     * Stays null until setFilter is called; while it is null, the init, draw and destroy steps in
     * the decoder callbacks are skipped.
     */
    private XMovieFilter filter;
    private XMovieDecoder decoder;
    private MediaMuxerEncoder encoder;

    /**
     * Both paths must be non-empty for prepareAsync to act; outputPath is read later in onPrepared
     * to create the muxer.
     */
    private String inputPath;
    private String outputPath;

    public XWaterMark() {
        if (!isSupported()) {
            return;
        }

        // Messages are delivered on the constructing thread's looper if it has one, otherwise on
        // the main looper; with neither, handler stays null and no listener event is ever sent.
        Looper myLooper = Looper.myLooper();
        if (null != myLooper) {
            handler = new MessageHandler(this, myLooper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (null != mainLooper) {
                handler = new MessageHandler(this, mainLooper);
            } else {
                handler = null;
            }
        }

        // The two anonymous listeners are field initializers, so they already exist when the
        // constructor body runs and can be attached here.
        decoder = new XMovieDecoder();
        decoder.listener = decoderListener;

        encoder = new MediaMuxerEncoder();
        encoder.listener = encoderListener;
    }

    public void setFilter(XMovieFilter filter) {

        if (!isSupported()) {
            return;
        }

        // A null argument is replaced by a default XMovieFilter, so after this call the filter
        // field is not null.
        if (filter == null) {
            filter = new XMovieFilter();
        }

        this.filter = filter;
    }


    public void setWaterMarkProcessListener(WaterMarkProcessListener l) {

        if (!isSupported()) {
            return;
        }

        processListener = l;
    }

    public float getProcess() {
        // Gives -1 only when there is no encoder; otherwise it is the encoder's progress, which
        // onPrepared resets to 0 for each run.
        return encoder == null ? -1.0f : encoder.progress;
    }

    public void setInput(String input) {
        if (!isSupported()) {
            return;
        }

        inputPath = input;
        // The source goes to the decoder at once rather than at prepare time.
        decoder.n_set_source(input);
    }

    public void setOutput(String output) {
        if (!isSupported()) {
            return;
        }

        outputPath = output;
    }

    public void prepareAsync() {
        if (!isSupported()) {
            return;
        }

        // Missing paths make this a silent no-op: neither onPrepared nor onError will follow.
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            return;
        }

        if (null != decoder) {
            // Returns at once; the outcome arrives in decoderListener.onPrepared, which posts
            // MSG_PREPARED or MSG_ERROR.
            decoder.n_prepare_async();
        }
    }

    public void start() {

        if (!isSupported()) {
            return;
        }

        if (null != decoder) {
            // Expected after onPrepared, since the encoder and muxer are configured there.
            decoder.n_start();
        }
    }

    public void stop() {

        // Pending listener messages are dropped first, so a prepare or error queued before stop is
        // not delivered afterwards.
        clearMessages();

        if (!isSupported()) {
            return;
        }

        if (null != encoder) {
            encoder.stop();
        }

        if (null != decoder) {
            decoder.n_stop();
        }
    }

    public void reset() {

        // Unlike stop, the decoder is reset; the next onPrepared resets the encoder's per-run
        // fields, so prepareAsync can be called again.
        clearMessages();

        if (!isSupported()) {
            return;
        }

        if (null != encoder) {
            encoder.stop();
        }

        if (null != decoder) {
            decoder.n_reset();
        }
    }

    public void release() {

        if (!isSupported()) {
            return;
        }

        // stop all process
        if (null != encoder) {
            encoder.stop();
        }

        if (null != decoder) {
            // The decoder's own handler is emptied and dropped before n_release, and its listener
            // is detached, so queued decoder events do not run against released state.
            if (null != decoder.eventHandler) {
                decoder.eventHandler.removeCallbacksAndMessages(null);
                decoder.eventHandler = null;
            }
            decoder.n_release();
            decoder.listener = null;
        }

        clearMessages();
        // With handler null, every later callback skips posting its message.
        handler = null;
    }

    /**
     * MessageHandler
     */
    final class MessageHandler extends Handler {

        /**
         * Passed to each listener callback so the listener knows which instance reported.
         */
        private XWaterMark owner;

        public MessageHandler(XWaterMark owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {

            // For MSG_ERROR, arg1 is the error type and arg2 the reason; errors raised by this
            // class itself use type 0.
            switch (msg.what) {
                case MSG_PREPARED: {
                    if (null != processListener)
                        processListener.onPrepared(owner);
                    break;
                }

                case MSG_COMPLETE: {
                    if (null != processListener)
                        processListener.onComplete(owner);
                    break;
                }

                case MSG_ERROR: {
                    if (null != processListener)
                        processListener.onError(owner, msg.arg1, msg.arg2);
                    break;
                }

                default: {
                    Logger.t(Tag.TAG).e("unknow event type");
                    break;
                }
            }
        }
    }

    /**
     * A codec or muxer that throws stays failed, so encoding stops (the loops and the audio thread
     * see stopped) and the error is reported once; stop() or release() then frees the codecs.
     */
    private void abortEncode() {
        if (!encoder.stopped) {
            encoder.stopped = true;
            if (null != handler) {
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, 0, -5));
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending message and callback of this handler.
     */
    private void clearMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * These callbacks never call processListener directly; each result is posted through handler.
     */
    private XMovieDecoder.DecoderListener decoderListener = new XMovieDecoder.DecoderListener() {

        @Override
        public final void onPrepared(XMovieDecoder decoder) {

            if (null != encoder) {

                // Stream parameters are read before the support checks because the encoder
                // configuration below needs them.
                final int audioSampleRate = decoder.n_get_audio_samplerate();
                final int audioChannelCount = decoder.n_get_audio_nbchannels();
                final long audioBitrate = decoder.n_get_audio_bitrate();

                final int width = decoder.n_get_video_width();
                final int height = decoder.n_get_video_height();
                final float fps = decoder.n_get_video_fps();
                final long videoBitrate = decoder.n_get_video_bitrate();
                final long duration = decoder.n_get_movie_duration();

                final String videoCodecName = decoder.videoCodecName;

                final int status;
                // Status codes sent as arg2 of MSG_ERROR with arg1 set to 0: -1 means no muxer
                // support, -2 means the video codec is unsupported, -3 means neither the audio nor
                // the video encoder could be prepared, and -4 means the muxer failed to open the
                // output. -5 follows later when an encoder or the muxer fails while encoding.
                if (!CodecSupport.isMuxerSupported()) {
                    Logger.t(Tag.TAG).e("muxer not support");
                    status = -1;
                } else if (!TextUtils.isEmpty(videoCodecName) && !CodecSupport.isCodecSupported(videoCodecName, true)) {
                    Logger.t(Tag.TAG).e("muxer: video codec: %s not support", videoCodecName);
                    status = -2;
                } else {
                    // Each stream is configured on its own and a failed one is just left out; for
                    // example, a video with no audio track gives hasAudio false but still reaches
                    // status 0 if the muxer opens. Only both failing is an error.
                    encoder.hasAudio = encoder.configureAudio(audioSampleRate, audioChannelCount, audioBitrate);
                    encoder.hasVideo = encoder.configureVideo(width, height, fps, videoBitrate);
                    if (!encoder.hasAudio && !encoder.hasVideo) {
                        status = -3;
                    } else if (!encoder.createMuxer(outputPath)) {
                        status = -4;
                    } else {
                        // Per-run state is reset here so that a second prepare after a reset
                        // starts clean. lastTimeUs is set to -1 to mark that no sample has
                        // been written yet.
                        encoder.stopped = false;
                        encoder.endOfStream = false;
                        encoder.duration = duration;
                        encoder.lastTimeUs = -1L;
                        encoder.progress = 0.0f;
                        Logger.t(Tag.TAG).i("media duration: %d", duration);
                        if (duration <= 0L) {
                            Logger.t(Tag.TAG).d("media duration is 0 or a negative number, progress cannot be calculated");
                        }
                        // A thread is started only when audio exists and none is set yet, so a
                        // repeated prepare does not start a second one while audioThread is still
                        // held.
                        if (encoder.hasAudio && encoder.audioThread == null) {
                            encoder.audioThread = new MediaMuxerEncoder.AudioEncodeThread(encoder);
                            encoder.audioThread.start();
                        }
                        status = 0;
                    }
                }

                // One message goes out per onPrepared when handler exists: MSG_ERROR with arg1 0
                // and the status, or MSG_PREPARED.
                if (0 != status) {
                    if (null != handler) {
                        handler.sendMessage(handler.obtainMessage(MSG_ERROR, 0, status));
                    }
                } else {
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_PREPARED);
                    }
                }
            }
        }

        @Override
        public final void onReset() {
        }

        @Override
        public final Surface getSurface() {
            // Gives the decoder the encoder's input surface, or null without an encoder.
            if (null != encoder) {
                return encoder.inputSurface;
            }

            return null;
        }

        @Override
        public final void onVideoSizeChanged(int width, int height) {
            // The filter is sized from the decoded video dimensions before any frame is drawn.
            if (null != filter) {
                filter.init(width, height);
            }
        }

        @Override
        public final void onAudioData(final byte[] data, int length, final long timestampUS) {
            // Each call queues at most one buffer and returns. Input slots are polled with a 1000
            // microsecond (1 ms) timeout; for normal data a missing slot retries the loop, while
            // for end of stream the inner loop keeps polling until a slot appears or encoding
            // stops. Once audioEos is true, later calls skip the loop.
            if (null != encoder && encoder.hasAudio) {
                // a zero length marks the end of the audio stream
                while (!encoder.stopped && !encoder.audioEos) {
                    encoder.audioEos = length == 0;
                    try {
                        encoder.audioInputIndex = encoder.audioEncoder.dequeueInputBuffer(1000L);
                        if (encoder.audioEos) {
                            while (encoder.audioInputIndex < 0) {
                                if (encoder.stopped) {
                                    return;
                                }
                                encoder.audioInputIndex = encoder.audioEncoder.dequeueInputBuffer(1000L);
                            }
                        } else if (encoder.audioInputIndex < 0) {
                            continue;
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            encoder.audioInputBuffer = encoder.audioEncoder.getInputBuffers()[encoder.audioInputIndex];
                        } else {
                            encoder.audioInputBuffer = encoder.audioEncoder.getInputBuffer(encoder.audioInputIndex);
                        }
                        if (encoder.audioInputBuffer == null) {
                            continue;
                        }

                        ((Buffer) encoder.audioInputBuffer).clear();
                        if (length == 0) {
                            encoder.audioEncoder.queueInputBuffer(encoder.audioInputIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            return;
                        }
                        // A length larger than the buffer's space makes put throw, which the catch
                        // turns into abortEncode.
                        encoder.audioInputBuffer.put(data, 0, length);
                        encoder.audioEncoder.queueInputBuffer(encoder.audioInputIndex, 0, length, timestampUS, 0);
                        return;
                    } catch (Exception e) {
                        Logger.t(Tag.TAG).e(e, "catch an exception while enqueue audio samples");
                        // abortEncode sets stopped, so the while condition ends the loop after a
                        // failure instead of retrying.
                        abortEncode();
                    }
                }
            }
        }

        @Override
        public final void onVideoFrame(final int textureId, final long timestampUS) {

            // A timestamp of -1 marks the end of video and is not drawn.
            if (null != filter && timestampUS != -1L) {
                filter.draw(textureId, timestampUS);
            }
        }

        @Override
        public final void onVideoTime(final long timestampUS) {

            // Called after each frame to drain encoded video into the muxer; it blocks, polling at
            // 1 ms, until at least one output buffer has been handled or encoding stops, then
            // returns on the next empty poll.
            if (null != encoder) {

                // -1 means there are no more frames
                if (timestampUS == -1L) {
                    // End of input is only signalled once the video encoder has started; a failure
                    // here is logged and draining continues.
                    if (encoder.hasVideo && encoder.videoEncoderStarted && encoder.videoEncoder != null) {
                        try {
                            encoder.videoEncoder.signalEndOfInputStream();
                        } catch (Exception e) {
                            Logger.t(Tag.TAG).e(e, "catch an exception while signal video stream end");
                        }
                    }
                }

                if (encoder.hasVideo) {
                    boolean drained = false;
                    drainLoop:
                    while (!encoder.stopped) {
                        try {
                            encoder.videoOutputIndex = encoder.videoEncoder.dequeueOutputBuffer(encoder.videoBufferInfo, 1000L);
                            if (encoder.videoOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                if (drained) {
                                    return;
                                }
                                continue;
                            }

                            if (encoder.videoOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                Logger.t(Tag.TAG).i("muxer: video output format changed!");
                                // On a format change the video track is added, then under
                                // trackLock the loop waits until the audio track exists when audio
                                // is present. Whichever side gets here first waits, the muxer is
                                // started once, and notifyAll wakes the other side before draining
                                // resumes. If encoding stops while waiting, the continue falls to
                                // the loop condition and exits.
                                encoder.videoTrackIndex = encoder.muxer.addTrack(encoder.videoEncoder.getOutputFormat());
                                // the muxer can only start once the audio track is added as well
                                synchronized (MediaMuxerEncoder.trackLock) {
                                    encoder.videoTrackAdded = true;
                                    while (!encoder.stopped) {
                                        if (encoder.hasAudio && !encoder.audioTrackAdded) {
                                            try {
                                                Logger.t(Tag.TAG).e("muxer: waiting for audio track added");
                                                MediaMuxerEncoder.trackLock.wait();
                                            } catch (InterruptedException e) {
                                                Logger.t(Tag.TAG).e(e, "muxer: catch an exception while waiting for audio track added");
                                            }
                                            continue;
                                        }
                                        if (!encoder.muxerStarted) {
                                            encoder.muxer.start();
                                            encoder.muxerStarted = true;
                                            Logger.t(Tag.TAG).i("muxer: muxer start in video encode thread");
                                        }
                                        MediaMuxerEncoder.trackLock.notifyAll();
                                        continue drainLoop;
                                    }
                                    Logger.t(Tag.TAG).d("muxer: abort while waiting for audio track added");
                                    continue;
                                }
                            }

                            // Any other negative status ends this drain pass.
                            if (encoder.videoOutputIndex < 0) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                encoder.videoOutputBuffer = encoder.videoEncoder.getOutputBuffers()[encoder.videoOutputIndex];
                            } else {
                                encoder.videoOutputBuffer = encoder.videoEncoder.getOutputBuffer(encoder.videoOutputIndex);
                            }

                            if (encoder.videoOutputBuffer != null) {
                                // The end-of-stream flag finishes the run through markEndOfStream
                                // instead of writing a sample.
                                if ((encoder.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    Logger.t(Tag.TAG).e("muxer: reach end of video stream, encode finish");
                                    encoder.markEndOfStream();
                                } else if (timestampUS >= 0L) {
                                    ((Buffer) encoder.videoOutputBuffer).position(encoder.videoBufferInfo.offset);
                                    ((Buffer) encoder.videoOutputBuffer).limit(encoder.videoBufferInfo.offset + encoder.videoBufferInfo.size);
                                    // The sample's time is replaced by the decoder timestamp: a
                                    // frame reported at 2000000 µs is written at 2000000 µs and
                                    // progress is updated with that value.
                                    encoder.videoBufferInfo.presentationTimeUs = timestampUS;
                                    if (!encoder.muxerStarted) {
                                        // Samples that arrive before the muxer has started are
                                        // dropped, not buffered.
                                        Logger.t(Tag.TAG).d("muxer has not start");
                                    } else {
                                        encoder.muxer.writeSampleData(encoder.videoTrackIndex, encoder.videoOutputBuffer, encoder.videoBufferInfo);
                                        encoder.updateProgress(encoder.videoBufferInfo.presentationTimeUs);
                                    }
                                }
                                ((Buffer) encoder.videoOutputBuffer).clear();
                            }
                            // Every dequeued buffer is released, including ones not written, such
                            // as non-final buffers seen while ending with timestampUS -1.
                            encoder.videoEncoder.releaseOutputBuffer(encoder.videoOutputIndex, false);
                            drained = true;
                        } catch (Exception e) {
                            Logger.t(Tag.TAG).e(e, "video encode thread catch an exception");
                            abortEncode();
                        }
                    }
                }
            }
        }

        @Override
        public final void onVideoEnd() {
            if (null != filter) {
                // Frees the filter's drawing resources once the decoder reports the end of video.
                filter.destroy();
            }
        }

        @Override
        public final void onCompletion(XMovieDecoder decoder) {
            Logger.t(Tag.TAG).i("media decode complete");
            // The end of decoding only stops the decoder; MSG_COMPLETE comes from the encoder's
            // onFinished, once muxing ends.
            decoder.n_stop();
        }

        @Override
        public final void onEvent(int type, int reason) {
            Logger.t(Tag.TAG).e("decode error, event type: %d, detail: %d", type, reason);

            if (null != handler) {
                // The decoder's type and reason pass through unchanged as arg1 and arg2.
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, type, reason));
            }
        }
    };

    private MediaMuxerEncoder.EncodeListener encoderListener = new MediaMuxerEncoder.EncodeListener() {

        @Override
        public final void onFinished(MediaMuxerEncoder encoder) {

            Logger.t(Tag.TAG).i("media muxer complete");

            // The encoder is stopped before MSG_COMPLETE is posted.
            encoder.stop();

            if (null != handler) {
                handler.sendEmptyMessage(MSG_COMPLETE);
            }
        }

        @Override
        public final void onProgress(int type, int reason) {
            Logger.t(Tag.TAG).e("muxer error, event type: %d, detail: %d", type, reason);

            if (null != handler) {
                // This callback is handled as an error report: its type and reason go out as
                // MSG_ERROR arg1 and arg2.
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, type, reason));
            }
        }
    };

    private static boolean isSupported() {
        // Returns true unconditionally, so every isSupported guard in this class passes.
        return true;
    }
}
