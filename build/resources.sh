#!/usr/bin/env bash
# Links the app's and the libraries' Android resources with Debian's aapt (v1) into
# target/resources.ap_, writes and compiles their R classes, and unpacks the AARs' classes.
# R$id.java keeps the view ids: every name in it is pinned to its value in the resource table.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RID='src/main/java/com/zalsaro/zalsaro/R$id.java'
mkdir -p "$T/classes/com/android/tools" "$T/test-libs" "$T/libs"

# Unpack each AAR once: classes onto the class path, resources rewritten for aapt v1.
for aar in "$T"/aars/*/*.aar "$T"/test-aars/*/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/libs/$name"
  [ -d "$dir" ] && continue
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  case "$aar" in "$T"/aars/*) out="$T/classes";; *) out="$T/test-libs";; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
       s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
       s/"\@id\//"\@+id\//g' {} +
  fi
done

# The app's resources, with R$id's names pinned to their values.
rm -rf "$T/res-app" "$T/r-src" "$T/resources.ap_"; mkdir -p "$T/r-src"; cp -r src/main/res "$T/res-app"
mkdir -p "$T/res-app/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -oE 'int [A-Za-z0-9_]+ = [0-9]+' "$RID" | awk '{print "<public type=\"id\" name=\"" $2 "\" id=\"" $4 "\"/>"}'
  echo '</resources>'
} > "$T/res-app/values/public.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -oE 'int [A-Za-z0-9_]+ = ' "$RID" | awk '{print "<item type=\"id\" name=\"" $2 "\"/>"}'
  echo '</resources>'
} > "$T/res-app/values/pinned_ids.xml"

args=(); pkgs=com.zalsaro.zalsaro
for dir in "$T"/libs/*; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  pkgs="$pkgs:$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res-app" "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/r-src" --extra-packages "$pkgs" -F "$T/resources.ap_" 2>&1 \
  | grep -v 'warning' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed"; exit 1; }
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/r-src" -name '*.java')

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.zalsaro.tuzi
PROPS
