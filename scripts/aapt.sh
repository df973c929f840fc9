#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource step: unpacks the AARs that Maven copied,
# puts their classes where javac and surefire read them, and makes R and the resource apk with
# Debian's aapt. Arguments: the app's package, the build directory.
set -euo pipefail
pkg=$1
out=$2
cd "$(dirname "$0")/.."
rm -rf "$out/aar" "$out/generated-sources/aapt"
mkdir -p "$out/aar" "$out/classes" "$out/test-aar-classes" "$out/generated-sources/aapt" "$out/tmp"
res=()
pkgs=()
for scope in main test; do
    for aar in "$out"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$out/aar/$(basename "$aar" .aar)
        # The test scope lists the runtime AARs again: they are unpacked once, as runtime ones.
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        classes=$out/classes
        [ $scope = test ] && classes=$out/test-aar-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qqo "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            # Debian's aapt does not know the short <id name="x"/> form.
            find "$dir/res" -path '*values*' -name '*.xml' \
                -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --custom-package "$pkg" --extra-packages "$extra" \
    -J "$out/generated-sources/aapt" -F "$out/resources.ap_"
