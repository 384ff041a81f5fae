#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied to target/aar, and makes R and the resources file
# with Debian's aapt (mvn runs this in generate-sources). aapt can't read Robolectric's android-all jar,
# so Debian's framework-res.apk is the platform it links against.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for scope in main test; do
  classes="$T/classes"; [ "$scope" = test ] && classes="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # The test scope's own AARs only (androidx.test's); the others are in main.
    [ "$scope" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    dir="$T/aar/unpacked/$scope/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 10 reads neither <id name="x"/> nor core's android:lStar attribute.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zendeno.yougais
PROPS
# The catalogue server stand-in's package files: one minimal APK per app, helper and app update
# in stubs/server/catalog/catalog.txt, named as its download link names it (target/apks/).
mkdir -p "$T/apks/res/drawable" && cp src/main/res/drawable/ic_launcher.png "$T/apks/res/drawable/icon.png"
awk -F'\t' '$1 == "app" { t = tolower($4); gsub(/[^a-z]/, "", t); print $2, "com.example." t, $6 }
  $1 == "helper" { n = $4; sub(/.*\//, "", n); sub(/\.apk$/, "", n); print n, $3, "1.0" }
  $1 == "version" { n = $6; sub(/.*\//, "", n); sub(/\.apk$/, "", n); print n, "com.zendeno.yougais", $2 }' \
  stubs/server/catalog/catalog.txt | while read -r name package version; do
  cat > "$T/apks/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$package"
    android:versionCode="1" android:versionName="$version">
    <application android:label="$name" android:icon="@drawable/icon" />
</manifest>
XML
  aapt package -f -M "$T/apks/AndroidManifest.xml" -S "$T/apks/res" -I "$FRAMEWORK" -F "$T/apks/$name.apk"
done
