#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, the test AAR's
# into target/test-aar/classes), then has aapt build R and the resource package that Robolectric reads.
set -euo pipefail
target=$1
base=$(dirname "$target")
mkdir -p "$target/classes" "$target/test-aar/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar/unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # The databinding library's R is part of the project's own sources.
  [ -n "$pkg" ] && [ "$pkg" != com.android.databinding.library ] && packages+=("$pkg")
done
for aar in "$target"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  unzip -qo "$aar" classes.jar -d "$target/test-aar" && unzip -qo "$target/test-aar/classes.jar" -d "$target/test-aar/classes"
done
extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
