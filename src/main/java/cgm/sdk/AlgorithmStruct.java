/*
 * Holds one set of device algorithm parameters as 16-bit and 8-bit values, built either from
 * signed values or from a 14-byte big-endian record. The signed constructor splits k1 into a
 * magnitude and the k1Negative flag, while the byte constructor reads both from the record as
 * stored.
 */
package cgm.sdk;

/**
 * 设备算法参数结构
 */
public final class AlgorithmStruct {

    /**
     * k1的绝对值，符号记录在k1Negative中
     */
    public final short k1;

    public final short b1;
    public final short t1;
    public final short kv;
    public final short b0;
    public final byte k1Negative;
    public final byte tc;
    public final short e1;

    public AlgorithmStruct(short k1, short b1, short t1, short kv, short b0, byte tc, short e1) {
        // The sign goes to the flag before abs is taken; Math.abs widens to int, so -32768 becomes
        // 32768 and casts back to -32768, with the flag still 1.
        this.k1Negative = k1 < 0 ? (byte) 1 : (byte) 0;
        this.k1 = (short) Math.abs(k1);
        this.b1 = b1;
        this.t1 = t1;
        this.kv = kv;
        this.b0 = b0;
        this.tc = tc;
        this.e1 = e1;
    }

    @Override
    public String toString() {
        return "AlgorithmStruct{" +
                "k1=" + k1 +
                ", b1=" + b1 +
                ", t1=" + t1 +
                ", kv=" + kv +
                ", b0=" + b0 +
                ", tc=" + tc +
                ", e1=" + e1 +
                ", k1Flag=" + k1Negative +
                '}';
    }

    /**
     * Layout is k1 in bytes 0-1, b1 in 2-3, t1 in 4-5, kv in 6-7, b0 in 8-9, tc in 10, e1 in 11-12
     * and k1Negative in 13. Input shorter than 14 bytes leaves every field 0, and extra bytes are
     * ignored.
     */
    public AlgorithmStruct(byte[] bytes) {
        if (bytes.length < 14) {
            this.k1 = this.b1 = this.t1 = this.kv = this.b0 = this.e1 = this.k1Negative = (byte) (this.tc = 0);
        } else {
            // The high byte is shifted left and the low byte masked to 0..255 before the OR, e.g.
            // 0x01,0x2C gives 300 and 0xFF,0x38 gives -200.
            this.k1 = (short) (((short) (bytes[0] << 8)) | (bytes[1] & 0xff));
            this.b1 = (short) (((short) (bytes[2] << 8)) | (bytes[3] & 0xff));
            this.t1 = (short) (((short) (bytes[4] << 8)) | (bytes[5] & 0xff));
            this.kv = (short) (((short) (bytes[6] << 8)) | (bytes[7] & 0xff));
            this.b0 = (short) (((short) (bytes[8] << 8)) | (bytes[9] & 0xff));
            this.tc = bytes[10];
            this.e1 = (short) (((short) (bytes[11] << 8)) | (bytes[12] & 0xff));
            this.k1Negative = bytes[13];
        }
    }
}
