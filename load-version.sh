#!/usr/bin/env bash
# Usage: ./load-version.sh FILE.ttl GRAPH
# Replaces the named graph GRAPH of the server of virtuoso.ini with the Turtle file.
set -e
curl -sSf --digest -u dba:dba -X PUT -H 'Content-Type: text/turtle' --data-binary @"$1" \
    "http://127.0.0.1:8890/sparql-graph-crud-auth?graph-uri=$2" > /dev/null
