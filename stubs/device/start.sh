#!/usr/bin/env bash
# The start: builds if needed, then runs the app under Robolectric as a phone would, with the
# provider stand-in, reading device-shell commands from standard input (see DeviceSession).
set -eu
cd "$(dirname "$0")/../.."
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -q -B test -DskipTests dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=stubs/provider-server/hosts \
  -Djavax.net.ssl.trustStore=stubs/provider-server/keystore.p12 -Djavax.net.ssl.trustStorePassword=dialneo \
  -Djavax.net.ssl.trustStoreType=PKCS12 \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/androidx-monitor/classes.jar" \
  device.DeviceShell
