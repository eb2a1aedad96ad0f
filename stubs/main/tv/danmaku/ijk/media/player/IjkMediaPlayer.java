/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg/SDL libraries, which cannot load on the
 * JVM). A plain player without decoding: prepareAsync reads the source's header (an MP4/MOV
 * file, local or over http: duration and video size from its moov box; a live stream such as
 * rtsp: a connection to its host; the network only through the JVM's SOCKS setting),
 * start/pause/seek move a position driven by the clock, and every callback arrives on the main
 * looper. It renders no frames, so snapshot fills nothing and returns false.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END }

    private static int logLevel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> playerOptions = new HashMap<>();
    private State state = State.IDLE;
    private Context context;
    private Uri uri;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    /** Position at the last start/pause/seek, and the clock time it was taken at while playing. */
    private long basePositionMs;
    private long startedAtMs;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            basePositionMs = durationMs;
            state = State.COMPLETED;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    public IjkMediaPlayer() {
    }

    /**
     * This stub only stores the level, and nothing reads it. The real player passes the level to
     * its native library.
     */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    /**
     * Options in any category other than player are dropped here, while the real player passes
     * every category to its native core. Only start-on-prepared is read back, in onSourceRead.
     */
    public void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_PLAYER) playerOptions.put(name, value);
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (state != State.IDLE) throw new IllegalStateException("setDataSource in state " + state);
        if (uri == null) throw new IOException("no data source");
        this.context = context;
        this.uri = uri;
        state = State.INITIALIZED;
    }

    public void setDataSource(String path) throws IOException {
        setDataSource(null, Uri.parse(path));
    }

    /**
     * The holder is ignored here, while the real player hands it to its native video output.
     * setSurface below ignores its surface in the same way.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final Uri source = uri;
        String scheme = source.getScheme();
        if (scheme == null || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
            // a local source's header is small: it is read in a later turn of the main looper
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSourceRead(source, readSource(source));
                }
            });
            return;
        }
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                final int error = readSource(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourceRead(source, error);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare");
        connector.setDaemon(true);
        connector.start();
    }

    private void onSourceRead(Uri source, int error) {
        if (state != State.PREPARING || uri != source) return;
        if (error != 0) {
            state = State.ERROR;
            if (onErrorListener == null || !onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, error)) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(this);
            }
            return;
        }
        state = State.PREPARED;
        basePositionMs = 0;
        renderingStarted = false;
        if (onVideoSizeChangedListener != null && videoWidth > 0 && videoHeight > 0) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, 100);
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        if (state == State.PREPARED && !"0".equals(playerOptions.get("start-on-prepared"))) start();
    }

    public void start() {
        switch (state) {
            case STARTED:
                return;
            case COMPLETED:
                basePositionMs = 0;
                // fall through
            case PREPARED:
            case PAUSED:
                state = State.STARTED;
                startedAtMs = SystemClock.uptimeMillis();
                scheduleCompletion();
                if (!renderingStarted) {
                    renderingStarted = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onInfoListener != null) onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    });
                }
                return;
            default:
                throw new IllegalStateException("start in state " + state);
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            basePositionMs = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(completion);
        } else if (state != State.PAUSED && state != State.PREPARED && state != State.COMPLETED) {
            throw new IllegalStateException("pause in state " + state);
        }
    }

    public void stop() {
        if (state == State.IDLE || state == State.END) throw new IllegalStateException("stop in state " + state);
        handler.removeCallbacksAndMessages(null);
        basePositionMs = 0;
        state = State.STOPPED;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        playerOptions.clear();
        uri = null;
        context = null;
        durationMs = basePositionMs = 0;
        videoWidth = videoHeight = 0;
        state = State.IDLE;
    }

    @Override
    public void release() {
        reset();
        state = State.END;
        onPreparedListener = null;
        onCompletionListener = null;
        onInfoListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onSeekCompleteListener = null;
    }

    public void seekTo(long msec) {
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        long target = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        basePositionMs = target;
        if (state == State.COMPLETED) state = State.PAUSED;
        if (state == State.STARTED) {
            startedAtMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state != State.STARTED) return basePositionMs;
        long position = basePositionMs + SystemClock.uptimeMillis() - startedAtMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** No frame is ever decoded here, so there is nothing to copy into the bitmap. */
    public boolean snapshot(Bitmap bitmap) {
        return false;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) handler.postDelayed(completion, Math.max(0, durationMs - basePositionMs));
    }

    /** Reads the source on the preparing thread; returns 0, or the error's extra code. */
    private int readSource(Uri source) {
        String scheme = source.getScheme();
        try {
            if (scheme == null || "file".equals(scheme)) {
                try (InputStream in = new java.io.FileInputStream(source.getPath())) {
                    return readMovieHeader(in);
                }
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    return readMovieHeader(in);
                }
            }
            return openStream(source);
        } catch (IOException | RuntimeException e) {
            return MEDIA_ERROR_IO;
        }
    }

    /**
     * A network source: a file over http has its header read like a local one; any other stream is
     * live, so no duration, and its host must accept a connection.
     */
    private int openStream(Uri source) throws IOException {
        // Without the socksProxyHost property, every network source fails here with
        // MEDIA_ERROR_IO, and with the property set, all traffic goes through that SOCKS proxy.
        // The real player opens network sources itself and needs no such setting.
        String proxyHost = System.getProperty("socksProxyHost");
        if (source.getHost() == null || proxyHost == null) return MEDIA_ERROR_IO;
        Proxy proxy = new Proxy(Proxy.Type.SOCKS,
                new InetSocketAddress(proxyHost, Integer.parseInt(System.getProperty("socksProxyPort", "1080"))));
        if ("http".equals(source.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection(proxy);
            try (InputStream in = connection.getInputStream()) {
                return readMovieHeader(in);
            } finally {
                connection.disconnect();
            }
        }
        int port = source.getPort();
        if (port < 0) port = "rtsp".equals(source.getScheme()) ? 554 : "https".equals(source.getScheme()) ? 443 : 80;
        // For a live stream this stub only tries a TCP connection to the host, with a 5 s timeout,
        // and speaks no protocol. The real player negotiates with the server and reads the stream.
        try (Socket socket = new Socket(proxy)) {
            socket.connect(InetSocketAddress.createUnresolved(source.getHost(), port), 5000);
        }
        durationMs = 0;
        return 0;
    }

    /** ISO media file: mvhd gives the duration, the first tkhd with a size gives the video size. */
    private int readMovieHeader(InputStream stream) throws IOException {
        // Only ISO media boxes are understood here. A source with no moov box, or with no duration
        // in its mvhd, is reported as MEDIA_ERROR_UNSUPPORTED, whereas the real player probes many
        // container formats through FFmpeg.
        DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(stream));
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type == box("moov")) {
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    readBoxes(moov, 0, moov.length);
                    return durationMs > 0 ? 0 : MEDIA_ERROR_UNSUPPORTED;
                }
                if (size < header) return MEDIA_ERROR_UNSUPPORTED;
                for (long left = size - header; left > 0; ) {
                    long skipped = in.skip(left);
                    if (skipped <= 0) {
                        in.readByte();
                        skipped = 1;
                    }
                    left -= skipped;
                }
            }
        } catch (EOFException e) {
            return MEDIA_ERROR_UNSUPPORTED;
        }
    }

    private void readBoxes(byte[] data, int from, int to) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data);
        int offset = from;
        while (offset + 8 <= to) {
            int size = buffer.getInt(offset);
            int type = buffer.getInt(offset + 4);
            if (size < 8 || offset + size > to) return;
            if (type == box("trak")) {
                readBoxes(data, offset + 8, offset + size);
            } else if (type == box("mvhd")) {
                boolean v1 = data[offset + 8] == 1;
                long timescale = buffer.getInt(offset + (v1 ? 28 : 20)) & 0xffffffffL;
                long duration = v1 ? buffer.getLong(offset + 32) : buffer.getInt(offset + 24) & 0xffffffffL;
                if (timescale > 0) durationMs = duration * 1000 / timescale;
            } else if (type == box("tkhd") && videoWidth == 0) {
                videoWidth = buffer.getInt(offset + size - 8) >>> 16;
                videoHeight = buffer.getInt(offset + size - 4) >>> 16;
            }
            offset += size;
        }
    }

    private static int box(String type) {
        return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
    }
}
