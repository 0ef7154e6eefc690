#!/usr/bin/env bash
# Starts the toolkit: the CFDB stand-in, the FCI server stand-in on port 9443 (in the background, stopped when Eclipse
# exits), then Eclipse with the toolkit plug-ins on $DISPLAY, with the workspace folder given (default: ./workspace) and
# the toolkit's settings seeded for these stand-ins (-pluginCustomization).
# Build first with the README's test command (or: mvn -B verify -DskipTests).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
workspace=$(realpath -m "${1:-$here/workspace}")
ide=$(ls -d "$here"/product/target/products/com.ibm.toolkit.ide/linux/gtk/*/ | head -n 1)
"$here"/stubs/cfdb/start.sh
keys="$here/stubs/fci-server/target/keys"
"$here"/stubs/fci-server/start.sh 9443 "$keys" &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
trap 'exit 1' INT TERM
until (echo >/dev/tcp/localhost/9443) 2>/dev/null && [ -f "$keys/fci-truststore.jks" ]; do
  kill -0 $server 2>/dev/null || { echo "The FCI server stand-in did not start." >&2; exit 1; }
  sleep 0.5
done
settings="$here/product/target/plugin_customization.ini"
cat > "$settings" <<EOF
com.ibm.toolkit.preferences.ui/fciHostname=localhost
com.ibm.toolkit.preferences.ui/fciPort=9443
com.ibm.toolkit.preferences.ui/fciUsername=fci
com.ibm.toolkit.preferences.ui/fciPassword=fci
com.ibm.toolkit.preferences.ui/securityAuthURL=https://localhost:9443/
com.ibm.toolkit.preferences.ui/securityAuthUsername=fci
com.ibm.toolkit.preferences.ui/securityAuthPassword=fci
com.ibm.toolkit.preferences.ui/fciUniversalJKSFile=$keys/fci-truststore.jks
com.ibm.toolkit.preferences.ui/sourceDBURL=jdbc:db2://localhost:5432/cfdb
com.ibm.toolkit.preferences.ui/sourceDbUser=cfdb
com.ibm.toolkit.preferences.ui/sourceDbPassword=cfdb
com.ibm.toolkit.preferences.ui/autofetchMetadata=false
EOF
cd "$ide"
java -jar plugins/org.eclipse.equinox.launcher_*.jar -data "$workspace" -pluginCustomization "$settings"
