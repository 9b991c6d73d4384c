/*
 * Tests the whole tool against two in-memory servers loaded from the sample LDIF files. The
 * servers are started fresh before each test and shut down after it. Some tests run the tool in
 * this JVM and capture what it prints. Paths that end the process run in a child JVM, whose output
 * ends with "exit" and the status. Other tests set inputString and inputLength and call
 * parseArguments, validateInputs or makeConnection directly, then check the tool's fields.
 */
package com.ibm.ldap.ldapdiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StandInServer;

public class LdapDiffTest {
	StandInServer supplier, consumer;

	@Before
	public void startStandIns() throws Exception {
		supplier = StandIns.start("stubs/supplier.ldif");
		consumer = StandIns.start("stubs/consumer.ldif");
	}

	@After
	public void stopStandIns() {
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
	}

	@Test
	public void comparesTheTreesAndWritesTheLdif() throws Exception {
		File dir = StandIns.tempDir();
		// The child runs in dir, so -L diff writes diff.ldif and its binary files there.
		String out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-b", "o=sample", "-L", "diff"));
		// The test expects these markers: "!" for an entry on both servers that differs, "<" for
		// one only on the supplier, and ">" for one only on the consumer. Indented lines mark
		// values with the same signs, and jpegphoto values are shown as NOT-ASCII.
		String[] expected = {"! ou=people,o=sample", "  < aclentry : access-id:cn=admin:normal:rwsc",
			"! cn=alice,ou=people,o=sample", "  < telephonenumber : 555-0100", "  < mail : alice@example.com",
			"  > mail : alice@old.example.com", "  > description : temporary", "  < jpegphoto : NOT-ASCII",
			"  > jpegphoto : NOT-ASCII", "< ou=projects,o=sample", "< ou=apollo,ou=projects,o=sample",
			"> cn=bob,ou=people,o=sample", "exit 0"};
		// Each expected line must appear as a whole line, or end the output, as "exit 0" does.
		for (String line : expected)
			assertTrue(line + " in\n" + out, out.contains("\n" + line + "\n") || out.endsWith(line));

		String ldif = new String(Files.readAllBytes(new File(dir, "diff.ldif").toPath()));
		// The LDIF turns the consumer into the supplier: the supplier-only ou=projects is added,
		// alice's mail is replaced, her description is deleted, and the consumer-only bob is
		// deleted last.
		assertTrue(ldif, ldif.contains("\ndn: ou=projects,o=sample\nchangeType: add\n"));
		assertTrue(ldif, ldif.contains("\nentryowner: access-id:cn=admin"));
		assertTrue(ldif, ldif.contains("\nreplace: mail\nmail: alice@example.com\n-"));
		assertTrue(ldif, ldif.contains("\ndelete: description\n-"));
		assertTrue(ldif, ldif.contains("\njpegphoto:< file:///./binary1.dat\n"));
		assertTrue(ldif, ldif.endsWith("\ndn: cn=bob,ou=people,o=sample\nchangeType: delete"));
		assertEquals(14, new File(dir, "binary1.dat").length());
	}

	@Test
	public void walksTheChildrenPastTheFirstPage() throws Exception {
		StringBuilder ldif = new StringBuilder("dn: o=sample\nobjectClass: organization\no: sample\n");
		// The 150 children of o=sample exist only on this server, so every one of them must be
		// reported.
		for (int i = 0; i < 150; i++)
			ldif.append("\ndn: ou=u" + i + ",o=sample\nobjectClass: organizationalUnit\nou: u" + i + "\n");
		File file = new File(StandIns.tempDir(), "wide.ldif");
		Files.write(file.toPath(), ldif.toString().getBytes());
		StandInServer wide = StandIns.start(file.getPath());
		String out = StandIns.run(StandIns.args(wide, consumer, "-b", "o=sample"));
		wide.server.shutDown(true);
		// Splitting on "\n< ou=u" gives one more piece than there are matches, so the length minus
		// 1 must be 150.
		assertEquals(out, 150, out.split("\n< ou=u").length - 1);
	}

	@Test
	public void parsesPrefixedGroupedAndAttachedOptions() {
		InputStream stdin = System.in;
		// Standard input is replaced only for the password prompt and restored in finally, so
		// later tests get the real stream back.
		System.setIn(new ByteArrayInputStream("typed\n".getBytes()));
		LdapDiff tool = new LdapDiff();
		tool.inputString = new String[] {"-shone", "-sp", "1636", "-sZ", "-cKstore", "-cw", "?", "-vF", "-b", "o=x", "-C3"};
		tool.inputLength = tool.inputString.length;
		try {
			tool.parseArguments();
		} finally {
			System.setIn(stdin);
		}
		assertEquals("one", tool.hostA);
		assertEquals(1636, tool.portA);
		assertEquals(1, tool.sslA);
		assertEquals("store", tool.keyStoreB);
		assertEquals(1, tool.sslB);
		assertEquals(636, tool.portB);
		assertEquals("typed", tool.passwdB);
		assertEquals(1, tool.verbose);
		assertEquals(1, tool.fix);
		assertEquals("o=x", tool.base);
		assertEquals(3, tool.finalCount);
	}

	/**
	 * validateInputs must return 1 when a base is given and 0 when it is not; the tool is returned
	 * so its fields can be checked.
	 */
	LdapDiff validated(String... args) {
		LdapDiff tool = new LdapDiff();
		tool.inputString = args;
		tool.inputLength = args.length;
		tool.parseArguments();
		assertEquals(tool.base == null ? 0 : 1, tool.validateInputs());
		return tool;
	}

