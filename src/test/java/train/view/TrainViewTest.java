/*
 * Exercises routes, segments and painting against a view built from the real routes.txt. Red and
 * green are the first two routes, and they must share at least one segment. Cross-thread cases run
 * in a helper thread that dies as a train thread would. Colours are checked by rendering the whole
 * view off-screen.
 */
package train.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import util.Location;

public class TrainViewTest {

    private final TrainView view = new TrainView();
    private final ViewRoute red = (ViewRoute) view.loadRoute();
    private final ViewRoute green = (ViewRoute) view.loadRoute();
    // The first segment of red's that green shares: the same object in both routes.
    private final ViewSegment crossing =
            red.segments.stream().filter(green.segments::contains).findFirst().get();

    interface Action {
        void run() throws InterruptedException;
    }

    // What the action threw; the thread still dies of it, as a train thread would.
    private static RuntimeException inThread(Action action) throws InterruptedException {
        // An array lets the lambda hand back its result; join makes the write visible here.
        RuntimeException[] thrown = {null};
        Thread t = new Thread(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
                // Rethrowing reaches the default handler installed by TrainView, which fails the
                // route the thread last advanced.
                throw e;
            } catch (InterruptedException e) {
            }
        });
        t.start();
        t.join();
        return thrown[0];
    }

    private int pixel(Location loc, int dx, int dy) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // The view has no frame here, so it is sized by hand to give the paint a non-empty area.
        view.setSize(400, 300);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        // The mask drops alpha so the result can be compared with 24-bit colour constants.
        return image.getRGB(loc.x() + dx, loc.y() + dy) & 0xffffff;
    }

    @Test
    public void nextCyclesThroughTheSegmentsInOrder() {
        for (ViewSegment s : red.segments) assertSame(s, red.next());
        // After a full lap, next wraps back to the first segment.
        assertSame(red.segments.get(0), red.next());
    }

    @Test
    public void enterFromAThreadThatNeverCalledNextThrows() throws Exception {
        // The test thread calls next and so becomes owner; the helper thread, which never called
        // next, then calls enter.
        assertTrue(inThread(red.next()::enter) instanceof IllegalStateException);
    }

    @Test
    public void exitByAnotherThreadNamesTheOwnerAndStillFreesTheSegment() throws Exception {
        while (red.next() != crossing) ;
        crossing.enter();
        Exception e = inThread(crossing::exit);
        // The message quotes the owning thread's name.
        assertTrue(e.getMessage().contains("'" + Thread.currentThread().getName() + "'"));
        // Green's thread can enter the crossing, so exit released it even though it threw.
        assertNull(inThread(() -> {
            while (green.next() != crossing) ;
            crossing.enter();
        }));
    }

    @Test
    public void trackDrawsCrossingsBlackAndPlainSegmentsLightGray() {
        assertEquals(0x000000, pixel(crossing.loc, ViewSegment.RADIUS, 0));
        // Offset by RADIUS from the centre to sample the track ring.
        assertEquals(0xd2d2d2, pixel(red.segments.get(1).loc, ViewSegment.RADIUS, 0));
    }

    @Test
    public void aTrainShowsItsColourUntilItExits() throws Exception {
        ViewSegment s = (ViewSegment) red.next();
        s.enter();
        // Four pixels below the centre lies inside the area the train colour covers.
        assertEquals(red.color.getRGB() & 0xffffff, pixel(s.loc, 0, 4));
        s.exit();
        assertEquals(view.getBackground().getRGB() & 0xffffff, pixel(s.loc, 0, 4));
    }

    @Test
    public void enteringABusySegmentKillsTheTrainAndFailsItsRoute() throws Exception {
        while (red.next() != crossing) ;
        crossing.enter();
        // This is the segment just before the crossing on green's loop, so green's next call
        // returns the crossing.
        ViewSegment before = green.segments.get(green.segments.indexOf(crossing) - 1);
        Exception e = inThread(() -> {
            while (green.next() != before) ;
            before.enter();
            green.next().enter();
        });
        assertTrue(e.getMessage().startsWith("Entered busy segment"));
        assertTrue(green.hasFailed());
        // The segment the failed train still holds is painted in the failure colour.
        assertEquals(0xff0000, pixel(before.loc, 0, 12));
    }

    @Test
    public void theFirstTrainAtTheStationLoadsTheShuttleWithItsColour() throws Exception {
        ViewSegment station;
        while (!(station = (ViewSegment) green.next()).loc.equals(new Location(40, 140))) ;
        station.enter();
        station.exit();
        ViewSegment s = station;
        inThread(() -> {
            // Red's next only makes this thread an owner, so its enter is allowed.
            red.next();
            s.enter();
        });
        // After green's visit and a later visit by red, the shuttle keeps green's colour.
        assertEquals(green.color.getRGB() & 0xffffff, pixel(station.loc, 0, 0));
    }
}
