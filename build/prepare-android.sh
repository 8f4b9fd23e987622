#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar-files, puts their classes on the class path
# (target/classes), makes R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(); pkgs=(eltetor.eltetor com.brivovik.payment com.baidu)
for f in $T/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$(realpath "../../aar-files/$n.aar")")
    if [ -f "$d/classes.jar" ]; then (cd $T/classes && jar xf "../aar/$n/classes.jar"); fi
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd $T/classes && jar xf "$(realpath "../aar/$n/libs/$(basename "$j")")"); done
    rm -rf $T/classes/META-INF
    # aapt v1 rejects these two forms in androidx values
    for x in "$d"/res/values*/*.xml; do
      [ -e "$x" ] || continue
      sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g; s/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' "$x"
    done
  fi
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I $FW --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=cn.pelrino.sme
P
