package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

/**
* This class is used for some testing only.
* 
* @deprecated
*/
@Deprecated
public class Test
{
  static SimpleLog log;


  static
  {
    Test.log = SimpleLog.getLog(Test.class);
  }


  /**
   * Loads the file straight from disk through the dataset's bulk path, without parsing it in
   * memory first.
   */
  public void testLoadRealNG(String conn, String user, String passwd,
                           String modelName, String fname,
                           String baseURI, String lang,
                           String tspace, PrintStream out,
                           int mode)
    throws SQLException, IOException
  {
    out.println("testLoadReal: start");
    Oracle oracle = new Oracle(conn, user, passwd);

    long startTime = System.currentTimeMillis();
    long initMem = Runtime.getRuntime().freeMemory();
    long startTotalMem = Runtime.getRuntime().totalMemory();

    ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, modelName);
    GraphOracleSem graph = model.getGraph();
    DatasetGraphOracleSem dsg = DatasetGraphOracleSem.createFrom(graph);

    // A failure to drop the index is only logged, so the load and the rebuild after it still run.
    try {
      graph.dropApplicationTableIndex();
    } catch (SQLException e) {
      log.warn("testLoadReal: ", e);
    }

    long loadStart = System.currentTimeMillis();
    // Only modes other than 0 and 1 load anything here. With mode 0 or 1 the index is still
    // dropped and rebuilt and the stats are still reported, but no triples are added.
    if( mode != 0 && mode != 1 ) {
      out.println("testLoadReal: start bulk load");
    	InputStream in = new FileInputStream(fname);
    	// prepareBulk must run before completeBulk; the size is printed only after both have
    	// finished.
    	dsg.prepareBulk(in, baseURI, lang, tspace, "no_flags", null, null, false);
    	dsg.completeBulk(null, null);
      out.println("testLoadReal: end size " + model.size());
    }

    graph.rebuildApplicationTableIndex();
    out.println("testLoadReal: elapsed time (sec): " +
                (System.currentTimeMillis() - loadStart)/1000);

    reportStats(startTime, initMem, startTotalMem, 0, "testLoadReal: ", out);

