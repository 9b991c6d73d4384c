package com.ibm.ldap.ldapdiff;

import com.ibm.ldap.debug.MsgConsole;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens the LDAP connection to one server: a simple bind with the bind DN, or anonymous without
 * one, over SSL when asked.
 */
public class ConnectToServer {
	String host;
	int port;
	String bindDn;
	String password;
	MessageLog ml = new MessageLog();

	public ConnectToServer(String host, int port, String bindDn, String password) {
		this.host = host;
		this.port = port;
		this.bindDn = bindDn;
		this.password = password;
	}

	/**
	 * JNDI makes the sockets of an SSL connection through the getDefault of the class it is
	 * named; this one hands out the stores of the server being connected.
	 */
	public static class SslSockets {
		static SocketFactory current;

		public static SocketFactory getDefault() {
			return current;
		}
	}

	/**
	 * A failed connection or bind prints the error and ends the process with status 1.
	 */
	public LdapContext initializeServer(int ssl, String mech, String trustStore, String trustStorePwd,
		String trustStoreType, String keyStore, String keyStorePwd, String keyStoreType) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
		if (bindDn != null && !bindDn.equals("")) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, bindDn);
			env.put(Context.SECURITY_CREDENTIALS, password);
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		try {
			if (ssl == 1) {
				KeyManagerFactory kmf = null;
				TrustManagerFactory tmf = null;
				if (keyStore != null) {
					kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(loadStore(keyStore, keyStorePwd, keyStoreType),
						keyStorePwd == null ? null : keyStorePwd.toCharArray());
				}
				if (trustStore != null) {
					tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init(loadStore(trustStore, trustStorePwd, trustStoreType));
				}
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(kmf == null ? null : kmf.getKeyManagers(),
					tmf == null ? null : tmf.getTrustManagers(), null);
				SslSockets.current = sslContext.getSocketFactory();
				env.put(Context.SECURITY_PROTOCOL, "ssl");
				env.put("java.naming.ldap.factory.socket", SslSockets.class.getName());
			}
			return new InitialLdapContext(env, null);
		} catch (Exception e) {
			MsgConsole.showMessage("connect_error", host + ":" + port);
			MsgConsole.showMessage("exception", e);
			System.exit(1);
		}
		return null;
	}

	KeyStore loadStore(String file, String pwd, String type) throws Exception {
		KeyStore store = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
		FileInputStream in = new FileInputStream(file);
		try {
			store.load(in, pwd == null ? null : pwd.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}
}
