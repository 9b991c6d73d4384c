/*
 * Compares two LDAP directory servers from the command line. main hands the arguments to
 * startTheTool, which calls four steps in order. parseArguments pulls options one at a time from
 * parseString, a getopt-style scanner, and stores each value in a server A or server B field
 * according to whichServer. validateInputs checks the hosts and base and works out the output file
 * names. makeConnection opens both contexts and probes filter ACL support. A version check on each
 * server then decides whether TraverseTheTree walks the tree and whether CompareSchema runs. All
 * steps share state through the instance fields.
 */
package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 <description>
 The LdapDiff tool is built to work with any combination of the following options: -Z, -h, -p, -w, -D, -b,  -L, -v, -C, -a, -F, -S, -t, -T, -K, -P, -N, -Y.
 </description>

 Class to accept various options given via command line and parse them appropriately.<br>
 */

public class LdapDiff {
	/**
	 * Unscanned rest of the current argument, kept between parseString calls; when it is empty,
	 * the next call loads inputString[optind].
	 */
	String place="";

	/**
	 * Tail of the option list starting at the matched letter; if its second character is ':', the
	 * option takes a value.
	 */
	String oli;
	/**
	 * Letters allowed after an s (server A) or c (server B) prefix; a letter followed by ':' takes
	 * a value, so "-sh host" sets hostA.
	 */
	String options = "Z?D:h:p:w:K:P:N:T:t:Y:";
	/**
	 * Letters used without a server prefix: b, L and C take values, while Z, v, F, S and a are
	 * flags.
	 */
	String optionsOther = "ZvFSa?b:L:C:";
	/**
	 * Command-line words, set by startTheTool before parsing starts.
	 */
	String inputString[] ;

	int inputLength;
	MessageLog ml = new MessageLog();
	/**
	 * Value of the last option that takes one; set to null after a flag.
	 */
	String optarg;
	/**
	 * Option letter matched by the latest parseString call.
	 */
	char  optopt;
	/**
	 * 0 after an s prefix and 1 after a c prefix; options without a prefix leave it alone, so a
	 * bare -Z applies to whichever server was named last.
	 */
	int whichServer;
	/**
	 * Index of the next command-line word to read; parseString advances it once a word is fully
	 * consumed.
	 */
	int  optind = 0;
	int  ldapversion = 0;
	String arg1;
	int scope = 0;
	int ldifFile = 0;
	String ldifFileName = null, schemaLdifFileName = null;
	String base=null;
	int verbose = 0;
	int fix = 0;
	int adminControl = 0;
	/**
	 * Stays -1 unless -C gives a non-negative count; it is passed on to the tree traversal
	 * unchanged.
	 */
	int finalCount = -1;
	int compareSchema = 0;
	String filterPattern = "objectclass=*";
	int debugLevel = 0;
	int referrals = 0;
	int attrsonly = 0;
	int deref = 0;
	int timelimit = 0;
	int sizelimit = 0;
	int hoplimit = 10;
	String charset = null;
	String attrs = null;
	String sep = "=";
	ConnectToServer serverA = null;
	ConnectToServer serverB = null;
	LdapContext dcServerA;
	LdapContext dcServerB;
	/**
	 * Minimum level that isCompatibleLevel checks against each server's ibmdirectoryversion value.
	 */
	String LEVEL = "5.1";

	// Server A
	String hostA = null;
	/**
	 * Default port; after parsing it becomes 636 if SSL is on for server A and -sp was not given.
	 */
	int portA = 389;

	String binddnA = "";
	String passwdA = "";

	/* for the SSL A case */
	int sslA = 0;
	String keyStoreA = null;
	String keyStorePwdA = null;
	String keyStoreTypeA = null;
	String trustStoreA = null;
	String trustStorePwdA = null;
	String trustStoreTypeA = null;
	/**
	 * Bind mechanism handed to initializeServer; it stays "none" unless set by an option.
	 */
	String mechA = "none";

	/* SLAPD related exception code A */
	String attributeA;
	String dnA;
	int msgid;
	/**
	 * portSetA and portSetB become 1 once -sp or -cp is given, so SSL does not replace a port
	 * set explicitly.
	 */
	int portSetA = 0;

