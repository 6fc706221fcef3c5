package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class contains a set of methods for testing various Oracle specific features
 * for RDF graphs.
 */
@Deprecated
public class Test
{

    /*
     * Tests a constrained query (with a literal in the pattern) and updates
     * the session expire time of the matched resource
     */
    public void testUthValidate(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws Exception {

        Oracle oracle = new Oracle(dbUrl, userId, password);
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        // Writes made through this Model's resources at 80 and 86 go to the same graph the query
        // reads.
        Model dummyModel = new ModelOracleSem(graph);
              
        // The id and the expiry are plain literals, so the plain "138" in the query pattern at 49
        // matches the stored id.
        graph.add(Triple.create(Node.createURI("http://z"), Node.createURI("sods://test/hasFDSessionId"), Node.createLiteral("138")));
        graph.add(Triple.create(Node.createURI("http://z"), Node.createURI("sods://test/sessionExpires"),  Node.createLiteral("4/1/09 1:35 PM")));
              
        String getSessionTok = "PREFIX sods: <sods://test/> " 
               + "SELECT ?myuid ?timeExpire WHERE {" 
               + "      ?myuid sods:hasFDSessionId \"138\"  ."
               + "      ?myuid sods:sessionExpires ?timeExpire}";
              
               Query q = QueryFactory.create(getSessionTok);
              QueryExecution qe = QueryExecutionFactory.create(q, dummyModel);
              ResultSet rs = qe.execSelect();
              
              /* if not there exit*/
              
              
              if (rs.hasNext() == false ) {
                  
              } else {
                  /* If we got hete we need to check the time to see if it's expired */
                  SimpleDateFormat formar = new SimpleDateFormat();
                  // Only the first solution is read. If several resources carry session id "138",
                  // the others are neither checked nor updated.
                  QuerySolution qs = rs.nextSolution();
                  String expireTime = qs.getLiteral("timeExpire").getString();
                  Resource myUserURI = qs.getResource("myuid");
                  // The no-argument SimpleDateFormat uses the default locale's short date and time
                  // pattern, and that pattern has to match the text stored at 47. Under a US
                  // locale, "4/1/09 1:35 PM" parses as April 1, 2009 at 13:35. Text that doesn't
                  // fit the pattern throws ParseException, which leaves this method.
                  Date d = formar.parse(expireTime);
                  
                  outStream.println("User = " + myUserURI);
                  outStream.println("ExpireTime = " + d);
                  
                  
                  // Date.after is strict, so an expiry equal to the current instant still counts
                  // as live and gets extended.
                  if (new Date().after(d)) {
                      /* session expired so nothing to update */
                      
                  } else {
                      /* Need to update session expire time */
                      myUserURI.removeAll(dummyModel.getProperty("sods://test/", "sessionExpires"));
                      
                      Date myTime = new Date();
                      // 600000 ms is ten minutes, so the new expiry is the current time plus ten
                      // minutes. Example: a current time of 1:35 PM gives 1:45 PM.
                      myTime.setTime(System.currentTimeMillis() + 600000L);
                      
                      outStream.println("user addProperty");
                      // The same formatter writes the new expiry, so the value stays in the
                      // pattern that 69 can parse on a later run. It is stored as a plain string
                      // literal, like the original at 47.
                      myUserURI.addProperty(dummyModel.createProperty("sods://test/", "sessionExpires"), formar.format(myTime));
                      outStream.println("user commit");
                      myUserURI.commit();
                      outStream.println("user done commit");
                  }
              }
        
        
    }
    
    
    /*
     * This test for rule base making sure OracleuserRules work with the rule
     * filters.
     */
    public void testUserRuleBaseWithFilter(String dbUrl, String userId, String password, String graphName, String ruleName, PrintStream outStream) throws SQLException, IOException
    {             
        Oracle oracle = new Oracle(dbUrl, userId, password);    
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        graph.add(Triple.create(Node.createURI("http://example.org/John"),
                 Node.createURI("http://purl.org/dc/elements/1.1/age"),
        Node.createLiteral("11", null, XSDDatatype.XSDinteger)));
        graph.add(Triple.create(Node.createURI("http://example.org/Mary"),
        Node.createURI("http://purl.org/dc/elements/1.1/age"),
        Node.createLiteral("22", null, XSDDatatype.XSDinteger)));
        
        graph.close();
        
        OracleUserRuleBase ms = OracleUserRuleBase.createInstance(oracle, ruleName);        
        
        // This clears an "uncle" rule left by an earlier run. If the rule is still there, the
        // catch at 145 lets the test go on with the existing one.
        ms.quietlyRemoveRule("uncle");
        
        Triple ruleBody[] = null;
        Triple ruleHead = null;
        String preFilter = null;
        
        /*
         * Including below rule in RB:
         * [uncle: (?x <http://purl.org/dc/elements/1.1/age> ?y)
         *          -> (?x rdf:type <http://adult>)] with filter y >= 18
         */
        ruleBody = new Triple[1];
        
        ruleBody[0] = Triple.create(Node.createVariable("x"), 
                                 Node.createURI("http://purl.org/dc/elements/1.1/age"),
                                 Node.createVariable("y"));
        ruleHead = Triple.create(Node.createVariable("x"), 
                              Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                              Node.createURI("http://adult"));
                                
        preFilter = "y >= 18";
        
        
        OracleUserRule innerRule = 
            OracleUserRule.createInstance("uncle", ruleBody, ruleHead, preFilter);  
        
        try {
            ms.addRule(innerRule);
        } catch (RuleAlreadyExistsException e) {
            
        }        
        ms.getAllRules();

        
        // The rule is committed before the attachment graph at 158 is built, so the inference run
        // at 160 works from the committed rule base.
        oracle.commitTransaction();
        
        // The attachment adds no extra models, uses the user rule base named ruleName, and keeps
        // the entailment updated on commit.
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 ruleName, 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem usermetag = new GraphOracleSem(oracle, graphName, a);
    
        usermetag.performInference();
        // This lists every triple visible through the attached graph after the inference run at
        // 160.
        ExtendedIterator it = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query = " + Triple.ANY);
        if(it.hasNext()) {
            while(it.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it.next());
            }
        }
        
       
        usermetag.close();
                
        // Disposing the Oracle object comes last, after every graph opened on it has been closed.
        oracle.dispose();
        
    }
    
