#!/bin/bash
# Unpacks each served AAR (copied to target/aar-files by maven-dependency-plugin) into target/aar/<name>/,
# joins its classes.jar into target/classes (monitor's, a test library, into target/test-libs), and
# rewrites the <id name="..."/> entries that Debian's aapt rejects as <item type="id" .../>.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar test-libs
mkdir -p aar classes test-libs
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar/$name"
  unzip -qo "$f" -d "aar/$name"
  dest=classes
  [[ $name == monitor* ]] && dest=test-libs
  [ -f "aar/$name/classes.jar" ] && unzip -qo "aar/$name/classes.jar" -d "$dest"
  [ -f "aar/$name/res/values/values.xml" ] &&
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "aar/$name/res/values/values.xml"
done
exit 0
