#!/bin/bash
# Makes and starts the stand-ins (see stubs/server/standin/StandIns.java); run by Maven before
# the tests (pom.xml) with the path of the Gson jar.
#   keys <gson.jar>: a key pair for the stand-ins' host names and a trust store with its
#                    certificate, a hosts file that maps those names to 127.0.0.1, and the
#                    compiled stand-ins, all in target/stand-ins (made once)
#   run <gson.jar>:  stops the stand-in process that the last run left running and starts it anew
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/stand-ins
NAMES="service.example terms.example www.googleapis.com ps.pndsn.com"
case $1 in
keys)
    mkdir -p $OUT/classes
    if [ ! -f $OUT/truststore.p12 ]; then
        san=$(printf 'dns:%s,' $NAMES localhost)ip:127.0.0.1
        keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 \
            -dname CN=stand-ins -ext "SAN=$san" -storetype PKCS12 \
            -keystore $OUT/server.p12 -storepass stand-in -keypass stand-in 2>/dev/null
        keytool -exportcert -alias stand-ins -keystore $OUT/server.p12 -storepass stand-in \
            -file $OUT/stand-ins.cer 2>/dev/null
        keytool -importcert -noprompt -alias stand-ins -file $OUT/stand-ins.cer -storetype PKCS12 \
            -keystore $OUT/truststore.p12 -storepass stand-in 2>/dev/null
    fi
    echo "127.0.0.1 $NAMES localhost" > $OUT/hosts
    javac -nowarn -d $OUT/classes -cp "$2" stubs/server/standin/*.java
    ;;
run)
    # the process that the last run started, by the id it left in $OUT/pid, if it still runs
    pid=$(cat $OUT/pid 2>/dev/null || true)
    if [ -n "$pid" ] && grep -qa 'standin[.]StandIns' /proc/$pid/cmdline 2>/dev/null; then
        kill $pid
        while kill -0 $pid 2>/dev/null; do sleep 0.1; done
    fi
    echo $$ > $OUT/pid
    exec java -cp "$OUT/classes:$2" standin.StandIns stubs/server/seed.json $OUT/server.p12
    ;;
esac
