package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is responsible for writing to LDIF file in the proper LDIF format
 */
public class WriteLdifFile {

	/**
	 * Compared with Class.toString() of a value; byte[] reports "class [B", so a match means a
	 * binary value.
	 */
	String BYTE_ARRAY = "class [B"; 
	DnEntry de = new DnEntry();
	SchemaEntry schEntry = new SchemaEntry();
	int operation = 0;
	int adminControl=0;
	Enumeration valueEnum = null;

	int MISSING = 0;
	int MISMATCH = 1;
	int EXTRA = 2;

	int ADD = 0;
	int DELETE = 1;
	int MODIFY = 2;

	int TRUE = 1;
	int FALSE = 0;

	int schemaFlag = 0;
	File f = null;
	/**
	 * Set only by openFile. If openFile was not called or failed, every write throws, and each
	 * method's catch only reports it.
	 */
	FileWriter fw = null;       // To write the characters to a File
	String fileName = "binary";
	/**
	 * Static, so file numbering continues across all instances: the first binary value goes to
	 * binary1.dat, the next to binary2.dat.
	 */
	static int counter = 1;
	MessageLog ml = new MessageLog();

	/**
	  * @function	: write the different attribute types to LDIF file
	  * @inputs		: Name of the de entry,Operation value
	  */

	public void writeToLdifFile(DnEntry de, int oper, int schema, int adminCheck)
	{
		// Kept in fields because addDn, modifyDn and deleteDn read them instead of taking
		// parameters.
		this.de = de;
		this.operation = oper;
		this.schemaFlag = schema;
		this.adminControl=adminCheck;

		//Calling the respective methods
		if(oper == MISSING){
				// A MISSING entry is written as an add record, MISMATCH as modify and EXTRA as
				// delete.
				addDn();
		}
		if(oper == MISMATCH){
				modifyDn();
		}
		if(oper == EXTRA){
				deleteDn();
		}

	}


	/**
	 * Only MISMATCH writes anything for schema entries; modify() then branches on the entry's own
	 * operation.
	 */
	public void writeToLdifFile(SchemaEntry sce, int operation, int schemaFlag){
		this.schEntry = sce;
		this.operation = operation;
		this.schemaFlag = schemaFlag;

		//Calling the respective methods
		if(operation == MISSING){
		}
		if(operation == MISMATCH){
				modify();
		}
		if(operation == EXTRA){
		}



	}

	/**
	 * @function	: Add the DnEntry contents to LDIF file
	 */
	public void addDn(){
		byte[] buffer = null;
		try
		{
			MessageLog.debugPrint(4, "----Writing into the file----"  );
			fw.write("\n\ndn: " + de.getDnName());
			// When adminControl is 1, a control line with criticality true goes between dn and
			// changeType.
			if(adminControl==1)
			{fw.write("\ncontrol: 1.3.18.0.2.10.15 true ");
			 }
			fw.write("\nchangeType: add" );
			Enumeration nameEnum = de.getAllAttributeNames();
			Enumeration attributesenum = de.getAllValues();
			while(nameEnum.hasMoreElements() && attributesenum.hasMoreElements())
			{
				int z = 0;
				AttributeValues attributesDetails = (AttributeValues)attributesenum.nextElement();
				String attr = (String)nameEnum.nextElement();
				Vector allValues = attributesDetails.getAttributeValues();
				valueEnum = allValues.elements();
				//checks for binary data
				if(allValues.elementAt(z).getClass().toString().equalsIgnoreCase(BYTE_ARRAY))
				{
					while(valueEnum.hasMoreElements())
					{
						//Takes the counter value to name a separate file for each binary value
						fileName = "binary" + counter + ".dat";
						counter++;
						buffer = (byte[])valueEnum.nextElement();
						try{
							//Writes a binary file
							DataOutputStream data_out = new DataOutputStream(new FileOutputStream(fileName));
							data_out.write(buffer,0,buffer.length);
							data_out.close();
							}
						catch (Exception e)
						{
							// A failed file write is reported, and the value is written in base64
							// in place of the URL line below.
							MsgConsole.showMessage("write_ldif_error", e);
							fw.write("\n"+attr+":: "+Base64.getEncoder().encodeToString(buffer));
							continue;
						}

						// ":<" marks an LDIF value read from a URL.
						fw.write("\n"+attr+":<"+" file:///./"+fileName);
					}

				}
				else
				{
					while(valueEnum.hasMoreElements())
					{
						fw.write("\n"+attr+": "+valueEnum.nextElement());
					}
				}
			}

		}
		catch(Exception e)
		{
			MsgConsole.showMessage("add_ldif_error", e);
		}
	}
	/**
	 * @function	: Writes a delete entry for the DnEntry to LDIF file
	 */
	public void deleteDn(){
		MessageLog.debugPrint(4, "Adding Dn to the LDIF file....(for Deleting)");
		try{
			MessageLog.debugPrint(4, "----Writing into the file----"  );
			fw.write("\n\ndn: " + de.getDnName());
			if(adminControl==1)
			{fw.write("\ncontrol: 1.3.18.0.2.10.15 true ");
			 }
			fw.write("\nchangeType: delete" );
		}catch(Exception e)
		{
			MsgConsole.showMessage("delete_ldif_error",e);
		}

	}
	/**
	 * @function 	: Modify the Schema Entry contents to LDIF file
	 */

