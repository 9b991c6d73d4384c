package com.ibm.ldap.ldapdiff;

import java.util.Vector;

/**
 * The values of one attribute that differ, with the operation that turns the consumer's values
 * (the old values) into the supplier's.
 */
public class AttributeValues {
	int ADD = 0;
	int DELETE = 1;
	int MODIFY = 2;

	int operation = ADD;
	Vector attributeValues = new Vector();
	Vector oldAttributeValues = new Vector();

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public Vector getAttributeValues() {
		return attributeValues;
	}

	public void setAttributeValues(Vector attributeValues) {
		this.attributeValues = attributeValues;
	}

	public Vector getOldAttributeValues() {
		return oldAttributeValues;
	}

	public void setOldAttributeValues(Vector oldAttributeValues) {
		this.oldAttributeValues = oldAttributeValues;
	}
}