	// Server B
	String hostB = null;
	int portB = 389;

	String binddnB = "";
	String passwdB = "";

	/* for the SSL B case */
	int sslB = 0;
	String keyStoreB = null;
	String keyStorePwdB = null;
	String keyStoreTypeB = null;
	String trustStoreB = null;
	String trustStorePwdB = null;
	String trustStoreTypeB = null;
	String mechB = "none";

	/* SLAPD related exception code B */
	String attributeB;
	String dnB;
	int msgidB;
	int portSetB = 0;

	/**
	 * Set by makeConnection from isFilterAclSupported for each server; only bothSupportFilterAcl
	 * goes on to the traversal.
	 */
	int filterAclSupportServerA=0;
	int filterAclSupportServerB=0;
	int bothSupportFilterAcl=0;

	/**
	 * Returns 1 only when one of the ibm-supportedacimechanisms values read from the root entry
	 * equals the string below; a missing attribute or any error gives 0.
	 */
	public int isFilterAclSupported(LdapContext ld){
		int filterAclSupported = 0;
		String retattr[] = { "ibm-supportedacimechanisms" };
		Attributes entries = null;
		Attribute ibmAttribute=null;

		// Try getting the attribute
	      try {
	          // The empty name reads the root entry, asking only for this one attribute.
	          entries = ld.getAttributes("", retattr);

	          if( entries != null) {
				ibmAttribute = entries.get(retattr[0]);


	          }// If entries is not null
	          else {
				ibmAttribute = null;
	   		  }

			if(ibmAttribute != null){
				if (ibmAttribute.contains("1.3.18.0.2.26.3"))
					filterAclSupported = 1;
				else
					filterAclSupported = 0;
			}
			else
				filterAclSupported = 0;
			}catch(Exception ex){
				MsgConsole.showMessage("filter_acl_support_error");
				MsgConsole.showMessage("exception", ex);
				filterAclSupported = 0;
			}
			return filterAclSupported;
		}

	/**
	 * Hands the base, output file, fix flag, both contexts, count, verbosity, admin control and
	 * filter ACL flag to TraverseTheTree; the contexts are only set once makeConnection has run.
	 */
	public void useAlgorithm(){
				TraverseTheTree tree = new TraverseTheTree();
		 tree.startTraverseOperations(base, ldifFileName, fix, dcServerA, dcServerB, finalCount, verbose, adminControl, bothSupportFilterAcl);
	}
	/**
	 * Prints the usage messages and exits with status 0, so no code after a usage() call runs.
	 */
	public void usage() {
		MsgConsole.showMessage("master_replica_sync");
		MsgConsole.showMessage("usage");
		MsgConsole.showMessage("all_usage");
		System.exit(0);
	}


