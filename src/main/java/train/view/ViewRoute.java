/*
 * Models a route as a closed loop over its segments, bound at run time to the train thread that
 * drives it. Each call to next records the caller as owner and binds this route to the caller's
 * thread. TrainView's uncaught-exception handler uses that binding to mark the route failed.
 */
package train.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import train.model.Route;
import train.model.Segment;
import train.model.ThreadManagedResource;

import util.ui.TranslucentImage;

class ViewRoute implements Route, ThreadManagedResource {

    // The artificial delay that paces every train.
    static final long DELAY_MILLIS = 250;

    /**
     * Holds one value per thread: the route that thread last called next on.
     */
    private static final ThreadLocal<ViewRoute> currentRoute = new ThreadLocal<>();

    final Color color;
    final List<ViewSegment> segments;
    /**
     * A square, segment-sized ARGB image, painted once in the constructor with the route's colour.
     */
    final TranslucentImage segmentImage = new TranslucentImage(ViewSegment.TOTAL_SIZE);

    // The thread that opens the view creates every route.
    private final Thread mainThread = Thread.currentThread();
    private volatile Thread owner;
    private volatile boolean failed;
    /**
     * Index of the segment the next call returns; only next changes it.
     */
    private int next;

    ViewRoute(Color color, List<ViewSegment> segments) {
        this.color = color;
        this.segments = segments;
        Graphics2D g = segmentImage.createGraphics();
        ViewSegment.render(g, color);
        g.dispose();
    }

    static ViewRoute forCurrentThread() {
        return currentRoute.get();
    }

    // Routes are closed loops: the first segment follows the last.
    @Override
    public Segment next() {
        // Ownership moves to whichever thread calls next.
        owner = Thread.currentThread();
        currentRoute.set(this);
        Segment s = segments.get(next);
        // With three segments, successive calls return indexes 0, 1, 2, 0.
        next = (next + 1) % segments.size();
        return s;
    }

    @Override
    public Thread ownerThread() {
        return owner;
    }

    boolean isMainThread(Thread t) {
        // Compares identity with the thread that constructed this route.
        return t == mainThread;
    }

    void delay() throws InterruptedException {
        // An interrupt ends the sleep early and propagates to the caller as InterruptedException.
        Thread.sleep(DELAY_MILLIS);
    }

    boolean hasFailed() {
        return failed;
    }

    void fail() {
        // Called on the dying thread; the volatile field makes the flag visible to other threads.
        failed = true;
    }
}
