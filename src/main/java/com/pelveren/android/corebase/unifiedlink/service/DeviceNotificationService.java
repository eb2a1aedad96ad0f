/*
 * Runs a bound Android service that listens for status messages from a connected device and
 * rebroadcasts each one as an integer notification code through LocalBroadcastManager. A client
 * binds with an intent carrying a protocol type, then calls startHeartBeat on the returned binder;
 * this creates one worker for that protocol, stores it in the shared socketThread field and starts
 * it on its own thread. The HISTNET worker accepts incoming connections on a local server socket
 * and starts a separate heartbeat loop, while the NOVATEK worker connects out to the device and
 * polls its input stream. Both workers parse each chunk of text they receive, map the device's
 * numeric status to a NotificationCode and call sendNotification. When a worker's loop ends it
 * clears socketThread, so the next startHeartBeat call builds a fresh one.
 */
package com.pelveren.android.corebase.unifiedlink.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.constant.CommandConstant.NotificationCode;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaStatus;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.HiResponseParser;
import unnamed.NovaResponseParser;
import unnamed.RouterUrls;
import unnamed.SessionUtils;

/**
 * Holds at most one active worker at a time, in socketThread; onDestroy and stopHeartBeat stop
 * whichever worker is stored there.
 */
public class DeviceNotificationService extends Service {

    /**
     * Key of the intent extra that startHeartBeat reads to pick the worker type; the value must be
     * a serializable UnifiedLink.ProtocolType.
     */
    public static final String EXTRA_PROTOCOL_TYPE = "protocol_type";

    public DeviceNotificationService() {
    }

    /**
     * Volatile because binder calls, onDestroy and each worker's own finally block read and write
     * it from different threads. Null means no worker has been created, or the last one has
     * exited.
     */
    private volatile SocketThread socketThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that keeps the bind intent, so the protocol type is taken
        // from whichever intent produced this binder.
        return new NotificationBinder(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // Only sets the stop flag and closes sockets where the worker supports that; the worker
        // thread finishes on its own and then clears socketThread.
        if (socketThread != null) {
            socketThread.stop();
        }
        super.onDestroy();
    }

    protected final void sendNotification(final int notificationCode) {
        // The action and extra key form the contract with receivers. Only receivers registered
        // through LocalBroadcastManager in this process receive it.
        Intent notificationIntent = new Intent("unifiedlink_action_device_notification");
        notificationIntent.putExtra("unifiedlink_extra_notification_code", notificationCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The worker is still started
        // only through the binder, not here.
        return START_STICKY;
    }

    /**
     * Socket client thread
     */
    public static class SocketThread implements Runnable {

        /**
         * Volatile so that a stop() call from another thread is seen by the worker's loop on its
         * next check.
         */
        public volatile boolean running = false;

        SocketThread() {
        }

        /**
         * thread stop
         */
        public void stop() {
            running = false;
        }

        /**
         * Private, but NotificationBinder can still call it because both are nested in the same
         * outer class; it decides whether a stored worker may be started again.
         */
        private boolean isRunning() {
            return running;
        }

        /**
         * No-op in the base class. Subclasses call super.run() first and then do all their work
         * themselves.
         */
        @Override
        public void run() {
        }
    }

    /**
     * Periodically sends heartbeat requests to the device
     */
    static final class HeartbeatThread extends SocketThread {
        /**
         * Loop tick: stop() takes effect within about one tick of 100 ms.
         */
        private static final int POLL_INTERVAL_MS = 100;
        /**
         * Example: each tick adds 100, so after 45 ticks elapsedMs reaches 4500 and one heartbeat
         * is sent, then the counter resets. Since each request runs asynchronously, the spacing
         * stays close to 4.5 s plus sleep drift.
         */
        private static final int HEARTBEAT_INTERVAL_MS = 4500;
        private int elapsedMs = 0;
        private XHttp http;
        private String sessionKey;

        /**
         * Receives the HistNetThread's XHttp instance and session key, so heartbeats go out with
         * the same client and key.
         */
        HeartbeatThread(XHttp http, String key){
            this.http = http;
            this.sessionKey = key;
        }

        @Override
        public final void run() {
            super.run();
            // Unlike the socket workers, this loop does not check for an already running state;
            // each run() call simply starts looping.
            running = true;

            try {
                while (running) {
                    Thread.sleep(POLL_INTERVAL_MS);
                    elapsedMs += POLL_INTERVAL_MS;

                    if (elapsedMs >= HEARTBEAT_INTERVAL_MS) {
                        requestHeartbeat();
                        elapsedMs = 0;
                    }
                }

            } catch (Exception e) {
                // An interrupt during sleep, or any exception thrown before the subscription is
                // set up, ends the loop here and is only logged.
                Logger.t(Tag.BASE).e(e, "Thread [" + Thread.currentThread().getName() + "] catch an exception");
            }
        }

        private void requestHeartbeat() {
            // String.valueOf turns a null session key into the text "null" rather than throwing.
            String heartbeatUrl = "http://192.168.0.1/cgi-bin/hisnet/cmd:1001.cgi?-act=get&&-ip=" + String.valueOf(sessionKey);

            // The request runs on the io scheduler and results are delivered on the main thread.
            // onTerminateDetach drops references to the upstream and the observer once the stream
            // ends, and the Boolean result is ignored.
            http.get(heartbeatUrl)
                .toObservable()
                .onTerminateDetach()
                .map(HeartbeatThread::ackHeartbeat)
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>(){

                    @Override
                    public final void onSubscribe(Disposable d) {
                    }

                    @Override
                    public final void onNext(Boolean isSuccess) {
                    }

                    @Override
                    public final void onError(Throwable ex) {
                        Logger.t(Tag.BASE).e(ex, "Heartbeat catch an exception");
                    }
                    @Override
                    public final void onComplete() {
                    }
                });
        }

        /**
         * Closes the response so its connection is released; the body is never read, so only the
         * request's success or failure matters.
         */
        private static Boolean ackHeartbeat(Response response) throws Exception {
            response.close();
            return true;
        }
    }