	void modify(){
		MessageLog.debugPrint(4, "Adding Dn to the LDIF file....(Modify dn)");
		try{
			MessageLog.debugPrint(4, "----Writing into the file----"  );
			Enumeration e = schEntry.getAttributeHash().elements();
			int operation = schEntry.getOperation();
			String oid = schEntry.getSchemaOid();
			String op = null;
			Vector attrValues = null;

			if (operation == schEntry.ADD)
				op = "add";
			//modify operation is when there is a change in definition
			if (operation == schEntry.MODIFY)
				op = "replace";
			//delete for deletion
			if (operation == schEntry.DELETE)
				op = "delete";

			//if the attribute flag is true, write the attribute, else the object class
			if (schEntry.ifAttr() == true) {
				// Only the last vector in the hash is used. Element 0 is the attributetypes form
				// and element 1 the ibmattributetypes form. An empty hash leaves attrValues null,
				// and the outer catch reports the exception.
				while (e.hasMoreElements()) {
					attrValues = (Vector)e.nextElement();
				}
				String attributeForm = (String)attrValues.elementAt(0);
				String ibmAttributeForm = (String)attrValues.elementAt(1);

				//write the assigned values as String
				fw.write("\n\ndn: cn=schema");
				fw.write("\nchangeType: modify");

				//MODIFY	: delete the old definition by oid, then add the new one
				if(operation==schEntry.MODIFY){
					fw.write("\ndelete: attributetypes");
					fw.write("\nattributetypes: ("+oid +")");
					fw.write("\n-");
					// A second cn=schema modify record, so the add is applied only after the
					// delete by oid.
					fw.write("\n\ndn: cn=schema");
					fw.write("\nchangeType: modify");
					fw.write("\nadd: attributetypes ibmattributetypes");

					//write the attribute form
					fw.write("\nattributetypes: "+attributeForm);
					//write the ibmAttrForm
					fw.write("\nibmattributetypes: "+ibmAttributeForm );
					fw.write("\n-");
				}
				//ADD	: add the attribute and IBM attribute definitions
				else if(operation==schEntry.ADD){
					fw.write("\nadd: attributetypes ibmattributetypes");
					//write the attribute form
					fw.write("\nattributetypes: "+attributeForm);
					//write the ibmAttrForm
					fw.write("\nibmattributetypes: "+ibmAttributeForm );
					fw.write("\n-");
				}
				//DELETE	: delete the attribute definition by oid
				else if (operation==schEntry.DELETE){
					fw.write("\ndelete: attributetypes");
					fw.write("\nattributetypes: ("+oid +")");
					fw.write("\n-");

				}
				return;
			}
			else {
				while (e.hasMoreElements()) {
					attrValues = (Vector)e.nextElement();
				}

				String attributeForm = (String)attrValues.elementAt(0);
				//write the assigned values as String
				fw.write("\n\ndn: cn=schema");
				fw.write("\nchangeType: modify");
				//Change in definition: delete the old object class by oid, then add the new one
				if(operation==schEntry.MODIFY){
					fw.write("\ndelete: objectclasses");
					fw.write("\nobjectclasses: ( "+oid +" )");
					fw.write("\n-");
					fw.write("\n\ndn: cn=schema");
					fw.write("\nchangeType: modify");
					fw.write("\nadd: objectclasses");
					fw.write("\nobjectclasses: "+attributeForm);
				}
				else if(operation==schEntry.ADD){
					fw.write("\nadd: objectclasses");
					fw.write("\nobjectclasses: "+attributeForm);
				}
				else if(operation==schEntry.DELETE){
					fw.write("\ndelete: objectclasses");
					fw.write("\nobjectclasses: ( "+oid +" )");
				}
				// One closing "-" serves every object class branch. For an unrecognised operation,
				// only the header and "-" are written.
				fw.write("\n-");
				return;
			}
		}catch(Exception ex){
			MsgConsole.showMessage("modify_ldif_error", ex);
		}
	}



