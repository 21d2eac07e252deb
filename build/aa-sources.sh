#!/usr/bin/env bash
# AndroidAnnotations in two javac passes, so that the checked-in Foo_.java are the ones compiled and the processor
# supplies only the missing ones. Run by exec-maven-plugin:
#
#   aa-sources.sh prepare <staging-dir> <aa-generate-status-dir> <input>...
#       generate-sources (after android-resources.sh). <staging-dir> is where the processor pass (compiler
#       execution aa-generate, -proc:only, process-sources) writes every Foo_. When the processor's inputs changed
#       since the last successful pass (<input>... = files/dirs: src/main/java without *_.java, the R.java root,
#       the manifest, pom.xml; path + time stamp + size), it empties <staging-dir> and deletes aa-generate's
#       maven-status directory: without its inputFiles.lst the compiler plugin sees "added or removed source files"
#       and runs the pass, which then writes only this run's files. The plugin alone would not rerun the pass for
#       a changed manifest, and would keep generated files of deleted classes. Unchanged inputs: nothing is touched
#       and the plugin skips the pass ("Nothing to compile"); the staging directory still holds its full output.
#
#   aa-sources.sh sync <source-dir> <staging-dir> <generated-dir>
#       generate-resources (after aa-generate). Makes <generated-dir> (a compile source root of default-compile,
#       which runs with -proc:none) hold exactly the staged files whose relative path is NOT checked in under
#       <source-dir>. Only changed files are rewritten (unchanged ones keep their time stamp, so default-compile can
#       skip an unchanged module); files no longer generated, or now checked in, are deleted. A Foo_ whose checked-in
#       copy was deleted comes back from the staging directory.
set -euo pipefail

fingerprint() { # every file under the arguments except *_.java: path, mtime, size
  { find "$@" -type f ! -name '*_.java' -printf '%p %T@ %s\n' 2>/dev/null || true; } | LC_ALL=C sort | cksum
}

case ${1:-} in
  prepare)
    STAGING=$2
    STATUS=$3
    shift 3
    fp=$(fingerprint "$@")
    if [ -d "$STAGING" ] && [ "$(cat "$STAGING.inputs" 2>/dev/null)" = "$fp" ]; then
      echo "aa-sources: processor inputs unchanged since the last pass; $STAGING kept"
    else
      rm -rf "$STAGING" "$STATUS" "$STAGING.inputs"
      mkdir -p "$STAGING"
      echo "$fp" > "$STAGING.pending"
      echo "aa-sources: processor inputs changed; $STAGING emptied, aa-generate will run"
    fi
    ;;
  sync)
    SRC=$2
    STAGING=$3
    GEN=$4
    [ -d "$STAGING" ] || { echo "aa-sources: $STAGING missing (did aa-prepare and aa-generate run?)" >&2; exit 1; }
    if [ -f "$STAGING.pending" ] && [ -z "$(find "$STAGING" -type f -name '*.java' -print -quit)" ]; then
      # prepare emptied the staging directory, but the compiler plugin skipped aa-generate ("Nothing to compile"):
      # its incremental-build state was not where prepare looked (another maven-compiler-plugin version?).
      echo "aa-sources: aa-generate wrote nothing to $STAGING; delete target/maven-status and rebuild" >&2
      exit 1
    fi
    mkdir -p "$GEN"
    shadowed=0 copied=0 kept=0 deleted=0
    while IFS= read -r -d '' f; do
      rel=${f#"$STAGING"/}
      if [ -f "$SRC/$rel" ]; then
        shadowed=$((shadowed + 1))             # checked in: the source file is compiled instead
      elif cmp -s "$f" "$GEN/$rel"; then
        kept=$((kept + 1))
      else
        mkdir -p "$(dirname "$GEN/$rel")"
        cp "$f" "$GEN/$rel"
        copied=$((copied + 1))
      fi
    done < <(find "$STAGING" -type f -name '*.java' -print0)
    while IFS= read -r -d '' f; do
      rel=${f#"$GEN"/}
      if [ ! -f "$STAGING/$rel" ] || [ -f "$SRC/$rel" ]; then
        rm -f "$f"
        deleted=$((deleted + 1))
      fi
    done < <(find "$GEN" -type f -print0)
    find "$GEN" -mindepth 1 -type d -empty -delete
    # The pass succeeded (Maven stops at a failed one): remember its inputs.
    if [ -f "$STAGING.pending" ]; then mv "$STAGING.pending" "$STAGING.inputs"; fi
    echo "aa-sources: $shadowed generated file(s) dropped (checked in under $SRC), $copied copied, $kept unchanged," \
      "$deleted deleted; $(find "$GEN" -type f -name '*.java' | wc -l) in $GEN"
    ;;
  *)
    echo "usage: $0 prepare <staging-dir> <aa-generate-status-dir> <input>... | sync <source-dir> <staging-dir> <generated-dir>" >&2
    exit 2
    ;;
esac
