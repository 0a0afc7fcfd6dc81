#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support AARs that the dependency plugin
# copied to target/aar (their classes into target/classes, their resources aside) and links the
# app's resources and assets with Debian's aapt into target/app.ap_, writing R.java for the app's
# package, every R package the code imports and every AAR package that has resources.
set -eu
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"
res=(-S src/main/res)
assets=()
if [ -d src/main/assets ]; then
    assets=(-A src/main/assets)
fi
pkgs="com.evtalio.ziru:com.bellevex.dafy.splash:com.bellevex.commonlibrary:com.bellevex.guide:com.evtalio.gesture:com.evtalio.thirdlibrary:cn.finalteam.galleryfinal:com.zenrodex.autoshangtang:com.shanfq.dafymobile"
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d" || true
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || true
    fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$pkgs" -F "$T/app.ap_"
