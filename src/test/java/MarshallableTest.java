/*
 * Checks Marshallable's wire format through a small Message that holds a string and a byte array.
 * One test does a round trip and the other checks what null fields become. The assertions require
 * each field to be written as a two-byte little-endian length followed by its bytes, and a null
 * string or array to read back as empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import org.junit.Test;

public class MarshallableTest {
    static class Message extends Marshallable {
        String name;
        byte[] raw;

        @Override
        public int calculate() {
            return calculate(name) + calculate(raw);
        }

        @Override
        public void marshal(ByteBuffer buffer) {
            putString(buffer, name);
            putRaw(buffer, raw);
        }

        @Override
        public void unmarshal(ByteBuffer buffer) {
            name = getString(buffer);
            raw = getRaw(buffer);
        }
    }

    @Test
    public void roundTripsLengthPrefixedStringAndBytesLittleEndian() {
        Message out = new Message();
        out.name = "héllo";
        out.raw = new byte[] {1, 2, (byte) 0xFF};
        byte[] wire = out.marshal();

        // "héllo" is 6 bytes in UTF-8: the prefix is 06 00, little-endian
        assertEquals(2 + 6 + 2 + 3, wire.length);
        assertEquals(6, wire[0]);
        assertEquals(0, wire[1]);
        // Offset 8 follows the name's 2-byte prefix and its 6 bytes, so it is the low byte of the
        // array's length prefix, which is 3.
        assertEquals(3, wire[8]);

        Message in = (Message) new Message().unmarshal(wire);
        assertEquals("héllo", in.name);
        assertArrayEquals(out.raw, in.raw);
    }

    @Test
    public void nullValuesComeBackEmpty() {
        // A fresh Message has both fields null, and its marshalled form still has to unmarshal.
        Message in = (Message) new Message().unmarshal(new Message().marshal());
        assertEquals("", in.name);
        assertArrayEquals(Marshallable.EMPTY, in.raw);
    }
}
