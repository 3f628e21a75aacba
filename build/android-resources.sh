#!/usr/bin/env bash
# Maven runs this before compiling (exec-maven-plugin). It unpacks the AAR dependencies listed in
# target/aar-paths.txt (their classes go to target/classes, their res to aapt), links the app's
# resources with Debian's aapt into target/resources.ap_, writes the R classes of the app and of
# each library, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
AARS=$T/aars
GEN=$T/generated-sources/r
APP_PACKAGE=com.ralrotia.app.nightmode
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS/r-txt" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
for aar in $(tr ':' ' ' < "$T/aar-paths.txt"); do
    dir=$AARS/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt1 takes ids only in the <item type="id"> form
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        cat "$dir/R.txt" >> "$AARS/r-txt/$package"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -J "$GEN" -F "$T/resources.ap_" \
    --custom-package "$APP_PACKAGE" \
    --output-text-symbols "$T"

# Each library's R holds its own names with the ids the app's link gave them
for symbols in "$AARS"/r-txt/*; do
    package=$(basename "$symbols")
    mkdir -p "$GEN/${package//.//}"
    awk -v package="$package" '
        FNR == NR { name = $2 " " $3; $1 = $2 = $3 = ""; value[name] = substr($0, 4); next }
        ($2 " " $3) in value && !seen[$2 " " $3]++ {
            body[$2] = body[$2] "        public static final " $1 " " $3 " = " value[$2 " " $3] ";\n"
        }
        END {
            print "package " package ";\n\npublic final class R {"
            for (type in body) print "    public static final class " type " {\n" body[type] "    }"
            print "}"
        }' "$T/R.txt" "$symbols" > "$GEN/${package//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPERTIES
