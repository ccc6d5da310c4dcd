/*
 * Exposes the thread that currently owns a resource, as each implementation tracks it.
 */
package train.model;

public interface ThreadManagedResource {

    Thread ownerThread();
}
