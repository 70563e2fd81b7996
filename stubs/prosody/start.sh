#!/usr/bin/env bash
# Starts the live chat server stand-in (Debian's prosody, config beside this file) on 127.0.0.1:5222
# with the account the app logs in with, unless it is already up. Stop it with: start.sh stop
set -e
here=$(cd "$(dirname "$0")" && pwd)
cfg="$here/prosody.cfg.lua"
state=/tmp/dorbedor-prosody
if [ "$1" = stop ]; then
  [ -f $state/prosody.pid ] && kill "$(cat $state/prosody.pid)" 2>/dev/null || true
  exit 0
fi
if [ -f $state/prosody.pid ] && kill -0 "$(cat $state/prosody.pid)" 2>/dev/null; then exit 0; fi
mkdir -p $state/data
# the app's connection requires TLS: a self-signed certificate for the chat host, made once
[ -f $state/test-xmpp.chat.example.crt ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 \
  -subj /CN=test-xmpp.chat.example -keyout $state/test-xmpp.chat.example.key \
  -out $state/test-xmpp.chat.example.crt 2>/dev/null
prosodyctl --config "$cfg" register 109193 test-xmpp.chat.example YOUR_XMPP_PASSWORD
nohup prosody --config "$cfg" > $state/stdout.log 2>&1 &
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start; see $state/prosody.log" >&2
exit 1
