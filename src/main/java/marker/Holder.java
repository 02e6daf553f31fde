/*
 * Mutable box for one int, shared through its public value field.
 */
package marker;

public final class Holder {
    public int value;
}
