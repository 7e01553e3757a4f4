package app.io.buffer;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte array that exposes its backing array, so readers can copy from it without the copy
 * that toByteArray makes.
 */
public class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int initialSize) {
        super(initialSize);
    }

    /**
     * The current backing array. It is replaced when the buffer grows, so fetch it again after each
     * write; only the first getCount() bytes are valid.
     */
    public byte[] getBuffer() {
        return buf;
    }

    /**
     * Number of valid bytes in the backing array.
     */
    public int getCount() {
        return count;
    }
}
