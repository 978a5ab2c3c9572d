/*
 * Encodes and decodes objects as little-endian byte streams, where strings and byte arrays are
 * written as an unsigned 16-bit length followed by their bytes. Subclasses override calculate(),
 * marshal(ByteBuffer) and unmarshal(ByteBuffer). The byte[] helpers size a buffer with
 * calculate(), fill it through marshal(buffer), or copy input into a buffer and pass it to
 * unmarshal(buffer). calculate() must report exactly what marshal writes, because the buffer is
 * allocated to that size. The base class writes and reads nothing.
 */
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Marshallable {
    public static final int MID = 0;

    public static final byte[] EMPTY = new byte[0];
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    // 辅助函数, 方便, 但是会认为底层也是 LITTLE_ENDIAN 字节序
    public byte[] marshal() {
        // The capacity is exactly calculate(), so writing more throws BufferOverflowException and
        // writing less leaves trailing zero bytes.
        ByteBuffer buffer = ByteBuffer.allocate(calculate()).order(ByteOrder.LITTLE_ENDIAN);
        marshal(buffer);

        // array() returns the whole backing array whatever the position is.
        return buffer.array();
    }

    public Marshallable unmarshal(byte[] bytes) {
        // A heap copy is needed because getString decodes straight from buffer.array().
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).position(0);
        // Put advanced the position to the end, so it is reset to 0 first.
        this.unmarshal(buffer);
        return this;
    }

    public static byte[] getRaw(ByteBuffer buffer) {
        // Masking turns the signed short into 0..65535, so a prefix of FF FF reads as 65535, not
        // -1.
        int length = buffer.getShort() & 0xFFFF;
        if (length == 0) {
            return EMPTY;
        }

        byte[] raw = new byte[length];
        buffer.get(raw, 0, raw.length);
        return raw;
    }

    public static String getString(ByteBuffer buffer) {
        int length = buffer.getShort() & 0xFFFF;

        // Decoding reads the backing array at an absolute index, so the buffer must be
        // array-backed.
        int position = buffer.position();

        if (length == 0) {
            return "";
        } else {
            ((Buffer) buffer).position(position + length);
            return new String(buffer.array(), position, length, UTF8_CHARSET); // utf-8
        }
    }

    public static void putRaw(ByteBuffer buffer, byte[] bytes) {
        if (bytes == null) {
            // Null is written as length 0, so it reads back as EMPTY or "", not null.
            buffer.putShort((short) 0);
        } else {
            buffer.putShort((short) (bytes.length & 0xFFFF));
            buffer.put(bytes, 0, bytes.length);
        }
    }

    public static void putString(ByteBuffer buffer, String v) {
        if (v == null) {
            buffer.putShort((short) 0);
        } else { // use utf-8
            byte[] bytes = v.getBytes(UTF8_CHARSET); // set utf-8 encoding
            putRaw(buffer, bytes);
        }
    }

    public static int calculate(byte[] v) {
        // Two bytes for the length prefix plus the payload, so a 3-byte array needs 5.
        return v == null ? 2 : v.length + 2;
    }

    public static int calculate(String v) {
        // Counts UTF-8 bytes, not chars, so "é" needs 2 + 2 = 4.
        return v == null ? 2 : v.getBytes(UTF8_CHARSET).length + 2; // use utf-8
    }

    public int calculate() { return 0; }
    public void marshal(ByteBuffer buffer) {}
    public void unmarshal(ByteBuffer buffer) {}

    // 打印调试时有用
    public static void printArray(byte[] bytes) {
        for ( int i = 0; i < bytes.length; i++ ) {
            // Prints each byte unsigned, from 0 to 255.
            int v = bytes[i] & 0xFF;
            System.out.print(" " + v);
        }

        System.out.println("");
    }

    @Override
    public String toString() {
        return "Marshallable";
    }

}