	@Test
	public void namesTheLdifFiles() {
		// ".ldif" is added when the name has none, and "bkup.txt" is kept as given. The schema
		// file puts "_Schema" before the first dot, so "a.b.ldif" gives "a_Schema.b.ldif".
		assertEquals("bkup.ldif", validated("-sh", "a", "-ch", "b", "-b", "o=x", "-L", "bkup").ldifFileName);
		assertEquals("bkup.txt", validated("-sh", "a", "-ch", "b", "-b", "o=x", "-L", "bkup.txt").ldifFileName);
		LdapDiff tool = validated("-sh", "a", "-ch", "b", "-b", "o=x", "-L", "bkup", "-S");
		assertEquals("bkup.ldif", tool.ldifFileName);
		assertEquals("bkup_Schema.ldif", tool.schemaLdifFileName);
		assertEquals("a_Schema.b.ldif", validated("-sh", "a", "-ch", "b", "-b", "o=x", "-L", "a.b.ldif", "-S").schemaLdifFileName);
		// With no base, the -L name itself becomes the schema file, and without -L no schema file
		// is written.
		assertEquals("s.ldif", validated("-sh", "a", "-ch", "b", "-L", "s", "-S").schemaLdifFileName);
		assertEquals(null, validated("-sh", "a", "-ch", "b", "-S").schemaLdifFileName);
	}

	@Test
	public void comparesOnlyServersAtVersionFiveOneOrHigher() throws Exception {
		// The first connection uses the shared servers; the loop then points the supplier at a new
		// server for each version and connects again.
		LdapDiff tool = validated(StandIns.args(supplier, consumer, "-b", "o=sample"));
		tool.makeConnection();
		String[][] versions = {{"5.1", "true"}, {"5.1.2", "true"}, {"6.0", "true"}, {"5.0", "false"}, {"4.9.9", "false"}};
		for (String[] version : versions) {
			StandInServer server = StandIns.start("stubs/supplier.ldif", "-version", version[0]);
			tool.hostA = "127.0.0.1";
			tool.portA = server.server.getListenPort();
			tool.makeConnection();
			// Versions 5.1, 5.1.2 and 6.0 must pass the 5.1 check, and 5.0 and 4.9.9 must fail it.
			assertEquals(version[0], Boolean.parseBoolean(version[1]), LdapDiff.isCompatibleLevel("5.1", tool.dcServerA));
			if (version[0].equals("5.0")) {
				// For version 5.0, a full run prints the version message and stops before any
				// comparing.
				String out = StandIns.run(StandIns.args(server, consumer, "-b", "o=sample"));
				assertTrue(out, out.contains("must be at version 5.1"));
				assertFalse(out, out.contains("Comparing"));
			}
			server.server.shutDown(true);
		}
	}

	@Test
	public void findsTheFilterAclMechanismAmongSeveral() {
		// Each server's root DSE lists two ACL mechanisms, and the tool must find the filter ACL
		// mechanism among them on both servers.
		LdapDiff tool = validated(StandIns.args(supplier, consumer, "-b", "o=sample"));
		tool.makeConnection();
		assertEquals(1, tool.bothSupportFilterAcl);
	}

	@Test
	public void stopsAfterTheCountOfDifferences() {
		// With a count of 2, the run stops after alice, the second difference, so ou=projects is
		// never printed. A count of 0 prints no difference at all.
		String out = StandIns.run(StandIns.args(supplier, consumer, "-b", "o=sample", "-C", "2"));
		assertTrue(out, out.contains("\n! cn=alice,ou=people,o=sample\n"));
		assertFalse(out, out.contains("< ou=projects"));
		assertTrue(out, out.contains("count of differences given with -C is reached"));
		out = StandIns.run(StandIns.args(supplier, consumer, "-b", "o=sample", "-C", "0"));
		assertFalse(out, out.contains("\n! "));
		assertTrue(out, out.contains("count of differences given with -C is reached"));
	}

	@Test
	public void reportsAMissingBase() {
		// bob exists only on the consumer, and ou=projects only on the supplier, so each base is
		// missing on one side.
		String out = StandIns.run(StandIns.args(supplier, consumer, "-b", "cn=bob,ou=people,o=sample"));
		assertTrue(out, out.contains("The base DN is not found on the supplier."));
		out = StandIns.run(StandIns.args(supplier, consumer, "-b", "ou=projects,o=sample"));
		assertTrue(out, out.contains("The base DN is not found on the consumer."));
	}

	@Test
	public void printsTheHelpOrTheErrorAndEnds() throws Exception {
		File dir = StandIns.tempDir();
		// Every case runs in a child JVM because the tool ends the process on these paths.
		String out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-cp", "x", "-b", "o=sample"));
		assertTrue(out, out.contains("The value given for Port is not a valid number.") && out.contains("usage:"));
		out = StandIns.runChild(dir, StandIns.args(supplier, consumer));
		assertTrue(out, out.contains("A host or the base DN is missing.") && out.endsWith("exit 0"));
		out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-b", "o=sample", "-C", "-1"));
		assertTrue(out, out.contains("The value given for Count is not a valid number."));
		out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-x"));
		assertTrue(out, out.contains("-sK, -cK file") && !out.contains("missing"));
		out = StandIns.runChild(dir, StandIns.args(supplier, consumer, "-b", "o=sample", "-cw", "wrong"));
		assertTrue(out, out.contains("Unable to connect to or bind to 127.0.0.1:") && out.endsWith("exit 1"));
		// The arguments are built before the consumer is shut down, so they carry its port;
		// connecting then fails with a CommunicationException.
		String[] unreachable = StandIns.args(supplier, consumer, "-b", "o=sample");
		consumer.server.shutDown(true);
		out = StandIns.runChild(dir, unreachable);
		assertTrue(out, out.contains("CommunicationException") && out.endsWith("exit 1"));
	}
}
