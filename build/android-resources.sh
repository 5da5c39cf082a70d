#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt (v1) against the framework-res of
# /usr/share/android-framework-res, writes the R classes and the resource APK, unpacks the AARs'
# classes into target/classes and points Robolectric at the manifest, the APK and the package.
# Called by the pom (generate-sources) as: android-resources.sh <basedir> <target> <package>
set -euo pipefail
base=$1 target=$2 package=$3
aars=$target/aars app_res=$target/app-res gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$aars" "$app_res" "$gen" "$target/merged-assets"
mkdir -p "$aars" "$gen" "$target/android" "$target/classes" "$target/merged-assets" \
  "$target/test-classes/com/android/tools"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$aars/$name"
done
cp -r "$base/src/main/res" "$app_res"

# aapt v1 knows no <id name=""/> shorthand, no format on android: attributes inside a
# declare-styleable, and no forward "@id/" reference.
find "$aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$aars"/*/res "$app_res" -name '*.xml' -not -path '*/values*' -print0 \
  | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

res_args=(-S "$app_res")
packages=()
for dir in $(ls -d "$aars"/*/ | sort); do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/merged-assets/"
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  -A "$target/merged-assets" -J "$gen" -F "$target/android/resources.ap_" \
  --extra-packages "$extra"

for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=$package
EOF
