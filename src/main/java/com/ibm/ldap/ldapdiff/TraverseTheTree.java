package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * This class traverse the Tree, finds the missing 
 * attributes and extra attributes 
 */

public class TraverseTheTree{

        String BYTE_ARRAY="class [B";
	LdapContext dcServerA;
	LdapContext dcServerB;
	
	ConnectToServer serverA;
	ConnectToServer serverB;
	
	NamingEnumeration neServerA;
        NamingEnumeration neServerB;
        
        SearchResult srServerA;
        SearchResult srServerB;
     
 	SearchControls scServerA;
        SearchControls scServerB;

        MessageLog messageLog = new MessageLog();
        
        WriteLdifFile ldifWriter = new WriteLdifFile();

	String attributeList[] = {"ibm-entryCheckSumop","hasSubordinates","ibm-entryCheckSum"};
    
	/**
	 * AttributeLists To be checked in the DNs
	 */

	// ALL of the operational attributes
	String completeOperationalAttrList[] = {"aclEntry","aclPropagate","aclSource","entryOwner","ownerPropagate",
	"ownerSource","pwdChangedTime","pwdReset","aliasedObjectName","aliasedentryname","ibm-entryUuid",
	"subtreeSpecification"};
	
	// aclEntry, aclPropagate, aclSource, entryOwner, ownerPropagate,	ownerSource
	String aclOperationalAttrList[] = {"aclEntry","aclPropagate","aclSource","entryOwner","ownerPropagate",
	"ownerSource"};
	
	String normalOperationalAttrList[] = {"pwdChangedTime","pwdReset","aliasedObjectName","aliasedentryname",
	"ibm-entryUuid","subtreeSpecification"};
	

	// ibm-filterAclEntry,ibm-filterAclInherit should be added if both the servers support filteracls
	String normalOperationalAttrListInclFilterAcls[] = {"pwdChangedTime","pwdReset","aliasedObjectName","aliasedentryname",
	"ibm-entryUuid","subtreeSpecification","ibm-filterAclEntry","ibm-filterAclInherit"};
	
	String pwdOperationalAttrList[] = {"pwdHistory","pwdAccountLockedTime","pwdExpirationWarned",
	"pwdFailureTime","pwdGraceUseTime"};

	String ibmCheckSumServerA = null;
	String ibmCheckSumServerB = null;	
	String ibmCheckSumOpServerA = null;
	String ibmCheckSumOpServerB = null;
	String hasSubordinatesServerA = null;
	String hasSubordinatesServerB = null;

	int ldifFile = 0;
        int fixOption = 0;
	int compareSchema = 0;
	int finalCount = 1;
	int userCount = 0;
    	int exitTraverse = 0;
    
    	int FALSE = 0;
	int TRUE = 1;

	int verbose = 0;
	int adminControl = 0;


	int giveStatus = 0;
	int currentGiveStatus = 0;
	int ENTRYCOUNT = 1000;

	int binaryFlag = 0;

	int bothSupportFilterAcl = 0;
    
    	/**
    	 * Checks whether the given server is master (1) or consumer (0)
    	 * for the given entry
    	 */ 

    	public int getServerType(Name dnConsumer, LdapContext consumer)
    	{
       		String attr[] = new String[1];
       		attr[0] = "ibm-replicationThisServerIsMaster";

		String tempString = null;
       		try 
		{
          		Attributes attsBasedn = consumer.getAttributes(dnConsumer,attr);

           		Attribute at = attsBasedn.get(attr[0]);
			if (at != null)
           		{
				tempString = (String) at.get(0);
		 		if (tempString.equalsIgnoreCase("true"))
		 		{
					return 1;
		 		}
		 		else
		 		{
		    			return 0;   // 0 is for Consumer
				}
			}
     	  	}
       		catch (Exception e)    
       		{
    	       		MsgConsole.showMessage("server_type_error");
	       		MsgConsole.showMessage("exception",e);
			return 0;
       		}
    	
		return 0;
	}

   	/**
    	 * Reports that the tool cannot continue
    	 */ 
    	public void quitTool()
    	{
       		MsgConsole.showMessage("starting_error");
	}

    	/**
    	 * Compares the tree under the basedn on both servers
    	 * 
    	 * @param basedn the base object from which the comparison starts
    	 * @param ldifPath the LDIF file for the results, or null for none
    	 * 
    	 * The algorithm first checks whether the Basedn is present in both servers.
    	 * Then a recursive traversal from Server A to Server B compares the attributes
    	 * of each entry and finds the missing entries, using "hasSubordinates" to get
    	 * the children one level at a time.
    	 * A second recursive traversal from Server B to Server A finds the extra entries.
 	 */


