/*
 * Holds one directory entry as a distinguished name plus tables keyed by attribute name, each
 * mapping to an AttributeValues; FixOperations reads the name, values and keys to create, modify
 * or delete the entry on a server.
 */
package com.ibm.ldap.ldapdiff;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Name;

public class DnEntry {
	Name dnName = null;
	/**
	 * FixOperations pairs the n-th element of getAllValues with the n-th key of
	 * getAllAttributeNames, so both must enumerate this same table with no put in between.
	 */
	Hashtable attributes = new Hashtable();
	Hashtable oldAttributes = new Hashtable();
	Hashtable schemaAttributes = new Hashtable();
        String flag;

        public void setFlag(String flag){
         this.flag = flag;
         return;
	}

        public String getFlag(){
         return this.flag;
	}

	public Name getDnName(){
		return dnName;
	}
	
	/**
	 * Returns null when nothing was stored under attrName.
	 */
	public AttributeValues getAttributeValues(String attrName){
		return (AttributeValues)attributes.get(attrName);
	}
	
        public AttributeValues getOldAttributes(String attrName){
                return (AttributeValues)oldAttributes.get(attrName);
        }

	public Enumeration getAllValues(){
		return attributes.elements();
	}

        public Enumeration getOldValues(){
                return oldAttributes.elements();
        }

	public Enumeration getAllSchemaValues(){
		return schemaAttributes.elements();
	}
	
	public Enumeration getAllAttributeNames(){
		return attributes.keys();
	}
	
	public Enumeration getAllSchemaDisplayNames(){
		return schemaAttributes.keys();
	}

	/** Sets dn name to this entry. */
	public void setDnName(Name name){
		dnName = name;
	}

	/** Sets attribute values to this entry. */
	public void setAttributes(String attrName, AttributeValues attrValues){
		attributes.put(attrName, attrValues);
	}

	/** Sets attribute values to this entry. */
	public void setSchemaAttributes(String attrName, AttributeValues attrValues){
		schemaAttributes.put(attrName, attrValues);
	}
}
