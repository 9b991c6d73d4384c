/*
 * Both servers listen over SSL with their own certificates. The tool gets a separate trust store
 * for each side, plus a client key store for the supplier.
 */
package com.ibm.ldap.ldapdiff;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stubs.StandInServer;

public class SslTest {
	@Test
	public void comparesOverSslTrustingEachServerByItsOwnStore() throws Exception {
		StandInServer supplier = StandIns.start("stubs/supplier.ldif", "-keystore", "stubs/ssl/supplier.p12", "-storepass", "secret");
		StandInServer consumer = StandIns.start("stubs/consumer.ldif", "-keystore", "stubs/ssl/consumer.p12", "-storepass", "secret");
		String[] ssl = {"-b", "o=sample", "-sZ", "-sT", "stubs/ssl/supplier-trust.p12", "-sY", "secret",
			"-sK", "stubs/ssl/client.p12", "-sP", "secret", "-cZ", "-cT", "stubs/ssl/consumer-trust.p12", "-cY", "secret"};
		String out = StandIns.run(StandIns.args(supplier, consumer, ssl));
		assertTrue(out, out.contains("\n> cn=bob,ou=people,o=sample"));

		// Index 13 holds the consumer's trust store. Putting the supplier's store there leaves the
		// consumer's certificate untrusted, so the connection to the consumer's port must fail
		// with exit status 1.
		ssl[13] = "stubs/ssl/supplier-trust.p12";
		out = StandIns.runChild(new File("."), StandIns.args(supplier, consumer, ssl));
		assertTrue(out, out.contains("Unable to connect to or bind to 127.0.0.1:" + consumer.server.getListenPort()));
		assertTrue(out, out.endsWith("exit 1"));
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
	}
}
