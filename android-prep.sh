#!/usr/bin/env bash
# Android steps Maven can't do. Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin
# copied every AAR (compile+test scope, transitive) to target/aars/*.aar:
#  1. unzip each AAR -> target/aars/<group.artifact-version>/
#  2. aapt (Debian, Android 10): app res + all AAR res -> target/resources.ap_ + R.java (app + library packages)
#  3. AAR classes.jar/libs/*.jar + compiled R classes -> target/classes (needs Kotlin K2, see pom)
#  4. Robolectric binary-resources config -> target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=${1:?usage: android-prep.sh BASEDIR BUILDDIR}; OUT=${2:?usage: android-prep.sh BASEDIR BUILDDIR}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml; RES=$BASE/src/main/res; ASSETS=$BASE/src/main/assets
JAVA_BIN=${JAVA_HOME:+$JAVA_HOME/bin/}

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-prep.sh: installing Debian packages aapt android-framework-res unzip" >&2
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else echo "android-prep.sh: needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; fi
fi
manifest_package() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
APP_PKG=$(manifest_package "$MANIFEST")

# 1. unzip the AARs
AARS=()
for f in "$OUT"/aars/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # aapt2-only idiom (constraintlayout 2.x): framework attr re-declared with a format in a declare-styleable
    # -> aapt: 'Attribute "android:alpha" has already been defined'. Drop the format.
    if [ -d "$d/res" ]; then find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +; fi
  fi
  AARS+=("$d")
done

# 2. resources; the first -S wins on duplicates: app res first. Every library with resources needs its own
#    R class (its bytecode reads <lib package>.R$id...): --extra-packages
S_ARGS=(-S "$RES"); PKGS=()
for d in "${AARS[@]}"; do
  if [ -d "$d/res" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
A_ARGS=(); if [ -d "$ASSETS" ]; then A_ARGS=(-A "$ASSETS"); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
RSRC=$OUT/android-r-src; rm -rf "$RSRC"; mkdir -p "$RSRC"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$RSRC" --extra-packages "$EXTRA" -F "$OUT/resources.ap_"

# 3. classes of every AAR + all R classes -> target/classes
CLS=$OUT/classes; mkdir -p "$CLS"
for d in "${AARS[@]}"; do
  for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLS"; fi; done
done
# flexible-adapter 5.1.0 on Central is Java 21 bytecode (major 65): JDK 17 can't load it. It uses nothing
# newer than nestmates (Java 11), so lower the major version to the running JDK's.
JMAX=$("${JAVA_BIN}java" -XshowSettings:properties -version 2>&1 | sed -n 's/.*java.class.version = \([0-9]*\).*/\1/p')
find "$CLS" -name '*.class' -print0 | JMAX=$JMAX perl -0 -ne '
  chomp; open(my $f, "+<", $_) or die "$_: $!"; binmode $f; read($f, my $h, 8);
  if (unpack("n", substr($h, 6, 2)) > $ENV{JMAX}) { seek($f, 6, 0); print $f pack("n", $ENV{JMAX}); $n++ }
  close $f; END { print STDERR "android-prep.sh: lowered class-file version to $ENV{JMAX} in $n classes\n" if $n }'
find "$RSRC" -name R.java > "$OUT/android-r-src.txt"
"${JAVA_BIN}javac" -nowarn --release 8 -encoding UTF-8 -d "$CLS" @"$OUT/android-r-src.txt"

# 4. Robolectric 4.18 reads exactly these keys (assets come from the .ap_)
mkdir -p "$OUT/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$OUT/resources.ap_" "$APP_PKG" > "$OUT/test-classes/com/android/tools/test_config.properties"
