/*
 * Encodes AAC audio and H.264 video with MediaCodec and writes both into one MPEG-4 file through
 * MediaMuxer. prepare configures whichever encoders start and creates the muxer; when audio is
 * present it also starts an AudioEncodeThread that drains the audio encoder. writeAudioSamples
 * feeds PCM into the audio encoder, and drainVideoEncoder pulls output from the surface-fed video
 * encoder. MediaMuxer can start only after every track is added, so the audio thread and the video
 * drain meet on trackLock, and whichever adds its track last starts the muxer. The two stream ends
 * are paired under stateLock, so finishProgress runs once both are done; stop wakes all waiters,
 * joins the audio thread and releases everything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class MediaMuxerEncoder {

    /**
     * Timeout in microseconds (1 ms) for every dequeue, so polling loops recheck stopped often.
     */
    private static final long DEQUEUE_TIMEOUT_US = 1000;
    private static final int MSG_FINISHED = 0;
    private static final int MSG_PROGRESS = 1;
    /**
     * Shared by the audio thread and the video drain to add tracks and start the muxer. Both sides
     * wait on it, so stop() notifies it to release any waiter.
     */
    public static final Object trackLock = new Object();

    /**
     * Drains the audio encoder on its own thread and writes encoded AAC samples into the muxer. It
     * reaches the encoder only through a weak reference and clears that reference on exit.
     */
    public static class AudioEncodeThread extends Thread {


        private WeakReference<MediaMuxerEncoder> muxerRef;

        private int audioTrackIndex = -1;
        /**
         * Set once the encoder emits its end-of-stream buffer. Exiting also needs the outer
         * audioEos, which is set when the end marker is queued.
         */
        private boolean audioEos = false;
        private int audioBufferIndex = -1;
        private ByteBuffer audioOutputBuffer = null;

        public AudioEncodeThread(MediaMuxerEncoder muxer) {
            this.setName(AudioEncodeThread.class.getSimpleName());
            this.muxerRef = new WeakReference<>(muxer);
        }

        /**
         * Dequeues at most one output buffer per pass until stopped or both end flags hold. An
         * exception only costs the current pass.
         */
        @Override
        public void run() {
            super.run();
            while (true) {
                // Checked at the top of each pass, so after stop() the loop ends within about one
                // dequeue timeout.
                if (muxerRef.get().stopped) {
                    Logger.t("Media2").i("muxer: audio encode thread exit success");
                    break;
                }
                // Exits only once the encoder has emitted its end buffer and the input side has
                // queued the end marker.
                if (audioEos) {
                    if (muxerRef.get().audioEos) {
                        Logger.t("Media2").i("muxer: reach end of audio stream, encode finish");
                        // The first stream to end sets endOfStream, and the second sees it set and
                        // calls finishProgress. Without video, the audio end finishes at once.
                        synchronized (muxerRef.get().stateLock) {
                            if (muxerRef.get().hasVideo) {
                                if (muxerRef.get().endOfStream) {
                                    muxerRef.get().finishProgress();
                                } else {
                                    muxerRef.get().endOfStream = true;
                                }
                            } else {
                                muxerRef.get().endOfStream = true;
                                muxerRef.get().finishProgress();
                            }
                        }
                        break;
                    }
                }
                try {
                    audioBufferIndex = muxerRef.get().audioEncoder.dequeueOutputBuffer(muxerRef.get().audioBufferInfo, DEQUEUE_TIMEOUT_US);
                    if (audioBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.t("Media2").i("muxer: audio output format changed");
                        // The track is added before waiting, because MediaMuxer needs every track
                        // added before start().
                        audioTrackIndex = muxerRef.get().muxer.addTrack(muxerRef.get().audioEncoder.getOutputFormat());
                        // If video exists but has not added its track yet, this waits. Otherwise
                        // it starts the muxer if it is not running and wakes the video side. A
                        // stopped flag breaks the wait after stop() notifies.
                        synchronized (trackLock) {
                            muxerRef.get().audioTrackAdded = true;
                            while (true) {
                                if (muxerRef.get().stopped) {
                                    Logger.t("Media2").d("muxer: abort while waiting for video track added");
                                    break;
                                }
                                if (muxerRef.get().hasVideo && !muxerRef.get().videoTrackAdded) {
                                    try {
                                        Logger.t("Media2").i("muxer: waiting for video track added");
                                        trackLock.wait();
                                    } catch (InterruptedException e) {
                                        Logger.t("Media2").e(e, "muxer: catch exception while waiting for video track added");
                                    }
                                    continue;
                                } else if (!muxerRef.get().muxerStarted) {
                                    muxerRef.get().muxer.start();
                                    muxerRef.get().muxerStarted = true;
                                    Logger.t("Media2").i("muxer start in audio encode thread");
                                }
                                trackLock.notifyAll();
                                break;
                            }
                        }
                    } else if (audioBufferIndex >= 0) {
                        // Before Lollipop the output buffer comes from the buffer array; later it
                        // is fetched by index.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            audioOutputBuffer = muxerRef.get().audioEncoder.getOutputBuffers()[audioBufferIndex];
                        } else {
                            audioOutputBuffer = muxerRef.get().audioEncoder.getOutputBuffer(audioBufferIndex);
                        }
                        if (audioOutputBuffer != null) {
                            // The end buffer is not written; only its flag is recorded.
                            if ((muxerRef.get().audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                audioEos = true;
                            } else {
                                // Limits the buffer to the valid bytes, offset up to offset +
                                // size, before writing.
                                audioOutputBuffer.position(muxerRef.get().audioBufferInfo.offset);
                                audioOutputBuffer.limit(muxerRef.get().audioBufferInfo.offset + muxerRef.get().audioBufferInfo.size);
                                // Samples produced before the muxer starts are dropped, not held
                                // back.
                                if (!muxerRef.get().muxerStarted) {
                                    Logger.t("Media2").d("muxer has not start");
                                } else {
                                    muxerRef.get().muxer.writeSampleData(audioTrackIndex, audioOutputBuffer, muxerRef.get().audioBufferInfo);
                                    muxerRef.get().updateProgress(muxerRef.get().audioBufferInfo.presentationTimeUs);
                                }
                            }
                            // clear() resets only position and limit before the buffer goes back
                            // to the encoder.
                            audioOutputBuffer.clear();
                        }
                        // The buffer is returned to the encoder on every path, including the end
                        // buffer and dropped samples.
                        muxerRef.get().audioEncoder.releaseOutputBuffer(audioBufferIndex, false);
                    }
                } catch (Exception e) {
                    // The exception is logged and the loop polls again on the next pass.
                    Logger.t("Media2").e(e, "audio encode thread catch exception");
                }
            }
            // Drops references so the outer encoder is no longer reachable from this thread.
            audioOutputBuffer = null;
            if (muxerRef != null) {
                muxerRef.clear();
                muxerRef = null;
            }
        }

        /**
         * Performs one dequeue-and-write step with the same logic as the body of run(), without
         * the loop or the exit checks.
         */
        @SuppressLint("WrongConstant")
        private void drainOnce() {
            try {
                audioBufferIndex = muxerRef.get().audioEncoder.dequeueOutputBuffer(muxerRef.get().audioBufferInfo, DEQUEUE_TIMEOUT_US);
                if (audioBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.t("Media2").i("muxer: audio output format changed");
                    audioTrackIndex = muxerRef.get().muxer.addTrack(muxerRef.get().audioEncoder.getOutputFormat());
                    synchronized (trackLock) {
                        muxerRef.get().audioTrackAdded = true;
                        while (true) {
                            if (muxerRef.get().stopped) {
                                Logger.t("Media2").d("muxer: abort while waiting for video track added");
                                break;
                            }
                            if (muxerRef.get().hasVideo && !muxerRef.get().videoTrackAdded) {
                                try {
                                    Logger.t("Media2").i("muxer: waiting for video track added");
                                    trackLock.wait();
                                } catch (InterruptedException e) {
                                    Logger.t("Media2").e(e, "muxer: catch exception while waiting for video track added");
                                }
                                continue;
                            } else if (!muxerRef.get().muxerStarted) {
                                muxerRef.get().muxer.start();
                                muxerRef.get().muxerStarted = true;
                                Logger.t("Media2").i("muxer start in audio encode thread");
                            }
                            trackLock.notifyAll();
                            break;
                        }
                    }
                } else if (audioBufferIndex >= 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        audioOutputBuffer = muxerRef.get().audioEncoder.getOutputBuffers()[audioBufferIndex];
                    } else {
                        audioOutputBuffer = muxerRef.get().audioEncoder.getOutputBuffer(audioBufferIndex);
                    }
                    if (audioOutputBuffer != null) {
                        if ((muxerRef.get().audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            audioEos = true;
                        } else {
                            audioOutputBuffer.position(muxerRef.get().audioBufferInfo.offset);
                            audioOutputBuffer.limit(muxerRef.get().audioBufferInfo.offset + muxerRef.get().audioBufferInfo.size);
                            if (!muxerRef.get().muxerStarted) {
                                Logger.t("Media2").d("muxer has not start");
                            } else {
                                muxerRef.get().muxer.writeSampleData(audioTrackIndex, audioOutputBuffer, muxerRef.get().audioBufferInfo);
                                muxerRef.get().updateProgress(muxerRef.get().audioBufferInfo.presentationTimeUs);
                            }
                        }
                        audioOutputBuffer.clear();
                    }
                    muxerRef.get().audioEncoder.releaseOutputBuffer(audioBufferIndex, false);
                }
            } catch (Exception e) {
                Logger.t("Media2").e(e, "audio encode thread catch exception");
            }
        }

        /**
         * Same end-of-stream pairing under stateLock as in run().
         */
        private void finishAudio() {
            synchronized (muxerRef.get().stateLock) {
                if (muxerRef.get().hasVideo) {
                    if (muxerRef.get().endOfStream) {
                        muxerRef.get().finishProgress();
                    } else {
                        muxerRef.get().endOfStream = true;
                    }
                } else {
                    muxerRef.get().endOfStream = true;
                    muxerRef.get().finishProgress();
                }
            }
        }

        /**
         * Same cleanup as the end of run().
         */
        private void release() {
            audioOutputBuffer = null;
            if (muxerRef != null) {
                muxerRef.clear();
                muxerRef = null;
            }
        }
    }


    /**
     * onProgress receives a message's arg1 and arg2; onFinished receives this encoder once both
     * streams have ended.
     */
    public interface EncodeListener {
        void onProgress(int index, int progress);

        void onFinished(MediaMuxerEncoder muxer);
    }

    /**
     * Delivers events on the looper chosen in the constructor, so listener callbacks run on that
     * thread. It reads the outer listener at delivery time.
     */
    final class EventHandler extends Handler {
        private MediaMuxerEncoder mediaMuxerEncoder;

        public EventHandler(MediaMuxerEncoder mediaMuxerEncoder, Looper looper) {
            super(looper);
            this.mediaMuxerEncoder = mediaMuxerEncoder;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (listener != null) {
                        listener.onProgress(msg.arg1, msg.arg2);
                    }
                    break;
                case MSG_FINISHED:
                    if (listener != null) {
                        listener.onFinished(mediaMuxerEncoder);
                    }
                    break;
                default:
                    Logger.t("Media2").e("muxer: unknow event type");
                    break;
            }
        }
    }


    /**
     * May be null; events are then dropped when delivered.
     */
    public EncodeListener listener;
    private EventHandler handler = null;

    /**
     * volatile so the audio thread and the polling loops see stop() promptly.
     */
    public volatile boolean stopped = false;
    /**
     * Expected media length in the same unit as the presentation timestamps. Progress is computed
     * only while this is positive.
     */
    public long duration = -1L;
    public MediaMuxer muxer = null;
    /**
     * The track flags and muxerStarted are written under trackLock during the start rendezvous.
     */
    public boolean audioTrackAdded = false;
    public boolean videoTrackAdded = false;
    public boolean muxerStarted = false;

    public boolean hasAudio = false;
    public MediaCodec audioEncoder = null;
    private MediaFormat audioFormat = null;
    private MediaCodec.BufferInfo audioBufferInfo = null;
    private boolean audioEncoderStarted = false;
    /**
     * Set by writeAudioSamples when a zero-length chunk queues the end marker, and read by the
     * audio thread to decide when to exit.
     */
    public boolean audioEos = false;
    public int audioInputIndex = -1;
    public ByteBuffer audioInputBuffer = null;
    /**
     * Started by prepare only when audio is present; stop() joins it and clears this field.
     */
    public AudioEncodeThread audioThread = null;


    public int videoTrackIndex = -1;
    public boolean hasVideo = false;
    public MediaCodec videoEncoder = null;
    private MediaFormat videoFormat = null;
    /**
     * Created by configureVideo between configure and start; frames drawn into it become the video
     * encoder's input.
     */
    public Surface inputSurface = null;
    public MediaCodec.BufferInfo videoBufferInfo = null;
    public boolean videoEncoderStarted = false;
    public int videoOutputIndex = -1;
    public ByteBuffer videoOutputBuffer = null;


    /**
     * Guards the endOfStream pairing so finishProgress runs once for the two streams.
     */
    private final Object stateLock = new Object();
    /**
     * True once one of two streams has ended. With a single stream it is set and finished in the
     * same step.
     */
    public volatile boolean endOfStream = false;
    /**
     * Latest timestamp accepted so far; older timestamps do not move progress backwards.
     */
    public long lastTimeUs = -1L;
    /**
     * Percentage written by updateProgress. It goes above 100 if a timestamp passes duration, and
     * finishProgress sets it to exactly 100.
     */
    public float progress = 0;

    /**
     * Binds event delivery to the calling thread's looper, or to the main looper when the caller
     * has none.
     */
    public MediaMuxerEncoder() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }
    }

    private void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Progress is timeUs / duration * 100; for example, duration 10,000,000 and timeUs 2,500,000
     * give 25. The update is skipped when duration is not positive or the time is older than the
     * last accepted one, so interleaved audio and video stamps only move progress forward.
     */
    public final void updateProgress(long timeUs) {
        if (duration > 0 && timeUs >= lastTimeUs) {
            progress = timeUs * 1.0F / duration * 100.0F;
            lastTimeUs = timeUs;
        }
    }

    private float getProgress() {
        return progress;
    }

    /**
     * Sets 100 and posts MSG_FINISHED. The listener is called later on the handler's thread, not
     * inside this call.
     */
    private void finishProgress() {
        progress = 100;
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_FINISHED);
            handler.sendMessage(message);
        }
    }

    /**
     * Returns 0 on success, -1 if the platform muxer is unsupported, -2 if a named video codec is
     * unsupported, -3 if neither encoder started and -4 if the muxer cannot be created. Only a
     * non-empty videoCodec is checked, while the encoder used is always H.264. After a successful
     * setup it resets the run state, and it starts the audio thread only when audio is present and
     * no thread exists yet.
     */
    private int prepare(String videoCodec, int sampleRate, int channelCount, long audioBitrate, int width, int height, float videoFrameRate, long videoBitrate, long duration, String outputPath) {
        if (!CodecSupport.isMuxerSupported()) {
            Logger.t("Media2").e("muxer not support");
            return -1;
        }
        if (!TextUtils.isEmpty(videoCodec)) {
            boolean videoSupported = CodecSupport.isCodecSupported(videoCodec, true);
            if (!videoSupported) {
                Logger.t("Media2").e("muxer: video codec: %s not support", videoCodec);
                return -2;
            }
        }
        // Both encoders are attempted, and each flag reflects only whether that encoder started.
        hasAudio = configureAudio(sampleRate, channelCount, audioBitrate);
        hasVideo = configureVideo(width, height, videoFrameRate, videoBitrate);
        if (!hasAudio && !hasVideo) {
            return -3;
        }
        if (!createMuxer(outputPath)) {
            return -4;
        }

        stopped = false;
        endOfStream = false;
        this.duration = duration;
        lastTimeUs = -1L;
        progress = 0;

        Logger.t("Media2").i("media duration: %d", duration);
        // A non-positive duration does not fail setup; updateProgress then leaves progress at 0.
        if (duration <= 0) {
            Logger.t("Media2").d("media duration is 0 or a negative number, progress cannot be calculated");
        }

        if (hasAudio && audioThread == null) {
            audioThread = new AudioEncodeThread(this);
            audioThread.start();
        }

        return 0;
    }

    /**
     * Creates and starts an AAC-LC encoder, with constant bitrate on Lollipop and later. Returns
     * false and logs the error if creating, configuring or starting throws.
     */
    public final boolean configureAudio(int sampleRate, int channelCount, long audioBitrate) {
        audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) audioBitrate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        }
        audioBufferInfo = new MediaCodec.BufferInfo();
        try {
            audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            audioEncoderStarted = true;
            return true;
        } catch (Exception e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while configure audio encoder");
            return false;
        }
    }

    /**
     * Flushes and stops the encoder only if it was started, then releases it and resets the audio
     * state so a later prepare starts fresh.
     */
    private void releaseAudio() {
        if (audioEncoder != null) {
            if (audioEncoderStarted) {
                audioEncoder.flush();
                audioEncoder.stop();
                audioEncoderStarted = false;
            }
            audioEncoder.release();
            audioEncoder = null;
        }
        audioFormat = null;
        audioBufferInfo = null;
        audioEos = false;
        hasAudio = false;
        audioInputBuffer = null;
    }

    /**
     * Sets up an H.264 encoder fed from a Surface, with a keyframe every second, CBR and High
     * profile from Lollipop, and level 5.1 from M. MediaCodec requires the input surface to be
     * created after configure and before start, which is the order used here.
     */
    public final boolean configureVideo(int width, int height, float videoFrameRate, long videoBitrate) {
        videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) videoBitrate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) videoFrameRate);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel51);
        }
        videoBufferInfo = new MediaCodec.BufferInfo();
        // Any failure, such as a size the encoder does not support, leaves video out.
        try {
            videoEncoder = MediaCodec.createEncoderByType("video/avc");
            videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            videoEncoder.start();
            videoEncoderStarted = true;
            return true;
        } catch (Exception e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while configure video encoder");
            return false;
        }
    }

    private Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Releases the encoder before its input surface and clears hasVideo.
     */
    private void releaseVideo() {
        if (videoEncoder != null) {
            if (videoEncoderStarted) {
                videoEncoder.flush();
                videoEncoder.stop();
                videoEncoderStarted = false;
            }
            videoEncoder.release();
            videoEncoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        videoFormat = null;
        videoBufferInfo = null;
        hasVideo = false;
        videoOutputBuffer = null;
    }

    /**
     * Opens an MPEG-4 muxer at the given path; returns false and logs the error if the file cannot
     * be opened.
     */
    public final boolean createMuxer(String outputPath) {
        Logger.t("Media2").i("mxuer output path: %s", outputPath);
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (IOException e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while create muxer");
            return false;
        }
    }

    /**
     * Only a started muxer is stopped, and an exception from stop() is caught so release still
     * runs.
     */
    private void releaseMuxer() {
        if (muxer != null) {
            if (muxerStarted) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Logger.t("Media2").e(e, "muxer: catch an exception while stop muxer");
                }
            }
            muxer.release();
            muxer = null;
        }
        audioTrackAdded = false;
        videoTrackAdded = false;
        muxerStarted = false;
    }

    /**
     * The order matters: set stopped, wake both locks so no thread stays waiting, join the audio
     * thread so it stops using the encoder, release codecs and the muxer, then drop pending
     * events. If the join is interrupted, the thread reference is kept.
     */
    public final void stop() {
        stopped = true;
        synchronized (trackLock) {
            trackLock.notifyAll();
        }
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        if (audioThread != null) {
            try {
                audioThread.join();
                audioThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        releaseAudio();
        releaseVideo();
        releaseMuxer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Queues one PCM chunk into the audio encoder, polling until an input buffer frees up or
     * stop() is called. A length of 0 queues the end-of-stream marker instead, and later calls
     * then return at once.
     */
    private void writeAudioSamples(byte[] samples, int length, long presentationTimeUs) {
        if (!hasAudio) {
            return;
        }
        while (true) {
            if (!stopped) {
                if (audioEos) {
                    break;
                }
                // an empty sample marks the end of the audio stream
                audioEos = length == 0;
                try {
                    // For the end marker, the wait for a free buffer happens right here; for data,
                    // a miss restarts the outer loop, which rechecks stopped.
                    audioInputIndex = audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (audioEos) {
                        while (audioInputIndex < 0) {
                            if (stopped) {
                                return;
                            } else {
                                audioInputIndex = audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                            }
                        }
                    } else if (audioInputIndex < 0) {
                        continue;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        audioInputBuffer = audioEncoder.getInputBuffers()[audioInputIndex];
                    } else {
                        audioInputBuffer = audioEncoder.getInputBuffer(audioInputIndex);
                    }
                    if (audioInputBuffer == null) {
                        continue;
                    } else {
                        audioInputBuffer.clear();
                        if (length == 0) {
                            // The end marker carries no data and a time of 0.
                            audioEncoder.queueInputBuffer(audioInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        } else {
                            // A sample larger than the input buffer is cut to what it holds.
                            int size = Math.min(length, audioInputBuffer.remaining());
                            audioInputBuffer.put(samples, 0, size);
                            audioEncoder.queueInputBuffer(audioInputIndex, 0, size, presentationTimeUs, 0);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged and the loop retries the same chunk.
                    Logger.t("Media2").e(e, "catch an exception while enqueue audio samples");
                }
            } else {
                return;
            }
        }
    }

    /**
     * Tells the surface-fed encoder that no more frames will come; its end buffer then reaches
     * drainVideoEncoder.
     */
    private void signalVideoEnd() {
        if (hasVideo && videoEncoderStarted && videoEncoder != null) {
            try {
                videoEncoder.signalEndOfInputStream();
            } catch (Exception e) {
                Logger.t("Media2").e(e, "catch an exception while signal video stream end");
            }
        }
    }

    /**
     * Pulls encoded video and writes it, stamping every written buffer with the given
     * presentationTimeUs in place of the encoder's own time. It keeps polling while nothing has
     * come out yet. It returns at the first empty poll after at least one buffer, on any other
     * negative status, or when stopped. The format-change branch adds the video track and meets
     * the audio side on trackLock.
     */
    @SuppressLint("WrongConstant")
    private void drainVideoEncoder(long presentationTimeUs) {
        if (!hasVideo) {
            return;
        }
        boolean outputReceived = false;
        while (!stopped) {
            try {
                videoOutputIndex = videoEncoder.dequeueOutputBuffer(videoBufferInfo, DEQUEUE_TIMEOUT_US);
                if (videoOutputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (videoOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.t("Media2").i("muxer: video output format changed!");
                        videoTrackIndex = muxer.addTrack(videoEncoder.getOutputFormat());
                        synchronized (trackLock) {
                            videoTrackAdded = true;
                            while (true) {
                                if (!stopped) {
                                    // Starts the muxer when there is no audio or the audio track
                                    // is already added; otherwise it waits for the audio thread's
                                    // notify.
                                    if (!hasAudio || audioTrackAdded) {
                                        if (!muxerStarted) {
                                            muxer.start();
                                            muxerStarted = true;
                                            Logger.t("Media2").i("muxer: muxer start in video encode thread");
                                        }
                                        trackLock.notifyAll();
                                        break;
                                    } else {
                                        try {
                                            Logger.t("Media2").e("muxer: waiting for audio track added");
                                            trackLock.wait();
                                        } catch (InterruptedException e) {
                                            Logger.t("Media2").e(e, "muxer: catch an exception while waiting for audio track added");
                                        }
                                    }
                                } else {
                                    Logger.t("Media2").d("muxer: abort while waiting for audio track added");
                                    break;
                                }
                            }
                        }
                    } else if (videoOutputIndex < 0) {
                        // Other status codes, such as output-buffers-changed, end this drain call.
                        return;
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            videoOutputBuffer = videoEncoder.getOutputBuffers()[videoOutputIndex];
                        } else {
                            videoOutputBuffer = videoEncoder.getOutputBuffer(videoOutputIndex);
                        }
                        if (videoOutputBuffer != null) {
                            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Logger.t("Media2").e("muxer: reach end of video stream, encode finish");
                                // The video end pairs with the audio end under stateLock; the end
                                // buffer itself is not written.
                                markEndOfStream();
                            } else {
                                // A negative time gives the buffer back to the encoder unwritten
                                // and goes on draining.
                                if (presentationTimeUs < 0) {
                                    videoEncoder.releaseOutputBuffer(videoOutputIndex, false);
                                    continue;
                                }
                                videoOutputBuffer.position(videoBufferInfo.offset);
                                videoOutputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);
                                // Replaces the encoder's timestamp with the caller's, so the file
                                // stores the caller's times.
                                videoBufferInfo.presentationTimeUs = presentationTimeUs;
                                if (!muxerStarted) {
                                    Logger.t("Media2").d("muxer has not start");
                                } else {
                                    muxer.writeSampleData(videoTrackIndex, videoOutputBuffer, videoBufferInfo);
                                    updateProgress(videoBufferInfo.presentationTimeUs);
                                }
                            }
                            videoOutputBuffer.clear();
                        }
                        videoEncoder.releaseOutputBuffer(videoOutputIndex, false);
                        outputReceived = true;
                    }
                } else if (outputReceived) {
                    // A timed-out poll after some output ends the drain; before any output the
                    // loop keeps polling.
                    return;
                }
            } catch (Exception e) {
                // The exception is logged and the loop polls again.
                Logger.t("Media2").e(e, "video encode thread catch an exception");
            }
        }
    }

    /**
     * Video side of the end pairing: without audio it finishes at once; otherwise the second of
     * the two ends calls finishProgress.
     */
    public final void markEndOfStream() {
        synchronized (stateLock) {
            if (hasAudio) {
                if (endOfStream) {
                    finishProgress();
                } else {
                    endOfStream = true;
                }
            } else {
                endOfStream = true;
                finishProgress();
            }
        }
    }
}
