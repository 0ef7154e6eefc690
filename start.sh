#!/usr/bin/env bash
# Starts the toolkit: Eclipse with the toolkit plug-ins, on $DISPLAY, with the workspace folder given (default: ./workspace).
# Build first with the README's test command (or: mvn -B verify -DskipTests).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
workspace=$(realpath -m "${1:-$here/workspace}")
ide=$(ls -d "$here"/product/target/products/com.ibm.toolkit.ide/linux/gtk/*/ | head -n 1)
"$here"/stubs/cfdb/start.sh
cd "$ide"
exec java -jar plugins/org.eclipse.equinox.launcher_*.jar -data "$workspace"
