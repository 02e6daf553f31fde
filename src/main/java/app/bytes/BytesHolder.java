package app.bytes;

final public class BytesHolder extends ByteArrayBase {

    @Override
    final public byte[] emptyBytes() {
        return ByteUtil.toBytes("");
    }

    public BytesHolder(byte[] anInput) {
        super(anInput);
    }

    // The int argument is accepted but not used.
    public BytesHolder(byte[] anInput, int anUnused) {
        super(anInput);
    }
}
