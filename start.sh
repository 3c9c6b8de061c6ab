#!/bin/sh
# Starts the server stand-in and the app in Robolectric, then reads commands from the terminal.
# Usage: ./start.sh [--port N] [link or scanned text]
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.fenletix.onetouch.start.Start "$@"
