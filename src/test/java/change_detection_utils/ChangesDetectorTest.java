/*
 * Checks the detection rules on two loaded versions: each test reloads them, resets the changes
 * graph, zeroes the Analyzer totals, runs detection and compares the counts with the known
 * differences. Its static helpers are shared by the other test classes: detector builds a
 * ChangesDetector from a properties file, load runs the loading script, output captures what a
 * runnable prints, and row turns one line of a printed tab-separated table into counts keyed by
 * the header's names.
 */
package change_detection_utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import experiments.OntologicalChanges;
import experiments.Utils;

/**
 * The rules of detection, on the versions in src/test/resources, against the server that
 * start-server.sh starts.
 */
public class ChangesDetectorTest {

    /**
     * These graph names are passed as v1 and v2 to every detection call below.
     */
    public static final String V1 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.34";
    public static final String V2 = "http://www.diachron-fp7.eu/resource/recordset/efo/2.35";

    public static ChangesDetector detector(String settings) throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(settings));
        return new ChangesDetector(prop);
    }

    /**
     * Loads a version with the README's load command.
     */
    public static void load(String file, String graph) throws Exception {
        // inheritIO shows the script's own output, and any exit status other than 0 fails the
        // test.
        assertEquals(0, new ProcessBuilder("./load-version.sh", "src/test/resources/" + file, graph).inheritIO().start().waitFor());
    }

    /**
     * System.out is swapped for an autoflushing buffer and restored in finally, so a throwing run
     * still leaves printing as it was; the text is then split on newlines.
     */
    public static String[] output(ThrowingRunnable main) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().split("\n");
    }

    /**
     * The counts of a row of a printed table, by the change names of its header.
     */
    public static Map<String, Long> row(String[] table, int i) {
        String[] names = table[0].split("\t");
        String[] counts = table[i].split("\t");
        Map<String, Long> row = new HashMap();
        for (int j = 0; j < names.length; j++) {
            row.put(names[j], Long.parseLong(counts[j]));
        }
        return row;
    }

    private ChangesDetector detector;

    @Before
    public void setUp() throws Exception {
        load("efo/2.34.ttl", V1);
        load("efo/2.35.ttl", V2);
        detector = detector("config.properties");
        // Clearing first removes instances left by an earlier run, so the graph holds only the
        // schema triples before detection.
        detector.getJdbc().clearGraphContents(detector.getChangesOntology(), false);
        detector.getJdbc().copyGraphContents(detector.getChangesOntologySchema(), detector.getChangesOntology());
        // The Analyzer totals are static and only grow, so they are zeroed last for the asserted
        // numbers to cover this test alone.
        Analyzer.init();
    }

    @After
    public void tearDown() throws Exception {
        detector.terminate();
    }

    @Test
    public void everyChangeOccursOnceAndUnchangedTriplesGiveNone() throws Throwable {
        // Simple changes are detected first, because the complex ones are made up of them.
        detector.detectSimpleChanges(V1, V2);
        detector.detectComplexChanges(V1, V2, new String[]{});

        ArrayList<String> versions = new ArrayList(List.of(V1, V2));
        String[] simple = output(() -> OntologicalChanges.analyzeChanges(detector.getSesame(), detector.getChangesOntology(), versions, "Simple_Change"));
        String[] complex = output(() -> OntologicalChanges.analyzeChanges(detector.getSesame(), detector.getChangesOntology(), versions, "Complex_Change"));
        assertEquals(Map.of("Add_Class", 1L, "Delete_Class", 1L, "Add_Superclass", 1L, "Delete_Superclass", 1L,
                "Add_Label", 1L, "Delete_Label", 1L, "Add_Property_Instance", 1L, "Delete_Property_Instance", 1L), row(simple, 1));
        assertEquals(Map.of("Move_Class", 1L, "Rename_Class", 1L), row(complex, 1));
        // :D and its label are in both versions
        assertEquals("[0]", detector.getJdbc().execute("sparql SELECT COUNT(*) WHERE { BIND (iri(??) AS ?g) "
                + "GRAPH ?g { ?dsc ?p <http://www.ebi.ac.uk/efo/D> } }", detector.getChangesOntology()).toString());
        // 4 triples only in 2.35 and 4 only in 2.34
        assertEquals(8, Analyzer.lowLevelCnt);
        // Here each changed triple yields one simple change, so simpleCnt equals lowLevelCnt.
        assertEquals(8, Analyzer.simpleCnt);
        assertEquals(2, Analyzer.complexCnt);
    }

    @Test
    public void complexChangesOfTheNamedClassesOnly() throws Throwable {
        detector.detectSimpleChanges(V1, V2);
        // Only Rename_Class is named, so the Move_Class definition is not run and complexCnt
        // counts one instance.
        detector.detectComplexChanges(V1, V2, new String[]{"Rename_Class"});

        assertEquals(List.of("http://www.diachron-fp7.eu/changes/Rename_Class"),
                Utils.fetchChanges(detector.getSesame(), detector.getChangesOntology(), "Complex_Change"));
        assertEquals(1, Analyzer.complexCnt);
    }

}
