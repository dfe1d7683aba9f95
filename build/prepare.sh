#!/bin/bash
# Build step run by pom.xml before compiling: extracts the AARs that Maven resolved (classes onto the
# class path, res/ into the resource step), links src/main/res with Debian's aapt into R.java and the
# resource APK that Robolectric reads, and stages the packages that pom.xml names for the compilers.
# Usage: prepare.sh <build dir> <staged packages, space separated, relative to src/main/java>
set -e
cd "$(dirname "$0")/.."
BUILD="$1"; shift
PACKAGES="$*"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Our own classes and kapt's output are made afresh each build (kapt skips what it finds on the class path).
rm -rf "$BUILD/classes/com/tordanor" "$BUILD/test-classes/com/tordanor" "$BUILD/generated-sources/kapt" "$BUILD/generated-sources/kaptKotlin" "$BUILD/kaptStubs" "$BUILD/maven-status"
mkdir -p "$BUILD/aar" "$BUILD/classes" "$BUILD/generated-sources/r" "$BUILD/test-classes/com/android/tools"

# 1. AARs: classes.jar (and libs/*.jar) unpacked into the output folder, which is on every class path.
RES_ARGS=()
PKGS=()
for aar in "$BUILD"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$BUILD/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$BUILD/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$BUILD/classes" -x 'META-INF/*'; done
    # aapt (v1) reads neither <id name=".."/> nor a format on a framework attribute: write them its way
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g' {} + 2>/dev/null || true
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} + 2>/dev/null || true
  fi
  # Kotlin finds a library's top-level functions (viewModelScope, lifecycleScope, ...) through its .kotlin_module
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$BUILD/classes" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && PKGS+=("$pkg")
done

# 2. Resources: R for the app, its feature packages and the AARs that read their own R.
EXTRA="com.tordanor.android.apps:com.tordanor.android.base_ui:com.tordanor.android.catchup_ui:com.tordanor.android.epg_ui"
EXTRA="$EXTRA:com.tordanor.android.error_feature:com.tordanor.android.library_ui:com.tordanor.android.login_ui"
EXTRA="$EXTRA:com.tordanor.android.mainscreen_ui:com.tordanor.android.settings_ui:com.tordanor.android.tv_ui"
EXTRA="$EXTRA:com.tordanor.android.ui_mobile:com.tordanor.android.ui_stb:com.tordanor.android.vod_ui:com.tordanor.media_ui"
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  case "$p" in androidx.savedstate.ktx|androidx.cardview|androidx.lifecycle.runtime) ;; *) EXTRA="$EXTRA:$p";; esac
done
rm -rf "$BUILD/generated-sources/r"; mkdir -p "$BUILD/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$BUILD/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$BUILD/resources.ap_"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$BUILD/resources.ap_
android_custom_package=com.tordanor.android
PROPS

# 3. Staging: the named packages, linked file by file, main and test; the checked-in Dagger output stays out
#    (kapt makes it).
for kind in main test; do
  out="$BUILD/staged"; [ $kind = test ] && out="$BUILD/staged-test"
  rm -rf "$out"; mkdir -p "$out"
  for p in $PACKAGES; do
    for src in src/$kind/java/$p; do
      [ -e "$src" ] || continue
      if [ -d "$src" ]; then files=$(find "$src" -type f \( -name '*.kt' -o -name '*.java' \)); else files="$src"; fi
      for f in $files; do
        case "$(basename "$f")" in *_Factory.java|*_MembersInjector.java|DaggerApplicationComponentImpl.java) continue;; esac
        rel=${f#src/$kind/java/}
        mkdir -p "$out/$(dirname "$rel")"
        ln -sf "$PWD/$f" "$out/$rel"
      done
    done
  done
done
