#!/bin/sh
# Builds the stand-in libminiTool.so into the folder given as first argument.
set -e
outdir="$1"
if [ -z "$outdir" ]; then
    echo "usage: $0 <outdir>" >&2
    exit 1
fi
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$outdir"
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$outdir/libminiTool.so" "$here/miniTool.c"
