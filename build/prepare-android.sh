#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar into what javac, kotlinc and Robolectric can use:
# their classes unpacked into the output folders, their resources merged with the app's by Debian's
# aapt (which writes R for the app and for each library package), and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/android; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$A/aars" "$A/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

main_names=$(cd "$T/aar/main" && ls *.aar)
packages=(); res_args=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar); dir="$A/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Test-only AARs (androidx.test) go on the test class path alone.
    out=$T/test-classes; grep -qx "$name.aar" <<<"$main_names" && out=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    rm -rf "$out/META-INF/versions" "$out/META-INF/MANIFEST.MF"
    if [ -d "$dir/res" ]; then
      # aapt 1 reads <id name="x"/> in values only in the <item type="id"> form.
      cp -r "$dir/res" "$A/res/$name"
      find "$A/res/$name" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  grep -qx "$name.aar" <<<"$main_names" || continue
  [ -d "$A/res/$name" ] && res_args+=(-S "$A/res/$name")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# androidx.core names android:lStar (API 31), which the API 29 framework lacks: a tiny framework
# package declares it with its real id.
if [ ! -f "$A/lstar.apk" ]; then
  mkdir -p "$A/lstar/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/lstar/AndroidManifest.xml"
  cat > "$A/lstar/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$A/lstar/AndroidManifest.xml" -S "$A/lstar/res" -F "$A/lstar.apk"
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FW" -I "$A/lstar.apk" -J "$T/generated-sources/r" -F "$A/resources.ap_" \
  --extra-packages "$extra" 2> >(grep -v 'entry count inconsistent\|^ResourceType' >&2 || true)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=com.ellato.m3uplayer
PROPS
