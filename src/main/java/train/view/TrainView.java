/*
 * Loads the track from the routes.txt resource, hands its routes to train threads and paints the
 * layout. The constructor lays every route into one shared segment map and docks shuttles at
 * listed locations. After that, loadRoute gives out routes one at a time while a Swing timer
 * repaints. paintComponent reads segment and shuttle state that train threads change.
 */
package train.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import train.model.Route;
import train.model.shuttle.ShuttleState;

import util.Location;

public class TrainView extends JPanel {

    private final SegmentMap<ViewSegment> segments = new SegmentMap<>();
    private final List<ViewRoute> routes = new ArrayList<>();
    private final List<ShuttleState> shuttles = new ArrayList<>();
    private int routesLoaded;
    private volatile ViewRoute hovered;

    TrainView() {
        // Each line is trimmed and split on whitespace. A blank line yields one empty word and is
        // skipped, as is any line starting with neither shuttle nor #.
        try (Scanner in = new Scanner(TrainView.class.getResourceAsStream("routes.txt"), "UTF-8")) {
            while (in.hasNextLine()) {
                String[] words = in.nextLine().trim().split("\\s+");
                if (words[0].equals("shuttle")) {
                    ShuttleState shuttle = new ShuttleState(location(words[1]));
                    // The shuttle's location must already hold a segment laid by an earlier route
                    // line; otherwise get returns null and dock throws.
                    segments.get(shuttle.loc).dock(shuttle);
                    shuttles.add(shuttle);
                } else if (words[0].startsWith("#")) {
                    // A route line is a hex colour for Color.decode, followed by corners written
                    // as x,y.
                    routes.add(new ViewRoute(Color.decode(words[0]), layRoute(words)));
                }
            }
        }
        // Matches the 400 by 300 image that the tests paint into.
        setPreferredSize(new Dimension(400, 300));

        // A train thread that dies marks its route failed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // The handler runs on the dying thread, so the ThreadLocal yields the route that
            // thread last advanced. A thread that never called next gets null and only prints its
            // trace. Each TrainView constructed replaces this JVM-wide handler.
            ViewRoute route = ViewRoute.forCurrentThread();
            if (route != null) route.fail();
            e.printStackTrace();
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Remembered for the next repaint, which outlines the hovered route.
                hovered = routeAt(e.getX(), e.getY());
            }
        });
    }

    // Segments every TOTAL_SIZE pixels from each corner towards the next, back to the first.
    private List<ViewSegment> layRoute(String[] words) {
        List<ViewSegment> laid = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            Location from = location(words[i]);
            // The last corner leads back to the first, which closes the loop.
            Location to = location(words[i == words.length - 1 ? 1 : i + 1]);
            // signum turns each leg into steps of exactly TOTAL_SIZE along x, along y, or along
            // both at once.
            int dx = Integer.signum(to.x() - from.x()) * ViewSegment.TOTAL_SIZE;
            int dy = Integer.signum(to.y() - from.y()) * ViewSegment.TOTAL_SIZE;
            // Each leg must land exactly on the next corner, or this loop never ends. The offset
            // must be a multiple of TOTAL_SIZE, and a diagonal leg needs equal x and y offsets.
            // For example, corners 0,0 and 0,3·TOTAL_SIZE lay three segments, starting at the
            // corner itself. A route with a single corner lays none.
            for (Location l = from; !l.equals(to); l = new Location(l.x() + dx, l.y() + dy)) {
                laid.add(ViewSegment.create(segments, l));
            }
        }
        return laid;
    }

    private static Location location(String xy) {
        String[] parts = xy.split(",");
        return new Location(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    private ViewRoute routeAt(int x, int y) {
        for (ViewRoute route : routes) {
            for (ViewSegment s : route.segments) {
                // This is a square hit test around each segment centre. At shared segments the
                // route listed first in the file wins.
                if (Math.abs(s.loc.x() - x) <= ViewSegment.RADIUS &&
                        Math.abs(s.loc.y() - y) <= ViewSegment.RADIUS) return route;
            }
        }
        return null;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        // Idle track is drawn first, then the hover outline, then occupied segments, so later
        // layers cover earlier ones.
        ViewSegment.drawAllIdle(segments, g);
        ViewSegment.drawStatusOutline(segments, hovered, g);
        ViewSegment.drawAllActive(segments, g, 1.0);
        for (ShuttleState shuttle : shuttles) {
            Color load = shuttle.load();
            // An empty shuttle is drawn gray. Each shuttle is a 6-pixel square centred on its
            // location, drawn over the track.
            g.setColor(load == null ? Color.GRAY : load);
            g.fillRect(shuttle.loc.x() - 3, shuttle.loc.y() - 3, 6, 6);
        }
    }

    public static TrainView open() {
        TrainView view = new TrainView();
        JFrame frame = new JFrame("Trains");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        // The timer fires on the event thread every 40 ms, so train-thread changes show up about
        // 25 times a second.
        new Timer(40, e -> view.repaint()).start();
        return view;
    }

    public synchronized Route loadRoute() {
        // Synchronized, so each route is given out once, in file order. Afterwards null is
        // returned, which ends Main's loop.
        return routesLoaded < routes.size() ? routes.get(routesLoaded++) : null;
    }
}
