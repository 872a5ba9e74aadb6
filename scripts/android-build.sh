#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
#  1. unzip each AAR's classes.jar and libs/*.jar onto the class path (main AARs into target/classes,
#     test AARs into target/test-classes);
#  2. link src/main/res and every AAR's res with Debian's aapt into target/resources.ap_ and write the
#     libraries' R classes to target/generated-sources/r (the app's own R.java stays as written).
# Usage: android-build.sh BUILD_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 AAR folder, $2 class directory
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
    fi
  done
}

unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

if [ ! -f "$T/resources.ap_" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$T/resources.ap_" | head -1)$(find "$T/aar" -maxdepth 1 -newer "$T/resources.ap_" | head -1)" ]; then
  resargs=(-S src/main/res); packages=()
  for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] || continue
    # aapt 1 knows neither the short <id name=.../> form nor android:lStar (API 31), which this
    # framework table lacks: write the first in its long form, drop the second.
    for f in $(grep -rlE '<id name=|android:lStar' "$dir/res" || true); do
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' "$f"
    done
    resargs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --min-sdk-version 26 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${resargs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
  rm -rf "$T/generated-sources/r/com/brivedex"
  # ColorStateListInflaterCompat reads ColorStateListItem_android_lStar, dropped above: let it read lStar.
  sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' \
    "$T/generated-sources/r/androidx/core/R.java"
fi
