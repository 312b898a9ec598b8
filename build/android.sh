#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class paths and makes R (for the app and every AAR's package) and resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # Test-scope AARs include the main ones: unpack each once
        [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir=$target/aars/$scope/$name
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ]; then
                # aapt v1 does not know aapt2's <id name=".."/> shorthand
                find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
                res+=(-S "$dir/res")
            fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
