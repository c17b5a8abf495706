#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in servers up: ./start.sh [auth]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/test-cp.txt)" AppConsole "$@"
