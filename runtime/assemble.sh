#!/bin/bash
# Puts the workbench together in TARGET/eclipse: wraps the plain jars that copy-dependencies left in
# TARGET/plain as bundles (with bnd, under the symbolic names the platform requires), then writes
# configuration/config.ini to start APPLICATION.   Usage: assemble.sh TARGET APPLICATION
#                                           or:    assemble.sh --config ECLIPSE_DIR APPLICATION
set -e

config() { # ECLIPSE_DIR APPLICATION: lists every bundle in plugins/ and names the application
  local dir=$1 bundles=() name
  for jar in "$dir"/plugins/*.jar; do
    name=$(basename "$jar")
    case $name in
      org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*|org.eclipse.osgi.compatibility.state-*) ;;
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) bundles+=("reference:file:$name@2:start") ;;
      org.eclipse.core.runtime-*) bundles+=("reference:file:$name@start") ;;
      *) bundles+=("reference:file:$name") ;;
    esac
  done
  rm -rf "$dir/configuration"  # the framework's cached state would hide rebuilt bundles
  mkdir -p "$dir/configuration"
  { echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "osgi.framework=file:plugins/$(cd "$dir/plugins" && ls org.eclipse.osgi-[0-9]*.jar)"
    echo "osgi.framework.extensions=reference:file:$(cd "$dir/plugins" && ls org.eclipse.osgi.compatibility.state-*.jar)"
    echo "eclipse.application=$2"
    echo "eclipse.e4.inject.javax.warning=false"
  } > "$dir/configuration/config.ini"
}

if [ "$1" = --config ]; then config "$2" "$3"; exit; fi

T=$1 P=$1/eclipse/plugins
cat > "$T/common.bnd" <<'BND'
Import-Package: *;resolution:=optional
-exportcontents: *;version="${Bundle-Version}"
-nouses: true
-noextraheaders: true
BND
wrap() { # JAR SYMBOLIC-NAME VERSION
  java -jar "$T/bnd.jar" wrap -f -b "$2" -v "$3" -p "$T/common.bnd" -o "$P/$2-$3.jar" "$T/plain/$1.jar"
}
wrap batik-css org.apache.batik.css 1.17.0
wrap batik-util org.apache.batik.util 1.17.0
wrap batik-i18n org.apache.batik.i18n 1.17.0
wrap batik-constants org.apache.batik.constants 1.17.0
wrap batik-shared-resources org.apache.batik.shared.resources 1.17.0
wrap xml-apis-ext org.w3c.css.sac 1.3.4
wrap xmlgraphics-commons org.apache.xmlgraphics 2.9.0
wrap commons-logging org.apache.commons.logging 1.0.4
wrap commons-jxpath org.apache.commons.jxpath 1.3.0
wrap commonmark org.commonmark 0.24.0
wrap commonmark-ext-gfm-tables org.commonmark-gfm-tables 0.24.0
wrap junit org.junit 4.13.2
wrap hamcrest-core org.hamcrest.core 1.3.0

# Ant: one bundle holding lib/ant.jar and lib/ant-launcher.jar on its class path.
A=$T/ant-bundle
rm -rf "$A"; mkdir -p "$A/lib" "$A/META-INF"
cp "$T/plain/ant.jar" "$T/plain/ant-launcher.jar" "$A/lib/"
packages=$(for j in "$A"/lib/*.jar; do jar tf "$j" | grep '\.class$'; done | sed 's|/[^/]*$||' | sort -u | tr / . | paste -sd, | sed 's/,/,\n /g')
cat > "$A/META-INF/MANIFEST.MF" <<MF
Manifest-Version: 1.0
Bundle-ManifestVersion: 2
Bundle-SymbolicName: org.apache.ant
Bundle-Version: 1.10.15
Bundle-Name: Apache Ant
Bundle-ClassPath: lib/ant.jar,
 lib/ant-launcher.jar
Export-Package: $packages
MF
(cd "$A" && jar cfm "$P/org.apache.ant-1.10.15.jar" META-INF/MANIFEST.MF lib)

config "$T/eclipse" "$2"