    	public void traverseAlgorithm(Name basedn,String ldifPath){
 
	

		// ldifFile is to indicate whether results are to be written in Ldif file or not
		// 0 = no ...
	 	if(ldifPath == null)
	 	{
			ldifFile = 0;
	 	}
	 	else 
	 	{
		 	ldifFile = 1;
	 	}


        	if(performBaseSearchServerA(dcServerA,basedn) != null)
        	{
           		if(performBaseSearchServerB(dcServerB,basedn) != null)
            		{
	 			// This means Basedn exists in SeverB 
	 			// So first let us open the LDIF File
		
				if((ldifFile == 1) && (ldifWriter.openFile(ldifPath) == 0))
				{
					ldifFile = 0;
				}

				if((userCount <= 0) && (userCount != -1))
				{
					MsgConsole.showMessage("count_met");
				}	
				else
				{
					// Forward Traversal
					traverse(dcServerA,dcServerB,this.FALSE,basedn);
	
					// Reverse Traversal	
					traverse(dcServerB,dcServerA,this.TRUE,basedn);
	
					// Finally check the count
					if((finalCount > userCount) && (userCount > 0))
					{
						MsgConsole.showMessage("count_met");
					}

				}	// Count is not exceeded
	
				if(ldifFile == 1)
				{
					/** 
			 		* If the user wants to see the results in a LDIF file then close the file
			 		*/
	
					ldifWriter.closeFile();
				}
	    		}
        		else 
        		{
            			MsgConsole.showMessage("basedn_notfound_consumer");
				quitTool();
			
        		}
         	} 
         	else {
            		MsgConsole.showMessage("basedn_notfound_supplier");
		    	quitTool();
         	}
	}

    /**
     * Fills the table with the attributes, keyed by the lower-cased attribute name
     */ 

	// IGNORE CASE
	public void populateHashtableIgnoreCase(Hashtable table, Attributes basednAttrs) 
	{
		try {
         	NamingEnumeration antr = basednAttrs.getAll();
         	while (antr.hasMore())
         	{
	    		MyAttribute myAttribute = new MyAttribute();
	    		Attribute at = (Attribute) antr.next();
	    		myAttribute.setName(at.getID().toLowerCase());
	    		NamingEnumeration anVal = at.getAll();
	    		while (anVal.hasMore())
	    		{
            			Object value = anVal.next();
            			if (value.getClass().toString().equalsIgnoreCase(BYTE_ARRAY))
            			{
		  	    		myAttribute.insertValues((byte[])value);
		    		}
		    		else
		    		{
        	    			myAttribute.insertValues(value);
        	    		}
	 	    	}
            		table.put(myAttribute.getName(), myAttribute);
            	}
        } catch (NamingException e) {
				MsgConsole.showMessage("basedn_attributes_error", e);
        }
	} // End Of function


	public void populateHashtable(Hashtable table, Attributes basednAttrs) 
	{
        	try {
         		NamingEnumeration antr = basednAttrs.getAll();
         		while (antr.hasMore())
         		{
	    			MyAttribute myAttribute = new MyAttribute();
	    			Attribute at = (Attribute) antr.next();
	    			myAttribute.setName(at.getID());
	    			NamingEnumeration anVal = at.getAll();
	    			while (anVal.hasMore())
	    			{
            				Object value = anVal.next();
            				if (value.getClass().toString().equalsIgnoreCase(BYTE_ARRAY))
            				{
		  		    		myAttribute.insertValues((byte[])value);
            				}
		    			else
            				{
        	    				myAttribute.insertValues(value);
            				}
            			}
            			table.put(myAttribute.getName(), myAttribute);
            		}
        	} catch (NamingException e) {
			MsgConsole.showMessage("basedn_attributes_error", e);
        	}
	} // End Of function

	/*
	 * Returns 1 if the source DN stored in the table for this attribute
	 * is the DN of the node itself, otherwise 0
	 */	

	public int checkOperationalEquality(MyAttribute myAttribute, Hashtable table, LdapContext serverB ,DnEntry node)
	{
    		int flag;
    		Name nameA;
	
    		nameA = null;

    		flag = 0;

   		if (table.containsKey(myAttribute.getName()))
   		{
      	 		String namentryaclSource = (String) ((MyAttribute) table.get(myAttribute.getName())).getValues().elementAt(0);
       
			if (!namentryaclSource.equals("default"))
       			{
				nameA = convertToName(serverB,namentryaclSource);

	   			if (node.getDnName().equals(nameA))
	   			{
	      				flag = 1;	// Matched
	   			}
	   			else
	   			{
	      				flag = 0;	// Do NOT Match, so do nothing
	   			}
			}		

		}
    		return flag; 
	}

    	/**
    	 * Compares the attribute with the one of the same name in the hashtable.
    	 * Returns 1 if it is missing from the hashtable, -1 if the values are equal
    	 * and 0 if they differ
    	 */ 
    
