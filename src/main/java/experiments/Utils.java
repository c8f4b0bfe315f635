/*
 * Static SPARQL helpers that query a named graph of detected changes through SesameVirtRep; the
 * experiment classes share them. The two counters count instances of subclasses of
 * co:Simple_Change or co:Complex_Change. fetchChanges lists the distinct change classes of a given
 * type that have instances.
 */
package experiments;

import java.util.ArrayList;

import org.openrdf.query.TupleQueryResult;

import repositories.SesameVirtRep;

public class Utils {

    public Utils() {
    }

    /**
     * count(*) counts solution rows, so an instance typed with two qualifying subclasses adds two.
     * The single result row's callret-0 value is parsed as a long.
     */
    public static long complexChangesNum(SesameVirtRep sesame, String ontology) throws Exception {
        try (TupleQueryResult res = sesame.queryExec((new StringBuilder()).append("select count(*) from <")
                .append(ontology)
                .append(">  ")
                .append("where { ")
                .append("?dsc a ?sc. ")
                .append("?sc rdfs:subClassOf co:Complex_Change.")
                .append("}").toString()
        )) {
            return Long.parseLong(res.next().getValue("callret-0").stringValue());
        }
    }

    /**
     * changeType is appended after co: as a prefixed name, so Simple_Change gives
     * co:Simple_Change. An empty result yields an empty list, and the order follows the store's
     * results.
     */
    public static ArrayList<String> fetchChanges(SesameVirtRep sesame, String ontology, String changeType) throws Exception {
        ArrayList<String> changes = new ArrayList<>();
        try (TupleQueryResult res = sesame.queryExec((new StringBuilder()).append("select distinct ?sc from <")
                .append(ontology)
                .append(">")
                .append(" where ")
                .append("{")
                .append("?dsc a ?sc. ")
                .append("?sc rdfs:subClassOf co:")
                .append(changeType).append(". ")
                .append("}")
                .toString())) {
            while (res.hasNext()) {
                String sClass = res.next().getValue("sc").stringValue();
                changes.add(sClass);
            }
        }
        return changes;

    }

    public static long simpleChangesNum(SesameVirtRep sesame, String ontology) throws Exception {
        try (TupleQueryResult res = sesame.queryExec((new StringBuilder()).append("select count(*) from <")
                .append(ontology)
                .append(">")
                .append(" where ")
                .append("{ ")
                .append("?dsc a ?sc. ")
                .append("?sc rdfs:subClassOf co:Simple_Change.")
                .append("}").toString()
        )) {
            return Long.parseLong(res.next().getValue("callret-0").stringValue());
        }
    }

}
