#!/usr/bin/env bash
# Starts the app in its host: Robolectric creates the Application and launches the launcher
# activity, prints the screen's view tree and writes a screenshot (target/screen.png).
set -euo pipefail
cd "$(dirname "$0")"
bash build-tools/install-debian-deps.sh
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.png="$PWD/target/screen.png" -DtrimStackTrace=false
