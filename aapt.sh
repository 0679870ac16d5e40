#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs that Maven copied to target/aars (their classes into
# target/classes), then runs aapt once over the app's and the libraries' resources, giving R.java
# and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
    done
    has_res=$( [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && echo yes || true)
    if [ -n "$has_res" ]; then res+=(-S "$d/res"); fi
    if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
