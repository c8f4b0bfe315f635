/*
 * Checks the experiment programs on the test versions: the printed change tables, and the last
 * line that each detection experiment appends to its output file. The complex-changes test
 * prepares the changes graph and runs detection itself, as the detector tests do, before the
 * program prints its table. The experiment lines are matched with regular expressions in which
 * each duration field accepts any run of digits, while the counts must match exactly.
 */
package experiments;

import static change_detection_utils.ChangesDetectorTest.V1;
import static change_detection_utils.ChangesDetectorTest.V2;
import static change_detection_utils.ChangesDetectorTest.detector;
import static change_detection_utils.ChangesDetectorTest.load;
import static change_detection_utils.ChangesDetectorTest.output;
import static change_detection_utils.ChangesDetectorTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import change_detection_utils.ChangesDetector;

public class ExperimentsTest {

    /**
     * The whole file is read; an empty file makes get(-1) throw IndexOutOfBoundsException.
     */
    private static String lastLine(String file) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(file));
        return lines.get(lines.size() - 1);
    }

    @Test
    public void complexChangesOfEveryPair() throws Throwable {
        load("efo/2.34.ttl", V1);
        load("efo/2.35.ttl", V2);
        ChangesDetector detector = detector("config.properties");
        detector.getJdbc().clearGraphContents(detector.getChangesOntology(), false);
        detector.getJdbc().copyGraphContents(detector.getChangesOntologySchema(), detector.getChangesOntology());
        detector.detectSimpleChanges(V1, V2);
        detector.detectComplexChanges(V1, V2, new String[]{});
        detector.terminate();

        String[] out = output(() -> OntologicalChanges.main(new String[]{}));
        // Sixteen lines: the header plus fifteen rows, where row 1 is the detected 2.34-2.35 pair
        // and row 15 has no complex changes.
        assertEquals(16, out.length);
        assertEquals(Map.of("Move_Class", 1L, "Rename_Class", 1L), row(out, 1));
        assertEquals(Map.of("Move_Class", 0L, "Rename_Class", 0L), row(out, 15));
    }

    @Test
    public void detectionExperimentAppendsItsAverages() throws Throwable {
        load("efo/2.34.ttl", V1);
        load("efo/2.35.ttl", V2);

        OntologicalChanges.detectionExperiment(V1, V2);
        // The line itself is the failure message, so a mismatch shows what was appended; the fixed
        // fields are 8, 8, 8, 2 and 2.
        assertTrue(lastLine("output.txt"), lastLine("output.txt").matches("2.34-2.35: 8\t\\d+\t8\t8\t\\d+\t2\t2\t\\d+"));
    }

    @Test
    public void multidimensionalExperiment() throws Throwable {
        String v1 = "http://www.diachron-fp7.eu/datamarket-1bu4/v1";
        String v2 = "http://www.diachron-fp7.eu/datamarket-1bu4/v2";
        load("cube/v1.ttl", v1);
        load("cube/v2.ttl", v2);

        String[] out = output(() -> MultidimensionalChanges.main(new String[]{}));
        // The line must begin with the two graph names joined by a hyphen.
        assertTrue(lastLine("output_md.txt"), lastLine("output_md.txt").matches(v1 + "-" + v2 + ": 8\t\\d+\t8\t8\t\\d+"));
        // Two printed lines, a header and one counts row of eight change names.
        assertEquals(2, out.length);
        assertEquals(8, row(out, 1).size());
    }

}
