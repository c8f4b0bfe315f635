package repositories;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A JDBC connection to a Virtuoso server, through which graphs are cleared, copied and counted
 * and the change definitions run.
 */
public class JDBCVirtuosoRep {

    private final Connection connection;

    public JDBCVirtuosoRep(String host, String port, String user, String password) throws SQLException {
        connection = DriverManager.getConnection("jdbc:virtuoso://" + host + ":" + port, user, password);
    }

    /**
     * Runs a statement with the given values as its parameters, ? in SQL and ?? in a statement
     * that begins with sparql, and returns the first column of the rows that it answers.
     */
    public ArrayList<String> execute(String statement, String... params) throws SQLException {
        // Stays empty for updates, so callers that read get(0) need a query that returns a row.
        ArrayList<String> column = new ArrayList<>();
        try (PreparedStatement st = connection.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                st.setString(i + 1, params[i]);
            }
            // False means an update count rather than rows; the result set closes with the
            // statement.
            if (st.execute()) {
                ResultSet rs = st.getResultSet();
                while (rs.next()) {
                    column.add(rs.getString(1));
                }
            }
        }
        return column;
    }

    /**
     * Leaves the graph empty; verbose prints what is cleared.
     */
    public void clearGraphContents(String graph, boolean verbose) throws SQLException {
        if (verbose) {
            System.out.println("Clearing <" + graph + ">");
        }
        // Deletes from the quad table directly, so every triple of the graph goes, whatever its
        // subject.
        execute("DELETE FROM DB.DBA.RDF_QUAD WHERE G = iri_to_id(?)", graph);
    }

    /**
     * Adds every triple of source to destination.
     */
    public void copyGraphContents(String source, String destination) throws SQLException {
        // SOFT skips rows that are already in destination, so repeating the copy adds nothing.
        execute("INSERT SOFT DB.DBA.RDF_QUAD (G, S, P, O) SELECT iri_to_id(?), S, P, O FROM DB.DBA.RDF_QUAD WHERE G = iri_to_id(?)", destination, source);
    }

    public long triplesNum(String graph) throws SQLException {
        return Long.parseLong(execute("SELECT COUNT(*) FROM DB.DBA.RDF_QUAD WHERE G = iri_to_id(?)", graph).get(0));
    }

    public void terminate() throws SQLException {
        connection.close();
    }

}
