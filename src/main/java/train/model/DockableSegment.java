package train.model;

import java.util.Map;

import train.model.shuttle.ShuttleState;

import util.Location;

public abstract class DockableSegment {

    public final Location loc;
    protected volatile boolean isCrossing;
    private volatile ShuttleState shuttle;

    protected DockableSegment(Location loc) {
        this.loc = loc;
    }

    // A location laid twice, by two routes or by one, keeps its first segment, now a crossing.
    protected static <S extends DockableSegment> S putIfAbsent(Map<Location, S> segments, S segment) {
        S old = segments.putIfAbsent(segment.loc, segment);
        if (old == null) return segment;
        old.isCrossing = true;
        return old;
    }

    public void dock(ShuttleState s) {
        shuttle = s;
    }

    protected ShuttleState dockedShuttle() {
        return shuttle;
    }

    protected void unDock() {
        shuttle = null;
    }
}
