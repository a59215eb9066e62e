#!/bin/sh
# Run by a run-local-script operation: prints its arguments, one environment variable the operation sets and the host.
echo "arguments: $*"
echo "GREETING: $GREETING"
uname -a
