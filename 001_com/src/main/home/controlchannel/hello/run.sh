#!/bin/sh
# A control-channel task: the controller's task arguments come in order; a marker line hands back an output property.
echo "hello $1"
echo "[output.param.greeting=hello $1]"
