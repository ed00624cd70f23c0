/* Stand-in for the companion clients (not available here): their polling. */
package com.zaldetra.arsys.companion.client;

import java.util.function.Supplier;

/**
 * The polling of a companion client: between start() and stop(), a daemon thread runs a check every interval
 * (at least a second; the system property zaldetra.companion.interval overrides the one given).
 */
public final class Poller {

    private final String name;
    private final int intervalSeconds;
    private volatile Thread thread;

    public Poller(String name, int intervalSeconds) {
        this.name = name;
        this.intervalSeconds = Math.max(Integer.getInteger("zaldetra.companion.interval", intervalSeconds), 1);
    }

    /** Unless already polling: makes the check on the calling thread, then starts running it. */
    public synchronized void start(Supplier<Runnable> check) {
        if (thread == null) {
            Runnable c = check.get();
            thread = new Thread(() -> poll(c), name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Whether the calling thread polls for a started poller, so that a check may still report what it found. */
    public boolean isPolling() {
        return thread == Thread.currentThread();
    }

    private void poll(Runnable check) {
        try {
            while (isPolling()) {
                Thread.sleep(intervalSeconds * 1000L);
                check.run();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
