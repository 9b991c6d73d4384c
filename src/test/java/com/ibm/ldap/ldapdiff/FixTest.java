/*
 * Runs the tool with -F against two servers built from the sample LDIF files, then runs it again
 * without -F to check that the consumer now matches the supplier. The second test makes the
 * consumer a read-only replica. There, writes succeed only when the server administration control
 * is sent.
 */
package com.ibm.ldap.ldapdiff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.StandInServer;

public class FixTest {
	/**
	 * A line that begins "< ", "> " or "! " reports a difference. Output with none of these means
	 * the trees match.
	 */
	static void assertNoDifference(String out) {
		assertFalse(out, out.contains("\n< ") || out.contains("\n> ") || out.contains("\n! "));
	}

	@Test
	public void fixBringsTheConsumerInLine() throws Exception {
		StandInServer supplier = StandIns.start("stubs/supplier.ldif");
		StandInServer consumer = StandIns.start("stubs/consumer.ldif");
		// cn=bob exists only on the consumer, so this run reports it with ">".
		String out = StandIns.run(StandIns.args(supplier, consumer, "-b", "o=sample", "-F"));
		assertTrue(out, out.contains("\n> cn=bob,ou=people,o=sample"));
		assertNoDifference(StandIns.run(StandIns.args(supplier, consumer, "-b", "o=sample")));
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
	}

	@Test
	public void readOnlyReplicaTakesTheFixOnlyWithTheAdminControl() throws Exception {
		StandInServer supplier = StandIns.start("stubs/supplier.ldif");
		// With -readonly the server refuses any write that lacks the administration control, with
		// result code 53.
		StandInServer consumer = StandIns.start("stubs/consumer.ldif", "-readonly");
		File dir = StandIns.tempDir();
		// runChild is used because this failure ends the process, and the returned output then
		// ends with its exit status.
		String out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-b", "o=sample", "-F"));
		assertTrue(out, out.contains("Unable to fix the entry on the consumer.") && out.contains("error code 53")
			&& out.endsWith("exit 1"));

		// With -a, each record in fix.ldif carries the control marked critical, and the replica
		// accepts the writes.
		out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-b", "o=sample", "-F", "-a", "-L", "fix"));
		assertFalse(out, out.contains("Unable"));
		String ldif = new String(Files.readAllBytes(new File(dir, "fix.ldif").toPath()));
		assertTrue(ldif, ldif.contains("\ndn: ou=projects,o=sample\ncontrol: 1.3.18.0.2.10.15 true \nchangeType: add"));
		assertTrue(ldif, ldif.contains("\ndn: cn=alice,ou=people,o=sample\ncontrol: 1.3.18.0.2.10.15 true \nchangeType: modify"));
		assertNoDifference(StandIns.run(StandIns.args(supplier, consumer, "-b", "o=sample")));
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
	}
}
