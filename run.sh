#!/usr/bin/env bash
# Starts the program (MIDlet Talk) in MicroEmulator.
#   ./run.sh             the emulator window (under Xvfb where there is no display: xvfb-run -a ./run.sh)
#   ./run.sh --headless  MicroEmulator's headless device, for scripted runs
# The program's fixed server names resolve to this machine through prosody/hosts.
set -euo pipefail
cd "$(dirname "$0")"
[ -d target/classes ] || mvn -B -q compile
[ -f target/classpath.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
main=org.microemu.app.Main
if [ "${1:-}" = "--headless" ]; then main=org.microemu.app.Headless; shift; fi
exec java -Djdk.net.hosts.file=prosody/hosts -cp "target/classes:$(cat target/classpath.txt)" \
    $main --rms file --appclassloader system --propertiesjad Talk.jad "$@" Talk
