package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Test driver: each method opens its own Oracle connection, builds models on it and prints results
 * and timings to the given stream.
 */
@Deprecated 
public class Test
{
    /**
     * This runs a sparql update query and show its result
     */
    public void testSparqlUpdate(String szHost, String szUsername, String szPassword, String szSid, PrintStream ps)
    throws SQLException, IOException
    {
      Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      ModelOracleSem modelMain1 =  ModelOracleSem.createOracleSemModel(oracle, szSid);

      // These publisher triples go in the default model; their subjects equal the named-graph URIs
      // added below, so ?g in the query joins on them.
      modelMain1.getGraph().add(Triple.create(Node.createURI("http://example.org/bob"), Node.createURI("http://purl.org/dc/elements/1.1/publisher"), Node.createLiteral("Bob Hacker")));
      modelMain1.getGraph().add(Triple.create(Node.createURI("http://example.org/alice"), Node.createURI("http://purl.org/dc/elements/1.1/publisher"), Node.createLiteral("alice Hacker")));

      Dataset ds = DatasetFactory.create();
      ds.setDefaultModel(modelMain1);

      // The suffixes "1" and "2" keep Bob's and Alice's triples in models separate from the main
      // one.
      ModelOracleSem modelBob =  ModelOracleSem.createOracleSemModel(oracle, szSid + "1");
      // The same triple is added to both named models, so each publisher matches two mailboxes:
      // four solutions in all (bob@example, dumb@example for Bob; alice@example, dumb@example for
      // Alice).
      Triple t = Triple.create(Node.createURI("urn:dumb"), Node.createURI("http://xmlns.com/foaf/0.1/mbox"), Node.createURI("mailto:dumb@example"));
      modelBob.getGraph().add(Triple.create(Node.createURI("urn:bob"), Node.createURI("http://xmlns.com/foaf/0.1/name"), Node.createLiteral("Bob")));
      modelBob.getGraph().add(Triple.create(Node.createURI("urn:bob"), Node.createURI("http://xmlns.com/foaf/0.1/mbox"), Node.createURI("mailto:bob@example")));
      modelBob.getGraph().add(t);

      ModelOracleSem modelAlice =  ModelOracleSem.createOracleSemModel(oracle, szSid + "2");
      modelAlice.getGraph().add(Triple.create(Node.createURI("urn:alice"), Node.createURI("http://xmlns.com/foaf/0.1/name"), Node.createLiteral("Alice")));
      modelAlice.getGraph().add(Triple.create(Node.createURI("urn:alice"), Node.createURI("http://xmlns.com/foaf/0.1/mbox"), Node.createURI("mailto:alice@example")));
      modelAlice.getGraph().add(t);

      // Query over the named graphs, selecting the publisher of each graph
      String szQuery2 = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> "
                     + " PREFIX dc: <http://purl.org/dc/elements/1.1/> "
                     + "   SELECT ?who ?g ?mbox "
                     + " FROM NAMED <http://example.org/alice> "
                     + " FROM NAMED <http://example.org/bob> "
                     + " WHERE "
                     + " { "
                     + "    ?g dc:publisher ?who . "
                     + "    GRAPH ?g { ?x foaf:mbox ?mbox } "
                     + " } ";

      Query q = null;
      QueryExecution qe = null;
      // These names must match the FROM NAMED URIs and the dc:publisher subjects, or the GRAPH
      // pattern finds nothing.
      ds.addNamedModel("http://example.org/bob", modelBob);
      ds.addNamedModel("http://example.org/alice", modelAlice);
      q = QueryFactory.create(szQuery2);
      qe = QueryExecutionFactory.create(q, ds);
      try
      {
        ResultSet rs = qe.execSelect();
        while (rs.hasNext())
        {
          QuerySolution s = rs.nextSolution();
          ps.println("soln "  + s);
        }
      }
      finally
      {
        qe.close();
      }

     String update = " PREFIX dc: <http://purl.org/dc/elements/1.1/> "
                  + " INSERT DATA "
                  + " { <http://example/book3> dc:title    \"A new book\" ; "
                  + "                          dc:creator  \"A.N.Other\" . "
                 + " }   ";

      ps.println("testSparqlUpdate: A simple update");
      // The insert goes into modelMain1, the default model, so the dump below shows the two new
      // triples next to the publisher triples.
      UpdateAction.parseExecute(update, modelMain1);

      // Null in every position matches any node, so this lists every triple in the graph.
      ExtendedIterator iter = modelMain1.getGraph().find(null,null, null);
      if (iter.hasNext())
      {
        while (iter.hasNext())
        {
          ps.println("testSparqlUpdate: soln = "  + iter.next());
        }
      }

      // The model is closed before the Oracle connection it was built on is disposed.
      modelMain1.close();
      oracle.dispose();
    }

