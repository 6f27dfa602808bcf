#!/usr/bin/env bash
# Build step called by Maven (generate-sources): unpacks the AndroidX/Material/GraphView AARs copied into
# target/aars, puts their classes into target/classes, makes R.java and resources.ap_ with Debian's aapt,
# and writes the test_config.properties through which Robolectric finds the app's resources.
set -euo pipefail
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for f in "$T"/aars/*; do
  case "$f" in
    *.jar) unzip -qo "$f" -d "$T/classes" ;;
    *.aar)
      d="${f%.aar}"
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
      # support-compat 28 (for GraphView) repeats androidx.core's resources: its R is made from those
      case "$d" in */support-compat-*) ;; *) [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res") ;; esac
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi ;;
  esac
done
for f in "$T"/test-aars/*.aar; do
  d="$T/test-aars/$(basename "$f" .aar | sed 's/-[0-9.]*$//')"
  rm -rf "$d"; unzip -qo "$f" -d "$d"
done
rm -rf "$T/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=fr.fentavel.dlk301
PROPS
