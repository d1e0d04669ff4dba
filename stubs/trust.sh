#!/usr/bin/env bash
# Run by the build (pom.xml, process-test-classes) right after it starts stubs/server.py: makes the
# trust store the test JVM uses (javax.net.ssl.trustStore) hold the stub's certificate, so that pages
# fetched over HTTPS from the stand-in servers are trusted; then waits until the stub listens.
# Usage: trust.sh <target dir> <port>
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
store="$1/stub-trust.jks"
rm -f "$store"
out=$(keytool -importcert -noprompt -alias yisou-stub -file "$here/stub-cert.pem" \
  -keystore "$store" -storetype JKS -storepass changeit 2>&1) || { echo "$out" >&2; exit 1; }
for _ in $(seq 50); do
  (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && exit 0
  sleep 0.2
done
echo "stub: nothing listens on 127.0.0.1:$2" >&2
exit 1
