/*
 * Bulk-loads every file in one directory into an Oracle semantic model from the command line. main
 * parses name=value arguments into a map keyed by lowercase name, validates them and fills
 * defaults, then loadRDF opens one Oracle connection and graph per thread and spreads the files
 * round-robin over PrepareWorker threads, which parse them into the model's staging tables. Once
 * all workers have joined, the first connection alone may mark the application table's valid
 * indexes unusable, runs the bulk load from staging into the model, and then may rebuild those
 * indexes in parallel. MyListener prints each worker's progress and appends rejected statements to
 * a per-thread .bad file.
 */
package oracle.spatial.rdf.client.jena.utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleStatement;
import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.StatusListener;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.LiteralLabel;

/**
 * An example utility to perform an Oracle RDF bulk load.
 */
public class RDFLoader {
    
    //The following constants define properties used by the RDF Loader.
    
    //Command Line Argument Names
    private static final String HELP_MESSAGE =
        "Usage: orardfldr --modelName=NAME --fileDir=DIR --lang=FMT --jdbcUrl=URL \n"
      + "       --user=USER --password=PASSWORD [--bulkLoadFlags=\"FLAGS\"]\n"
      + "       [--networkName=NAME] [--networkOwner=\"OWNER\"] [--numThreads=INT]\n"
      + "       [--rebuildAppTabIdx=BOOLEAN] [--truncateStgTab=BOOLEAN]\n"
      + "Performs an RDF bulk load of all files in a directory into Oracle Database.\n\n"
      + "  Mandatory Arguments:\n"
      + "    --modelName=NAME             Target semantic model for the load\n"
      + "    --fileDir=DIR                Data directory for the load\n"
      + "    --lang=FMT                   Data format (N-TRIPLE, RDF/XML, TURTLE,\n"
      + "                                 N-QUADS, TRIG)\n"
      + "    --jdbcUrl=URL                JDBC url for the target database\n"
      + "    --user=\"USER\"                Database user name (case sensitive)\n"
      + "    --password=PASSWORD          Database user password\n\n"
      + "  Optional Arguments:\n"
      + "    --bulkLoadFlags=\"FLAGS\"      Flags string to use with\n"
      + "                                 SEM_APIS.BULK_LOAD_FROM_STAGING_TABLE\n"
      + "    --networkName=NAME           Name of the semantic network to load into\n"
      + "                                 (Default MDSYS network if omitted)\n"
      + "    --networkOwner=\"OWNER\"       Owner of the semantic network to load into\n"
      + "                                 (case sensitive, MDSYS is used if omitted)\n"
      + "    --numThreads=INT             Number of threads to use when populating\n"
      + "                                 the staging table (default 1)\n"
      + "    --rebuildAppTabIdx=BOOLEAN   TRUE (default) to do bottom-up rebuilding\n"
      + "                                 of application table indexes\n"
      + "    --truncateStgTab=BOOLEAN     TRUE (default) to truncate pre-existing\n"
      + "                                 data in the staging table\n";
    /**
     * Keys are lowercase because parseArgs lowercases every argument name, so "--modelName" and
     * "--MODELNAME" both match. tablespacename is accepted but has no default, so it stays null
     * unless given.
     */
    private static final String MODEL_NAME_ARG  = "modelname";
    private static final String TABLESPACE_NAME_ARG  = "tablespacename";
    private static final String FILE_DIR_ARG     = "filedir";
    private static final String LANG_ARG         = "lang";
    private static final String JDBC_URL_ARG     = "jdbcurl";
    private static final String USER_ARG         = "user";
    private static final String PASSWORD_ARG     = "password";
    private static final String BULK_LOAD_FLAGS_ARG = "bulkloadflags";
    private static final String NUM_THREADS_ARG = "numthreads";
    private static final String REBUID_APP_TAB_IDX_ARG = "rebuildapptabidx";
    private static final String TRUNCATE_STAB_ARG = "truncatestgtab";
    private static final String HELP_ARG = "help";
    private static final String NETWORK_OWNER_ARG = "networkowner";  
    private static final String NETWORK_NAME_ARG = "networkname";
    private static final String RAISE_EXCEPTION_ARG = "raiseexception";
    
    /**
     * validateArgs rejects any parsed name not in this list, matching case-insensitively.
     */
    private static final String [] ALL_ARGS = 
      { MODEL_NAME_ARG, TABLESPACE_NAME_ARG, FILE_DIR_ARG, LANG_ARG, JDBC_URL_ARG, USER_ARG, PASSWORD_ARG,
        BULK_LOAD_FLAGS_ARG, NUM_THREADS_ARG, REBUID_APP_TAB_IDX_ARG, TRUNCATE_STAB_ARG, HELP_ARG, RAISE_EXCEPTION_ARG, 
        NETWORK_OWNER_ARG, NETWORK_NAME_ARG };
    
