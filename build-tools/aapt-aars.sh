#!/usr/bin/env bash
# Turns the AARs that Maven resolved into what javac, aapt and Robolectric need.
# Run by exec-maven-plugin in generate-sources (see pom.xml). Its inputs are two
# files that maven-dependency-plugin:build-classpath writes in initialize:
#   target/aar/compile.txt  AARs of compile/runtime scope, in Maven's order
#   target/aar/test.txt     AARs of every scope (test-only = test.txt - compile.txt)
# It
#   1. unzips every AAR into target/aar/exploded/NN-artifact-version/
#   2. unzips the classes.jar (and libs/*.jar) of compile-scope AARs into
#      target/classes, so javac, surefire and Robolectric see them like the
#      app's own classes (Maven itself never puts an AAR on a class path)
#   3. unzips those of test-only AARs (androidx.test:monitor, ...) into
#      target/aar/test-classes, which surefire adds (additionalClasspathElements)
#   4. runs aapt once over src/main/res and every AAR's res/ (the app first, then
#      the AARs in Maven's order, as overlays), linked against framework-res.apk:
#      target/aar/resources.ap_ (the resource APK Robolectric loads) and R.java
#      for the manifest package and, via --extra-packages, for every AAR package
#      that has R symbols (non-empty R.txt), except those in arg 4.
# It does nothing when none of its inputs changed since its last run.
set -euo pipefail

basedir=$1          # ${project.basedir}
outdir=$2           # ${project.build.directory}
framework=$3        # framework-res.apk to link against (-I)
skip_r=${4:-}       # colon-separated AAR packages to generate no R class for

aar=$outdir/aar
classes=$outdir/classes
test_classes=$aar/test-classes
gen=$outdir/generated-sources/r
manifest=$basedir/src/main/AndroidManifest.xml
stamp=$classes/.aapt-aars.stamp

for tool in aapt unzip sha1sum; do
  command -v $tool >/dev/null || { echo "aapt-aars: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "aapt-aars: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# --- up to date? -----------------------------------------------------------
fingerprint=$(
  {
    cat "$aar/compile.txt" "$aar/test.txt" "$0" "$manifest"
    echo "$framework $skip_r"
    for d in "$basedir/src/main/res" "$basedir/src/main/assets"; do
      if [ -d "$d" ]; then find "$d" -type f -printf '%P %s %T@\n' | LC_ALL=C sort; fi
    done
  } | sha1sum | cut -d' ' -f1
)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$fingerprint" ] && [ -f "$aar/resources.ap_" ] && [ -d "$gen" ]; then
  echo "aapt-aars: up to date"
  exit 0
fi

list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t compile_aars < <(list "$aar/compile.txt")
mapfile -t all_aars < <(list "$aar/test.txt")

# forget what the last run put into target/classes (an AAR may have been dropped)
extracted=$aar/extracted-classes.txt
if [ -f "$extracted" ] && [ -d "$classes" ]; then (cd "$classes" && xargs -d '\n' rm -f < "$extracted"); fi
rm -rf "$aar/exploded" "$test_classes" "$gen" "$aar/resources.ap_" "$extracted"
mkdir -p "$aar/exploded" "$classes" "$test_classes" "$gen"

# unzip_classes AAR_DIR DEST: its classes.jar and libs/*.jar, without META-INF
unzip_classes() {
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [ "$2" = "$classes" ]; then unzip -Z1 "$jar" | grep -v -e '/$' -e '^META-INF/' >> "$extracted" || true; fi
    if unzip -Z1 "$jar" | grep -q '^META-INF/'; then
      # exit 11: nothing but META-INF in it (support-v4's classes.jar is empty)
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
    else
      unzip -qq -o "$jar" -d "$2"
    fi
  done
}

is_compile() { local a; for a in "${compile_aars[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }
not_empty() { [ -d "$1" ] && [ -n "$(ls -A "$1")" ]; }

res_args=(-S "$basedir/src/main/res")
asset_args=()
if not_empty "$basedir/src/main/assets"; then asset_args+=(-A "$basedir/src/main/assets"); fi
packages=()
n=0
for f in "${all_aars[@]}"; do
  n=$((n + 1))
  dir=$aar/exploded/$(printf '%02d' $n)-$(basename "$f" .aar)   # numbered: android.arch.core:runtime and android.arch.lifecycle:runtime share a file name
  mkdir -p "$dir"
  unzip -qq -o "$f" -d "$dir"
  if ! is_compile "$f"; then
    unzip_classes "$dir" "$test_classes"
    continue
  fi
  unzip_classes "$dir" "$classes"
  if not_empty "$dir/res"; then res_args+=(-S "$dir/res"); fi
  if not_empty "$dir/assets"; then asset_args+=(-A "$dir/assets"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case ":$skip_r:" in *":$pkg:"*) continue ;; esac
    case " ${packages[*]-} " in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" -F "$aar/resources.ap_" \
  --output-text-symbols "$aar" \
  "${extra[@]}"

echo "$fingerprint" > "$stamp"
echo "aapt-aars: ${#all_aars[@]} AARs ($(( ${#all_aars[@]} - ${#compile_aars[@]} )) test-only), $(( ${#res_args[@]} / 2 )) res dirs, R for the app + ${#packages[@]} AAR packages"
