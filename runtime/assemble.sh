#!/bin/bash
# Puts the workbench together in TARGET/eclipse: wraps the plain jars that copy-dependencies left in
# TARGET/plain as bundles (with bnd, under the symbolic names the platform requires), then writes
# configuration/config.ini to start APPLICATION.   Usage: assemble.sh TARGET APPLICATION
#                                           or:    assemble.sh --config ECLIPSE_DIR APPLICATION
set -e

config() { # ECLIPSE_DIR APPLICATION: lists every bundle in plugins/ and names the application. PDE's
  # running-platform target is what osgi.bundles and osgi.framework list, so the launcher is listed too
  # (a PDE launch starts the application under test with it); it is installed, never started.
  local dir=$1 bundles=() name
  for jar in "$dir"/plugins/*.jar; do
    name=$(basename "$jar")
    case $name in
      org.eclipse.osgi-[0-9]*|org.eclipse.osgi.compatibility.state-*) ;;
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.dynamic.bundle-*) bundles+=("reference:file:$name@2:start") ;;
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
    # JDT's startup search for other JVMs would add e.g. a newer JDK, which PDE may then pick for a launch
    # from the running platform, unable to match it to the bundles' execution environments
    echo "DetectVMInstallationsJob.disabled=true"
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
wrap lucene-core org.apache.lucene.core 9.12.0
wrap lucene-analysis-common org.apache.lucene.analysis-common 9.12.0
wrap lucene-analysis-smartcn org.apache.lucene.analysis-smartcn 9.12.0

# The libraries of the user project's classpath containers (TwistCoreClasspathInitializer.TWIST_BUNDLE_IDS,
# the language and driver initializers), under the ids the code looks up. Spring and log4j export their
# packages; the renamed copies of bundles the platform already has export nothing, so that no platform
# bundle wires to them: the containers only need their files.
wrap spring-core org.springframework.core 5.3.39
wrap spring-beans org.springframework.beans 5.3.39
wrap spring-context org.springframework.context 5.3.39
wrap spring-aop org.springframework.aop 5.3.39
wrap spring-expression org.springframework.expression 5.3.39
wrap log4j org.apache.log4j 1.2.17
library() { # JAR SYMBOLIC-NAME VERSION
  local d=$T/library/$2
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$T/plain/$1.jar" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\n' "$2" "$3" > "$d.MF"
  (cd "$d" && jar cfm "$P/$2-$3.jar" "$d.MF" .)
}
library spring-jcl com.springsource.org.apache.commons.logging 5.3.39
library commons-collections com.springsource.org.apache.commons.collections 3.2.2
library slf4j-api org.slf4j 1.7.36

# JUnit and Hamcrest under the names that SWTBotPluginConfigurer.PLUGINS gives a new SWTBot project:
# bundles with no classes of their own that re-export the ones the platform has.
facade() { # SYMBOLIC-NAME VERSION RE-EXPORTED-BUNDLE
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nRequire-Bundle: %s;visibility:=reexport\n' "$1" "$2" "$3" > "$T/$1.MF"
  jar cfm "$P/$1-$2.jar" "$T/$1.MF"
}
facade org.junit4 4.13.2 org.junit
facade org.hamcrest 1.3.0 org.hamcrest.core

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