    //Invalid argument error
    private static final String UNKNOWN_ARG_ERROR = "Unrecognized option \"%s\"";
    
    //Required arguments
    private static final String [] REQUIRED_ARGS = { MODEL_NAME_ARG, FILE_DIR_ARG, LANG_ARG, JDBC_URL_ARG, USER_ARG, PASSWORD_ARG };
    
    //Argument missing error
    private static final String MISSING_ARG_ERROR = "Missing required argument \"%s\"";
    
    //Arguments which require only positive integers
    private static final String [] INTEGER_ARGS = { NUM_THREADS_ARG };
    
    //Invalid Integer argument error
    private static final String INVALID_INT_ARG_ERROR = "Invalid integer value \"%s\" for argument \"%s\"";
    
    /**
     * Paired with the next message: the network options must be given together or not at all, as
     * checked in validateArgs.
     */
    private static final String MISSING_NET_NAME_ERROR =
      "Network owner specified without network name";
    private static final String MISSING_NET_OWNER_ERROR =
      "Network name specified without network owner";
      
    /**
     * Defaults are applied only to names absent from the parsed map, so an explicit value always
     * wins.
     */
    private static final Map<String, String> DEFAULT_ARG_VALUES = new HashMap<String, String>();
    static {
        DEFAULT_ARG_VALUES.put(BULK_LOAD_FLAGS_ARG, "PARSE");
        DEFAULT_ARG_VALUES.put(NUM_THREADS_ARG, "1");
        DEFAULT_ARG_VALUES.put(REBUID_APP_TAB_IDX_ARG, "TRUE");
        DEFAULT_ARG_VALUES.put(TRUNCATE_STAB_ARG, "TRUE");
        DEFAULT_ARG_VALUES.put(RAISE_EXCEPTION_ARG, "FALSE"); 
    }

    //Mapping of arguments to valid values
    private static final Map<String, String []> ALLOWED_CAT_ARG_VALUES = new HashMap<String, String []>();
    static {
        // Matching is case-insensitive, so "turtle" passes here; loadRDF uppercases lang before
        // isQuadData compares it exactly.
        ALLOWED_CAT_ARG_VALUES.put(LANG_ARG, new String [] {"N-TRIPLE", "RDF/XML", "TURTLE", "N-QUADS", "TRIG" });
        ALLOWED_CAT_ARG_VALUES.put(REBUID_APP_TAB_IDX_ARG, new String [] { "TRUE", "FALSE" });
        ALLOWED_CAT_ARG_VALUES.put(TRUNCATE_STAB_ARG, new String [] { "TRUE", "FALSE" });
        ALLOWED_CAT_ARG_VALUES.put(RAISE_EXCEPTION_ARG, new String [] { "TRUE", "FALSE" });
    }
    
    //Invalid categorical argument error
    private static final String INVALID_CAT_ARG_ERROR = "Invalid value for \"%s\" found \"%s\" expected one of %s";
    
