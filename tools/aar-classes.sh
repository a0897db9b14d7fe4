#!/usr/bin/env bash
# Extracts classes.jar (+ libs/*.jar) of every .aar in <aar-dir> into <classes-dir>.
# Run by maven-antrun-plugin in module android-libs; Maven never puts an .aar on a class path, and kotlinc
# cannot use them from its own output directory (nested classes unresolved), hence the separate module.
# Usage: aar-classes.sh <aar-dir> <classes-dir> <work-dir> [--drop-kotlin-module]
#   --drop-kotlin-module: delete META-INF/*.kotlin_module (written by Kotlin 2.x, e.g. androidx.test:monitor 1.8.0,
#   on which kotlinc 1.7 crashes)
set -euo pipefail
AARS=$1; CLASSES=$2; WORK=$3; DROP_KM=${4:-}
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
mkdir -p "$CLASSES"
for aar in "$AARS"/*.aar; do
  [ -f "$aar" ] || continue
  d="$WORK/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" 'classes.jar' 'libs/*' -d "$d" 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES"
  done
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
[ "$DROP_KM" = --drop-kotlin-module ] && rm -f "$CLASSES"/META-INF/*.kotlin_module
exit 0
