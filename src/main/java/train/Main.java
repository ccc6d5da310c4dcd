package train;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import train.model.Route;
import train.model.Segment;
import train.view.TrainView;

public class Main {

    private static final int TRAIN_LENGTH = 3;

    // Segments held by any train; the monitor that trains wait on.
    private static final Set<Segment> held = new HashSet<>();

    public static void main(String[] args) {
        TrainView view = TrainView.open();
        for (Route route; (route = view.loadRoute()) != null; ) {
            Route r = route;
            new Thread(() -> drive(r)).start();
        }
    }

    // Every next(), enter() and exit() of a train happen in its own thread.
    private static void drive(Route route) {
        Deque<Segment> train = new ArrayDeque<>();
        try {
            while (true) {
                Segment s = route.next();
                synchronized (held) {
                    while (!held.add(s)) held.wait();
                }
                s.enter();
                train.addFirst(s);
                if (train.size() > TRAIN_LENGTH) {
                    Segment last = train.removeLast();
                    last.exit();
                    synchronized (held) {
                        held.remove(last);
                        held.notifyAll();
                    }
                }
            }
        } catch (InterruptedException e) {
            // the train stops
        }
    }
}
