#!/usr/bin/env bash
# Starts Debian's PostgreSQL cluster on this machine and creates the app's role and database
# (wordbyword / wordbyword on 127.0.0.1:5432), which the tests and the start command use.
set -euo pipefail
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | grep -q "^$ver main"; then pg_createcluster "$ver" main; fi
pg_ctlcluster "$ver" main start 2>/dev/null || true
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE wordbyword LOGIN PASSWORD ''wordbyword'''
  WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'wordbyword')\gexec
SELECT 'CREATE DATABASE wordbyword OWNER wordbyword'
  WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'wordbyword')\gexec
SQL
echo "PostgreSQL $ver ready: database wordbyword, role wordbyword on 127.0.0.1:5432"