    public void testUserRuleBase(String dbUrl, String userId, String password, String graphName, String ruleName, PrintStream outStream) throws SQLException, IOException
    {             
        Oracle oracle = new Oracle(dbUrl, userId, password);  
        
        
        outStream.println("testUserRuleBase: first try dumb stuff");
        
        OracleUserRuleBase rdfRB = 
            OracleUserRuleBase.createInstance(oracle, "RDF");
        
        outStream.println("testUserRuleBase: rdf rb = " + rdfRB.toString());
                  
              
        outStream.println("testUserRuleBase: first try dumb stuff. done.");  
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        // With these two triples, the uncle rule added at 237 matches x=z, y=e, z=y. It entails y
        // uncleOf e, and that triple should appear in the listing at 264.
        graph.add(Triple.create(Node.createURI("http://z"), 
                             Node.createURI("http://example.com/parentOf"),
                             Node.createURI("http://e")));
        
        graph.add(Triple.create(Node.createURI("http://y"), 
                             Node.createURI("http://example.com/brother"),
                             Node.createURI("http://z")));
                             
        
                             
        graph.close();
        
        OracleUserRuleBase ms = OracleUserRuleBase.createInstance(oracle, ruleName); 
        
        
        
        // Removing both rules up front clears leftovers from an earlier run against the same rule
        // base. The addRule calls then normally succeed, and RuleAlreadyExistsException covers the
        // case where a rule is still present.
        ms.quietlyRemoveRule("uncle");
        ms.quietlyRemoveRule("relative");
        
        Triple ruleBody[] = null;
        Triple ruleHead = null;
        
        /*
         * Including below rule in RB:
         * [uncle: (?x <http://example.com/parentOf> ?y), (?z <http://example.com/brother> ?x)
         *          -> (?z <http://example.com/uncleOf> ?y)]
         */
        ruleBody = new Triple[2];
        
        ruleBody[0] = Triple.create(Node.createVariable("x"), 
                                 Node.createURI("http://example.com/parentOf"),
                                 Node.createVariable("y"));
        ruleBody[1] = Triple.create(Node.createVariable("z"), 
                         Node.createURI("http://example.com/brother"),
                         Node.createVariable("x"));
        ruleHead = Triple.create(Node.createVariable("z"), 
                                 Node.createURI("http://example.com/uncleOf"),
                                 Node.createVariable("y"));
                                
        
        OracleUserRule innerRule = 
            OracleUserRule.createInstance("uncle", ruleBody, ruleHead);  
        
        try {
            ms.addRule(innerRule);
            // The rule body prints in the order it was built, parentOf first and brother second.
            // It prints only when addRule did not throw.
            TripleMatch[] ruleBodyLO = innerRule.getRuleBody();
            for(int i = 0; i < ruleBodyLO.length; i++) {
                outStream.println("testUserRuleBase: print out rulebody element " + i + " = " + ruleBodyLO[i]);
            }
        } catch (RuleAlreadyExistsException e) {
            
        }        
           
        
        oracle.commitTransaction();
        
        List ruleNames = ms.getAllRuleBaseNames();
        for(int i =0; i < ruleNames.size(); i++) {
            outStream.println("testUserRuleBase: rulename list " + (String)ruleNames.get(i));
        }
           
            
        
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 ruleName, 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem usermetag = new GraphOracleSem(oracle, graphName, a);
    
        usermetag.performInference();
        ExtendedIterator it = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query = " + Triple.ANY);
        if(it.hasNext()) {
            while(it.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it.next());
            }
        }
    
