#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the Android libraries' classes on the class
# path, links the app's and the libraries' resources with Debian's aapt, and compiles R.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/r

# The Android libraries, flat (build/libs.txt, group:artifact:version[:aar]): Google's POMs name
# their AARs as jars, so they are fetched one by one, with nothing resolved transitively.
if ! cmp -s build/libs.txt $T/libs/libs.txt; then
  items=$(while IFS=: read -r g a v t; do
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type></artifactItem>"
  done < build/libs.txt)
  cat > $T/libs.xml <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>libs</outputDirectory><artifactItems>$items</artifactItems></configuration>
</plugin></plugins></build></project>
EOF
  mvn -q -B -f $T/libs.xml dependency:copy
  cp build/libs.txt $T/libs/
fi

unpack() { # $1 = folder of .aar/.jar files, $2 = where their classes go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' '*module-info.class' -d "$2"
    done
  done
  for j in "$1"/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' '*module-info.class' -d "$2"
  done
  return 0
}
unpack $T/libs $T/classes
unpack $T/testlibs $T/test-classes

# aapt v1 reads neither <id> elements nor a format on android: attributes inside styleables.
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
  -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $T/aar/*/res/values*/*.xml 2>/dev/null || true

# Libraries refer to @id/x before any @+id/x: declare every id up front.
mkdir -p $T/ids/values
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar/*/res src/main/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids/values/ids.xml

res=() pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -S $T/ids -J $T/r --extra-packages "$extra" -F $T/resources.ap_

find $T/r -name R.java | sort > $T/r.list
sum=$(cat $(cat $T/r.list) | md5sum)
if [ "$sum" != "$(cat $T/r.sum 2>/dev/null)" ]; then
  javac -J-Xmx2g -nowarn -encoding UTF-8 -d $T/classes @$T/r.list
  echo "$sum" > $T/r.sum
fi

# The certificate of the sync host stand-in (stubs/synchost); the tests trust it.
[ -e $T/synchost.p12 ] || keytool -genkeypair -alias synchost -keyalg RSA -validity 3650 \
  -dname CN=sync-host.example -ext SAN=dns:sync-host.example -storetype PKCS12 \
  -keystore $T/synchost.p12 -storepass synchost -keypass synchost >/dev/null 2>&1
