#!/bin/bash
# Unpack AARs, put their classes on the class paths, and link resources with Debian's aapt (API 29 framework-res).
#  - target/aar-files/*.aar       -> target/aar/<name>/ ; classes.jar + libs/*.jar -> target/classes
#  - target/aar-test-files/*.aar  -> target/aar-test/<name>/ ; classes -> target/test-classes
#  - aapt: app R.java + target/resources.ap_ (for Robolectric); then R.java for every library package that has a
#          non-empty R.txt, cut from the app's R.java (same ids) down to that library's R.txt symbols
# usage: build/aapt.sh <basedir> <build-dir>
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# a changed AAR set (names carry versions) invalidates everything unpacked or compiled against the old one
FP=$( (ls "$OUT/aar-files" "$OUT/aar-test-files"; cat "$0") 2>/dev/null | md5sum | cut -c1-32)
if [ "$(cat "$OUT/aar/.fingerprint" 2>/dev/null)" != "$FP" ]; then
  rm -rf "$OUT/aar" "$OUT/aar-test" "$OUT/classes" "$OUT/test-classes" "$OUT/kotlin-classes" "$OUT/maven-status"
fi

unpack() { # <aar-files dir> <unpack dir> <classes dir>
  local src=$1 dst=$2 cls=$3 f n d
  mkdir -p "$dst" "$cls"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$dst/$n
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt1 compatibility patches of the library's res (what aapt2 accepts and aapt1 rejects):
    #  - <id name="x"/> shorthand -> <item type="id" name="x"/>            ("Found tag id where item is expected")
    #  - format= on an android: attr in a declare-styleable re-defines it   ("Attribute android:X has already been defined")
    #  - <dimen>30%</dimen> -> <item type="dimen" format="fraction">        ("Fraction types not allowed")
    #  - API 31 dynamic colours (values-v31, color-v31) name @android:color/system_*, unknown to API 29's framework-res:
    #    point them at a placeholder (used only on API 31+ by Material 3 dynamic colour)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      { grep -rlE '@android:color/system_' "$d/res" || true; } | xargs -r sed -i -E 's#@android:color/system_[a-z0-9_]+#@android:color/black#g'
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # keep META-INF/*.kotlin_module: Kotlin finds top-level functions (core-ktx's isGone, bundleOf) through them
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$cls"; fi
    done
    rm -f "$cls/META-INF/MANIFEST.MF"
    touch "$d/.done"
  done
}
unpack "$OUT/aar-files" "$OUT/aar" "$OUT/classes"
unpack "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/test-classes"
echo "$FP" > "$OUT/aar/.fingerprint"

GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
S_ARGS=(-S "$BASE/src/main/res")
for d in "$OUT"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
done
# aapt1 rejects a forward "@id/x" reference (aapt2 allows it): declare every id used anywhere up front
IDS=$OUT/generated-res/aapt1-ids/values
rm -rf "$OUT/generated-res/aapt1-ids"; mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for r in "$BASE/src/main/res" "$OUT"/aar/*/res; do [ -d "$r" ] && grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$r" --include='*.xml' || true; done \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/aapt1_ids.xml"
S_ARGS+=(-S "$OUT/generated-res/aapt1-ids")
A_ARGS=(); [ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -J "$GEN" -F "$OUT/resources.ap_"
# library R classes: the app's ids, filtered to each library's own R.txt symbols (aapt's --extra-packages would
# copy every symbol into every package: ~2.4 MB of source per library)
APP_R=$GEN/${APP_PKG//.//}/R.java
declare -A RTXT=()   # package -> its R.txt files (two AARs may share a package)
for d in "$OUT"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" = "$APP_PKG" ] || RTXT[$pkg]+="$d/R.txt "
done
# library modules that are not AARs: their symbols are listed in build/extra-r.txt
EXTRA=$OUT/extra-r; rm -rf "$EXTRA"; mkdir -p "$EXTRA"
grep -v '^#' "$BASE/build/extra-r.txt" | while read -r pkg type name; do
  if [ -n "$pkg" ]; then echo "int $type $name 0" >> "$EXTRA/$pkg.txt"; fi
done
for f in "$EXTRA"/*.txt; do if [ -e "$f" ]; then RTXT[$(basename "$f" .txt)]+="$f "; fi; done
for pkg in "${!RTXT[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  cat ${RTXT[$pkg]} | awk -v pkg="$pkg" -f "$BASE/build/r-filter.awk" - "$APP_R" > "$GEN/${pkg//.//}/R.java"
done
