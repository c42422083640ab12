#!/bin/bash
# Puts the AARs that Maven copied to target/aars on the class path (their classes.jar and libs/*.jar
# unpacked into target/classes, test AARs into target/test-classes), then runs Debian's aapt: R for
# com.renrafen.sticker.lib and the AARs' packages into target/generated-sources/r, and the merged
# resources, manifest and assets into target/resources.ap_, which Robolectric reads; and the stand-in
# server's key store.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=$T/classes
  case $n in androidx.test.*) out=$T/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$1" -J $T/generated-sources/r \
  --custom-package com.renrafen.sticker.lib --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/resources.ap_
# The stand-in server's self-signed key store, which the test JVM trusts (pom.xml's server.setting).
[ -f $T/stubserver.p12 ] || keytool -genkeypair -keystore $T/stubserver.p12 -storetype PKCS12 -storepass stubserver \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
  -ext "SAN=dns:localhost$(awk '!/^#/ { for (i = 2; i <= NF; i++) if ($i != "localhost") printf ",dns:%s", $i }' stubs/hosts)"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renrafen.sticker.lib
PROPS
