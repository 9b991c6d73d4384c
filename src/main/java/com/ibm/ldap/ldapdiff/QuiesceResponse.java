package com.ibm.ldap.ldapdiff;

import java.util.Arrays;

import javax.naming.ldap.ExtendedResponse;

/**
 * The reply to a QuiesceRequest; a reply may carry no value.
 */
class QuiesceResponse implements ExtendedResponse {
	String id = null;
	byte[] value = null;

	public QuiesceResponse(String id, byte[] berValue, int offset, int length) {
		this.id = id;
		if (berValue != null)
			value = Arrays.copyOfRange(berValue, offset, offset + length);
	}

	public String getID() {
		return id;
	}

	public byte[] getEncodedValue() {
		return value;
	}
}
