#!/bin/sh
# Run by Maven from target/: unpacks the AARs that copy-dependencies left in dependency/, puts their classes on the
# class path (classes/), and has Debian's aapt link the app's and the AARs' resources into res.apk and the R classes.
set -e
rm -rf aar gen
mkdir -p aar gen classes
res=""
packages=""
for f in dependency/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        # aapt v1 rejects the short form <id name=.../>.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id /<item type="id" /g' {} +
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages "${packages#:}" -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
