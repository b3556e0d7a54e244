#!/usr/bin/env bash
# standins.sh - starts/stops the local stand-in servers (stubs/StandIns.java) used for testing.
#   stubs/standins.sh start   generate TLS material + hosts file in stubs/.run/ (once), start servers
#   stubs/standins.sh stop    stop the servers started by "start"
#   stubs/standins.sh flags   print the JVM -D settings a Java client needs to reach them
# Works from any cwd; paths are relative to the repo root (parent of this script's folder).
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$STUBS")"
RUN="$STUBS/.run"
PASS=changeit
PIDFILE="$RUN/standins.pid"
LOG="$RUN/standins.log"

flags() {
  echo "-Djdk.net.hosts.file=$RUN/hosts -Djavax.net.ssl.trustStore=$RUN/truststore.jks -Djavax.net.ssl.trustStorePassword=$PASS"
}

prepare() {
  mkdir -p "$RUN"
  if [ ! -f "$RUN/server.jks" ]; then
    rm -f "$RUN/truststore.jks" "$RUN/server.crt"
    keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias standins \
      -storetype JKS -keystore "$RUN/server.jks" -storepass "$PASS" -keypass "$PASS" \
      -dname "CN=api.brand-config.example" \
      -ext "SAN=dns:api.brand-config.example,dns:api.catalog-service.example,dns:speed.cloudflare.com,dns:localhost" >/dev/null 2>&1
  fi
  if [ ! -f "$RUN/truststore.jks" ]; then
    keytool -exportcert -alias standins -keystore "$RUN/server.jks" -storepass "$PASS" \
      -rfc -file "$RUN/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias standins -file "$RUN/server.crt" \
      -storetype JKS -keystore "$RUN/truststore.jks" -storepass "$PASS" >/dev/null 2>&1
  fi
  {
    echo "127.0.0.1 api.brand-config.example api.catalog-service.example speed.cloudflare.com localhost $(hostname)"
    echo "::1 localhost"
  } > "$RUN/hosts"
}

running_pid() {
  [ -f "$PIDFILE" ] || return 1
  local pid; pid="$(cat "$PIDFILE")"
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q StandIns.java \
    && echo "$pid"
}

answering() {
  curl -s -o /dev/null -m 3 "http://localhost:8099/player_api.php"
}

start() {
  prepare
  if answering; then
    echo "stand-ins already answering on http://localhost:8099"
    return 0
  fi
  cd "$ROOT"
  nohup java -Dstubs.keystore="$RUN/server.jks" -Dstubs.storepass="$PASS" \
    "$STUBS/StandIns.java" "$STUBS" > "$LOG" 2>&1 < /dev/null &
  local pid=$!
  echo "$pid" > "$PIDFILE"
  for _ in $(seq 1 60); do
    if grep -q "stand-ins ready" "$LOG" 2>/dev/null; then
      echo "stand-ins started (pid $pid); client JVM flags:"
      flags
      return 0
    fi
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
  done
  echo "stand-ins failed to start; log follows:" >&2
  cat "$LOG" >&2
  kill "$pid" 2>/dev/null || true
  rm -f "$PIDFILE"
  return 1
}

stop() {
  local pid
  if pid="$(running_pid)"; then
    kill "$pid"
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "stand-ins stopped (pid $pid)"
  else
    echo "stand-ins not running (no live pid in $PIDFILE)"
  fi
  rm -f "$PIDFILE"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  flags) flags ;;
  *) echo "usage: $0 start|stop|flags" >&2; exit 2 ;;
esac
