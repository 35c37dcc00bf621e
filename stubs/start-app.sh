#!/usr/bin/env bash
# Starts the servers of stubs/ (prosody on 127.0.0.1:5222, the backend replacement on
# 127.0.0.1:8080, where the shipped default settings point), then launches the app in Robolectric
# from its launcher intent (AppLauncher): screens go to target/screens/, texts to the console.
set -eu
cd "$(dirname "$0")/.."
bash stubs/xmpp/start.sh
mkdir -p target
java stubs/backend/backend/Backend.java 8080 > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
mvn -B -q test-compile exec:exec
