#!/usr/bin/env bash
# The test command: installs the Debian tools the build needs when missing, then builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")"
bash build-tools/install-debian-deps.sh
exec mvn -B -ntp test
