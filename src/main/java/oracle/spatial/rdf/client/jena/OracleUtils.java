/*
 * Static helpers that sit between the Jena adapter classes and an Oracle semantic network. They
 * drop, rename, merge and list models by issuing SQL and PL/SQL through an Oracle connection
 * object, and they create helper PL/SQL objects in the user schema. They also look up a JNDI data
 * source, depending on the container detected. Other helpers turn Jena nodes into argument lists
 * for the installed oracle_orardf_res2vid function, and turn columns read back from the database
 * into Jena nodes. addHelperFunctions has to run before any SQL that calls the oracle_orardf_*
 * objects, because those objects exist only once it, or an earlier run, has created them.
 */
package oracle.spatial.rdf.client.jena;

import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Node_Fluid;
import org.apache.jena.n3.turtle.TurtleParseException;

/**
 * Has only static members, and the private constructor keeps it from being instantiated.
 */
public class OracleUtils {

    /** The log. */
    static SimpleLog ms_log = SimpleLog.getLog(OracleUtils.class);

    /**
     * Finds models the session may read through MDSYS, as SELECT grants on MDSYS tables named
     * RDFM_...; substr(...,6) cuts off the five-character prefix, so RDFM_FOO comes back as FOO.
     */
    private static final String STMT_GET_ALL_SELECTABLE_MODELS = "select substr(table_name,6) as name from all_tab_privs" +
    " where table_name like 'RDFM_%' " +
    " and PRIVILEGE='SELECT' " +
    " and table_schema='MDSYS'";
    /**
     * Finds virtual models as MDSYS views named SEMV_..., again starting at position 6 to drop the
     * five-character prefix, so SEMV_VM1 yields VM1.
     */
    private static final String STMT_GET_ALL_SELECTABLE_VIEW_MODELS = "select substr(object_name,6) as name from all_objects" +
        " where object_name like 'SEMV_%' " +
        " and object_type='VIEW' " +
        " and owner='MDSYS'";
    /**
     * A schema counts as holding a local network only when an <X>#RDF_MODEL$ view and
     * <X>#RDF_LINK$ and <X>#RDF_VALUE$ tables all exist for the same owner with the same text
     * before the '#'; the substr/instr pairs extract that text so it can be compared.
     */
    private static final String STMT_GET_ALL_LOCAL_NETWORKS = "select rm.view_name, rm.owner \n" +
            "   from sys.all_views rm, sys.all_tables rl, sys.all_tables rv\n" +
            "   where rm.view_name like '%#RDF_MODEL$'\n" +
            "   and rl.table_name like '%#RDF_LINK$'\n" +
            "   and rv.table_name like '%#RDF_VALUE$'\n" +
            "   and rm.owner = rl.owner\n" +
            "   and rm.owner = rv.owner\n" +
            "   and substr(rm.view_name,1,instr(rm.view_name,'#')-1) = substr(rl.table_name,1,instr(rl.table_name,'#')-1)\n" +
            "   and substr(rm.view_name,1,instr(rm.view_name,'#')-1) = substr(rv.table_name,1,instr(rv.table_name,'#')-1)"
            ;
   
   /**
     * Utility method to convert a STring to a hex rep
     *
     * @param szIn the input string
     *
     * @return the string
     */

    static String castToRaw(String szIn) {
        // The output has two hex digits per UTF-8 byte, so "AB" gives "4142".
        byte bytes[] = szIn.getBytes(Charset.forName("UTF-8"));

        // Collects one hex pair per input byte, high nibble first.
        StringBuilder sbRet = new StringBuilder();
        // Lookup table from nibble values 0 to 15 to uppercase hex digits.
        char ats[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                       'B', 'C', 'D', 'E', 'F' };
        byte b0F = 0xF;

        for (byte b : bytes) {
            // The shift sign-extends a negative byte, so the mask is what brings the result back
            // into 0..15. For byte -23 (0xE9), b >> 4 is -2, and -2 & 0xF is 14, which gives 'E'.
            short hi = (short) (b0F & (byte) (b >> 4));
            // The low nibble needs only the mask: -23 & 0xF is 9, so the byte 0xE9 becomes "E9".
            short lo = (short) (b0F & b);

            for (short s : new short[] { hi, lo }) {
                // The bounds test guards the array index; a value outside the table is logged and
                // skipped rather than appended, and the output is then shorter than two characters
                // per byte.
                if ((s >= 0) && (s < ats.length)) {
                    sbRet.append(ats[s]);
                } else {
                    ms_log.error("castToRaw: unexepected hi/lo value for byte '" +
                                 b + "': " + s + ". hi = " + hi + ", lo = " +
                                 lo);
                }
            }
        }


        return sbRet.toString();
    }

    /**
     * Instantiates a new oracle sem utils.
     */
    private OracleUtils() {};//to prevent initialization

    /**
     * Drop semantic model.
     *
     * @param oracle the oracle
     * @param szModelName the model name
     *
     * @throws SQLException the sQL exception
     */
    public static void dropSemanticModel(Oracle oracle, String szModelName,
                                         String szATName, String networkOwner, String networkName) throws SQLException {
        //drop sem model

        final int MODEL_DOES_NOT_EXIST = 55300;
        final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

        // Each of the three drop steps tolerates only its own "does not exist" code
        // (MODEL_DOES_NOT_EXIST or TABLE_OR_VIEW_DOES_NOT_EXIST), so a model whose objects were
        // partly removed can still be dropped; any other SQLException is rethrown.
        try {
            // With no network owner, the SDO_RDF.DROP_RDF_MODEL call is used and networkName is
            // not consulted.
            if (networkOwner == null) {
                oracle.executeCall("BEGIN SDO_RDF.DROP_RDF_MODEL(?); END;",
                                   szModelName);
            }else{
                // The owner is compared ignoring case, so "mdsys" also passes network_name as
                // null; any other owner passes both owner and network name as binds.
                if(networkOwner.equalsIgnoreCase("MDSYS")){
                    oracle.executeCall("BEGIN sem_apis.drop_sem_model(?,network_owner=>?,network_name=>null); END;",
                                szModelName, networkOwner);
                }else{
                    oracle.executeCall("BEGIN sem_apis.drop_sem_model(?,network_owner=>?,network_name=>?); END;",
                                szModelName, networkOwner, networkName);
                }
            }
            
        } catch (SQLException ex) {
            // Rethrowing here also skips the two table drops below, so they run only after the
            // model was dropped or was already absent.
            if (ex.getErrorCode() != MODEL_DOES_NOT_EXIST) {
                throw ex;
            }
        }

        //--sdo_tab_template dropper
        try {
            // szATName names the application table; the shorter overloads pass the model name plus
            // "_TPL".
            oracle.executeUpdate("DROP TABLE " + szATName);
        } catch (SQLException ex) {
            if (ex.getErrorCode() != TABLE_OR_VIEW_DOES_NOT_EXIST) {
                throw ex;
            }
        }

        //-- <MODEL_NAME>_NS dropper
        try {
            // The companion <model>_NS table is dropped last, and its absence is tolerated in the
            // same way.
            oracle.executeUpdate("DROP TABLE " + szModelName + "_NS");
        } catch (SQLException ex) {
            if (ex.getErrorCode() != TABLE_OR_VIEW_DOES_NOT_EXIST) {
                throw ex;
            }
        }
    }//end method


