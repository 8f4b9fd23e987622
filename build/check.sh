#!/usr/bin/env bash
# Developer compile check that leaves target/ alone, so several parts can be checked at once:
#   build/check.sh OUTDIR PATH...   (each PATH a source folder or .java file)
# It makes R from src/main/res into OUTDIR/r and compiles PATHs with it into OUTDIR/classes.
# Needs one `mvn -q test-compile` first (for target/aar and target/cp.txt).
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=$1; shift
rm -rf "$OUT/classes" "$OUT/r"; mkdir -p "$OUT/classes" "$OUT/r"
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
res_args=(); pkgs=(eltetor.eltetor com.brivovik.payment com.baidu); jars=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -f "$d/classes.jar" ] && jars+=("$d/classes.jar")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$OUT/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" || exit 1
cp=$(cat target/cp.txt):$(IFS=:; echo "${jars[*]}")
find "$OUT/r" "$@" -name '*.java' > "$OUT/files.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$OUT/classes" -cp "$cp" @"$OUT/files.txt" 2>&1 | grep -v '^Note:'
exit "${PIPESTATUS[0]}"
