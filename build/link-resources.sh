#!/bin/bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path (target/classes; Robolectric's test-only AARs go
# to target/test-classes) and links the app's resources with theirs through Debian's
# aapt, which writes R.java for the app and for each library package (androidx.core's R is in
# src/main/java) and the resources apk that Robolectric loads (src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    case $name in
        monitor-*|espresso-*) # Robolectric's own, test scope
            unzip -qq -o "$dir/classes.jar" -d $T/test-classes
            continue ;;
    esac
    unzip -qq -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ "$package" != androidx.core ]; then
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