    /**
     * Drop semantic model.
     *
     * @param oracle the oracle
     * @param szModelName the model name
     *
     * @throws SQLException the sQL exception
     */
    public static void dropSemanticModel(Oracle oracle, String szModelName) throws SQLException {
        //drop sem model
        dropSemanticModel(oracle, szModelName, szModelName + "_TPL",null,null);        
    }

    /**
     * Same as the two-argument form but with network owner and name passed through, so the MDSYS
     * and named-network branches above apply.
     */
    public static void dropSemanticModel(Oracle oracle, String szModelName, 
                                         String networkOwner, String networkName) throws SQLException {
        //drop sem model
        dropSemanticModel(oracle, szModelName, szModelName + "_TPL", networkOwner, networkName);        
    }


    /**
     * Returns a list of all models readable by the user  
     * @param oracle
     * @return List<String> a list of models 
     * @throws SQLException
     */
    public static List<String> getAllReadableModels (Oracle oracle) throws SQLException {
        // A null connection gives null rather than an empty list, so callers must handle both.
        if(oracle == null) return null;
        ResultSet rs = null;
        List<String> list = new ArrayList<String>();

        try {
            // The second half of the union reads views owned by the session user, so the bind
            // below is the user name upper-cased to match dictionary names stored in upper case.
            String owner = oracle.getUsername();

            // Unions the MDSYS-granted models (prefix already cut in SQL) with the user's own
            // views named <network>#RDFM_<model>, and the outer ORDER BY sorts the combined list
            // by name.
            String query = "(" + STMT_GET_ALL_SELECTABLE_MODELS;

            query += " union all";
            query += " select object_name as name from all_objects where object_name like '%#RDFM_%'";
            query +="and object_type='VIEW'";
            query += "and owner=?) order by name";
            rs = oracle.executeQueryWithArg(query, owner.toUpperCase());
            while (rs.next()) {
                String viewName = rs.getString(1);
                // A named-network view is rewritten from NET#RDFM_M1 to NET#M1: idx is 3,
                // substring(0,3) gives "NET", and substring(9) skips the six characters of
                // "#RDFM_". Names without the marker, such as those from the MDSYS half, are added
                // unchanged.
                int idx = viewName.indexOf("#RDFM_");
                if(idx >0)
                     list.add(viewName.substring(0, idx)+"#"+viewName.substring(idx+6));
                else
                    list.add(viewName);
            }
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            // Errors leave unchanged, and the result set is handed to quietlyCloseResultSetAndStmt
            // on success and failure alike.
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
        return list;
    }

    /**
     * Returns a list of all virtual models readable by the user  
     * @param oracle
     * @return List<String> a list of models 
     * @throws SQLException
     */
    public static List<String> getAllReadableVirtualModels (Oracle oracle) throws SQLException {
        // Null connection yields null; otherwise the list holds the view names with SEMV_ already
        // cut off in SQL, in the order the database returns them.
        if(oracle == null) return null;
        ResultSet rs = null;
        List<String> list = new ArrayList<String>();

        try {
            // The query has no binds and no ORDER BY, so no particular order of the list is
            // promised.
            rs = oracle.executeQuery(STMT_GET_ALL_SELECTABLE_VIEW_MODELS);
            while (rs.next()) {
                String viewName = rs.getString(1);
                list.add(viewName);
            }
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
        return list;
    }
 
    /**
     * Returns the names of all local semantic networks visible to the Oracle connection,
     * taken from the part of each <name>#RDF_MODEL$ view name before the '#'.
     * @param oracle
     * @return a list of network names
     * @throws SQLException
     */
    public static List<String> getLocalNetworks(Oracle oracle) throws SQLException {
        // Null connection yields null, as in the other listing methods.
        if(oracle == null) return null;
        ResultSet rs = null;
        List<String> list = new ArrayList<String>();

        try {
            rs = oracle.executeQuery(STMT_GET_ALL_LOCAL_NETWORKS);
            while (rs.next()) {
                // Only the view-name column is read and the owner column is ignored, so networks
                // of the same name in two schemas both appear as the bare name.
                String viewName = rs.getString(1);
                int idx = viewName.indexOf("#");
                // The text before the first '#' is the network name, e.g. NET1#RDF_MODEL$ gives
                // NET1; a name whose '#' is at index 0 is skipped.
                if (idx > 0)
                    list.add(viewName.substring(0, idx));
            }
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
        return list;
    } //end method

    /**
     * To merge multiple models or to merge models with a copy of themselves
     * while constructing a cartesian product
     *
     * @param oracle
     * @param sourceModel
     * @param destinationModel
     * @param rebuildAppTableIndex
     * @param dropSourceModel
     * @param options
     * @throws SQLException
     */
    public static void mergeModels(Oracle oracle, String sourceModel,
                                   String destinationModel, boolean rebuildAppTableIndex, boolean dropSourceModel,
                                   String options) throws SQLException {
        // A null connection makes this a no-op.
        if(oracle == null) return;
        // Both flags travel as '1'/'0' strings and become PL/SQL booleans through the (?<>'0')
        // tests inside the block, so only string binds are needed; options is bound as given.
        oracle.executeCall("begin sem_apis.merge_models(?,?,(?<>'0'),(?<>'0'),?); end;",
                           sourceModel, destinationModel,
                           rebuildAppTableIndex ? "1" : "0",
                           dropSourceModel ? "1" : "0", options);
    }

    /*
     * Looks up the application table index that should be dropped before the
     * triple index is rebuilt.
     * @param oracle Object for the database connection
     * @param graph The graph (oracle model base) being created
     * @return the name of the index to drop, or null if the _IDX index
     * already has four columns
     */
    private static String getApplicationTableIndexToDrop(Oracle oracle,
                                                         GraphOracleSem graph) throws SQLException {
        // Both candidate names come from the upper-cased model name, e.g. model m1 gives M1_IDX
        // and M1_TRIPLE_IDX, matched against UPPER(index_name) on the upper-cased application
        // table name.
        String modelName = graph.getModelName().toUpperCase();
        ResultSet results = null;
        String query =
            "  select   UPPER(index_name), count(column_name)     from   user_ind_columns    where   table_name = ? and            UPPER(index_name) in (?,?) group by index_name";

        try {
        results =
                oracle.executeQueryWithArg(query, graph.getApplicationTableName().toUpperCase(),
                                           modelName + "_IDX", modelName + "_TRIPLE_IDX");
            // No row means neither candidate index exists on the table; the
            // IllegalArgumentException is the signal that migrateApplicationTableIndex catches so
            // it can go straight to the rebuild.
            if (!results.next()) {
            throw new IllegalArgumentException("No index found for application table '" + graph.getApplicationTableName() +
                                                   "'");
        }
            // Only the first grouped row is examined, and its index name and column count decide
            // the result.
            String indexName = results.getString(1);
            int columnCount = results.getInt(2);
            // A _TRIPLE_IDX index is returned for dropping whatever its column count.
            if (indexName.endsWith("_TRIPLE_IDX")) {
            return indexName;
            } else // index ends with _IDX
            {
            // An _IDX index with exactly four columns is taken as already in the wanted shape, so
            // null is returned; any other count, e.g. three, returns its name to be dropped.
            if (columnCount == 4) {
                    return null;
                } else {
                return indexName;
            }
            }
        } finally {
            OracleSemIterator.quietlyCloseResultSetAndStmt(results);
        }
    }

    /**
     * Drops the application table index specified in template and rebuilds the
     * proper _TRIPLE_IDX index for the model
     * @param oracle Object for the database connection
     * @param graph The graph (oracle model base) being created
     * @param dop Degree of parallelism for the table
     * @throws SQLException
     */
    public static void migrateApplicationTableIndex(Oracle oracle,
                                                    GraphOracleSem graph,
                                                    int dop) throws SQLException {
        // The debug line is built only when debug logging and verbose debug are both on.
        if (ms_log.isDebugEnabled() &&
            Parameters.getInstance().isVerboseDebugOn()) {
            ms_log.debug("migrating application table index for '" +
                         graph.getApplicationTableName() + "'");
        }
        // A table name is required because the index query binds it upper-cased; a null name stops
        // here with IllegalArgumentException.
        if (graph.getApplicationTableName() == null) {
            throw new IllegalArgumentException("No application table name specified for graph");
        }
        String indexToDrop = null;
        try {
            indexToDrop = getApplicationTableIndexToDrop(oracle, graph);
            if (ms_log.isDebugEnabled() &&
                Parameters.getInstance().isSuperVerboseOn()) {
                ms_log.debug("dropping application table index '" +
                             indexToDrop + "'");
            }
            // Null means the _IDX index already has four columns, so the method returns without
            // dropping or rebuilding anything.
            if (indexToDrop == null) {
                return;
            }
            // The old index is dropped before graph.rebuildApplicationTableIndex(dop) is called
            // below.
            oracle.executeSQL("drop index " + indexToDrop);
        } catch (IllegalArgumentException ex) {
            //this signals that the default index does not exist (e.g. we already dropped the index),
            //in this case just continue and rebuild the index
        }

        // Reached both after a drop and when no candidate index was found, so in both cases the
        // index is built with the given parallelism.
        graph.rebuildApplicationTableIndex(dop);
    }

    /**
     * Renames the model, then its application table to <newName>_TPL, then that table's index to
     * <newName>_IDX, updating the model base after each step. A failure partway leaves the earlier
     * steps in effect.
     */
    public static void renameGraph(Oracle oracle, GraphOracleSem graph,
                                   String newName) throws SQLException {
        String oldModelName = graph.getModelName();
        OracleModelBase omb = graph.getOracleModelBase();

        //rename model
        renameModel(oracle, oldModelName, newName);
        // The model base is updated right after the model rename, so it already holds the new name
        // if a later table or index rename throws.
        omb.setModelName(newName);

        //rename apptab
        String newAppTabName = newName + "_TPL";
        String newAppTabIdxName = newName + "_IDX";
        // The old table name is read from the graph before setApplicationTableName replaces it,
        // and the RENAME needs that old name.
        oracle.executeSQL("rename  " + graph.getApplicationTableName() + " to " +
                          newAppTabName);
        omb.setApplicationTableName(newAppTabName);
        // The index is found by the name currently held on the model base, and the new name is
        // recorded only after the ALTER has succeeded.
        oracle.executeSQL("alter index " +
                          omb.getApplicationTableIndexName() + " rename to " +
                          newAppTabIdxName);
        omb.setApplicationTableIndexName(newAppTabIdxName);
    }

    /**
     * Renames a model
     * @param oracle
     * @param oldModelName
     * @param newModelName
     * @throws SQLException
     */
    public static void renameModel(Oracle oracle, String oldModelName,
                                   String newModelName) throws SQLException {
        // A null connection makes this a no-op; rename_model gets only the two names.
        if(oracle == null) return;
        oracle.executeCall("begin sem_apis.rename_model(?,?); end;",
                           oldModelName, newModelName);
    }

    public static void renameModel(Oracle oracle, String oldModelName,
                                   String newModelName, String networkOwner, String networkName) throws SQLException {
        // Same call, with network owner and name bound as the third and fourth arguments.
        if(oracle == null) return;
        oracle.executeCall("begin sem_apis.rename_model(?,?,?,?); end;",
                           oldModelName, newModelName, networkOwner, networkName);
    }


    /**
     * Swaps contents of two models
     * @param oracle
     * @param model1
     * @param model2
     * @throws SQLException
     */
    public static void swapNames(Oracle oracle, String model1, String model2) throws SQLException {
        // A null connection makes this a no-op.
        if(oracle == null) return;
        oracle.executeCall("begin sem_apis.swap_names(?,?); end;", model1, model2);
    }

    public static void swapNames(Oracle oracle, String model1, String model2, String networkOwner, String networkName) throws SQLException {
        // Same as the two-name form, with network owner and name as the third and fourth binds.
        if(oracle == null) return;
        oracle.executeCall("begin sem_apis.swap_names(?,?,?,?); end;", model1, model2, networkOwner, networkName);
    }


    /**
     * To remove any redundant triples
     *
     * @param oracle
     * @param model
     * @param rebuildAppTableIndex
     * @throws SQLException
     */
    public static void removeDuplicates(Oracle oracle, String model,
                                        boolean rebuildAppTableIndex) throws SQLException {
        // A null connection makes this a no-op.
        if(oracle == null) return;
        // Uses named parameters, and passes the rebuild flag with the same '1'/'0'
        // string-to-boolean test as mergeModels.
        oracle.executeCall("begin sem_apis.remove_duplicates(MODEL_NAME =>?, REBUILD_APPTAB_INDEX=> (?<>'0')); end;",
                           model, rebuildAppTableIndex ? "1" : "0");
    }


    /**
     * Returns the Oracle DataSource object for our semantic store
     *
     * @param dsName
     * @return the datasource
     * @throws SQLException
     * @throws NamingException
     *
     */
    public static DataSource getDataSource(String dsName) throws SQLException,
                                                                 NamingException {
        // Tracing is always on through this overload; the two-argument form can switch it off.
        return getDataSource(dsName, true);
    }

    /**
     * Gets the data source.
     *
     * @param dsName the ds name
     * @param bDSTrace the b ds trace
     *
     * @return the data source
     *
     * @throws SQLException the sQL exception
     * @throws NamingException the naming exception
     */
    public static DataSource getDataSource(String dsName, boolean bDSTrace) throws SQLException,
                                                                                   NamingException {
        // Every debug call in this method is guarded by bDSTrace, so false silences the whole
        // lookup trace.
        if (bDSTrace) {
            ms_log.debug("getDataSource: starts");
        }
        InitialContext ic = new InitialContext();

        String szDsPrefix = "";

        boolean bJBoss = false;
        // JBoss is detected by whether a class named in Parameters can be loaded.
        String className =
            Parameters.getInstance().getJBossEnvDetectionClassName();

        if (bDSTrace) {
            ms_log.debug("getDataSource: detect jboss by class ", className);
        }
        try {
            Class.forName(className);
            bJBoss = true;
            if (bDSTrace) {
                ms_log.debug("getDataSource: in jboss ");
            }
        } catch (ClassNotFoundException cnfe) {
            bJBoss = false;
            if (bDSTrace) {
                ms_log.debug("getDataSource: not in jboss");
            }
        }
        // The system property oracle.spatial.rdf.client.jena.inJBoss, set to "true" in any case,
        // forces JBoss mode even when the detection class is absent.
        if ("true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.inJBoss"))) {
            bJBoss = true;
        }
        szDsPrefix = "";
        if (bJBoss) {
            // In JBoss the configured JBoss prefix goes before the data source name for the first
            // JNDI lookup.
            szDsPrefix = Parameters.getInstance().getJBossDatasourcePrefix();

            if (bDSTrace) {
                ms_log.debug("getDataSource: in jboss, add a prefix ",
                             szDsPrefix);
            }
        }

        boolean bTomcat = false;
        // Tomcat is probed only when JBoss was not detected; if neither is found, the prefix stays
        // empty and the bare name is looked up.
        if (!bJBoss) {
            String tomcatClassName =
                Parameters.getInstance().getTomcatEnvDetectionClassName();
            if (bDSTrace) {
                ms_log.debug("getDataSource: detect tomcat by class ",
                             tomcatClassName);
            }
            try {
                Class.forName(tomcatClassName);
                bTomcat = true;
                if (bDSTrace) {
                    ms_log.debug("getDataSource: in tomcat ");
                }
            } catch (ClassNotFoundException cnfe) {
                bTomcat = false;
                if (bDSTrace) {
                    ms_log.debug("getDataSource: not in tomcat");
                }
            }

            szDsPrefix = "";
            if (bTomcat) {
                szDsPrefix = Parameters.getInstance().getTomcatDatasourcePrefix();
                if (bDSTrace) {
                    ms_log.debug("getDataSource: in tomcat, add a prefix ",
                                 szDsPrefix);
                }
            }
        }


        // A null or blank name falls back to OracleSemDS, so with a Tomcat prefix P the first
        // lookup is for P followed by OracleSemDS.
        if (dsName == null || dsName.trim().length() == 0) {
            dsName = "OracleSemDS";
        }
        if (bDSTrace) {
            ms_log.debug("getDataSource: dsName: ", dsName);
        }

        DataSource dsOracle = null;
        //look up the prefixed name first; if it is not bound, fall back
        //to the JBoss prefix wrapped in an InternalDS
        try {
            // The first lookup uses the detected prefix, and only in JBoss is the result wrapped
            // by InternalDS.getInstance.
            dsOracle = (DataSource) ic.lookup(szDsPrefix + dsName);
            if (bJBoss) {
                if (bDSTrace && ms_log.isDebugEnabled()) {
                     ms_log.debug("getDataSource: in JBoss, use InternalDS");
                    if (dsOracle != null) {
                         ms_log.debug("getDataSource: in JBoss, the data source got is actually ",
                                      dsOracle.getClass().getName());
                    }
                    }
                dsOracle = InternalDS.getInstance(dsOracle);
            }
        } catch (NameNotFoundException nnfe) {
            if (bDSTrace) {
                ms_log.debug("getDataSource: first attempt failed ", nnfe);
            }

            // This second lookup always uses the JBoss prefix, whatever container was detected,
            // and always wraps the result in InternalDS; if that name is also unbound, the
            // NameNotFoundException reaches the caller.
            dsOracle =
                    (DataSource)ic.lookup(Parameters.getInstance().getJBossDatasourcePrefix() + dsName);
            dsOracle = InternalDS.getInstance(dsOracle);
            if (bDSTrace) {
                ms_log.debug("getDataSource: use InternalDS");
            }
        }

        if (bDSTrace) {
            ms_log.debug("getDataSource: type of datasource: ",
                         dsOracle.getClass().getName());
        }

        // Only an OracleDataSource has its caching settings inspected, and only for the trace.
        if (dsOracle instanceof OracleDataSource) {
            OracleDataSource ods = (OracleDataSource) dsOracle;
            if (bDSTrace) {
                ms_log.debug("getDataSource: implicit cache enabled: ",
                             ods.getImplicitCachingEnabled());
                ms_log.debug("getDataSource: connection properties: ",
                             ods.getConnectionProperties());
            }

            // The cache properties are iterated just to log each key and value when tracing;
            // nothing is changed.
            Properties prop = ods.getConnectionCacheProperties();
            if (prop != null) {
                Iterator<Map.Entry<Object, Object> > iterEntry =
                    prop.entrySet().iterator();
                while (iterEntry.hasNext()) {
                    Map.Entry<Object, Object> thisEntry = iterEntry.next();

                    if (bDSTrace)
                         ms_log.debug("getDataSource:" + thisEntry.getKey() +
                                      " :" + thisEntry.getValue());
                }
            }
        }

        bDSTrace = false;

        return dsOracle;
    }
    
    /* Returns a boolean to indicated whether the supplied
    jena node is a variable or not. This logic is used by the 
    query rewrite facility.    
    */
    static boolean isVariable(Node n) {
        // The test is by class, so any node whose class derives from Node_Fluid counts as a
        // variable here.
        return (n instanceof Node_Fluid);
    }
    
    /* Returns the argument list snippet for oracle_orardf_res2vid, e.g.
     * '<uri>' (or)
     * '"Leo"', null, 'ja' (or)
     * '"1234"','http://www.w3.org/2001/XMLSchema#int'
     *
     * This logic is used by the query rewrite facility.
     * */
    static CharSequence formatForRes2Vid(OracleModelBase omb, Node n) {
        // With no graph node, blank nodes are encoded without a graph ID.
        return formatForRes2Vid(omb, n, null);
    }
    
    /**
     * Formats a node for RES2VID
     * @param omb the model base
     * @param n the node to format
     * @param gNode the graph node used to resolve blank node ids, may be null
     * @return a CharSequence containing the argument list for the supplied node
     */
    static CharSequence formatForRes2Vid(OracleModelBase omb, Node n, Node gNode)
    {   		
   		// For a network other than MDSYS, owner and name are appended as the fourth and fifth
   		// arguments of oracle_orardf_res2vid, each with single quotes escaped. With no owner, or
   		// the MDSYS network, the suffix stays empty and those parameters take their defaults.
   		String res2vidCompl = "";
        if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork()) {
            res2vidCompl = ",'" + OracleTranslator.escapeQuote(omb.getNetworkOwner(), 1) + "','"
                    + OracleTranslator.escapeQuote(omb.getNetworkName(), 1) + "'";
        }
		StringBuffer sb = new StringBuffer();
   		OracleTranslator translator = omb.getTranslator();

		// A graph ID is looked up only for a URI graph node; otherwise null is passed to encode.
		String graphID = null;
		if (gNode != null && gNode.isURI())
			graphID = omb.getGraphIDForBNode(gNode.getURI());

   		if (n.isURI() || n.isBlank())//URI or blank node
   		{
	   		sb.append("'");
   			// encode returns the term with one wrapping character on each side; dropping the first
   			// and last leaves the inner text, which is then put in single quotes.
   			String formattedNode = translator.encode(n, 1, graphID);
			formattedNode = formattedNode.substring(1, formattedNode.length() - 1);  //Removing quotes surrounding the encoding.
			sb.append(formattedNode);
			sb.append("'");

            // With a network suffix, two nulls fill the literal-type and language slots so owner
            // and name land in positions four and five, e.g. 'X',null,null,'OWNER','NET'.
            if (!res2vidCompl.isEmpty()) {
                sb.append(",null,null" + res2vidCompl);
            }
   		}
   		else //literal node
   		{      				   			
   			sb.append("'");
   			// The escaped lexical form is wrapped in double quotes inside the SQL string; res2vid
   			// recognises a literal by that leading double quote and strips both quotes before
   			// looking it up.
   			sb.append("\"" + OracleTranslator.escapeLiteralObjectVal(n.getLiteralLexicalForm(),
   					1) + "\"");
   			sb.append("'");

   			// Language is tested before datatype, so a tagged literal always takes this branch,
   			// e.g. "Leo" with tag ja gives '"Leo"', null, 'ja'. Any network suffix follows as
   			// arguments four and five.
   			if ((n.getLiteralLanguage() != null) && (n.getLiteralLanguage().length() > 0)) //lang type node
   			{
   				sb.append(", null, '" + OracleTranslator.escapeQuote(n.getLiteralLanguage(),
   								1) + "'");
   			}
   			else if (n.getLiteralDatatype() != null) //datatype node
   			{
   				RDFDatatype datatype = n.getLiteralDatatype();
   				// A typed literal passes the datatype URI as the second argument; with a network
   				// suffix, an extra null fills the language slot before owner and name.
   				sb.append(",'" + OracleTranslator.escapeQuote(datatype.getURI(), 
   								1) + "'");
    			if (!res2vidCompl.isEmpty()) {
   					sb.append(", null");
    			}
   			}
   			else
   			{
   				// A literal with neither language nor datatype passes a null type and an
   				// empty-string language.
   				sb.append(",null,''");   					
   			}

            sb.append(res2vidCompl);
   		}
   		
   		return sb.toString();
    }

