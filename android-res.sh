#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources) in the project directory, after
# maven-dependency-plugin has copied the AARs to target/aar. It
#  1. unzips each AAR's classes.jar into target/classes (so javac and the tests see it),
#  2. runs aapt on the app's res plus every AAR's res: R.java for the app and for each
#     library package -> target/generated-sources/r, compiled resources -> target/app.ap_,
#  3. writes com/android/tools/test_config.properties, which points Robolectric at them.
set -euo pipefail
T=$PWD/target M=src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=(com.lordatra.smi)
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); pkgs+=("$(pkg "$d/AndroidManifest.xml")"); fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M "$M" -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF2
android_merged_manifest=$PWD/$M
android_resource_apk=$T/app.ap_
android_custom_package=$(pkg "$M")
EOF2
