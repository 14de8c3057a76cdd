package com.calvora.core.net;

import com.calvora.gesture.Device;
import com.calvora.gl.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game server's client. Requests run one at a time, in the order they were made, on a worker
 * thread; update(), once per frame on the GL thread, hands each finished reply to its tag, where
 * the caller polls it. All members but the worker's run belong to the GL thread.
 */
public class GaeClient {
    /**
     * Created on first use without locking, which holds because only the GL thread calls
     * getInstance.
     */
    private static GaeClient instance;

    /** Requests whose reply has not been handed over yet, oldest first. */
    public final ArrayList<HttpRequest> requests = new ArrayList<HttpRequest>();
    /** Replies handed over and not yet taken, oldest first, by tag. */
    private final HashMap<String, LinkedList<String>> results = new HashMap<String, LinkedList<String>>();
    /**
     * One worker thread runs requests one at a time, in order. As a daemon, it never keeps the JVM
     * from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GaeClient");
        thread.setDaemon(true);
        return thread;
    });

    public static GaeClient getInstance() {
        if (instance == null) {
            instance = new GaeClient();
        }
        return instance;
    }

    /**
     * Sends params to path under the server URL, with the stored session. kind 1 is a GET, any
     * other kind a POST.
     */
    public void enqueue(String tag, int kind, String path, String params) {
        // The session is read now, so a session set by a reply not yet handed over reaches only
        // later requests.
        HttpRequest request = new HttpRequest(tag, kind, Device.getInstance().getServerUrl() + path, params,
                Clock.getInstance().sessionId);
        // Listed before it is started, so update() sees requests in the order they were made.
        requests.add(request);
        worker.execute(request);
    }

    public void send(String tag, int kind, String path, String params) {
        enqueue(tag, kind, path, params);
    }

    /**
     * Hands over the replies that arrived, in order. A session the server set replaces the stored
     * one.
     */
    public void update() {
        Iterator<HttpRequest> pending = requests.iterator();
        while (pending.hasNext()) {
            HttpRequest request = pending.next();
            // Stop at the first unfinished request, so no later reply is handed over ahead of it.
            if (!request.isDone()) {
                break;
            }
            pending.remove();
            if (request.newSessionId != null) {
                Clock clock = Clock.getInstance();
                clock.sessionId = request.newSessionId;
                clock.writeString("JSESSIONID", request.newSessionId);
                clock.flush();
            }
            LinkedList<String> replies = results.get(request.tag);
            if (replies == null) {
                replies = new LinkedList<String>();
                results.put(request.tag, replies);
            }
            replies.add(request.result);
        }
    }

    /** Forgets the requests still running (their replies are dropped) and the replies not taken. */
    public void reset() {
        // The worker still sends running and queued requests; only their replies and any session
        // they set are lost.
        requests.clear();
        results.clear();
    }

    /** Whether a reply for tag has been handed over and not yet taken. */
    public boolean isLoaded(String tag) {
        return results.get(tag) != null && !results.get(tag).isEmpty();
    }

    /** The oldest reply for tag not yet taken, or null. */
    public String getResult(String tag) {
        // Repeated calls return the same reply until markLoaded takes it.
        return isLoaded(tag) ? results.get(tag).getFirst() : null;
    }

    /** Takes the oldest reply for tag, so the next one (if any) comes up. */
    public void markLoaded(String tag) {
        if (isLoaded(tag)) {
            results.get(tag).removeFirst();
        }
    }

    public boolean hasResponse(String tag) {
        return isLoaded(tag);
    }

    public String getResponse(String tag) {
        return getResult(tag);
    }

    public void clearResponse(String tag) {
        markLoaded(tag);
    }
}
