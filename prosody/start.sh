#!/bin/bash
# Starts Prosody with prosody/prosody.cfg.lua and waits until port 5222 answers.
# PROSODY_RUN_DIR (default /tmp/prosody-run) holds the data, the pid file and the log.
# Add a user:  PROSODY_RUN_DIR=... prosodyctl --config prosody/prosody.cfg.lua register USER localhost PASS
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
export PROSODY_RUN_DIR="${PROSODY_RUN_DIR:-/tmp/prosody-run}"
mkdir -p "$PROSODY_RUN_DIR/data" "$PROSODY_RUN_DIR/certs"
PID_FILE="$PROSODY_RUN_DIR/prosody.pid"

if [ -s "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$PID_FILE"))"
	exit 0
fi

nohup prosody --config "$DIR/prosody.cfg.lua" > "$PROSODY_RUN_DIR/console.log" 2>&1 &
PID=$!

for i in $(seq 1 100); do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
		echo "prosody up (pid $PID, run dir $PROSODY_RUN_DIR)"
		exit 0
	fi
	if ! kill -0 "$PID" 2>/dev/null; then
		break
	fi
	sleep 0.2
done

echo "prosody did not start; see $PROSODY_RUN_DIR/console.log and prosody.log" >&2
cat "$PROSODY_RUN_DIR/console.log" >&2
exit 1