	public int checkForEquality(MyAttribute myAttribute, Hashtable table, DnEntry node, AttributeValues attrValue)
	{
		MyAttribute entry;
		Vector v1;
		Vector v2;
    
		int i = 0;
    
		if (table.containsKey(myAttribute.getName()))
    		{
	 		entry = (MyAttribute) table.get(myAttribute.getName());
	 		v1 = myAttribute.getValues();
         		v2 = entry.getValues();
         
		 	// Byte Array Comparison
           	 	if((v1.elementAt(i).getClass().toString().equalsIgnoreCase(BYTE_ARRAY)) &&
           	 	(v2.elementAt(i).getClass().toString().equalsIgnoreCase(BYTE_ARRAY))){
            			if (Arrays.deepEquals(v1.toArray(), v2.toArray())){
               			return -1;
            			}
			}
            
           	 	else if ((v1.size() == v2.size()) && v2.containsAll(v1)){
                	    	return -1;
    	        	}    
        
 	   	 	attrValue.setOldAttributeValues(entry.getValues());
        		return 0;
    		} 
    		else 
    		{
	    		return 1;
    		}
	} // End of checkForEquality 



    	/**
    	 * This function compares the attributes of two servers, records the differences
    	 * in the node and returns 1 if there is any difference
    	 */      
    

    	public int compareAttributes(Attributes serverAAttribute,Attributes serverBAttribute,DnEntry node)
    	{
	 	int ret = 0;
	 	MyAttribute myAttribute = null;

		Hashtable hashServerA = new Hashtable();
     		Hashtable hashServerB = new Hashtable();
      
		int modify = 0;

		populateHashtableIgnoreCase(hashServerA,serverAAttribute);
    		populateHashtableIgnoreCase(hashServerB,serverBAttribute);

        	// 1 is for Attribute Missing

        	// 0 is for Values Different, -1 is for Equal
        

    		// Forward Search
    		Enumeration enumServerA = hashServerA.elements();
    		while (enumServerA.hasMoreElements())
    		{
			AttributeValues attrValue = new AttributeValues();
	 		myAttribute = (MyAttribute) enumServerA.nextElement();
            		ret = checkForEquality(myAttribute,hashServerB,node,attrValue);
	
           		if (ret == 0)
           		{
              			modify = 1;
		 		attrValue.setAttributeValues(myAttribute.getValues());
			 		attrValue.setOperation(attrValue.MODIFY);
			 		node.setAttributes(myAttribute.getName(),attrValue);
              				 
           		}
           		else if (ret == 1) {
	    			modify = 1;
	    			attrValue.setAttributeValues(myAttribute.getValues());
				attrValue.setOperation(attrValue.ADD);
		  		node.setAttributes(myAttribute.getName(),attrValue);
           		}
    		}
        
    		// Reverse Search 
    		Enumeration enumServerB = hashServerB.elements();
    		while (enumServerB.hasMoreElements())
    		{
	 	 	AttributeValues attrValue = new AttributeValues();
             		myAttribute = (MyAttribute) enumServerB.nextElement();
		 
		 	if (hashServerA.containsKey(myAttribute.getName())){
          		}   
	     		else if (myAttribute.getName().equalsIgnoreCase("ibm-entryUuid")){
	     		}  
	    		else 
	    		{
             			modify = 1;
	        		attrValue.setAttributeValues(myAttribute.getValues());
                 		attrValue.setOperation(attrValue.DELETE);
                 		node.setAttributes(myAttribute.getName(),attrValue);
			}
    		}

		return modify;
	} // End of compareAttributes 

    	/**
    	 * Parses the string into a Name using the name parser of the given server
    	 */ 

	public Name convertToName(LdapContext serverToConvert, String name)
	{
		Name convertedName = null;
		
		try
		{
	 		convertedName = serverToConvert.getNameParser("").parse(name);
		}
		catch(Exception e)
		{
	 		MsgConsole.showMessage("convert_to_name",e);
		}

		return convertedName;
	}

	public Vector reverseTheVector(Vector vector)
	{
		// vector has the values
		int i,j;
		int size = vector.size();
	
		Vector reverseVector = new Vector();
		i = j = 0;

		for(i = size-1,j = 0;i >= 0;i--,j++)
		{
			reverseVector.add(j,vector.get(i));
		}
		return reverseVector;
	}

    	/**
    	 * This function compares the acl and owner operational attributes of two servers,
    	 * records the differences in the node and returns 1 if there is any difference
    	 */ 

