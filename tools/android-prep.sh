#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aars into target/classes, then builds the resource package and R with Debian's aapt2,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/classes" "$T/aar-x" "$T/res-zips" "$T/gen"
mkdir -p "$T/classes" "$T/aar-x" "$T/res-zips" "$T/gen" "$T/test-classes/com/android/tools"

libs=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-zips/$name.zip"
    libs+=(-R "$T/res-zips/$name.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip"
aapt2 link -o "$T/app.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --java "$T/gen" "${libs[@]}" -R "$T/res-zips/app.zip"
find "$T/gen" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
