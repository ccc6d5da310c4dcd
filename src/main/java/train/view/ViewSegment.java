/*
 * A dockable track segment, drawn as a small circle, that at most one route owns at a time through
 * an atomic owner reference. Static methods draw every segment of a map in separate passes: idle
 * outlines, halos for failed or hovered owners, and each owning route's segment image. A route's
 * thread calls enter, which loads and undocks any docked shuttle, waits for the route's delay,
 * then claims ownership; exit releases it. Static state shared by all segments records the last
 * route that entered from the main thread, so the note about it prints at most once.
 */
package train.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import train.model.DockableSegment;
import train.model.Segment;
import train.model.ThreadManagedResource;
import train.model.shuttle.ShuttleState;

import util.Location;
import util.ui.RoundedGradientParams;

class ViewSegment extends DockableSegment implements Segment {

    /**
     * The radius for the circle used to display a {@code ViewSegment}.
     */
    public static final int RADIUS = 7;
    public static final int OUTLINE_WIDTH = 3;
    /**
     * Side of the square holding the filled circle and its outline: (7 + 3) * 2 = 20.
     */
    public static final int TOTAL_SIZE = (RADIUS + OUTLINE_WIDTH) * 2;

    private static final Color IDLE_COLOR = new Color(210, 210, 210);
    private static final Color HOVERING_HIGHLIGHT_COLOR = Color.GRAY;
    private static final Color ERROR_COLOR = Color.RED;

    private static final Stroke STROKE = new BasicStroke(OUTLINE_WIDTH);

    /**
     * Shared by all segments; holds the route that most recently entered from the main thread.
     */
    private static final AtomicReference<ViewRoute> routeUsedByMainThread =
            new AtomicReference<>(null);
    private static final AtomicBoolean haveWarnedAboutMainThread =
            new AtomicBoolean(false);

    /**
     * Null while the segment is free.
     */
    private final AtomicReference<ViewRoute> ownerRoute;

    private ViewSegment(Location location) {
        super(location);
        ownerRoute = new AtomicReference<>(null);
    }

    public static ViewSegment create(SegmentMap<ViewSegment> allSegments, Location location) {
        // Returns whatever putIfAbsent yields, not necessarily the segment just built.
        return putIfAbsent(allSegments, new ViewSegment(location));
    }