	/**
	 * Returns one option letter per call and sets optarg for options that take a value. It returns
	 * '*' when the words run out or after "--", '?' for an unknown letter or a word not starting
	 * with '-', and '\0' when a required value is missing. For {"-sh","hostA","-b","o=x"}, the
	 * first call returns 'h' with optarg "hostA" and optind 2, and the second returns 'b' with
	 * optarg "o=x" and optind 4.
	 */
	public char parseString(){

		String firstChar=null;

		// A new word is loaded only once the previous one is fully consumed; otherwise the
		// leftover letters of a group such as "-vF" are read below.
		if (place==null || place.equals(""))	{  // update scanning pointer
			MessageLog.debugPrint(4,"------------ Start Here --------------\n");

			if(optind < inputLength) {
				place = inputString[optind];
				MessageLog.debugPrint(4,"Into Parse String Place = "+place);
			}

			if(optind < inputLength) {
				firstChar = place.substring(0,1);
				MessageLog.debugPrint(4,"Into Parse String Place1 = "+firstChar);
			}

			if ( optind >= inputLength ){
					return '*';
			}

			if ( !(firstChar.equals("-")) || (place = place.substring(1))==null ||
			place.equals("")) {
				return '?';
			}

			MessageLog.debugPrint(4," Place = "+place);
			// A bare "--" ends option parsing and skips that word.
			if(place.equals("-")) {
				optind++;
				return '*';
			}

			// An 's' followed by at least one more letter marks a server A option; a lone "-s"
			// falls through and 's' is looked up as a general option, where it is unknown.
			if ( place.substring(0,1).equals("s") && !(place.substring(1).equals(""))){
				MessageLog.debugPrint(4,"------------SERVER A--------------\n");
				place = place.substring(1);
				whichServer = 0;
				optopt = place.charAt(0);
				int isPresent = options.indexOf(optopt);
				MessageLog.debugPrint(4,"Place : "+place);
				MessageLog.debugPrint(4,"optopt : "+optopt);
				MessageLog.debugPrint(4,"isPresent : "+isPresent);
				if(isPresent != -1){
					oli = options.substring(isPresent);
				}
				MessageLog.debugPrint(4,"oli :"+oli);
				place = place.substring(1);
				MessageLog.debugPrint(4,"Place : "+place);

				// When the letter is missing from options, or is the ':' separator itself, the
				// result is '?'; optind moves on only if nothing of the word is left.
				if (optopt == ':' || (isPresent== -1)){
					if (place == null || place.equals("")) optind++;
					return('?');
				}

				// The value is either attached to the letter ("-shhost") or is the next word;
				// place is then cleared so the next call loads a fresh word.
				if (oli.substring(1,2).equals(":")) {
					MessageLog.debugPrint(4,"====> Second Char one of D:h:b:p:F:w:K:P:N: ");
					MessageLog.debugPrint(4,"Place is : "+place);
					if (place != null && !place.equals("")) {
						optarg = place;
					}
					else if (inputLength <= ++optind) {
						place = "";
						MessageLog.debugPrint(4,"stderr, getopt, option requires an argument");
						return ('\0');
					}
					else optarg = inputString[optind];
					place = "";
					optind++;
				}
				else {
					MessageLog.debugPrint(4,"====> Second Char one of ZvM? \n");
					optarg = null;
					if (place == null || place.equals("")) optind++;
				}
				return(optopt);
			}
			else {
				MessageLog.debugPrint(4,"------------SERVER B--------------\n");
				// The 'c' prefix follows the same steps as the 's' branch but sets whichServer to
				// 1 for server B.
				if ( place.substring(0,1).equals("c") && !(place.substring(1).equals("")))  {
					place = place.substring(1);
					whichServer = 1;
					optopt = place.charAt(0);
					int isPresent = options.indexOf(optopt);
					if(isPresent != -1){
						oli = options.substring(isPresent);
					}
					place = place.substring(1);

					if (optopt == ':' || (isPresent== -1)){
						if (place == null || place.equals("")) optind++;
						return('?');
					}

					if (oli.substring(1,2).equals(":")) {
						if (place != null && !place.equals("")) {
							optarg = place;
						}
						else if (inputLength <= ++optind) {
							place = "";
							return ('\0');
						}
						else optarg = inputString[optind];
						place = "";
						optind++;
					}
					else {
						optarg = null;
						if (place == null || place.equals("")) optind++;
					}
					return(optopt);
				}
			}
		}

		/*
		 * Options without a server prefix, and the remaining characters of
		 * grouped options, are checked against the general option list.
		 */
		MessageLog.debugPrint(4,"Here we check for the 2 char of the argument");
		// This point is reached for words without a server prefix and for later letters in a
		// group, with place already past the '-'.
		optopt = place.charAt(0);

		/* search for the requested option in the option list */
		int isPresent = optionsOther.indexOf(optopt);

		if(isPresent != -1){
			oli = optionsOther.substring(isPresent);
		}

		place = place.substring(1);
		MessageLog.debugPrint(4,"Place = "+place);

		if (optopt == ':' || (isPresent == -1)){

			if (place == null || place.equals("")) optind++;
			return('?');
		}
		if (oli.substring(1,2).equals(":")) {
			if (place != null && !place.equals("")) {
				optarg = place;
			}
			else if (inputLength <= ++optind) {
				place = "";
				return ('\0');
			}
			else optarg = inputString[optind];
			place = "";
			optind++;
		}
		else {
			optarg = null;
			if (place == null || place.equals("")) optind++;
		}
		return(optopt);
	}


