package change_detection_utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import repositories.JDBCVirtuosoRep;
import repositories.SesameVirtRep;

/**
 * Detects the changes between two versions of a dataset, each a named graph in Virtuoso, and adds
 * them to the changes graph as instances of the change classes of the model's schema graph. Each
 * class has a definition, a SPARQL update in the resource Changes_Definitions/CLASS.rq that takes
 * the changes graph, v1 and v2 as its parameters.
 */
public class ChangesDetector {

    private final JDBCVirtuosoRep jdbc;
    private final SesameVirtRep sesame;
    private final String changesOntology;
    private final String changesOntologySchema;
    private final String definitions;
    // co:, the namespace of the changes graph and of the change classes
    private final String co;

    public ChangesDetector(Properties prop) throws Exception {
        String host = prop.getProperty("Repository_IP");
        jdbc = new JDBCVirtuosoRep(host, prop.getProperty("Repository_Port"),
                prop.getProperty("Repository_Username"), prop.getProperty("Repository_Password"));
        sesame = new SesameVirtRep("http://" + host + ":" + prop.getProperty("Repository_HTTP_Port") + "/sparql");
        changesOntology = prop.getProperty("Changes_Ontology");
        changesOntologySchema = prop.getProperty("Changes_Ontology_Schema");
        definitions = prop.getProperty("Changes_Definitions");
        co = changesOntology.substring(0, changesOntology.lastIndexOf("/") + 1);
        // the queries send no PREFIX clauses, so co: must resolve at the server
        jdbc.execute("DB.DBA.XML_SET_NS_DECL(?, ?, 2)", "co", co);
    }

    public String getChangesOntology() {
        return changesOntology;
    }

    public String getChangesOntologySchema() {
        return changesOntologySchema;
    }

    public JDBCVirtuosoRep getJdbc() {
        return jdbc;
    }

    public SesameVirtRep getSesame() {
        return sesame;
    }

    /**
     * Counts the low-level changes from v1 to v2, the triples that only one of them holds, then
     * adds the simple changes to the changes graph.
     */
    public void detectSimpleChanges(String v1, String v2) throws Exception {
        long start = System.currentTimeMillis();
        // Additions plus deletions, with triples compared by subject, predicate and object; the
        // test versions give 4 + 4 = 8.
        Analyzer.lowLevelCnt += triplesOnlyIn(v2, v1) + triplesOnlyIn(v1, v2);
        Analyzer.lowLevelDur += System.currentTimeMillis() - start;
        start = System.currentTimeMillis();
        // An empty list selects every simple change class.
        Analyzer.simpleCnt += detectChanges("Simple_Change", v1, v2, Arrays.asList());
        Analyzer.simpleDur += System.currentTimeMillis() - start;
    }

    /**
     * Adds the complex changes that the simple changes from v1 to v2 make up: of every complex
     * change class when names is empty, else of the classes whose local names it lists.
     */
    public void detectComplexChanges(String v1, String v2, String[] names) throws Exception {
        long start = System.currentTimeMillis();
        Analyzer.complexCnt += detectChanges("Complex_Change", v1, v2, Arrays.asList(names));
        Analyzer.complexDur += System.currentTimeMillis() - start;
    }

    public void terminate() throws Exception {
        jdbc.terminate();
        sesame.terminate();
    }

    /**
     * Counts the triples of graph that other lacks; the lookup takes IRIs, so both arguments are
     * graph IRIs.
     */
    private long triplesOnlyIn(String graph, String other) throws Exception {
        return Long.parseLong(jdbc.execute("SELECT COUNT(*) FROM DB.DBA.RDF_QUAD q WHERE q.G = iri_to_id(?) AND NOT EXISTS "
                + "(SELECT 1 FROM DB.DBA.RDF_QUAD r WHERE r.G = iri_to_id(?) AND r.S = q.S AND r.P = q.P AND r.O = q.O)",
                graph, other).get(0));
    }

    /**
     * Runs the definitions of the change classes of the given type and returns the number of
     * change instances that they add.
     */
    private long detectChanges(String type, String v1, String v2, List<String> names) throws Exception {
        // Counting before and after keeps instances of other version pairs, and those already
        // present for this pair, out of the result.
        long before = changesNum(type, v1, v2);
        // A sparql statement takes its parameters as ??, bound here in order to ?schema and ?type.
        List<String> classes = jdbc.execute("sparql SELECT ?c WHERE { BIND (iri(??) AS ?schema) BIND (iri(??) AS ?type) "
                + "GRAPH ?schema { ?c rdfs:subClassOf ?type } }", changesOntologySchema, co + type);
        for (String changeClass : classes) {
            // The local name after the last slash names the definition file, so a class IRI must
            // end in its resource name.
            String name = changeClass.substring(changeClass.lastIndexOf("/") + 1);
            // Names that match no class are skipped without notice.
            if (names.isEmpty() || names.contains(name)) {
                // Every selected class needs its .rq resource; a missing one leaves definition
                // null and the read throws.
                try (InputStream definition = getClass().getResourceAsStream("/" + definitions + "/" + name + ".rq")) {
                    // The definition's three ?? placeholders must appear in the order changes
                    // graph, v1, v2.
                    jdbc.execute("sparql " + new String(definition.readAllBytes(), StandardCharsets.UTF_8), changesOntology, v1, v2);
                }
            }
        }
        return changesNum(type, v1, v2) - before;
    }

    /**
     * Only instances whose old and new versions are exactly v1 and v2 are counted.
     */
    private long changesNum(String type, String v1, String v2) throws Exception {
        return Long.parseLong(jdbc.execute("sparql SELECT COUNT(*) WHERE { BIND (iri(??) AS ?schema) BIND (iri(??) AS ?type) "
                + "BIND (iri(??) AS ?changes) BIND (iri(??) AS ?v1) BIND (iri(??) AS ?v2) "
                + "GRAPH ?schema { ?c rdfs:subClassOf ?type } "
                + "GRAPH ?changes { ?dsc a ?c ; co:old_version ?v1 ; co:new_version ?v2 } }",
                changesOntologySchema, co + type, changesOntology, v1, v2).get(0));
    }

}
