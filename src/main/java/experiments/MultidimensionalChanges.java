/*
 * Times simple-change detection between two datamarket versions over repeated runs, appends
 * averaged figures to output_md.txt and prints per-type change counts. main reads
 * md_config.properties, builds a ChangesDetector and passes its handles to detectionExperiment
 * with 20 runs. The averages divide totals held in static fields of Analyzer by Analyzer.analCnt,
 * which each run increments. analyzeChanges is also called from detectors.MultidimensionalChanges,
 * so its parameters and printed layout serve both callers.
 */
package experiments;

import change_detection_utils.Analyzer;
import change_detection_utils.ChangesDetector;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.openrdf.query.TupleQueryResult;

import repositories.JDBCVirtuosoRep;
import repositories.SesameVirtRep;

public class MultidimensionalChanges {

    public static void main(String[] args) throws Exception {

        Properties prop = new Properties();
        try (InputStream inputStream = new FileInputStream("md_config.properties")) {
            prop.load(inputStream);

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        ChangesDetector detector = new ChangesDetector(prop);

        String changesOntology = detector.getChangesOntology();
        String schema = detector.getChangesOntologySchema();
        JDBCVirtuosoRep jdbc = detector.getJdbc();
        SesameVirtRep sesame = detector.getSesame();

        String v2_162h = "http://www.diachron-fp7.eu/datamarket-162h/v2";
        String v3_162h = "http://www.diachron-fp7.eu/datamarket-162h/v3";

        String v2_254n = "http://www.diachron-fp7.eu/datamarket-254n/v2";
        String v3_254n = "http://www.diachron-fp7.eu/datamarket-254n/v3";

        String v1_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v1";
        String v2_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v2";
        String v3_1bu4 = "http://www.diachron-fp7.eu/datamarket-1bu4/v3";

        String v1_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v1";
        String v2_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v2";
        String v3_4ag6 = "http://www.diachron-fp7.eu/datamarket-4ag6/v3";

        // Only the 1bu4 v1→v2 pair is measured, over 20 repetitions.
        detectionExperiment(jdbc, changesOntology, schema, detector, v1_1bu4, v2_1bu4, sesame, 20);

        detector.terminate();
    }

    private static void detectionExperiment(JDBCVirtuosoRep jdbc, String changesOntology, String schema, ChangesDetector detector, String v1, String v2, SesameVirtRep sesame, int runs) throws Exception {

        for (int i = 0; i < runs; i++) {

            // Each run starts from a graph holding only the schema, so detections from earlier
            // runs don't pile up; the counts queried after the loop therefore reflect the last run
            // alone.
            jdbc.clearGraphContents(changesOntology, false);
            jdbc.copyGraphContents(schema, changesOntology);

            detector.detectSimpleChanges(v1, v2);

            // analCnt is the divisor for every average below, and it goes up once per completed
            // run.
            Analyzer.analCnt++;
        }

        long simpleChangesCnt = Utils.simpleChangesNum(sesame, changesOntology);
        long complexChangesCnt = Utils.complexChangesNum(sesame, changesOntology);
        // The file is opened in append mode, so each call adds one line instead of replacing the
        // contents.
        BufferedWriter br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("output_md.txt", true)));

        br.append(v1 + "-" + v2 + ": ");

        // averages over all runs
        String line = ((Analyzer.lowLevelCnt / Analyzer.analCnt) + "\t"
                + Analyzer.lowLevelDur / Analyzer.analCnt + "\t"
                + simpleChangesCnt + "\t"
                + Analyzer.simpleCnt / Analyzer.analCnt + "\t"
                + Analyzer.simpleDur / Analyzer.analCnt);
        // Tab-separated fields: average low-level count, average low-level duration, simple
        // changes now in the graph, average simple count, average simple duration.
        br.append(line + "\n");

        br.close();

        // Runs after the file is closed and prints the per-type breakdown for the same pair.
        analyzeChanges(sesame, changesOntology, v1, v2, "Simple_Change");
    }

    public static void analyzeChanges(SesameVirtRep sesame, String changesOntol, String v1, String v2, String changeType) throws Exception {
        // Two rows go to stdout. The first holds each change class's local name, which is the text
        // after the last '/', or the whole URI if it has none. The second holds each class's
        // instance count for this old and new version. Both loops walk the same list, so the
        // columns line up, and an empty list prints two empty lines.
        ArrayList<String> changes = Utils.fetchChanges(sesame, changesOntol, changeType);
        changes.stream().forEach((sChange) -> {
            String change = sChange.substring(sChange.lastIndexOf("/") + 1);
            System.out.print(change + "\t");
        });
        System.out.println("");

        for (String sChange : changes) {
            try (TupleQueryResult res = sesame.queryExec((new StringBuilder()).append("select count(*) from  <")
                    .append(changesOntol).append(">  ")
                    .append("where { ")
                    .append("?dsc a ").append("<").append(sChange).append(">").append("; ")
                    .append("co:old_version ")
                    .append("<")
                    .append(v1)
                    .append(">; ")
                    .append("co:new_version ")
                    .append("<")
                    .append(v2)
                    .append(">.")
                    .append(" }").toString())) {
                long number = Long.parseLong(res.next().getValue("callret-0").stringValue());
                System.out.print(number + "\t");
            }

        }
        System.out.println("");

    }

}
