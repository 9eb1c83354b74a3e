#!/bin/sh
# Runs a command in a user and network namespace that holds only loopback and a veth pair carrying
# 127.0.0.2, so that WebRTC pairs over it and no packet leaves 127.0.0.0/8.
exec unshare -rn sh -c 'set -e
  ip link set lo up
  echo 1 > /proc/sys/net/ipv6/conf/default/disable_ipv6
  ip link add wrtc0 type veth peer name wrtc1
  echo 1 > /proc/sys/net/ipv6/conf/wrtc0/disable_ipv6
  echo 1 > /proc/sys/net/ipv6/conf/wrtc1/disable_ipv6
  ip addr add 127.0.0.2/32 dev wrtc0
  ip link set wrtc1 up
  ip link set wrtc0 up
  exec "$@"' sh "$@"
