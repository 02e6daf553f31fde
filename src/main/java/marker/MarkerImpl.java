/*
 * Empty final implementation of Marker that adds no members of its own.
 */
package marker;

public final class MarkerImpl implements Marker {
}