	/**
	 * Runs until parseString returns '*'. Letters that parseString cannot match ('?' or '\0') hit
	 * the default case, which exits through usage(). Each required value that is empty or null
	 * goes to memError, which also exits, so a completed parse leaves only usable values.
	 */
	public void parseArguments(){
		char opt;
		while ((opt = parseString()) != '*') {
    				switch(opt) {
						case('F'):
							fix = 1;
							break;
						case('Z'):
							if (whichServer == 0)
								sslA = 1;
							else
								sslB = 1;
							break;
						case('C'):
							try{
								if (optarg != null && !optarg.equals(""))
									finalCount = Integer.parseInt(optarg); //Limit the iterations
								else
									memError("Count -C");
								// A negative count is rejected by throwing into the catch below,
								// which also handles a non-numeric value such as "-C abc".
								if (finalCount < 0) throw new Exception();
							}
							catch(Exception ex) {
								MessageLog.debugPrint(1,"Exception : "+ex);
								MsgConsole.showMessage("invalid_number_format","Count");
								usage();
							}
							break;

						case('S'):
							compareSchema = 1;
							break;
						case('t'):
							if (whichServer == 0){
								trustStoreTypeA = optarg;
								if (trustStoreTypeA == null || trustStoreTypeA.equals("")) memError("trustStoreTypeA");
							}
							else {
								trustStoreTypeB = optarg;
								if (trustStoreTypeB == null || trustStoreTypeB.equals("")) memError("trustStoreTypeB");
							}
							break;
						case('T'):
							if (whichServer == 0){
								trustStoreA = optarg;
								if (trustStoreA == null || trustStoreA.equals("")) memError("trustStoreA");
							}
							else {
								trustStoreB = optarg;
								if (trustStoreB == null || trustStoreB.equals("")) memError("trustStoreB");
							}
							break;
						case('K'):
							if (whichServer == 0){
								keyStoreA = optarg;
								if (keyStoreA == null || keyStoreA.equals("")) memError("keyStoreA");
								// Giving a keystore also turns on SSL for that server.
								sslA = 1;
							}
							else {
								keyStoreB = optarg;
								if (keyStoreB == null || keyStoreB.equals("")) memError("keyStoreB");
								sslB = 1;
							}
							break;
						case('M'):
							if (whichServer == 0){
								mechA = optarg;
								if (mechA == null || mechA.equals("")) memError("mechanism A");
								if(mechA.equalsIgnoreCase("EXTERNAL"))
									sslA=1;
							}
							else {
								mechB = optarg;
								if (mechB == null || mechB.equals("")) memError("mechanism B");
								if(mechB.equalsIgnoreCase("EXTERNAL"))
									sslB=1;
							}
							break;
						case('Y'):
							if(whichServer == 0){
								trustStorePwdA = optarg;
								if (trustStorePwdA == null || trustStorePwdA.equals("")) memError("trustStorePwdA");
							}
							else {
								trustStorePwdB = optarg;
								if (trustStorePwdB == null || trustStorePwdB.equals("")) memError("trustStorePwdB");
							}
							break;
						case('P'):
							if(whichServer == 0){
								keyStorePwdA = optarg;
								if (keyStorePwdA == null || keyStorePwdA.equals("")) memError("keyStorePwdA");
							}
							else {
								keyStorePwdB = optarg;
								if (keyStorePwdB == null || keyStorePwdB.equals("")) memError("keyStorePwdB");
							}
							break;
						case('N'):
							if (whichServer == 0){
								keyStoreTypeA = optarg;
								if (keyStoreTypeA == null || keyStoreTypeA.equals("")) memError("keyStoreTypeA");
							}
							else {
								keyStoreTypeB = optarg;
								if (keyStoreTypeB == null || keyStoreTypeB.equals("")) memError("keyStoreTypeB");
							}
							break;
						case('b'):
							base = optarg;
							if (base == null || base.equals("")) memError("base");
							break;
						case('D'):
							if (whichServer == 0){
								binddnA = optarg;
								if (binddnA == null || binddnA.equals("")) memError("bindDn A");
							}
							else {
								binddnB = optarg;
								if (binddnB == null || binddnB.equals("")) memError("bindDn B");
							}
							break;
						case('p'):
							// A port that is not a number or is negative prints a message and
							// exits; portSet is recorded before the range check.
							try{
								if(whichServer == 0){
									portA = Integer.parseInt(optarg);
									portSetA=1;
									if (portA < 0) throw new Exception();
								}
								else {
									portB = Integer.parseInt(optarg);
									portSetB=1;
									if (portB < 0) throw new Exception();
								}
							}
							catch(Exception ex) {
								MessageLog.debugPrint(1,"Exception : "+ex);
								MsgConsole.showMessage("invalid_number_format","Port");
								usage();
							}
							break;

						case('L'):
							ldifFileName = optarg;
							if (ldifFileName != null && !ldifFileName.equals(""))
								ldifFile = 1;
							else
								memError("Ldif File Name");
							break;
						case('a'):
							adminControl = 1;

							break;
						case('h'):
							if (whichServer == 0){
								hostA = optarg;
								if (hostA == null || hostA.equals("")) memError("ldaphost A");
							}
							else {
								hostB = optarg;
								if (hostB == null || hostB.equals("")) memError("ldaphost B");
							}
							break;

						case('v'):
    						// Each -v adds one; startTheTool prints its progress messages only
    						// when the count equals 1.
    						verbose++;
    						break;

						case('w'):
							// A value of "?" prompts on the console instead, using the supplier
							// prompt for server A and the consumer prompt for server B.
							if (optarg != null && optarg.equals("?")) {
								if (whichServer == 0)
									optarg = getPassword(MsgConsole.msgString("ENTER_SUPPLIER_PASSWORD"));
								else
									optarg = getPassword(MsgConsole.msgString("ENTER_CONSUMER_PASSWORD"));
							}
								if (whichServer == 0){
									passwdA = optarg;
									if (passwdA == null || passwdA.equals("")) memError("password A");
								}
								else {
									passwdB = optarg;
									if (passwdB == null || passwdB.equals("")) memError("password B");
								}
							break;

						default:
							usage();
							break;

    				} /* switch */
 				}//while
 			// 636 replaces the default 389 only when SSL was turned on and no port was given for
 			// that server.
 			if ( portSetA == 0 && sslA == 1)
				 	portA = 636;
			if ( portSetB == 0 && sslB == 1)
					portB = 636;

		}//parseArguments

