/*
 * An immutable point compared by x and y, usable as a map key.
 */
package util;

public record Location(int x, int y) {}
