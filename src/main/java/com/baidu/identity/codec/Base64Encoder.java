/*
 * Standard Base64 encoding of a byte array into a char array, with '=' padding and no line breaks.
 * It uses the A–Z, a–z, 0–9, '+', '/' alphabet built in the static block. Each loop pass turns up
 * to three input bytes into four output chars.
 */
package com.baidu.identity.codec;

/**用于Base64编码<br/>*/
public final class Base64Encoder {
	/**换行符*/
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**编码表*/
	private static char[] 	 ALPHABET;
	/**解码表*/
	private static byte[] DECODE_TABLE;
	
	static{
		// The alphabet index is the 6-bit value, e.g. 0 is 'A', 26 is 'a', 52 is '0' and 62 is
		// '+'.
		ALPHABET = new char[64];
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';

		DECODE_TABLE = new byte[128];
		for (i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = (byte) 0xFF;
		}
		for (i = 0; i < 64; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}
	
	/**
	 * data must be non-null because its length is read first; an empty array gives an empty
	 * result.
	 */
	public static char[] encode(byte[] data) {
		int start =  0;
		int len =  data.length;
		// Output length is always a multiple of four: 1 byte gives 4 chars, 4 bytes give 8.
		int outLen = ((len + 2) / 3) * 4;
		int outbufLen = (len * 4 + 2) / 3;// number of output chars before padding
		char[] outbuf = new char[outLen];
		int end = start + len;
		int j = 0;
		for (int i = start; i < end;) {
			// Obtain a 3 byte chunk from input data.
			int byte0, byte1 = 0, byte2 = 0;
			byte0 = data[i++] & 0xFF;
			// Missing trailing bytes read as 0 and only feed chars that are then replaced by '='.
			if (i < end) {
				byte1 = data[i++] & 0xFF;
			}
			if (i < end) {
				byte2 = data[i++] & 0xFF;
			}

			int mask = 0x3F;
			
			//write the data, padding with '=' past the significant chars
			outbuf[j++] = ALPHABET[(byte0 >>> 2) & mask];
			outbuf[j++] = ALPHABET[((byte0 & 0X3) << 4) | (byte1 >>> 4) &  mask];
			// Worked example: 1 input byte gives outbufLen 2, so positions 2 and 3 become '='. 2
			// bytes give 3, one '='. 3 bytes give 4, no padding.
			outbuf[j] = j < outbufLen ? ALPHABET[((byte1 & 0XF) << 2) | (byte2 >>> 6) 
			                           &  mask]: '=';
			j++;
			outbuf[j] = j < outbufLen ? ALPHABET[byte2 & mask]: '=';
			j++;
			
		}
		return outbuf;
	}
	
}