    /**
     * Returns a CharSequence containing a balanced 
     * nested case statement.
     * Behavior is undefined for null or empty parameters. A null key is
     * removed from the supplied map before the statement is built.
     * 
     * The case statement has nested tests on the variable specified by <code>valueIdAlias</code>,
     * returning the corresponding Double from <code>mapping</code> (or <code>defaultValue</code>
     * if a value cannot be matched in the map).
     * 
     * @param mapping <code>Map<Long, Double></code>, containing the mapping from 
     * value ids to the doubles to return. 
     * @param defaultValue Double to be returned if <code>mapping</code> does not contain 
     * a match for <code>valueIdAlias</code>. 
     * @param valueIdAlias String, variable name being compared in the built case statement. 
     * @return CharSequence containing a nested case statement used to construct argument
     * lists for functions.
     */
    static CharSequence buildBinarySearchClause(
                    Map<Long, Double> mapping, Double defaultValue, String valueIdAlias) {
    	//remove null key while constructing sorted array of keys so it has a uniform length.
    	try{mapping.remove(null);} catch (Exception e) {}
    	// Arrays.sort needs non-null keys, which is why any null key was removed above. The
    	// removal acts on the caller's own map, and the surrounding try swallows the exception
    	// from maps that reject a null lookup.
    	Long[] sorted = new Long[mapping.size()];
    	
    	//Copy keyset into keys array
    	mapping.keySet().toArray(sorted);
    	
    	//Sort it
    	Arrays.sort(sorted);
    	
    	//Our resulting CharSequence
    	StringBuilder clause = new StringBuilder();
    	
    	// The whole sorted range goes to the helper. An empty map gives endIdx -1, and the helper
    	// then reads sorted[0] from an empty array, which throws ArrayIndexOutOfBoundsException.
    	int startIdx = 0;
    	int endIdx = sorted.length - 1;
    	
    	buildBinarySearchClauseHelper(sorted, startIdx, endIdx, 
    									mapping, defaultValue, valueIdAlias, clause);
    	// The builder itself is returned as the CharSequence.
    	return clause;
    }
   
