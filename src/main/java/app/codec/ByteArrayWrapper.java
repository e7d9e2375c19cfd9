/*
 * Wraps a non-null byte array so that equals and hashCode follow the array's contents rather than
 * its identity, which lets arrays act as hash map keys or set members.
 */
package app.codec;

import java.util.Arrays;

public class ByteArrayWrapper {
	private final byte[] bytes;

	public ByteArrayWrapper(byte[] bytes) {
		if (bytes == null)
			throw new NullPointerException();

		// The array is kept by reference, not copied.
		this.bytes = bytes;
	}

	public boolean contentEquals(byte[] bytes) {
		return Arrays.equals(getBytes(), bytes);
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof ByteArrayWrapper))
			return false;

		ByteArrayWrapper wrapper = (ByteArrayWrapper) o;
		byte[] bytes = wrapper.getBytes();

		return contentEquals(bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getBytes());
	}

}
