#!/usr/bin/env bash
# Build step that Android's Gradle plugin would do: puts the classes of the unpacked AARs on the
# class path, makes R and the compiled resources with aapt, builds the engine stand-in and tells
# Robolectric where the resources are. Maven runs it with the JDK home and the target folder.
set -euo pipefail
java_home=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)

# The AARs whose code reads its own resources at run time; the others' resources are not needed.
res_libraries=" play-services-base play-services-basement play-services-cast-framework mediarouter appcompat appcompat-resources media core coordinatorlayout recyclerview mobmetricalib "
packages=()
res_dirs=()
for file in "$target"/aar/*.aar; do
    aar="${file%.aar}/"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    name=$(basename "$file" | sed 's/-[0-9][^-]*\(-[a-z0-9]*\)\?\.aar$//')
    if [[ "$res_libraries" == *" $name "* ]] && [ -d "${aar}res" ]; then
        # The Debian framework (API 29) lacks android:lStar, which androidx.core declares.
        find "${aar}res" -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
        res_dirs+=(-S "${aar}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)")
    fi
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -A "$base/src/main/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    "$base/stubs/engine/engine.c" -o "$target/native/libMediaApp.so" -lpthread

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=uz.telecom.telecomtv
PROPS

# Each build's runs start a new engine trace.
rm -f "$target/engine-trace.log"