	public int compareOperationalAttributes(Attributes serverAAttribute, Attributes serverBAttribute, DnEntry node,LdapContext serverA,LdapContext serverB)
	{
    		int ret = 0;
	 	int flag = 0;
    		int modify = 0;
	 	MyAttribute myAttribute = null;
    		Hashtable hashServerA = new Hashtable();
    		Hashtable hashServerB = new Hashtable();

		populateHashtableIgnoreCase(hashServerA,serverAAttribute);
		populateHashtableIgnoreCase(hashServerB,serverBAttribute);

		Enumeration enumServerA = hashServerA.elements();
    		while (enumServerA.hasMoreElements())
    		{
			AttributeValues attrValue = new AttributeValues();
	 		myAttribute = (MyAttribute) enumServerA.nextElement();

			String nameaclSource = null;
			Name name = null;
			MyAttribute entryMyAttribute = null;

	 		if (myAttribute.getName().equals("aclsource"))
	 		{
				nameaclSource = (String) myAttribute.getValues().elementAt(0);

		 		if (!nameaclSource.equals("default"))
		 		{
					name = convertToName(serverA,nameaclSource);
		 		}

		 		if (!nameaclSource.equals("default") && node.getDnName().equals(name))
		 		{
		    			flag = checkOperationalEquality(myAttribute,hashServerB,serverB,node);
		    
		    			if (flag == 1)
		    			{
		       				// aclEntry
			       			entryMyAttribute = (MyAttribute) hashServerA.get("aclentry");
						ret = 0;
			       			if (entryMyAttribute != null)
			       			{
							ret = checkForEquality(entryMyAttribute,hashServerB,node,attrValue);
				     			if (ret == 0)
				     			{
								modify = 1;
				
									attrValue.setAttributeValues(reverseTheVector(entryMyAttribute.getValues()));
				        			attrValue.setOperation(attrValue.MODIFY);
				        			node.setAttributes(entryMyAttribute.getName(),attrValue);
				     			}
						}
			           		// aclPropagate
			           		attrValue = new AttributeValues();
			           		entryMyAttribute = (MyAttribute) hashServerA.get("aclpropagate");
			
			           		if (entryMyAttribute != null)
			           		{
				       			ret = checkForEquality(entryMyAttribute,hashServerB,node,attrValue);
				
				       			if (ret == 0)
				       			{
				           			modify = 1;
			
				           			attrValue.setAttributeValues(entryMyAttribute.getValues());
				           			attrValue.setOperation(attrValue.MODIFY);
				           			node.setAttributes(entryMyAttribute.getName(),attrValue);
				       			}
			           		}
			        	}
		        		else
		        		{
					   	// aclEntry
					   	attrValue = new AttributeValues();
					   	entryMyAttribute = (MyAttribute) hashServerA.get("aclentry");
					
					   	if (entryMyAttribute != null){
						  	modify = 1;

						  	attrValue.setAttributeValues(reverseTheVector(entryMyAttribute.getValues()));
							attrValue.setOperation(attrValue.MODIFY);
							node.setAttributes(entryMyAttribute.getName(),attrValue);
						}
					   // aclPropagate
					   	attrValue = new AttributeValues();
					   	entryMyAttribute = (MyAttribute) hashServerA.get("aclpropagate");
					
					   	if (entryMyAttribute != null)
					   	{
								modify = 1;

								attrValue.setAttributeValues(entryMyAttribute.getValues());
						    		attrValue.setOperation(attrValue.MODIFY);
						    		node.setAttributes(entryMyAttribute.getName(),attrValue);
				       		}
	     				} 
	   			}
	 			else
	 			{
					if (myAttribute != null)
					{
				    		flag = checkOperationalEquality(myAttribute,hashServerB,serverB,node);
					}
					if (flag == 1)
					{
					   	entryMyAttribute = (MyAttribute) hashServerB.get("aclentry");
					   	if (entryMyAttribute != null){
			 		  		modify = 1;

						   	attrValue.setAttributeValues(entryMyAttribute.getValues());
							attrValue.setOperation(attrValue.DELETE);
				      	     		node.setAttributes(entryMyAttribute.getName(),attrValue);
						}
					}
                    		}
	 		}

       			if ((myAttribute != null) && myAttribute.getName().equals("ownersource"))
	 		{

				nameaclSource = (String) myAttribute.getValues().elementAt(0);

		 		if (!nameaclSource.equals("default"))
		 		{
					name = convertToName(serverA,nameaclSource);
		 		}

		 		if (!nameaclSource.equals("default") && node.getDnName().equals(name))
		 		{
				    	if (myAttribute != null)
				    	{
						flag = checkOperationalEquality(myAttribute,hashServerB,serverB,node);
		     		    	}

				    	if (flag == 1)
		     		    	{
				   		// entryOwner
				  		entryMyAttribute = (MyAttribute) hashServerA.get("entryowner");
									ret = 0;
							 		if (entryMyAttribute != null)
				       					{
					   				ret = checkForEquality(entryMyAttribute,hashServerB,node,attrValue);
				       					if (ret == 0){
				           					modify = 1;
				
				           					attrValue.setAttributeValues(entryMyAttribute.getValues());
				           					attrValue.setOperation(attrValue.MODIFY);
								   			node.setAttributes(entryMyAttribute.getName(),attrValue);
									}
									}
					   			// ownerpropagate
					   			attrValue = new AttributeValues();
					   			entryMyAttribute = (MyAttribute) hashServerA.get("ownerpropagate");

					   			if (entryMyAttribute != null)
					   			{
				       					ret = checkForEquality(entryMyAttribute,hashServerB,node,attrValue);
				
				       					if (ret == 0)
				       					{
				           					modify = 1;
				
				           					attrValue.setAttributeValues(entryMyAttribute.getValues());
				           					attrValue.setOperation(attrValue.MODIFY);
						   	   				node.setAttributes(entryMyAttribute.getName(),attrValue);
							   			}
								}
				} 
		    		else 
		    		{
					   	// entryOwner
					   	attrValue = new AttributeValues();
					   	entryMyAttribute = (MyAttribute) hashServerA.get("entryowner");
					   	if (entryMyAttribute != null){
							modify = 1;
					
				     			attrValue.setAttributeValues(entryMyAttribute.getValues());
				     			attrValue.setOperation(attrValue.MODIFY);
				     			node.setAttributes(entryMyAttribute.getName(),attrValue);
			   			}
					   	// ownerpropagate
					   	attrValue = new AttributeValues();
					   	entryMyAttribute = (MyAttribute) hashServerA.get("ownerpropagate");
					   	if (entryMyAttribute != null){
				    			modify = 1;
				
				     			attrValue.setAttributeValues(entryMyAttribute.getValues());
					     		attrValue.setOperation(attrValue.MODIFY);
				     			node.setAttributes(entryMyAttribute.getName(),attrValue);
			   			}    
	    				}
		 		}
		 		else 	{
	     
			   		if (myAttribute != null){
					flag = checkOperationalEquality(myAttribute,hashServerB,serverB,node);
			   		}
			   		if (flag == 1){
			     		entryMyAttribute = (MyAttribute) hashServerB.get("entryowner");
			     		if (entryMyAttribute != null){
				  			modify = 1;
	 
				  			attrValue.setAttributeValues(entryMyAttribute.getValues());
				  			attrValue.setOperation(attrValue.DELETE);
			                   		node.setAttributes(entryMyAttribute.getName(),attrValue);
			     		}
			   		}        
			}  
	    		}
		}

		return modify;
	}  // End of compareOperationalAttributes


