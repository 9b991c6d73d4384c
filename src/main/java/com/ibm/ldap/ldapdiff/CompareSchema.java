/*
 * Reads the attribute types, IBM attribute forms and object classes from cn=schema on the supplier
 * and the consumer, and compares them by OID. The constructor does all the work in a fixed order:
 * it opens the schema LDIF file when one is named, reads both schemas, compares attribute types
 * and then object classes, and closes the file. Each definition is keyed by its lowercased OID in
 * a TreeMap, so the two servers' definitions meet by OID whatever their case. Each difference
 * becomes a SchemaEntry that report prints and, while ldifFile is 1, also writes to the file.
 */
package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Compares the attribute types and object classes of cn=schema on the two servers, matched by
 * OID; each difference is printed and, when a schema LDIF file is named, written to it.
 */
public class CompareSchema {
	/**
	 * Only these three attributes are requested from cn=schema, so readForms never sees any other
	 * schema attribute.
	 */
	String schemaAttrs[] = {"attributetypes", "ibmattributetypes", "objectclasses"};
	Pattern OID = Pattern.compile("\\(\\s*(\\S+)");
	/**
	 * Takes the first quoted name, with or without a parenthesised list: "NAME ( 'cn' 'commonName'
	 * )" gives "cn".
	 */
	Pattern NAME = Pattern.compile("NAME\\s+\\(?\\s*'([^']*)'");

	PrintOutput output = new PrintOutput();
	WriteLdifFile ldifWriter = new WriteLdifFile();
	/**
	 * Set to 1 only when the file opened; report checks it before each write.
	 */
	int ldifFile = 0;
	MessageLog ml = new MessageLog();

	public CompareSchema(LdapContext supplier, LdapContext consumer, String schemaLdifFileName, int verbose)
		throws NamingException {
		if (verbose == 1) {
			MsgConsole.showMessage("schema_comparing");
		}
		// The null check comes first, so openFile is never called without a name. A return other
		// than 1 leaves ldifFile at 0, and differences are then only printed.
		if ((schemaLdifFileName != null) && (ldifWriter.openFile(schemaLdifFileName) == 1)) {
			ldifFile = 1;
		}
		Attributes schemaA = supplier.getAttributes("cn=schema", schemaAttrs);
		Attributes schemaB = consumer.getAttributes("cn=schema", schemaAttrs);

		// Attribute types are compared before object classes, so all Attribute lines come out
		// ahead of all ObjectClass lines.
		compare(readForms(schemaA, true), readForms(schemaB, true), true);
		compare(readForms(schemaA, false), readForms(schemaB, false), false);

		if (ldifFile == 1) {
			ldifWriter.closeFile();
		}
	}

	/**
	 * Maps each OID to its forms: attributetypes then ibmattributetypes, or objectclasses.
	 */
	TreeMap readForms(Attributes schema, boolean attr) throws NamingException {
		TreeMap forms = new TreeMap();
		// The IBM forms are gathered first so that each attributetypes value can be paired with
		// the form of the same OID; a later value with the same OID replaces an earlier one.
		Hashtable ibmForms = new Hashtable();
		if (attr && schema.get("ibmattributetypes") != null) {
			NamingEnumeration values = schema.get("ibmattributetypes").getAll();
			while (values.hasMore()) {
				String value = (String) values.next();
				ibmForms.put(oidOf(value), value);
			}
		}
		Attribute definitions = schema.get(attr ? "attributetypes" : "objectclasses");
		if (definitions != null) {
			NamingEnumeration values = definitions.getAll();
			while (values.hasMore()) {
				String value = (String) values.next();
				Vector v = new Vector();
				v.add(value);
				// For an attribute type the Vector holds two elements, and the second is null when
				// no IBM form shares the OID. An object class has only its one form.
				if (attr) {
					v.add(ibmForms.get(oidOf(value)));
				}
				forms.put(oidOf(value), v);
			}
		}
		return forms;
	}

	String oidOf(String form) {
		Matcher m = OID.matcher(form);
		// Lowercasing lets OIDs match across servers regardless of case. A form with no
		// parenthesis is keyed by its whole text.
		return m.find() ? m.group(1).toLowerCase() : form;
	}

	void compare(TreeMap formsA, TreeMap formsB, boolean attr) {
		// This instance is made only to read the ADD, DELETE and MODIFY codes, which are instance
		// fields.
		SchemaEntry codes = new SchemaEntry();
		Iterator oids = formsA.keySet().iterator();
		while (oids.hasNext()) {
			String oid = (String) oids.next();
			Vector formA = (Vector) formsA.get(oid);
			Vector formB = (Vector) formsB.get(oid);
			if (formB == null) {
				report(codes.ADD, oid, formA, attr);
			} else if (!formA.equals(formB)) {
				report(codes.MODIFY, oid, formA, attr);
			}
		}
		// The consumer-only OIDs are reported in a second loop. Within each pass, every ADD and
		// MODIFY therefore comes before every DELETE.
		oids = formsB.keySet().iterator();
		while (oids.hasNext()) {
			String oid = (String) oids.next();
			if (!formsA.containsKey(oid)) {
				report(codes.DELETE, oid, (Vector) formsB.get(oid), attr);
			}
		}
	}

	void report(int operation, String oid, Vector forms, boolean attr) {
		// The name comes from the first form. With no NAME clause, the OID is used as the name.
		Matcher m = NAME.matcher((String) forms.elementAt(0));
		// The hash holds just this one OID, mapped to its forms, which is the shape SchemaEntry
		// describes.
		Hashtable hash = new Hashtable();
		hash.put(oid, forms);
		SchemaEntry sce = new SchemaEntry(operation, m.find() ? m.group(1) : oid, oid, attr, hash);
		output.printSchema(sce, operation);
		if (ldifFile == 1) {
			ldifWriter.writeToLdifFile(sce, ldifWriter.MISMATCH, ldifWriter.TRUE);
		}
	}
}