    /**
     * socket link service thread HTTP
     */
    public final class HistNetThread extends SocketThread {

        private XHttp http;
        private String sessionKey;

        /**
         * Set in run() and closed by either stop() or run's finally block, whichever comes first;
         * both set it back to null.
         */
        private ServerSocket serverSocket;

        /**
         * Must be built through an instance of the outer service, because it reads the session key
         * from that service's application context.
         */
        public HistNetThread() {
            this.http = new XHttp.Builder().build();
            this.sessionKey = SessionUtils.getSessionKey(DeviceNotificationService.this.getApplicationContext());
        }

        private void requestStop() {
            // Sent with the value "0" when stopping; fire-and-forget, with every observer callback
            // left empty, so failures are silently dropped.
            http.get(RouterUrls.buildSetValIpUrl("0", sessionKey))
                .toObservable()
                .onTerminateDetach()
                .map(HistNetThread::ackStop)
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                    }

                    @Override
                    public final void onNext(Boolean isSuccess) {

                    }

                    @Override
                    public final void onError(Throwable ex) {

                    }

                    @Override
                    public final void onComplete() {

                    }
                });
        }

        private static Boolean ackStop(Response response) throws Exception {
            response.close();
            return true;
        }

        /**
         * Counterpart of requestStop, sent with the value "1" once listening has begun.
         */
        private void scheduleStatusPoll() {
            http.get(
                    RouterUrls.buildSetValIpUrl("1", sessionKey))
                .toObservable()
                .delay(1, TimeUnit.SECONDS)
                .onTerminateDetach()
                .map(HistNetThread::ackStatus)
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                    }

                    @Override
                    public final void onNext(Boolean isSuccess) {

                    }

                    @Override
                    public final void onError(Throwable ex) {

                    }

                    @Override
                    public final void onComplete() {

                    }
                });
        }

        private static Boolean ackStatus(Response response) throws Exception {
            response.close();
            return true;
        }

        @Override
        public final void stop() {
            // The order matters: clearing the flag first means that when closing the server socket
            // makes a blocked accept() throw, the loop does not continue.
            super.stop();

            requestStop();

            if (serverSocket != null) {
                try {
                    // Closing here is what wakes run() from accept(). It does not close an already
                    // accepted client, so a thread blocked in read stays there until the peer
                    // sends data or disconnects.
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                serverSocket = null;
            }
        }

        @Override
        public final void run() {
            // A worker that is already running logs the fact and returns without touching the
            // sockets, so a second start of the same instance does no harm.
            super.run();
            if (running) {
                Logger.t(Tag.BASE)
                        .d("Thread [" + Thread.currentThread().getName() + "] already in running state");
                return;
            }

            running = true;
            Socket client = null;
            String requestStatus;
            SocketThread heartbeatThread = null;
            InputStream inputStream;

            try {
                // Each read takes at most 1024 bytes. A longer message arrives as several chunks,
                // and each chunk is passed to handleMessage on its own.
                int buffSize = 1024;
                byte[] readBuff = new byte[buffSize];
                int len;
                // Fixed listening port; setReuseAddress is called only after the socket is bound
                // here.
                serverSocket = new ServerSocket(9002);
                serverSocket.setReuseAddress(true);

                // The heartbeat runs on its own unnamed thread and shares this worker's http
                // client and session key; the finally block below stops it.
                heartbeatThread = new HeartbeatThread(http, sessionKey);
                new Thread(heartbeatThread).start();

                scheduleStatusPoll();

                // Serves one client at a time: the inner loop reads until end of stream, then the
                // client is closed and the next accept() waits.
                while (running) {
                    client = serverSocket.accept();
                    inputStream = client.getInputStream();

                    while (running) {
                        // A read result of -1 means the peer closed the connection; this ends only
                        // the inner loop, not the worker.
                        if ((len = inputStream.read(readBuff)) == -1) {
                            Logger.t(Tag.BASE).e("socket[h] read error");
                            break;

                        } else {
                            requestStatus = new String(readBuff, 0, len);
                            handleMessage(requestStatus);
                        }
                    }
                    client.close();
                }

            } catch (Exception e) {
                // Also reached on a normal stop, since closing the server socket makes accept()
                // throw. A status that is not a number also ends the worker here, because the
                // NumberFormatException from handleMessage propagates.
                Logger.t(Tag.BASE).e(e, "Thread [" + Thread.currentThread().getName() + "] catch an exception");

            } finally {
                // Cleanup runs on every exit path. serverSocket may already be null if stop()
                // closed it first.
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    serverSocket = null;
                }

                if (heartbeatThread != null) {
                    heartbeatThread.stop();
                }

                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                running = false;
                // Clearing the shared field lets a later startHeartBeat create a new worker. It
                // happens after running is set to false, so a reader never sees a stored worker
                // that is stopped but still marked running.
                setSocketThread(DeviceNotificationService.this, null);
            }
        }

        /**
         * Parsing errors from HiResponseParser are thrown to run(), where they end the worker.
         */
        private void handleMessage(String statusText) throws IOException, SAXException, ParserConfigurationException {
            if (TextUtils.isEmpty(statusText)) {
                return;
            }

            // map the device status to a notification code
            final int notificationCode;
            // Example: a status of "-8" maps to BATTERY_CHARGE and "3" maps to
            // EMER_RECORDING_START. The statuses -8 through 8 each map to a different code.
            switch (Integer.parseInt(HiResponseParser.parseStatus(statusText).getStatus())) {
                case -8:
                    notificationCode = NotificationCode.BATTERY_CHARGE;
                    break;
                case -7:
                    notificationCode = NotificationCode.BATTERY_LOW_WARNING;
                    break;
                case -6:
                    notificationCode = NotificationCode.BATTERY_LOW;
                    break;
                case -5:
                    notificationCode = NotificationCode.BATTERY_MIDDLE;
                    break;
                case -4:
                    notificationCode = NotificationCode.BATTERY_FULL;
                    break;
                case -3:
                    notificationCode = NotificationCode.MOVIE_SLOW;
                    break;
                case -2:
                    notificationCode = NotificationCode.MOVIE_WR_ERROR;
                    break;
                case -1:
                    notificationCode = NotificationCode.STORAGE_FULL;
                    break;
                case 0:
                    notificationCode = NotificationCode.RET_OK;
                    break;
                case 1:
                    notificationCode = NotificationCode.RECORDING_START;
                    break;
                case 2:
                    notificationCode = NotificationCode.RECORDING_STOP;
                    break;
                case 3:
                    notificationCode = NotificationCode.EMER_RECORDING_START;
                    break;
                case 4:
                    notificationCode = NotificationCode.EMER_RECORDING_STOP;
                    break;
                case 5:
                    notificationCode = NotificationCode.WIFI_DISCONNECT;
                    break;
                case 6:
                    notificationCode = NotificationCode.POWER_OFF;
                    break;
                case 7:
                    notificationCode = NotificationCode.CARD_INSERT;
                    break;
                case 8:
                    notificationCode = NotificationCode.CARD_REMOVE;
                    break;
                // Any status outside -8..8 is still broadcast, as UNKNOWN.
                default:
                    notificationCode = NotificationCode.UNKNOWN;
                    break;
            }

            sendNotification(notificationCode);
        }
    }

    /**
     * socket link service thread Novatek
     */
    public final class NovatekThread extends SocketThread {

        /**
         * Poll delay between checks of available(): the loop never blocks in read, so a stop is
         * noticed within about 10 ms.
         */
        private static final int SLEEP_MS = 10;

        @Override
        public final void run() {
            super.run();
            if (running) {
                Logger.t(Tag.BASE)
                        .d("Thread [" + Thread.currentThread().getName() + "] already in running state");
                return;
            }

            running = true;
            InputStream inputStream = null;
            Socket socket = null;

            try {
                int buffSize = 1024;
                byte[] readBuff = new byte[buffSize];
                int len;
                // Connects out to the device as a client. A connection failure throws straight
                // into the catch block, and the worker exits and clears socketThread.
                socket = new Socket("192.168.1.254", 3333);
                // Only a size hint for the socket's send buffer; this worker never writes.
                socket.setSendBufferSize(20);
                inputStream = socket.getInputStream();

                while (running) {
                    // Reading only when bytes are already buffered keeps read from blocking, so
                    // the running flag is rechecked on every pass.
                    if (inputStream.available() > 0) {
                        if ((len = inputStream.read(readBuff)) < 0) {
                            Logger.t(Tag.BASE).e("socket[n] read error");
                            break;
                        } else {
                            String statusText = new String(readBuff, 0, len);
                            handleMessage(statusText);
                        }
                    }

                    Thread.sleep(SLEEP_MS);
                }
            } catch (Exception e) {
                Logger.t(Tag.BASE).e(e, "Thread [" + Thread.currentThread().getName() + "] catch an exception");
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in HistNetThread, the flag is cleared before the field, so a later
                // startHeartBeat can create a new worker.
                running = false;
                setSocketThread(DeviceNotificationService.this, null);
                Logger.t(Tag.BASE).i("Thread [" + Thread.currentThread().getName() + "] exit");
            }
        }

        /**
         * Returns quietly on empty text, on text containing "AutoTest" or on a null parse result.
         * A non-numeric status throws NumberFormatException, which ends run().
         */
        private void handleMessage(String statusText) {
            if (TextUtils.isEmpty(statusText)) {
                return;

            } else if (statusText.contains("AutoTest")) {
                return;
            }

            NovaStatus status = NovaResponseParser.parseStatus(statusText);
            if (status == null) {
                return;
            }

            // map the device status to a notification code
            final int notificationCode;
            // Several statuses share a code: -12, -11 and -7 all give STORAGE_FULL, and 8 and 29
            // both give SENSOR_NUM_CHANGED.
            switch (Integer.parseInt(status.getStatus())) {
                case -12:
                case -11:
                case -7:
                    notificationCode = NotificationCode.STORAGE_FULL;
                    break;
                case -10:
                    notificationCode = NotificationCode.BATTERY_LOW;
                    break;
                case -9:
                    notificationCode = NotificationCode.MOVIE_SLOW;
                    break;
                case -8:
                    notificationCode = NotificationCode.MOVIE_WR_ERROR;
                    break;
                case 0:
                    notificationCode = NotificationCode.RET_OK;
                    break;
                case 1:
                    notificationCode = NotificationCode.RECORDING_START;
                    break;
                case 2:
                    notificationCode = NotificationCode.RECORDING_STOP;
                    break;
                case 3:
                    notificationCode = NotificationCode.WIFI_DISCONNECT;
                    break;
                case 4:
                    notificationCode = NotificationCode.MIC_ON;
                    break;
                case 5:
                    notificationCode = NotificationCode.MIC_OFF;
                    break;
                case 6:
                    notificationCode = NotificationCode.POWER_OFF;
                    break;
                case 7:
                    notificationCode = NotificationCode.REMOVE_BY_USER;
                    break;
                case 8:
                    notificationCode = NotificationCode.SENSOR_NUM_CHANGED;
                    break;
                case 9:
                    notificationCode = NotificationCode.CARD_INSERT;
                    break;
                case 10:
                    notificationCode = NotificationCode.CARD_REMOVE;
                    break;
                case 20:
                    notificationCode = NotificationCode.PARKING_GUARD_ON;
                    break;
                case 21:
                    notificationCode = NotificationCode.PARKING_GUARD_OFF;
                    break;
                case 22:
                    notificationCode = NotificationCode.CHANGE_VIDEO_MODE;
                    break;
                case 23:
                    notificationCode = NotificationCode.CHANGE_PHOTO_MODE;
                    break;
                case 24:
                    notificationCode = NotificationCode.CHANGE_PLAYBACK_MODE;
                    break;
                case 25:
                    notificationCode = NotificationCode.GOING_TO_CHANGE_MODE;
                    break;
                case 26:
                    notificationCode = NotificationCode.START_DO_CAPTURE;
                    break;
                case 27:
                    notificationCode = NotificationCode.NOCYCLIC_RETIME;
                    break;
                case 28:
                    notificationCode = NotificationCode.SYS_RESET;
                    break;
                case 29:
                    notificationCode = NotificationCode.SENSOR_NUM_CHANGED;
                    break;
                case 30:
                    notificationCode = NotificationCode.MOVIE_CAPTURE;
                    break;
                case 31:
                    notificationCode = NotificationCode.MOVIE_LOCK;
                    break;
                // Example: statuses 11 to 19 have no case and are broadcast as UNKNOWN.
                default:
                    notificationCode = NotificationCode.UNKNOWN;
                    break;
            }

            sendNotification(notificationCode);
        }

        /**
         * Private, yet the outer class can still call it; it is only created from startHeartBeat.
         */
        private NovatekThread() {
        }
    }

    /**
     * Static accessors taking the service explicitly; the binder uses them for all access to the
     * shared field.
     */
    public static SocketThread getSocketThread(DeviceNotificationService service) {
        return service.socketThread;
    }

    /**
     * Returns the value just stored, so a caller can store and use the worker in one expression.
     */
    public static SocketThread setSocketThread(DeviceNotificationService service, SocketThread socketThread) {
        service.socketThread = socketThread;
        return service.socketThread;
    }

    /**
     * Binder handed out to clients of this service
     */
    public final class NotificationBinder extends Binder {

        /**
         * May be null if the service was bound without an intent, in which case startHeartBeat
         * does nothing.
         */
        public Intent intent;

        NotificationBinder(Intent intent) {
            this.intent = intent;
        }

        /**
         * Creates a worker only when none is stored, then starts it only if it is not already
         * running. Calling this repeatedly while a worker is running therefore leaves it alone and
         * logs an error.
         */
        public void startHeartBeat() {
            if (intent == null) {
                Logger.t(Tag.BASE).d("No intent to start heartbeat thread");
                return;
            }

            // A missing extra, or any other protocol type, creates nothing and leaves any stored
            // worker in place.
            final UnifiedLink.ProtocolType ptype = (UnifiedLink.ProtocolType) intent.getSerializableExtra(EXTRA_PROTOCOL_TYPE);
            if (ptype == UnifiedLink.ProtocolType.NOVATEK) {
                if (getSocketThread(DeviceNotificationService.this) == null) {
                    setSocketThread(DeviceNotificationService.this, new NovatekThread());
                }
            } else if (ptype == UnifiedLink.ProtocolType.HISTNET) {
                if (getSocketThread(DeviceNotificationService.this) == null) {
                    setSocketThread(DeviceNotificationService.this, new HistNetThread());
                }
            }

            if (getSocketThread(DeviceNotificationService.this) != null && !getSocketThread(DeviceNotificationService.this).isRunning()) {
                // Names the thread after the worker's class, for example "HistNetThread", and that
                // name then appears in the worker's log lines.
                new Thread(getSocketThread(DeviceNotificationService.this), getSocketThread(DeviceNotificationService.this).getClass().getSimpleName()).start();
            } else {
                // Reached both when no worker could be chosen and when the stored worker is
                // already running.
                Logger.t(Tag.BASE).e("SocketThread start fail");
            }
        }

        /**
         * Only requests a stop; the worker clears socketThread when its thread actually exits, so
         * an immediate startHeartBeat may still find the old worker stored.
         */
        public void stopHeartBeat() {
            if (getSocketThread(DeviceNotificationService.this) != null) {
                getSocketThread(DeviceNotificationService.this).stop();
            }
        }
    }
}
