#!/bin/bash
# Run by Maven before compiling: unpacks the AARs it copied, puts their classes on the class path, and has
# aapt write R.java and the resource package that Robolectric reads.
set -e
shopt -s nullglob
cd target
res=()
packages=()
for aar in aar/*.aar test-aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    out=classes
    [[ $aar == test-* ]] && out=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -qo "$jar" -d $out; done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
done
# Forms that aapt1 does not read.
sed -i 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' aar/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' aar/*/res/{layout,xml,menu}*/*.xml
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=com.mad.stack
END
