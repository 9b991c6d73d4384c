/*
 * Stand-in for the maker's ASN.1 library, which no registry serves: only the members that
 * QuiesceRequest calls, written here. It writes real BER.
 */
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Writes BER elements one after the other into a buffer.
 */
public abstract class BaseBEREncoder {
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** The BER length octets: short form below 128, else 0x80 plus the count of length bytes. */
	static byte[] length(int length) {
		if (length < 128)
			return new byte[] { (byte) length };
		int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
		byte[] octets = new byte[count + 1];
		octets[0] = (byte) (0x80 | count);
		for (int i = count; i > 0; i--, length >>>= 8)
			octets[i] = (byte) length;
		return octets;
	}

	public void encodeBoolean(boolean value) {
		out.write(0x01);
		out.write(1);
		out.write(value ? 0xFF : 0x00);
	}

	public void encodeOctetString(byte[] value) {
		out.write(0x04);
		out.writeBytes(length(value.length));
		out.writeBytes(value);
	}
}
