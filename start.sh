#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window at 240x320. Beside it runs the stand-in
# ad server (stubs/adserver.py), which the game's fixed ad hosts reach through the emulator's HTTP
# proxy setting. The agent from stubs/host/emulator/HostFix.java mends two faults of the emulator's.
# Usage: ./start.sh [Yes|No|none]   what the ad server answers the start question; none: no server
set -e
cd "$(dirname "$0")"
ads="${1:-Yes}"
port=8089
mvn -q package -DskipTests
mvn -q dependency:copy -Dartifact=org.microemu:microemulator:2.0.4 -DoutputDirectory=target/emulator
if [ "$ads" != none ]; then
    python3 stubs/adserver.py --port "$port" --ads "$ads" &
    trap "kill $!" EXIT
fi
java -javaagent:target/AdventureWithTed-hostfix.jar -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp target/emulator/microemulator-2.0.4.jar:target/AdventureWithTed.jar \
    org.microemu.app.Main --resizableDevice 240 320 --propertiesjad target/AdventureWithTed.jad \
    com.dortavex.AdventureWithTed.AdventureWithTed
