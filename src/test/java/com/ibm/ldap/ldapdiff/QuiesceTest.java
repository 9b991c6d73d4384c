/*
 * Connects the tool to both servers in this JVM and calls quiesceServer and unquiesceServer
 * directly. Each server's quiesced set records the normalized DNs it holds quiesced. The second
 * test compares the request encoding byte for byte.
 */
package com.ibm.ldap.ldapdiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import stubs.StandInServer;

public class QuiesceTest {
	@Test
	public void quiescesAndUnquiescesBothServers() throws Exception {
		StandInServer supplier = StandIns.start("stubs/supplier.ldif");
		StandInServer consumer = StandIns.start("stubs/consumer.ldif");
		LdapDiff tool = new LdapDiff();
		tool.inputString = StandIns.args(supplier, consumer, "-b", "o=sample");
		tool.inputLength = tool.inputString.length;
		tool.parseArguments();
		tool.makeConnection();

		// Any "Unable" in the captured output would mean one of the servers refused the request.
		assertFalse(StandIns.capture(tool::quiesceServer).contains("Unable"));
		assertEquals(Collections.singleton("o=sample"), supplier.quiesced);
		assertEquals(Collections.singleton("o=sample"), consumer.quiesced);
		assertFalse(StandIns.capture(tool::unquiesceServer).contains("Unable"));
		assertTrue(supplier.quiesced.isEmpty() && consumer.quiesced.isEmpty());

		// ou=projects exists only on the supplier, so the consumer answers with result code 32,
		// which the tool prints.
		tool.base = "ou=projects,o=sample";
		String out = StandIns.capture(tool::quiesceServer);
		assertTrue(out, out.contains("Unable to quiesce the servers.\n") && out.contains("error code 32"));
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
	}

	@Test
	public void encodesTheRequestValueAsBer() {
		// These are the bytes the server's handler decodes: a SEQUENCE of the BOOLEAN and the DN
		// as an OCTET STRING.
		byte[] value = {0x30, 0x0a, 0x01, 0x01, (byte) 0xff, 0x04, 0x05, 'o', '=', 'a', 'b', 'c'};
		assertArrayEquals(value, new QuiesceRequest("o=abc", true).getEncodedValue());
	}
}
