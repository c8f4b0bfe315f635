/*
 * Benchmarks and reports simple and complex change detection over a sequence of ontology versions.
 * initVersions supplies sixteen version URIs in order. detectionExperiment builds its own
 * ChangesDetector from config.properties, repeats detection 20 times for one version pair and
 * appends averaged timings and counts to output.txt. analyzeChanges prints, for each consecutive
 * pair, how many instances each change class has. main runs only analyzeChanges for Complex_Change
 * over the graph as it stands, with no detection first, so it depends on an earlier detection
 * having filled the changes graph.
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

import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryException;

import repositories.JDBCVirtuosoRep;
import repositories.SesameVirtRep;

public class OntologicalChanges {

    /**
     * Kept oldest first, since callers pair each entry with the next; 2.40 is not in the list, so
     * 2.39 is compared directly with 2.41.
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
     * Each call loads its own configuration and creates and terminates its own detector, so
     * repeated calls share no detector session. Analyzer.init is called before the 20 runs, whose
     * totals are later averaged by dividing by Analyzer.analCnt.
     */
    public static void detectionExperiment(String v1, String v2) throws Exception {

        Properties prop = new Properties();
        try (InputStream inputStream = new FileInputStream("config.properties")) {
            prop.load(inputStream);

        } catch (IOException ex) {
            // A load failure is only printed; the detector is then built from empty Properties.
            ex.printStackTrace();

        }

        ChangesDetector detector = new ChangesDetector(prop);

        String changesOntol = detector.getChangesOntology();
        String schema = detector.getChangesOntologySchema();
        JDBCVirtuosoRep rep = detector.getJdbc();
        SesameVirtRep sesame = detector.getSesame();

        // This empty array is passed as the third argument of every detectComplexChanges call.
        String complexChanges[] = new String[]{};

        int runs = 20;
        Analyzer.init();

        for (int j = 0; j < runs; j++) {

            // Resetting to the schema on every run keeps the runs independent. Only the last run's
            // results remain for the counts read after the loop.
            rep.clearGraphContents(changesOntol, false);
            rep.copyGraphContents(schema, changesOntol);

            detector.detectSimpleChanges(v1, v2);
            detector.detectComplexChanges(v1, v2, complexChanges);

            Analyzer.analCnt++;
        }

        long simpleChangesCnt = Utils.simpleChangesNum(sesame, changesOntol);
        long complexChangesCnt = Utils.complexChangesNum(sesame, changesOntol);
        BufferedWriter br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("output.txt", true)));

        // Only the text after the last '/' is written, so .../efo/2.34 becomes 2.34 and the line
        // for that pair starts with "2.34-2.35: ".
        v1 = v1.substring(v1.lastIndexOf("/") + 1);
        v2 = v2.substring(v2.lastIndexOf("/") + 1);
        br.append(v1 + "-" + v2 + ": ");

        // averages over all runs
        String line = ((Analyzer.lowLevelCnt / Analyzer.analCnt) + "\t"
                + Analyzer.lowLevelDur / Analyzer.analCnt + "\t"
                + simpleChangesCnt + "\t"
                + Analyzer.simpleCnt / Analyzer.analCnt + "\t"
                + Analyzer.simpleDur / Analyzer.analCnt + "\t"
                + complexChangesCnt + "\t"
                + Analyzer.complexCnt / Analyzer.analCnt + "\t"
                + Analyzer.complexDur / Analyzer.analCnt);

        // Eight tab-separated fields: average low-level count and duration, simple changes in the
        // graph, average simple count and duration, complex changes in the graph, and average
        // complex count and duration.
        br.append(line + "\n");

        br.close();

        // Terminated here because each call opened its own detector.
        detector.terminate();

    }

    /**
     * The change classes are fetched once from the whole graph, so each pair's row has the same
     * columns as the header. Where a class has no instances for a pair, count(*) yields 0 in that
     * column.
     */
    public static void analyzeChanges(SesameVirtRep sesame, String changesOntol, ArrayList<String> versions, String changeType) throws RepositoryException, MalformedQueryException, QueryEvaluationException, Exception, NumberFormatException {
        ArrayList<String> changes = Utils.fetchChanges(sesame, changesOntol, changeType);

        changes.stream().forEach((sChange) -> {
            String change = sChange.substring(sChange.lastIndexOf("/") + 1);
            System.out.print(change + "\t");
        });
        System.out.println("");
        // Running i from 1 to size-1 visits each consecutive pair once, so 16 versions give 15
        // rows after the header.
        for (int i = 1; i < versions.size(); i++) {

            String v1 = versions.get(i - 1);
            String v2 = versions.get(i);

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
                    // Each count query returns one row, whose callret-0 column holds the number as
                    // text.
                    long number = Long.parseLong(res.next().getValue("callret-0").stringValue());
                    System.out.print(number + "\t");
                }

            }
            System.out.println("");
        }

    }

    public static void main(String[] args) throws Exception {

        ArrayList<String> versions = initVersions();

        Properties prop = new Properties();
        try (InputStream inputStream = new FileInputStream("config.properties")) {
            prop.load(inputStream);

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        ChangesDetector detector = new ChangesDetector(prop);

        String changesOntol = detector.getChangesOntology();
        String schema = detector.getChangesOntologySchema();
        JDBCVirtuosoRep rep = detector.getJdbc();
        SesameVirtRep sesame = detector.getSesame();

        // Nothing is detected first; this reads whatever the changes graph already contains.
        analyzeChanges(sesame, changesOntol, versions, "Complex_Change");

        detector.terminate();
    }

}
