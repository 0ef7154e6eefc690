#!/usr/bin/env bash
# Stand-in for the FCI platform server: runs com.ibm.fci.server.FciServer in the foreground, HTTPS on localhost on the
# port given (default 9443), keys in the folder given (default stubs/fci-server/target/keys, made at the first start),
# sign-in user fci/fci, backed by the CFDB stand-in (stubs/cfdb/start.sh). It builds nothing: it runs the build's output
# (this folder's target/classes and the product's plug-ins), so build first (mvn -B verify -DskipTests).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
plugins=$(ls -d "$here"/../../product/target/products/com.ibm.toolkit.ide/linux/gtk/*/plugins | head -n 1)
classpath="$here/target/classes"
for jar in "$plugins"/com.ibm.fci_*.jar "$plugins"/com.fasterxml.jackson.core.jackson-*.jar "$plugins"/org.postgresql.jdbc_*.jar; do
  classpath="$classpath:$jar"
done
exec java -cp "$classpath" com.ibm.fci.server.FciServer "${1:-9443}" "${2:-$here/target/keys}"
