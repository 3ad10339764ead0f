#!/usr/bin/env bash
# Unpacks the libraries' AARs (Maven puts none on a class path): their classes go into target/classes.
# Links the SDK's resources with theirs: R.java for com.soldanix and for each library's package,
# and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
pkgs=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  d="${aar%.aar}"
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$aar")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../aar/$(basename "$d")/classes.jar")
  # androidx AARs (pulled in by flexbox and play services) repeat the support library's resources
  # with other formats: their R classes are generated from the support library's resources.
  case "$(basename "$d")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Their classes still use a few ids the support library lacks (ViewCompat's accessibility tags):
# every id that an androidx AAR names is declared, so its R class has them.
ids=target/androidx-ids/values
mkdir -p "$ids"
{ echo '<resources>'
  for r in target/aar/androidx.*/R.txt; do
    if [ -f "$r" ]; then awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\""$3"\"/>"}' "$r"; fi
  done | sort -u
  echo '</resources>'; } > "$ids/ids.xml"
res+=(-S target/androidx-ids)
aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