		/**
		 * Names the missing argument, then exits through usage().
		 */
		void memError(String val) {
			MsgConsole.showMessage("one_missing_argument",val);
    			usage();
		}

    	/**
    	 * Prints the prompt and reads one line from standard input. A read error exits with status
    	 * 1. At end of input readLine gives null, which the -w handling then rejects through
    	 * memError.
    	 */
    	public String getPassword(String prompt) {
			System.out.println("");
			System.out.print(prompt);

			String password = null;
		    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		    try {
		        password = br.readLine();
		    } catch (IOException ioe) {
		    	MsgConsole.showMessage("exception", ioe);
				System.exit(1);

		    }
		    return password;
    	}

    	public void makeConnection(){
				// The connection settings come from the parsed fields, so this must run after
				// parseArguments and validateInputs.
				serverA =  new ConnectToServer(hostA, portA, binddnA, passwdA);
				serverB =  new ConnectToServer(hostB, portB, binddnB, passwdB);

				dcServerA = serverA.initializeServer( sslA, mechA, trustStoreA, trustStorePwdA, trustStoreTypeA, keyStoreA, keyStorePwdA, keyStoreTypeA);
				dcServerB = serverB.initializeServer( sslB, mechB, trustStoreB, trustStorePwdB, trustStoreTypeB, keyStoreB, keyStorePwdB, keyStoreTypeB);

				filterAclSupportServerA=isFilterAclSupported(dcServerA);
				filterAclSupportServerB=isFilterAclSupported(dcServerB);

				// bothSupportFilterAcl becomes 1 only when both servers report 1; when they differ
				// it keeps its value, which starts at 0.
				if(filterAclSupportServerA==filterAclSupportServerB){
					if(filterAclSupportServerA==1)
					bothSupportFilterAcl=1;
					else
					bothSupportFilterAcl=0;
				}

		}