    /**
     * Bulk load the files in a specified directory into a specified Oracle semantic model.
     *  
     * @param args The Command line arguments.
     */
    public static void main(String [] args) 
    throws SQLException, IOException, InterruptedException, RDFLoaderException {
        // Parsing runs before the help check, so "--help" is found even when it appears among
        // other arguments.
        Map<String, String> argMap = new HashMap<String, String>();
        parseArgs(args, argMap);
        if(argMap.isEmpty() || argMap.containsKey(HELP_ARG)) {
            System.out.println(HELP_MESSAGE);
            // A bare "--raiseexception" parses to the value "raiseexception", not "true", so only
            // an explicit "=true" (any case) makes help or validation errors throw instead of
            // returning quietly.
            if(argMap.containsKey(RAISE_EXCEPTION_ARG) && argMap.get(RAISE_EXCEPTION_ARG).equalsIgnoreCase("true")) 
              throw new RDFLoaderException(HELP_MESSAGE);
            return;
        }
        try {
            validateArgs(argMap);
        } catch (RDFLoaderException ex) {
            System.out.println(ex.getMessage());
            if(argMap.containsKey(RAISE_EXCEPTION_ARG) && argMap.get(RAISE_EXCEPTION_ARG).equalsIgnoreCase("true")) throw ex;
            return;
        }
        // Reached only after validation, so every required key plus the defaulted ones are present
        // in argMap.
        loadRDF(argMap);
    }
    /**
     * Splits each argument at its first '=', so values may themselves contain '=';
     * "--bulkLoadFlags=\"A=1\"" gives name bulkloadflags and value A=1. An argument without '='
     * becomes a flag whose value is its own lowercased text. A repeated name overwrites the
     * earlier value.
     */
    private static void parseArgs(String [] args, Map<String, String> argMap) throws RDFLoaderException {
        //Parse all the command line arguments
        for(int i = 0; i < args.length; i++) {
            String arg = args[i];
            String argName = null;
            String argValue = null;
            int splitIdx = arg.indexOf("=");
            if(splitIdx >= 0) {
                // Only the name is lowercased; values keep their case, which matters for passwords
                // and quoted identifiers.
                argName = arg.substring(0, splitIdx).toLowerCase();
                argValue = arg.substring(splitIdx + 1);
            } else {
                argName = arg.toLowerCase();
                argValue = argName;
            }
            argName = trimLeadingDashes(argName);
            argValue = trimQuotes(argValue);
            //Network owner and user are case sensitive; wrap them in double quotes.
            if (argName.equals(NETWORK_OWNER_ARG) || argName.equals(USER_ARG) ) { argValue = "\"" + argValue + "\""; }
            argMap.put(argName, argValue);
        }
    }
    /**
     * Trim quotes from a value.
     * @param s A string possibly containing quotes.
     * @return The string with quotes trimmed if necessary.
     */
    private static String trimQuotes(String s) {
        // The leading and trailing quotes are checked independently, so an unbalanced quote on
        // either end is still removed.
        if(s.startsWith("\""))
            s = s.substring(1);
        if(s.endsWith("\""))
            s = s.substring(0, s.length() - 1);
        return s;
    }
    /**
     * Trim leading dashes from an argument name.
     * @param s An argument name possibly containing leading dashes.
     * @return The argument name with dashes removed.
     */
    private static String trimLeadingDashes(String s) {
        // Removes at most one prefix: "---x" becomes "-x", which validateArgs then reports as
        // unknown.
        if(s.startsWith("--"))
            s = s.substring(2);
        else if(s.startsWith("-"))
            s = s.substring(1);
        return s;
    }
    /**
     * Validate the arguments and fill in defaults.
     * @param argMap The passed arguments.
     * @throws RDFLoaderException if the parameters are not valid.
     */
    private static void validateArgs(Map<String, String> argMap) throws RDFLoaderException {
        //First ensure that all arguments are known
        for(String argName : argMap.keySet()) { if(!arrayContainsVal(ALL_ARGS, argName)) { throw new RDFLoaderException(String.format(UNKNOWN_ARG_ERROR, argName)); } }
        //Ensure that all required arguments are present
        for(int i = 0; i < REQUIRED_ARGS.length; i++) {
            String argName = REQUIRED_ARGS[i];
            if(!argMap.containsKey(argName)) { throw new RDFLoaderException(String.format(MISSING_ARG_ERROR, argName)); }
        }
        //Handle the networkOwner and networkName parameters
        if (argMap.containsKey(NETWORK_NAME_ARG) && !argMap.containsKey(NETWORK_OWNER_ARG))
            throw new RDFLoaderException(MISSING_NET_OWNER_ERROR);
        // Together with the previous check, this ensures loadRDF sees both network values or
        // neither.
        if (!argMap.containsKey(NETWORK_NAME_ARG) && argMap.containsKey(NETWORK_OWNER_ARG))
            throw new RDFLoaderException(MISSING_NET_NAME_ERROR); 
        //Fill in defaults for all the arguments without values
        for(Map.Entry<String, String> e : DEFAULT_ARG_VALUES.entrySet()) {
            String argName = e.getKey();
            if(!argMap.containsKey(argName)) {
                argMap.put(argName, e.getValue());
            }
        }
        //Ensure that all numerical arguments are valid
        for(int i = 0; i < INTEGER_ARGS.length; i++) {
            String argName = INTEGER_ARGS[i];
            if(argMap.containsKey(argName)) {
                String argValue = argMap.get(argName);
                try {
                    // Both "0" and "abc" produce the same message: the first fails the positive
                    // test, the second throws NumberFormatException. A value such as "4" passes.
                    int num = Integer.parseInt(argValue);
                    if(num <= 0) {
                        throw new RDFLoaderException(String.format(INVALID_INT_ARG_ERROR, argValue, argName));
                    }
                } catch(NumberFormatException ex) {
                    throw new RDFLoaderException(String.format(INVALID_INT_ARG_ERROR, argValue, argName));
                }
            }
        }
        //Ensure that all categorical arguments are valid
        for(Map.Entry<String, String []> e : ALLOWED_CAT_ARG_VALUES.entrySet()) {
            String argName = e.getKey();
            if(argMap.containsKey(argName)) {
                String argValue = argMap.get(argName);
                String [] allowedVals = e.getValue();
                // Example: "--rebuildAppTabIdx=yes" fails and lists [TRUE, FALSE] in the message.
                if(!arrayContainsVal(allowedVals, argValue)) {
                    throw new RDFLoaderException(String.format(INVALID_CAT_ARG_ERROR, 
                                                               argName, 
                                                               argValue, 
                                                               Arrays.toString(allowedVals)));
                }
            }
        }
    }
    /**
     * Determine if a value is in an array of strings matching case-insensitive.
     * @param array An array of string values.
     * @param val A value to search for.
     * @return true if the value is found in the array, false if it is not.
     */
    private static boolean arrayContainsVal(String [] array, String val) {
        boolean found = false;
        // The loop stops at the first case-insensitive match; val must not be null, which holds
        // for every value parseArgs stores.
        for(int i = 0; i < array.length && !found; i++) {
            if(val.equalsIgnoreCase(array[i])) {
                found = true;
            }
        }
        return found;
    }
    
