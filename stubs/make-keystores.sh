#!/usr/bin/env bash
# Makes the stand-in server's key store and the trust store that tests and the start use
# (self-signed, SAN for the hosts that the code names). Run from stubs/ to replace both.
set -e
rm -f keystore.p12 truststore.p12 stub.pem
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=server.example" \
    -ext "SAN=dns:server.example,dns:game-studio.example,dns:updates.example,dns:push-api.example,dns:localhost,ip:127.0.0.1" \
    -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore keystore.p12 -storepass changeit -rfc -file stub.pem
keytool -importcert -noprompt -alias stub -file stub.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
rm stub.pem