    	/**
    	 * Returns 1 when a base is given and 0 for a schema-only run without a base, which skips
    	 * the tree traversal. Missing hosts, or a missing base without -S, exit through usage().
    	 * It also adds a ".ldif" extension and builds the schema output name.
    	 */
    	public int validateInputs(){
			int validDn = 1;
			//Validate the LDAP Hosts
			if ( (hostA == null || hostA.equals("")) ||
			     (hostB == null || hostB.equals("")) ){
				MsgConsole.showMessage("missing_argument");
				usage();
			}
			//Validate the base
			// Note that if CompareSchema is '-S' is also present in the command line it is not necessary to
			// specify the option '-b'.
			if ( base == null || base.equals("") ){
					if(compareSchema == 1) {
						validDn = 0;
						int index;
						// Without a base, schema output goes to the -L name itself, with ".ldif"
						// added when it has no dot; with no -L, index stays 0 and the name stays
						// null.
						schemaLdifFileName = ldifFileName;
						index = 0;
						if(ldifFileName != null){
							index = ldifFileName.indexOf(".");
						}
						if (index == -1) {
							schemaLdifFileName += ".ldif";
						}
					} else {
					MsgConsole.showMessage("missing_argument");
					usage();
					}
			}
			else{

				if(ldifFile == 1 && compareSchema == 1){
						int index;
						String extension = null;
						// indexOf finds the first dot, so "a.b.ldif" gives the prefix "a" and the
						// schema file "a_Schema.b.ldif".
						index = ldifFileName.indexOf(".");

						/*
						* For example, if the file name is bkup.ldif the output
						* in the schemaLdifFileName will be bkup_Schema.ldif
						*/
						if (index == -1) {
							// With no dot, "bkup" becomes "bkup.ldif" for the tree output and
							// "bkup_Schema.ldif" for the schema output.
							extension = ".ldif";
							schemaLdifFileName = ldifFileName + "_Schema" + extension;
							ldifFileName +=".ldif";
						} else {
							extension = ldifFileName.substring(index);
							String schemaFilePrefix = ldifFileName.substring(0,index);
							schemaFilePrefix +="_Schema";
							schemaLdifFileName = schemaFilePrefix + extension;
						}
					}
					else if(ldifFile == 1 && compareSchema == 0) {
							int index;
							index = ldifFileName.indexOf(".");

							// Without an extension the file name gets ".ldif"
							if (index == -1) {
								String extension = ".ldif";
								ldifFileName += extension;
							}
					}
			}
			return validDn;
    	}


    	/**
    	 * Reads ibmdirectoryversion from the entry named by base and returns its first value as a
    	 * string. Any failure, including a missing attribute, prints the exception and returns
    	 * null.
    	 */
    	static String getVersion(LdapContext ld, String base) {

 	       String sret = null;
 	       String[] depattr = { "ibmdirectoryversion" };
 	       Attributes attributes = null;
 	       Attribute ibmDirectoryVersion = null;

 	       //try getting the value for the attribute
 	       try {
 	     	    attributes = ld.getAttributes(base, depattr);

                if (attributes == null) {
                    System.out.println("No attributes");
                } else {
                        try {
                        	ibmDirectoryVersion = attributes.get("ibmdirectoryversion");
                        	sret = ibmDirectoryVersion.get(0).toString();
                        } catch (NamingException ne) {
                            MsgConsole.showMessage("exception", ne);
                        }
                    }
 	       } catch (Exception e) {
                        MsgConsole.showMessage("exception", e);
           }

 	       return(sret);
    	} // getVersion

