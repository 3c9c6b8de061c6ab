#!/bin/sh
# Compiles the Android resources with Debian's aapt and writes R (called by Maven in generate-sources).
# The aars' classes go to target/classes (test aars to target/test-classes); their res/ go to aapt.
set -e
if ! command -v aapt >/dev/null 2>&1; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/unpacked
unpack() { # folder of aars, classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ]; then
      RES="$RES -S $d/res"
      PKG="$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
}
RES=""; PKG=""
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $RES --extra-packages "${PKG#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
