package com.ibm.ldap.ldapdiff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

/**
 * Starts stand-in servers from the sample data of stubs/ and runs the tool against them, in this
 * JVM or, for the paths that end the process, in a child JVM.
 */
class StandIns {
	static final String ADD_EXPORTS = "--add-exports=java.naming/com.sun.jndi.ldap=ALL-UNNAMED";

	static StandInServer start(String ldif, String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-port", "0", "-ldif", ldif));
		args.addAll(Arrays.asList(options));
		return StandInServer.start(args.toArray(new String[0]));
	}

	/** The options that connect the tool to the two stand-ins as cn=admin, then the others. */
	static String[] args(StandInServer supplier, StandInServer consumer, String... more) {
		List<String> args = new ArrayList<String>(Arrays.asList(
			"-sh", "127.0.0.1", "-sp", "" + supplier.server.getListenPort(), "-sD", "cn=admin", "-sw", "secret",
			"-ch", "127.0.0.1", "-cp", "" + consumer.server.getListenPort(), "-cD", "cn=admin", "-cw", "secret"));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}

	/** Runs the tool in this JVM and returns what it printed. */
	static String run(String... args) {
		return capture(() -> new LdapDiff().startTheTool(args));
	}

	static String capture(Runnable work) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			work.run();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	/** Runs the tool as java would in the folder dir, and returns what it printed and its status. */
	static String runChild(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), ADD_EXPORTS,
			"-cp", System.getProperty("java.class.path"), LdapDiff.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		return out + "exit " + p.waitFor();
	}

	static File tempDir() throws Exception {
		return Files.createTempDirectory("ldapdiff").toFile();
	}
}
