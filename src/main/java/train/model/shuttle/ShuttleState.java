/*
 * Holds a shuttle's fixed location and its load colour, which may be set and read from different
 * threads.
 */
package train.model.shuttle;

import java.awt.Color;

import util.Location;

public class ShuttleState {

    public final Location loc;
    // null while empty
    private volatile Color load;

    public ShuttleState(Location loc) {
        this.loc = loc;
    }

    public void load(Color c) {
        load = c;
    }

    public Color load() {
        return load;
    }
}
