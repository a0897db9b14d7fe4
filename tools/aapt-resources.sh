#!/usr/bin/env bash
# Run by maven-antrun-plugin in module app (generate-sources), after dependency:copy-dependencies put the
# app's .aar dependencies in <build-dir>/android/aar-files/.
#  1. unzips every AAR to <build-dir>/android/aar/<artifactId>/ (res/, AndroidManifest.xml, assets/)
#  2. stages the app's res/ with fixes for Debian's aapt (aapt1, 10.0.0)
#  3. aapt package: resources APK for Robolectric (binary resources) + R.java for the app and every library package
# Usage: aapt-resources.sh <main-dir with res/ and AndroidManifest.xml> <build-dir> [framework-res.apk]
set -euo pipefail
MAIN=$1; BUILD=$2; FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
OUT=$BUILD/android
AAR_DIR=$OUT/aar
GEN=$BUILD/generated-sources/r
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AAR_DIR" "$OUT/assets" "$GEN"; mkdir -p "$AAR_DIR" "$OUT/assets" "$GEN"
for aar in "$OUT"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  d="$AAR_DIR/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qq -o "$aar" -x 'classes.jar' 'libs/*' 'jni/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
done

# --- the app's own res, staged ---
STAGE=$OUT/res
rm -rf "$STAGE"; cp -r "$MAIN/res" "$STAGE"
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$OUT/assets/"
# aapt1 rejects res/navigation: move navigation*/ files to xml*/ and rewrite @navigation/ references to @xml/.
# R.navigation is re-added to the app's R.java below (same ids as R.xml).
nav_names=()
for nd in "$STAGE"/navigation*; do
  [ -d "$nd" ] || continue
  xd="$STAGE/xml${nd##*/navigation}"; mkdir -p "$xd"
  for f in "$nd"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$xd/"; done
  rmdir "$nd"
done
if [ ${#nav_names[@]} -gt 0 ]; then
  { grep -rl '@navigation/' "$STAGE" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt1 rejects forward references (@id/x before the @+id/x that defines it): declare every @+id up front.
mkdir -p "$STAGE/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$STAGE" --include=*.xml || true; } | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'; } > "$STAGE/values/zz_generated_ids.xml"
res_args=(-S "$STAGE")

# --- library res (lower priority than the app's: later -S) ---
pkgs=()
for lib in "$AAR_DIR"/*/; do
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    # aapt1 takes <attr name="android:x" format="..."/> inside a declare-styleable as a redefinition
    find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "${lib%/}/res")
  fi
  [ -d "$lib/assets" ] && cp -r "$lib/assets/." "$OUT/assets/"
  if [ -f "$lib/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# re-create R.navigation (same ids as R.xml) in the app's R.java
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -1)
R_JAVA="$GEN/${APP_PKG//.//}/R.java"
if [ ${#nav_names[@]} -gt 0 ]; then
  { echo "    public static final class navigation {"
    for n in $(printf '%s\n' "${nav_names[@]}" | sort -u); do
      sed -n '/public static final class xml {/,/^    }/p' "$R_JAVA" | grep -E "int $n=" | sed 's/^ */        /'
    done
    echo "    }"
    echo "}"; } > "$OUT/R-navigation.part"
  sed -i '$ d' "$R_JAVA"   # drop the closing brace of class R
  cat "$OUT/R-navigation.part" >> "$R_JAVA"
fi
