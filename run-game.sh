#!/usr/bin/env bash
# Starts the game in MicroEmulator's window (320 x 240), behind the subscription check: the
# subscription stand-in (stubs/SubscriptionServer.java) starts first on 127.0.0.1:8765, the port
# that the JAD attribute MW-Subscription-Url names.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/towerdefence.jar ] || mvn -B -q package -DskipTests
[ -f target/emu/microemulator-2.0.4.jar ] || mvn -B -q dependency:copy \
    -Dartifact=org.microemu:microemulator:2.0.4 -DoutputDirectory=target/emu
java stubs/SubscriptionServer.java 8765 &
server=$!
trap 'kill $server' EXIT
sleep 2
mkdir -p target/emu-home
java -Duser.home="$PWD/target/emu-home" -cp target/emu/microemulator-2.0.4.jar:target/towerdefence.jar \
    org.microemu.app.Main --resizableDevice 320 240 GameMidlet --propertiesjad "$PWD/target/towerdefence.jad"
