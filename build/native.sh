#!/bin/bash
# Builds each native stand-in stubs/native/<name>.c into target/native/lib<name>.so; extra linker
# flags for a library may stand in stubs/native/<name>.ldflags.
set -euo pipefail
base="$1"; java_home="$2"
mkdir -p "$base/target/native"
for source in "$base"/stubs/native/*.c; do
    name=$(basename "$source" .c)
    flags=$(cat "$base/stubs/native/$name.ldflags" 2>/dev/null || true)
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$base/target/native/lib$name.so" "$source" $flags
done
