#!/usr/bin/env bash
# Maven puts no AAR on a class path. maven-dependency-plugin copies them to target/aar/<kind>;
# this unpacks each one and its classes.jar into target/classes (kind main) or
# target/test-classes (kind test). For main, Debian's aapt then makes R, for this library and for
# each AAR that holds resources, and the resources file that Robolectric reads.
set -euo pipefail
kind=$1
cd "$(dirname "$0")/.."
top=$PWD
target=$top/target
out=$target/classes
[ "$kind" = test ] && out=$target/test-classes
mkdir -p "$out"

res_args=()
packages=()
for aar in "$target/aar/$kind"/*.aar; do
  [ -e "$aar" ] || continue
  # the test class path already holds the main AARs
  [ "$kind" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
  dir=$target/aar/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

[ "$kind" = main ] || exit 0
rdir=$target/generated-sources/r
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$top/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$rdir" -F "$target/resources.ap_"
