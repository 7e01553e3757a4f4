#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, packages the app's
# resources with aapt, makes R classes for the AARs' own packages and writes Robolectric's test config.
# Usage: scripts/resources.sh FRAMEWORK_RES_APK   (run from the project root, after Maven copies the AARs)
set -euo pipefail
framework=$1
out=target
aars=$out/aar
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aar-r"

for aar in "$aars"/*.aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done

# Classes: test-only AARs onto the test class path, the others onto the main one.
res=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    case "$name" in
        androidx.test*) dest=$out/test-classes ;;
        *) dest=$out/classes ;;
    esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$dest" = "$out/classes" ] && [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ]; then
        res+=(-S "${dir}res")
    fi
done

common=(-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay -I "$framework")
[ -d src/main/assets ] && common+=(-A src/main/assets)
aapt package -f "${common[@]}" -F "$out/app.ap_"

# R classes for the AARs' packages (the app's own R classes are checked in and stay as written).
for dir in "$aars"/*/; do
    [ -s "$dir"R.txt ] || continue
    case "$(basename "$dir")" in androidx.test*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
    aapt package -m -J "$out/generated-sources/aar-r" --custom-package "$pkg" --non-constant-id "${common[@]}"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.galleno.football
PROPS
