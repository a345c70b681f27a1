#!/bin/bash
# Starts Twist: the Eclipse workbench with the project's bundles, opening in the Twist perspective.
# Builds the runtime first when it is not there. Runs on $DISPLAY, or on its own Xvfb when there is none.
# Usage: runtime/start.sh [--check] [-data WORKSPACE] [other Eclipse arguments]
#   -data WORKSPACE  the workspace to open (default: a fresh one under /tmp)
#   --check          start headless, wait for the window, save a screenshot to
#                    runtime/target/start.png, then close the program again
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
E=$HERE/target/eclipse
check= data= args=()
while [ $# -gt 0 ]; do
  case $1 in
    --check) check=1 ;;
    -data) data=$2; shift ;;
    *) args+=("$1") ;;
  esac
  shift
done
[ -f "$E/configuration/config.ini" ] || (cd "$HERE/.." && mvn -B -q install -DskipTests)
data=${data:-$(mktemp -d /tmp/twist-workspace.XXXXXX)}

if [ -n "$check" ] || [ -z "$DISPLAY" ]; then
  n=90; while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 & xvfb=$!
  trap 'kill $xvfb 2>/dev/null' EXIT
  export DISPLAY=:$n
  sleep 1
fi
export NO_AT_BRIDGE=1
cd "$E"
launch() { java -jar plugins/org.eclipse.equinox.launcher-*.jar -data "$data" -consoleLog "${args[@]}"; }
if [ -z "$check" ]; then launch; exit; fi

launch & pid=$!
for i in $(seq 90); do
  xwininfo -root -tree | grep -q "\"$(basename "$data") " && break
  kill -0 $pid 2>/dev/null || { echo "Twist exited before its window opened"; exit 1; }
  sleep 1
done
sleep 3
import -window root "$HERE/target/start.png"
kill $pid; wait $pid || true
echo "Twist started; screenshot in $HERE/target/start.png"
