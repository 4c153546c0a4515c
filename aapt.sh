# Makes R and the resource package (target/app.ap_) with Debian's aapt, from our res, stubs/res and the AARs' res.
set -eu
cd "$(dirname "$0")"; T=target
[ $T/app.ap_ -nt pom.xml ] && [ -z "$(find aapt.sh src/main/AndroidManifest.xml src/main/res stubs/res -newer $T/app.ap_)" ] && exit 0
S=(-S src/main/res -S stubs/res); P=(); mkdir -p $T/classes $T/generated-sources/r
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$" >/dev/null && P+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $T/generated-sources/r -F $T/app.ap_
