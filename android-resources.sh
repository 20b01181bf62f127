#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) after the AARs are copied to target/aars/<scope>.
# Puts each AAR's classes on the class path (target/classes, or target/test-classes for test-only
# ones), makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp" "$T/r"
res=(-S src/main/res)
packages=()
for scope in compile test; do
  [ -d "$T/aars/$scope" ] || continue
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
      done
      if [ -d "$d/res" ]; then
        # aapt 1 reads neither aapt2's <id name=".."/> nor API 31's android:lStar.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
          -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
          -e '/<attr name="android:lStar"/d' {} +
      fi
    fi
    if [ "$scope" = compile ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
assets=src/main/assets; mkdir -p "$T/assets"; [ -d "$assets" ] || assets="$T/assets"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/r" -F "$T/resources.ap_" -A "$assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${res[@]}"
javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quadalor.sideactionsaloon
PROPS
