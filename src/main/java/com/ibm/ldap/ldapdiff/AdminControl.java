package com.ibm.ldap.ldapdiff;

import javax.naming.ldap.Control;

/**
 * The server administration control, which lets a read-only replica take a write; it has no
 * value.
 */
public class AdminControl implements Control {
	boolean criticality;

	public AdminControl(boolean criticality) {
		this.criticality = criticality;
	}

	public String getID() {
		return "1.3.18.0.2.10.15";
	}

	public boolean isCritical() {
		return criticality;
	}

	public byte[] getEncodedValue() {
		return null;
	}
}