    /**
     * Runs the load in stages: it opens per-thread connections, enables parallel execution, may
     * truncate staging, fills staging in parallel, then runs the bulk load and index maintenance
     * on connection 0. Each stage must finish before the next, because completeBulk reads what the
     * workers committed.
     */
    private static void loadRDF(Map<String, String> argMap) 
    throws SQLException, IOException, InterruptedException {
        
        //Extract parameters
        String modelName = argMap.get(MODEL_NAME_ARG).toUpperCase();
        String tablespaceName = argMap.get(TABLESPACE_NAME_ARG);
        String fileDir = argMap.get(FILE_DIR_ARG);
        String lang = argMap.get(LANG_ARG).toUpperCase();
        // Validation has already ensured this is a positive integer, so the arrays below have at
        // least one slot and index 0 exists.
        int numberOfThreads = Integer.parseInt(argMap.get(NUM_THREADS_ARG));
        String jdbcUrl = argMap.get(JDBC_URL_ARG);
        String user = argMap.get(USER_ARG);
        String password = argMap.get(PASSWORD_ARG);
        String bulkLoadFlags = argMap.get(BULK_LOAD_FLAGS_ARG);
        // Boolean.parseBoolean ignores case, matching the case-insensitive validation of TRUE and
        // FALSE.
        boolean rebuildAppTabIdx = Boolean.parseBoolean(argMap.get(REBUID_APP_TAB_IDX_ARG));
        boolean truncateStab = Boolean.parseBoolean(argMap.get(TRUNCATE_STAB_ARG));
        String networkOwner = argMap.get(NETWORK_OWNER_ARG);
        String networkName = argMap.get(NETWORK_NAME_ARG);
        if (networkName != null) networkName = networkName.toUpperCase();
        
        Oracle [] oracles = new Oracle[numberOfThreads];
        GraphOracleSem [] graphs = new GraphOracleSem[numberOfThreads];
        
        try {
            // get FileList 
            File dir = new File(fileDir);
            File[] files = dir.listFiles();
            if (files == null) {
                // listFiles returns null when the path is not a readable directory; failing here
                // happens before any connection is opened.
                throw new IOException("Cannot list data directory " + fileDir);
            }
            
            for(int thread=0; thread<numberOfThreads; thread++) {
                oracles[thread] = createOracle(jdbcUrl, user, password);
                // The network form of the graph is used only when both values exist, which
                // validateArgs guarantees happen together.
                if (networkOwner != null && networkName != null) {
                    graphs[thread] = new GraphOracleSem(oracles[thread], modelName, networkOwner, networkName);
                } else 
                    graphs[thread] = new GraphOracleSem(oracles[thread], modelName);
            }
            
            // Auto-flushing stream shared by all workers and listeners, so progress lines appear
            // as they are printed.
            PrintStream psOut = new PrintStream(System.out, true);
            
            //We will do the load on the oracles and connection at index 0.
           
            for(int thread=0; thread<numberOfThreads; thread++) {
                psOut.println("loadRDF: enabling parallel DDL/DML/query for session ["+thread+"]");
                // Each worker writes through its own session, so parallel DDL/DML/query must be
                // enabled on every connection, not just connection 0.
                enableParallelInSession(oracles[thread].getConnection());
            }
            
            Connection conn = oracles[0].getConnection();
            
            if(truncateStab) {
                psOut.println("loadRDF: truncating staging tables");
                // Truncation comes before any worker starts, so rows that workers write are never
                // removed.
                truncateStagingTables(conn, modelName);
            }
            
            //Populate the staging tables in parallel
            PrepareWorker [] workers = new PrepareWorker[numberOfThreads]; 
            Thread [] threads = new Thread[numberOfThreads];
            for(int thread=0; thread<numberOfThreads; thread++)  {
                //start threads
                workers[thread] = new PrepareWorker(graphs[thread], files, thread, numberOfThreads, lang, tablespaceName, psOut);
                threads[thread] = new Thread(workers[thread], workers[thread].getName());
                //to start those threads
                psOut.println("loadRDF in parallel: PrepareWorker ["+thread+"] running");
                threads[thread].start();
            }
            for(int thread=0; thread<numberOfThreads; thread++) {
                //To wait for completion of the thread work
                threads[thread].join();
            }
            
            //Determine indexes before set to unusable
            psOut.println("loadRDF: preparing for bulk load");
            // The query keeps only indexes with STATUS 'VALID', so it must run before
            // setIndexesUnusable; queried afterwards it would return none to rebuild.
            List<String> appTabIdxList = getIndexesOnAppTab(modelName, conn, networkOwner, networkName);
            if(rebuildAppTabIdx) {
                setIndexesUnusable(appTabIdxList, conn, psOut);
            }
           
            // Graph 0 shares connection 0, where indexes were just made unusable, so the load and
            // the index changes happen in the same session.
            doBulkLoad(graphs[0], lang, bulkLoadFlags, psOut);
            if(rebuildAppTabIdx) {
                // The thread count doubles as the rebuild's degree of parallelism.
                rebuildIndexes(appTabIdxList, numberOfThreads, conn, psOut);
            }
            
        } finally {
            // Slots can be null if opening a connection failed partway; each close and dispose
            // error is swallowed so the remaining threads are still cleaned up.
            for(int thread=0; thread<numberOfThreads; thread++) {
                if(graphs[thread] != null) {
                    try { 
                         graphs[thread].close();
                    } catch(Exception ex) { /* Ignored */ }
                }
                if(oracles[thread] != null) {
                    try { 
                        oracles[thread].dispose(); 
                    } catch(Exception ex) { /* Ignored */ }
                }
            }
        }
    }
    