    /**
     * This test runs a series Sparql query with each run's time spit out
     *
     */
    public void testSeriesSparqlQuery(String szHost, String szUsername,
        String szPassword, String szSid, boolean bOrdered, int nLimit,
        int nDop, int nRuns, Object[] aSparqlQuryFiles, PrintStream ps)
    throws SQLException, IOException
    {
      Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      GraphOracleSem graphMain = new GraphOracleSem(oracle, szSid);
      ModelOracleSem modelMain =  new ModelOracleSem(graphMain);

      // Loop through all the query files.
      String szQueries[] = new String[aSparqlQuryFiles.length];
      for (int n = 0; n < aSparqlQuryFiles.length; n++)
      {
        // Each element must be a String file path; anything else throws ClassCastException.
        String szQueryFile = (String)aSparqlQuryFiles[n];

        // Read in the sparql query
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(szQueryFile));
        BufferedReader rdr = new BufferedReader(new InputStreamReader(input));
        StringBuffer strb = new StringBuffer();

        try
        {
          String szLine = null;
          while ((szLine=rdr.readLine()) != null)
          {
            // Trimmed lines are joined with single spaces, so the whole query ends up on one line.
            strb.append(szLine.trim()).append(" ");
          }
          rdr.close();
          rdr = null;
          input = null;

          StringBuilder strbParams = new StringBuilder();
          if (bOrdered)
            strbParams.append("ORDERED,");

          // A dop of 0 or 1 adds no hint.
          if (nDop > 1)
            strbParams.append("dop=").append(nDop).append(",");

          // Adding ORDERED & dop hints to the query
          if (strbParams.length() == 0)
            szQueries[n] = strb.toString();
          else
          {
            szQueries[n] = strb.toString().replaceFirst("PREFIX",
              "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#"
                + strbParams.toString() + "> PREFIX ");
          }

          // LIMIT is added to the end of the query only for positive values; zero or negative
          // means no limit.
          if (nLimit > 0)
            szQueries[n] += " LIMIT " + nLimit;

          ps.print("\nQuery for file " + szQueryFile +
                " is\n==========================\n" + 
                 szQueries[n] + "\n" + "============================\n"); 

          // The flag is read again for each file, and any case of "true" turns dumping on.
          boolean bDumpResult = "true".equalsIgnoreCase(
              System.getProperty("oracle.spatial.rdf.client.jena.dumpTestResults"));
          ps.println("dumpTestResults " + Boolean.toString(bDumpResult));

          // Run the query
          for (int nRun = 0; nRun < nRuns; nRun++)
          {
            // Wall-clock time covers parsing, execution, output and any CONSTRUCT retry.
            long nBefore = System.currentTimeMillis();
            try
            {
              runQuery(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain, ps, bDumpResult);
            }
            catch(Throwable t)
            { 
              // A failure whose message holds this phrase after its first character is taken as a
              // CONSTRUCT query and run again with execConstruct; other failures are printed, and
              // the remaining runs go on.
              if (t.getMessage().indexOf("from a CONSTRUCT query") > 0)
              {
                ps.println("It is a CONSTRUCT query ...");
                // It is a CONSTRUCT query
                QueryExecution qe = null;
                try
                {
                  qe = QueryExecutionFactory.create(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain);
                  Model model = qe.execConstruct();
                  if (bDumpResult)
                    ps.println(model.toString());
                }
                catch(Throwable t2)
                {
                  ps.println("output construct results error " + t2);
                }
                finally 
                {
                  if (qe != null)
                     qe.close();
                  qe = null;
                }
                ps.println("CONSTRUCT query done");
              }
              else
              {
                ps.println("Hit exception " + t.getMessage());
              }
            }
            long nAfter = System.currentTimeMillis();
            // Run numbers are printed from 1.
            ps.println("Query elapsed [VOLATILE] time (ms) = " + (nAfter - nBefore) + ", for run " + (nRun+1));
          }
        }
        finally
        {
          rdr = null;
          input = null;
          strb = null;
        }
      }

