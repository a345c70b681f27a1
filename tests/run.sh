#!/bin/bash
# Runs the workbench tests: the runtime of ../runtime plus this fragment, started with the test
# application on a fresh workspace, under Xvfb. Exits with the application's code.
# Usage: run.sh TARGET FRAGMENT_JAR; TESTS=REGEX runs only the test classes whose name matches it.
set -e
T=$1 HERE=$(cd "$(dirname "$0")" && pwd)
rm -rf "$T/eclipse" "$T/workspace"
cp -r "$HERE/../runtime/target/eclipse" "$T/eclipse"
cp "$2" "$T/eclipse/plugins/"
bash "$HERE/../runtime/assemble.sh" --config "$T/eclipse" com.thoughtworks.twist.core.testApplication
cd "$T/eclipse"
NO_AT_BRIDGE=1 xvfb-run -a -s "-screen 0 1280x1024x24" \
  java ${TESTS:+-Dtwist.tests=$TESTS} -jar plugins/org.eclipse.equinox.launcher-*.jar -data "$T/workspace" -consoleLog
