#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/dependency/:
# AAR classes.jar + libs/*.jar -> target/classes; aapt -> R.java for the app and for every library
# with resources, plus the resource apk that Robolectric loads via test_config.properties.
# Like Gradle's manifest merger (in small): the <application> children and <uses-permission>s of every
# AAR manifest go into target/AndroidManifest.xml, with ${applicationId} set to the app's package;
# aapt and Robolectric both read that merged manifest.
set -e
T=target res= pk= comps= perms=
M=src/main/AndroidManifest.xml
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $M | head -1)
mkdir -p $T/classes $T/r $T/test-classes/com/android/tools
for a in $T/dependency/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  comps="$comps$(perl -0777 -ne 's/<!--.*?-->//gs; print $1 if m{<application\b[^>]*(?<!/)>(.*?)</application>}s' $d/AndroidManifest.xml)"
  perms="$perms
$(perl -0777 -ne 's/<!--.*?-->//gs; print "$&\n" while m{<uses-permission\b[^>]*/>}gs' $d/AndroidManifest.xml)"
  [ -z "$(ls $d/res 2>/dev/null)" ] && continue
  res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# permissions the app manifest lacks (each once), then the library components, all with ${applicationId} set
perms=$(printf '%s\n' "$perms" | perl -ne 'BEGIN { local $/; open F, "<", shift; $m = <F> }
  print if /name="([^"]+)"/ && index($m, "\"$1\"") < 0 && !$seen{$1}++' $M)
COMPS="$comps" PERMS="$perms" APP=$app perl -0777 -pe 's{(\s*<application\b)}{\n$ENV{PERMS}$1}; s{(\s*</application>)}{$ENV{COMPS}$1};
  s/\$\{applicationId\}/$ENV{APP}/g' $M > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M $T/AndroidManifest.xml -S src/main/res $res $([ ! -d src/main/assets ] || echo -A src/main/assets) \
  --extra-packages ${pk#:} -J $T/r -F $T/app.ap_
printf 'android_merged_manifest=%s/AndroidManifest.xml\nandroid_resource_apk=%s/app.ap_\n' \
  "$PWD/$T" "$PWD/$T" > $T/test-classes/com/android/tools/test_config.properties
# the app keeps its own Manifest.java (the permission names it declares): drop aapt's copy of it
rm -f $T/r/$(echo $app | tr . /)/Manifest.java
