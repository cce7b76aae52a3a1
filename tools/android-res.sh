# Makes R (app and library packages) and the resource apk with Debian's aapt, and unpacks the AARs'
# classes onto the class paths. Run as "bash tools/android-res.sh BASEDIR TARGETDIR" (pom.xml does).
set -euo pipefail; shopt -s nullglob
BASE=$1; T=$2; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -n "$(command -v aapt)" ] || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
APP_PKG=$(pkg_of "$BASE/src/main/AndroidManifest.xml")
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes; mkdir -p "$out"
  for a in "$T"/aar/$scope/*.aar; do
    d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -d "$d"res ]; then   # aapt2-only syntax that aapt 1 rejects
      find "$d"res -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  done
done
res=(-S "$BASE/src/main/res"); pkgs=()     # app res first: it wins over libraries
for d in "$T"/aar/main/*/; do
  has_res=""; if [ -d "$d"res ]; then has_res=$(ls -A "$d"res); fi
  if [ -n "$has_res" ]; then res+=(-S "${d}res"); fi
  if [ -n "$has_res" ] || [ -s "${d}R.txt" ]; then pkgs+=("$(pkg_of "${d}AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | { grep -vx "$APP_PKG" || true; } | sort -u | paste -sd: -)
assets=(); if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/resources.ap_" "$BASE/src/main/AndroidManifest.xml" "$APP_PKG" \
  > "$T/test-classes/com/android/tools/test_config.properties"
