/*
 * A piece of track that a train enters, possibly being interrupted, and later leaves by calling
 * exit.
 */
package train.model;

public interface Segment {

    void enter() throws InterruptedException;

    void exit();
}
