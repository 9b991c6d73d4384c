/*
 * Starts both servers with their own extra schema files, runs the tool with -S and -L, and checks
 * both the exact printed lines and the records in the schema LDIF file.
 */
package com.ibm.ldap.ldapdiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.StandInServer;

public class SchemaTest {
	@Test
	public void comparesTheSchemasAndWritesTheirLdif() throws Exception {
		StandInServer supplier = StandIns.start("stubs/supplier.ldif", "-schema", "stubs/schema-supplier.ldif");
		StandInServer consumer = StandIns.start("stubs/consumer.ldif", "-schema", "stubs/schema-consumer.ldif");
		File file = new File(StandIns.tempDir(), "schema");
		// Without -b only the schemas are compared, and the schema LDIF file takes the -L path
		// with ".ldif" added.
		String out = StandIns.run(StandIns.args(supplier, consumer, "-S", "-L", file.getPath()));
		supplier.server.shutDown(true);
		consumer.server.shutDown(true);
		// The output must match exactly. "<" marks a supplier-only definition, "!" a changed one
		// and ">" a consumer-only one. Within each kind, additions and changes come in OID order,
		// then deletions.
		assertEquals("\t< Attribute : sampleColor\n\t! Attribute : title\n\t> Attribute : sampleSize\n"
			+ "\t< ObjectClass : sampleThing\n\t! ObjectClass : device\n\t> ObjectClass : sampleGadget\n", out);

		String ldif = new String(Files.readAllBytes(new File(file.getPath() + ".ldif").toPath()));
		// The expected records show the patterns: an added attribute type carries both forms, and
		// a changed one is deleted by its OID and then written again in full. Definitions found
		// only on the consumer are deleted by OID.
		String[] records = {"add: attributetypes ibmattributetypes\nattributetypes: ( 1.3.6.1.4.1.32473.2.1 NAME 'sampleColor'",
			"ibmattributetypes: ( 1.3.6.1.4.1.32473.2.1 ACCESS-CLASS normal )\n-",
			"delete: attributetypes\nattributetypes: (2.5.4.12)\n-",
			"attributetypes: ( 2.5.4.12 NAME 'title' DESC 'job title' SUP name )",
			"delete: attributetypes\nattributetypes: (1.3.6.1.4.1.32473.2.2)\n-",
			"add: objectclasses\nobjectclasses: ( 1.3.6.1.4.1.32473.3.1 NAME 'sampleThing'",
			"delete: objectclasses\nobjectclasses: ( 2.5.6.14 )\n-",
			"delete: objectclasses\nobjectclasses: ( 1.3.6.1.4.1.32473.3.2 )\n-"};
		for (String record : records)
			assertTrue(record + " in\n" + ldif, ldif.contains(record));
	}
}
