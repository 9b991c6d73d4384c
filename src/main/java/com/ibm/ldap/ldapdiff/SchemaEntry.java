package com.ibm.ldap.ldapdiff;

import java.util.Hashtable;

/**
 * One attribute type or object class that differs between the schemas: ADD when only the
 * supplier has it, MODIFY when its definition differs, DELETE when only the consumer has it.
 * The hash maps the OID to a Vector of the definition forms: the attributetypes form at 0 and
 * the ibmattributetypes form at 1 for an attribute type, the objectclasses form at 0 for an
 * object class.
 */
public class SchemaEntry {
	int ADD = 0;
	int DELETE = 1;
	int MODIFY = 2;

	int operation = ADD;
	String schemaName = null;
	String schemaOid = null;
	boolean attr = false;
	Hashtable attributeHash = new Hashtable();

	public SchemaEntry() {
	}

	public SchemaEntry(int operation, String schemaName, String schemaOid, boolean attr, Hashtable attributeHash) {
		this.operation = operation;
		this.schemaName = schemaName;
		this.schemaOid = schemaOid;
		this.attr = attr;
		this.attributeHash = attributeHash;
	}

	public int getOperation() {
		return operation;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getSchemaOid() {
		return schemaOid;
	}

	/** True for an attribute type, false for an object class. */
	public boolean ifAttr() {
		return attr;
	}

	public Hashtable getAttributeHash() {
		return attributeHash;
	}
}
