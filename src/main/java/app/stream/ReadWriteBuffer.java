/*
 * Byte stream over a growable ByteArrayBuffer: writes append to the buffer, while reads consume
 * the written bytes from their own read position.
 */
package app.stream;

import app.io.buffer.ByteArrayBuffer;

public class ReadWriteBuffer extends ByteStreamBase {

	private int position;
	private ByteArrayBuffer buffer;

	public ReadWriteBuffer(int initialSize) {
		this.buffer = new ByteArrayBuffer(initialSize);
	}

	/**
	 * Copies no more than the unread bytes, starting at the read position, then advances that
	 * position; returns 0 once every written byte has been read.
	 */
	@Override
	public int read(byte[] content, int start, int size) {
		byte[] tempContent = this.buffer.getBuffer();
		if (size > this.buffer.getCount() - this.position)
			size = this.buffer.getCount() - this.position;
		if (size > 0) {
			System.arraycopy(tempContent, this.position, content, start, size);
			this.position += size;
		}
		return size;
	}

	@Override
	public void write(byte[] content, int start, int size) {
		this.buffer.write(content, start, size);
	}

	public int size() {
		return this.buffer.size();
	}
}
