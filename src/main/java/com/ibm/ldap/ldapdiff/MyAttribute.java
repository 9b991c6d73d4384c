package com.ibm.ldap.ldapdiff;

import java.util.Vector;

/**
 * One attribute read from a server: its name and its values in the order read.
 */
public class MyAttribute {
	String name = null;
	Vector values = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector getValues() {
		return values;
	}

	public void insertValues(Object value) {
		values.add(value);
	}

	public void insertValues(byte[] value) {
		values.add(value);
	}
}