    /**
     * Draws into a TOTAL_SIZE square: the circle is inset by OUTLINE_WIDTH, so a null color gives
     * a light-gray fill with a gray outline, and any other color gives a radial gradient to white
     * with a black outline.
     */
    public static void render(Graphics2D g, Color c) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                           RenderingHints.VALUE_STROKE_PURE);
        if (c == null) g.setColor(Color.LIGHT_GRAY);
        else {
            RoundedGradientParams p =
                    new RoundedGradientParams(c, Color.WHITE, 5, 0.4f, 0.6f);
            g.setPaint(new RadialGradientPaint(10, 17, 12.5f, p.fractions, p.colors));
        }

        // The fill spans 3 to 17, and the 3-wide stroke reaches about 1.5 to 18.5, inside the
        // 20-pixel square.
        g.fillOval(OUTLINE_WIDTH, OUTLINE_WIDTH, 2 * RADIUS, 2 * RADIUS);
        g.setStroke(STROKE);
        g.setColor(c == null ? Color.GRAY : Color.BLACK);
        g.drawOval(OUTLINE_WIDTH, OUTLINE_WIDTH, 2 * RADIUS, 2 * RADIUS);
    }

    public static void drawAllActive(SegmentMap<ViewSegment> allSegments,
                                     Graphics2D g, double alpha) {
        for (ViewSegment segment : allSegments) {
            ViewRoute route = segment.ownerRoute.get();
            if (route != null) {
                // Offsets by RADIUS + OUTLINE_WIDTH to centre the 20-pixel image on the location,
                // e.g. (100, 50) draws at (90, 40).
                route.segmentImage.draw(g,
                                        segment.loc.x() - RADIUS - OUTLINE_WIDTH,
                                        segment.loc.y() - RADIUS - OUTLINE_WIDTH,
                                        alpha);
            }
        }
    }

    public static void drawStatusOutline(SegmentMap<ViewSegment> allSegments,
                                         ThreadManagedResource hovered, Graphics2D g) {
        // Free segments are skipped; failure wins over hover, and owners that are neither get no
        // halo.
        for (ViewSegment segment : allSegments) {
            ViewRoute route = segment.ownerRoute.get();
            if (route != null) {
                if (route.hasFailed()) g.setColor(ERROR_COLOR);
                else if (route == hovered) g.setColor(HOVERING_HIGHLIGHT_COLOR);
                else continue;

                // Halo radius RADIUS + 7 = 14, so (100, 50) fills a 28-pixel circle from (86, 36).
                g.fillOval(segment.loc.x() - RADIUS - 7,
                           segment.loc.y() - RADIUS - 7,
                           (RADIUS + 7) * 2,
                           (RADIUS + 7) * 2);
            }
        }
    }

    public static void drawAllIdle(SegmentMap<ViewSegment> allSegments, Graphics2D g) {
        // Every segment, owned or not, gets a 14-pixel outline centred on its location; crossings
        // are black.
        g.setStroke(STROKE);
        for (ViewSegment segment : allSegments) {
            g.setColor(segment.isCrossing ? Color.BLACK : IDLE_COLOR);
            g.drawOval(segment.loc.x() - RADIUS,
                       segment.loc.y() - RADIUS,
                       2 * RADIUS,
                       2 * RADIUS);
        }
    }

    public void enter() throws InterruptedException {
        ViewRoute currentRoute = ViewRoute.forCurrentThread();
        // A null route means this thread never obtained the segment through its route, so the call
        // is rejected.
        if (currentRoute == null) {
            System.err.println("** ERROR:\n");
            System.err.println("   Route.next() and Segment.enter() were called from different threads.");
            System.err.println("   They should be used by the same thread: the thread that retrieves a Segment");
            System.err.println("   (using Route.next()) should also be the one to use it (using Segment.enter()).\n");
            throw new IllegalStateException("Route.next() and Segment.enter() called from different threads");
        }

        Thread thisThread = Thread.currentThread();
        if (currentRoute.isMainThread(thisThread)) {
            // Swapped in on every main-thread entry, so the note fires only once two different
            // routes have both used the main thread.
            ViewRoute previousMainRoute = routeUsedByMainThread.getAndSet(currentRoute);
            // warn once, when the main thread has been used by more than one route
            if (previousMainRoute != null &&
                    previousMainRoute != currentRoute &&
                    !haveWarnedAboutMainThread.getAndSet(true)) {

                System.err.println("** NOTE:\n");
                System.err.println("   Segment.enter() was called, it seems, from the main thread ('" +
                                           thisThread + "').");
                System.err.println("   This is OK, but you may notice that your trains seem to appear sequentially,");
                System.err.println("   one at a time. This is because Segment.enter() includes a short delay.\n");
                System.err.println("** HINT:\n");
                System.err.println("   Make sure the initial setup of the trains (creating and populating a queue)");
                System.err.println("   is performed in each train thread, instead of in the main thread. Then your");
                System.err.println("   trains will appear in parallel, rather than sequentially.");
            }
        }

        ShuttleState prevShuttle = dockedShuttle();
        if (prevShuttle != null) {
            // A docked shuttle takes the entering route's color before it is undocked.
            prevShuttle.load(currentRoute.color);
            unDock();
        }

        // artificial delay before another train is allowed to enter here.
        currentRoute.delay();

        // Ownership is claimed only after the delay; if another route already owns the segment,
        // this throws instead of waiting.
        if (!ownerRoute.compareAndSet(null, currentRoute)) {
            throw new IllegalStateException("Entered busy segment: " + this);
        }
    }

    public void exit() {
        // Ownership is cleared before the check, so the segment is free even when this throws;
        // exiting a free segment does nothing.
        ViewRoute prevOwner = ownerRoute.getAndSet(null);
        if (prevOwner != null && prevOwner != ViewRoute.forCurrentThread()) {
            throw new IllegalStateException("Exited segment " + this +
                                                    ", but it was owned by thread '" +
                                                    prevOwner.ownerThread().getName() + "'");
        }
    }

    @Override
    public String toString() {
        // Produces "(location)" or "(location; owner=thread name)".
        StringBuilder sb = new StringBuilder().append('(').append(loc);

        ViewRoute owner = ownerRoute.get();
        if (owner != null) {
            Thread t = owner.ownerThread();
            if (t != null) sb.append("; owner=").append(t.getName());
        }

        return sb.append(')').toString();
    }

}
