#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the Android libraries that Maven copied to
# target/android, then builds the R classes and the resource table (target/resources.ap_) with
# Debian's aapt (apt-get install aapt android-framework-res unzip).
set -euo pipefail
cd "$(dirname "$0")"
android=target/android
res=(-S src/main/res)
packages=()
for scope in lib:classes testlib:test-classes; do
    classes=target/${scope#*:}
    mkdir -p "$classes"
    for aar in "$android/${scope%:*}"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -q "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x META-INF/MANIFEST.MF
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 knows neither <id name=…/> nor API 31's android:lStar
            find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
                -e '/android:lStar/d' {} +
            res+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
    for jar in "$android/${scope%:*}"/*.jar; do
        unzip -qo "$jar" -d "$classes" -x META-INF/MANIFEST.MF
    done
done
r=target/generated-sources/r
mkdir -p "$r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$r" -F target/resources.ap_
javac -nowarn -d target/classes $(find "$r" -name R.java)
