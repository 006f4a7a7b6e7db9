#!/usr/bin/env bash
# Build step run by Maven (antrun) at generate-sources: unpacks the AAR dependencies, puts their
# classes on the class path (target/classes), compiles the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_ and the R classes, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r $T/assets
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 reads resources built by aapt2 only after these rewrites
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# the fonts the app names are copies of the machine's DejaVu Sans
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $T/assets/Roboto-Regular.ttf
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf $T/assets/Roboto-Black_2.ttf
aapt package -f -m --auto-add-overlay --custom-package audio.books.summaries -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets -A $T/assets \
  -J $T/generated-sources/r -F $T/resources.ap_
app=$T/generated-sources/r/audio/books/summaries/R.java
sed -i 's/public static final class/public static class/' "$app"
# each library's R is a subclass of the app's R, so library code finds its ids there
classes=$(grep -o 'public static class [a-z_]*' "$app" | awk '{print $4}')
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  dir=$T/generated-sources/r/${p//.//}
  mkdir -p "$dir"
  { echo "package $p; public final class R {"
    for c in $classes; do echo "public static final class $c extends audio.books.summaries.R.$c {}"; done
    echo "}"; } > "$dir/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=audio.books.summaries
EOF
