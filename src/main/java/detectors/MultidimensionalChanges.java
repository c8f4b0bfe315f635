/*
 * Runs simple-change detection once between two versions of a datamarket dataset and prints a
 * per-type breakdown of the result. Settings from md_config.properties build a ChangesDetector,
 * whose changes-graph name, schema graph and JDBC and Sesame handles drive the rest: the graph is
 * reset to the schema, detectSimpleChanges writes into it,
 * experiments.MultidimensionalChanges.analyzeChanges reads it back, and terminate ends the
 * session.
 */
package detectors;

import change_detection_utils.ChangesDetector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import repositories.JDBCVirtuosoRep;
import repositories.SesameVirtRep;

public class MultidimensionalChanges {

    public static void main(String[] args) throws Exception {

        Properties prop = new Properties();
        try (InputStream inputStream = new FileInputStream("md_config.properties")) {
            prop.load(inputStream);

        } catch (IOException ex) {
            // A missing or unreadable file is only printed; the detector is still built from the
            // empty Properties.
            ex.printStackTrace();

        }

        ChangesDetector detector = new ChangesDetector(prop);

        String changesOntology = detector.getChangesOntology();
        String schema = detector.getChangesOntologySchema();
        JDBCVirtuosoRep jdbc = detector.getJdbc();
        SesameVirtRep sesame = detector.getSesame();

        String v1_162h = "http://www.diachron-fp7.eu/datamarket-162h/v1";
        String v2_162h = "http://www.diachron-fp7.eu/datamarket-162h/v2";
        String v3_162h = "http://www.diachron-fp7.eu/datamarket-162h/v3";

        String v1_254n = "http://www.diachron-fp7.eu/datamarket-254n/v1";
        String v2_254n = "http://www.diachron-fp7.eu/datamarket-254n/v2";
        String v3_254n = "http://www.diachron-fp7.eu/datamarket-254n/v3";

        String v1_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v1";
        String v2_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v2";
        String v3_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v3";

        String v1_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v1";
        String v2_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v2";
        String v3_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v3";

        // Clearing before copying leaves the changes graph holding only the schema, so the counts
        // printed below come from this one comparison.
        jdbc.clearGraphContents(changesOntology, false);
        jdbc.copyGraphContents(schema, changesOntology);

        // Only the 4ag6 pair is compared, with v1 as the old version and v2 as the new one.
        String v1 = v1_4ag6;
        String v2 = v2_4ag6;

        detector.detectSimpleChanges(v1, v2);
        experiments.MultidimensionalChanges.analyzeChanges(sesame, changesOntology, v1, v2, "Simple_Change");
        System.out.println("Triples: " + jdbc.triplesNum(changesOntology));

        detector.terminate();
    }

}
