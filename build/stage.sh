#!/bin/bash
# Stage the sources both compilers read: src/main/java less the first-commit files still on build/pending.txt
# (not compiling yet), plus every stand-in SDK under stubs/ (all but stubs/server, which is not app code).
# usage: build/stage.sh <basedir> <build-dir>
set -euo pipefail; shopt -s nullglob
BASE=$1; OUT=$2; DST=$OUT/staged-src
rm -rf "$DST"; mkdir -p "$DST"
cp -a "$BASE/src/main/java/." "$DST/"
while read -r f; do
  f=${f%%#*}; f=${f// /}
  [ -n "$f" ] && rm -f "$DST/${f#src/main/java/}"
done < "$BASE/build/pending.txt"
for s in "$BASE"/stubs/*/; do
  [ "$(basename "$s")" = server ] || cp -a "$s." "$DST/"
done
