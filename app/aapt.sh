#!/bin/bash
# Makes R for the app, for the served libraries (android-libs) and for the vendor stand-ins' resources
# (stubs/src/main/res, package com.vivo.widget.common), and the resource apk that Robolectric reads,
# named in com/android/tools/test_config.properties on the test class path. Debian's aapt2 (package
# aapt): its ids keep the types that res/values/public.xml pins, such as anim at 0x7f01, which aapt
# can't give (it wants attr first).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target
flat=$out/res-flat
rm -rf "$flat" "$out/generated-sources/r"
mkdir -p "$flat" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
overlays=()
pkgs=(com.vivo.widget.common)
for d in "$root"/android-libs/target/aar/*/; do
  name=$(basename "$d")
  [ "$name" = monitor ] && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$flat/lib-$name.zip"
    overlays+=(-R "$flat/lib-$name.zip")
  fi
done
aapt2 compile --dir "$root/stubs/src/main/res" -o "$flat/stubs.zip"
aapt2 compile --dir "$root/src/main/res" -o "$flat/app.zip"
aapt2 link --auto-add-overlay "${overlays[@]}" -R "$flat/stubs.zip" -R "$flat/app.zip" \
  --manifest "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --java "$out/generated-sources/r" -o "$out/resources.ap_"
# The phone's vendor framework resources (stubs/src/main/framework-res, package id 0x03), which the host
# loads beside android's (host.Home.phoneServices).
aapt2 compile --dir "$root/stubs/src/main/framework-res" -o "$flat/framework.zip"
echo '<manifest package="vivo.framework"/>' > "$flat/framework-manifest.xml"
aapt2 link "$flat/framework.zip" --manifest "$flat/framework-manifest.xml" --package-id 0x03 \
  --allow-reserved-package-id -I /usr/share/android-framework-res/framework-res.apk \
  -o "$out/test-classes/vendor-framework-res.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.vivo.healthwidget
PROPS
