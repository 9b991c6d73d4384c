/*
 * Stand-in for the maker's ASN.1 library, which no registry serves: only the members that
 * QuiesceRequest calls, written here. It writes real BER.
 */
package com.ibm.asn1;

public interface ASN1Encoder {
	/** Writes an OCTET STRING holding value. */
	void encodeOctetString(byte[] value);
}
