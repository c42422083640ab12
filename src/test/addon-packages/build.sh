#!/bin/bash
# Rebuilds the stand-in add-on apps the tests install through Robolectric's package manager
# (src/test/resources/addon-packages/*.apk): a theme app and an emoji pack app, resources only.
# usage: src/test/addon-packages/build.sh [framework-res.apk]
set -e
cd "$(dirname "$0")"
for p in theme emoji; do
  aapt package -f -M $p/AndroidManifest.xml -S $p/res -I "${1:-/usr/share/android-framework-res/framework-res.apk}" \
    -F ../resources/addon-packages/$p.apk
done
