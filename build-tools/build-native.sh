#!/usr/bin/env bash
# Builds the native libraries the Java loads (System.loadLibrary) for this machine with gcc and the
# JDK's JNI headers, into <target>/native (surefire's java.library.path):
#   audioProcess            src/main/jni/audioProcess.c   (the app's pitch shifter)
#   shaderProvider, utilsVizmato, encVizmato   stubs/native/*.c   (stand-ins, see README)
# Usage: build-native.sh <project dir> <target dir> <java.home>
set -euo pipefail
base="$1"; out="$2/native"; jdk="$3"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$jdk")"   # java.home may be the JDK's jre/
mkdir -p "$out"
build() {   # build <library name> <source>
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$1.so" "$2" -lm -lpthread
}
build audioProcess "$base/src/main/jni/audioProcess.c"
for src in "$base"/stubs/native/*.c; do
  build "$(basename "$src" .c)" "$src"
done
