#!/usr/bin/env bash
# Starts the Virtuoso server of virtuoso.ini unless one answers on its SQL port, then loads each
# model's changes-ontology schema into the schema graph that its settings name.
set -e
cd "$(dirname "$0")"
if ! isql-vt 1111 dba dba exec="select 1;" > /dev/null 2>&1; then
    mkdir -p db
    virtuoso-t +configfile virtuoso.ini +wait
fi
for settings in config.properties md_config.properties; do
    schema=$(sed -n 's/^Changes_Ontology_Schema=//p' $settings)
    folder=$(sed -n 's/^Changes_Definitions=//p' $settings)
    ./load-version.sh src/main/resources/$folder/schema.ttl "$schema"
done
