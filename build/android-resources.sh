#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/aar-classes, for kotlinc,
# and onto target/classes; res/ kept per AAR) and links the app's resources with Debian's aapt: R.java for the app and for each AAR
# package that has resources, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-classes gen=target/generated-sources/r
mkdir -p "$out" "$gen" target/classes
res_args=() packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "../../$jar")
  done
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # me.dm7.barcodescanner.zxing keeps the R.java that ships with the app's sources.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$package" != me.dm7.barcodescanner.zxing ]; then
    res_args+=(-S "$dir/res")
    packages+=("$package")
  fi
done
# kotlinc leaves its own output folder off its class path, so it reads the AAR classes from theirs.
cp -r "$out/." target/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
