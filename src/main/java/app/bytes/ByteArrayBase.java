package app.bytes;

/** Holds a byte array; a subclass says what its empty value is. */
public abstract class ByteArrayBase {

    private final byte[] bytes;

    protected ByteArrayBase(byte[] input) {
        bytes = input != null ? input : emptyBytes();
    }

    public abstract byte[] emptyBytes();

    public byte[] getBytes() {
        return bytes;
    }
}
