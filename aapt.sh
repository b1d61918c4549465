#!/bin/sh
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin has copied every
# AAR of the build (all scopes, transitive) to target/aar. Needs Debian's aapt, android-framework-res, unzip.
set -e
T=${1:-target}; A=$T/aar R=$T/generated-sources/r S= P=
mkdir -p $T/classes $R
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  # Maven puts no AAR on a class path: its jars' classes go to target/classes (compile + test class path)
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then
    # aapt 1 rejects some AAPT2-era values: <id name=..>, format= on android: attrs, and android:lStar
    # (API 31; framework-res is API 29; the renamed local attr keeps the R field ColorStateListItem_android_lStar)
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    S="$S -S $d/res"
  fi
  # an R class in the package of every AAR whose R.txt is not empty
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
[ -d src/main/assets ] && S="$S -A src/main/assets"
# com.my.widget.AlbumCoverView reads com.iflytts.codec.R: an R in that package too
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages com.iflytts.codec$P -J $R -F $T/resources.ap_
