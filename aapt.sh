#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that Maven copied to target/aar, puts their classes
# where the compiler and Robolectric find them, compiles their resources after the app's own with
# Debian's aapt into target/resources.ap_ and R, and tells Robolectric where these are.
set -e
cd "$(dirname "$0")"
out=target/aar-x
rm -rf $out target/generated-sources/r
mkdir -p $out target/generated-sources/r target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=
for aar in target/aar/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in
        */androidx.test.*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quameno.sasaaa.asasda
END
