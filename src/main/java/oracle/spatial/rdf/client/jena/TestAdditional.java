/*
 * Runs a set of manual checks and benchmarks against an RDF store reached over JDBC through Jena,
 * and also provides an interactive console for running SPARQL files. main picks one check from its
 * first argument, reads the connection arguments in a fixed order, and calls the matching method.
 * Each check opens an Oracle connection, wraps a table name in GraphOracleSem (and usually
 * ModelOracleSem), does its work, then closes the graph and disposes of the connection. Several
 * checks build SPARQL text whose special PREFIX declarations carry execution options and bind
 * values, and they time runs with reportStats. In the console, each query runs in a QueryExecutor
 * thread while an InputGetter thread reads 'stop' from standard input; the two share a done flag
 * that the main thread polls.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.ReifiedStatement;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.QueryEngineFactory;
import org.apache.jena.sparql.engine.QueryEngineRegistry;
import org.apache.jena.util.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.cache.MidtierCache;

/**
 * <p>
 * Testcases for features.
 * </p>
 *
 * @deprecated
 */
@Deprecated
public class TestAdditional
{
    /**
     * Shared by the static helpers and the instance methods. populateGraph logs the runtime class
     * of its first triple through it. main logs argument-index errors here only at debug level, so
     * a run with missing arguments can end with no visible message.
     */
    static SimpleLog log = SimpleLog.getLog(TestAdditional.class);


    private static void populateGraph( Graph graph )
    {

        Triple triple = Triple.create( NodeFactory.createURI("http://sub/a"),
                                       NodeFactory.createURI("http://pred/a"),
                                       NodeFactory.createURI("http://obj/a")) ;
        // Shows which concrete Triple class Triple.create returned; this is visible only when
        // debug logging is on.
        log.debug( triple.getClass().getName() );
        graph.add( triple );

        graph.add(Triple.create( NodeFactory.createURI("http://sub/b"),
                                 NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                 NodeFactory.createURI("http://obj/b") ));

        graph.add(Triple.create( NodeFactory.createURI("http://sub/Xb"),
                                 NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                 NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person") ));


        graph.add(Triple.create( NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person"),
                                 NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                                 NodeFactory.createURI("http://my.com/foaf/0.1/Object") ));

        graph.add(Triple.create( NodeFactory.createURI("http://sub/Xb"),
                                 NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
                                 NodeFactory.createURI("http://obj/Xbname") ));

        graph.add(Triple.create( NodeFactory.createURI("http://sub/John"),
                                 NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
                                 NodeFactory.createURI("http://obj/JohnName") ));

        graph.add(Triple.create( NodeFactory.createURI("http://sub/Jack"),
                                 NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
                                 NodeFactory.createURI("http://obj/JackName") ));

        graph.add(Triple.create( NodeFactory.createURI("http://sub/Jack"),
                                 NodeFactory.createURI("http://xmlns.com/foaf/0.1/depiction"),
                                 NodeFactory.createURI("http://obj/JackDepict") ));

    }


    /**
     * Keeps the first start characters and the last back characters of s, joined by " ... ". For
     * example, shorten("abcdefghij", 3, 2) gives "abc ... ij". String.substring throws if start or
     * back exceeds the length of s. When the two ranges overlap, characters repeat: "abcde" with 3
     * and 3 gives "abc ... cde".
     */
    private String shorten( String s, int start, int back ){
        return s.substring( 0, start ) + " ... " + s.substring( (s.length() - back )  );
    }


    public void testSeqSparqlQueriesBVSingle( String jdbcurl, String user, String pass, String tableName,
            String filename, boolean useS2S, PrintStream psOut )
        throws SQLException, IOException
    {
        // The connection, graph and model live for the whole file; the finally block at the end
        // releases them.
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( filename ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        try {
        int lines = 0 ;
        int totalSolutions = 0 ;
        // The baseline is taken after the connection and graph are open, so their setup cost is
        // not part of the reported time and memory.
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        // The model id is read once and reused for every node formatted in the loop.
        int modelId = graph.getModelID();
        int exceptions = 0 ;

        String readString = null ;
        while( (readString = br.readLine()) != null ) {
            lines++ ;
            // Tokens must be separated by exactly one space. Two adjacent spaces produce an empty
            // token, which shifts the positions read as subject and predicate.
            String [] tokens = readString.trim().split(" ");
            if( tokens != null && tokens.length > 2 ) {
                StringBuilder sbQuery = new StringBuilder();
                // useS2S only adds s2s to the option list; PLAIN_SQL_OPT=F and no_fall_back are
                // sent either way.
                if( useS2S ) {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
                }
                else {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>");
                }
                // The single ? placeholder in this condition pairs with the one bind value that
                // the UEBV prefix, appended below, carries for the subject.
                sbQuery.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)>");
                sbQuery.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID>");
                sbQuery.append(" PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o)>");

                Node subject = NodeFactory.createURI( tokens[0].substring( 1, tokens[0].length() - 1 ) );
                Node predicate = NodeFactory.createURI( tokens[1].substring( 1, tokens[1].length() - 1 ) );
                String subjectStr = OracleSemQueryPlan.formatNode( subject, modelId );
                // The formatted node loses its first and last characters and is URL-encoded as
                // UTF-8. A ',' or '>' inside it therefore becomes %2C or %3E and cannot split the
                // bind-value list or close the prefix IRI early.
                String subjectBV = URLEncoder.encode( subjectStr.substring( 1, subjectStr.length() - 1 ), "UTF-8" );
                String predicateStr = OracleSemQueryPlan.formatNode( predicate, modelId );

                // the subject is passed as a bind value
                sbQuery.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#").append( subjectBV ).append(">");
                // Only the predicate appears in the pattern; ?s stays a variable and is tied to
                // the subject by the UEAP condition and its bind value.
                sbQuery.append(" select ?o where { ?s ").append( predicateStr ).append(" ?o }");

                // Each query has its own try, so a failing line is counted in exceptions and the
                // loop moves on to the next line.
                try {
                    QueryExecution qexec = QueryExecutionFactory.create(
                            QueryFactory.create( sbQuery.toString(), Syntax.syntaxARQ ), model );
                    try {
                        ResultSet rs = qexec.execSelect();
                        while( rs.hasNext() ) {
                            rs.nextSolution();
                            totalSolutions++ ;
                        }
                    }
                    finally {
                        if( qexec != null ) qexec.close();
                    }
                } catch( Throwable tt ) {
                    psOut.println( tt.getMessage() );
                    exceptions++ ;
                }
            }
        }

        psOut.println("iExceptions " + exceptions );
        psOut.println("iTotalSolu " + totalSolutions );
        // The same label, testSeqSparqlQueries, is passed by this method and by the other two
        // bind-value variants.
        reportStats( startTime, startFreeMemory, startTotalMemory, totalSolutions, "testSeqSparqlQueries", psOut );

        } finally {
            // Runs whether the loop ends normally or through an exception, so the file, graph and
            // connection are released in both cases.
            br.close();
            graph.close();
            oracle.dispose();
        }
    }

    /**
     * Same loop as testSeqSparqlQueriesBV, except that midtier_cache is added to the option list
     * in both the s2s and plain forms. Subject and predicate both go in as bind values, and the
     * pattern is fully variable, so which triples match is decided by the UEAP condition. Each
     * built query is printed before it runs.
     */
    public void testSeqSparqlQueriesBVMC( String jdbcurl, String user, String pass, String tableName,
            String filename, boolean useS2S, PrintStream psOut )
        throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( filename ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        try {
        int lines = 0 ;
        int totalSolutions = 0 ;
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        int modelId = graph.getModelID();
        int exceptions = 0 ;

        String readString = null ;
        while( (readString = br.readLine()) != null ) {
            lines++ ;
            String [] tokens = readString.trim().split(" ");
            if( tokens != null && tokens.length > 2 ) {
                StringBuilder sbQuery = new StringBuilder();
                if( useS2S ) {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back,midtier_cache>");
                }
                else {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back,midtier_cache>");
                }
                // %20 is an encoded space inside the IRI, so the condition reads s$RDFVID = ...
                // and p$RDFVID = ... with two ? placeholders. Two comma-separated bind values
                // follow in the UEBV prefix.
                sbQuery.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)%20and%20p$RDFVID=ORACLE_ORARDF_RES2VID(?)>");
                sbQuery.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID,p$RDFVID>");
                sbQuery.append(" PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o),use_nl(?p)>");

                Node subject = NodeFactory.createURI( tokens[0].substring( 1, tokens[0].length() - 1 ) );
                Node predicate = NodeFactory.createURI( tokens[1].substring( 1, tokens[1].length() - 1 ) );
                String subjectStr = OracleSemQueryPlan.formatNode( subject, modelId );
                String subjectBV = URLEncoder.encode( subjectStr.substring( 1, subjectStr.length() - 1 ), "UTF-8" );
                String predicateStr = OracleSemQueryPlan.formatNode( predicate, modelId );
                // The predicate is encoded as well, so a comma inside it cannot be read as the
                // separator between the two bind values.
                String predicateBV = URLEncoder.encode( predicateStr.substring( 1, predicateStr.length() - 1 ), "UTF-8" );

                // subject and predicate are passed as bind values
                sbQuery.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#").append( subjectBV ).append(",")
                       .append( predicateBV ).append(">");
                sbQuery.append(" select ?o where { ?s ?p ?o }");
                // print adds no newline, so whatever is printed next, such as an error message,
                // continues on the same line as the query text.
                psOut.print("Query " + sbQuery.toString() );

                try {
                    QueryExecution qexec = QueryExecutionFactory.create(
                            QueryFactory.create( sbQuery.toString(), Syntax.syntaxARQ ), model );
                    try {
                        ResultSet rs = qexec.execSelect();
                        while( rs.hasNext() ) {
                            rs.nextSolution();
                            totalSolutions++ ;
                        }
                    }
                    finally {
                        if( qexec != null ) qexec.close();
                    }
                } catch( Throwable tt ) {
                    psOut.println( tt.getMessage() );
                    exceptions++ ;
                }
            }
        }

        psOut.println("iExceptions " + exceptions );
        psOut.println("iTotalSolu " + totalSolutions );
        reportStats( startTime, startFreeMemory, startTotalMemory, totalSolutions, "testSeqSparqlQueries", psOut );

        } finally {
            br.close();
            graph.close();
            oracle.dispose();
        }
    }

    /**
     * Line-driven benchmark that binds both subject and predicate as bind values, without the
     * midtier cache option. Tokens are read as in testSeqSparqlQueriesBVSingle. The query is
     * printed and then run as { ?s ?p ?o }, and solutions and failures are counted per line. The
     * statistics at the end cover the whole file.
     */
    public void testSeqSparqlQueriesBV( String jdbcurl, String user, String pass, String tableName,
            String filename, boolean useS2S, PrintStream psOut )
        throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( filename ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        try {
        int lines = 0 ;
        int totalSolutions = 0 ;
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        int modelId = graph.getModelID();
        int exceptions = 0 ;

        String readString = null ;
        while( (readString = br.readLine()) != null ) {
            lines++ ;
            String [] tokens = readString.trim().split(" ");
            if( tokens != null && tokens.length > 2 ) {
                StringBuilder sbQuery = new StringBuilder();
                if( useS2S ) {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
                }
                else {
                    sbQuery.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>");
                }
                // The two ? placeholders here pair with the two bind values appended in the UEBV
                // prefix below: first the encoded subject, then the encoded predicate.
                sbQuery.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)%20and%20p$RDFVID=ORACLE_ORARDF_RES2VID(?)>");
                sbQuery.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID,p$RDFVID>");
                sbQuery.append(" PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o),use_nl(?p)>");

                Node subject = NodeFactory.createURI( tokens[0].substring( 1, tokens[0].length() - 1 ) );
                Node predicate = NodeFactory.createURI( tokens[1].substring( 1, tokens[1].length() - 1 ) );
                String subjectStr = OracleSemQueryPlan.formatNode( subject, modelId );
                String subjectBV = URLEncoder.encode( subjectStr.substring( 1, subjectStr.length() - 1 ), "UTF-8" );
                String predicateStr = OracleSemQueryPlan.formatNode( predicate, modelId );
                // Both values are URL-encoded so that a comma inside a node cannot be read as the
                // list separator.
                String predicateBV = URLEncoder.encode( predicateStr.substring( 1, predicateStr.length() - 1 ), "UTF-8" );

                // subject and predicate are passed as bind values
                sbQuery.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#").append( subjectBV ).append(",")
                       .append( predicateBV ).append(">");
                // Nothing constant appears in the pattern, so the restriction to this subject and
                // predicate comes entirely from the UEAP condition.
                sbQuery.append(" select ?o where { ?s ?p ?o }");
                psOut.print("Query " + sbQuery.toString() );

                try {
                    QueryExecution qexec = QueryExecutionFactory.create(
                            QueryFactory.create( sbQuery.toString(), Syntax.syntaxARQ ), model );
                    try {
                        ResultSet rs = qexec.execSelect();
                        while( rs.hasNext() ) {
                            rs.nextSolution();
                            totalSolutions++ ;
                        }
                    }
                    finally {
                        if( qexec != null ) qexec.close();
                    }
                } catch( Throwable tt ) {
                    psOut.println( tt.getMessage() );
                    exceptions++ ;
                }
            }
        }

        psOut.println("iExceptions " + exceptions );
        psOut.println("iTotalSolu " + totalSolutions );
        reportStats( startTime, startFreeMemory, startTotalMemory, totalSolutions, "testSeqSparqlQueries", psOut );

        } finally {
            br.close();
            graph.close();
            oracle.dispose();
        }
    }


