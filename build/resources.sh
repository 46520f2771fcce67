#!/usr/bin/env bash
# Part of the build (pom.xml runs it at generate-sources):
#  0. copies src/main/java to target/src-built, less the first-commit files named in build/not-built.txt;
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/aar-classes, which pom.xml puts on the compile
#     and test class paths (kotlinc can't read them from its own output dir); test-only AARs: target/test-aar-classes;
#  2. runs Debian's aapt over src/main/res and the AARs' res: R.java for every R package the code
#     uses, and target/resources.ap_, the resource apk that Robolectric loads;
#  3. writes the test_config.properties through which Robolectric finds that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-config/com/android/tools

# 0. the sources that compile
python3 - <<'PY'
import os, shutil
out = "target/src-built"
shutil.rmtree(out, ignore_errors=True)
left_out = set(l.strip() for l in open("build/not-built.txt") if l.strip())
for dirpath, _, files in os.walk("src/main/java"):
    for f in files:
        path = os.path.join(dirpath, f)
        if path not in left_out:
            dst = os.path.join(out, os.path.relpath(path, "src/main/java"))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(path, dst)
PY

# 1. AAR classes (an older build unpacked them into target/classes: those copies go)
mkdir -p $T/aar-classes
for a in $T/aar/*.aar; do
    d=${a%.aar}
    [ -f "$d/.unpacked" ] && continue
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d $T/aar-classes
        (cd $T/classes && unzip -Z1 "$OLDPWD/$j" | grep '\.class$' | xargs -r rm -f)
    done
    touch "$d/.unpacked"
done

# the AARs that only the tests use (Robolectric's androidx.test): their classes, for the test class path
mkdir -p $T/test-aar-classes
for a in $T/aar-test/*.aar; do
    [ -f "$a" ] || continue
    [ -f "$T/aar/$(basename "$a")" ] && continue
    d=${a%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/test-aar-classes; fi
done

# 2. resources: the app's, then each AAR's, with an R for every package that reads them
RES_ARGS=(-S src/main/res)
PKGS=$(tr '\n' ':' < build/r-packages.txt)
for d in $T/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    name=$(basename "$d")
    [ -d $T/aar-res/$name ] || python3 build/aar-res.py "$d/res" $T/aar-res/$name
    RES_ARGS+=(-S $T/aar-res/$name)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS$pkg:"
done
# assets: the app's, then those the jars on the class path ($1, from pom.xml) carry under assets/ (AMap's offline
# city list), as Android's build packs them into the apk
rm -rf $T/assets $T/jar-assets && mkdir -p $T/assets $T/jar-assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
IFS=: read -ra JARS <<< "${1:-}"
for j in "${JARS[@]}"; do
    [[ "$j" == *.jar ]] && unzip -qo "$j" 'assets/*' -x 'assets/svg/*' -d $T/jar-assets 2>/dev/null || true
done
[ -d $T/jar-assets/assets ] && cp -rn $T/jar-assets/assets/. $T/assets/
ASSETS=(-A $T/assets)
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "${PKGS%:}"

# the code reads view ids under further nested names too (R.ViewIds, R.id_2, R.HomeCardIds)
python3 build/r-aliases.py $T/generated-sources/r

# 3. Robolectric's view of the build
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galvato.miaokong
PROPS
