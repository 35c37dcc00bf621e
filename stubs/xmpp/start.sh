#!/usr/bin/env bash
# Starts Debian's prosody in the background with prosody.cfg.lua (127.0.0.1:5222, domain
# "domainname") and waits until port 5222 accepts. Data and log go to $XMPP_DIR (default
# $TMPDIR/chattyradio-xmpp, outside target/ so that "mvn clean" keeps it). Does nothing if the
# port already accepts.
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${XMPP_DIR:-${TMPDIR:-/tmp}/chattyradio-xmpp}
port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if port_open; then echo "xmpp: 127.0.0.1:5222 already accepts"; exit 0; fi
mkdir -p "$DIR/data"
DIR=$(cd "$DIR" && pwd)
sed "s|@DIR@|$DIR|g" "$HERE/prosody.cfg.lua" > "$DIR/prosody.cfg.lua"
nohup prosody --config "$DIR/prosody.cfg.lua" > "$DIR/prosody.out" 2>&1 < /dev/null &
for i in $(seq 1 100); do
  if port_open; then echo "xmpp: prosody up on 127.0.0.1:5222 (pid $!, data $DIR)"; exit 0; fi
  sleep 0.2
done
echo "xmpp: prosody did not start; see $DIR/prosody.out and $DIR/prosody.log" >&2
exit 1
