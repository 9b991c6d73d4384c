/*
 * Applies one fix for a single entry to a directory server: the constructor captures the entry's
 * name and attribute enumerations and immediately runs operate, which builds the attribute set and
 * dispatches on the operation code to create, modify or delete the entry. When adminControl is 1,
 * an AdminControl request control is set on the shared context around that call and cleared
 * afterwards. Errors are reported through MsgConsole, and a failed create or modify ends the
 * process with status 1.
 */
package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class FixOperations{
	/**
	 * Compared against getClass().toString(), which gives this text for a byte[] value, to spot
	 * binary values.
	 */
	String BYTE_ARRAY="class [B";
	int operation=0;
	int adminControl=0;
	DnEntry de=null;
	Name dnName=null;
	Enumeration valEnum=null;
	Enumeration nameEnum=null;
	Vector basicAttrVec=null;
	Vector valueVec=null;
	LdapContext context=null;
    MessageLog ml = new MessageLog();

	/**
	 * All work happens during construction, so by the time new returns the operation has already
	 * been sent.
	 */
	public FixOperations( DnEntry de, LdapContext context, int operation, int adminControl){
		this.de=de;
		this.context = context;
		this.operation=operation;
		this.adminControl=adminControl;
		dnName = de.getDnName();
		valEnum = de.getAllValues();
		nameEnum = de.getAllAttributeNames();
		basicAttrVec = new Vector();
		valueVec = new Vector();
		operate();
	}

    	/**
    	 * On InvalidNameException this logs the error and returns null.
    	 */
    	Name getCompName(String dn){
		CompositeName compositeName = null;
        	
        	try {
            		compositeName = new CompositeName(dn);
        	} catch (InvalidNameException e) {
            		MsgConsole.showMessage("exception",e);
        	}

        	return compositeName;
    	}
	    
	void operate(){
		int k=0;
		Attributes attribs = new BasicAttributes();
		String name=null;
		// Drains valEnum first so valueVec holds one value vector per attribute; the next loop
		// depends on index k lining up with nameEnum's order.
		while(valEnum.hasMoreElements()){
			Vector valueVector=((AttributeValues)valEnum.nextElement()).getAttributeValues();
			valueVec.add(valueVector);  //get all the values in vector valueVec
		}   	

		while(nameEnum.hasMoreElements()){
			name=nameEnum.nextElement().toString();      //get all the attribute names...
			Attribute attrib= new BasicAttribute(name);
			Vector v= (Vector)valueVec.elementAt(k);     //get values belonging to the attribute name
			for(int i=0; i <v.size(); i++){
				attrib.add(v.elementAt(i));
			}
			k++;
			attribs.put(attrib);
		}

		// Request controls apply to every later request on the context, which is why they are
		// reset to null after the operation.
		if(adminControl==1){
			Control[] con = new Control[1];
			AdminControl ac = new AdminControl(true);
			con[0] = ac;
			try{
				context.setRequestControls(con);
			}catch(Exception e){//setting the Admin Control
                        	MsgConsole.showMessage("admin_ctrl_error");
				MsgConsole.showMessage("exception",e);
			}
		}
	
		// Codes are 0 create with attribs, 1 modify using each attribute's own operation, and 2
		// delete.
		if(operation==0){
			createNode(dnName, attribs);   //Calls the create Operation...
		}
		else if(operation==1){
			modifyNode(dnName, context);   //Calls the modify Operation...
		}
		else if(operation==2){
			if(deleteNode(dnName, attribs)==1)   //Calls the delete Operation...
				MsgConsole.showMessage("unable_fix_error");
		}

		if(adminControl==1){
			try{
				context.setRequestControls(null);
			}catch(Exception e){  //resetting the control to SimpleOperation...
				MsgConsole.showMessage("admin_delete_error");
				MsgConsole.showMessage("exception",e);
			}
		}
	}

	void modifyNode(Name dnName, LdapContext context){
		// Fetched again because operate already consumed the enumerations taken in the
		// constructor.
		valEnum = de.getAllValues();
        nameEnum = de.getAllAttributeNames();

        Attributes addAttribs = new BasicAttributes();
		Attributes deleteAttribs=new BasicAttributes();
		Attributes replaceAttribs=new BasicAttributes();
		String name=null;
		byte[] byteValues=null;
		Object objVal=null;
		Vector valueVecs=new Vector();   //contains a list of values, each element of the list is a vector
										// corresponding to an attribute
		Vector operationVec = new Vector();
		int k=0;

		// operationVec and valueVecs fill in parallel, so j gives the operation for the values at
		// i; both advance together below.
		while(valEnum.hasMoreElements()){
			AttributeValues av = (AttributeValues)valEnum.nextElement() ;
			Vector valueVector= av.getAttributeValues();
			int operations = av.getOperation();

			operationVec.add(new Integer(operations));
			valueVecs.add(valueVector);  //get all the values in vector valueVecs
		}
		
		int i=0,j=0;
		while( nameEnum.hasMoreElements()){
			name = nameEnum.nextElement().toString();      //get all the attribute names...
			Vector attrVec = (Vector)valueVecs.elementAt(i);     //get values belonging to the attribute name
			Attribute addAttr= new BasicAttribute(name);
			Attribute replaceAttr= new BasicAttribute(name);
			Attribute deleteAttr= new BasicAttribute(name);
			
			for(k=0; k < attrVec.size(); k++){
				objVal=attrVec.elementAt(k);  //get individual Value
				if( objVal.getClass().toString().equalsIgnoreCase(BYTE_ARRAY) ){
					byteValues =(byte[])attrVec.elementAt(k);
					// Per-attribute operation codes are 0 add, 2 replace and 1 remove.
					if(((Integer)operationVec.elementAt(j)).intValue()==0){
						addAttr.add(byteValues);
					}
					if(((Integer)operationVec.elementAt(j)).intValue()==2){
						replaceAttr.add(byteValues);
					}
					if(((Integer)operationVec.elementAt(j)).intValue()==1){
                                                deleteAttr.add(byteValues);
                                        }
				}
				else {
					if(((Integer)operationVec.elementAt(j)).intValue()==0){  //ADD
						addAttr.add( attrVec.elementAt(k));
					}
					else if(((Integer)operationVec.elementAt(j)).intValue()==2){ //REPLACE
						replaceAttr.add( attrVec.elementAt(k));
					}
					else if(((Integer)operationVec.elementAt(j)).intValue()==1){ //DELETE
						deleteAttr.add( attrVec.elementAt(k));
					}
				}
			}
			i++;
			// Each attribute lands in one of the three sets by its code; a code outside 0, 1 and 2
			// leaves it out.
			if(((Integer)operationVec.elementAt(j)).intValue()==0){  //ADD
				addAttribs.put(addAttr);
			}
			else if(((Integer)operationVec.elementAt(j)).intValue()==2){  //REPLACE
				replaceAttribs.put(replaceAttr);
			}
			else if(((Integer)operationVec.elementAt(j)).intValue()==1){  //DELETE
				deleteAttribs.put(deleteAttr);
			}
			j++;
		}
		// Example: cn [a, b] with code 0 and description [x] with code 2 give an ADD of cn{a,b},
		// then a REPLACE of description{x}, then a REMOVE of an empty set; the first failure
		// exits, skipping the rest.
		try{
  			context.modifyAttributes(dnName, LdapContext.ADD_ATTRIBUTE, addAttribs);
		}catch(Exception e){  //modify the add Attributes...
            		MsgConsole.showMessage("unable_fix_error");
			MsgConsole.showMessage("exception",e);
			System.exit(1);
  		}
		try{
			context.modifyAttributes(dnName, LdapContext.REPLACE_ATTRIBUTE, replaceAttribs);
		}catch(Exception e){   //modify the replace attributes...
            		MsgConsole.showMessage("unable_fix_error");
			MsgConsole.showMessage("exception",e);
			System.exit(1);
         	}
		try{
			context.modifyAttributes(dnName, LdapContext.REMOVE_ATTRIBUTE, deleteAttribs);
		}catch(Exception e){   //modify the delete attributes
            		MsgConsole.showMessage("unable_fix_error");
			MsgConsole.showMessage("exception",e);
			System.exit(1);
         	}
	}

    	/**
    	 * A failed create exits the process, so reaching the referral step means the entry was
    	 * created.
    	 */
    	int createNode(Name dnName, Attributes attributes){
        	int returnCode = 0;
        	Context absContext = context;

		try{
			context.createSubcontext(dnName, attributes);
		}catch(Exception e){
            		MsgConsole.showMessage("unable_fix_error");
			MsgConsole.showMessage("exception",e);
			System.exit(1);
        	}
        

        	if (absContext == null) {
            		return 1;
        	}

        	// set referral
        
        	try {
            		absContext.addToEnvironment(Context.REFERRAL, "ignore");
        	} catch ( Exception e) {
            		MsgConsole.showMessage("exception", e);
        	}

        	return returnCode;
    	}
    
	/**
	 * Returns 1 when the context is null or the delete fails, including when the entry is not
	 * found; operate reports a 1 as unable_fix_error.
	 */
	int deleteNode(Name dnName, Attributes attributes){
		int returnCode = 0;
		Context absContext = context;
        
        	if (absContext == null) {
            		return 1;
        	}

        // set referral
        
        try {
            // Failing to set referrals to ignore before the delete exits with status 1.
            absContext.addToEnvironment(Context.REFERRAL, "ignore");
        } catch ( Exception ex){
            MsgConsole.showMessage("unable_fix_error");
			MsgConsole.showMessage("exception",ex);
			System.exit(1);
        }
        
        try {
            absContext.destroySubcontext(dnName);
            absContext.addToEnvironment(Context.REFERRAL, "ignore");
        } catch (NameNotFoundException ex){
            MsgConsole.showMessage("exception", ex);
            returnCode = 1;
        } catch (Exception ex){
            MsgConsole.showMessage("exception", ex);
            returnCode = 1;
        }

        return returnCode;
    }


}