        //test remove a rule that does exist
        outStream.println("testUserRuleBase: remove rule");
        // This first removal has to succeed so that the second one throws CannotFindRuleException.
        // Reaching 278 means the second removal did not throw.
        ms.removeRule(innerRule);
        try {
            //remove the innerRule again. should fail
            ms.removeRule(innerRule);
            outStream.println("testUserRuleBase: second delete should have failed. ERROR");
        } catch (CannotFindRuleException e) {
            outStream.println("testUserRuleBase: second delete should fail. as expected");
            
        }
        
        outStream.println("testUserRuleBase: check inf status");
        // The entailment status is read after the rule is removed and before inference runs again.
        // Moving the performInference call at 293 above this check changes which status comes
        // back. The three expected codes are compared as literal numbers, and the printed message
        // is their only label.
        if(8990 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes invalid. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be invalid. ERROR");
            
        }
        
        
        usermetag.performInference();
        
        if(8988 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes valid. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be valid. ERROR");
            
        }
        
        /*
         * Including below rule in RB (reusing the rule body array):
         * [relative: (?x <http://example.com/<ruleName>/parentOf> ?y), (?z <http://example.com/<ruleName>/brother> ?x)
         *          -> (?z <http://example.com/<ruleName>/relativeOf> ?y)]
         */
        ruleBody[0] = Triple.create(Node.createVariable("x"), 
                                 Node.createURI("http://example.com/" + ruleName + "/parentOf"),
                                 Node.createVariable("y"));
        ruleBody[1] = Triple.create(Node.createVariable("z"), 
                         Node.createURI("http://example.com/" + ruleName + "/brother"),
                         Node.createVariable("x"));
        ruleHead = Triple.create(Node.createVariable("z"), 
                                 Node.createURI("http://example.com/" + ruleName + "/relativeOf"),
                                 Node.createVariable("y"));
        
        
        OracleUserRule innerRule1 = 
            OracleUserRule.createInstance("relative", ruleBody, ruleHead);          
        
        try {
            ms.addRule(innerRule1);
                      
        } catch (RuleAlreadyExistsException e) {
            
        }        
           
        
        // This check comes after adding a rule and before the performInference call at 336.
        // Running inference first would change the status this line sees.
        if(8989 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes incomp. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be incomp. ERROR");
            
        }
        
