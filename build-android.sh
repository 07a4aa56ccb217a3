#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path, makes R and the
# resource apk with Debian's aapt, writes Robolectric's test_config.properties, and makes the key
# store that the cloud stand-in serves HTTPS with and the tests trust.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.calretor.domus3d360
CONF
if [ ! -f "$T/cloud.jks" ]; then
    keytool -genkeypair -keystore "$T/cloud.jks" -storepass changeit -keypass changeit -alias cloud \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cloud.provider.example \
        -ext SAN=dns:cloud.provider.example,dns:cloud.vendor.example >/dev/null 2>&1
fi
