/*
 * Wraps a SPARQL endpoint in a Sesame SPARQLRepository and keeps one connection open for tuple
 * queries until terminate closes it.
 */
package repositories;

import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sparql.SPARQLRepository;

/**
 * SPARQL queries to a Virtuoso server, through its endpoint http://HOST:PORT/sparql.
 */
public class SesameVirtRep {

    private final SPARQLRepository repository;
    private final RepositoryConnection connection;

    /**
     * The repository must be initialized before getConnection, and the constructor does both, so
     * the object can answer queries as soon as it exists.
     */
    public SesameVirtRep(String endpoint) throws RepositoryException {
        repository = new SPARQLRepository(endpoint);
        repository.initialize();
        connection = repository.getConnection();
    }

    /**
     * Every query goes through the one shared connection; the caller iterates the returned result.
     */
    public TupleQueryResult queryExec(String sparql) throws Exception {
        return connection.prepareTupleQuery(QueryLanguage.SPARQL, sparql).evaluate();
    }

    /**
     * The connection is closed before the repository that made it is shut down.
     */
    public void terminate() throws RepositoryException {
        connection.close();
        repository.shutDown();
    }

}
