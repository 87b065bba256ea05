#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: MyAIDLService from aidl, the AARs'
# classes on the class paths, and R with the resource apk from aapt (app res first, then
# each AAR's res; androidx.core gives its classes only, its res clashes with support-compat).
set -euo pipefail
aars=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk

aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" src/main/aidl/com/brivono/provider/MyAIDLService.aidl

mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
for aar in "$aars"/*/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in $(find "$aars/main" -name '*.jar'); do unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
for jar in $(find "$aars/test" -name '*.jar'); do unzip -qo "$jar" -d "$target/aar-test-classes" -x 'META-INF/*'; done

res=(-S src/main/res) packages=()
for manifest in $(find "$aars/main" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    case "$dir" in */androidx.core.core-*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.apk"
