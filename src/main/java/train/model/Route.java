/*
 * Hands out the segments a train occupies, one segment per call to next.
 */
package train.model;

public interface Route {

    Segment next();
}