      // The graph is closed before the connection is disposed.
      graphMain.close();
      oracle.dispose();
    }

    /**
     * This test runs a series Sparql query with each run's time spit out
     *
     * This test takes a mapping file that maps A => B (A go to B)
     * and replaces every A found in the queries by B.
     */
    public void testSeriesSparqlQueryWithInf(String szHost, String szUsername,
        String szPassword, String szSid, String szAttachModelOwners, String szAttachModels, String szURIMappingFile, boolean bOrdered, int nLimit,
        int nDop, int nRuns, Object[] aSparqlQuryFiles, PrintStream ps)
    throws SQLException, IOException
    {
      oracle.spatial.rdf.client.jena.Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      Attachment attach = null;
      // "-" means no owner list: an empty owner array with szAttachModels as the single model.
      if ("-".equalsIgnoreCase(szAttachModelOwners))
      {
        attach = Attachment.createInstance(new String[0], new String[] {szAttachModels}, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
      }
      else
      {
       attach = Attachment.createInstance(szAttachModelOwners, szAttachModels, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
      }

      // The attachment makes the graph query the attached models as well.
      GraphOracleSem graphMain = new GraphOracleSem(oracle, szSid, attach, true);
      ModelOracleSem modelMain =  new ModelOracleSem(graphMain);

      // Loop through all the query files.
      String szQueries[] = new String[aSparqlQuryFiles.length];

      // Mapping and value count map.
      Properties propMapping = new Properties();
      // Holds, for each replacement URI, the number of mapping lines naming it plus one: a URI
      // named once stores 2, twice stores 3.
      Map        mapValueCount = new HashMap();

      // Reading in the old / new of uri mapping
      Set setMappingkeys = null;
      if ((szURIMappingFile != null)
        && (szURIMappingFile.trim().length() > 0))
      {
        ps.println("start reading in the mapping");
        BufferedInputStream inputMap = new BufferedInputStream(
            new FileInputStream(szURIMappingFile));
        BufferedReader      fileReader = new BufferedReader(new InputStreamReader(inputMap)); 
        String szLine = null;
        while ((szLine = fileReader.readLine()) != null)
        {
          // Only lines containing "http" are read; their first two whitespace-separated tokens are
          // old and new URI, and fewer than two tokens throws NoSuchElementException. A repeated
          // old URI keeps its last mapping.
          int nPos = szLine.indexOf("http");
          if (nPos >= 0)
          {
            StringTokenizer strToken = new StringTokenizer(szLine, " \n\r\t"); 
            String szURIOne = strToken.nextToken();
            String szURITwo = strToken.nextToken();
            ps.println("Maintain propMapping : " + szURIOne + " ======> " + szURITwo);
            propMapping.setProperty(szURIOne, szURITwo);

            // On the first sighting the count starts at 1, then 1 is added.
            Integer nCount = (Integer)mapValueCount.get(szURITwo);
            if (nCount == null)
              nCount = new Integer(1);
            nCount = nCount + 1;
            mapValueCount.put(szURITwo, nCount);

            ps.println("Maintain dupMap : " + szURITwo + " === count ===> " + nCount);
          }
        }
        fileReader.close();

        // Get key mapping
        setMappingkeys = propMapping.keySet(); 
      }

      for (int n = 0; n < aSparqlQuryFiles.length; n++)
      {
        String szQueryFile = (String)aSparqlQuryFiles[n];

        // Read in the sparql query
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(szQueryFile));
        BufferedReader rdr = new BufferedReader(new InputStreamReader(input));
        StringBuffer strb = new StringBuffer();

        try
        {
          String szLine = null;
          while ((szLine=rdr.readLine()) != null)
          {
            strb.append(szLine.trim()).append(" ");
          }
          rdr.close();
          rdr = null;
          input = null;

          StringBuilder strbParams = new StringBuilder();
          if (bOrdered)
            strbParams.append("ORDERED,");

          if (nDop > 1)
            strbParams.append("dop=").append(nDop).append(",");

          // Adding ORDERED & dop hints to the query
          String szQueryNew = null;
          if (strbParams.length() == 0)
            szQueryNew = strb.toString();
          else
          {
            szQueryNew = strb.toString().replaceFirst("PREFIX",
              "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#"
                + strbParams.toString() + "> PREFIX ");
          }

          if (nLimit > 0)
            szQueryNew += " LIMIT " + nLimit;

          // Doing the mapping now
          if ((szURIMappingFile != null)
            && (szURIMappingFile.trim().length() > 0))
          {
            // It has mapping file to change the url 
            Iterator itKey = setMappingkeys.iterator();
            // Keys are applied in the hash order of the key set, so a new URI containing another
            // key may be rewritten again depending on that order.
            while (itKey.hasNext())
            {
              String szKey = (String)itKey.next();
              int nPos = szQueryNew.indexOf(szKey);
              if (nPos >= 0)
              {
                String szURLNew = (String)propMapping.get(szKey);
                // Literal replacement of every occurrence, not a regex.
                szQueryNew = szQueryNew.replace(szKey, szURLNew);
                ps.println("Found a match and replace it from szURI = " + szKey + " => " + szURLNew);
              }
            } 
          }

          // This sets the property for the whole JVM, and it stays set after this method returns.
          System.setProperty("oracle.spatial.rdf.client.jena.defaultUnique", "true");
          szQueries[n] = szQueryNew;

          ps.print("\nQuery for file " + szQueryFile +
                " is\n==========================\n" + 
                 szQueries[n] + "\n" + "============================\n"); 

          boolean bDumpResult = "true".equalsIgnoreCase(
              System.getProperty("oracle.spatial.rdf.client.jena.dumpTestResults"));
          ps.println("dumpTestResults " + Boolean.toString(bDumpResult));

          // Run the query
          for (int nRun = 0; nRun < nRuns; nRun++)
          {
            long nBefore = System.currentTimeMillis();
            try
            {
              // Result dumping is always requested here; bDumpResult only controls the CONSTRUCT
              // output below.
              runQuery(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain, ps, true, mapValueCount);
            }
            catch(Throwable t)
            { 
              if (t.getMessage().indexOf("from a CONSTRUCT query") > 0)
              {
                ps.println("It is a CONSTRUCT query ...");
                // It is a CONSTRUCT query
                QueryExecution qe = null;
                try
                {
                  qe = QueryExecutionFactory.create(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain);
                  Model model = qe.execConstruct();
                  if (bDumpResult)
                    ps.println(model.toString());
                }
                catch(Throwable t2)
                {
                  ps.println("output construct results error " + t2);
                }
                finally 
                {
                  if (qe != null)
                     qe.close();
                  qe = null;
                }
                ps.println("CONSTRUCT query done");
              }
              else
              {
                ps.println("Hit exception " + t.getMessage());
              }
            }
            long nAfter = System.currentTimeMillis();
            ps.println("Query elapsed [VOLATILE] time (ms) = " + (nAfter - nBefore) + ", for run " + (nRun+1));
          }
        }
        finally
        {
          rdr = null;
          input = null;
          strb = null;
        }
      }

      graphMain.close();
      oracle.dispose();
    }

}