        usermetag.performInference();   
        ExtendedIterator it2 = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query (again after adding rule and rebuild entailment) = " + Triple.ANY);
        if(it2.hasNext()) {
            while(it2.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it2.next());
            }
        }
        
       
        
        ms.getAllRules();
        
        // The rule base is dropped while usermetag is still open. The second listing at 350 uses
        // the static form and is printed after the drop.
        ms.dropRuleBase();
        ruleNames = OracleUserRuleBase.getAllRuleBaseNames(oracle);
        for(int i =0; i < ruleNames.size(); i++) {
            outStream.println("testUserRuleBase: second rulename list " + (String)ruleNames.get(i));
        }
        
        // usermetag is closed before dispose at 357, which releases the shared connection.
        usermetag.close();       
        
        oracle.dispose();
        
    }
    
    public void testAnalyzeGraph(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws SQLException, IOException {

        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        
        this.populateGraph(graph);
        
        outStream.println("testAnalyzeGraph: start analyze default");
        graph.analyze();    //test normal analyze command
                
        outStream.println("testAnalyzeGraph: start customized analyze ");
        graph.analyze(5.0f, "for ALL COLUMNS SIZE AUTO");    //test customized analyze command
        
        outStream.println("testAnalyzeGraph: start customized analyze snd run ");
        // This run differs from 373 only in the option string, a fixed SIZE 128 in place of SIZE
        // AUTO.
        graph.analyze(5.0f, "for ALL COLUMNS SIZE 128");    //test customized analyze command
        
        graph.close();
        
        oracle.dispose();

    }
    
    /*
     * test the analyze method using Generic method
     */
    public void testDefaultAnalyze(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws SQLException, IOException {

        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        
        this.populateGraph(graph);
        
        outStream.println("testDefaultAnalyze: start analyze default");
        graph.analyze();    //test normal analyze command to make sure we don't mess up anything                
        outStream.println("testDefaultAnalyze: done");
        
        //let me add another graph so I can do the dop 4 test
        graph.close(); //don't need but just do it anyway.
       
        // This attachment uses the "RDFS" rule base on the same graph name that was just analysed.
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 "RDFS", 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem graph2 = new GraphOracleSem(oracle, graphName, a);
        
        // The application table index is dropped first, so the call at 412 rebuilds it from
        // nothing with degree 4.
        graph2.dropApplicationTableIndex();
        
        outStream.println("testDefaultAnalyze: start index dop 4");
        graph2.rebuildApplicationTableIndex(4);
        outStream.println("testDefaultAnalyze: done index dop 4");
        
        outStream.println("testDefaultAnalyze: start analzye dop 4");
        graph2.analyze(8.0f, " FOR ALL COLUMNS SIZE AUTO", 4);
        outStream.println("testDefaultAnalyze: done analzye dop 4");
        
        // Inference runs before analyzeInferredGraph, so there is an entailed graph for that call
        // to analyse.
        graph2.performInference();
        outStream.println("testDefaultAnalyze: start analzye inf dop 4");
        graph2.analyzeInferredGraph(8.0f, " FOR ALL COLUMNS SIZE AUTO", 4);
        outStream.println("testDefaultAnalyze: done analzye inf dop 4");
        
        graph2.close();
        
        oracle.dispose();

    }
    
    
    

    public void testCustomerMisc(String dbUrl, 
                                 String userId, 
                                 String password, 
                                 String graphName,                                
                                 PrintStream outStream) 
                                            throws SQLException, 
                                                   IOException
    {
        // Locale.setDefault changes the whole JVM and stays in force after this method returns,
        // which also affects the SimpleDateFormat used in testUthValidate.
        Locale.setDefault(new Locale("en", "US")); //set to English default
        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        Model myModel = new ModelOracleSem(graph);
        Model testModel = ModelFactory.createDefaultModel();
        long startTime = System.currentTimeMillis();
        
        outStream.println("testCustomerMisc: start");
        
        graph.add(new Triple(Node.createURI("http://sub"), 
                             Node.createURI("http://www.w3.org/2003/01/geo/wgs84_pos#long"),
                             Node.createLiteral("-5.9278863", null, XSDDatatype.XSDdouble)));
        
        // The single triple is flushed before the first query, so that query sees exactly the one
        // row it expects.
        graph.flushAdd();
        
        
        //test if the cache works. it should return just one row
        Query q = QueryFactory.create( "SELECT * WHERE {  ?subject ?predicate ?object . } " );
        ResultSetFormatter.out(outStream, QueryExecutionFactory.create(q, myModel).execSelect(), q);
        
        Triple triple2 = new Triple(Node.createURI("http://sub2"), 
                Node.createURI("http://www.w3.org/2003/01/geo/wgs84_pos#long"),
                Node.createLiteral("-5.888888", null, XSDDatatype.XSDdouble));
        
        testModel.getGraph().add(triple2);
        graph.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(testModel.getGraph()), "SYSAUX");
        
        //query again after the bulk load
        ResultSetFormatter.out(outStream, QueryExecutionFactory.create(q, myModel).execSelect(), q);
        
        long endTime = System.currentTimeMillis();
        
        // The elapsed time covers the insert, the bulk load and the two queries, and nothing after
        // them.
        outStream.println("testCustomerMisc elapsed [VOLATILE] time (ms) = " + (endTime - startTime));
        
        String queryString = "select ?s where {?s ?p ?o}";
        
        
        outStream.println("testCustomerMisc: start query with proj var");
        // Parameters.getInstance() holds process-wide switches. They stay off until 492 to 494
        // turn them back on, so any code that runs between these lines sees them off.
        Parameters.getInstance().setUseOptimizedExecutor(false);
        Parameters.getInstance().setUseOptimizedOptional(false);
        
        Model dummyModel2 = new ModelOracleSem(graph);
        
        q = QueryFactory.create(queryString, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start query without proj var");
        // The query string is the same one run at 485, so projection-variable optimisation is the
        // only setting that differs between the two runs.
        Parameters.getInstance().setProjVarOpt(false);
        q = QueryFactory.create(queryString, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        Parameters.getInstance().setProjVarOpt(true);
        Parameters.getInstance().setUseOptimizedExecutor(true);
        Parameters.getInstance().setUseOptimizedOptional(true);
        
        outStream.println("testCustomerMisc: done");
        
        outStream.println("testCustomerMisc: start testing ordered (1 pattern)");
        // The options ORDERED and PLAIN_SQL_OPT=F are carried in the fragment of the
        // ORACLE_SEM_FS_NS prefix IRI; no pattern in the query uses that prefix. The ordered cases
        // grow from 1 to 2 to 4 triple patterns and then to many.
        String queryStringExOrder2 = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
        "select ?s where {?s <http://p1> ?o}";
        
        q = QueryFactory.create(queryStringExOrder2, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (2 pattern)");
        String queryStringExOrder3 = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
        "select ?s where {?s <http://p1> ?o. ?s1 <http://p2> ?o2}";
        
        q = QueryFactory.create(queryStringExOrder3, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (4 patterns)");
        String queryStringExOrder = "PREFIX ORACLE_SEM_FS_NS: " +
                                    "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
                                    "select ?s where {?s <http://p1> ?o. ?s1 <http://p2> ?o2 . " +
                                    "         OPTIONAL {" +
                                    "              ?person <foaf:depiction> ?depiction . OPTIONAL { ?depiction ?p ?o }" +
                                    "}}";
        
        q = QueryFactory.create(queryStringExOrder, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (many patterns)");
        // This query has 16 triple patterns over 13 variables, plus filters. The two FILTERs on
        // VAR6 keep only start times after 2007-12-31T23:59:59 and before 2009-01-01T00:00:00,
        // that is, within 2008.
        queryStringExOrder = "BASE <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#> " +
        "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " + 
        "PREFIX cpr: <http://purl.org/cpr/0.85#> " +
        "PREFIX csqr: <tag:info@records.example,2008:CardiacSurgeryQualityReport#> " +
        "PREFIX cyc: <http://sw.cyc.com/2006/07/27/cyc#> " +
        "PREFIX dnode: <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#> " +
        "PREFIX owl: <http://www.w3.org/2000/07/owl#> " +
        "PREFIX ptrec: <tag:info@records.example,2007:PatientRecordTerms#> " + 
        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " + 
        "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " +
        "PREFIX ro: <http://www.obofoundry.org/ro/ro.owl#> " + 
        "PREFIX sts: <tag:info@records.example,2008:STS.2.61#> " +
        "PREFIX TemporalTerms: <tag:info@records.example,2009:TemporalTerms#> " + 
        "PREFIX time: <http://www.w3.org/2006/time#> " +
        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
        "SELECT ?VAR0 ?VAR1 ?VAR2 ?VAR3 ?VAR4 ?VAR5 ?VAR6 ?VAR7 ?VAR8 ?VAR9 ?VAR10 ?VAR11 ?VAR12 " +
        "WHERE { " + 
        "  ?VAR0 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#SurgicalProcedure_vascular_coronary_artery_bypass> . " + 
        "  ?VAR1 <http://www.w3.org/2006/time#intervalContains> ?VAR0 . " +
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR1 . " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR3 . " +
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR4 . " +
        "  ?VAR4 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#Event_evaluation_cardiac_catheterization> . " + 
        "  ?VAR4 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR5 . " +
        "  FILTER (?VAR3 > ?VAR5) " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR6 . " +
        "  FILTER (?VAR6 > xsd:dateTime(\"2007-12-31T23:59:59\")) " + 
        "  FILTER (xsd:dateTime(\"2009-01-01T00:00:00\") > ?VAR6) " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR7 . " + 
        "  ?VAR4 <tag:info@records.example,2007:PatientRecordTerms#hasFinding> ?VAR8 . " +
        "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasCoronaryArtery> " + 
        "<tag:info@records.example,2007:PatientRecordTerms#CoronaryArtery_left_anterior_descending> . " +
        "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasVesselStenosisDegree> ?VAR9 . " + 
        "  FILTER (?VAR9 > xsd:float(0)) " + 
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR10 . " +
        "  ?VAR10 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#Patient> . " + 
        "  ?VAR10 <tag:info@records.example,2007:PatientRecordTerms#hasSex> ?VAR11 . " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR12 . " +
        "}  ";
        
        q = QueryFactory.create(queryStringExOrder, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
                
        outStream.println("testCustomerMisc: start testing parallel optional with no common variable");
        String queryString2 = "PREFIX ORACLE_SEM_FS_NS: " +
                                    "  <http://oracle.com/semtech#> " +
                                    "select ?o where {<http://sub2> <http://www.w3.org/2003/01/geo/wgs84_pos#long> ?o. " +
                                    "   OPTIONAL {" +
                                    "              <http://sub2> <foaf:depiction> ?depiction . " +
                                    "} OPTIONAL { <http://sub3> <http://p> <http://z> }}";
        
        q = QueryFactory.create(queryString2, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        graph.close();
        
        oracle.dispose();

    }
    
   
    
    /**
     * Method to test reading a whole graph into an in-memory model
     */
    public void testReadBigModel(String dbUrl, String userId, String password, String graphName, PrintStream outStream) 
    throws SQLException, 
           IOException{
        
        Oracle oracle = new Oracle(dbUrl, userId, password);
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        long startTime = System.currentTimeMillis();
    
        outStream.println("testReadBigModel: start");   
        Model user1 = ModelFactory.createDefaultModel();
        
        // Every triple of the database graph is copied into the in-memory model, so the whole
        // graph is held in memory. The printed size is the number of triples copied.
        user1.getGraph().getBulkUpdateHandler().add(graph);
        
        outStream.println("testReadBigModel: size after adding " + user1.size());        
        outStream.println("testReadBigModel: done");
        
        long endTime = System.currentTimeMillis();
            
    
        // The elapsed time covers the copy and the size call, but not closing the graph or
        // disposing the connection.
        outStream.println("testReadBigModel elapsed time (ms) = " + (endTime - startTime));
        graph.close();
        
        oracle.dispose();
    }

    
    
  
}