    /**
     * See:  <code>buildBinarySearchClause(Map, Double, String)</code>
     */
    private static void buildBinarySearchClauseHelper(Long[] sorted, int startIdx,
                                                      int endIdx, Map<Long, Double> mapping,
                                                      Double defaultValue, String valueIdAlias,
                                                      StringBuilder clause) {	
    	// When one key is left, an equality test returns its mapped value, or defaultValue when
    	// the id matches no key.
    	if(startIdx == endIdx) {
    		//single case
    		clause.append(" CASE WHEN ");
    		clause.append(valueIdAlias);
    		clause.append(" = ");
    		clause.append(sorted[startIdx]);
    		clause.append(" THEN ");
    		clause.append(mapping.get(sorted[startIdx]));
    		clause.append(" ELSE ");
    		clause.append(defaultValue);
    		clause.append(" END");
    		return;
    	}
    	// The split is the lower middle. For sorted [10, 20, 30], indices 0..2 give splitIdx 1, so
    	// the clause tests "> 20", sends larger ids to the range {30} and the rest to {10, 20},
    	// which then splits on "> 10". Nesting depth grows with log2 of the key count.
    	int splitIdx = ((endIdx - startIdx) / 2) + startIdx;
    	clause.append(" CASE WHEN ");
		clause.append(valueIdAlias);
		clause.append(" > ");	
		clause.append(sorted[splitIdx]);	
		clause.append(" THEN ");
		// The greater branch covers splitIdx+1..endIdx and the other branch keeps splitIdx itself,
		// so every key ends in exactly one equality test.
		buildBinarySearchClauseHelper(sorted, splitIdx + 1, endIdx, 
										mapping, defaultValue, valueIdAlias, clause);
		clause.append(" ELSE ");
		buildBinarySearchClauseHelper(sorted, startIdx, splitIdx,
										mapping, defaultValue, valueIdAlias, clause);
		clause.append(" END");  	
    }
    