    private static Oracle createOracle(String jdbcUrl, String user, String password)
    throws SQLException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        return oracle;
    }
    
    /**
     * Removes prior rows from the four staging tables named RDFB_, RDFC_, RDFD_ and RDFE_ followed
     * by the uppercased model name, in one PL/SQL block. A table that does not exist (SQLCODE
     * -942) is skipped, so the first load of a model succeeds; any other error is raised again.
     */
    private static void truncateStagingTables(Connection conn, String modelName)
    throws SQLException {
        Statement stmt = null;
        OracleStatement oStmt = null;
        try {
            // This statement only serves enquoteIdentifier, which with false leaves a simple name
            // unquoted and quotes any other; the separate stmt runs the block.
            oStmt = (OracleStatement) conn.createStatement();
            String stgTabB = oStmt.enquoteIdentifier("RDFB_"+modelName, false);
            String stgTabC = oStmt.enquoteIdentifier("RDFC_"+modelName, false);
            String stgTabD = oStmt.enquoteIdentifier("RDFD_"+modelName, false);
            String stgTabE = oStmt.enquoteIdentifier("RDFE_"+modelName, false);
            String truncateStgTabsCmd =
              "BEGIN\n" +
              "  BEGIN\n" +
              "    EXECUTE IMMEDIATE 'TRUNCATE TABLE "+stgTabB+"';\n" +
              "    EXCEPTION WHEN OTHERS THEN\n" +
              "      -- ignore table does not exist\n" +
              "      IF (SQLCODE = -942) THEN NULL;\n" +
              "      ELSE RAISE;\n" +
              "      END IF;\n" +
              "  END;\n" +
              "  BEGIN\n" +
              "    EXECUTE IMMEDIATE 'TRUNCATE TABLE "+stgTabC+"';\n" +
              "    EXCEPTION WHEN OTHERS THEN\n" +
              "      -- ignore table does not exist\n" +
              "      IF (SQLCODE = -942) THEN NULL;\n" +
              "      ELSE RAISE;\n" +
              "      END IF;\n" +
              "  END;\n" +
              "  BEGIN\n" +
              "    EXECUTE IMMEDIATE 'TRUNCATE TABLE "+stgTabD+"';\n" +
              "    EXCEPTION WHEN OTHERS THEN\n" +
              "      -- ignore table does not exist\n" +
              "      IF (SQLCODE = -942) THEN NULL;\n" +
              "      ELSE RAISE;\n" +
              "      END IF;\n" +
              "  END;\n" +
              "  BEGIN\n" +
              "    EXECUTE IMMEDIATE 'TRUNCATE TABLE "+stgTabE+"';\n" +
              "    EXCEPTION WHEN OTHERS THEN\n" +
              "      -- ignore table does not exist\n" +
              "      IF (SQLCODE = -942) THEN NULL;\n" +
              "      ELSE RAISE;\n" +
              "      END IF;\n" +
              "  END;\n" +
              "END;";
            stmt = conn.createStatement();
            stmt.executeUpdate(truncateStgTabsCmd);
        } finally {
            if(stmt != null) {
                try { stmt.close(); } catch(Exception ex) { /* Ignored */ }
            }
            if(oStmt != null) {
                try { oStmt.close(); } catch (Exception ex) { /* Ignored */ }
            }
        }
    }
    /**
     * Exact, case-sensitive match; callers pass the already uppercased lang.
     */
    private static boolean isQuadData(String lang) {
        return lang.equals("N-QUADS") || lang.equals("TRIG");
    }
    
    /**
     * All three ALTER SESSION commands run in one PL/SQL block, so a single round trip configures
     * the session.
     */
    private static void enableParallelInSession(Connection conn) throws SQLException {
        Statement stmt = null;
        try {
            String enableParallelCmd =
              "BEGIN\n"+
              "  EXECUTE IMMEDIATE 'alter session enable parallel DDL';\n"+
              "  EXECUTE IMMEDIATE 'alter session enable parallel DML';\n"+
              "  EXECUTE IMMEDIATE 'alter session enable parallel query';\n"+
              "END;";
            stmt = conn.createStatement();
            stmt.executeUpdate(enableParallelCmd);
        } finally {
            if(stmt != null) {
                try { stmt.close(); } catch(Exception ex) { /* Ignored */ }
            }
        }
    }
    
    /**
     * Quad formats are finished through a dataset wrapped around the graph, so named-graph data is
     * loaded; triple formats go through the graph's own bulk update handler. Both pass the flags
     * string through and print the elapsed milliseconds.
     */
    private static void doBulkLoad(GraphOracleSem graph, String lang, String bulkLoadFlags, PrintStream psOut) 
    throws IOException, SQLException {
        psOut.println("loadRDF: starting bulk load");
        psOut.println("loadRDF: bulk load flags=\""+bulkLoadFlags+"\"");
        //Do the bulk load
        long blStart = System.currentTimeMillis();
        if(isQuadData(lang)) {
            DatasetGraphOracleSem blDataset = DatasetGraphOracleSem.createFrom(graph);
            blDataset.completeBulk(bulkLoadFlags, null);
            blDataset.close();
        } else { 
            graph.getBulkUpdateHandler().completeBulk(bulkLoadFlags, null); 
        }
        psOut.println("loadRDF: bulk load completed in (ms) "+ (System.currentTimeMillis() - blStart));
    }
    
    /**
     * Returns the valid indexes on the model's application table as "owner.index" strings ready
     * for ALTER INDEX. The model table is MDSYS.RDF_MODEL$ unless both network values are given,
     * in which case it becomes the owner's networkName#RDF_MODEL$ table. An unknown model name
     * makes the subquery yield no table, so the list is empty and later index steps do nothing.
     */
    private static List<String> getIndexesOnAppTab(String modelName, Connection conn, String networkOwner, String networkName)
    throws SQLException {
        PreparedStatement ps = null;
        OracleStatement oStmt = null;
        ResultSet rs = null;
        try {
            oStmt = (OracleStatement) conn.createStatement();
            // by default, it is using the public model table
            String mDolTabName="MDSYS.RDF_MODEL$";
            // if network owner and network name are provided, use <owner>.<network>#RDF_MODEL$ 
            if(networkOwner != null && networkName != null) {
                // networkOwner already carries double quotes from parseArgs, so its case is kept;
                // networkName was uppercased in loadRDF before the suffix is added.
                mDolTabName=oStmt.enquoteIdentifier(networkOwner, false) + "." + oStmt.enquoteIdentifier(networkName + "#RDF_MODEL$", false); 
            }
            String appIdxQuery =
              "SELECT OWNER, INDEX_NAME "
            + "FROM ALL_INDEXES "
            + "WHERE TABLE_NAME = "
            + "  (SELECT TABLE_NAME "
            + "   FROM "+mDolTabName
            + "   WHERE MODEL_NAME = ?) "
            + "AND STATUS = 'VALID'";
            ps = conn.prepareStatement(appIdxQuery);
            // The model name is bound as a parameter, not concatenated, and is already uppercased
            // by loadRDF.
            ps.setString(1, modelName);
            rs = ps.executeQuery();
            String owner = "";
            String idxName = "";
            List<String> appTabIdxList = new ArrayList<String>();
            while(rs.next()) {
                // quote owner and index names where needed
                owner = oStmt.enquoteIdentifier(rs.getString(1), false);
                idxName =  oStmt.enquoteIdentifier(rs.getString(2), false);
                appTabIdxList.add(owner + "."+idxName);
            }
            return appTabIdxList;
        } finally {
            if(rs != null) {
                try { rs.close(); } catch (Exception ex) { /* Ignored */ }
            }
            if(ps != null) {
                try { ps.close(); } catch(Exception ex) { /* Ignored */ }
            }
            if(oStmt != null) {
                try { oStmt.close(); } catch (Exception ex) { /* Ignored */ }
            }
        }
    }
    /**
     * Issues one "ALTER INDEX <name> UNUSABLE" per name on a single reused statement, so the bulk
     * load does not maintain these indexes row by row; an empty list issues nothing.
     */
    private static void setIndexesUnusable(List<String> qualifiedIdxNames, Connection conn, PrintStream psOut)
    throws SQLException {
        Statement idxUnusableStmt = null;
        try {
            idxUnusableStmt = conn.createStatement();
            for(String idxName : qualifiedIdxNames) {
                psOut.println("loadRDF: setting application table index "+idxName+" to UNUSABLE");
                idxUnusableStmt.executeUpdate("ALTER INDEX "+idxName+" UNUSABLE");
            }
        } finally {
            if(idxUnusableStmt != null) {
                try { idxUnusableStmt.close(); } catch(Exception ex) { /* ignored */ }
            }
        }
    }
    /**
     * Rebuilds the indexes one after another, each with its own parallelism; with 4 threads the
     * statement is "ALTER INDEX owner.idx REBUILD COMPRESS PARALLEL 4". Elapsed time is printed
     * per index.
     */
    private static void rebuildIndexes(List<String> qualifiedIdxNames, int parallel, Connection conn, PrintStream psOut)
    throws SQLException {
        Statement idxRebuildStmt = null;
        try {
            idxRebuildStmt = conn.createStatement();
            for(String idxName : qualifiedIdxNames) {
                long rebuildStart = System.currentTimeMillis();
                psOut.println("loadRDF: rebuilding application table index "+idxName);
                idxRebuildStmt.executeUpdate("ALTER INDEX "+idxName+" REBUILD COMPRESS PARALLEL "+parallel);
                psOut.println("loadRDF: finished rebuilding application table index "+idxName+" in (ms) "+(System.currentTimeMillis() - rebuildStart));
            }
        } finally {
            if(idxRebuildStmt != null) {
                try { idxRebuildStmt.close(); } catch(Exception ex) { /* ignored */ }
            }
        }
    }
    
    /**
     * Runnable that parses its share of the data files into staging through its own graph and
     * connection. Fields are set once in the constructor and not changed by run.
     */
    static class PrepareWorker implements Runnable {
        
    	GraphOracleSem graph = null;
    	int thread;
        int numberOfThreads;
        String fileDir = null;
        File[] files = null;
        String lang = null;
        String tablespaceName = null;
        PrintStream psOut;
        
        public PrepareWorker(GraphOracleSem graph, File[] files, int thread, int numberOfThreads, String lang, String tablespaceName, PrintStream psOut) 
        {
                this.graph = graph;
                this.files = files;
                this.thread = thread;
                this.numberOfThreads = numberOfThreads;
                this.lang = lang;
                this.tablespaceName = tablespaceName;
                this.psOut = psOut;
        }
        
        /**
         * Thread t handles files t, t+N, t+2N and so on; with 5 files and 2 threads, thread 0
         * takes 0, 2 and 4 and thread 1 takes 1 and 3. The printed time is measured from the start
         * of run, so it grows across files instead of timing each one.
         */
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            try {	                                 
                //Do the bulk load into staging tables incrementally 
                 for (int threadFile=thread;threadFile < files.length; threadFile+=numberOfThreads) {
                     File file = files[threadFile];
                     try {
                         // A missing file is reported and skipped, while any other IO or SQL error
                         // leaves the loop and ends this worker, so its remaining files are not
                         // loaded.
                         FileInputStream fis = new FileInputStream(file);
                         try {
                         if(RDFLoader.isQuadData(lang)) {
                             loadQuads(fis); 
                         }
                         else {
                             loadTriples(fis);
                         }
                         } finally {
                             try { fis.close(); } catch(IOException ex) { /* Ignored */ }
                         }
                    } catch (FileNotFoundException fnf) {
                         psOut.println("PrepareWorker: file ["+file.getName()+"] is not found "+fnf.getMessage());    
                    } 
                     //force to commit no matter what
                     graph.getOracle().commitTransaction();
                    psOut.println("PrepareWorker: thread ["+thread+"] done to "+threadFile+", file = "+file.toString()+
                                                                   " in (ms) " + (System.currentTimeMillis() - startTime));
                }
            } catch (SQLException sqlE) {
                psOut.println(sqlE.getMessage());
            } catch (IOException ioE) {
                psOut.println(ioE.getMessage());
            }
        }
        
        /**
         * Also used as the Java thread name in loadRDF, for example "PrepareWorker0".
         */
        public String getName() {return ("PrepareWorker" + thread);}
        
        /**
         * Wraps this worker's graph as a dataset so prepareBulk receives quads with their graph
         * names. A new listener is created for each file, appending to the same per-thread bad
         * file. The dataset is closed even if prepareBulk fails, with close errors ignored.
         */
        private void loadQuads(FileInputStream fis)
        throws IOException, SQLException {
            DatasetGraphOracleSem dataset = null;
            try {
                dataset = DatasetGraphOracleSem.createFrom(graph);
                MyListener listener =  new MyListener(psOut, thread);
                try {
                    dataset.prepareBulk(fis, null, lang, tablespaceName, null, listener, null, false);
                } finally {
                    // The listener is closed whether or not prepareBulk succeeds.
                    listener.close();
                }
            } finally {
                if(dataset != null) {
                    try { dataset.close(); } catch(Exception ex) { /* Ignored */ }  
                }
            }
        }
        
        /**
         * Triple counterpart of loadQuads: the graph's bulk update handler parses the stream
         * straight into staging, with a per-file listener that is always closed.
         */
        private void loadTriples(FileInputStream fis)
        throws IOException, SQLException {
            MyListener listener = new MyListener(psOut, thread);
            try {
             graph.getBulkUpdateHandler().prepareBulk(fis, null, lang, tablespaceName, null, listener, null, false);
            } finally {
             listener.close();
            }
        }
    }

    /**
     * Listener given to prepareBulk: it prints progress and writes each rejected statement as an
     * N-Triples/N-Quads line. It owns a writer that close must flush and release.
     */
    static class MyListener implements StatusListener {
        PrintStream ps = null;
        BufferedWriter badTripleWriter = null;
        int id;
        long lastBatch;
        public MyListener(PrintStream ps, int id) throws IOException { 
            this.ps = ps; 
            this.id = id; 
            lastBatch = 0;
            // The file is named only by the worker id and opened in append mode, so rejects from
            // every file of one worker, and from earlier runs in the same working directory,
            // accumulate in one file.
            File badFile = new File("badTriples_" + id + ".bad");
            badFile.createNewFile();
            badTripleWriter = new BufferedWriter(new FileWriter(badFile, true));
        }
        @Override
        public void statusChanged(long count) {
            // Prints once the count has advanced at least 10000 since the last print: counts 9999
            // and 10000 print only at 10000, and the next print waits for 20000.
            if((count - lastBatch) >= 10000) {
                ps.println("PrepareWorker: thread [" + id + "] process to " + Long.toString(count));
                lastBatch = count;
            }
        }
        /**
         * Renders a node in N-Triples syntax: URIs in angle brackets, blank nodes as "_:" plus
         * their label, literals quoted and escaped. Other node kinds fall back to toString.
         */
        private String getNTripleString(Node node) {
            if (node.isURI())
                return ("<" + node.getURI() + ">");
            else if(node.isBlank()) 
                return ("_:" + node.getBlankNodeLabel());
            else if (node.isLiteral()) {
                LiteralLabel lit = node.getLiteral();
                final String lang = lit.language();
                final String dType = lit.getDatatypeURI();
                // The language tag is added when non-empty, otherwise the datatype when it is
                // non-null; the lexical form is escaped for N-Triples.
                return "\"" + escapeLexical(lit.getLexicalForm())+ "\"" + ((lang != null && !"".equals(lang))? "@"+lang : (dType==null? "" : "^^<"+dType+">"));
            } 
            return node.toString();
        }
        private static String escapeLexical(String s) {
            // Backslashes are doubled first; done later, the backslashes added for quotes and line
            // breaks would be doubled again.
            return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        }
          /**
           * Writes the rejected statement as subject, predicate, object and, when a graph node is
           * given, that node as a fourth term, ending in " .". A write failure is reported on
           * standard error and does not stop the load. Always returns 0.
           */
          @Override
          public int illegalStmtEncountered(Node graphNode, Triple triple, long count) 
          {
              try {
                  badTripleWriter.append(    getNTripleString(    triple.getSubject()) + " " 
                                           + getNTripleString( triple.getPredicate()) + " "
                                           + getNTripleString(    triple.getObject()) + " " 
                                           + (graphNode != null ? getNTripleString(graphNode) : "") 
                                           + ".\n");
                  }
              catch(IOException ex) {
                  System.err.println("Error writing bad triple/quad: "+triple.toString()+" "+(graphNode != null ? getNTripleString(graphNode) : ""));
              }
              return 0;
          }
          /**
           * Flushing before close pushes any buffered bad lines to disk; loadQuads and loadTriples
           * call this in finally blocks, so it runs even when prepareBulk fails.
           */
          public void close() {
              if(badTripleWriter != null) {
                  try {
                      badTripleWriter.flush();
                      badTripleWriter.close();
                  } catch(IOException e) { /* ignored */ }
              }
          }
      }
    
    /**
     * Thrown for help and for argument validation failures; main rethrows it only when
     * raiseexception is true.
     */
    public static class RDFLoaderException extends Exception {

        private static final long serialVersionUID = 1L;

        public RDFLoaderException(String message) { super(message); }
    }
}
