#!/usr/bin/env bash
# Creates the MariaDB database and user of config.properties and loads the schema (run as root).
set -e
cd "$(dirname "$0")/.."
prop() { grep "^$1=" config.properties | cut -d= -f2-; }
db=$(prop database.url | sed -E 's#.*/([^/?]+).*#\1#')
user=$(prop database.username)
password=$(prop database.password)
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -u root <<SQL
create database if not exists \`$db\` default character set utf8mb4;
create user if not exists '$user'@'localhost' identified by '$password';
create user if not exists '$user'@'127.0.0.1' identified by '$password';
grant all privileges on \`$db\`.* to '$user'@'localhost';
grant all privileges on \`$db\`.* to '$user'@'127.0.0.1';
flush privileges;
SQL
mysql -u root "$db" < src/main/resources/melravik.sql
echo "database $db ready"
