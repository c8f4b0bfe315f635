/*
 * Runs the two experiment programs end to end on the test versions and checks the lines that they
 * print. The ontological run first clears every version graph so that only the two loaded versions
 * hold triples.
 */
package detectors;

import static change_detection_utils.ChangesDetectorTest.V1;
import static change_detection_utils.ChangesDetectorTest.V2;
import static change_detection_utils.ChangesDetectorTest.detector;
import static change_detection_utils.ChangesDetectorTest.load;
import static change_detection_utils.ChangesDetectorTest.output;
import static change_detection_utils.ChangesDetectorTest.row;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import change_detection_utils.ChangesDetector;

public class DetectorsTest {

    @Test
    public void ontologicalChangesOfEveryPair() throws Throwable {
        ChangesDetector detector = detector("config.properties");
        // The detector serves only this clearing and is closed before the program runs.
        for (String version : OntologicalChanges.initVersions()) {
            detector.getJdbc().clearGraphContents(version, false);
        }
        detector.terminate();
        load("efo/2.34.ttl", V1);
        load("efo/2.35.ttl", V2);

        // schema 22, 2.34-2.35: 8 simple changes in 40 triples and 2 complex in 12, 2.35-2.36
        // (empty): 8 deletions in 37
        assertEquals("Triples: 111", output(() -> OntologicalChanges.main(new String[]{}))[0]);
    }

    @Test
    public void multidimensionalChangesOfOnePair() throws Throwable {
        // The two cube versions differ in one instance of each of eight change kinds.
        load("cube/v1.ttl", "http://www.diachron-fp7.eu/datamarket-4ag6/v1");
        load("cube/v2.ttl", "http://www.diachron-fp7.eu/datamarket-4ag6/v2");

        // The printed lines are the header, the counts row and the triples line, checked in that
        // order.
        String[] out = output(() -> MultidimensionalChanges.main(new String[]{}));
        assertEquals(Map.of("Add_Observation", 1L, "Delete_Observation", 1L, "Add_Dimension", 1L, "Delete_Dimension", 1L,
                "Add_Measure", 1L, "Delete_Measure", 1L, "Add_Observation_Value", 1L, "Delete_Observation_Value", 1L), row(out, 1));
        // schema 17, 8 changes in 36 triples: none of the unchanged triples
        assertEquals("Triples: 53", out[2]);
    }

}
