package app.stream;

/**
 * Base of the byte streams that can be both read and written.
 */
public abstract class ByteStreamBase {

    /**
     * Copies up to size bytes into content from index start and returns how many were copied;
     * 0 when nothing is left to read.
     */
    public abstract int read(byte[] content, int start, int size);

    /**
     * Writes size bytes of content from index start.
     */
    public abstract void write(byte[] content, int start, int size);
}