    	/**
    	 * Adds every attribute of the table to the node as an ADD operation
    	 */ 

	public void populateDnEntry(Hashtable table, DnEntry node) {
         Enumeration enumeration = table.elements();
         while (enumeration.hasMoreElements()) {
            MyAttribute entry = (MyAttribute) enumeration.nextElement();
            AttributeValues attrValue = new AttributeValues();
            attrValue.setOperation(attrValue.ADD);
            attrValue.setAttributeValues(entry.getValues());
            node.setAttributes(entry.getName(),attrValue);
         }
	} 


    	/**
    	 * Actual Traverse Function
    	 * Actual algorithm is written here
    	 * reverseCall is 0 for the forward traversal (mismatched and missing entries)
    	 * and 1 for the reverse traversal (extra entries)
    	 */

	public void traverse(LdapContext serverA, LdapContext serverB, int reverseCall, Name basedn)
	{
  		MyAttribute myAttribute = null;

  		Name dnBasedn = basedn;

		PrintOutput output = new PrintOutput();
	 	int FORWARDCALL = 0;
	 	int REVERSECALL = 1;
	 	int EXTRAOBJECT = 2;

  		// set when the entry exists only in the server being traversed
  		int extraFlag = 0;

  		int loopCounter;
  		loopCounter = 0;
  		
  		DnEntry node;
  		node = new DnEntry();
  		node.setDnName(dnBasedn);

		if(giveStatus == ENTRYCOUNT)
		{
			currentGiveStatus += giveStatus;
			MsgConsole.showMessage("finished_comp_entries","" + currentGiveStatus);
			giveStatus = 0;
		}

		giveStatus++;


		if(performBaseSearchServerB(serverB,dnBasedn) != null)
	 	{
	    		// This means Basedn exists in SeverB 
       			if(reverseCall == FORWARDCALL)
       			{
	  	 		// This is forward search. So compare the two servers and check for mismatch
           	 		try {
					int modifyFlag,checkSumFlag,opModifyFlag,pwdModifyFlag;
					modifyFlag = checkSumFlag = opModifyFlag = pwdModifyFlag = 0;


					performBaseSearchServerA(serverA,dnBasedn);
					if((ibmCheckSumServerA == null) || (ibmCheckSumServerB == null) ||
					(!ibmCheckSumServerA.equalsIgnoreCase(ibmCheckSumServerB)))
               	    			{
                       		 		checkSumFlag = compareAttributes(serverA.getAttributes(dnBasedn),serverB.getAttributes(dnBasedn),node);
			  		}

				   	// compare the operational attributes
				   	opModifyFlag = compareOperationalAttributes(serverA.getAttributes(dnBasedn,aclOperationalAttrList),serverB.getAttributes(dnBasedn,aclOperationalAttrList),node,serverA,serverB);


					Attributes normalAttribsA, normalAttribsB;
					normalAttribsA = normalAttribsB = null;

					if(this.bothSupportFilterAcl == 1)
					{
						// Compare with Filter Attributes also
						normalAttribsA = serverA.getAttributes(dnBasedn,normalOperationalAttrListInclFilterAcls);
						normalAttribsB = serverB.getAttributes(dnBasedn,normalOperationalAttrListInclFilterAcls);
					}
					else
					{
						// At least one of them does not support filter acls
						normalAttribsA = serverA.getAttributes(dnBasedn,normalOperationalAttrList);
						normalAttribsB = serverB.getAttributes(dnBasedn,normalOperationalAttrList);
					}

				   	// compare the normal operational attributes
					
					modifyFlag = compareAttributes(normalAttribsA,normalAttribsB,node);
					
					// check if the servertype is master or not	   
				   	int consumerOrMaster;	
				   	consumerOrMaster = getServerType(dnBasedn,serverB);

				   	if(consumerOrMaster == 1)
				   	{
						// this means it is a MASTER .. So compare the password attributes also
						pwdModifyFlag = compareAttributes(serverA.getAttributes(dnBasedn,pwdOperationalAttrList),serverB.getAttributes(dnBasedn,pwdOperationalAttrList),node);
				   	}

				   	if((checkSumFlag == 1) || (opModifyFlag == 1) || (modifyFlag == 1) || (pwdModifyFlag == 1))
				   	{
					  	// this means there is something wrong with the entry
                       				if(validateCount(finalCount) == 0)
                       				{
					   		return; // EXIT the function. Not count which is set. Count went Off..
                       				}
	
					  	finalCount++;
					  
					  	output.print(node,output.MISMATCH);
			
					 	if(fixOption == 1) {
				     			new FixOperations(node ,dcServerB,1,adminControl);
			          		}
					
				  	if(ldifFile == 1)
				  	{
						// Write to the LDIF File
				    		ldifWriter.writeToLdifFile(node,ldifWriter.MISMATCH,this.FALSE,adminControl);
					}
                            	}
	    			} 
	    	
	    			catch (NamingException e) {
					MsgConsole.showMessage("server_attribute_error", e);
                		}

	       		}
	  	}
       		else if(reverseCall == FORWARDCALL)
       		{
	  		// This looks like a missing entry
            		try {
	    			// ALL STATIC Attributes
	    			Attributes serverAAttribs = serverA.getAttributes(dnBasedn); 
				
				Hashtable hashServerA = new Hashtable();
				populateHashtableIgnoreCase(hashServerA,serverAAttribs);
		
				populateDnEntry(hashServerA,node);

		 		// Normal Attributes
				// ibm-filterAclEntry,ibm-filterAclInherit should be added if both the servers support filteracls

				Attributes serverAAttribsOp = null;

				if(this.bothSupportFilterAcl == 1)
				{
					// Compare with Filter Attributes also
					serverAAttribsOp = serverA.getAttributes(dnBasedn,normalOperationalAttrListInclFilterAcls);
				}
				else
				{
					// At least one of them does not support filter acls
					serverAAttribsOp = serverA.getAttributes(dnBasedn,normalOperationalAttrList);
				}



				Hashtable hashServerAOp = new Hashtable();
				populateHashtableIgnoreCase(hashServerAOp,serverAAttribsOp);
		
				populateDnEntry(hashServerAOp,node);

				Attributes serverAAttribsOpSource = serverA.getAttributes(dnBasedn,aclOperationalAttrList);
				Hashtable hashServerAOpSource = new Hashtable();
				populateHashtableIgnoreCase(hashServerAOpSource,serverAAttribsOpSource);

				AttributeValues attrValue = null;
				myAttribute = null;

				String nameaclSource = null;
				nameaclSource = (String) ((MyAttribute) hashServerAOpSource.get("aclsource")).getValues().elementAt(0);

				Name name;
			 	if (!nameaclSource.equals("default"))
			 	{
					name = convertToName(serverA,nameaclSource);
				
					if(node.getDnName().equals(name))
				 	{
						attrValue = new AttributeValues();
						myAttribute = (MyAttribute) hashServerAOpSource.get("aclentry");
						attrValue.setAttributeValues(reverseTheVector(myAttribute.getValues()));		
						attrValue.setOperation(attrValue.ADD);
				     		node.setAttributes(myAttribute.getName(),attrValue);

						attrValue = new AttributeValues();
						myAttribute = (MyAttribute) hashServerAOpSource.get("aclpropagate");
						attrValue.setAttributeValues(reverseTheVector(myAttribute.getValues()));		
						attrValue.setOperation(attrValue.ADD);
				     		node.setAttributes(myAttribute.getName(),attrValue);
				    	}
				}

				nameaclSource = (String) ((MyAttribute) hashServerAOpSource.get("ownersource")).getValues().elementAt(0);


			 	if (!nameaclSource.equals("default"))
			 	{
					name = convertToName(serverA,nameaclSource);
				
					if(node.getDnName().equals(name))
				 	{
						attrValue = new AttributeValues();
						myAttribute = (MyAttribute) hashServerAOpSource.get("entryowner");
						attrValue.setAttributeValues(reverseTheVector(myAttribute.getValues()));		
						attrValue.setOperation(attrValue.ADD);
				     		node.setAttributes(myAttribute.getName(),attrValue);

						attrValue = new AttributeValues();
						myAttribute = (MyAttribute) hashServerAOpSource.get("ownerpropagate");
						attrValue.setAttributeValues(reverseTheVector(myAttribute.getValues()));		
						attrValue.setOperation(attrValue.ADD);
				     		node.setAttributes(myAttribute.getName(),attrValue);
				    	}
				}


		
				// If server in master
				int consumerOrMaster = 0;

		    		if(consumerOrMaster == 1)
		    		{

						Attributes pwdAttrib = serverA.getAttributes(dnBasedn,pwdOperationalAttrList);
					
						Hashtable pwdOpAttrs = new Hashtable();
						populateHashtableIgnoreCase(pwdOpAttrs,pwdAttrib);
				
						populateDnEntry(pwdOpAttrs,node);
		    		} 
		  

		    		// print the result
	    	    		if(validateCount(finalCount) == 0) {
                       			return; // EXIT the function. Not count which is set. Count went Off..
                   		}

				finalCount++;
				output.print(node,output.MISSING);
			
				if(fixOption == 1) 
				{
		     			new FixOperations(node,dcServerB,0,adminControl);
	        		}

				if(ldifFile == 1)
				{
		    			// Write to the LDIF File
		    			ldifWriter.writeToLdifFile(node, ldifWriter.MISSING,this.FALSE,adminControl);
				}
	    		}
            		catch (NamingException e) {
				MsgConsole.showMessage("server_attribute_error", e);
        		}
       		}       
		else
		{
			extraFlag = 1;
		}
	

		// done with the baseDn .. now go and find their children
		Vector tempVector = new Vector();

        	performBaseSearchServerA(serverA,dnBasedn);

		try {
           		if((hasSubordinatesServerA != null) && (hasSubordinatesServerA.equals("TRUE"))){
              			SearchControls tempSc = new SearchControls();
              			tempSc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
              			NamingEnumeration tempNe = null;
              			byte[] cookie = new byte[0];
		      		boolean endofloop = false;

		      		while(!endofloop){
		      			serverA.setRequestControls(new Control[] { new PagedResultsControl(100,cookie, false) });
		      			tempNe = serverA.search(dnBasedn,"objectclass=*",tempSc);
		      			while((tempNe != null) && (tempNe.hasMore())){
	              				tempVector.addElement(((SearchResult)tempNe.next()).getName());
		      			}
		      			cookie = parseControls(serverA.getResponseControls());
                  	    		if((cookie == null) || (cookie.length == 0)){
		         			endofloop = true;
                  	    		}
               	    			serverA.setRequestControls(null);
		      		}
		
				MessageLog.debugPrint(4,"-----------------------------------");
		
  				try {
	          		loopCounter = 0;

	          		while(loopCounter<tempVector.size())
	          		{
	             			MessageLog.debugPrint(4,"This Dn (" + dnBasedn + " ) has Child Dns");
		     			CompositeName relName = new CompositeName((String)tempVector.elementAt(loopCounter));
						// relName refers to the child dn's name now.. append to that to convert
						// the one level relative DN to the absolute DN
		
  		     			Name baseName = (Name) dnBasedn.clone();
						// clone the baseDN and add the all the names including the RDN
		     				baseName = baseName.addAll(relName);
		
		     			MessageLog.debugPrint(4,"CHILD : " + baseName);
	      
	        	 		traverse(serverA, serverB, reverseCall, baseName);
		     			MessageLog.debugPrint(4,"************** Back into the function for : " + dnBasedn);
		     			loopCounter++;
	          		}
	          		MessageLog.debugPrint(4,"Out from While loop");
	      		} catch (Exception e) {
	                  		MessageLog.debugPrint(4,"Exception No Children for this Dn...inside traverse() function");
		          		MsgConsole.showMessage("exception", e);
	                  		return;
	      		} 
	   	} 

		if((reverseCall == REVERSECALL) && (extraFlag == 1))
		{
	    		// Means this is extraObject
	
			if(validateCount(finalCount) == 0) {
					return; // EXIT the function. Not count which is set. Count went Off..
				}
	
			finalCount++;
			output.print(node,output.EXTRA);

			if(fixOption ==1) 
			{
				new FixOperations(node,dcServerB,EXTRAOBJECT,adminControl);
		    	}

			if(ldifFile == 1)
			{
		    		// Write to the LDIF File
		    		ldifWriter.writeToLdifFile(node,ldifWriter.EXTRA,this.FALSE,adminControl);
			}

		}
		}
		catch (Exception e) {
			MsgConsole.showMessage("traverse_error", e);
		}
	} // End of traverse

