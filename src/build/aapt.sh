#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources); needs Debian's `aapt` and
# `android-framework-res` (apt-get install -y aapt android-framework-res).
#
# Compiles the app's res together with the res of every unpacked AAR into one resource APK
# (which Robolectric loads through test_config.properties), writes R.java for the app package
# and for every library package whose classes use their own R (final ids, so switch/case on
# R.id.x compiles), and a BuildConfig.java for the app package unless the app has its own.
#
# usage: aapt.sh MANIFEST APP_RES AAR_ROOT GEN_DIR OUT_APK [FRAMEWORK_RES_APK]
#   MANIFEST  src/main/AndroidManifest.xml (must carry package="...")
#   APP_RES   src/main/res  (src/main/assets next to it is packed too, if present)
#   AAR_ROOT  one directory per unpacked AAR (each with AndroidManifest.xml, R.txt, res/, assets/)
#   GEN_DIR   where R.java files go (wiped first; add it as a source root)
#   OUT_APK   the resource APK to write (resources.arsc + compiled res + binary manifest + assets)
set -euo pipefail

manifest=$1 app_res=$2 aar_root=$3 gen_dir=$4 out_apk=$5
framework=${6:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null 2>&1; then
  echo "aapt.sh: aapt not found; install it: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$framework" ]; then
  echo "aapt.sh: $framework missing; install it: apt-get install -y android-framework-res" >&2
  exit 1
fi

manifest_attr() { sed -n "s/.*$1=\"\\([^\"]*\\)\".*/\\1/p" "$2" | head -n1; }

# Library res written for aapt2 that Debian's aapt (v1) rejects is rewritten in place (this only
# touches the unpacked copies under target/). Needed from lifecycle 2.3, savedstate 1.1,
# constraintlayout 2.0 and material 1.4 on; a no-op for older AARs:
#   <id name="x"/>                       -> <item type="id" name="x"/>   (aapt1 has no <id> tag)
#   <attr format="f" name="android:x"/>  -> <attr name="android:x"/>     (no re-declaring framework attrs)
#   "@id/x" in layouts etc.              -> "@+id/x"                      (aapt1 wants ids declared first)
sanitize() {  # idempotent: the unzip step restores the original files on every build
  local res=$1
  { grep -rlZE --include='*.xml' '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]+" format=' \
      "$res"/values* 2>/dev/null || true; } | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  { grep -rlZ --include='*.xml' --exclude-dir='values*' '"@id/' "$res" 2>/dev/null || true; } | xargs -0 -r sed -i -E \
    -e 's#"@id/#"@+id/#g'
  return 0
}

app_pkg=$(manifest_attr package "$manifest")
if [ -z "$app_pkg" ]; then
  echo "aapt.sh: $manifest has no package=\"...\" attribute" >&2
  exit 1
fi

# -S: the first match (left to right) wins, so the app's res come first and override the libraries'.
# The app's res are compiled from a sanitized copy too (aapt2-only forms such as a forward
# "@id/x" reference are common in layouts written for Gradle); aapt errors then name the copy,
# target/aapt-app-res/..., whose paths mirror src/main/res/...
res_args=()
if [ -d "$app_res" ]; then
  app_res_copy=$(dirname "$out_apk")/aapt-app-res
  rm -rf "$app_res_copy"
  cp -r "$app_res" "$app_res_copy"
  sanitize "$app_res_copy"
  res_args+=(-S "$app_res_copy")
fi
asset_args=()
app_assets=$(dirname "$app_res")/assets
[ -d "$app_assets" ] && asset_args+=(-A "$app_assets")
extra=()

for dir in "$aar_root"/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(manifest_attr package "$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    sanitize "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  # a library's classes use its own R class exactly when its R.txt lists symbols
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && [ -s "$dir/R.txt" ]; then
    extra+=("$pkg")
  fi
done
extra_joined=$(printf '%s\n' ${extra[@]+"${extra[@]}"} | sed '/^$/d' | sort -u | paste -sd: -)

rm -rf "$gen_dir"
mkdir -p "$gen_dir" "$(dirname "$out_apk")"
# --auto-add-overlay is required: aapt1 treats all but one -S directory as overlays
# no --non-constant-id: the app's R ids must stay compile-time constants
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  ${res_args[@]+"${res_args[@]}"} \
  ${asset_args[@]+"${asset_args[@]}"} \
  -I "$framework" \
  -J "$gen_dir" \
  ${extra_joined:+--extra-packages "$extra_joined"} \
  -F "$out_apk"

# BuildConfig, as Gradle would generate it (debug build), unless the app ships its own
pkg_dir=${app_pkg//.//}
if [ ! -f "$(dirname "$manifest")/java/$pkg_dir/BuildConfig.java" ]; then
  version_code=$(manifest_attr 'android:versionCode' "$manifest")
  version_name=$(manifest_attr 'android:versionName' "$manifest")
  mkdir -p "$gen_dir/$pkg_dir"
  cat > "$gen_dir/$pkg_dir/BuildConfig.java" <<EOF
/** Generated by src/build/aapt.sh (stands in for Gradle's BuildConfig). */
package $app_pkg;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$app_pkg";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${version_code:-1};
  public static final String VERSION_NAME = "${version_name:-1.0}";
}
EOF
fi