    /**
     * This function checks for the presence of our SQL helper procedures and functions
     * and creates the ones that are not already present
     * 
     * @param oracle
     * @throws SQLException
     */
    static void addHelperFunctions(Oracle oracle) throws SQLException {
    
        // Each flag records whether one of the five helper objects already exists in the user's
        // schema, so only missing ones are created.
        boolean bExistGrant = false;
        boolean bExistPList = false;
        boolean bExistResvid = false;
        boolean bExistVid2uri = false;
        boolean bExistVid2nameType = false;

        // Packages are loaded before the helper objects are checked and created.
        OracleSqlGenerator.loadPackages(oracle);

        ResultSet rsExistingFuncs = null;
        try {
            // user_procedures lists only objects owned by the connected user, so helpers in
            // another schema are not seen and are created again here.
            rsExistingFuncs =
              oracle.executeQuery(" select OBJECT_NAME, DETERMINISTIC, PARALLEL " +
                    "from user_procedures where object_name in ('ORACLE_ORARDF_GETPLIST', " +
                    "'ORACLE_ORARDF_GRANT', 'ORACLE_ORARDF_RES2VID', 'ORACLE_ORARDF_VID2URI'," +
                    "'ORACLE_ORARDF_VID2NAME_TYPE')");

            while (rsExistingFuncs.next()) {
                String szVal = rsExistingFuncs.getString(1);
                // Flags are OR-ed so each stays true once its name has appeared in any row.
                bExistGrant |= ("ORACLE_ORARDF_GRANT".equals(szVal));
                bExistPList |= ("ORACLE_ORARDF_GETPLIST".equals(szVal));
                bExistResvid |= ("ORACLE_ORARDF_RES2VID".equals(szVal));
                bExistVid2uri |= ("ORACLE_ORARDF_VID2URI".equals(szVal));
                bExistVid2nameType |= ("ORACLE_ORARDF_VID2NAME_TYPE".equals(szVal));
            }
        } finally {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rsExistingFuncs);
        }


