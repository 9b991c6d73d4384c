package com.ibm.ldap.ldapdiff;

import com.ibm.asn1.BEREncoder;
import com.ibm.asn1.BaseBEREncoder;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * The request value is a BER SEQUENCE holding a BOOLEAN (quiesce) followed by an OCTET STRING
 * (baseDn as UTF-8).
 */
class QuiesceRequest implements ExtendedRequest {
	String baseDn = null;
	boolean quiesce=false;

	/**
	 * QuiesceRequest constructor function.
	 * @param baseDn The DN of the consumer instance to quiesce.
	 * @param quiesce A boolean indicating whether to quiesce or end quiescence.
	*/
	public QuiesceRequest(String baseDn, boolean quiesce) {
		this.baseDn=baseDn;
		this.quiesce = quiesce;
	}

	/**
	 * getID returns the object identifier representing the request
	 * @return The object identifier of the request
	 *
	*/
	public String getID() {
		return "1.3.18.0.2.12.19";
	}

	/**
	 * getEncodedValue returns the contents of the request in BER encoded form
	 * @return The BER encoded value, or null if encoding failed
	 * @see BaseBEREncoder
	 *
	*/
	public byte[] getEncodedValue()  {

         	BEREncoder encoder  = new BEREncoder();
		byte[] result =null;
		try{


			// endOf must run after both fields are encoded so the sequence length covers them.
			int theSeqStart = encoder.encodeSequence();
			encoder.encodeBoolean(quiesce);
        	encoder.encodeOctetString(baseDn.getBytes("UTF8"));
			encoder.endOf(theSeqStart);
			result=encoder.toByteArray();

		}
		catch(Exception e)
		{
			// Any exception, including one from a null baseDn, is only logged, and the method then
			// returns null.
			MessageLog.consolePrint(1,"Problem while encoding in quiesceRequest.java"+e);

		}
		return result;
	}

	/*
	*
	* createExtendedResponse creates a QuiesceResponse from the response
	*
	* @param id  Object identifier string representing operation type
	* @param berValue Byte array representing the BER-encoded
	*                value/response for the operation
	* @param offset The position in the i/p bervalue array to start looking
	* @param length The number of bytes of the i/p bervalue array to look at.
	* @return An ExtendedResponse object
	* @throws NamingException
	* @see ExtendedResponse
	*/

	public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
		throws NamingException {

		// The response is built whatever the id, with the caller's offset and length passed on
		// unchanged.
		return new QuiesceResponse(id,berValue,offset,length);
		}
	}