    	/**
     * Doing a Basedn search. to find out whether the basedn exists
     */ 

	public Name performBaseSearchServerA(LdapContext server, Name basedn) {
         try {
            Attributes tempAttrs = server.getAttributes(basedn, attributeList);
            NamingEnumeration neAttrs = tempAttrs.getAll();
            while (neAttrs.hasMore()) {
               Attribute tempAttr = (Attribute) neAttrs.nextElement();
               Enumeration enumAttr = tempAttr.getAll();
	       String id = tempAttr.getID();
	       if(id.equalsIgnoreCase("ibm-entryCheckSum")) {
		       ibmCheckSumServerA = (String) enumAttr.nextElement();
	       }
	       if(id.equalsIgnoreCase("ibm-entryCheckSumop")) {
		       ibmCheckSumOpServerA= (String) enumAttr.nextElement();
	       }
	       if(id.equalsIgnoreCase("hassubordinates")) {
		       hasSubordinatesServerA= (String) enumAttr.nextElement();
	       }
            }

	    return basedn;
         } catch (Exception e) {
	    return null;
         }
	}

  /**
     * Doing a Basedn search. to find out whether the basedn exists
     */ 

	public Name performBaseSearchServerB(LdapContext server, Name basedn) {
         try {
            Attributes tempAttrs = server.getAttributes(basedn, attributeList);
            NamingEnumeration neAttrs = tempAttrs.getAll();
            while (neAttrs.hasMore()) {
               Attribute tempAttr = (Attribute) neAttrs.nextElement();
               Enumeration enumAttr = tempAttr.getAll();
               if(tempAttr.getID().equalsIgnoreCase("ibm-entryCheckSum")) {
		       ibmCheckSumServerB= (String) enumAttr.nextElement();
	       }
               if(tempAttr.getID().equalsIgnoreCase("ibm-entryCheckSumop")) {
		       ibmCheckSumOpServerB= (String) enumAttr.nextElement();
	       }
               if(tempAttr.getID().equalsIgnoreCase("hassubordinates")) {
		       hasSubordinatesServerB= (String) enumAttr.nextElement();
	       }
            }
	    return basedn;
         } catch (NameNotFoundException e) {
	    return null;
         } catch (Exception e) {
	    // Only a missing entry is missing; any other failure shows when the entry is read.
	    return basedn;
         }
	}

