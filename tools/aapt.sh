#!/usr/bin/env bash
# Unpacks each aar of target/aar: its classes go to target/classes, its res/ is compiled by aapt2,
# which then links all resources and writes R for the app, for each library package and for the
# renamed classes' package (unnamed). aapt2, not aapt, because the code's numeric resource ids put
# attr at type 0x04, and aapt requires attr as the first type; aapt2 honours res/values/public.xml.
# The app's resources are linked last, so they win over a library resource of the same name.
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x" "$target/aapt2"
overlays=(); pkgs=unnamed
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat="$target/aapt2/$name.zip"
    [ -f "$flat" ] || aapt2 compile --dir "$dir/res" -o "$flat"
    overlays+=(-R "$flat")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -f "$target/aapt2/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/aapt2/app.zip"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link --auto-add-overlay "${overlays[@]}" -R "$target/aapt2/app.zip" \
  --manifest "$base/src/main/AndroidManifest.xml" --java "$target/generated-sources/r" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -o "$target/resources.ap_"
