#!/bin/bash
# Starts the app as its host does here: the backend stand-in on 127.0.0.1:8089, then Robolectric launching
# the launcher activity (MainActivity) on a phone with the permissions granted and a device id
# (-Dimei=... to choose another); prints the texts of the screen it reaches and draws it under target/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" backend.BackendServer 8089 stubs/backend/sample-data.json &
backend=$!
trap 'kill $backend' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=AppLauncher "$@" 2>&1 | grep -v -e '^WARNING' -e 'SDK 3[67]' -e '^\[' || true
