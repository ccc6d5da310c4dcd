package train.view;

import java.util.HashMap;
import java.util.Iterator;

import util.Location;

// Filled before any thread starts, only read afterwards.
class SegmentMap<S> extends HashMap<Location, S> implements Iterable<S> {

    @Override
    public Iterator<S> iterator() {
        return values().iterator();
    }
}
