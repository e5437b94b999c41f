#!/bin/bash
# Links the app's resources with those of each AAR (unpacked by android-libs/pom.xml) through Debian's aapt:
# writes R.java for the app and for every library package, the linked resources and assets for Robolectric, and the
# test_config.properties through which Robolectric finds them.
set -e
t=target
mkdir -p $t/generated-sources/r
res=() pkgs=()
for d in android-libs/target/res/*; do
  # the support library (27.0.2, for material-dialogs) repeats androidx's resources in older forms:
  # its classes read them from androidx's copies, through the R written for its packages
  if [ -d "$d/res" ] && [[ $d != *-27.0.2 ]]; then
    # aapt 1 refuses a library that gives an android: attribute a format again
    find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
# com.dradelix.widgets reads its resources from the app's own
pkgs+=(com.dradelix.widgets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dradelix.app
P
