#!/usr/bin/env bash
# Stand-in for the counter-fraud database (CFDB, DB2): brings up PostgreSQL (Debian's package) with database cfdb,
# role cfdb (password cfdb) on localhost:5432, and loads cfdb.sql into it when the database is new (or lacks the
# server stand-in's store) or when --reset is given (the test command's reset). Run as root; safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
read -r version cluster port status _ <<<"$(pg_lsclusters -h | head -n 1)"
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start
pg() { (cd / && runuser -u postgres -- psql -X -q -tA -p "$port" -c "$1"); }
[ -n "$(pg "SELECT 1 FROM pg_roles WHERE rolname = 'cfdb'")" ] || pg "CREATE ROLE cfdb LOGIN PASSWORD 'cfdb'"
[ -n "$(pg "SELECT 1 FROM pg_database WHERE datname = 'cfdb'")" ] || pg "CREATE DATABASE cfdb OWNER cfdb"
cfdb() { PGPASSWORD=cfdb psql -X -q -tA -v ON_ERROR_STOP=1 -h localhost -p "$port" -U cfdb -d cfdb "$@"; }
if [ "${1:-}" = --reset ] || [ "$(cfdb -c "SELECT TO_REGCLASS('FCISERVER.LOGICAL_OBJECT') IS NULL")" = t ]; then
  cfdb -1 -f "$here/cfdb.sql"
fi
