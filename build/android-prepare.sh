#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their res/ to aapt,
# which writes R.java for the app and each library package and the resource table for Robolectric.
# Also mirrors src/main/java and stubs/, less the files that pom.xml excludes, into target/src-mirror for kotlinc and javac.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; rm -rf $out/aar $out/generated-sources/r $out/src-mirror; mkdir -p $out/aar $out/classes $out/generated-sources/r $out/src-mirror
res=(-S src/main/res); pkgs=(com.zaltatro.sdk)
for a in $out/aars/*.aar; do
  d=$out/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $out/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $out/classes && unzip -qo "../../$j" -x 'META-INF/*'); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt reads ids declared as <item type="id">, not the newer <id> tag
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $out/test-classes
for a in $out/test-aars/*.aar; do unzip -p "$a" classes.jar > $out/test-aar.jar && (cd $out/test-classes && unzip -qo ../test-aar.jar -x 'META-INF/*'); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "$extra" -F $out/resources.ap_
# kotlinc and javac take the sources that are not in pom.xml's excludes
excludes=$(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' pom.xml)
for root in src/main/java stubs; do
  (cd $root && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||') | while read -r f; do
    grep -qxF "$f" <<<"$excludes" || { mkdir -p "$out/src-mirror/$(dirname "$f")"; ln -sf "$PWD/$root/$f" "$out/src-mirror/$f"; }
  done
done
