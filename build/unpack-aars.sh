#!/bin/bash
# Unpacks each AAR copied by maven-dependency-plugin: its classes.jar goes into the class folder,
# its res/ stays under <aar dir>/x/<name>/res for aapt. Then builds the stand-in native libraries of stubs/.
set -e
aars="$1"; classes="$2"; native="$3"
mkdir -p "$classes" "$native"
for a in "$aars"/*.aar; do
    n=$(basename "$a" .aar)
    rm -rf "$aars/x/$n"; mkdir -p "$aars/x/$n"
    unzip -o -q "$a" -d "$aars/x/$n"
    [ -f "$aars/x/$n/classes.jar" ] && unzip -o -q "$aars/x/$n/classes.jar" -d "$classes" -x 'META-INF/*'
done
base=$(dirname "$0")/..
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for c in "$base"/stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -o "$native/lib$(basename "$c" .c).so" "$c" -I"$jh/include" -I"$jh/include/linux"
done
