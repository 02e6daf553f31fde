package marker;

/** Tags a class; has no members. */
public interface Marker {
}
