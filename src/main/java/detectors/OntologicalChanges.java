/*
 * Detects simple and complex changes across a chain of ontology versions stored as named graphs.
 * initVersions lists sixteen version URIs in ascending order. main loads config.properties into a
 * ChangesDetector and resets its changes graph to the schema once. It then compares each
 * consecutive pair, so all detections pile up in that one graph, and prints the graph's triple
 * count before terminate. The two private counters query the fixed ontological changes graph for
 * instances of subclasses of co:Complex_Change or co:Simple_Change.
 */
package detectors;

import change_detection_utils.ChangesDetector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.openrdf.query.TupleQueryResult;

import repositories.JDBCVirtuosoRep;
import repositories.SesameVirtRep;

public class OntologicalChanges {

    /**
     * Order matters because main pairs each entry with the next, so the list must stay oldest
     * first; 2.40 is absent, so 2.39 is compared directly with 2.41.
     */
    public static ArrayList<String> initVersions() {
        ArrayList<String> versions = new ArrayList<>();
        String v2_34 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.34";
        String v2_35 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.35";
        String v2_36 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.36";
        String v2_37 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.37";
        String v2_38 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.38";
        String v2_39 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.39";
        String v2_41 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.41";
        String v2_42 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.42";
        String v2_43 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.43";
        String v2_44 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.44";
        String v2_45 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.45";
        String v2_46 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.46";
        String v2_47 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.47";
        String v2_48 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.48";
        String v2_49 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.49";
        String v2_50 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.50";

        versions.add(v2_34);
        versions.add(v2_35);
        versions.add(v2_36);
        versions.add(v2_37);
        versions.add(v2_38);
        versions.add(v2_39);
        versions.add(v2_41);
        versions.add(v2_42);
        versions.add(v2_43);
        versions.add(v2_44);
        versions.add(v2_45);
        versions.add(v2_46);
        versions.add(v2_47);
        versions.add(v2_48);
        versions.add(v2_49);
        versions.add(v2_50);

        return versions;
    }

    /**
     * count(*) counts solution rows, so a change instance typed with two qualifying subclasses is
     * counted twice; the single result row is read from its callret-0 column and parsed as a long.
     */
    private static long complexChangesNum(SesameVirtRep sesame) throws Exception {
        try (TupleQueryResult res = sesame.queryExec("select count(*) from <http://www.diachron-fp7.eu/changes/ontological>  "
                + "where { ?dsc a ?sc. "
                + "?sc rdfs:subClassOf co:Complex_Change."
                + "}")) {

            return Long.parseLong(res.next().getValue("callret-0").stringValue());
        }

    }

    /**
     * Same counting as complexChangesNum, limited to subclasses of co:Simple_Change.
     */
    private static long simpleChangesNum(SesameVirtRep sesame) throws Exception {
        try (TupleQueryResult res = sesame.queryExec("select count(*) from <http://www.diachron-fp7.eu/changes/ontological> where { ?dsc a ?sc. "
                + "?sc rdfs:subClassOf co:Simple_Change."
                + "}")) {
            return Long.parseLong(res.next().getValue("callret-0").stringValue());
        }

    }

    public static void main(String[] args) throws Exception {

        ArrayList<String> versions = initVersions();

        Properties prop = new Properties();
        try (InputStream inputStream = new FileInputStream("config.properties")) {
            prop.load(inputStream);

        } catch (IOException ex) {
            // A load failure is only printed; construction goes on with empty Properties.
            ex.printStackTrace();

        }

        ChangesDetector detector = new ChangesDetector(prop);

        String changesOntol = detector.getChangesOntology();
        String schema = detector.getChangesOntologySchema();
        JDBCVirtuosoRep rep = detector.getJdbc();
        SesameVirtRep sesame = detector.getSesame();

        // This empty array is passed as the third argument of detectComplexChanges for every pair.
        String complexChanges[] = new String[]{};

        // The reset happens once, outside the loop, so the results from all pairs stay side by
        // side in the graph.
        rep.clearGraphContents(changesOntol, false);
        rep.copyGraphContents(schema, changesOntol);

        // detect changes between each pair of consecutive versions
        for (int i = 1; i <= versions.size() - 1; i++) {
            // i starts at 1 so that v1 is the previous entry: with 16 versions the loop runs for i
            // = 1 to 15, giving 15 pairs from 2.34→2.35 to 2.49→2.50.
            String v1 = versions.get(i - 1);
            String v2 = versions.get(i);
            detector.detectSimpleChanges(v1, v2);
            detector.detectComplexChanges(v1, v2, complexChanges);
        }

        System.out.println("Triples: " + rep.triplesNum(changesOntol));

        detector.terminate();
    }

}