        //1. Build and Execute Grant procedure
        try {
            // Unlike the others, this procedure is created without "or replace", so if it already
            // exists the CREATE fails with name-in-use, which the catch below accepts.
            if (!bExistGrant) {
                // The procedure grants SELECT on the model's RDFM_ object to SYS. The object
                // prefix is 'MDSYS.' by default, or owner.network# when both network arguments are
                // given, and autonomous_transaction keeps the GRANT apart from the caller's
                // transaction.
                oracle.executeCall(" create procedure oracle_orardf_grant(i in varchar2, networkOwner in varchar2 default null, networkName in varchar2 default null) \n" + 
                                      "  as pragma autonomous_transaction; \n" +
                                      "  prefix         VARCHAR2(70); \n" + 
                                      "  begin \n" +
                                      "    prefix := 'MDSYS.'; \n" +
                                      "    if (networkOwner IS NOT NULL AND networkName IS NOT NULL) THEN \n" +
                                      "      prefix := networkOwner || '.' || networkName || '#'; \n" +
                                      "    end if; \n" + 
                                      "    execute immediate 'grant select on ' || prefix || 'RDFM_' || trim(dbms_assert.qualified_sql_name(i)) || ' to SYS';\n" +
                                      "  end; ");
            } else {
                ms_log.debug("constructor: skip grant");
            }
        } catch (SQLException sqle) {
            //ignore, already exists
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
                // Any error other than name-in-use ends the whole setup, so the remaining helpers
                // are not created.
                throw sqle;
            }