    model.close();
    oracle.dispose();
    out.println("testLoadReal: done");

  }


  /**
   * Parses the file fully into a memory model, then writes it to the Oracle model: mode 0 adds
   * incrementally, mode 1 in batch, any other value in bulk.
   */
  public void testLoadReal(String conn, String user, String passwd,
                           String modelName, String fname,
                           String baseURI, String lang,
                           String tspace, PrintStream out,
                           int mode)
            throws SQLException, IOException
  {
    out.println("testLoadReal: start");
      Oracle oracle = new Oracle(conn, user, passwd);

      long startTime = System.currentTimeMillis();
      long initMem = Runtime.getRuntime().freeMemory();
      long startTotalMem = Runtime.getRuntime().totalMemory();

      Model m = ModelFactory.createDefaultModel();
      InputStream in =
          new BufferedInputStream(new FileInputStream(fname));
      // The reader uses the platform default charset; lang selects the Jena parser.
      m.read(new InputStreamReader(in), baseURI, lang);

      in.close();

      ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, modelName);
      GraphOracleSem graph = model.getGraph();

      try {
        graph.dropApplicationTableIndex();
      } catch (SQLException e) {
        log.warn("testLoadReal: ", e);
      }

      // loadStart excludes parsing the file into memory, while startTime, used by reportStats,
      // includes it.
      long loadStart = System.currentTimeMillis();
      if( mode == 0 ) {
        out.println("testLoadReal: start incremental");
        model.add(m);
        out.println("testLoadReal: end size " + model.size());
      } else if( mode == 1 ) {
        out.println("testLoadReal: start batch load");
        // Batch and bulk both take every triple of the in-memory model through GraphUtil.findAll;
        // they differ only in the handler call.
        graph.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( m.getGraph() ), tspace );
        out.println("testLoadReal: end size " + model.size());
      } else {
        out.println("testLoadReal: start bulk load");
        graph.getBulkUpdateHandler().addInBulk( GraphUtil.findAll( m.getGraph() ), tspace );
        out.println("testLoadReal: end size " + model.size());
      }

      graph.rebuildApplicationTableIndex();
      out.println("testLoadReal: elapsed time (sec): " +
          (System.currentTimeMillis() - loadStart)/1000);

      reportStats(startTime, initMem, startTotalMem, 0, "testLoadReal: ", out);

      model.close();
      oracle.dispose();
      out.println("testLoadReal: done");

  }

  /**
   * Times four phases against graphName: reading a file into it, building an OWL model from it in
   * memory, adding 1000 subclasses, and writing everything back in batch.
   */
  public void testUthTrial2BatchRealOntology(String conn, String user, String passwd,
      String graphName, String modelFile, String tspace, PrintStream out)
          throws SQLException, IOException
{
    out.println("testUthTrial2BatchRealOntology: start");
    Oracle oracle = new Oracle(conn, user, passwd);
    String ns = "http://uth/";
    long t0 = System.currentTimeMillis();
    long initMem = Runtime.getRuntime().freeMemory();
    long startTotalMem = Runtime.getRuntime().totalMemory();

    // This fixed count, not m.size(), is what reportStats receives for the in-memory and
    // write-back phases.
    int BASE1 = 23000;

    Model m = ModelOracleSem.createOracleSemModel( oracle, graphName );

    BufferedInputStream in =
      new BufferedInputStream(new FileInputStream(modelFile));
    // With no language given, Jena reads the stream as RDF/XML, resolving relative URIs against
    // the empty base.
    m.read( new InputStreamReader(in), "" );

    // m.size() is a long and is narrowed to int for reportStats.
    reportStats( t0, initMem, startTotalMem, (int)m.size(), "testUthTrial2BatchRealOntology: 1 graph", out );

    m.close();

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    OntModel base = OntologyUtils.createInMemOwlModel( oracle, graphName );

    reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2BatchRealOntology: done in mem", out );

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    OntClass ontClass = base.createClass(ns + "#OraTest");

    // Adds subclasses 0..999 under one class, matching the count of 1000 passed to reportStats.
    for (int j = 0; j < 1000; j++)
    {
      Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
      ontClass.addSubClass(res);
    }

    reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2BatchRealOntology: done add ontModel", out );

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    // This reopens the same named model, so the in-memory additions are written back to graphName.
    Model vm = ModelOracleSem.createOracleSemModel( oracle, graphName );
    GraphOracleSem vmg = (GraphOracleSem)vm.getGraph();

    // A failed drop is silently ignored here and the batch load continues.
    try { vmg.dropApplicationTableIndex(); } catch (SQLException ignore) { };

    vmg.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( base.getGraph() ), tspace );

    // The index is rebuilt only after the batch insert has finished.
    vmg.rebuildApplicationTableIndex();

    reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2BatchRealOntology: done add to Oracle model", out );

    vm.close();
    oracle.dispose();
    out.println("testUthTrial2BatchRealOntology: done");

  }

    
    /**
     * Same phases as testUthTrial2, but with 23000 generated classes and a batch write-back.
     */
    public void testUthTrial2Batch(String conn, String user, String passwd,
				   String graphName, PrintStream out)
      throws SQLException, IOException
    {
      out.println("testUthTrial2Batch: start");
	Oracle oracle = new Oracle(conn, user, passwd);
	String ns = "http://uth/";

	long t0 = System.currentTimeMillis();
	long initMem = Runtime.getRuntime().freeMemory();
	long startTotalMem = Runtime.getRuntime().totalMemory();

	int BASE1 = 23000;

	Model m = ModelOracleSem.createOracleSemModel(oracle, graphName);
	Resource _base = m.createResource(ns+"#OraTest").addProperty(RDF.type, RDFS.Class);

	// The range 1..BASE1 is inclusive and each resource adds two triples, so with 23000 this
	// writes 2*23000 + 1 = 46001 triples, counting the one for _base.
	for (int j = 1; j <= BASE1; j++)
	{
	    Resource res = m.createResource(ns+"#OraTestBase"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class).addProperty(RDFS.subClassOf, _base);
	}

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: 1 graph", out );

	m.close();

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntModel base = OntologyUtils.createInMemOwlModel(oracle, graphName);

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: done in mem", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntClass ontClass = base.createClass(ns + "#OraTest");

	for (int j = 0; j < 1000; j++)
	{
	    Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
	    ontClass.addSubClass(res);
	}

	reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2Batch: done add ontModel", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	m = ModelOracleSem.createOracleSemModel(oracle, graphName);
        GraphOracleSem gr = (GraphOracleSem)m.getGraph();
	// This drop is not wrapped in a try, so an SQLException here ends the method before the load,
	// unlike the other loaders.
	gr.dropApplicationTableIndex();

        // The tablespace is the literal "SYSAUX" here, not a parameter.
        gr.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( base.getGraph() ), "SYSAUX" );

	gr.rebuildApplicationTableIndex();

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: done add to Oracle model", out );

	m.close();
	oracle.dispose();
	out.println("testUthTrial2Batch: done");
    }





    
    /**
     * Times generating 8000 subclasses in Oracle, building an OWL model from them in memory,
     * adding 1000 more, and writing back with Model.add.
     */
    public void testUthTrial2(String conn, String user, String passwd,
			      String graphName,
			      PrintStream out)
	throws SQLException, IOException
    {
      out.println("testUthTrial2: start");
	Oracle oracle = new Oracle(conn, user, passwd);
	String ns = "http://uth/";
	long t0 = System.currentTimeMillis();
	long initMem = Runtime.getRuntime().freeMemory();
	long startTotalMem = Runtime.getRuntime().totalMemory();

	int BASE1 = 8000;

	Model m = ModelOracleSem.createOracleSemModel(oracle, graphName);

	Resource _base = m.createResource(ns+"#OraTest").addProperty(RDF.type, RDFS.Class);

	// With BASE1 = 8000 this writes 2*8000 + 1 = 16001 triples.
	for (int j = 1; j <= BASE1; j++)
	{
	    Resource res = m.createResource(ns+"#OraTestBase"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class).addProperty(RDFS.subClassOf, _base);
	}

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: 1 graph", out );

	m.close();

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntModel base = OntologyUtils.createInMemOwlModel(oracle, graphName);

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: done in mem", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntClass ontClass = base.createClass(ns + "#OraTest");

	for (int j = 0; j < 1000; j++)
	{
	    Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
	    ontClass.addSubClass(res);
	}

	reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2: done add ontModel", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	m = ModelOracleSem.createOracleSemModel(oracle, graphName);
	((GraphOracleSem)m.getGraph()).dropApplicationTableIndex();
	// This uses the incremental Model.add path; testUthTrial2Batch does the same step through
	// addInBatch.
	m.add(base);
	((GraphOracleSem)m.getGraph()).rebuildApplicationTableIndex();

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: done add to Oracle model", out );

	m.close();
	oracle.dispose();
	out.println("testUthTrial2: done");
    }




    /**
     * Adds one triple, then queries with a literal in the subject and predicate positions to show
     * how find handles them.
     */
    public void testIllQueries(String conn, String user, String passwd,
			       String graphName,
			       PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName);

	Node s = Node.createURI("http://sub/a");
	Node p = Node.createURI("http://pred/a");
	Node o = Node.createLiteral("test");

	graph.add(Triple.create(s,p,o));

	ExtendedIterator eit = graph.find(Triple.ANY);
	out.println("testIllQueries: query = "+Triple.ANY);
	// hasNext is checked first so that "no match" is printed only when the iterator is empty.
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}
	out.println("testIllQueries: query done");

	// Query with a literal in subject position
	eit = graph.find(o,p,s);
	out.println("testIllQueries: query = "+o+", "+p+", "+s);
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}

	// Query with a literal in predicate position
	eit = graph.find(s,o,p);
	out.println("testIllQueries: query = "+s+", "+o+", "+p);
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}

	graph.close();
        oracle.dispose();
    }

    public void testLongLiterals(String conn, String user, String passwd,
				 String graphName,
				 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName);

	Node s = Node.createURI("http://sub/a");
	Node p = Node.createURI("http://pred/a");
	StringBuffer lstr = new StringBuffer();
	lstr.append("[start");
	// The literal is "[start" followed by ",0" through ",3999" and then "end]", which is 18900
	// characters.
	for (int i = 0; i < 4000; i++) {
	    lstr.append(","+i);
	}
	lstr.append("end]");
	Node o = Node.createLiteral(lstr.toString());
	Triple t = Triple.create(s,p,o);
	graph.add(t);

	ExtendedIterator eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: part1 "+shorten(eit.next().toString(),100,100));
	}

	lstr = new StringBuffer();
	lstr.append("start");
	// This gives "start,0,...,3899end", 18398 characters. Being typed xsd:string and lacking the
	// brackets, it is a different object from the first literal, so both triples are present
	// afterwards.
	for (int i = 0; i < 3900; i++) {
	    lstr.append(","+i);
	}
	lstr.append("end");
	Triple t2 = Triple.create(s,p,Node.createLiteral(lstr.toString(),null,new BaseDatatype(XSD.xstring.getURI())));
	graph.add(t2);

	eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: part2 "+shorten(eit.next().toString(),100,100));
	}

	graph.delete(t);
	eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: after remove "+shorten(eit.next().toString(),100,100));
	}

	graph.delete(t2);
	eit = graph.find(Triple.ANY);
	// "no more matches" appears only if the graph holds no other triples besides t and t2.
	if( !eit.hasNext() ) {
	    out.println("testLongLiterals: after remove second, no more matches");
	}
	while (eit.hasNext()) {
	    out.println("testLongLiterals: after remove second "+shorten(eit.next().toString(),100,100));
	}
	
	graph.close();
        oracle.dispose();
	
    }

    /**
     * Prints the row counts and cost sum from GraphStats without changing the model.
     */
    public void checkup( String conn, String user, String passwd,
			 String graphName,
			 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        GraphStats gs = new GraphStats(graph);
        gs.checkup();

        out.println("getNumRowsInModelView   "+gs.getNumRowsInModelView());
        out.println("getSumOfCostInModelView "+gs.getSumOfCostInModelView());
        out.println("getNumRowsInAppTable    "+gs.getNumRowsInAppTable());

	graph.close();
        oracle.dispose();
	
    }

    /**
     * Prints the same stats as checkup, then removes both the model and its application table.
     */
    public void checkupAndDrop( String conn, String user, String passwd,
			 String graphName,
			 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        GraphStats gs = new GraphStats(graph);
        gs.checkup();

        out.println("getNumRowsInModelView   "+gs.getNumRowsInModelView());
        out.println("getSumOfCostInModelView "+gs.getSumOfCostInModelView());
        out.println("getNumRowsInAppTable    "+gs.getNumRowsInAppTable());

        // The table name is read while the graph is still open. The model is dropped through
        // sem_apis before the table it is defined over is dropped.
        String applicationTbl = graph.getApplicationTableName();
	graph.close();

        oracle.executeCall("begin sem_apis.DROP_RDF_MODEL(?); end;", graphName);
        oracle.executeSQL( "drop table "+applicationTbl ); 

        oracle.dispose();
	
    }


    public void testRdfMatchOverJdbc( String conn, String user, String passwd,
                 String graphName,
                 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        // add a triple between two blank nodes
        Node bnode1 = Node.createAnon( AnonId.create("_:MyBN1") );
        graph.add( Triple.create( bnode1,
                                  Node.createURI("http://pred/a"),
                                  Node.createAnon( AnonId.create("_:MyBN2") ) ) );

        populateGraph( graph );

        int graphID = graph.getModelID();
        graph.close();
        oracle.dispose();

        // query the blank node directly through SDO_RDF_MATCH over plain JDBC
        OracleDataSource ods = new OracleDataSource();
        ods.setURL( conn );
        // This is a separate JDBC connection, opened after the Oracle wrapper has been disposed.
        Connection connInThisTest = (OracleConnection)ods.getConnection( user, passwd );

        StringBuffer query = new StringBuffer();

        // Uses the same blank node label that was stored through the graph above.
        String rdfValueBNode = ((new OracleTranslator())).encodeBNode( bnode1.getBlankNodeLabel() );

        query.append("select p, o from table(sdo_rdf_match('(" );
        // The subject is built as "<_:m" + model ID + "m" + the encoded label minus its first two
        // characters + ">". With graphID 5 it starts "<_:m5m". The model ID is read before the
        // graph is closed because it is needed here.
        query.append( "<_:m" ).append( "" + graphID ).append("m").append( rdfValueBNode.substring(2) ).append(">" );
        query.append( " ?p ?o)', sdo_rdf_models('").append(graphName).append("'), null,null,null))" );

        out.println( "testRdfMatchOverJdbc: query = " + query.toString() );

        // i runs from 0 to 50 inclusive, so the query executes 51 times on the same connection.
        for( int i=0; i<=50; i++ ) {
            java.sql.ResultSet rs = null;
            PreparedStatement ps = null;
            ps = connInThisTest.prepareStatement( query.toString() );
            rs = ps.executeQuery();
            out.println( "testRdfMatchOverJdbc: repeat " + i );
            while( rs.next() ) out.println( "soln: " + rs.getObject(1).toString() + ", " + rs.getObject(2).toString() );
            rs.close();
            ps.close();
        } 

        out.println( "Second batch" );

        // For values whose o$RDFVTYP is 'BLN', the decode rebuilds a "_:" label from the text
        // after the first 'm' at or beyond character 4. For example, "_:m37mXYZ" becomes "_:XYZ".
        // The subject and the model name in this query are fixed literals, not graphName.
        String query2 = " SELECT  o$RDFVTYP, o$RDFLTYP, o$RDFLANG, o$RDFCLOB, " +
                " decode(o$RDFVTYP, 'BLN', ('_:'||substr(o,instr(o,'m',4)+1)), o) " +
                " o FROM TABLE (  sdo_rdf_match( " +
                "'(<_:m37mORABNENC3P8H22H25HC350a701958E1168882a40058E45E7fcd>  <http://www.w3.org/2002/07/owl#onProperty> ?o )' , " +
                "sdo_rdf_models('TEST5'), null, null,null))";


        out.println( "testRdfMatchOverJdbc: query " + query2 );

        for( int i=0; i<=50; i++ ) {
            java.sql.ResultSet rs = null;
            PreparedStatement ps = null;
            ps = connInThisTest.prepareStatement( query2 );
            rs = ps.executeQuery();
            out.println( "testRdfMatchOverJdbc: repeat " + i );
            while( rs.next() ) {
                out.println( "testRdfMatchOverJdbc: found next! " );
                out.println( "soln: " + rs.getObject(1) );
                out.print( ", " + rs.getObject(2) );
            }
            rs.close();
            ps.close();
        } 

        connInThisTest.close();


    }


    public void testBulkUpdateHandlerBL(String conn, String user, String passwd,
                                        String graphName, String modelFile,
                                        PrintStream out)
            throws SQLException, IOException
    {
        Oracle oracle = new Oracle(conn, user, passwd);

        GraphOracleSem gos = new GraphOracleSem(oracle, graphName, false);
        // The graph is wrapped in a Model so that runQuery can execute SPARQL over it.
        ModelOracleSem mos = new ModelOracleSem( gos );

        Model m = ModelFactory.createDefaultModel();
        InputStream in =
          new BufferedInputStream(new FileInputStream(modelFile));
        m.read(new InputStreamReader(in), "");
        in.close();

        // Use BulkUpdateHandler to load M in batch
        gos.getBulkUpdateHandler().addInBatch(
          GraphUtil.findAll( m.getGraph() ), "SYSAUX" );

        // Returns every stored triple, so the output shows the whole loaded graph.
        String queryStr = " SELECT ?subject ?pred ?object WHERE { ?subject ?pred ?object } ";

        out.println( "testBulkUpdateHandlerBL: query after loading" );
        runQuery( QueryFactory.create(queryStr), mos, out );

        out.println("testBulkUpdateHandlerBL: done");
        
        gos.close();
        oracle.dispose();
    }

}