    /**
     * Runnable that repeatedly writes to one graph's prefix mapping. On each of 100 passes it
     * picks an index from 0 to 7, prints it, and maps the prefix at that index to the value at the
     * same index. The pairs are fixed, so every write repeats one of eight mappings; only the
     * timing across threads differs from run to run.
     */
    static class NsUpdater implements Runnable
    {

        /**
         * Parallel arrays: index i maps prefixes[i] to values[i]. Their length of 8 matches the
         * 0x07 mask in run.
         */
        String [] prefixes = {"f1", "f2","f3","f4","f5","f6","f7","f8"} ;
        String [] values = {"v1", "v2","v3", "v4","v5","v6","v7","v8"} ;

        PrintStream psOut ;

        public void run() {
            // The mapping is fetched once, before the loop, and every write goes through that same
            // object.
            PrefixMapping pm = graph.getPrefixMapping();
            for( int i = 0; i < 100; i++ ) {
            	// Masking with 0x07 keeps the low three bits of the sum, giving 0 to 7. A sum
            	// ending in binary 101 gives 5, which maps f6 to v6. This is a cheap time-based
            	// pick, not a uniform random number.
            	int idx = (int) ((System.nanoTime()+System.currentTimeMillis()) & 0x07) ;
                psOut.println("work on idx " + idx );
                pm.setNsPrefix( prefixes[idx], values[idx] );
            }
        }

        /**
         * Assigned in the constructor, which runs before the thread that calls run is started.
         */
        GraphOracleSem graph = null ;
        public NsUpdater( GraphOracleSem graph, PrintStream psOut ) {
            this.graph = graph ;
            this.psOut = psOut ;
        }

        /**
         * Not passed to the Thread constructor in testBug11738702, so those threads keep their
         * default names.
         */
        public String getName() {
            return "NsUpdater";
        }
    }


    /**
     * Starts ten threads, each with its own connection and GraphOracleSem on the same table, and
     * each runs NsUpdater against its graph's prefix mapping. A thread starts as soon as its graph
     * exists, so later connections open while earlier threads are already writing. After joining
     * all ten, it closes every graph and disposes of every connection. Nothing is asserted; the
     * output is the printed indexes.
     */
    public void testBug11738702( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
    throws SQLException, IOException, Exception
    {
        int nmodels = 10 ;
        Oracle [] oracles = new Oracle[nmodels] ;
        GraphOracleSem [] graphs = new GraphOracleSem[nmodels] ;
        Thread[] threads = new Thread[nmodels] ;
        for( int i = 0; i < nmodels; i ++ ) {
            oracles[i] = new Oracle( jdbcurl, user, pass ); 
            graphs[i] = new GraphOracleSem( oracles[i], tableName );
            threads[i] = new Thread( new NsUpdater( graphs[i], psOut) );
            threads[i].start() ;
        }

        // Joining in index order still waits for every thread, because join returns at once for a
        // thread that has already finished.
        for( int i = 0; i < nmodels; i ++ ) {
            psOut.println("wait for thread " + i + " to finish..." );
            threads[i].join();
        }

        long endTime = System.currentTimeMillis();
        long endFreeMemory = Runtime.getRuntime().freeMemory();
        long endTotalMemory = Runtime.getRuntime().totalMemory();

        for( int i = 0; i < nmodels; i ++ ) {
            graphs[i].close() ;
            oracles[i].dispose();
        }
    }

    /**
     * Adds two fatherOf triples from John, to Mary and to Bob. It then counts the rows of a
     * subquery that projects ?non_exist, a variable absent from its pattern. Each match still
     * yields one row with ?non_exist unbound, so with only these two triples using that predicate
     * the printed count is 2. The result goes to standard output rather than psOut.
     */
    public void testJenaAdapterCount( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
    throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        // The triples go straight to the underlying graph, so they are written to the table, and
        // nothing here removes them afterwards.
        model.getGraph().add( Triple.create(
                NodeFactory.createURI("http://example.com/John"),
                NodeFactory.createURI("http://example.com/fatherOf"),
                NodeFactory.createURI("http://example.com/Mary")
        ) );
        model.getGraph().add( Triple.create(
                NodeFactory.createURI("http://example.com/John"),
                NodeFactory.createURI("http://example.com/fatherOf"),
                NodeFactory.createURI("http://example.com/Bob")
        ) );

        String sparql =
                        "select (count(*) as ?count) where {" +
                        "select ?non_exist {?f <http://example.com/fatherOf> ?k .}" +
                        "}";
        Query query = QueryFactory.create(sparql, Syntax.syntaxARQ);
        QueryExecution execution = QueryExecutionFactory.create( query, model );
        ResultSet resultSet = execution.execSelect();
        // process SPARQL Select result set
        ResultSetFormatter.out( System.out, resultSet, query );

        model.close();
        oracle.dispose();

    }

    /**
     * Adds two colour statements about the same resource, reifies only the blue one, and marks the
     * reification resource with isApproved true. The first query prints every triple in the model,
     * including the reification triples. The second matches a resource through rdf:subject,
     * rdf:predicate and rdf:object plus the approval flag. Only a statement that was both reified
     * and marked can be returned, so red never appears there.
     */
    public void testReification( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
    throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        // isApproved lives in a different namespace from the other terms, and the mydb prefix in
        // the second query must equal it exactly for the match to work.
        Property isApproved = model.createProperty( "http://com.example.mydb/" + "isApproved" );
        String ns = "http://com.example/" ;
        Resource sky = model.createResource( ns + "theSky" );
        Property hasColor = model.createProperty( ns + "hasColor" );
        Resource blue = model.createResource( ns + "blue" );
        Resource red = model.createResource( ns + "red" );

        Statement blueStatement = model.createStatement( sky, hasColor, blue );
        model.add( blueStatement );
        model.add( model.createStatement( sky, hasColor, red ) );

        psOut.println("\n\n createReifiedStatement ");
        ReifiedStatement reifiedBlue = model.createReifiedStatement( blueStatement );
        psOut.println("\n\n createReifiedStatement done with " + reifiedBlue.toString() );

        psOut.println("\n\n blueApprovalStatement ");
        // createTypedLiteral(true) produces an xsd:boolean literal, which is what the bare true in
        // the second query's pattern denotes.
        model.add( model.createStatement( reifiedBlue, isApproved, model.createTypedLiteral( true ) ) );

        System.out.println("All statements:");
        // Parsed with the library's default syntax, unlike the queries elsewhere in this class
        // that request ARQ.
        Query query = QueryFactory.create( "select ?s ?p ?o where {?s ?p ?o .}" );
        ResultSet rs = QueryExecutionFactory.create( query, model ).execSelect();
        ResultSetFormatter.out( System.out, rs, query );

        System.out.println("Approved statements:");
        Query queryApproved = QueryFactory.create(
                "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " +
                "PREFIX mydb: <http://com.example.mydb/> " +
                "select ?s ?p ?o where {?t rdf:subject ?s . ?t rdf:predicate ?p . " +
                "?t rdf:object ?o . ?t mydb:isApproved true .}" );
        ResultSet rsApproved = QueryExecutionFactory.create( queryApproved, model ).execSelect();
        ResultSetFormatter.out( System.out, rsApproved, queryApproved );

        model.close();
        oracle.dispose();
    }

    /**
     * Baseline form of the line-driven benchmark. Subject and predicate are written into the query
     * as formatted nodes, and the pattern asks for their objects, with no bind values, hints or
     * no_fall_back. Failing queries are counted, but unlike the bind-value variants their messages
     * are not printed. The -testUnregister option of main also calls this method after removing
     * query engine factories.
     */
    public void testSeqSparqlQueries( String jdbcurl, String user, String pass, String tableName,
            String filename, boolean useS2S, PrintStream psOut )
        throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( filename ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        try {
        int lines = 0 ;
        int totalSolutions = 0 ;
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        int modelId = graph.getModelID();
        int exceptions = 0 ;

        String readString = null ;
        while( (readString = br.readLine()) != null ) {
            lines++ ;
            String [] tokens = readString.trim().split(" ");
            if( tokens != null && tokens.length > 2 ) {
                StringBuilder sbQuery = new StringBuilder();
                if( useS2S ) {
                    sbQuery.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s>");
                }
                else {
                    sbQuery.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F>");
                }

                // As in the bind-value variants, the first and last characters of each token are
                // stripped, and a token under two characters throws outside the per-query try.
                Node subject = NodeFactory.createURI( tokens[0].substring( 1, tokens[0].length() - 1 ) );
                Node predicate = NodeFactory.createURI( tokens[1].substring( 1, tokens[1].length() - 1 ) );
                // Both nodes come from formatNode with the model id and go directly into the
                // triple pattern; the result variable is ?o1.
                sbQuery.append(" select ?o1 where { ").append( OracleSemQueryPlan.formatNode( subject, modelId ) )
                       .append(" ").append( OracleSemQueryPlan.formatNode( predicate, modelId ) ).append(" ?o1 .} ");

                try {
                    QueryExecution qexec = QueryExecutionFactory.create(
                            QueryFactory.create( sbQuery.toString(), Syntax.syntaxARQ ), model );
                    try {
                        ResultSet rs = qexec.execSelect();
                        while( rs.hasNext() ) {
                            rs.nextSolution();
                            totalSolutions++ ;
                        }
                    }
                    finally {
                        if( qexec != null ) qexec.close();
                    }
                } catch( Throwable tt ) {
                    exceptions++ ;
                }
            }
        }

        psOut.println("iExceptions " + exceptions );
        psOut.println("iTotalSolu " + totalSolutions );
        reportStats( startTime, startFreeMemory, startTotalMemory, totalSolutions, "testSeqSparqlQueries", psOut );

        } finally {
            br.close();
            graph.close();
            oracle.dispose();
        }
    }

    /**
     * Opens a graph with the OWLPRIME rulebase and no extra models, adds one triple, and runs
     * inference. It then wraps the model in an in-memory OWL ontology model and asks for an
     * individual whose IRI the code never adds. OntModel.getIndividual returns null when no such
     * individual exists, so the expected line is "Individual null".
     */
    public void testOntModelAndInf( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
    throws SQLException, IOException, InterruptedException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );

        Attachment attachment = Attachment.createInstance(
                Attachment.NO_ADDITIONAL_MODELS,
                "OWLPRIME",
                InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP
             );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName, attachment );

