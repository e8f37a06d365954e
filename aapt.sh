#!/bin/bash
# 1) explode every AAR copied by maven-dependency-plugin,
# 2) put main AAR classes.jar (+libs/*.jar) into target/classes, test AARs into target/test-classes,
# 3) compile app + AAR resources with Debian's aapt (v1) into target/resources.ap_ and R.java files.
set -euo pipefail
cd "$(dirname "$0")"
T=target
explode() { # $1 = dir holding *.aar, $2 = class output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # unzip exit 11 = nothing to extract (support-v4 28's classes.jar holds only META-INF)
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
explode $T/aars $T/classes
explode $T/test-aars $T/test-classes

mkdir -p $T/generated-sources/r
args=(); pkgs=()
for d in $T/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# merge assets: app assets first, then every AAR's assets (aapt 1 takes one -A)
rm -rf $T/merged-assets; mkdir -p $T/merged-assets
for d in $T/aars/*/; do if [ -d "$d/assets" ]; then cp -rn "$d/assets/." $T/merged-assets/; fi; done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/merged-assets/; fi

aapt package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -A $T/merged-assets -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