            if (Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.debug("constructor: no need to create procedure");
            }
        }

        //2. Build and Execute Plist function
        try {
            if (!bExistPList) {

                // oracle_orardf_getplist walks the model's distinct p_value_id values upward, each
                // time selecting the smallest one above the last, and joins them with commas; e.g.
                // ids 5, 9, 12 give "5,9,12" with suc 1. An empty model yields the text 'null'
                // with suc 1, and any error returns null with suc 0.
                oracle.executeCall("create or replace " +
                                      "function oracle_orardf_getplist(name in VARCHAR2, " +
                                      "suc out int, networkOwner in varchar2 default null, networkName in varchar2 default null) return varchar2 \n" +
                                      "as \n" +
                                      "  val varchar2(32767); \n" +
                                      "  mn  varchar2(4000); \n" +
                                      "  minv number; \n" +
                                      "  v    number; \n" +
                                      "  prefix         VARCHAR2(70); \n" +
                                      "begin \n" +
                                      "  val := ''; \n" +
                                      "  suc := 0; " +
                                      " \n" +
                                      "  begin  \n" +
                                      "    prefix := 'MDSYS.'; \n" +
                                      "    if (networkOwner IS NOT NULL AND networkName IS NOT NULL) then \n" + 
                                      "      prefix := networkOwner || '.' || networkName || '#'; \n" +
                                      "    end if; \n" +
                                      "    mn := dbms_assert.qualified_sql_name(trim(upper(name))); \n" +
                                      "    execute immediate 'select min(p_value_id) from ' || prefix || 'RDF' || mn || ' ' into minv; \n" +
                                      "    val := minv; \n" +
                                      "    while true loop \n" +
                                      "      execute immediate  \n" +
                                      "      'select min(p_value_id) from ' || prefix || 'RDF' || mn || ' where p_value_id > :1'  \n" +
                                      "        into v using minv; \n" +
                                      "      if (v is null) then \n" +
                                      "        exit; \n" +
                                      "      end if; \n" +
                                      "      minv := v; \n" +
                                      "      begin \n" +
                                      "       val := val ||','|| v; \n" +
                                      "      exception \n" +
                                      "        when others then  \n" +
                                      "          return null;  \n" +
                                      "      end; \n" +
                                      "    end loop; \n" +
                                      "  exception \n" +
                                      "    when others then  \n" +
                                      "      return null; \n" +
                                      "  end;  \n" +
                                      "  suc := 1; \n" +
                                      "  return nvl(val,'null'); \n" +
                                      "end; ");

            } else {
                ms_log.debug("constructor: skip plist");
            }
        } catch (SQLException sqle) {
            //ignore, already exists
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
                throw sqle;
            }

            if (Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.debug("constructor: no need to create oracle_orardf_getplist procedure");
            }
        }

        //3. Build and execute res2vid function
        try {
            if (!bExistResvid) {
                // oracle_orardf_res2vid finds a value id in one of three ways. A term starting
                // with '_:' is looked up as a blank node by VNAME_PREFIX. A term starting with a
                // double quote goes, quotes stripped, with lt and lang to sem_apis.lookup_literal.
                // Anything else is a URI split by sem_apis.value_name_prefix, with a null suffix
                // when the prefix is the whole URI.
                oracle.executeCall("\n" +
                            "create or replace function oracle_orardf_res2vid(uri in varchar2, lt in varchar2 default null, \n" +
                            " lang in varchar2  default null, networkOwner in varchar2 default null, networkName in varchar2 default null) return number \n" +
                            " parallel_enable \n" +
                            "as  \n" +
                            "vid number; oid number; \n" +
                            "pre varchar2(4000); \n" +
                            "suf varchar2(512); \n" +
                            "  prefix         VARCHAR2(70); \n" +
                            "begin \n" +
                            "    prefix := 'MDSYS.'; \n" +
                            "    if (networkOwner IS NOT NULL AND networkName IS NOT NULL) then \n" +
                            "      prefix := networkOwner || '.' || networkName || '#'; \n" +
                            "    end if; \n" +
                            "if (substr(uri,1,2)='_:') then \n" +
                            " execute immediate 'SELECT /*+ INDEX(v ' || prefix || 'RDF_VAL_NAMETYLITLNG_IDX) */ VALUE_ID \n"+
                            "     FROM ' || prefix || 'RDF_VALUE$ v  \n"+
                            "    WHERE VALUE_TYPE=''BN''  \n"+
                            "      AND VNAME_PREFIX=:1'" + " into vid using uri;\n" +
                            "elsif (substr(uri,1,1)=\'\"\') then \n" +
                            " sem_apis.lookup_literal(substr(uri,2, length(uri)-2), lt, lang, vid, oid); \n" + 
                            "else \n" +
                            " pre := sem_apis.value_name_prefix(uri,'UR'); \n" +
                            " if (pre = uri) then \n" +
                            " suf := null; \n" +
                            " else \n" +
                            "  suf := substr(uri, length(pre) + 1); \n" +
                            " end if; \n" +
                            " if (suf is null) then  \n" +
                            "  execute immediate 'SELECT /*+ INDEX(v ' || prefix || 'RDF_VAL_NAMETYLITLNG_IDX) */ VALUE_ID \n"+
                            "   FROM ' || prefix || 'RDF_VALUE$ v  \n"+
                            "  WHERE VALUE_TYPE=''UR''  \n"+
                            "    AND VNAME_PREFIX=:1 and VNAME_SUFFIX is null'" + " into vid using pre; \n"+
                            " else \n" +
                            " execute immediate 'SELECT /*+ INDEX(v ' || prefix || 'RDF_VAL_NAMETYLITLNG_IDX) */ VALUE_ID \n"+
                            "   FROM ' || prefix || 'RDF_VALUE$ v  \n"+
                            "  WHERE VALUE_TYPE=''UR''  \n"+
                            "    AND (VNAME_PREFIX,VNAME_SUFFIX) IN ((:1,:2))'" + " into vid using pre, suf; \n"+
                            " end if; \n" +
                            "end if; \n" +
                             "return vid; \n" +
                            "end; ");


            } else{
                ms_log.debug("constructor: skip res2id");
            }
        } catch (SQLException sqle) {
            //ignore, already exists
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
                throw sqle;
            }

            if (Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.debug("constructor: no need to create oracle_orardf_res2vid procedure");
            }
        }
        //4. Build and execute vid2uri
      try {
            if (!bExistVid2uri) {
                // oracle_orardf_vid2uri returns the value name only for a UR-typed row; no
                // matching row gives null through the no_data_found handler.
                oracle.executeCall(" create or replace " +
                                     "function oracle_orardf_vid2uri(vid in number, networkOwner in varchar2 default null, networkName in varchar2 default null) return varchar2 \n" +
                                     "   parallel_enable \n" +
                                     " as  \n" +
                                     "   valueuri varchar2(4000); \n" +
                                     "  prefix         VARCHAR2(70); \n" +
                                     " begin \n" +
                                     "    prefix := 'MDSYS.'; \n" +
                                     "    if (networkOwner IS NOT NULL AND networkName IS NOT NULL) then \n" + 
                                     "      prefix := networkOwner || '.' || networkName || '#'; \n" +
                                     "    end if; \n" +
                                     "   execute immediate ' select value_name from ' || prefix || 'rdf_value$ where value_id =:1 and VALUE_TYPE=''UR'''" + " into valueuri using vid;\n" +
                                     "   return valueuri;\n" +
                                     " exception\n" +
                                     "   when no_data_found then\n" +
                                     "     return null;\n" +
                                     " end;");
            }else{
                ms_log.debug("constructor: skip vid2uri");
            }
        } catch (SQLException sqle) {
            //ignore, already exists
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
                throw sqle;
            }

            if (Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.debug("constructor: no need to create oracle_orardf_vid2uri procedure");
            }
        }

        //5. Build and execute vid2name_type
        try {
         if (!bExistVid2nameType) {
                // oracle_orardf_vid2name_type returns a row's parts plus an rdf_term built by
                // sem_apis.compose_rdf_term. CPLL rows get a null term, and blank nodes are shown
                // as '_:' plus the text after the first 'm' at or beyond the fourth character of
                // the stored name.
                oracle.executeCall(" create or replace procedure oracle_orardf_vid2name_type(  \n" +
                                     " vid IN number, vname OUT varchar2, vtype OUT varchar2,\n" +
                                     " ltype OUT varchar2, lang_type OUT varchar2, long_value OUT CLOB, " +
                                     "rdf_term OUT varchar2, networkOwner IN varchar2 default null, networkName IN varchar2 default null) \n" +
                                     " parallel_enable as  \n" +
                                     "  prefix         VARCHAR2(70); \n" +
                                     " begin \n" +
                                     "    prefix := 'MDSYS.'; \n" +
                                     "    if (networkOwner IS NOT NULL AND networkName IS NOT NULL) then \n" + 
                                     "      prefix := networkOwner || '.' || networkName || '#'; \n" +
                                     "    end if; \n" +
                                     "   execute immediate '\n" +
                                     "    select \n" +
                                     "       decode(value_type,''CPLL'', null, decode(value_type,''BN'',(''_:''||substr(value_name, instr(value_name,''m'',4)+1)),\n" +
                                     "       sem_apis.compose_rdf_term(value_name, value_type, literal_type, language_type))) rdf_term,\n" +
                                     "       decode(value_type,''BN'',(''_:''||substr(value_name, instr(value_name,''m'',4)+1)), value_name) \n" +
                                     "       value_name,\n" +
                                     "           value_type, literal_type, language_type, long_value \n" +
                                     "      from ' || prefix || 'rdf_value$ where value_id =:1 '" + 
                                     " into rdf_term, vname, vtype, ltype, lang_type, long_value using vid;\n" +
                                     " end;");
            }else{
                ms_log.debug("constructor: skip vid2name_type");
            }
        } catch (SQLException sqle) {
            //ignore, already exists
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
                throw sqle;
            }

            if (Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.debug("constructor: no need to create oracle_orardf_vid2name_type procedure");
            }
        }


    } //end method

    public static String getOracleProductVersion(Oracle oracle) throws SQLException {
        // A null connection yields null.
        if (oracle == null) return null;
        // The text comes from JDBC DatabaseMetaData on the connection held by the Oracle object.
        Connection conn = oracle.getConnection();
        DatabaseMetaData meta = conn.getMetaData();
        String dbVersion = meta.getDatabaseProductVersion();
        // The search for "VERSION " ignores case, but the substring keeps the original text, so
        // "... Version N" becomes "Oracle Database Version N"; without that word the product
        // version is returned unchanged.
        int idx = dbVersion.toUpperCase().indexOf("VERSION ");
        if (idx == -1) {
            return dbVersion;
        }  else {
            return "Oracle Database " + dbVersion.substring(idx);
        }
    }

    /**
     * Helper method to encapsulate the semantics of how to create a URI (or local) node
     * included in a triple coming out of the jena_subject, jena_object or jena_predicate columns.
     *
     * @param szVal
     * @param translator
     * @return the decoded node
     */
    public static Node createUriNode(String szVal, OracleTranslator translator) {
        try {
            // With UTF URI encoding on, the stored value is unescaped before it is decoded.
            if (!Parameters.getInstance().useUriUtfEncoding()) {
                return translator.decodeURI(szVal);
            } else {
                return translator.decodeURI(OracleTranslator.unescapeLiteral(szVal));
            }
        } catch (TurtleParseException tpe) {
            // A parse failure triggers one retry on the raw value; on the non-UTF path that
            // retries the same input, so its failure propagates from here.
            return translator.decodeURI(szVal);
        }
    }

    public static Node createBNode(String szVal, OracleTranslator translator) {
        // Blank-node decoding is left entirely to the translator.
        return translator.decodeBNode(szVal);
    }

    /**
     * Helper method to encapsulate the semantics of how to create a literal
     * node included in a triple coming out of jena_object. This method handles
     * long literals stored in a Clob and datatype literals.
     *
     * @param str
     * @param ltype
     * @param llang
     * @param obj_clob
     * @param translator
     * @return the literal node
     * @throws SQLException
     */
    public static Node createLiteralNode(String str, String ltype, String llang, Clob obj_clob,
            OracleTranslator translator) throws SQLException {

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("createLiteralNode: str = " + str + ", ltype = " + ltype + ", llang = " + llang);
        }

        // A CLOB, when present, replaces str, so long literals take their text from the CLOB.
        if (obj_clob != null) {
            ms_log.debug("createLiteralNode: hit long literal");

            long len = obj_clob.length();
            // The length is checked before the int cast because getSubString takes an int length;
            // a longer CLOB raises UnsupportedOperationException.
            if (len > Integer.MAX_VALUE) {
                throw new UnsupportedOperationException("Lexical form is larger "
                        + "than maximum String length.");
            }
            
            // CLOB positions start at 1, so this reads the whole value.
            str = obj_clob.getSubString(1, (int)len);
        }

        // Null or empty text becomes "" without unescaping; anything else is unescaped from its
        // stored form.
        if (str == null || str.length() == 0) {
            str = "";
        } else {
            str = OracleTranslator.unescapeLiteral(str);
        }

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("createLiteralNode:  str = ", str);
        }

        // A datatype takes priority, so llang is ignored whenever ltype is given.
        if (ltype != null) {

            if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
                ms_log.debug("createLiteralNode: creating a datatype literal:", translator.getRDFDatatype(ltype));
            }
            // The language argument is null here, and the datatype comes from the translator's
            // mapping of ltype.
            return NodeFactory.createLiteral(str, null, translator.getRDFDatatype(ltype));
        } else if (llang != null) {
            return NodeFactory.createLiteral(str, llang, null);
        } else {
            // With neither type nor language, a plain literal is created.
            return NodeFactory.createLiteral(str);
        }
    }
        
}//end class
