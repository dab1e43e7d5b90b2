#!/usr/bin/env bash
# Lays out a Belvidor home directory (what -Dbelvidor.env.dir names) for a run against the stand-in
# database of scripts/db-start.sh:
#   .applications                        the installed applications
#   realtime/keystore/ds_bind_file.ks    the data source bindings key store
#   realtime/keystore/belvidor.ks        the (empty) Belvidor key store, with backup/ and export/
#   realtime/datasources/.bindings       the "realtime" data source, bound as the stand-in
#                                        (standin.sqlserver.MariaDbDataSource, trusted authentication)
#   log/                                 the applications' logs
# The bindings and their key are made by the program's own tool, sdk.jdbc.DataSourceUtils (see
# scripts/StandInBindings.java for the two steps around it); the bindings and key store are made
# afresh on every run. The Belvidor key store is made by the program's KeyStoreManager (see
# scripts/BelvidorKeyStore.java), afresh on every run too. No licence is laid out.
#   bash scripts/setup-home.sh <dir>
# The program's classpath is taken from $CLASSPATH, else from target/classes and the dependencies
# that Maven lists in target/classpath.txt (made here if missing).
set -euo pipefail
if [ $# -ne 1 ]; then echo "usage: $0 <dir>" >&2; exit 2; fi
mkdir -p "$1"
HOME_DIR=$(cd "$1" && pwd)
cd "$(dirname "$0")/.."

if [ -z "${CLASSPATH:-}" ]; then
  if [ ! -f target/classpath.txt ]; then
    mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
  fi
  CLASSPATH=target/classes:$(cat target/classpath.txt)
fi
JAVA=(java -cp "$CLASSPATH" -Dbelvidor.env.dir="$HOME_DIR")

rm -rf "$HOME_DIR/realtime/datasources" "$HOME_DIR/realtime/keystore"
mkdir -p "$HOME_DIR/realtime/datasources" "$HOME_DIR/realtime/keystore" "$HOME_DIR/log"

cat > "$HOME_DIR/.applications" <<XML
<?xml version="1.0" encoding="UTF-8"?>
<applications>
  <application>
    <name>Realtime Framework</name>
    <description>Belvidor Realtime Framework</description>
    <version>1.0</version>
    <location>$HOME_DIR/realtime</location>
    <licensed>true</licensed>
  </application>
  <application>
    <name>Remote Monitor</name>
    <description>Belvidor Remote Monitor</description>
    <version>1.0</version>
    <location>$HOME_DIR/remote_monitor</location>
    <licensed>true</licensed>
  </application>
</applications>
XML

"${JAVA[@]}" scripts/StandInBindings.java keystore
"${JAVA[@]}" belvidor.realtime.sdk.jdbc.DataSourceUtils -g
"${JAVA[@]}" belvidor.realtime.sdk.jdbc.DataSourceUtils -c -dsn:realtime -dbn:realtime -plt:sqlserver -vsql:jtds -svr:localhost -prt:3306
"${JAVA[@]}" belvidor.realtime.sdk.jdbc.DataSourceUtils -c -dsn:realtime_security -dsc:realtime_security -dbn:realtime -plt:sqlserver -vsql:jtds -svr:localhost -prt:3306
"${JAVA[@]}" scripts/StandInBindings.java refresh
"${JAVA[@]}" belvidor.realtime.sdk.jdbc.DataSourceUtils -l | tee "$HOME_DIR/log/datasources.txt"
grep -q "Class .*: class standin.sqlserver.MariaDbDataSource" "$HOME_DIR/log/datasources.txt"
"${JAVA[@]}" scripts/BelvidorKeyStore.java