	public int validateCount(int count)
	{
		if(userCount == -1) {
        	 	// this means we dont want to set the count at all..
		 	return 1;
        	}
		else {
        	  	if(count>userCount) {
               	  		return 0;
		   	}
		}

		return 1;
	}

    	/**
     	* Main traverse function .. One which will beused by external classes
     	*/ 

    	public void startTraverseOperations(String baseNode, String ldifPath, int fixPolicy,
	LdapContext dcServerA, LdapContext dcServerB, int givenUserCount, int verbose, int adminFlag, int bothSupportFilterAcl)
    	{
		this.dcServerA = dcServerA;
		this.dcServerB = dcServerB;

		this.userCount = givenUserCount;
    		this.verbose = verbose;
		this.adminControl = adminFlag;

		this.bothSupportFilterAcl = bothSupportFilterAcl;

		this.fixOption = fixPolicy;

	 	Name dualBaseNode = convertToName(dcServerA,baseNode);

	 	traverseAlgorithm(dualBaseNode,ldifPath);
    	} 

    /*
     * This function parses the response controls and return the cookie.
     * 
     */
	static byte[] parseControls(Control[] controls) throws NamingException {

		byte[] cookie = null;
		if (controls != null)
		{
		  	for (int i = 0; i < controls.length; i++) {
					 if (controls[i] instanceof PagedResultsResponseControl){
						PagedResultsResponseControl prrc = (PagedResultsResponseControl)controls[i];
					 	cookie = prrc.getCookie();
					}
				}
		}

		return (cookie == null) ? new byte[0] : cookie;
	}

}	// End of the Main Class
