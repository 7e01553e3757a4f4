/*
 * Checks that a buffer created with capacity 4 returns 100 written bytes in order across its
 * growth, that a read returns only what is left, and that a drained buffer reads 0.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReadWriteBufferTest {

    @Test
    public void readsBackWhatWasWrittenAcrossGrowth() {
        ReadWriteBuffer buffer = new ReadWriteBuffer(4);
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        buffer.write(data, 0, 3);
        byte[] out = new byte[100];
        assertEquals(3, buffer.read(out, 0, 10));
        buffer.write(data, 3, 97);
        // Expects 100 although 3 bytes were already read, so size counts every byte written, not
        // only those still unread.
        assertEquals(100, buffer.size());
        assertEquals(97, buffer.read(out, 3, 200));
        assertArrayEquals(data, out);
        assertEquals(0, buffer.read(out, 0, 10));
    }
}
