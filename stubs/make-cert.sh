#!/bin/bash
# Stands in for the servers' real TLS certificates: makes, only if absent, <targetdir>/stubs-server.jks
# (a self-signed key pair for every https host name the app uses, read by stubs/server) and
# <targetdir>/stubs-trust.jks (a trust store holding that certificate, for -Djavax.net.ssl.trustStore).
# Both passwords are changeit.
set -e
dir=${1:?usage: make-cert.sh <targetdir>}
mkdir -p "$dir"
ks="$dir/stubs-server.jks"
ts="$dir/stubs-trust.jks"
san="dns:hotspots.example,dns:hotspot.harbourline.example,dns:hotspot.finder-portal.example"
san="$san,dns:portal.roaming-two.example,dns:api.roaming-one.example,dns:api.mobile-operator.example"
san="$san,dns:wispr.hotspot-gateway.example,dns:promo-server.example,dns:partner-server.example,dns:push.example"
if [ ! -f "$ks" ]; then
	rm -f "$ts"
	keytool -genkeypair -keystore "$ks" -storetype JKS -storepass changeit -keypass changeit \
		-alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=hotspots.example, O=Stand-in servers" -ext "SAN=$san"
fi
if [ ! -f "$ts" ]; then
	keytool -exportcert -keystore "$ks" -storepass changeit -alias stubs -file "$dir/stubs.cer"
	keytool -importcert -noprompt -keystore "$ts" -storetype JKS -storepass changeit \
		-alias stubs -file "$dir/stubs.cer"
	rm -f "$dir/stubs.cer"
fi
