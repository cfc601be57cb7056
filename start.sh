#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window at 240x320. Beside it runs the stand-in
# ad server (stubs/adserver.py), which the game's fixed ad hosts reach through the emulator's HTTP
# proxy setting. emulator.SpriteFix (stubs/host) mends a fault of the emulator's, then starts it.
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
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp target/test-classes:target/emulator/microemulator-2.0.4.jar:target/AdventureWithTed.jar \
    emulator.SpriteFix --resizableDevice 240 320 --propertiesjad target/AdventureWithTed.jad \
    com.dortavex.AdventureWithTed.AdventureWithTed
