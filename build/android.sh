#!/usr/bin/env bash
# Maven's antrun step (pom.xml) calls this with the AAR files it resolved: $1 the main ones, $2 the
# test ones. Each AAR is unpacked, its classes go on the class path (target/classes, or
# target/test-classes for test AARs), and Debian's aapt turns the app's resources and every AAR's
# into R classes and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/aar $out/classes $out/test-classes/com/android/tools $out/generated-sources/r

res=(-S src/main/res)
packages=()
unpack() {
    local aar=$1 classes=$2 with_res=$3
    local version_dir=$(dirname "$aar")
    local group=$(basename "$(dirname "$(dirname "$version_dir")")")
    local dir=$out/aar/$group-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$with_res" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in $1; do unpack "$aar" $out/classes yes; done
for aar in ${2:-}; do unpack "$aar" $out/test-classes no; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A src/main/assets \
    -J $out/generated-sources/r -F $out/resources.ap_ \
    --extra-packages "$extra"

cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.alpha.applock.lite
PROPS
