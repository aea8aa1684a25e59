#!/bin/bash
# Stops the Prosody started by start.sh (same PROSODY_RUN_DIR).
export PROSODY_RUN_DIR="${PROSODY_RUN_DIR:-/tmp/prosody-run}"
PID_FILE="$PROSODY_RUN_DIR/prosody.pid"

if [ ! -s "$PID_FILE" ]; then
	echo "prosody not running"
	exit 0
fi

PID=$(cat "$PID_FILE")
kill "$PID" 2>/dev/null || true
for i in $(seq 1 50); do
	kill -0 "$PID" 2>/dev/null || break
	sleep 0.2
done
kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
rm -f "$PID_FILE"
echo "prosody stopped"