    	/**
    	 * Returns false when no version can be read. It returns true when the server version
    	 * starts with Level; otherwise it compares dot-separated numbers from the left while they
    	 * stay equal.
    	 */
    	static boolean isCompatibleLevel(String Level, LdapContext ld) {
        String ibmver = null;
        boolean compatibleV = false;

        ibmver = getVersion(ld, "");

        if (ibmver == null) {
            return compatibleV;
        }

        if (ibmver.startsWith(Level)) {
            compatibleV = true;
        } else {
            // compare the dotted version numbers part by part
            int index1 = Level.indexOf(".");
            int index2 = ibmver.indexOf(".");

			int i=0, j=0;
			if(index1 > -1){
				i = Integer.valueOf(Level.substring(0, index1));
				Level = Level.substring(index1+1);

			}else{
				i = Integer.valueOf(Level);
			}
			if(index2 > -1){
				j = Integer.valueOf(ibmver.substring(0, index2));
				ibmver = ibmver.substring(index2+1);

			}else{
				j = Integer.valueOf(ibmver);
			}
			while((i==j) && ((index1 > -1) && (index2 > -1))){

				index1 = Level.indexOf(".");
				index2 = ibmver.indexOf(".");

				if(index1 > -1){
					i = Integer.valueOf(Level.substring(0, index1));
					Level = Level.substring(index1+1);

				}else{
					i = Integer.valueOf(Level);
				}
				if(index2 > -1){
					j = Integer.valueOf(ibmver.substring(0, index2));
					ibmver = ibmver.substring(index2+1);

				}else{
					j = Integer.valueOf(ibmver);
				}
			}
			if(j >= i){
				// After the loop, an index of -1 means that string had no dot left; a server that
				// is higher but has run out of parts passes only when Level has run out of parts
				// as well.
				if(index2 > -1 || index1 == -1){
					compatibleV = true;
				}
			}
        }
        return compatibleV;
    	} // isCompatibleLevel
    	public void quiesceServer(){
			// Sends a QuiesceRequest for base with true to server A and then server B; if A fails,
			// B is not tried, and the error is only reported.
			try {
			    dcServerA.extendedOperation(new QuiesceRequest(base,true));
				dcServerB.extendedOperation(new QuiesceRequest(base,true));
			}catch(Exception ex){
				MsgConsole.showMessage("quiesce_error");
				MsgConsole.showMessage("exception", ex);
			}
		}

    	public void unquiesceServer(){
			// Same as quiesceServer but with false; a failure on A again skips B.
			try {
			    dcServerA.extendedOperation(new QuiesceRequest(base,false));
				dcServerB.extendedOperation(new QuiesceRequest(base,false));
			}catch(Exception ex){
				MsgConsole.showMessage("unquiesce_error");
				MsgConsole.showMessage("exception", ex);
			}
		}

		/**
		 * Runs in a fixed order: parse, validate, connect, then check versions. A version mismatch
		 * on either server clears both validDn and compareSchema, so neither the traversal nor the
		 * schema comparison runs.
		 */
		public void startTheTool(String args[]){
			this.inputString = args;

			this.inputLength = args.length;

			parseArguments();
			int validDn = validateInputs();

			makeConnection(); //On Success we have a Connection to the 2 hosts.

			if (verbose == 1) {
				MsgConsole.showMessage("servers_connected");
			}

			if (isCompatibleLevel(LEVEL, dcServerA)) {

				if (isCompatibleLevel(LEVEL, dcServerB)) {
					if (verbose == 1) {
						MsgConsole.showMessage("version_check_pass");
					}
				} else {
					validDn = 0;
					//Force compareschema to false since the server version does not match.
					compareSchema = 0;
					MsgConsole.showMessage("version_check_fail");
				}
			} else {
				validDn = 0;
				//Force compareschema to false since the server version does not match.
				compareSchema = 0;
				MsgConsole.showMessage("version_check_fail");
			}

			if(validDn == 1){

				//Call this function only if base is present.

			 	MsgConsole.showMessage("tree_traversing");
			   	useAlgorithm();

		    }
			if(compareSchema == 1){
				try{
					// Any exception from the schema comparison is reported, and the run ends
					// without rethrowing it.
					new CompareSchema(dcServerA, dcServerB, schemaLdifFileName, verbose);
				}catch(Exception ex) {
					MsgConsole.showMessage("exception", ex);
			    }
			}
		}

		/**
		 * One instance holds all parsing and connection state for the run.
		 */
		public static void main(String args[]){
			LdapDiff ldp = new LdapDiff();
			ldp.startTheTool(args);

		}
	}
