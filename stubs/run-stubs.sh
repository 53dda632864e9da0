#!/bin/bash
# Starts or stops the stand-ins the app talks to: the backend stand-in (stubs/server/backend.py, port 80)
# and Debian's prosody as the chat server (stubs/prosody, port 5222), both on 127.0.0.1.
# Usage: stubs/run-stubs.sh start|stop
set -e
cd "$(dirname "$0")"
dir=${CLOVER_STUB_DIR:-/tmp/clover-stubs}; export CLOVER_STUB_DIR=$dir
wait_port() { for i in $(seq 1 100); do (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null && return 0; sleep 0.1; done; echo "port $1 did not open" >&2; return 1; }
stop() {
  for f in backend prosody; do [ -f $dir/$f.pid ] && kill "$(cat $dir/$f.pid)" 2>/dev/null || true; rm -f $dir/$f.pid; done
}
case "$1" in
  start)
    stop; rm -rf "$dir"; mkdir -p "$dir"
    prosody --config "$PWD/prosody/prosody.cfg.lua" > "$dir/prosody.out" 2>&1 &
    echo $! > "$dir/prosody.pid"
    wait_port 5222
    python3 server/backend.py --port 80 --seed server/school.json --prosody-config "$PWD/prosody/prosody.cfg.lua" > "$dir/backend.log" 2>&1 &
    echo $! > "$dir/backend.pid"
    wait_port 80 ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
