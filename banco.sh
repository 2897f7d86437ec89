#!/usr/bin/env bash
# Instala o MariaDB (pacote mariadb-server do Debian) se faltar, inicia-o se
# estiver parado e recria o banco do portal com src/main/sql/portal.sql.
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb -e 'SELECT 1' >/dev/null 2>&1; then
	service mariadb start >/dev/null || (mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 30); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < "$(dirname "$0")/src/main/sql/portal.sql"
