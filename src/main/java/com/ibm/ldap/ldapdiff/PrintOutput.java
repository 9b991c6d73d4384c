package com.ibm.ldap.ldapdiff;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is responsible for printing the different attributes and Object Classes
 */
public class PrintOutput {


	/**
	 * MISSING, MISMATCH and EXTRA are the codes print accepts. ADD, DELETE and MODIFY are compared
	 * with AttributeValues.operation in printAttributes.
	 */
	int MISSING = 0;
	int MISMATCH = 1;
	int EXTRA = 2;

	int ADD = 0;
	int DELETE = 1;
	int MODIFY = 2;
	MessageLog ml = new MessageLog();
	/**
	 * @function	: print the DNs on the console
	  * @param de 	: DnEntry whose DN name is to be printed.
	  * @param oper : value of operation
	 */




	public void print(DnEntry de , int oper)
	{


		// Printing of DN's on to the console
		if(oper == MISSING)
		{
			// The prefix is "<" for MISSING, "!" for MISMATCH and ">" for EXTRA. Any other oper
			// prints nothing.
			MessageLog.consolePrint(4,  "\n"+ "< " + de.getDnName()  );
		}
		if(oper == MISMATCH)
		{
			MessageLog.consolePrint(4,  "\n"+ "! " + de.getDnName()  );

			// Only mismatched entries go on to list their differing attributes.
			printAttributes(de);

		}
		if(oper == EXTRA)
		{
			MessageLog.consolePrint(4, "\n"+ "> " + de.getDnName()  );

		}

	}


	// Printing of Object Class and attributes on to the console
	public void printSchema(SchemaEntry sce, int oper){
		// oper is ignored here; the output depends on the schema entry's own operation.
		printDisplayNames(sce);
	}


	public void printAttributes(DnEntry de)
	{
		Vector attrValues = null;
		Enumeration oldValuesEnum = null;
		Enumeration enumAttr=de.getAllAttributeNames();
		Enumeration attrEnum=de.getAllValues();
		// Names and values are walked in step, pairing by position, and the loop stops when either
		// runs out.
		while( enumAttr.hasMoreElements() && attrEnum.hasMoreElements())
		{
			AttributeValues av = (AttributeValues)attrEnum.nextElement();
			attrValues=av.getAttributeValues(); 
			Enumeration valEnum = attrValues.elements();
			oldValuesEnum = av.getOldAttributeValues().elements();
			//for adding an attribute
			if(av.operation == ADD)
			{
				String x = (String)enumAttr.nextElement();
				while(valEnum.hasMoreElements())
				{
					Object o = valEnum.nextElement();
					// binary values are not printed
					if (o instanceof byte[]){
						// Binary values print the NOT-ASCII placeholder instead of their bytes.
						MessageLog.consolePrint(4,"  "+ "< " + x +" : "+ "NOT-ASCII");
					}
					else
						MessageLog.consolePrint(4,"  "+ "< " + x +" : "+  o  );

				}
			}
			//If delete is selected
			if(av.operation == DELETE)
			{
				String x = (String)enumAttr.nextElement();
				while(valEnum.hasMoreElements())
				{
					Object o = valEnum.nextElement();
					if (o instanceof byte[]){
						MessageLog.consolePrint(4,"  "+ "> " + x +" : "+ "NOT-ASCII");
					}
					else
						MessageLog.consolePrint(4,"  "+ "> " + x +" : "+  o  );

				}
			}
			//If modify is selected
			if(av.operation == MODIFY)
			{
				String x = (String)enumAttr.nextElement();
				while(valEnum.hasMoreElements())
				{
					Object o = valEnum.nextElement();
					if (o instanceof byte[]){
						MessageLog.consolePrint(4,"  "+ "< " + x +" : "+ "NOT-ASCII");
					}
					else
						MessageLog.consolePrint(4,"  "+ "< " + x +" : "+  o  );

				}
				// For MODIFY, the new values print first with "<", then the old values with ">",
				// all under the same attribute name.
				while(oldValuesEnum.hasMoreElements())
				{
					Object o = oldValuesEnum.nextElement();
					if (o instanceof byte[]){
						MessageLog.consolePrint(4,"  "+ "> " + x +" : "+ "NOT-ASCII");
					}
					else
						MessageLog.consolePrint(4,"  "+ "> " + x +" : "+  o  );
				}

			}


		}
	}

	// Printing on the console in the form of add,delete and modify

public void printDisplayNames(SchemaEntry sce){
		//constants ADD, MODIFY and DELETE are defined in the Schema Entry
		int operation = sce.getOperation();
		String schemaName = sce.getSchemaName();

		// ifAttr picks the Attribute or ObjectClass label. The prefix is "<" for ADD, "!" for
		// MODIFY and ">" for DELETE.
		if (sce.ifAttr() == true) {
			if (operation == sce.ADD) {
				MessageLog.consolePrint(4,"\t< Attribute : " + schemaName);
			}
			if(operation==sce.MODIFY){
				MessageLog.consolePrint(4, "\t! Attribute : " +schemaName);
			}
			if (operation == sce.DELETE) {
				MessageLog.consolePrint(4,"\t> Attribute : " + schemaName );
			}
		}
		else {
			if(operation == sce.ADD) {
				MessageLog.consolePrint(4, "\t< ObjectClass : " +schemaName );
			}
			if(operation==sce.MODIFY){
				MessageLog.consolePrint(4, "\t! ObjectClass : " +schemaName );
			}
			if(operation == sce.DELETE) {
				MessageLog.consolePrint(4, "\t> ObjectClass : " +schemaName);
			}
		}

	}

}