        // The URI strings include the angle brackets, so the stored IRIs are literally <urn:s>,
        // <urn:p> and <urn:o>, brackets and all.
        graph.add( Triple.create( NodeFactory.createURI("<urn:s>"),
                                  NodeFactory.createURI("<urn:p>"),
                                  NodeFactory.createURI("<urn:o>") ) );
        // Called after the add, so the triple is part of the data the OWLPRIME rules run over.
        graph.performInference();
        psOut.println("Inference done");

        ModelOracleSem model = new ModelOracleSem( graph );
        Individual individual = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, model )
                .getIndividual( "<http://does_not_exist>" );
        psOut.println("Individual " + individual );

        graph.close();
        oracle.dispose();
    }

    /**
     * Creates a pool named OracleSemConnPool from the given limits. It then takes an Oracle from
     * the pool six times; each time it opens a graph on the table, prints the connection and the
     * graph size, and releases both, sleeping between rounds. The pauses are 1 s, 1 s, 28,800,000
     * ms (8 hours), 7,200,000 ms (2 hours), 1 s and 10 s, so a full run lasts more than ten hours.
     * Only the first round adds a triple.
     */
    public void testOraclePool( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
    throws SQLException, IOException, InterruptedException
    {
        // Properties holds only strings, so the numeric limits and timeouts are written as text.
        Properties prop = new Properties();
        prop.setProperty("MinLimit", "5");
        prop.setProperty("MaxLimit", "40");
        prop.setProperty("InitialLimit", "5");
        prop.setProperty("InactivityTimeout", "1800");
        prop.setProperty("AbandonedConnectionTimeout", "900");
        prop.setProperty("MaxStatementsLimit", "10");
        prop.setProperty("PropertyCheckInterval", "60");

        OraclePool op = new OraclePool( jdbcurl, user, pass, prop, "OracleSemConnPool" );
        psOut.println("Done creating OraclePool");

        Oracle oracle = op.getOracle();
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        // This added triple makes the size printed in every later round include at least one
        // triple.
        graph.add( new Triple( NodeFactory.createURI("http://a"), NodeFactory.createURI("http://b"), NodeFactory.createURI("http://c") ) );
        psOut.println("model created using oracle " + oracle );
        psOut.println("model size " + graph.getSize() );
        graph.close();
        oracle.dispose();

        Thread.sleep( 1000 );
        psOut.println("sleep 1 second");

        Oracle oracle2 = op.getOracle();
        GraphOracleSem graph2 = new GraphOracleSem( oracle2, tableName );
        psOut.println("model created using oracle " + oracle2 );
        psOut.println("model size " + graph2.getSize() );
        graph2.close();
        oracle2.dispose();

        // 28,800,000 ms is 8 hours; the next round shows what the pool hands out after that idle
        // period.
        Thread.sleep( 28800000L );
        psOut.println("sleep 28800000 second");

        Oracle oracle3 = op.getOracle();
        GraphOracleSem graph3 = new GraphOracleSem( oracle3, tableName );
        psOut.println("model created using oracle " + oracle3 );
        psOut.println("model size " + graph3.getSize() );
        graph3.close();
        oracle3.dispose();

        // 7,200,000 ms is 2 hours.
        Thread.sleep( 7200000L );
        psOut.println("sleep 7200 second");

        Oracle oracle4 = op.getOracle();
        GraphOracleSem graph4 = new GraphOracleSem( oracle4, tableName );
        psOut.println("model created using oracle " + oracle4 );
        psOut.println("model size " + graph4.getSize() );
        graph4.close();
        oracle4.dispose();

        Thread.sleep( 1000 );
        psOut.println("sleep 1 second");

        Oracle oracle5 = op.getOracle();
        GraphOracleSem graph5 = new GraphOracleSem( oracle5, tableName );
        psOut.println("model created using oracle " + oracle5 );
        psOut.println("model size " + graph5.getSize() );
        graph5.close();
        oracle5.dispose();

        Thread.sleep( 10000 );
        psOut.println("sleep 10 seconds");

        Oracle oracle6 = op.getOracle();
        GraphOracleSem graph6 = new GraphOracleSem( oracle6, tableName );
        psOut.println("model created using oracle " + oracle6 );
        psOut.println("model size " + graph6.getSize() );
        graph6.close();
        oracle6.dispose();

        // The pool is closed only after every graph has been closed and every connection taken
        // from it disposed of.
        op.close();
    }

    /**
     * Reads a whole SPARQL file, joins the trimmed lines with single spaces into one string,
     * prints it, and runs it through runQuery. runQuery prints each solution and the stats.
     * Because the query becomes one line, a '#' comment in the file would hide everything after
     * it.
     */
    public void testSparqlQuery( String jdbcurl, String user, String pass, String tableName,
            String queryFile, PrintStream psOut )
        throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( queryFile ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        StringBuffer sbQuery = new StringBuffer();
        try {
            String readString = null ;
            while( (readString = br.readLine()) != null ) {
                sbQuery.append( readString.trim() ).append( " " );
            }
            String strQuery = sbQuery.toString() ;
            psOut.print("\nQuery is\n==========================\n" + strQuery +
                        "\n============================\n");
            runQuery( QueryFactory.create( strQuery, Syntax.syntaxARQ ), model, psOut );
        }
        finally {
            // br is never null at this point; the reader is closed even when parsing or running
            // the query throws.
            if( br != null ) br.close();
        }

        graph.close();
        oracle.dispose();
    }

    /**
     * Package-private: main and other code in this package create the instance whose methods are
     * the checks.
     */
    TestAdditional() {
    }


    /**
     * Empties two staging tables derived from the model table name. It copies the input file into
     * ./greek.rdf, converting it from inputEncoding to outputEncoding, and loads that copy with
     * prepareBulk, then completeBulk. Finally it writes the whole model as N-Triples to
     * greek.out.rdf. The printed elapsed time covers prepareBulk only. Both files are in the
     * working directory and are overwritten on each run.
     */
    public void testPrepareBulkGreek(
        String jdbcurl,
        String user,
        String pass, 
        String tableName,
        String filename, 
        String graphPrefixTable,
        String graphIndexTable, 
        String inputEncoding,
        String outputEncoding, PrintStream psOut )
        throws SQLException, IOException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );

        GraphOracleSem graph = new GraphOracleSem( oracle, tableName );

        try {
            // A table name T gives RDFB_T and RDFC_T. Errors, for example when a table does not
            // exist yet, are ignored so the load still proceeds.
            oracle.executeSQL("truncate table RDFB_"+tableName );
        	oracle.executeSQL("truncate table RDFC_"+tableName );
        } catch( Throwable tt ) {
        	// ignore
        }

        // Reading with one charset and writing with another re-encodes the text; characters the
        // output charset cannot represent are replaced by the writer.
        InputStreamReader isrIn = new InputStreamReader(
                new FileInputStream(filename), inputEncoding );

        Writer fwOut = new OutputStreamWriter(
                new FileOutputStream( "./greek.rdf"),outputEncoding );

        int ch = 0 ;
        // read returns a char as 0 to 65535, or -1 at end of stream, so the >= 0 test copies every
        // character.
        while( (ch = isrIn.read()) >= 0 ) {
            fwOut.write( ch );
        }
        isrIn.close();
        fwOut.close();

        long startTime = System.currentTimeMillis();

        // The re-encoded copy, not the original file, is what gets loaded.
        InputStream isBulk = new FileInputStream("./greek.rdf");
        try {
        // Called inside try, so the input file is closed even when this call throws.
        graph.getBulkUpdateHandler().prepareBulk(
                isBulk,
                "http://base.com/", graphPrefixTable,
        		"SYSAUX", graphIndexTable, null, null);

        } finally {
            isBulk.close();
        }
        psOut.println("testPrepareBulk elapsed time (ms) = " +
                                (System.currentTimeMillis() - startTime) );

        // Runs after the input stream is closed and after the timing line is printed.
        graph.getBulkUpdateHandler().completeBulk(null, null);

        ModelOracleSem model = new ModelOracleSem( graph );
        FileWriter fw = new FileWriter( "greek.out.rdf" );
        // Writes every triple in the model, not only the loaded ones, one per line.
        model.write( fw, "N-TRIPLE" );
        fw.close();

        graph.close();
        oracle.dispose();
    }

    /**
     * Put one query execution feature into query string
     */
    private static String modifyQueryString( String query, boolean enable,
            String featureValue )
    {
        if( enable == true ) {
            if( query.indexOf( "ORACLE_SEM_FS_NS" ) >= 0 ) {
                // The fragment starts after the next "semtech#" following the name and ends at the
                // next '>'. Text before the name, such as "PREFIX ", is kept. Everything from the
                // name to '>' is rebuilt, so spacing before '<' becomes one space.
                int startInd = query.indexOf( "ORACLE_SEM_FS_NS" );
                int start2 = query.indexOf( "semtech#", startInd );
                int endIdx = query.indexOf( ">", start2 );
                String origFs = query.substring( start2 + "semtech#".length() , endIdx );
                return query.substring( 0 , startInd) +
                    "ORACLE_SEM_FS_NS: <http://oracle.com/semtech#" +
                    origFs + "," + featureValue + query.substring( endIdx );
            }
            else {
                return " PREFIX ORACLE_SEM_FS_NS: " +
                       "<http://oracle.com/semtech#" + featureValue + "> " + query ;
            }
        }
        else {
            return query ;
        }
    }

    /**
     * Put one query hint into a query string
     */
    private static String modifyQueryHint( String query, boolean enable,
            String hint )
    {
        if( enable == true ) {
            if( query.indexOf( "ORACLE_SEM_HT_NS" ) >= 0 ) {
                int startInd = query.indexOf( "ORACLE_SEM_HT_NS" );
                int start2 = query.indexOf( "semtech#", startInd );
                int endIdx = query.indexOf( ">", start2 );
                String origFs = query.substring( start2 + "semtech#".length() , endIdx );
                return query.substring( 0 , startInd) +
                    "ORACLE_SEM_HT_NS: <http://oracle.com/semtech#" +
                    origFs + "," + hint + query.substring( endIdx );
            }
            else {
                return " PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#" + hint + "> " +
                        query ;
            }
        }
        else {
            return query ;
        }
    }

    /**
     * Prints every model the user can read, then runs a CONSTRUCT query read from a file against
     * one table. It prints the result model and the elapsed time twice: once after execConstruct,
     * and again after the model has also been turned into a string. Errors while reading the file
     * are swallowed, so parsing gets whatever lines were read before the failure, possibly none.
     */
    public void testConstructQuery( String jdbcurl, String user, String pass, String tableName,
            String queryFile, PrintStream psOut )
        throws SQLException, FileNotFoundException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );
        List listModels = OracleUtils.getAllReadableModels(oracle);
        for( int i = 0; i < listModels.size(); i++ ) {
            psOut.println("testConstructQuery: " + listModels.get(i).toString());
        }

        GraphOracleSem graph = new GraphOracleSem( oracle, tableName, false );
        ModelOracleSem model = new ModelOracleSem( graph );

        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( queryFile ) );
        BufferedReader br = new BufferedReader(new InputStreamReader( bis ));
        String readString = null ;
        StringBuffer sbQuery = new StringBuffer();
        try {
        while( (readString = br.readLine()) != null ) {
            // Lines are joined into one, so the file must not rely on line breaks, for example to
            // end a '#' comment.
            sbQuery.append( readString.trim() ).append( " " );
        }
        br.close();
        } catch( Exception ee ) {
        
        }

        String strQuery = sbQuery.toString() ;

        long startTime = System.currentTimeMillis();
        // QueryFactory.create without a syntax argument uses the library's default syntax, not the
        // ARQ syntax used elsewhere in this class.
        QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(strQuery), model );
        Model resultModel = qe.execConstruct() ;
        psOut.println("testConstructQuery: " +
                    (System.currentTimeMillis() - startTime) + " ms ");

        psOut.println("testConstructQuery : " + resultModel.toString() );

        psOut.println("testConstructQuery: " +
                 (System.currentTimeMillis() - startTime) + " ms ");

        graph.close();
        oracle.dispose();
    }

    /**
     * Calls createOracleSemModel for the table and discards the result. The query itself runs
     * against an in-memory model loaded from ./tests/2-1.rdf as RDF/XML with an empty base. The
     * SELECT projects ?gkid, which the pattern never binds, so that column is empty in every
     * printed row.
     */
    public void testOpoceExecutorProlem( String jdbcurl, String user, String pass, String tableName,
                PrintStream psOut )
        throws Exception
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );

        ModelOracleSem.createOracleSemModel( oracle, tableName );

        Model m = ModelFactory.createDefaultModel() ;
        final InputStream in = FileManager.get().open( "./tests/2-1.rdf");
        m.read( in, "", "RDF/XML" );

        System.out.println("in memory model size is " + m.size() );
        in.close();
        // check m
        Query q = QueryFactory.create( " SELECT ?s ?o ?gkid  WHERE { " +
            "?s <http://publications.europa.eu/cellar/ontologies/CMROntology.owl/" +
            "1.0/owl/ontology#work_created_by_agent> ?o } " );
        QueryExecution qExec = QueryExecutionFactory.create( q, m ) ;
        try {
            int count = 0;
            ResultSet rs = qExec.execSelect() ;
            ResultSetFormatter.out(System.out, rs, q) ;
        }
        finally { qExec.close() ; } ;

        m.close();
        oracle.dispose();
    }

    public void testMultiDescribe( String jdbcurl, String user, String pass, String tableName,
            PrintStream psOut )
            throws SQLException
    {
        Oracle oracle = new Oracle( jdbcurl, user, pass );

        GraphOracleSem graph = new GraphOracleSem( oracle, tableName, false );
        ModelOracleSem model = new ModelOracleSem( graph );

        // populate
        Node subnode = NodeFactory.createURI("http://sub/a") ;
        Node pred = NodeFactory.createURI("http://pred/a") ;
        graph.add( Triple.create( subnode, pred , NodeFactory.createURI("http://obj/a")) ) ;
        graph.add( Triple.create( subnode, pred , NodeFactory.createURI("http://obj/ayyy")) ) ;

        String strQuery = " DESCRIBE <http://sub/a> ";

        for( int i = 1; i <= 3; i++ ) {
            QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(strQuery), model );
            Model resultModel = qe.execDescribe() ;
            psOut.println("testDescribe 1: " + resultModel.toString() );
            qe.close();
        }

        graph.close();
        oracle.dispose();

    }

    /**
     * Main method for customized execution.
     */
    public static void main( String [] argv )
    throws Exception
    {
        // idx walks argv, and each option block consumes its arguments in a fixed order. The
        // blocks are separate ifs, not else-ifs. After one runs, the next tests argv[idx], which
        // then points at that block's last argument (for example the useS2S value) and normally
        // matches no option. An empty argv or a missing argument throws
        // ArrayIndexOutOfBoundsException, which is caught below.
        int idx = 0 ;

        TestAdditional dt = new TestAdditional();

        // In this method the property only triggers a debug line on standard error.
        String semProp = System.getProperty( "oracle.spatial.rdf.client.jena.useOracleStageGenerator" );

        if( "true".equalsIgnoreCase( semProp ) ) {
            System.err.println(" [DEBUG] useOracleStageGenerator is true" );
        }

        try {

            // Arguments: url user pass table file s2s. s2s is true only for the text "true", in
            // any case.
            if( ("-testSeqSparqlQueries").equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String filename = argv[idx];
                idx++ ;

                boolean useS2S = "true".equalsIgnoreCase( argv[idx] ) ;

                dt.testSeqSparqlQueries( url, user, pass, tableName, filename, useS2S,
                            System.err );
            }

            if( ("-testSeqSparqlQueriesBV").equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String filename = argv[idx];
                idx++ ;
                boolean useS2S = "true".equalsIgnoreCase( argv[idx] ) ;

                dt.testSeqSparqlQueriesBV( url, user, pass, tableName, filename, useS2S,
                            System.err );
            }

            if( ("-testSeqSparqlQueriesBVMC").equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String filename = argv[idx];
                idx++ ;
                boolean useS2S = "true".equalsIgnoreCase( argv[idx] ) ;

                dt.testSeqSparqlQueriesBVMC( url, user, pass, tableName, filename, useS2S,
                            System.err );
            }

            // Arguments: url user pass table file prefixTable indexTable inputEncoding
            // outputEncoding.
            if( "-testPrepareBulkGreek".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String filename = argv[idx];
                idx++ ;
                String graphPrefixTable = argv[idx] ;
                idx++ ;
                String graphIndexTable = argv[idx];
                idx++ ;
                String inputEncoding = argv[idx] ;
                idx++ ;
                String outputEncoding = argv[idx] ;
                dt.testPrepareBulkGreek( url, user, pass, tableName, filename,
                        graphPrefixTable, graphIndexTable, inputEncoding, outputEncoding,
                        System.err );
            }

            // Takes the same arguments as -testSeqSparqlQueries. It first removes each registered
            // query engine factory whose class name starts with
            // oracle.spatial.rdf.client.jena.QueryEngine, so the benchmark then runs through the
            // remaining engines.
            if( "-testUnregister".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String filename = argv[idx];
                idx++ ;
                boolean useS2S = "true".equalsIgnoreCase( argv[idx] ) ;

                // Class.forName initialises GraphOracleSem, running its static initialisers before
                // the registry is read.
                Class cls = Class.forName( "oracle.spatial.rdf.client.jena.GraphOracleSem" );

                List fs = QueryEngineRegistry.get().factories();

                for( int ii = 0; ii < fs.size(); ii++ ) {
                    String engineClassName = ((QueryEngineFactory)fs.get(ii) ).getClass().getName() ;
                    if( engineClassName.startsWith("oracle.spatial.rdf.client.jena.QueryEngine") ) {
                        System.err.println("unregister : " + engineClassName);
                        QueryEngineRegistry.removeFactory((QueryEngineFactory)fs.get(ii));
                    }
                    // Every factory in the list is printed, including one just removed.
                    System.err.println("listQEF : " + ((QueryEngineFactory)fs.get(ii) ).getClass().getName() );
                }

                dt.testSeqSparqlQueries( url, user, pass, tableName, filename,
                        useS2S,  System.err );
            }

            // -console url user pass starts an interactive loop that reads one command per line
            // from standard input; 'help' lists the commands.
            if( "-console".equalsIgnoreCase( argv[idx] ) ) {
                //
                // Console

                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];

                // Two connections: oracle serves the graphs the console opens, while oracleMgt
                // supplies the connection for the query-management table and the progress monitor.
                Oracle oracle = new Oracle( url, user, pass );

                Oracle oracleMgt = new Oracle( url, user, pass );
                OracleConnection conn =
                    oracleMgt.getConnection();

                // The management table must exist before the insert statement below is prepared
                // against it.
                OracleQueryMgtServlet.createTableIfAbsent( conn );

                // Prepared once and reused for every stop request. persistRequest binds a query id
                // to its single placeholder, and the row time comes from SYSDATE.
                PreparedStatement preparedStmt =
                    conn.prepareStatement( "INSERT INTO " +
                            OracleQueryMgtServlet.getTableName() +
                            "(QID, CREATION_TIME) VALUES(?,SYSDATE)" );

                InputStreamReader isr = new InputStreamReader(System.in);
                // The same reader is handed to each InputGetter. While a query runs, the main loop
                // waits in join and does not read, so only one thread reads from it at a time.
                BufferedReader brk = new BufferedReader( isr );
                String cs = null ;
                long startTime = System.currentTimeMillis();
                long startFreeMemory = Runtime.getRuntime().freeMemory();
                long startTotalMemory = Runtime.getRuntime().totalMemory();
                PrintStream psErr = System.err ;
                // Reference point for the timer command; it moves forward each time timer is used.
                long lastTime = startTime ;
                GraphOracleSem g = null ;
                ModelOracleSem mg = null ;
                QueryExecution qexec = null ;

                // semantic network analyst
                SemNetworkAnalyst sna = null ;

                DatasetGraphOracleSem dsg = null ;
                org.apache.jena.query.Dataset ds = null ;

                // Console state kept across commands: the result-dump flag, output file, hint,
                // timeout, thread handles and query id counter.
                boolean bDumpQueryResults = true ;
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss Z"
                 );
                // After trimming, ',' has length 1, so every qf query gets an ORACLE_SEM_HT_NS
                // prefix even before sh is used.
                String queryHint = "," ;

                String outputFileName = "sem_console.output";
                // Opened at start-up, so sem_console.output in the working directory is truncated
                // whenever the console starts.
                Writer fwQueryOutput = new BufferedWriter( new FileWriter(outputFileName) );
                // Sent as the timeout option of each qf query; the t command reports it in
                // seconds.
                int defaultTimeout=100;
                Thread tXX = null ;
                Thread txx2 = null ;
                // Incremented before each qf run, so the first query gets id 1. The id goes into
                // the query options and, on stop, into the management table.
                long qid = 0;

                psErr.println("Default time out is " + defaultTimeout );
                psErr.println("Start the query monitor");

                // set up the query progress monitor
                OracleQueryProgressMonitor.getInstance().startMonitor();
                OracleQueryProgressMonitor.getInstance().setConnection( conn );

                // Each iteration handles one line, and every command is tested by its own if. An
                // exception from any command is printed by the catch at the bottom, and the loop
                // continues.
                while( true ) {
                    try {
                    System.currentTimeMillis();
                    System.out.print( "sem_console " + (System.currentTimeMillis() - startTime) +
                            " ms> ");
                    System.out.flush();

                    String s = brk.readLine();
                    // End of input is treated as quit, so piping a file of commands into the
                    // console also closes the models and connections.
                    if( s == null ) s = "quit" ;
                    System.out.println("Command ... " + s );
                    if( "quit".equals(s.trim().toLowerCase()) ) {
                        System.out.println("closing...");
                        // Closes the current graph, model and dataset before leaving the loop; the
                        // connections are released after it.
                        closeLastModel( g, mg, dsg, ds );
                        break;
                    }

                    if( "help".equals(s.trim().toLowerCase()) ) {
                        psErr.println( "Help ...." );
                        psErr.println( "  c    -- for create and establish a semantic model. e.g.  c model_name " );
                        psErr.println( "  cmr  -- for create and establish a semantic model. e.g.  cmr model_name model2 owlprime" );
                        psErr.println( "  dgos -- create a dataset graph used for querying named graphs and handling quads" ) ;
                        psErr.println( "  qf   -- for running queries. e.g.  qf sparql_query_file_name ");
                        psErr.println( "  o    -- set true if we need to dump out results. e.g.  o true ");
                        psErr.println( "  of   -- set output file name. e.g.  of sem_console.output" );
                        psErr.println( "  no   -- do not output query result to file" );
                        psErr.println( "  sh   -- set hint. e.g. sh ALL_BGP_HASH,ALL_ORDERED,NO_PUSH_VALUE," );
                        psErr.println( "                  e.g. sh USE_NL(?v) " );
                        psErr.println( "  s    -- get size of the base graph. " );
                        psErr.println( "  sna  -- create a semantic network analyst. e.g. sna true|false [limit]");
                        psErr.println( "  sp   -- shortest path between two resources. e.g. sp timeout_ms start end " );
                        psErr.println( "  timer-- start a timer");
                        psErr.println( "  t    -- set timeout. When t is zero, there is no time out. e.g. t 1000 ");
                        psErr.println( "  l    -- set log level. e.g. l debug|info|error" );
                        psErr.println( "  dop  -- dop for GraphOracleSem, DatasetGraphOracleSem" );
                        psErr.println( "  sdop -- session query dop for Oracle" );
                        psErr.println( "  help -- print this help output" );
                        psErr.println( "  quit -- exit the console and close all connections" );
                    }

                    // The memory figures use the baseline from start-up, or the one reset by the
                    // most recent pc command.
                    if( "status".equals( s.trim().toLowerCase() ) ) {
                        long endTime = System.currentTimeMillis();
                        long endFreeMemory = Runtime.getRuntime().freeMemory();
                        long endTotalMemory = Runtime.getRuntime().totalMemory();
                        psErr.println(" time (ms) = " +
                                (endTime - startTime) +
                                ", memoryDiff = " +
                                (startFreeMemory - endFreeMemory) +
                                ", maxDiff = " +
                                (startTotalMemory - endTotalMemory));
                        psErr.flush() ;
                    }

                    // words[0] is the command. Extra spaces produce empty words, and an argument
                    // that is missing but read by index throws, which the outer catch reports.
                    String [] words = s.split(" ");
                    int nw = words.length ;

                    // Any second word other than "true" turns dumping off; 'o' on its own only
                    // prints the current flag.
                    if( "o".equalsIgnoreCase( words[0] ) ) {
                        if( nw >= 2 ) {
                            if( "true".equalsIgnoreCase( words[1] ) ) bDumpQueryResults = true ;
                            else bDumpQueryResults = false ;
                        }
                        psErr.println( "Flag to output query results is set to " +
                                            (Boolean.toString( bDumpQueryResults ))
                                       );
                    }

                    // After no, results go nowhere until of opens a new file.
                    if( "no".equalsIgnoreCase( words[0] ) ) {
                        fwQueryOutput.flush();
                        fwQueryOutput.close();
                        fwQueryOutput = null ;
                        psErr.println( "Do not output query results" );
                    }

                    if( "of".equalsIgnoreCase( words[0] ) ) {

                        if( nw >= 2 ) {
                            try {
                                // The new writer is opened before the old one is closed, so a file
                                // that cannot be opened leaves the current output in place.
                                Writer fwTemp = new BufferedWriter(
                                    new FileWriter( words[1] )
                                );
                                if( fwQueryOutput != null ) {
                                    fwQueryOutput.flush();
                                    fwQueryOutput.close();
                                }
                                fwQueryOutput = fwTemp ;
                                outputFileName = words[1] ;
                            } catch( Throwable tt ) {
                                psErr.println("Exception in changing output file name " + tt.getMessage() );
                            }
                        }

                        if( fwQueryOutput == null ) {
                            psErr.println("No query results will be written to a file" );
                        }
                        else {
                            psErr.println( "Current output file name is " + outputFileName );
                        }
                   }

                    // Prints the time since the previous timer command, or since console start for
                    // the first one, then resets the reference point.
                    if( "timer".equalsIgnoreCase( words[0] ) ) {
                        long xx = System.currentTimeMillis();
                        psErr.println("Elapsed time in ms is " + (xx - lastTime ) );
                        lastTime = xx ;
                    }

                    // Only words[1] is taken, so a hint list must contain no spaces. 'sh
                    // USE_NL(?v)' replaces the default ','.
                    if( "sh".equalsIgnoreCase( words[0] ) ) {
                        if( nw >= 2 ) {
                            queryHint = words[1] ;
                        }
                        psErr.println("Current hint is '" + queryHint + "'" );
                    }

                    // A value that is not an integer leaves the timeout as it was. 0 or a negative
                    // value drops the timeout option from later queries, because qf adds it only
                    // when defaultTimeout > 0.
                    if( "t".equalsIgnoreCase( words[0] ) ) {
                        if( nw >= 2 ) {
                            try {
                                defaultTimeout = Integer.parseInt( words[1] );
                            } catch( Throwable tt ) {
                                ;
                            }

                        }

                        psErr.println("Current timeout is " +
                                        Integer.toString(defaultTimeout)
                                        + " s" ) ;
                    }

                    // s, sna and dgos all need a graph opened by c or cmr; continue skips the
                    // remaining command checks for the line.
                    if( "s".equalsIgnoreCase( words[0] ) ) {
                        if( g == null ) {
                            System.err.println("No model created yet. Try the 'c' command");
                            continue ;
                        }

                        psErr.println("graph size is " + g.getSize()) ;
                    }

                    if( "sna".equalsIgnoreCase( words[0] ) ) {
                        if( g == null ) {
                            System.err.println("No model created yet. Try the 'c' command");
                            continue ;
                        }

                        // Directed unless the second word is "false"; limit 0 unless a third word
                        // parses as a long. Missing words fall back to these defaults through the
                        // caught exceptions.
                        boolean bDirected = true ;
                        try {
                            bDirected = (!"false".equalsIgnoreCase( words[1] ));
                        } catch( Throwable tx ) {
                        }

                        long limit = 0 ;
                        try {
                            limit = Long.parseLong(words[2]);
                        } catch( Throwable tx ) {
                        }

                        psErr.println("Start creating a SemNetworkAnalyst instance. Directed= " +
                                Boolean.toString(bDirected) + ", limit is set to " + Long.toString(limit) );

                        // Kept in sna for the sp and wc commands, which report an error until it
                        // is set.
                        sna = SemNetworkAnalyst.getInstance( g, bDirected, limit ) ;
                    }

                    // Builds a dataset over the current graph, only once per graph. While ds is
                    // set, qf queries run against the dataset instead of the model; c and cmr
                    // discard it.
                    if( "dgos".equalsIgnoreCase( words[0] ) ) {
                        if( g == null ) {
                            System.err.println("No model created yet. Try the 'c' command");
                            continue ;
                        }

                        if( dsg != null ) {
                            System.err.println("Dataset for this model already exists.");
                            continue ;
                        }

                        psErr.println("Start creating a DatasetGraphOracleSem instance. ");

                        dsg = DatasetGraphOracleSem.createFrom(g);
                        ds = DatasetFactory.create( dsg );
                    }

                    if( "sp".equalsIgnoreCase( words[0] ) ) {
                        if( sna == null ) {
                            System.err.println("No SemNetworkAnalyst created yet. Try the 'sna' command");
                            continue;
                        }

                        // The timeout defaults to 0 when words[1] is missing or not a number.
                        // words[2] and words[3], the start and end IRIs, are required.
                        long timeoutSP = 0 ;
                        try {
                            timeoutSP = Long.parseLong(words[1]);
                        } catch( Throwable tt ) {
                        }

                        String spStart = words[2] ;
                        String spEnd = words[3] ;
                        Node n1 = NodeFactory.createURI( spStart );
                        Node n2 = NodeFactory.createURI( spEnd );

                        psErr.println("Shortest path start point is " + n1 );
                        psErr.println("Shortest path end point is   " + n2 );
                        psErr.flush();

                        long tStart = System.currentTimeMillis() ;
                        Node [] nodes = sna.shortestPathDijkstra( n1, n2, timeoutSP ) ;
                        Test.printNodeArray( nodes, psErr );
                        psErr.println("Shortest path analysis is done in " + (System.currentTimeMillis() - tStart) );

                        // Draw portion of a node network
                        long nIdSP1 = sna.getNodeID( n1 );
                        long nIdSP2 = sna.getNodeID( n2 );

                        // Named from the two node ids: ids 42 and 57 give sp_42_57.dot in the
                        // working directory.
                        String outputfilenameGraphDraw = "sp_" + nIdSP1 + "_" + nIdSP2 + ".dot";

                        FileWriter fwDraw = new FileWriter( outputfilenameGraphDraw );
                        sna.buildSurroundingSubGraph( nodes, fwDraw );
                        fwDraw.close();

                        psErr.println("Shortest path generated in file " + outputfilenameGraphDraw  );
                    }

                    // wc timeout start [cost] finds paths from the start node within the cost,
                    // which is 1.0 when missing or unparsable. It prints each path and draws them
                    // all into one dot file; node id 42 with cost 2.5 gives wc_42_cost_2.5.dot.
                    if( "wc".equalsIgnoreCase( words[0] ) ) {
                         if( sna == null ) {
                             System.err.println("No SemNetworkAnalyst created yet. Try the 'sna' command");
                             continue;
                         }

                         long timeoutSP = 0 ;
                         try {
                             timeoutSP = Long.parseLong(words[1]);
                         } catch( Throwable tt ) {
                         }

                        String wcCostString = words[2] ;

                        double wcCost = 1.0 ;
                        try {
                            wcCost = Double.parseDouble( words[3]) ;
                        } catch( Throwable tt ) {
                        }
                        Node n1 = NodeFactory.createURI( wcCostString );
                        psErr.println("Within cost start point is " + n1 + " , cost is " + wcCost );
                        psErr.flush(); 

                        long tStart = System.currentTimeMillis() ;
                        Node [][] nodes = sna.withinCost( n1, wcCost, timeoutSP );
                        psErr.println("Within cost analysis is done in " +
                                        (System.currentTimeMillis() - tStart) );
                        if( nodes != null && nodes.length > 0 ) {
                            for( int ii=0; ii < nodes.length; ii++ ) {
                                psErr.println( "Starting with Path " + ( 1 + ii ) );
                                Test.printNodeArray( nodes[ii], psErr);
                            }
                        }

                        long nIdSP1 = sna.getNodeID( n1 );
                        String outputFileNameWc = "wc_" + nIdSP1 +
                                            "_cost_" + wcCost + ".dot";
                        FileWriter fwDraw = new FileWriter( outputFileNameWc );
                        Model markedModel = ModelFactory.createDefaultModel() ;
                        // The prefix and suffix wrap all the paths in one drawing. markedModel is
                        // threaded through the calls, each receiving the model returned by the
                        // previous one. When nodes is null, the file is created but left empty.
                        if( nodes != null ) {
                            sna.buildSurroundingSubGraphPrefix( fwDraw );
                            for( int ii = 0; ii < nodes.length; ii++ ) {
                                markedModel = sna.buildSurroundingSubGraph( nodes[ii], markedModel, fwDraw, true );
                            }
                            sna.buildSurroundingSubGraphSuffix( fwDraw );
                        }
                        fwDraw.close();
                        psErr.println("Within cost generated in file " + outputFileNameWc  );
                    }

                    // c name closes the current graph, model and dataset and opens a plain graph
                    // and model on the named table. dsg and ds are reset here because
                    // closeLastModel receives copies of the references and cannot clear these
                    // variables.
                    if( nw >= 2 && "c".equalsIgnoreCase( words[0] ) ) {
                        closeLastModel( g, mg, dsg, ds );
                        dsg = null ;
                        ds = null ;
                        g = new GraphOracleSem( oracle, words[1]);
                        mg = new ModelOracleSem( g );
                        psErr.println("model name is " + g.getModelName()) ;
                    }

                    // E.g. cmr model_name model2 owlprime
                    // --- model name, attached models, then rulebases
                    if( nw >= 2 && "cmr".equalsIgnoreCase( words[0] ) ) {
                        closeLastModel( g, mg, dsg, ds );
                        dsg = null ;
                        ds = null ;

                        String modelName = words[1];
                        List<String> lstModelAlias = new ArrayList<String>();
                        List<String> lstRulebaseNames = new ArrayList<String>();
                        // Words after the model name are attached models up to the first of
                        // owlprime, rdfs, owlsif or owl2rl (any case). That word and every word
                        // after it are rulebases. For 'cmr m1 m2 m3 owlprime x', the attached
                        // models are m2 and m3, and the rulebases are owlprime and x.
                        int ii = 2 ;
                        for(; ii < nw ; ii++ ) {
                            if( !"owlprime".equalsIgnoreCase(words[ii]) &&
                                !"rdfs".equalsIgnoreCase(words[ii] ) &&
                                !"owlsif".equalsIgnoreCase(words[ii] ) &&
                                !"owl2rl".equalsIgnoreCase(words[ii] )) {
                                lstModelAlias.add( words[ii] ) ;
                                psErr.println( "attach model " + words[ii] );
                                continue ;
                            }
                            else {
                                break;
                            }
                        }

                        for( ; ii < nw; ii++ ) {
                            lstRulebaseNames.add( words[ii] );
                            psErr.println( "attach rb " + words[ii] ) ;
                        }

                        String [] attachedModelNames = (String[])lstModelAlias.toArray(new String[]{});
                        String [] rbs = (String[])lstRulebaseNames.toArray(new String[]{});

                        psErr.println("attach model size " + attachedModelNames.length );
                        psErr.println("attach rb    size " + rbs.length );

                        // NO_UPDATE and ALLOW_QUERY_INCOMPLETE are fixed here, whatever models and
                        // rulebases were given.
                        Attachment attachment = Attachment.createInstance(
                                attachedModelNames,
                                rbs,
                                InferenceMaintenanceMode.NO_UPDATE,
                                QueryOptions.ALLOW_QUERY_INCOMPLETE
                             );
                        g = new GraphOracleSem( oracle, words[1], attachment, true );
                        mg = new ModelOracleSem( g );
                        psErr.println("model name is " + g.getModelName()) ;
                    }

                    // Matches any first word containing "qf", so option letters can be packed into
                    // it, as in qfs2scc or qfmc. words[1] is the query file, and an optional third
                    // word "nocount" skips execution.
                    if( nw >= 2 && words[0].toLowerCase().indexOf("qf") >= 0 ) {
                        if( g == null ) {
                            System.err.println("No model created yet. Try the 'c' command");
                            continue ;
                        }

                        String outputFileName1 = words[1] ;
                        BufferedInputStream bis = new BufferedInputStream(
                            new FileInputStream( words[1] )
                        );
                        BufferedReader brRead = new BufferedReader(new InputStreamReader( bis ));
                        String strInput = null ;
                        StringBuffer sbQuery = new StringBuffer();
                        while( (strInput = brRead.readLine()) != null ) {
                            sbQuery.append( strInput.trim() ).append( " " );
                        }
                        brRead.close();

                        qid++ ;
                        psErr.println("Query execution ID is " + qid);

                        // Each nested call adds one option when its test is true, working from the
                        // innermost call outward. The order is qid first, then timeout,
                        // result_cache, midtier_cache, s2s, proj_all_ids, gen_exe_plan,
                        // plan_after_exe, allow_dup, the degree values and finally the ods values.
                        // Every test is a substring search in the lower-cased command word, so
                        // qfcc adds result_cache. Each option ends with a comma, giving fragments
                        // such as qid=3,,timeout=100,.
                        String finalQuery = modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString( modifyQueryString(
                         sbQuery.toString(),
                         true,
                         "qid=" + qid + ","   ),
                         defaultTimeout > 0,
                         "timeout="+defaultTimeout+"," ),  // timeout
                         words[0].toLowerCase().indexOf("cc") >= 0,
                         "result_cache," ),  // result cache
                         words[0].toLowerCase().indexOf("mc") >= 0,
                         "midtier_cache=t," ), // midtier cache enabled...
                         words[0].toLowerCase().indexOf("s2s") >= 0,
                         "s2s," ),   // s2s
                         words[0].toLowerCase().indexOf("pja") >= 0,
                         "proj_all_ids,"  ), // proj all
                         words[0].toLowerCase().indexOf("gep") >= 0,
                         "gen_exe_plan," ), // gen exe plan
                         words[0].toLowerCase().indexOf("pae") >= 0,
                         "plan_after_exe," ), // plan after exe
                         words[0].toLowerCase().indexOf("ad") >= 0,
                         "allow_dup=t," ), // allow dup
                         words[0].toLowerCase().indexOf("d16") >= 0,
                         "degree=16," ), // dop 16
                         words[0].toLowerCase().indexOf("d24") >= 0,
                         "degree=24," ), // dop 24
                         words[0].toLowerCase().indexOf("d32") >= 0,
                         "degree=32," ), // dop 32
                         words[0].toLowerCase().indexOf("d48") >= 0,
                         "degree=48," ), // dop 48
                         words[0].toLowerCase().indexOf("d64") >= 0,
                         "degree=64," ), // dop 64
                         words[0].toLowerCase().indexOf("d72") >= 0,
                         "degree=72," ), // dop 72
                         words[0].toLowerCase().indexOf("d96") >= 0,
                         "degree=96," ), // dop 96
                         words[0].toLowerCase().indexOf("d128") >= 0,
                         "degree=128," ), // dop 128
                         words[0].toLowerCase().indexOf("d256") >= 0,
                         "degree=256," ), // dop 256
                         words[0].toLowerCase().indexOf("d512") >= 0,
                         "degree=512," ), // dop 512
                         words[0].toLowerCase().indexOf("d1024") >= 0,
                         "degree=1024," ), // dop 1024
                         words[0].toLowerCase().indexOf("d2048") >= 0,
                         "degree=2048," ), // dop 2048
                         words[0].toLowerCase().indexOf("d4096") >= 0,
                         "degree=4096," ), // dop 4096
                         words[0].toLowerCase().indexOf("d8192") >= 0,
                         "degree=8192," ), // dop 8192
                         words[0].toLowerCase().indexOf("d0") >= 0,
                         "degree=0," ), // dop 0
                         words[0].toLowerCase().indexOf("d1") >= 0,
                         "degree=1," ), // dop 1
                         words[0].toLowerCase().indexOf("d2") >= 0,
                         "degree=2," ), // dop 2
                         words[0].toLowerCase().indexOf("d3") >= 0,
                         "degree=3," ), // dop 3
                         words[0].toLowerCase().indexOf("d4") >= 0,
                         "degree=4," ), // dop 4
                         words[0].toLowerCase().indexOf("d5") >= 0,
                         "degree=5," ), // dop 5
                         words[0].toLowerCase().indexOf("d6") >= 0,
                         "degree=6," ), // dop 6
                         words[0].toLowerCase().indexOf("d7") >= 0,
                         "degree=7," ), // dop 7
                         words[0].toLowerCase().indexOf("d8") >= 0,
                         "degree=8," ), // dop 8
                         words[0].toLowerCase().indexOf("d9") >= 0,
                         "degree=9," ), // dop 9
                         words[0].toLowerCase().indexOf("o0") >= 0,
                         "ods=0," ), // ods
                         words[0].toLowerCase().indexOf("o1") >= 0,
                         "ods=1," ), // ods
                         words[0].toLowerCase().indexOf("o2") >= 0,
                         "ods=2," ), // ods
                         words[0].toLowerCase().indexOf("o3") >= 0,
                         "ods=3," ), // ods
                         words[0].toLowerCase().indexOf("o4") >= 0,
                         "ods=4," ), // ods
                         words[0].toLowerCase().indexOf("o5") >= 0,
                         "ods=5," ), // ods
                         words[0].toLowerCase().indexOf("o6") >= 0,
                         "ods=6," ), // ods
                         words[0].toLowerCase().indexOf("o7") >= 0,
                         "ods=7," ), // ods
                         words[0].toLowerCase().indexOf("o8") >= 0,
                         "ods=8," ), // ods
                         words[0].toLowerCase().indexOf("o9") >= 0,
                         "ods=9," )  // ods

                         ;


                        // Applied after all the options, so the hint goes into its own
                        // ORACLE_SEM_HT_NS prefix.
                        if( queryHint != null && queryHint.trim().length()>0 ) {
                            psErr.println("Set a hint ..." );
                            finalQuery = modifyQueryHint( finalQuery, true, queryHint );
                        }

                        psErr.println("Query string: " + finalQuery);

                        long tStart = System.currentTimeMillis();

                        // Also we can get a dataset executor directly
                        if( ds != null ) {
                            qexec = QueryExecutionFactory.create( QueryFactory.create( finalQuery, Syntax.syntaxARQ ), ds );
                        }
                        else {
                            qexec = QueryExecutionFactory.create( QueryFactory.create( finalQuery, Syntax.syntaxARQ ), mg );
                        }

                         // With nocount, the execution is created but not run, and it stays open
                         // in qexec because the finally below belongs only to the else branch. A
                         // later count command then runs it and closes it.
                         if( nw >= 3 && "nocount".equalsIgnoreCase( words[2]) ) {
                            psErr.println("Skip count");
                        }
                        else try {

                            // The header names the query file and start time, followed by the
                            // final query text, so each block of results in the file can be
                            // matched to its query.
                            if( bDumpQueryResults && fwQueryOutput != null ) {
                                fwQueryOutput.write(
                                    "\nStart executing the following query in file " +
                                    outputFileName1 +
                                    " . Start time is  " 
                                ) ;
                                fwQueryOutput.write( dateFormat.format( new Date(tStart) ) );
                                fwQueryOutput.write("\n");
                                fwQueryOutput.write( finalQuery );
                                fwQueryOutput.write("\n");
                            }

                            boolean bUseMonitor = true;
                            try {
                            // The executor thread runs the query while the input thread reads stop
                            // or wait from the console reader. Both hold ig, whose done flag the
                            // executor sets as its last step.
                            InputGetter ig = new InputGetter(brk, psErr);
                            QueryExecutor qe = new QueryExecutor(qexec, psErr, bDumpQueryResults, fwQueryOutput, ig);
                            Thread txx = new Thread(qe, qe.getName());
                            psErr.println("Query execution thread started");
                            psErr.flush();
                            txx.start();

                            if (bUseMonitor) {
                                Thread txxx = new Thread(ig, ig.getName() );
                                psErr.println("Monitor thread (for stopping long running query) started");
                                psErr.flush();
                                txxx.start();
                                // Polls every 300 ms; join(300) returns early once the input
                                // thread has ended, for example after stop. Stop is tested first,
                                // so it wins if both conditions hold in the same pass.
                                while (true) {
                                    txxx.join(300);
                                    if( ig.getStop() ) {
                                        // The query id is inserted into the management table and
                                        // committed. txx.join then blocks until the executor
                                        // thread ends.
                                        persistRequest( preparedStmt, conn, qid );
                                        psErr.println("Stop entered. Note down in the database. Wait for query to be aborted.");
                                        psErr.flush();
                                        txx.join();
                                        break;
                                    }
                                    // The executor sets the done flag as its final step, so
                                    // interrupting it is harmless. The input thread is either
                                    // polling or sleeping after 'wait', and the interrupt ends
                                    // either loop.
                                    if (ig.getQueryDone()) {
                                        psErr.println("Query done.");
                                        psErr.flush();
                                        try {
                                            txx.interrupt();
                                        } catch (Throwable ttt) {
                                            ;
                                        }
                                        try {
                                            txxx.interrupt();
                                        } catch (Throwable ttt) {
                                            ;
                                        }
                                        break;
                                    }
                                } 
                            }
                            else {
                                txx.join();
                            }
                            } catch( Throwable tx1 ) {
                                psErr.println("Exception in query execution " + tx1.toString());
                            }

                            try { 
                            if( bDumpQueryResults && fwQueryOutput != null ) {
                                fwQueryOutput.flush();
                            }
                            } catch( Throwable ttt ) {
                                psErr.println("Exception in writing out query results" + ttt.getMessage() ) ;
                            }

                        } finally {
                            // qexec is cleared after closing, so count cannot pick up a finished
                            // execution.
                            if( qexec != null ) qexec.close();
                            qexec = null ;
                        }
                    }

                    // count runs the execution left open by 'qf file nocount', counts its
                    // solutions, prints the time, and closes it. With no such execution it prints
                    // "No query execution".
                    if( 1 <= nw && "count".equalsIgnoreCase( words[0] ) ) {
                        if( qexec == null ) {
                            System.err.println("No query execution");
                            continue ;
                        }
                        ResultSetFormatter rsf = null ;
                        int count = 0;
                        long tStart = System.currentTimeMillis();
                        try {
                            ResultSet rs = qexec.execSelect();
                            while( rs.hasNext() ) {
                                QuerySolution qrs = rs.nextSolution();
                                count++;
                            }
                            long tEnd = System.currentTimeMillis();
                            psErr.println("total matches = " + count + " in " +
                                (tEnd-tStart) + " (ms)" );
                        } finally {
                            if( qexec != null ) qexec.close();
                            qexec = null ;
                        }
                    }

                    // sdop n sets the session query degree on the graph's connection; a missing or
                    // non-numeric n is ignored without a message.
                    if( 1 <= nw && "sdop".equalsIgnoreCase( words[0] ) ) {
                        if( g == null ) {
                            System.err.println("No model yet");
                            continue ;
                        }
                        try {
                            int dop = Integer.parseInt( words[1] ) ;
                            g.getOracle().setSessionQueryDOP(dop);
                            psErr.println("new session dop is set to " + dop );
                        } catch( Throwable tt ) {
                            ;
                        }
                    }

                    // dop n sets the graph's degree. Without a valid number it sets the current
                    // value again, so 'dop' on its own only prints it.
                    if( 1 <= nw && "dop".equalsIgnoreCase( words[0] ) ) {
                        if( g == null ) {
                            System.err.println("No model yet");
                            continue ;
                        }
                        psErr.println( "current dop = " + g.getDOP() ) ;

                        int dop = g.getDOP() ;
                        try {
                            dop = Integer.parseInt( words[1] ) ;
                        } catch( Throwable tt ) {
                            ;
                        }

                        g.setDOP( dop );
                        psErr.println("new dop is set to " + g.getDOP() );
                    }

                    // pc [threads] fills the midtier cache from the dataset if one exists,
                    // otherwise from the graph, and prints cache stats before and after. It
                    // overwrites the console's memory baseline, so later status output measures
                    // memory from the start of the last pc.
                    if( 1 <= nw && "pc".equalsIgnoreCase( words[0] )  ) {
                        if( g == null ) {
                            System.err.println("No model yet");
                            continue ;
                        }
						startFreeMemory = Runtime.getRuntime().freeMemory();
						startTotalMemory = Runtime.getRuntime().totalMemory();
						long tStart = System.currentTimeMillis();
						psErr.println("start free mem " + startFreeMemory );
						psErr.println("start total mem " + startTotalMemory );

                        MidtierCache mc = MidtierCache.getInstance() ;
                        StringWriter sw = new StringWriter();
                        mc.printStats( new PrintWriter(sw) ) ;
                        psErr.println("before populating cache, stats are " + sw.toString() );

                        int numThreads = 0 ;
                        // Any exception in this try leads to the no-argument populateCache call: a
                        // missing thread count, a non-numeric one, or a failure inside
                        // populateCache(numThreads) itself.
                        try {
                            numThreads = Integer.parseInt( words[1] );
                            psErr.println( "use number of threads " + numThreads );
                            if( dsg != null ) {
                                dsg.populateCache( numThreads );
                            }
                            else {
                                g.populateCache( numThreads );
                            }
                        } catch( Throwable tt ) {
                            psErr.println( "use default number of threads "  );
                            if( dsg != null ) {
                                dsg.populateCache();
                            }
                            else {
                                g.populateCache();
                            }
                        }

                        StringWriter sw2 = new StringWriter();
                        mc.printStats( new PrintWriter(sw2) ) ;
                        psErr.println("After populating cache, stats are " + sw2.toString() );


                        long tEnd = System.currentTimeMillis();
						psErr.println("pc in " +
									(tEnd-tStart) + " (ms)" );

						long endFreeMemory = Runtime.getRuntime().freeMemory();
						long endTotalMemory = Runtime.getRuntime().totalMemory();
						psErr.println("pc memoryDiff = " +
							(startFreeMemory - endFreeMemory) +
							", maxDiff = " +
							(startTotalMemory - endTotalMemory));
                    }

                    } catch( Throwable tx ) {
                        tx.printStackTrace();
                    }
                } // end while
                // Cleanup after quit: the monitor is stopped, then the output writer, insert
                // statement and both connections are closed, each in its own try so one failure
                // does not skip the rest.
                OracleQueryProgressMonitor.getInstance().stopMonitor();
                if( fwQueryOutput != null ) {
                    try { fwQueryOutput.close(); } catch( Exception ee ) { }
                }
                try { preparedStmt.close(); } catch( Exception ee ) { }
                try {
                    oracleMgt.dispose();
                } catch( Exception ee ) {
                }
                try {
                    oracle.dispose();
                } catch( Exception ee ) {
                }
                System.out.println("done");
            } // end interactive console

            // Arguments: url user pass table queryFile.
            if( "-testConstructQuery".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;
                idx++ ;
                String query =  argv[idx] ;

                dt.testConstructQuery( url, user, pass, tableName, query, System.err );
            }

            // This option and the ones below take url, user, pass and table, in that order, and
            // send their output to standard error.
            if( "-testOpoceExecutorProlem".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testOpoceExecutorProlem( url, user, pass, tableName, System.err );
            }

            if( "-testBug11738702".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testBug11738702( url, user, pass, tableName, System.err );
            }

            if( "-testReification".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testReification( url, user, pass, tableName, System.err );
            }

            if( "-testJenaAdapterCount".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testJenaAdapterCount( url, user, pass, tableName, System.err );
            }

            if( "-testOraclePool".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testOraclePool( url, user, pass, tableName, System.err );
            }

            if( "-testOntModelAndInf".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testOntModelAndInf( url, user, pass, tableName, System.err );
            }

            if( "-testMultiDescribe".equalsIgnoreCase( argv[idx] ) ) {
                idx++ ;

                String url = argv[idx];
                idx++ ;
                String user = argv[idx];
                idx++ ;
                String pass = argv[idx];
                idx++ ;
                String tableName = argv[idx] ;

                dt.testMultiDescribe( url, user, pass, tableName, System.err );
            }

        }
        catch ( ArrayIndexOutOfBoundsException aioobe ) {
            // Missing arguments end main here. They are logged only at debug level, so the process
            // exits without a visible message.
            log.debug( "main: ", aioobe );
        }
        catch ( RuntimeException re ) {
            // Other exceptions propagate unchanged, so an uncaught one ends the program with its
            // stack trace.
            throw re;
        }
        catch ( Exception e ) {
            throw e;
        }
    }

    /**
     * Closes the graph, then the model built on it, then the dataset, each in its own try so a
     * failing close does not stop the others. Java passes references by value, so callers must
     * clear their own variables, as the c and cmr commands do.
     */
    private static void closeLastModel( GraphOracleSem g,
        ModelOracleSem mg,
        DatasetGraphOracleSem dsg,
        Dataset ds ) {
        if( g != null ) {
            try { g.close(); g = null ; } catch( Throwable tt ) { ; }
        }
        if( mg != null ) {
            try { mg.close(); mg = null ; } catch( Throwable tt ) { ; }
        }
        closeLastDataset( dsg, ds );
    }

    /**
     * Closes the dataset graph first, then the Dataset wrapping it, ignoring failures from either.
     */
    private static void closeLastDataset(
            DatasetGraphOracleSem dsg,
            Dataset ds )
    {
        if( dsg != null ) {
            try { dsg.close(); dsg = null ; } catch( Throwable tt ) { ; }
        }
        if( ds != null ) {
            try { ds.close(); ds = null ; } catch( Throwable tt ) { ; }
        }
    }

    /**
     * Prints every solution; the counting, XML switch and stats come from the four-argument form.
     */
    void runQuery(Query query, Model model, PrintStream out) {
        runQuery(query, model, out, true);
    }

    /**
     * Runs a SELECT and writes the whole result as SPARQL XML to out. Rows are not counted, so
     * reportStats receives -1 as the row count.
     */
    void runQueryOutputXML(Query query, Model model, PrintStream out) {
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        int solutions = 0;

        if (log.isDebugEnabled()) {
            log.debug("\n\nrunQueryOutputXML: start with query = " + query);
        }

        QueryExecution qexec = QueryExecutionFactory.create(query, model);
        try {
            ResultSet rs = qexec.execSelect();
            ResultSetFormatter.outputAsXML(out, rs);
        } finally {
            if (qexec != null) {
                qexec.close();
            }
        }

        reportStats(startTime, startFreeMemory, startTotalMemory, -1, "runQuery", out);

        log.debug("runQueryOutputXML: done");
    }

    /**
     * Runs a SELECT, closes the execution in finally, and reports time and memory. If the system
     * property outputXML is set to any value, results are written as XML and the row count stays
     * 0. Otherwise every solution is read and counted, and printed when printSolutions is true.
     */
    void runQuery(Query query, Model model, PrintStream out, boolean printSolutions) {
        long startTime = System.currentTimeMillis();
        long startFreeMemory = Runtime.getRuntime().freeMemory();
        long startTotalMemory = Runtime.getRuntime().totalMemory();
        int solutions = 0;

        if (log.isDebugEnabled()) {
            log.debug("\n\nrunQuery: start with query = " + query);
        }

        QueryExecution qexec = QueryExecutionFactory.create(query, model);
        try {
            ResultSet rs = qexec.execSelect();
            if (System.getProperty("outputXML") != null) {
                ResultSetFormatter.outputAsXML(out, rs);
            } else {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    if (printSolutions) {
                        out.println("runQuery: soln " + qs);
                    }
                    solutions++;
                }
            }            
        } finally {
            if (qexec != null) {
                qexec.close();
            }
        }

        reportStats(startTime, startFreeMemory, startTotalMemory, solutions, "runQuery", out);
        log.debug("runQuery new : done");
    }

    /**
     * Prints the row count and the time and memory change since the given baseline. memoryDiff is
     * start free minus end free, positive when free memory dropped: 500,000,000 at start and
     * 300,000,000 at end gives 200000000. maxDiff is start total minus end total, so a heap that
     * grew gives a negative number. Garbage collection moves both figures, so they vary between
     * runs.
     */
    void reportStats(long startTime, long startFreeMemory,
            long startTotalMemory, int rows, String action, PrintStream out) {
        long endTime = System.currentTimeMillis();
        long endFreeMemory = Runtime.getRuntime().freeMemory();
        long endTotalMemory = Runtime.getRuntime().totalMemory();
        out.println(action + ": stats, rows = " + rows);
        out.println(action + ": stats [VOLATILE] time (ms) = "
                + (endTime - startTime)
                + ", memoryDiff = " + (startFreeMemory - endFreeMemory)
                + ", maxDiff = " + (startTotalMemory - endTotalMemory));
        out.flush();
    }

    /**
     * Thread for executing query.
     */
    static class QueryExecutor implements Runnable
    {
        /**
         * Set by the constructor: the execution to run, the stream for progress lines, whether and
         * where to write results, and the InputGetter to signal when finished.
         */
        QueryExecution qexec ;
        PrintStream psOut ;
        boolean bDumpQueryResults ;
        Writer fwQueryOutput ;
        InputGetter ig ;

        /**
         * Runs the execution and writes each solution to the output file when dumping is on. It
         * prints the match count and elapsed time, appends a summary line with the end time and
         * free memory to the file, and finally sets the shared done flag. count is the number of
         * solutions, or 1 for a CONSTRUCT query.
         */
        public void run() {
            int count = 0 ;
            // A formatter local to this thread; SimpleDateFormat is not thread-safe, and the
            // console thread has its own.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss Z"
            );

            if( psOut != null ) {
                psOut.println("QueryExecutor: start executing ...");
                psOut.flush();
            }
            ResultSet rs = null ;
            // Taken before execSelect, so the reported time covers starting the query as well as
            // reading every row.
            long tStart = System.currentTimeMillis() ;
            try {
                rs = qexec.execSelect();
            } catch( Throwable tx ) {
                // A CONSTRUCT query is recognised only by this phrase in the exception message, at
                // an index above 0. Any other execSelect failure is printed and leaves rs null, so
                // the run reports 0 matches.
                if( tx.getMessage() != null && tx.getMessage()
                      .indexOf("from a CONSTRUCT query") > 0
                     )
                {
                    psOut.println("It is a CONSTRUCT query ...");
                    try {
                       // Runs the same execution as CONSTRUCT and writes the whole result model's
                       // toString to the output file; any failure here is printed and the run
                       // continues.
                       Model mx = qexec.execConstruct();
                       fwQueryOutput.write( mx.toString() ) ;
                    } catch( Throwable txx2 ) {
                        psOut.println("output construct results error " + txx2);
                    }
                    psOut.println("CONSTRUCT query done");
                    count = 1 ; // indicate it is a CONSTRUCT query
                    rs = null ;
                }
                else {
                    psOut.println("QueryExecutor: execution failed " + tx);
                }
            }
            if( psOut != null ) {
                psOut.println("QueryExecutor: done executing ...");
                psOut.flush();
            }

            // Rows are read here, after "done executing" has been printed, so the elapsed time
            // printed below includes this iteration.
            while( rs != null && rs.hasNext() ) {
                QuerySolution qs = rs.nextSolution();

                // Each solution is written on its own line; a write failure is printed and
                // counting goes on.
                if( this.bDumpQueryResults && this.fwQueryOutput != null ) {
                    try {
                        this.fwQueryOutput.write("\n");
                        this.fwQueryOutput.write( qs.toString() );
                    } catch( Throwable txx ) {
                        psOut.println("Exception in output results " + txx);
                    }
                }

                count++;
            }
            long tEnd = System.currentTimeMillis();

            psOut.println(
                "total matches = " + count +
                " in " + (tEnd - tStart) + " (ms)"
            );

            // The summary reads, for example, "Query done at <date>, total matches = 3 in 120
            // (ms), free memory <bytes>", and the writer is flushed so the line reaches the file
            // before the console continues.
            if( this.bDumpQueryResults && this.fwQueryOutput != null ) {
                try {
                    this.fwQueryOutput.write("\nQuery done at " );
                    this.fwQueryOutput.write( dateFormat.format( new Date(tEnd) ) );
                    this.fwQueryOutput.write("" +
                    ", total matches = " + count +
                            " in " + (tEnd - tStart) + " (ms)" );
                    this.fwQueryOutput.write(", free memory " +
                            Long.toString( Runtime.getRuntime().freeMemory() ));
                    this.fwQueryOutput.write("\n" );
                    this.fwQueryOutput.flush();
                } catch( Throwable txx ) {
                    psOut.println("Exception in output results " + txx);
                }
            }

            // Both the input thread's loop and the console's polling loop wait for this flag.
            ig.setQueryDone( true );
        }

        public QueryExecutor(QueryExecution qexec,
                             PrintStream psOut,
                             boolean bDumpQueryResults,
                             Writer fwQueryOutput,
                             InputGetter ig )
        {
            this.ig = ig ;
            this.qexec = qexec ;
            this.psOut = psOut ;
            this.bDumpQueryResults = bDumpQueryResults ;
            this.fwQueryOutput = fwQueryOutput ;
        }


        /**
         * Used as the thread name when the console starts the executor.
         */
        public String getName() {
            return "query_executor_" ;
        }
    }

    /**
     * Reads input from STDIN while a query is running.
     */
    static class InputGetter implements Runnable
    {
        /**
         * Written by the executor thread and read by this thread and the console thread, so both
         * accessors are synchronized to make the change visible across threads.
         */
        private boolean m_bQueryDone = false ;
        public synchronized void setQueryDone( boolean q ) {
            m_bQueryDone = q ;
        }

        public synchronized boolean getQueryDone() {
            return m_bQueryDone ;
        }

        /**
         * Loops until the query is done. Each pass prints a prompt and waits for input without
         * blocking. 'stop' sets bStop and ends the loop; 'wait' sleeps until interrupted. Any
         * other line, or a read error, repeats the prompt.
         */
        public void run() {

            while( !getQueryDone() ) {
                if( psOut != null ) {
                    psOut.println("We are now waiting for the query to finish. Type in 'stop' to kill the query");
                }

                String s = null ;
                try {
                    // Poll so that this thread does not stay blocked in readLine once the query is done.
                    while( !br.ready() && !getQueryDone() ) Thread.sleep( 100 );
                    // Done is checked again here, so a line typed after completion stays in the
                    // reader for the console's next readLine.
                    if( !getQueryDone() ) s = br.readLine() ;
                } catch( Throwable tt ) {
                    ;
                }
                if( s != null && "stop".equalsIgnoreCase( s.trim() ) ) {
                    // The console thread reads this through getStop on its next poll and then
                    // records the stop request.
                    bStop = true ;
                    break;
                }
                if( s != null && "wait".equalsIgnoreCase( s.trim() ) ) {
                    psOut.println("wait for query to finish ...");
                    // After 'wait' the thread stops prompting and sleeps until the console
                    // interrupts it once the query is done.
                    try {
                        while( true ) Thread.sleep(1000);
                    } catch( InterruptedException ixx ) {
                        break;
                    }
                }
            }

            if( psOut != null ) {
                psOut.println("input getter done.");
            }
        }

        /**
         * bStop is set only by this thread; br is the console's own reader, shared with it.
         */
        boolean bStop = false ;
        PrintStream psOut = null ;
        BufferedReader br = null ;
        boolean getStop() {
            return bStop ;
        }

        public InputGetter( BufferedReader brIn, PrintStream ps ) {
            this.br = brIn ;
            this.psOut = ps ;
        }

        public String getName() {
            return "inputGetter" ;
        }
    }

    /**
     * Binds the query id to the insert's single placeholder, runs the insert, and commits on the
     * management connection so the row is visible to other database sessions.
     */
    private static void persistRequest(
            PreparedStatement preparedStmt,
            OracleConnection conn,
            long qid )
            throws SQLException
    {
        preparedStmt.setLong(1, qid );
        preparedStmt.executeUpdate();
        conn.commit();
    }
}
