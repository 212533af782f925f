#!/usr/bin/env bash
# Android resource step of the Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin copy-dependencies has put every AAR
# dependency into target/aar/main (compile scope) and target/aar/test (test scope).
#   1. unzips each AAR, and its classes.jar (+ libs/*.jar) into target/classes or
#      target/test-classes: Maven puts no AAR on a class path;
#   2. aapt (Debian: apt-get install -y aapt android-framework-res) links the app's res/ with
#      every AAR's res/ against framework-res.apk: target/resources.ap_ and R.java for the app
#      package plus, through --extra-packages, for each AAR package that has resources;
#   3. writes com/android/tools/test_config.properties so that Robolectric loads the manifest
#      and resources from target/resources.ap_. The app keeps its own BuildConfig.java.
set -euo pipefail
basedir=$1; target=$2; pkg=$3; min_sdk=$4; target_sdk=$5
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

for a in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
for scope in main:classes test:test-classes; do
  mkdir -p "$target/${scope#*:}"
  for j in "$target/aar/${scope%%:*}"/*/classes.jar "$target/aar/${scope%%:*}"/*/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$target/${scope#*:}"; fi
  done
done

manifest=$target/AndroidManifest.xml
cp "$basedir/src/main/AndroidManifest.xml" "$manifest"

# app res first: on a clash the first -S wins, so the app overrides its libraries
res=(-S "$basedir/src/main/res"); extra=()
for d in "$target"/aar/main/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
gen=$target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
# --min/--target-sdk-version only fill in what the manifest's <uses-sdk> leaves out
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk" \
  -M "$manifest" "${res[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${extra[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
