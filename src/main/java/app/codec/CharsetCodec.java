/*
 * Converts strings to bytes in a named charset, either raw or with a two-byte header whose first
 * byte is 0x01 and whose second is 0x00 to 0x03 depending on the method. Decoding reverses the
 * header form by dropping the first two bytes before building the string. The header methods all
 * call encode and differ only in the second byte. Charset failures are printed and returned as
 * null rather than thrown.
 */
package app.codec;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 字符串与字节数组之间的编解码工具。
 *
 */
public class CharsetCodec {
	public static final String UTF8_CHARSET = "UTF-8";

	public static byte[] encode(String text, String charset) {
		if (text == null)
			return null;

		try {
			// An unknown charset name throws UnsupportedEncodingException, which is caught here,
			// so callers see null instead.
			return text.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按指定字符集编码，并在文本头增加 2 个字节 (0x01, 0x01)
	 */
	public static byte[] encodeWithHeader11(String text, String charset) {
		if (text == null)
			return null;

		try {
			// 按指定字符集编码
			byte[] bytes = encode(text, charset);
			// If encode returned null for an unknown charset, bytes.length throws
			// NullPointerException; the broad catch below turns it into a null result. For
			// example, three encoded bytes give a five-byte array with the header at 0 and 1 and
			// the text at 2 to 4.
			byte[] headerBytes = new byte[bytes.length + 2];

			// 头部信息1
			headerBytes[0] = 0x01;
			// 头部信息2
			headerBytes[1] = 0x01;
			System.arraycopy(bytes, 0, headerBytes, 2, bytes.length);

			return headerBytes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 按指定字符集编码，并在文本头增加 2 个字节 (0x01, 0x00)
	 */
	public static byte[] encodeWithHeader10(String text, String charset) {
		if (text == null)
			return null;

		try {
			// 按指定字符集编码
			byte[] bytes = encode(text, charset);
			byte[] headerBytes = new byte[bytes.length + 2];

			// 头部信息1
			headerBytes[0] = 0x01;
			// 头部信息2
			headerBytes[1] = 0x00;
			System.arraycopy(bytes, 0, headerBytes, 2, bytes.length);

			return headerBytes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 按指定字符集编码，并在文本头增加 2 个字节 (0x01, 0x03)
	 */
	public static byte[] encodeWithHeader13(String text, String charset) {
		if (text == null)
			return null;

		try {
			// 按指定字符集编码
			byte[] bytes = encode(text, charset);
			byte[] headerBytes = new byte[bytes.length + 2];

			// 头部信息1
			headerBytes[0] = 0x01;
			// 头部信息2
			headerBytes[1] = 0x03;
			System.arraycopy(bytes, 0, headerBytes, 2, bytes.length);

			return headerBytes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 按指定字符集编码，并在文本头增加 2 个字节 (0x01, 0x02)
	 */
	public static byte[] encodeWithHeader12(String text, String charset) {
		if (text == null)
			return null;

		try {
			// 按指定字符集编码
			byte[] bytes = encode(text, charset);
			byte[] headerBytes = new byte[bytes.length + 2];

			// 头部信息1
			headerBytes[0] = 0x01;
			// 头部信息2
			headerBytes[1] = 0x02;
			System.arraycopy(bytes, 0, headerBytes, 2, bytes.length);

			return headerBytes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 按指定字符集编码，不加头部
	 */
	public static byte[] encodeRaw(String text, String charset) {
		if (text == null)
			return null;

		// Returns exactly what encode returns, with no header added.
		try {
			// 按指定字符集编码
			return encode(text, charset);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// 去掉 2 个字节的头部后按指定字符集解码
	public static String decode(byte[] bytes, String charset) {
		if (bytes == null)
			return null;

		try {
			// Precondition: the array holds at least the two header bytes. For example, a two-byte
			// input decodes to an empty string. With fewer than two bytes, copyOfRange throws
			// IllegalArgumentException, which propagates because only UnsupportedEncodingException
			// is caught.
			bytes = Arrays.copyOfRange(bytes, 2, bytes.length);

			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
