#!/usr/bin/env bash
# Build step (generate-sources): turns the AARs that Maven copied into target/aars into what javac and
# Robolectric need: the support-library AARs jetified, R classes and a resource apk from one aapt run over
# the app's res and every AAR's res, the AARs' classes in target/classes, and Robolectric's test_config.
set -euo pipefail
base=$1
t=$2
framework=$3
rm -rf "$t/aar" "$t/r" && mkdir -p "$t/aar" "$t/r" "$t/classes"
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    case $name in
        com.afollestad.*|com.yalantis.*|me.zhanghai.*)
            java -cp "$t/jetifier/*" "$base/build/Jetify.java" "$aar" "$t/jetified.aar" 2>/dev/null
            aar=$t/jetified.aar ;;
    esac
    unzip -q -o "$aar" -d "$t/aar/$name"
    unzip -q -o "$t/aar/$name/classes.jar" -d "$t/classes"
    for jar in "$t/aar/$name"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
done
# aapt 1 accepts only its own dialect of the AARs' resource XML.
res_args=() packages=()
for dir in "$t"/aar/*; do
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" \
    -I "$framework" -J "$t/r" -F "$t/resources.apk"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.pellerio.xxczj
P
