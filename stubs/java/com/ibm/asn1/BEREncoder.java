/*
 * Stand-in for the maker's ASN.1 library, which no registry serves: only the members that
 * QuiesceRequest calls, written here. It writes real BER.
 */
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;

/**
 * A BER encoder with constructed SEQUENCEs: encodeSequence opens one and returns its mark, and
 * endOf(mark) closes it once its elements are written, setting its length.
 */
public class BEREncoder extends BaseBEREncoder {

	public int encodeSequence() {
		out.write(0x30);
		return out.size();
	}

	public void endOf(int mark) {
		byte[] written = out.toByteArray();
		out = new ByteArrayOutputStream();
		out.write(written, 0, mark);
		out.writeBytes(length(written.length - mark));
		out.write(written, mark, written.length - mark);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