	/**
	 * @function 	: Modify the DnEntry contents to LDIF file
	 */

	public void modifyDn(){
		byte[] buffer = null;

		MessageLog.debugPrint(4, "Adding Dn to the LDIF file....(Modify dn)");
		try
		{
			MessageLog.debugPrint(4, "----Writing into the file----"  );
			fw.write("\n\ndn: " + de.getDnName());
			if(adminControl==1)
			{fw.write("\ncontrol: 1.3.18.0.2.10.15 true ");
			 }
			fw.write("\nchangeType: modify" );
			Enumeration nameEnum = de.getAllAttributeNames();
			Enumeration attributesenum = de.getAllValues();
			// Attribute changes are written only when schemaFlag is FALSE. Otherwise the record
			// holds just dn, control and changeType.
			if (schemaFlag == FALSE)
			{
				while(nameEnum.hasMoreElements() && attributesenum.hasMoreElements())
				{
					int z = 0;

					AttributeValues attributesDetails = (AttributeValues)attributesenum.nextElement();

					String attr = (String)nameEnum.nextElement();

					Vector allValues = attributesDetails.getAttributeValues();

					Enumeration valEnum = allValues.elements();

					String op = null;
					//checks for ADD/DELETE/MOD/REP
					if (attributesDetails.getOperation() == attributesDetails.ADD)
						op = "add";
					if (attributesDetails.getOperation() == attributesDetails.DELETE)
						op = "delete";
					if (attributesDetails.getOperation() == attributesDetails.MODIFY)
						op = "replace";

					// Each attribute becomes its own modify section, closed by the "-" after its
					// values.
					fw.write("\n"+op+": "+attr);
					//if attribute is delete, write it in without any values
					if (!op.equals("delete"))
					{
						//if the value is of byte[] type, write a binary file
						//and access it through the URL given in the LDIF file
						if(allValues.elementAt(z).getClass().toString().equalsIgnoreCase(BYTE_ARRAY))
						{
							// After the binary loop the enumeration is exhausted, so the string
							// loop below writes nothing more for this attribute.
							while(valEnum.hasMoreElements())
							{
								//Takes the counter value to name a separate file for each binary value
								fileName = "binary" + counter + ".dat";
								counter++;
								buffer = (byte[])valEnum.nextElement();
								try{
									//Writes a binary file
									DataOutputStream data_out = new DataOutputStream(new FileOutputStream(fileName));
									data_out.write(buffer,0,buffer.length);
									data_out.close();
									}
								catch (Exception e)
								{
									MsgConsole.showMessage("write_ldif_error");
									MsgConsole.showMessage("exception", e);
									fw.write("\n"+attr+":: "+Base64.getEncoder().encodeToString(buffer));
									continue;
								}

								fw.write("\n"+attr+":<"+" file:///./"+fileName);
							}

						}
						//Loop for String
						while(valEnum.hasMoreElements())
						{
							fw.write("\n"+attr+": "+valEnum.nextElement());
						}
					}
					fw.write("\n"+"-");

				}
			}
		}catch(Exception e){
			MsgConsole.showMessage("modify_ldif_error", e);
		}
	}

	/**
	* @function 		: Open File to write.
	* @param pathName 	: Complete path and name of the LDIF file to be opened.
	* @return			: 1 if the file was opened, 0 otherwise.
	*/

	public int openFile(String pathName)
	{

		//Creates a file with the input pathName
		f = new File(pathName);
		try
		{
			// FileWriter truncates an existing file and writes in the platform default encoding.
			fw = new FileWriter(f.getPath());
		}
		catch(Exception e)
		{
			MsgConsole.showMessage("file_open_error");
			MsgConsole.showMessage("exception", e);
			// On failure fw keeps its previous value, which is null when no file was opened
			// before.
			return 0;
		}
		return 1;
	}

	/**
	* @function 	: Close the LDIF file after finishing writing.
	*/
	public void closeFile()
	{
		try
		{
			fw.close();
		}catch(Exception e)
		{
			MsgConsole.showMessage("file_close_error");
		}
	}}
