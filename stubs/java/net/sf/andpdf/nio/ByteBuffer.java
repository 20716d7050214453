// Stand-in for net.sf.andpdf.nio.ByteBuffer of the Android PDF renderer (andpdf): a wrapper of
// java.nio.ByteBuffer that PDFFile reads the document from.
package net.sf.andpdf.nio;

public class ByteBuffer {

	private final java.nio.ByteBuffer buf;

	private ByteBuffer(java.nio.ByteBuffer buf) {
		this.buf = buf;
	}

	public static ByteBuffer NEW(byte[] data) {
		return new ByteBuffer(java.nio.ByteBuffer.wrap(data));
	}

	public static ByteBuffer NEW(java.nio.ByteBuffer buf) {
		return new ByteBuffer(buf);
	}

	public int remaining() {
		return buf.remaining();
	}

	public ByteBuffer get(byte[] dst) {
		buf.get(dst);
		return this;
	}
}
