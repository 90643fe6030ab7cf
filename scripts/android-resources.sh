#!/usr/bin/env bash
# Android's part of the Maven build (run by maven-antrun in generate-sources): unpacks the AARs'
# classes, stages their resources, runs Debian's aapt for R.java and the resource APK, and writes
# Robolectric's test config.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# A leftover Hilt marker or kapt output makes the next build skip Hilt's root: start clean.
rm -rf $T/classes $T/test-classes $T/kotlin-classes $T/kotlin-test-classes $T/kaptStubs $T/kapt \
       $T/generated-sources/kapt $T/generated-sources/kaptKotlin $T/generated-sources/r $T/aar $T/res-staged $T/assets
mkdir -p $T/classes $T/test-classes $T/aar $T/res-staged $T/assets $T/generated-sources/r

res_args=()
packages=()
unpack() { # $1 = aar file, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/$name
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/res-staged/$name"
    # aapt v1 reads <item type="id"> only.
    { grep -rl '<id name=' "$T/res-staged/$name" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$T/res-staged/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $T/aar-files/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-test-files/*.aar; do if [ -f "$aar" ]; then unpack "$aar" $T/test-classes; fi; done

# The app's resources; aapt v1 has no navigation type, so the graphs go in as xml resources.
APP=$T/res-staged/app
cp -r src/main/res $APP
graphs=()
if [ -d $APP/navigation ]; then
  mkdir -p $APP/xml
  for f in $APP/navigation/*.xml; do graphs+=("$(basename "$f" .xml)"); mv "$f" $APP/xml/; done
  rmdir $APP/navigation
  { grep -rl '@navigation/' $APP || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^it.ixtevik.ixtevik_scommesse$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S $APP "${res_args[@]}" -A $T/assets -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

# R.navigation.x, as Android's Gradle plugin would name the graphs.
R=$T/generated-sources/r/it/ixtevik/ixtevik_scommesse/R.java
nav="    public static final class navigation {"
for g in "${graphs[@]}"; do nav="$nav public static final int $g = xml.$g;"; done
sed -i '$ d' $R && printf '%s }\n}\n' "$nav" >> $R

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=it.ixtevik.ixtevik_scommesse
PROPS
