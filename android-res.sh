#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR dependency to target/aars (compile/runtime scope) and target/test-aars (test scope).
#   1. unzips each AAR and puts the classes of its classes.jar (and libs/*.jar) into target/classes
#      (test AARs: target/test-classes), since Maven itself puts no AAR on a class path;
#   2. runs aapt once: R.java for the app and for every AAR package with a non-empty R.txt,
#      and target/resources.ap_ (binary resources, binary manifest, assets) for Robolectric.
# Usage: android-res.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$target/generated-sources/aapt
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: $tool not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# unzip_aars DIR CLASSES: unzip each DIR/x.aar into DIR/x/ and the classes it holds into CLASSES.
unzip_aars() {
  local dir=$1 classes=$2 aar d jar
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    if [ ! -f "$aar" ] || [ "${aar%.aar}/.unpacked" -nt "$aar" ]; then continue; fi
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    touch "$d/.unpacked"
  done
}
unzip_aars "$target/aars" "$target/classes"
unzip_aars "$target/test-aars" "$target/test-classes"

# Resource dirs: the app's first (it wins), then each library's as an overlay.
res=(-S "$base/src/main/res")
pkgs=()
for d in "$target"/aars/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  # A library with an empty R.txt has no resources, so its code has no R class of its own.
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -s -d: -)"); fi
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" \
  -I "$framework" \
  "${extra[@]}" \
  -J "$gen" \
  -F "$target/resources.ap_"

# aapt also writes a Manifest.java (the <permission>s) into every package; the app has its own.
find "$gen" -name Manifest.java -delete
