#!/bin/sh
# Makes the stub server's certificate (stubs/server): target/stub-keystore.jks (PKCS12, alias
# "stub", password "changeit") and target/stub-truststore.jks holding its certificate. The SAN
# lists every name in stubs/hosts, so HTTPS host name checks pass; the key is made again whenever
# stubs/hosts is newer than it. Run from anywhere; paths are relative to the project root.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target
if [ ! -f target/stub-keystore.jks ] || [ stubs/hosts -nt target/stub-keystore.jks ]; then
    rm -f target/stub-keystore.jks
    san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' stubs/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext "SAN=ip:127.0.0.1$san" -storetype PKCS12 \
        -keystore target/stub-keystore.jks -storepass changeit -keypass changeit
fi
keytool -exportcert -alias stub -rfc -file target/stub.crt \
    -keystore target/stub-keystore.jks -storepass changeit
rm -f target/stub-truststore.jks
keytool -importcert -noprompt -alias stub -file target/stub.crt -storetype PKCS12 \
    -keystore target/stub-truststore.jks -storepass changeit
