#!/bin/bash
# Puts each aar's classes on the classpath (main or test) and links the aars' and the app's
# resources with Debian's aapt2 into R classes and the resource package that Robolectric reads.
# Usage: resources.sh <target dir> <framework-res.apk>
set -e
target=$1
framework=$2
work=$target/aar-work
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/flat" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
links=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$work/$name
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # android:lStar (API 31) is unknown to the API 29 framework resources
            grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d'
            aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
            links+=(-R "$work/flat/$name.zip")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
aapt2 compile --dir src/main/res -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --auto-add-overlay "${links[@]}" -R "$work/flat/app.zip" \
    --java "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
    -o "$target/resources.ap_"
