#!/bin/sh
# Makes the key and trust stores of the SSL example (password secret): a key store for each
# stand-in server, a trust store holding each one's certificate, and a client key store.
cd "$(dirname "$0")" && rm -f *.p12
for name in supplier consumer client; do
	keytool -genkeypair -keystore $name.p12 -storetype PKCS12 -storepass secret -alias $name \
		-keyalg RSA -keysize 2048 -validity 36500 -dname "CN=localhost, OU=$name" \
		-ext SAN=dns:localhost,ip:127.0.0.1
done
for name in supplier consumer; do
	keytool -exportcert -keystore $name.p12 -storepass secret -alias $name -file $name.cer
	keytool -importcert -noprompt -keystore $name-trust.p12 -storetype PKCS12 -storepass secret \
		-alias $name -file $name.cer
	rm $name.cer
done
