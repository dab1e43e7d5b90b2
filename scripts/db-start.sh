#!/usr/bin/env bash
# Brings up the stand-in database for SQL Server: starts MariaDB (Debian's mariadb-server) if it is
# not running, makes the "realtime" database afresh and loads every src/main/sql file into it, in
# the order of their names, and lets the operating system user who runs the applications in
# (trusted authentication, through MariaDB's unix_socket plugin) with the applications' role.
# Run as root (it connects as MariaDB's root over the local socket); running it again gives a fresh
# database.
#   bash scripts/db-start.sh [os user, default: the user who ran sudo, or root]
set -euo pipefail
cd "$(dirname "$0")/.."

DATABASE=realtime
APP_USER=${1:-${SUDO_USER:-$(id -un)}}

if ! mysqladmin ping >/dev/null 2>&1; then
  if command -v service >/dev/null 2>&1; then service mariadb start; else /etc/init.d/mariadb start; fi
  for i in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mysql <<SQL
DROP DATABASE IF EXISTS \`$DATABASE\`;
CREATE DATABASE \`$DATABASE\`;
CREATE ROLE IF NOT EXISTS realtime_app;
GRANT ALL PRIVILEGES ON \`$DATABASE\`.* TO realtime_app;
CREATE USER IF NOT EXISTS '$APP_USER'@'localhost' IDENTIFIED VIA unix_socket;
GRANT realtime_app TO '$APP_USER'@'localhost';
SET DEFAULT ROLE realtime_app FOR '$APP_USER'@'localhost';
SQL

for file in src/main/sql/*.sql; do
  mysql "$DATABASE" < "$file"
done
echo "Stand-in database '$DATABASE' is up; applications run by '$APP_USER' connect to it."
