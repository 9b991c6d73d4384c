/*
 * Stand-in for the directory servers that ldapdiff was written for, which can't be had here. It
 * runs the in-memory LDAP server of the UnboundID LDAP SDK and adds only what the tool's own
 * calls need: the root DSE version and ACL mechanisms, hasSubordinates, aclSource and ownerSource,
 * ibm-replicationThisServerIsMaster, the ACL/owner and other operational attributes, cn=schema
 * with ibmattributetypes, the server administration control, a read-only replica, and the
 * quiesce extended operation.
 *
 * java -cp target/ldapdiff.jar stubs.StandInServer -port N -ldif FILE [-version V]
 *      [-schema FILE] [-readonly] [-keystore FILE -storepass PASSWORD]
 * The first entry of the LDIF file is the suffix; the administrator is cn=admin, password secret.
 */
package stubs;

import com.unboundid.asn1.ASN1Boolean;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ReadOnlyEntry;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.UpdatableLDAPRequest;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandInServer {
	static final String ADMIN_CONTROL = "1.3.18.0.2.10.15";
	static final String QUIESCE = "1.3.18.0.2.12.19";
	static final String[] OPERATIONAL = {"aclEntry", "aclPropagate", "entryOwner", "ownerPropagate",
		"ibm-entryUuid", "ibm-filterAclEntry", "ibm-filterAclInherit", "pwdChangedTime", "pwdReset",
		"pwdHistory", "pwdAccountLockedTime", "pwdExpirationWarned", "pwdFailureTime", "pwdGraceUseTime"};

	public InMemoryDirectoryServer server;
	/** The DNs quiesced by the quiesce extended operation. */
	public final Set<String> quiesced = Collections.synchronizedSet(new HashSet<String>());
	boolean readOnly;

	public static void main(String[] args) throws Exception {
		StandInServer standIn = start(args);
		System.out.println("stand-in directory server listening on 127.0.0.1:"
			+ standIn.server.getListenPort() + (standIn.readOnly ? " (read-only replica)" : ""));
	}

	public static StandInServer start(String... args) throws Exception {
		StandInServer standIn = new StandInServer();
		String ldif = null, version = "6.4", schema = null, keyStore = null, storePass = null;
		int port = 0;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "-port": port = Integer.parseInt(args[++i]); break;
				case "-ldif": ldif = args[++i]; break;
				case "-version": version = args[++i]; break;
				case "-schema": schema = args[++i]; break;
				case "-readonly": standIn.readOnly = true; break;
				case "-keystore": keyStore = args[++i]; break;
				case "-storepass": storePass = args[++i]; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		List<Entry> entries = new ArrayList<Entry>();
		LDIFReader reader = new LDIFReader(ldif);
		for (Entry e = reader.readEntry(); e != null; e = reader.readEntry())
			entries.add(e);
		reader.close();

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(entries.get(0).getDN());
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setSchema(schema(schema));
		config.setCustomRootDSEAttributes(Arrays.asList(new Attribute("ibmdirectoryversion", version),
			new Attribute("ibm-supportedacimechanisms", "1.3.18.0.2.26.2", "1.3.18.0.2.26.3")));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		if (keyStore == null) {
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", local, port, null));
		} else {
			SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, storePass.toCharArray(), "PKCS12", null),
				new TrustAllTrustManager());
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", local, port,
				ssl.createSSLServerSocketFactory(), ssl.createSSLSocketFactory(), true, false));
		}
		config.addInMemoryOperationInterceptor(standIn.new Interceptor());
		config.addExtendedOperationHandler(standIn.new QuiesceHandler());
		standIn.server = new InMemoryDirectoryServer(config);
		standIn.server.addEntries(entries);
		standIn.server.startListening();
		return standIn;
	}

	/**
	 * The standard schema with the operational attributes the tool reads, and the definitions of
	 * the extra schema file, each replacing one of the same OID; then an ibmattributetypes value
	 * for each attribute type that has none.
	 */
	static Schema schema(String extraFile) throws Exception {
		Entry entry = Schema.getDefaultStandardSchema().getSchemaEntry().duplicate();
		int n = 1;
		for (String name : OPERATIONAL)
			entry.addAttribute("attributeTypes", "( 1.3.6.1.4.1.32473.1." + n++ + " NAME '" + name
				+ "' EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 USAGE directoryOperation )");
		if (extraFile != null) {
			LDIFReader reader = new LDIFReader(extraFile);
			for (Entry extra = reader.readEntry(); extra != null; extra = reader.readEntry())
				for (Attribute attr : extra.getAttributes())
					for (String form : attr.getValues()) {
						for (String old : entry.getAttributeValues(attr.getName()))
							if (oid(old).equalsIgnoreCase(oid(form)))
								entry.removeAttributeValue(attr.getName(), old);
						entry.addAttribute(attr.getName(), form);
					}
			reader.close();
		}
		Set<String> described = new HashSet<String>();
		if (entry.hasAttribute("ibmattributetypes"))
			for (String form : entry.getAttributeValues("ibmattributetypes"))
				described.add(oid(form));
		for (String form : entry.getAttributeValues("attributeTypes"))
			if (!described.contains(oid(form)))
				entry.addAttribute("ibmattributetypes", "( " + oid(form) + " ACCESS-CLASS normal )");
		return new Schema(entry);
	}

	static String oid(String form) {
		return form.trim().substring(1).trim().split("\\s+")[0];
	}

	static boolean asked(InMemoryInterceptedSearchEntry result, String name) {
		for (String attr : result.getRequest().getAttributeList())
			if (attr.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** The DN of the nearest entry at or above dn that holds attr, else "default". */
	String source(DN dn, String attr) throws LDAPException {
		for (; dn != null && !dn.isNullDN(); dn = dn.getParent()) {
			ReadOnlyEntry e = server.getEntry(dn.toString(), attr);
			if (e != null && e.hasAttribute(attr))
				return e.getDN();
		}
		return "default";
	}

	class Interceptor extends InMemoryOperationInterceptor {
		@Override
		public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
			Entry e = result.getSearchEntry().duplicate();
			try {
				if (e.getParsedDN().isNullDN())
					return;
				if (asked(result, "hasSubordinates"))
					e.setAttribute("hasSubordinates", server.countEntriesBelow(e.getDN()) > 1 ? "TRUE" : "FALSE");
				if (asked(result, "aclSource"))
					e.setAttribute("aclSource", source(e.getParsedDN(), "aclEntry"));
				if (asked(result, "ownerSource"))
					e.setAttribute("ownerSource", source(e.getParsedDN(), "entryOwner"));
				if (asked(result, "ibm-replicationThisServerIsMaster"))
					e.setAttribute("ibm-replicationThisServerIsMaster", readOnly ? "FALSE" : "TRUE");
			} catch (LDAPException ex) {
				throw new IllegalStateException(ex);
			}
			result.setSearchEntry(e);
		}

		/**
		 * Takes the administration control off the request, so the server accepts it; a
		 * read-only replica refuses a write that lacks it.
		 */
		void checkWrite(UpdatableLDAPRequest request) throws LDAPException {
			Control admin = request.removeControl(ADMIN_CONTROL);
			if (readOnly && admin == null)
				throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM,
					"read-only replica: a write needs the server administration control");
		}

		@Override
		public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
			com.unboundid.ldap.sdk.AddRequest add = request.getRequest().duplicate();
			checkWrite(add);
			request.setRequest(add);
		}

		@Override
		public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
			com.unboundid.ldap.sdk.ModifyRequest modify = request.getRequest().duplicate();
			checkWrite(modify);
			request.setRequest(modify);
		}

		@Override
		public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
			com.unboundid.ldap.sdk.DeleteRequest delete = request.getRequest().duplicate();
			checkWrite(delete);
			request.setRequest(delete);
		}
	}

	/**
	 * The quiesce extended operation: a SEQUENCE of a BOOLEAN (quiesce or not) and an OCTET
	 * STRING (the DN); the DN must be held by this server.
	 */
	class QuiesceHandler extends InMemoryExtendedOperationHandler {
		@Override
		public String getExtendedOperationHandlerName() {
			return "quiesce";
		}

		@Override
		public List<String> getSupportedExtendedRequestOIDs() {
			return Collections.singletonList(QUIESCE);
		}

		@Override
		public ExtendedResult processExtendedOperation(InMemoryRequestHandler handler, int messageID,
			ExtendedRequest request) {
			try {
				ASN1Element[] fields = ASN1Sequence.decodeAsSequence(request.getValue().getValue()).elements();
				boolean quiesce = ASN1Boolean.decodeAsBoolean(fields[0]).booleanValue();
				String dn = ASN1OctetString.decodeAsOctetString(fields[1]).stringValue();
				if (handler.getEntry(dn) == null)
					return new ExtendedResult(messageID, ResultCode.NO_SUCH_OBJECT, "no entry " + dn,
						null, null, null, null, null);
				if (quiesce)
					quiesced.add(new DN(dn).toNormalizedString());
				else
					quiesced.remove(new DN(dn).toNormalizedString());
				System.out.println((quiesce ? "quiesced: " : "unquiesced: ") + dn);
				return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null, null, null, null);
			} catch (Exception e) {
				return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, "cannot decode the value: " + e,
					null, null, null, null, null);
			}
		}
	}
}
