/*
 * Installs and calls the database-side routines that turn a SPARQL graph pattern into SQL text.
 * loadPackages first looks up which of fourteen routines already exist in the connected schema,
 * then creates only the missing ones. These are Java stored procedures bound to server methods,
 * plus PL/SQL wrapper functions that gather variables, graph IDs and model types before calling
 * them. convert trims or wraps the pattern's outer braces, picks a wrapper by pattern length and
 * returns the SQL text, so the routines must be installed first. getQueryDigest and its helpers
 * build a key string of argument lengths followed by the argument text.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Holds only static members and no state besides the logger, so each method works from its
 * arguments and the connection passed in.
 */
class OracleSqlGenerator {

    /**
     * Shared by every method; the larger debug messages are built only inside isDebugEnabled
     * checks, so the long pattern text is not concatenated when debug output is off.
     */
    static SimpleLog ms_log = SimpleLog.getLog(OracleSqlGenerator.class);

    /**
     * METHOD loadPackages
     *
     * Creates the server side java stored procedures and PL/SQL functions
     * used for the SPARQL to SQL translation, unless they already exist.
     * 
     * @param oracle reference to Oracle
     * @throws SQLException 
     * in case a statement cannot be prepared or executed in the 
     * underlying database (other than ORA-00955)
     */
    static void loadPackages( Oracle oracle) throws SQLException {

        // One flag per routine; a flag is set when the lookup below returns that routine's name,
        // and a flag left false makes the matching create statement run.
        boolean bExistS2SSVR = false;
        boolean bExistS2SUSR = false;
        boolean bExistS2SUSRNG = false;
        boolean bExistS2SUSRNGL = false;
        boolean bExistS2SUSRNGCLOB = false;
        boolean bExistSGC = false;
        boolean bExistSGCCLOB = false;
        boolean bExistS2SSVRNG = false;
        boolean bExistS2SSVRNGCLOB = false;
        boolean bExistS2SGETSRC = false;
        boolean bExistS2SGETSRCCLOB = false;
        boolean bExistS2SLG = false;
        boolean bExistS2SSVRNGNPV = false;
        boolean bExistS2SSVRNGCLOBNPV = false;

        // Declared outside the try so the finally block can hand it to
        // OracleSemIterator.quietlyCloseResultSetAndStmt even when executing the query or reading
        // a row throws.
        ResultSet rsExistingFuncs = null;
        try {

            // find out which functions already exist
            rsExistingFuncs =
                oracle
                    .executeQuery(
                        " select OBJECT_NAME, DETERMINISTIC from user_procedures where object_name in ('ORACLE_ORARDF_S2SSVR', 'ORACLE_ORARDF_S2SUSR','ORACLE_ORARDF_SGC','ORACLE_ORARDF_SGCCLOB','ORACLE_ORARDF_S2SSVRNG','ORACLE_ORARDF_S2SSVRNGCLOB','ORACLE_ORARDF_S2SSVRNGNPV','ORACLE_ORARDF_S2SSVRNGCLOBNPV','ORACLE_ORARDF_S2SGETSRC','ORACLE_ORARDF_S2SGETSRCCLOB','ORACLE_ORARDF_S2SUSRNG','ORACLE_ORARDF_S2SUSRNGL','ORACLE_ORARDF_S2SUSRNGCLOB','ORACLE_ORARDF_S2SLG')");
            // The lookup reads user_procedures, so only routines owned by the connected schema
            // count. Each row's name is compared with every constant using |=, so a flag that has
            // become true stays true whatever rows follow.
            while (rsExistingFuncs.next()) {
                // Unquoted identifiers are stored upper-case in the data dictionary, and the
                // create statements below use unquoted upper-case names, so an exact equals
                // matches them.
                String szVal = rsExistingFuncs.getString(1);
                bExistS2SSVR |= ("ORACLE_ORARDF_S2SSVR".equals(szVal));
                bExistS2SUSR |= ("ORACLE_ORARDF_S2SUSR".equals(szVal));
                bExistSGC |= ("ORACLE_ORARDF_SGC".equals(szVal));
                bExistSGCCLOB |= ("ORACLE_ORARDF_SGCCLOB".equals(szVal));
                bExistS2SSVRNG |= ("ORACLE_ORARDF_S2SSVRNG".equals(szVal));
                bExistS2SSVRNGCLOB |=
                    ("ORACLE_ORARDF_S2SSVRNGCLOB".equals(szVal));
                bExistS2SGETSRC |= ("ORACLE_ORARDF_S2SGETSRC".equals(szVal));
                bExistS2SGETSRCCLOB |=
                    ("ORACLE_ORARDF_S2SGETSRCCLOB".equals(szVal));
                bExistS2SUSRNG |= ("ORACLE_ORARDF_S2SUSRNG".equals(szVal));
                bExistS2SUSRNGL |= ("ORACLE_ORARDF_S2SUSRNGL".equals(szVal));
                bExistS2SUSRNGCLOB |=
                    ("ORACLE_ORARDF_S2SUSRNGCLOB".equals(szVal));
                bExistS2SLG |= ("ORACLE_ORARDF_S2SLG".equals(szVal));
                bExistS2SSVRNGNPV |=
                    ("ORACLE_ORARDF_S2SSVRNGNPV".equals(szVal));
                bExistS2SSVRNGCLOBNPV |=
                    ("ORACLE_ORARDF_S2SSVRNGCLOBNPV".equals(szVal));
            }
        } finally {
            // Runs whether or not the loop throws, so a failure while reading rows still releases
            // the cursor before the exception leaves the method and before any create statement
            // runs.
            OracleSemIterator.quietlyCloseResultSetAndStmt(rsExistingFuncs);
        }

        // ORA-00955 (name already used by an existing object) is ignored below

        try {
            // A routine that already exists is skipped rather than replaced, so an edit to any
            // definition in this method reaches only schemas that do not yet hold that routine.
            if (!bExistS2SSVR) {
                // Declares a 14-parameter PL/SQL procedure bound to translateQueryPattern. Each
                // PL/SQL parameter maps to the Java type at the same position, and each OUT
                // parameter maps to a one-element Java array (ARRAY[], int[], String[]) through
                // which the Java method hands back its result. Adding, removing or reordering a
                // parameter needs the same change on both sides and in every caller, such as
                // ORACLE_ORARDF_S2SUSR below.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SSVR \n"
                        + "                                (attrs              SYS.ODCINumberList, \n"
                        + "                                 query              varchar2, \n"
                        + "                                 models             MDSYS.RDF_Models, \n"
                        + "                                 precompIdx         varchar2, \n"
                        + "                                 idxStatus          varchar2, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 flag               number, \n"
                        + "                                 str_out        OUT MDSYS.RDF_longVarcharArray, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_varcharArray, \n"
                        + "                                 options            varchar2, \n"
                        + "                                 vmViewName         varchar2, \n"
                        + "                                 flag_out       OUT number, \n"
                        + "                                 valIdCover_out OUT SYS.ODCINumberList, \n"
                        + "                                 orderBy_out    OUT varchar2) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       int[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String[])' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SSVR");
            };
        } catch (SQLException sqle) {
            // create or replace already overwrites a routine of the same kind, so this error code
            // comes up when the name is held by another kind of object. Only that code is
            // tolerated; any other error leaves the method at once, and the routines after this
            // block are not created.
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        // Each routine has its own try block, so a tolerated name clash on one routine does not
        // stop the attempts for the routines after it.
        try {
            if (!bExistS2SGETSRC) {
                // Binds getSources with a varchar2 query. The wrappers call it with nsp null and
                // read the third argument as the default graphs and the fourth (sig_out) as the
                // named graphs, both as MDSYS.RDF_GRAPHS, which ORACLE_ORARDF_S2SLG then maps to
                // value IDs.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SGETSRC \n"
                        + "                                (query              varchar2, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 defaultG_out   OUT MDSYS.RDF_GRAPHS, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_GRAPHS) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.getSources( \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[])' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SGETSRC");
            };
        } catch (SQLException sqle) {
            // Same tolerance rule as for S2SSVR: only the name-in-use code is swallowed.
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        }; //sem_match get source

        try {
            if (!bExistS2SGETSRCCLOB) {
                // Same parameters as S2SGETSRC except that the query is a clob, bound to the
                // oracle.jdbc.OracleClob overload of getSources; among the routines created here,
                // only ORACLE_ORARDF_S2SUSRNGCLOB calls it.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SGETSRCCLOB \n"
                        + "                                (query              clob, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 defaultG_out   OUT MDSYS.RDF_GRAPHS, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_GRAPHS) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.getSources( \n"
                        + "       oracle.jdbc.OracleClob, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[])' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SGETSRCCLOB");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        }; //sem_match get source CLOB SPARQL  

        try {
            // The four translation procedures (S2SSVRNG, its NPV form and their two CLOB forms)
            // share one parameter layout up to isRDFVModel, so a change to that layout has to be
            // made in all four and in the three wrappers that call them.
            if (!bExistS2SSVRNG) {
                // Extends the S2SSVR parameters with a precomputed index ID (long in Java),
                // default and named graph ID lists, default model IDs and names, per-model type
                // counts, an RDF view flag and the network owner and name, 23 in all. The wrappers
                // pass null for precompIdxID, defaultMIDs and defaultModels and fill defaultGIDs
                // and namedGIDs from ORACLE_ORARDF_S2SLG.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SSVRNG \n"
                        + "                                (attrs              SYS.ODCINumberList, \n"
                        + "                                 query              varchar2, \n"
                        + "                                 models             MDSYS.RDF_Models, \n"
                        + "                                 precompIdx         varchar2, \n"
                        + "                                 precompIdxID       number, \n"
                        + "                                 idxStatus          varchar2, \n"
                        + "                                 defaultGIDs        SYS.ODCINumberList, \n"
                        + "                                 namedGIDs          SYS.ODCINumberList, \n"
                        + "                                 defaultMIDs        SYS.ODCINumberList, \n"
                        + "                                 defaultModels      MDSYS.RDF_Models, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 flag               number, \n"
                        + "                                 str_out        OUT MDSYS.RDF_longVarcharArray, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_varcharArray, \n"
                        + "                                 options            varchar2, \n"
                        + "                                 vmViewName         varchar2, \n"
                        + "                                 flag_out       OUT number, \n"
                        + "                                 valIdCover_out OUT SYS.ODCINumberList, \n"
                        + "                                 orderBy_out    OUT varchar2, \n"
                        + "                                 model_types        SYS.ODCINumberList, \n"
                        + "                                 isRDFVModel        number, \n"
                        + "                                 networkOwner       varchar2, \n"
                        + "                                 networkName        varchar2) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       long, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       int[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String[], \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String)' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SSVRNG");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        try {
            if (!bExistS2SSVRNGNPV) {
                // The S2SSVRNG layout without the trailing networkOwner and networkName, bound to
                // a 21-argument overload. The wrappers choose this form whenever their
                // networkOwner argument is null.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SSVRNGNPV \n"
                        + "                                (attrs              SYS.ODCINumberList, \n"
                        + "                                 query              varchar2, \n"
                        + "                                 models             MDSYS.RDF_Models, \n"
                        + "                                 precompIdx         varchar2, \n"
                        + "                                 precompIdxID       number, \n"
                        + "                                 idxStatus          varchar2, \n"
                        + "                                 defaultGIDs        SYS.ODCINumberList, \n"
                        + "                                 namedGIDs          SYS.ODCINumberList, \n"
                        + "                                 defaultMIDs        SYS.ODCINumberList, \n"
                        + "                                 defaultModels      MDSYS.RDF_Models, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 flag               number, \n"
                        + "                                 str_out        OUT MDSYS.RDF_longVarcharArray, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_varcharArray, \n"
                        + "                                 options            varchar2, \n"
                        + "                                 vmViewName         varchar2, \n"
                        + "                                 flag_out       OUT number, \n"
                        + "                                 valIdCover_out OUT SYS.ODCINumberList, \n"
                        + "                                 orderBy_out    OUT varchar2, \n"
                        + "                                 model_types        SYS.ODCINumberList, \n"
                        + "                                 isRDFVModel        number) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       long, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       int[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String[], \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int)' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SSVRNGNPV");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        }; // sem_match sparql to sql without network parameters

        try {
            if (!bExistS2SSVRNGCLOB) {
                // Same 23 parameters as S2SSVRNG, but the query is a clob mapped to
                // oracle.jdbc.OracleClob. ORACLE_ORARDF_S2SUSRNGCLOB calls it when networkOwner is
                // set.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SSVRNGCLOB \n"
                        + "                                (attrs              SYS.ODCINumberList, \n"
                        + "                                 query              clob, \n"
                        + "                                 models             MDSYS.RDF_Models, \n"
                        + "                                 precompIdx         varchar2, \n"
                        + "                                 precompIdxID       number, \n"
                        + "                                 idxStatus          varchar2, \n"
                        + "                                 defaultGIDs        SYS.ODCINumberList, \n"
                        + "                                 namedGIDs          SYS.ODCINumberList, \n"
                        + "                                 defaultMIDs        SYS.ODCINumberList, \n"
                        + "                                 defaultModels      MDSYS.RDF_Models, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 flag               number, \n"
                        + "                                 str_out        OUT MDSYS.RDF_longVarcharArray, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_varcharArray, \n"
                        + "                                 options            varchar2, \n"
                        + "                                 vmViewName         varchar2, \n"
                        + "                                 flag_out       OUT number, \n"
                        + "                                 valIdCover_out OUT SYS.ODCINumberList, \n"
                        + "                                 orderBy_out    OUT varchar2, \n"
                        + "                                 model_types        SYS.ODCINumberList, \n"
                        + "                                 isRDFVModel        number, \n"
                        + "                                 networkOwner       varchar2, \n"
                        + "                                 networkName        varchar2) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.jdbc.OracleClob, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       long, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       int[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String[], \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String)' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SSVRNGCLOB");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        }; // sem_match sparql to sql for CLOB

        try {
            if (!bExistS2SSVRNGCLOBNPV) {
                // The clob-query form of S2SSVRNGNPV, which ORACLE_ORARDF_S2SUSRNGCLOB calls when
                // networkOwner is null.
                oracle
                    .executeCall("  create or replace PROCEDURE ORACLE_ORARDF_S2SSVRNGCLOBNPV \n"
                        + "                                (attrs              SYS.ODCINumberList, \n"
                        + "                                 query              clob, \n"
                        + "                                 models             MDSYS.RDF_Models, \n"
                        + "                                 precompIdx         varchar2, \n"
                        + "                                 precompIdxID       number, \n"
                        + "                                 idxStatus          varchar2, \n"
                        + "                                 defaultGIDs        SYS.ODCINumberList, \n"
                        + "                                 namedGIDs          SYS.ODCINumberList, \n"
                        + "                                 defaultMIDs        SYS.ODCINumberList, \n"
                        + "                                 defaultModels      MDSYS.RDF_Models, \n"
                        + "                                 nsp                MDSYS.RDF_Aliases, \n"
                        + "                                 flag               number, \n"
                        + "                                 str_out        OUT MDSYS.RDF_longVarcharArray, \n"
                        + "                                 sig_out        OUT MDSYS.RDF_varcharArray, \n"
                        + "                                 options            varchar2, \n"
                        + "                                 vmViewName         varchar2, \n"
                        + "                                 flag_out       OUT number, \n"
                        + "                                 valIdCover_out OUT SYS.ODCINumberList, \n"
                        + "                                 orderBy_out    OUT varchar2, \n"
                        + "                                 model_types        SYS.ODCINumberList, \n"
                        + "                                 isRDFVModel        number) is \n"
                        + "  language java name \n"
                        + "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.jdbc.OracleClob, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       java.lang.String, \n"
                        + "       long, \n"
                        + "       java.lang.String, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int, \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String, \n"
                        + "       java.lang.String, \n"
                        + "       int[], \n"
                        + "       oracle.sql.ARRAY[], \n"
                        + "       java.lang.String[], \n"
                        + "       oracle.sql.ARRAY, \n"
                        + "       int)' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip S2SSVRNGCLOBNPV");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        // sem_match get variables
        try {
            if (!bExistSGC) {
                // getPatternVariables returns an MDSYS.RDF_varcharArray, declared as
                // oracle.sql.STRUCT on the Java side. The wrappers step through its entries and
                // compare only the even-numbered ones with the projection list, counting those
                // entries to give each variable its position.
                oracle
                    .executeCall("  create or replace FUNCTION ORACLE_ORARDF_SGC(query varchar2) \n"
                        + "    return MDSYS.RDF_varcharArray AS \n"
                        + "    language java name \n"
                        + "      'oracle.spatial.rdf.server.SQLEntryPoints.getPatternVariables( \n"
                        + "         java.lang.String) \n"
                        + "    return oracle.sql.STRUCT' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip SGC");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        // sem_match get variables CLOB version
        try {
            if (!bExistSGCCLOB) {
                // Clob-query counterpart of SGC; among the routines created here, only
                // ORACLE_ORARDF_S2SUSRNGCLOB calls it.
                oracle
                    .executeCall("  create or replace FUNCTION ORACLE_ORARDF_SGCCLOB(query clob) \n"
                        + "    return MDSYS.RDF_varcharArray AS \n"
                        + "    language java name \n"
                        + "      'oracle.spatial.rdf.server.SQLEntryPoints.getPatternVariables( \n"
                        + "       oracle.jdbc.OracleClob) \n"
                        + "    return oracle.sql.STRUCT' \n"
                        + " ; ");
            } else {
                ms_log.debug("loadPackages: skip SGC");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        // user view callable function, similar to classic sdo_sem_match
        try {
            if (!bExistS2SUSR) {
                oracle
                    .executeCall("create or replace function ORACLE_ORARDF_S2SUSR( \n"
                        + "  query          varchar2, \n"
                        + "  projectionVar  varchar2, \n"
                        + "  precompIdx     varchar2, \n"
                        + "  options        varchar2, \n"
                        + "  models         MDSYS.RDF_MODELS, \n"
                        + "  vmViewName     varchar2, \n"
                        + "  idxStatus      varchar2 \n" + ") return varchar2 \n"
                        + "as \n" + "  attrs          SYS.ODCINumberList; \n"
                        + "  nsp            MDSYS.RDF_Aliases; \n"
                        + "  flag           number; \n"
                        + "  str_out        MDSYS.RDF_longVarcharArray; \n"
                        + "  sig_out        MDSYS.RDF_varcharArray; \n"
                        + "  flag_out       number; \n"
                        + "  valIdCover_out SYS.ODCINumberList; \n"
                        + "  orderBy_out    varchar2(4000); \n"
                        + "  out            MDSYS.RDF_varcharArray; \n"
                        + "  iCount         integer; \n"
                        + "  vcStmt         varchar2(32767); \n" + "begin \n"
                        + "  vcStmt := ''; \n" + "  begin \n"
                        + "    attrs := SYS.ODCINumberList(); \n"
                        + "    iCount := 0; \n"
                        + "    out := ORACLE_ORARDF_SGC(query); \n"
                        + "    FOR idx IN 1..out.count LOOP \n"
                        + "      IF (mod(idx, 2) = 0) THEN \n"
                        + "        iCount := iCount + 1; \n"
                        + "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n"
                        + "          attrs.extend(1); \n"
                        + "          attrs(attrs.count) := iCount; \n"
                        + "        END IF; \n"
                        + "      END IF; \n"
                        + "    END LOOP; \n"
                        + "  EXCEPTION \n"
                        + "      WHEN OTHERS THEN  vcStmt :='/*empty_1a'||SQLERRM||'*/'; return vcStmt; \n"
                        + "  END; \n" + " \n" + "  nsp := null; \n"
                        + "  flag := 4; \n" + " \n"
                        + "  ORACLE_ORARDF_S2SSVR(attrs, query, models, precompIdx, idxStatus, nsp, flag, str_out, sig_out, options, \n"
                        + "         vmViewName, flag_out, valIdCover_out, orderBy_out \n"
                        + "       ); \n" + "  BEGIN \n"
                        + "    FOR idx IN 1..str_out.count LOOP \n"
                        + "      vcStmt := vcStmt || str_out(idx); \n"
                        + "    END LOOP; \n" + "  EXCEPTION \n"
                        + "     WHEN OTHERS THEN  vcStmt :='/*empty1b'||SQLERRM||'*/'; \n"
                        + "  END; \n" + "  return vcStmt; \n" + "end; ");
            } else {
                ms_log.debug("loadPackages: skip S2SUSR");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        try {
            // S2SUSRNG runs five steps. It fetches the default and named graphs with S2SGETSRC and
            // turns them into IDs with S2SLG. For each model it counts rows of model_type 'D' in
            // rdf_model$ under the prefix 'MDSYS.', or owner.name# when both network names are
            // given, each name checked by DBMS_ASSERT.SIMPLE_SQL_NAME. It then collects projection
            // positions from SGC, calls S2SSVRNGNPV when networkOwner is null and S2SSVRNG
            // otherwise, always with flag 4, and joins str_out.
            if (!bExistS2SUSRNG) {
                oracle
                    .executeCall("create or replace function ORACLE_ORARDF_S2SUSRNG( \n"
                        + "  query          varchar2, \n"
                        + "  projectionVar  varchar2, \n"
                        + "  precompIdx     varchar2, \n"
                        + "  options        varchar2, \n"
                        + "  models         MDSYS.RDF_MODELS, \n"
                        + "  vmViewName     varchar2, \n"
                        + "  idxStatus      varchar2, \n"
                        + "  networkOwner   varchar2, \n"
                        + "  networkName    varchar2 \n"
                        + ") return varchar2 \n"
                        + "as \n"
                        + "  attrs          SYS.ODCINumberList; \n"
                        + "  nsp            MDSYS.RDF_Aliases; \n"
                        + "  flag           number; \n"
                        + "  str_out        MDSYS.RDF_longVarcharArray; \n"
                        + "  sig_out        MDSYS.RDF_varcharArray; \n"
                        + "  flag_out       number; \n"
                        + "  valIdCover_out SYS.ODCINumberList; \n"
                        + "  orderBy_out    varchar2(4000); \n"
                        + "  out            MDSYS.RDF_varcharArray; \n"
                        + "  iCount         integer; \n"
                        + "  vcStmt         varchar2(32767); \n"
                        + "  vcTrac         varchar2(32767); \n"
                        + "  namedGIDs      SYS.ODCINumberList; \n"
                        + "  defaultGIDs    SYS.ODCINumberList; \n"
                        + "  defaultG       MDSYS.RDF_GRAPHS; \n"
                        + "  namedG         MDSYS.RDF_GRAPHS; \n"
                        + "  model_types    SYS.ODCINumberList; \n"
                        + "  isRDFVModel    integer; \n"
                        + "  bIsRdfVModel   boolean; \n"
                        + "  selstmt        VARCHAR2(1000); \n"
                        + "  name           VARCHAR2(120); \n"
                        + "  cnt            integer; \n"
                        + "  prefix         VARCHAR2(70); \n"
                        + "begin \n"
                        + "  begin \n"
                        + "    vcStmt := '/*empty2*/ '; \n"
                        + "    attrs := SYS.ODCINumberList(); \n"
                        + "    iCount := 0; \n"
                        + "    ORACLE_ORARDF_S2SGETSRC(query, null, defaultG, namedG); \n"
                        + "    namedGIDs   := ORACLE_ORARDF_S2SLG(namedG); \n"
                        + "    defaultGIDs := ORACLE_ORARDF_S2SLG(defaultG); \n"
                        + " \n"
                        + "    -- SIMILAR TO rdf_apis_internal.checkRDFVWModel(models, model_types, bIsRdfVModel); \n"
                        + "    model_types := SYS.ODCINumberList(); \n"
                        + "    bIsRdfVModel := FALSE; \n"
                        + "    prefix := 'MDSYS.'; \n"
                        + "    IF (networkOwner IS NOT NULL AND networkName IS NOT NULL) THEN \n"
                        + "      prefix := DBMS_ASSERT.SIMPLE_SQL_NAME(networkOwner) || '.' || DBMS_ASSERT.SIMPLE_SQL_NAME(networkName) || '#'; \n"
                        + "    END IF; \n"
                        + "    selstmt := 'select count(*) from ' || prefix || 'rdf_model$ where model_type = ''D'' and model_name = :1'; \n"
                        + " \n"
                        + "    FOR idx IN 1..models.count LOOP \n"
                        + "       name := nls_upper(models(idx)); \n"
                        + "       IF (name IS NOT NULL) THEN \n"
                        + "         EXECUTE IMMEDIATE selstmt INTO cnt USING name; \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := cnt; \n"
                        + "         IF (cnt > 0) THEN \n"
                        + "           bIsRdfVModel := TRUE; \n"
                        + "         END IF; \n"
                        + "       ELSE \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := 0; \n"
                        + "       END IF; \n"
                        + "    END LOOP; \n"
                        + " \n"
                        + "    out := ORACLE_ORARDF_SGC(query); \n"
                        + "    FOR idx IN 1..out.count LOOP \n"
                        + "      IF (mod(idx, 2) = 0) THEN \n"
                        + "        iCount := iCount + 1; \n"
                        + "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n"
                        + "          attrs.extend(1); \n"
                        + "          attrs(attrs.count) := iCount; \n"
                        + "        END IF; \n"
                        + "      END IF; \n"
                        + "    END LOOP; \n"
                        + "  EXCEPTION \n" + "    WHEN OTHERS THEN  return '/*empty21'||SQLERRM||'*/'; \n"
                        + "  END; \n" + " \n" + "  nsp := null; \n"
                        + "  flag := 4; \n"
                        + "  IF (bIsRdfVModel) THEN \n"
                        + "    isRDFVModel := 1; \n" + "  ELSE \n"
                        + "    isRDFVModel := 0; \n" + "  END IF;\n" + " \n"
                        + "  IF (networkOwner IS NULL) THEN \n"
                        + "    ORACLE_ORARDF_S2SSVRNGNPV(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel);\n"
                        + "  ELSE \n"
                        + "    ORACLE_ORARDF_S2SSVRNG(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel, \n"
                        + "                         networkOwner,networkName); \n"
                        + "  END IF;\n"
                        + " \n"
                        + "  vcStmt := null; \n"
                        + "  vcTrac := null; \n"
                        + "  FOR idx IN 1..str_out.count LOOP \n"
                        + "    vcStmt := vcStmt || str_out(idx); \n"
                        + "    vcTrac := vcTrac || ', L=' || length(str_out(idx)); \n"
                        + "  END LOOP; \n" + "  return vcStmt; \n"
                        + "EXCEPTION \n"
                        + "  WHEN OTHERS THEN  return '/*empty22'||SQLERRM||vcTrac||'*/'; \n"
                        + "end; ");
            } else {
                ms_log.debug("loadPackages: skip S2SUSRNG");
            };
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        try {
            // model_types is filled at the same index as models. A non-null name, after nls_upper,
            // gets its row count from rdf_model$, a null name gets 0, and any count above 0 sets
            // isRDFVModel to 1. With models ('A', null) and one matching row for A, model_types is
            // (1, 0) and isRDFVModel is 1.
            if (!bExistS2SUSRNGL) {
                // Follows the same steps as S2SUSRNG, but takes flag from the caller instead of
                // fixing it at 4. It returns str_out itself as MDSYS.RDF_longVarcharArray, so the
                // pieces are joined in Java and the varchar2 join limit does not apply. It has no
                // exception handler, so any failure reaches the caller as an SQLException.
                oracle
                    .executeCall("create or replace function ORACLE_ORARDF_S2SUSRNGL( \n"
                        + "  query          varchar2, \n"
                        + "  projectionVar  varchar2, \n"
                        + "  precompIdx     varchar2, \n"
                        + "  options        varchar2, \n"
                        + "  models         MDSYS.RDF_MODELS, \n"
                        + "  vmViewName     varchar2, \n"
                        + "  idxStatus      varchar2, \n"
                        + "  flag           number, \n"
                        + "  networkOwner   varchar2, \n"
                        + "  networkName    varchar2 \n"
                        + ") return MDSYS.RDF_longVarcharArray \n"
                        + "as \n"
                        + "  attrs          SYS.ODCINumberList; \n"
                        + "  nsp            MDSYS.RDF_Aliases; \n"
                        + "  sig_out        MDSYS.RDF_varcharArray; \n"
                        + "  flag_out       number; \n"
                        + "  valIdCover_out SYS.ODCINumberList; \n"
                        + "  orderBy_out    varchar2(4000); \n"
                        + "  out            MDSYS.RDF_varcharArray; \n"
                        + "  iCount         integer; \n"
                        + "  namedGIDs      SYS.ODCINumberList; \n"
                        + "  defaultGIDs    SYS.ODCINumberList; \n"
                        + "  defaultG       MDSYS.RDF_GRAPHS; \n"
                        + "  namedG         MDSYS.RDF_GRAPHS; \n"
                        + "  str_out        MDSYS.RDF_longVarcharArray; \n"
                        + "  model_types    SYS.ODCINumberList; \n"
                        + "  isRDFVModel    integer; \n"
                        + "  bIsRdfVModel   boolean; \n"
                        + "  selstmt        VARCHAR2(1000); \n"
                        + "  name           VARCHAR2(120); \n"
                        + "  cnt            integer; \n"
                        + "  prefix         VARCHAR2(70); \n"
                        + "begin \n"
                        + "  begin \n"
                        + "    attrs := SYS.ODCINumberList(); \n"
                        + "    iCount := 0; \n"
                        + "    ORACLE_ORARDF_S2SGETSRC(query, null, defaultG, namedG); \n"
                        + "    namedGIDs   := ORACLE_ORARDF_S2SLG(namedG); \n"
                        + "    defaultGIDs := ORACLE_ORARDF_S2SLG(defaultG); \n"
                        + " \n"
                        + "    -- SIMILAR TO rdf_apis_internal.checkRDFVWModel(models, model_types, bIsRdfVModel); \n"
                        + "    model_types := SYS.ODCINumberList(); \n"
                        + "    bIsRdfVModel := FALSE; \n"
                        + "    prefix := 'MDSYS.'; \n"
                        + "    IF (networkOwner IS NOT NULL AND networkName IS NOT NULL) THEN \n"
                        + "      prefix := DBMS_ASSERT.SIMPLE_SQL_NAME(networkOwner) || '.' || DBMS_ASSERT.SIMPLE_SQL_NAME(networkName) || '#'; \n"
                        + "    END IF; \n"
                        + "    selstmt := 'select count(*) from ' || prefix || 'rdf_model$ where model_type = ''D'' and model_name = :1'; \n"
                        + " \n"
                        + "    FOR idx IN 1..models.count LOOP \n"
                        + "       name := nls_upper(models(idx)); \n"
                        + "       IF (name IS NOT NULL) THEN \n"
                        + "         EXECUTE IMMEDIATE selstmt INTO cnt USING name; \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := cnt; \n"
                        + "         IF (cnt > 0) THEN \n"
                        + "           bIsRdfVModel := TRUE; \n"
                        + "         END IF; \n"
                        + "       ELSE \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := 0; \n"
                        + "       END IF; \n"
                        + "    END LOOP; \n"
                        + " \n"

                        + "    out := ORACLE_ORARDF_SGC(query); \n"
                        + "    FOR idx IN 1..out.count LOOP \n"
                        + "      IF (mod(idx, 2) = 0) THEN \n"
                        + "        iCount := iCount + 1; \n"
                        + "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n"
                        + "          attrs.extend(1); \n"
                        + "          attrs(attrs.count) := iCount; \n"
                        + "        END IF; \n"
                        + "      END IF; \n"
                        + "    END LOOP; \n" + "  END; \n"
                        + "  nsp := null; \n"
                        + "  IF (bIsRdfVModel) THEN \n"
                        + "    isRDFVModel := 1; \n" + "  ELSE \n"
                        + "    isRDFVModel := 0; \n" + "  END IF;\n" + " \n"
                        + "  IF (networkOwner IS NULL) THEN \n"
                        + "    ORACLE_ORARDF_S2SSVRNGNPV(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel); \n"
                        + "  ELSE \n"
                        + "    ORACLE_ORARDF_S2SSVRNG(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel, \n"
                        + "                         networkOwner,networkName); \n"
                        + "  END IF;\n" + " \n" + "  return str_out; \n"
                        + "end; ");
            } else {
                ms_log.debug("loadPackages: skip S2SUSRNGL");
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        try {
            if (!bExistS2SUSRNGCLOB) {
                // Clob counterpart of S2SUSRNGL. The clob query goes to S2SGETSRCCLOB, SGCCLOB and
                // then S2SSVRNGCLOBNPV or S2SSVRNGCLOB; the steps, the caller-supplied flag and
                // the array return type are otherwise the same. convert picks it for patterns
                // longer than 32 * 1024 characters.
                oracle
                    .executeCall("create or replace function ORACLE_ORARDF_S2SUSRNGCLOB( \n"
                        + "  query          clob, \n"
                        + "  projectionVar  varchar2, \n"
                        + "  precompIdx     varchar2, \n"
                        + "  options        varchar2, \n"
                        + "  models         MDSYS.RDF_MODELS, \n"
                        + "  vmViewName     varchar2, \n"
                        + "  idxStatus      varchar2, \n"
                        + "  flag           number, \n"
                        + "  networkOwner   varchar2, \n"
                        + "  networkName    varchar2 \n"
                        + ") return MDSYS.RDF_longVarcharArray \n"
                        + "as \n"
                        + "  attrs          SYS.ODCINumberList; \n"
                        + "  nsp            MDSYS.RDF_Aliases; \n"
                        + "  sig_out        MDSYS.RDF_varcharArray; \n"
                        + "  flag_out       number; \n"
                        + "  valIdCover_out SYS.ODCINumberList; \n"
                        + "  orderBy_out    varchar2(4000); \n"
                        + "  out            MDSYS.RDF_varcharArray; \n"
                        + "  iCount         integer; \n"
                        + "  namedGIDs      SYS.ODCINumberList; \n"
                        + "  defaultGIDs    SYS.ODCINumberList; \n"
                        + "  defaultG       MDSYS.RDF_GRAPHS; \n"
                        + "  namedG         MDSYS.RDF_GRAPHS; \n"
                        + "  str_out        MDSYS.RDF_longVarcharArray; \n"
                        + "  model_types    SYS.ODCINumberList; \n"
                        + "  isRDFVModel    integer; \n"
                        + "  bIsRdfVModel   boolean; \n"
                        + "  selstmt        VARCHAR2(1000); \n"
                        + "  name           VARCHAR2(120); \n"
                        + "  cnt            integer; \n"
                        + "  prefix         VARCHAR2(70); \n"
                        + "begin \n"
                        + "  begin \n"
                        + "    attrs := SYS.ODCINumberList(); \n"
                        + "    iCount := 0; \n"
                        + "    ORACLE_ORARDF_S2SGETSRCCLOB(query, null, defaultG, namedG); \n"
                        + "    namedGIDs   := ORACLE_ORARDF_S2SLG(namedG); \n"
                        + "    defaultGIDs := ORACLE_ORARDF_S2SLG(defaultG); \n"
                        + " \n"
                        + "    -- SIMILAR TO rdf_apis_internal.checkRDFVWModel(models, model_types, bIsRdfVModel); \n"
                        + "    model_types := SYS.ODCINumberList(); \n"
                        + "    bIsRdfVModel := FALSE; \n"
                        + "    prefix := 'MDSYS.'; \n"
                        + "    IF (networkOwner IS NOT NULL AND networkName IS NOT NULL) THEN \n"
                        + "      prefix := DBMS_ASSERT.SIMPLE_SQL_NAME(networkOwner) || '.' || DBMS_ASSERT.SIMPLE_SQL_NAME(networkName) || '#'; \n"
                        + "    END IF; \n"
                        + "    selstmt := 'select count(*) from ' || prefix || 'rdf_model$ where model_type = ''D'' and model_name = :1'; \n"
                        + " \n"
                        + "    FOR idx IN 1..models.count LOOP \n"
                        + "       name := nls_upper(models(idx)); \n"
                        + "       IF (name IS NOT NULL) THEN \n"
                        + "         EXECUTE IMMEDIATE selstmt INTO cnt USING name; \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := cnt; \n"
                        + "         IF (cnt > 0) THEN \n"
                        + "           bIsRdfVModel := TRUE; \n"
                        + "         END IF; \n"
                        + "       ELSE \n"
                        + "         model_types.extend; \n"
                        + "         model_types(idx) := 0; \n"
                        + "       END IF; \n"
                        + "    END LOOP; \n"
                        + " \n"

                        + "    out := ORACLE_ORARDF_SGCCLOB(query); \n"
                        + "    FOR idx IN 1..out.count LOOP \n"
                        + "      IF (mod(idx, 2) = 0) THEN \n"
                        + "        iCount := iCount + 1; \n"
                        + "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n"
                        + "          attrs.extend(1); \n"
                        + "          attrs(attrs.count) := iCount; \n"
                        + "        END IF; \n"
                        + "      END IF; \n"
                        + "    END LOOP; \n" + "  END; \n"
                        + "  nsp := null; \n"
                        + "  IF (bIsRdfVModel) THEN \n"
                        + "    isRDFVModel := 1; \n" + "  ELSE \n"
                        + "    isRDFVModel := 0; \n" + "  END IF;\n" + " \n"
                        + "  IF (networkOwner IS NULL) THEN \n"
                        + "    ORACLE_ORARDF_S2SSVRNGCLOBNPV(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel); \n"
                        + "  ELSE \n"
                        + "    ORACLE_ORARDF_S2SSVRNGCLOB(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, \n"
                        + "                         null, null, nsp, flag, str_out, sig_out, options, \n"
                        + "                         vmViewName, flag_out, valIdCover_out, orderBy_out, model_types, isRDFVModel, \n"
                        + "                         networkOwner,networkName); \n"
                        + "  END IF;\n" + " \n" + "  return str_out; \n"
                        + "end; ");
            } else {
                ms_log.debug("loadPackages: skip S2SUSRNGL");
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };

        try {
            if (!bExistS2SLG) {
                // Maps graph names to value IDs in mdsys.rdf_value$, and null or empty input gives
                // an empty list. Each name loses its first and last character, so '<g>' becomes
                // 'g'. It is then split by rdf_apis.value_name_prefix and value_name_suffix as
                // type 'UR' and looked up with bind variables. When the suffix is null, an IS NULL
                // test replaces the third bind. A name with no matching row adds 0, and any other
                // error adds nothing for that name.
                oracle
                    .executeCall("create or replace function ORACLE_ORARDF_S2SLG( \n"
                        + "  graphs_in      MDSYS.RDF_GRAPHS \n"
                        + ") return SYS.ODCINumberList \n"
                        + "as \n"
                        + "      graphIDs   SYS.ODCINumberList; \n"
                        + "      graph      varchar2(4000); \n"
                        + "      sv_id      number; \n"
                        + "      new_sv     boolean; \n"
                        + "   \n"
                        + "      vname_prefix     VARCHAR2(4000); \n"
                        + "      vname_suffix     VARCHAR2(4000) := NULL; \n"
                        + "      sel_sv_id        VARCHAR2(6000); \n"
                        + "      sv_type          VARCHAR2(10); \n"
                        + "      v_subject        VARCHAR2(4000); \n"
                        + "   BEGIN \n"
                        + "     graphIds := new SYS.ODCINumberList(); \n"
                        + "     IF (graphs_in IS NULL OR graphs_in.count = 0) THEN \n"
                        + "       return graphIDs; \n"
                        + "     END IF; \n"
                        + " \n"
                        + "     FOR idx IN 1..graphs_in.count LOOP \n"
                        + "       graph := graphs_in(idx); \n"
                        + "       graph := substr(graph, 2, length(graph) - 2); \n"
                        + "       IF (true) THEN \n"
                        + "         -- IF (sdo_sem_utl.get_value_type(graph) != 'UR') THEN \n"
                        + "         --   raise_application_error(-20000,'Only URIs allowed for graph names!');  \n"
                        + "         -- END IF; \n"
                        + "         sv_type := 'UR'; -- the graph names MUST be URIs \n"
                        + "         v_subject := graph; \n"
                        + "         vname_prefix := mdsys.rdf_apis.value_name_prefix(v_subject,sv_type); \n"
                        + "         vname_suffix := mdsys.rdf_apis.value_name_suffix(v_subject,sv_type); \n"
                        + " \n"
                        + "         sel_sv_id := ' \n"
                        + "          SELECT /*+ INDEX(a RDF_VAL_NAMETYLITLNG_IDX) */ a.value_id  \n"
                        + "          FROM mdsys.rdf_value$ a  \n"
                        + "          WHERE value_type =:vtyp AND literal_type IS NULL AND language_type IS NULL \n"
                        + "            AND vname_prefix = :vpfx \n"
                        + "            AND vname_suffix ' || \n"
                        + "            (case when vname_suffix IS NULL then 'IS NULL' else '= :vsfx' end); \n"
                        + " \n" + "        BEGIN \n"
                        + "          IF (vname_suffix IS NULL) THEN \n"
                        + "            EXECUTE IMMEDIATE sel_sv_id INTO sv_id USING sv_type,vname_prefix; \n"
                        + "          ELSE \n"
                        + "            EXECUTE IMMEDIATE sel_sv_id  \n"
                        + "              INTO sv_id USING sv_type,vname_prefix,vname_suffix; \n"
                        + "          END IF; \n" + " \n"
                        + "         graphIDs.extend(); \n"
                        + "         graphIDs(graphIds.last) := sv_id;   \n"
                        + "        EXCEPTION \n"
                        + "          WHEN NO_DATA_FOUND THEN graphIDs.extend(); graphIDs(graphIDs.last) := 0; \n"
                        + "          WHEN OTHERS THEN  NULL; \n"
                        + "        END; \n" + "       END IF; \n"
                        + "     END LOOP; \n" + "     return graphIDs; \n"
                        + "end; ");
            } else {
                ms_log.debug("loadPackages: skip S2SLG");
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
                throw sqle;
            if (Parameters.getInstance().isVerboseDebugOn())
                ms_log.debug("constructor: no need to create procedure");
        };
    }

    /**
     * returns the length of the trimmed string, 0 for null or blank
     * 
     * @param s string to be analyzed
     * @return length of the trimmed string, 0 for null or blank
     */
    static int getSize(String s) {
        // Trims once for the blank test and again for the result: ' ab ' gives 2, while '   ' and
        // null give 0. convert uses it to log argument sizes.
        if (s == null)
            return 0;
        if (s.trim().length() == 0)
            return 0;
        return s.trim().length();
    }

    /**
     * Strips outer braces recursively while the trimmed text both starts with '{' and ends with
     * '}'. For example, '{ { ?s ?p ?o } }' becomes '?s ?p ?o' after two passes. Null and blank
     * input come back unchanged and untrimmed; any other result is trimmed.
     */
    static String trimSemMatchPatterns(String s) {
        if (s == null)
            return s;
        if (s.trim().length() <= 0)
            return s;
        String szNew = s.trim();
        if (szNew.startsWith("{")) {
            if (szNew.endsWith("}")) {
                szNew = szNew.substring(1, szNew.length() - 1);
                return trimSemMatchPatterns(szNew);
            } else {
                // A leading brace without a closing brace at the end stops the recursion, and the
                // trimmed text is returned with its brace.
                return szNew;
            }

        } else {
            return szNew;
        }

    }

    /**
     * Picks one of three shapes from flags the caller computes. With FROM or FROM NAMED graphs, s
     * comes back untrimmed. With neither FILTER nor SELECT, s is wrapped in ' { ' and ' } '.
     * Otherwise every outer brace pair is stripped through trimSemMatchPatterns. Example: '{ ?s ?p
     * ?o }' with no flags becomes ' { { ?s ?p ?o } } ', and with bExistFilter it becomes '?s ?p
     * ?o'.
     */
    static String leaveOnePairCurlyBrackets(String s,
        boolean bExistDefaultOrNamedGraphs, boolean bExistFilter,
        boolean bExistSelect) {
        if (s == null)
            return s;

        if (s.trim().length() <= 0)
            return s;

        ms_log.debug("leaveOnePairCurlyBrackets: started with string ", s);

        String szNew = s.trim();
        // Checked first, so the graph flag takes precedence over the FILTER and SELECT flags.
        if (bExistDefaultOrNamedGraphs) {
            ms_log
                    .debug("leaveOnePairCurlyBrackets: query contains FROM/FROM NAMED, return");
            return s;
        }

        // The wrap uses the untrimmed s, so any spaces around it stay inside the new braces.
        if (!(bExistFilter || bExistSelect)) {
            ms_log
                    .debug("leaveOnePairCurlyBrackets: query do not contain FILTER/SELECT add brackets");
            return " { " + s + " } ";
        }

        ms_log.debug("leaveOnePairCurlyBrackets: original string ", s);

        // s is trimmed first, as szNew, so the brace test sees the actual first and last
        // characters.
        String szTrim = trimSemMatchPatterns(szNew);

        ms_log.debug("leaveOnePairCurlyBrackets: new string ", szTrim);

        return szTrim;
    }

    /**
     * METHOD convert converts a sparql pattern to the core SQL query
     *
     * @return query string
     * @throws SQLException in case of execution on the target DBMS raises errors
     */
    static String convert(String szSemMatchPatterns, String szProjVars,
        String szPrecompIdx, String szOptions, ARRAY models,
        String szVmViewName, String szIdxStatus, int iFlag,
        OracleConnection conn, boolean bExistDefaultOrNamedGraphs,
        boolean bExistFilter, boolean bExistSelect, String networkOwner,
        String networkName) throws SQLException {
        // Returns the SQL text produced by one of three database wrappers, passing the strings
        // through and the models as an MDSYS.RDF_MODELS array. szSemMatchPatterns and szOptions
        // must be non-null, because they are trimmed and upper-cased before any statement is
        // prepared.
        String szQuery;

        // Declared outside the try so the finally block can close whichever statement is current,
        // the retry statement included.
        OracleCallableStatement csConvert = null;
        // Brace shaping comes first, so the logged text and the length compared with the threshold
        // below are those of the reshaped pattern.
        szSemMatchPatterns =
            leaveOnePairCurlyBrackets(szSemMatchPatterns,
                bExistDefaultOrNamedGraphs, bExistFilter, bExistSelect);

        // Guarded so the concatenation of the whole pattern and options is skipped when debug
        // output is off.
        if (ms_log.isDebugEnabled()) {
            ms_log
                .debug("convert: starts with ", "sem_match patterns "
                    + szSemMatchPatterns + ", szProjVars " + szProjVars
                    + ", szVmViewName " + szVmViewName + ", szIdxStatus "
                    + szIdxStatus);
            ms_log.debug("convert: sem_match patterns "
                + szSemMatchPatterns
                + "\n |||| options "
                + szOptions
            );
            ms_log.debug("convert: sizes "
                + "szSemMatchPatterns "
                + getSize(szSemMatchPatterns)
                + ", szProjVars "
                + getSize(szProjVars)
                + ", szPrecompIdx "
                + getSize(szPrecompIdx)
                + ", szOptions "
                + getSize(szOptions)
                + ", szVmViewName "
                + getSize(szVmViewName)
                + ", szIdxStatus "
                + getSize(szIdxStatus)
                + ", iFlag " + iFlag + ", networkOwner " + networkOwner
                + ", networkName " + networkName);
        }

        // Padding lets the wrappers find each name as ' NAME ' with instr. ' X XY ' contains ' X '
        // and ' XY ', but a search for ' Y ' fails even though Y occurs inside XY. A null
        // szProjVars becomes the text ' null ' here.
        szProjVars = " " + szProjVars + " ";

        ms_log.debug("convert: 1 ", szProjVars);

        // Trimmed after shaping, so a wrapped ' { ... } ' loses its outer spaces before its length
        // is measured and before it is bound.
        szSemMatchPatterns = szSemMatchPatterns.trim();
        // The wrappers therefore always receive the options upper-cased.
        szOptions = szOptions.toUpperCase();
        boolean bHasExtraCurlyBrackets = true;

        if (ms_log.isDebugEnabled()) {
            ms_log
                .debug("convert: sem_match patterns "
                    + szSemMatchPatterns
                    + "\n |||| options "
                    + szOptions
                );
        }
        try {
            // The length is counted in Java chars of the trimmed pattern. Patterns up to the
            // configured threshold try the varchar2-returning S2SUSRNG first; above it, 32 * 1024
            // = 32768 chars separates S2SUSRNGL from the clob wrapper. With a threshold of 4000, a
            // 3000-char pattern goes to S2SUSRNG, a 10000-char one to S2SUSRNGL and a 40000-char
            // one to S2SUSRNGCLOB.
            if (szSemMatchPatterns.length() <= Parameters.getInstance()
                .getLongSparqlThreshold()) {
                ms_log
                        .debug("convert: sem_match patterns within longSparqlThreshold setting");

                szQuery = null;

                // S2SUSRNG takes nine arguments and no flag, so iFlag has no effect on this path
                // unless the retry below runs; the wrapper itself uses flag 4.
                csConvert =
                    (OracleCallableStatement) conn
                        .prepareCall("begin ? := ORACLE_ORARDF_S2SUSRNG(?, ?, ?, ?, ?, ?, ?, ?, ?); end;");

                // The result is read as one VARCHAR. When str_out is empty, the wrapper returns
                // NULL, and convert then returns null without retrying.
                csConvert.registerOutParameter(1, Types.VARCHAR);
                csConvert.setString(2, szSemMatchPatterns);
                csConvert.setString(3, szProjVars);
                csConvert.setString(4, szPrecompIdx);
                csConvert.setString(5, szOptions);
                csConvert.setArray(6, models);
                csConvert.setString(7, szVmViewName);
                csConvert.setString(8, szIdxStatus);
                csConvert.setString(9, networkOwner);
                csConvert.setString(10, networkName);

                csConvert.execute();

                szQuery = csConvert.getString(1);

                if (ms_log.isDebugEnabled()) {
                    ms_log
                        .debug(
                            "convert: query after ORACLE_ORARDF_S2SUSRNG " +
                            "procedure ", szQuery);
                }

                // the function reports its errors as an "/*empty2..." comment,
                // retry with the array returning variant
                if (szQuery != null && szQuery.contains("/*empty2")) {
                    if (ms_log.isDebugEnabled()) {
                        ms_log
                            .debug("convert: exception in "
                                + "ORACLE_ORARDF_S2SUSRNG procedure. "
                                + "Trying ORACLE_ORARDF_S2SUSRNGL.");
                    }
                    // The finally block only sees the latest reference in csConvert, so the first
                    // statement must be closed here before the variable is reassigned.
                    OracleSemIterator.quietlyCloseStmt(csConvert);

                    // S2SUSRNGL returns the unjoined pieces and takes iFlag, so the retry avoids
                    // the varchar2 join that failed in S2SUSRNG.
                    csConvert =
                        (OracleCallableStatement) conn
                            .prepareCall("begin ? := ORACLE_ORARDF_S2SUSRNGL(?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");

                    // Bound in the same order as the first call, with iFlag added at 9, which
                    // moves the network names to 10 and 11. The out parameter only has to be
                    // registered before execute.
                    csConvert.setString(2, szSemMatchPatterns);
                    csConvert.setString(3, szProjVars);
                    csConvert.setString(4, szPrecompIdx);
                    csConvert.setString(5, szOptions);
                    csConvert.setArray(6, models);
                    csConvert.setString(7, szVmViewName);
                    csConvert.setString(8, szIdxStatus);
                    csConvert.setInt(9, iFlag);
                    csConvert.setString(10, networkOwner);
                    csConvert.setString(11, networkName);

                    // The type name must match the return type that the wrapper declares,
                    // MDSYS.RDF_longVarcharArray; the data dictionary stores unquoted names in
                    // upper case, hence this spelling.
                    csConvert.registerOutParameter(1, OracleTypes.ARRAY,
                            "MDSYS.RDF_LONGVARCHARARRAY");

                    csConvert.execute();

                    // The pieces are appended in array order with no separator, the same way
                    // S2SUSRNG joins str_out on the server. For example, pieces 'SELECT a ' and
                    // 'FROM t' give 'SELECT a FROM t'.
                    Array ra = csConvert.getArray(1);
                    Object[] objQuery =
                        (Object[]) (Object[]) ra.getArray();
                    StringBuilder sb = new StringBuilder();
                    for (int idx = 0; idx < objQuery.length; idx++)
                        sb.append((String) objQuery[idx]);

                    szQuery = sb.toString();

                    if (ms_log.isDebugEnabled()) {
                        ms_log
                            .debug(
                                "convert: query after " +
                                "ORACLE_ORARDF_S2SUSRNGL procedure ", szQuery);
                    }
                }

            } else {
                ms_log
                        .debug("convert: sem_match patterns beyond longSparqlThreshold setting");

                // Patterns of more than 32768 chars (32 * 1024) go to ORACLE_ORARDF_S2SUSRNGCLOB,
                // whose query parameter is a clob; the rest go to S2SUSRNGL. Both calls have
                // eleven placeholders in the same order, so the bindings below serve either.
                if (szSemMatchPatterns.length() > 32 * 1024) {
                    //CLOB
                    csConvert =
                        (OracleCallableStatement) conn
                            .prepareCall("begin ? := ORACLE_ORARDF_S2SUSRNGCLOB(?, ?, ?, ?,"
                                + " ?, ?, ?, ?, ?, ?); end;");
                } else {
                    //non CLOB
                    csConvert =
                        (OracleCallableStatement) conn
                            .prepareCall("begin ? := ORACLE_ORARDF_S2SUSRNGL(?, ?, ?, ?,"
                                + " ?, ?, ?, ?, ?, ?); end;");
                }

                // These are the same bindings as on the retry path: the pattern is bound with
                // setString in both branches, and iFlag is at position 9.
                csConvert.setString(2, szSemMatchPatterns);
                csConvert.setString(3, szProjVars);
                csConvert.setString(4, szPrecompIdx);
                csConvert.setString(5, szOptions);
                csConvert.setArray(6, models);
                csConvert.setString(7, szVmViewName);
                csConvert.setString(8, szIdxStatus);
                csConvert.setInt(9, iFlag);
                csConvert.setString(10, networkOwner);
                csConvert.setString(11, networkName);

                csConvert.registerOutParameter(1, OracleTypes.ARRAY,
                        "MDSYS.RDF_LONGVARCHARARRAY");
                csConvert.execute();

                // Unlike the first branch, this one has no error-comment check: S2SUSRNGL and
                // S2SUSRNGCLOB have no exception handlers, so their failures arrive as
                // SQLException.
                Array ra = csConvert.getArray(1);
                Object[] objQuery =
                    (Object[]) (Object[]) ra.getArray();
                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < objQuery.length; idx++)
                    sb.append((String) objQuery[idx]);

                szQuery = sb.toString();

                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("convert: query after "
                            + "ORACLE_ORARDF_S2SUSRNGL procedure ", szQuery);
                }
            }
            // Returns either the joined text from an array branch or the varchar2 result when no
            // retry was needed; null is possible only on the S2SUSRNG path.
            return szQuery;
        } catch (SQLException sqle) {
            // Logged and rethrown unchanged; the finally block still closes the current statement.
            ms_log.debug("convert: sqle ", sqle);
            throw sqle;
        } finally {
            OracleSemIterator.quietlyCloseStmt(csConvert);
        }
    }

    /**
     * Writes a space and the decimal length, so 'abc' adds ' 3' and null adds ' 0'.
     */
    static void appendLength(StringBuilder sb, String s) {
        if (s == null)
            sb.append(" 0");
        else
            sb.append(" ").append(Integer.toString(s.length()));
    }

    /**
     * Null adds nothing, matching the 0 written by appendLength.
     */
    static void appendBody(StringBuilder sb, String s) {
        if (s == null) {
            return;
        } else {
            sb.append(s);
        }
    }

    /**
     * Keeps the two builders in step: each call adds one length to sbPref and the matching text to
     * sbBody, so the nth length describes the nth piece of the body.
     */
    static void buildDigest(StringBuilder sbPref, StringBuilder sbBody, 
            String s) {
        appendLength(sbPref, s);
        appendBody(sbBody, s);
    }

    /**
     * METHOD getQueryDigest
     *
     * Builds a digest string: the lengths of all arguments followed by
     * their concatenated contents.
     *
     * @return the digest string
     */
    static String getQueryDigest(String szSemMatchPatterns, 
            String szProjVars, String szPrecompIdx, String szOptions,
            String[] models, String szVmViewName, String szIdxStatus) {

        // Worked example: patterns 'ab', projVars null, precompIdx 'c', options, view name and
        // status all '', and models {'M'}. These give the prefix ' 2 0 1 0 0 0 1' and the body
        // 'abcM', so the digest is ' 2 0 1 0 0 0 1abcM'. The lengths keep 'ab'+'c' apart from
        // 'a'+'bc', but null and '' both give 0 and no text.
        StringBuilder sbPref = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();

        // The field order differs from the parameter list, because the models come last, after
        // idxStatus. Their count is implied by the number of lengths, which is six plus one per
        // model.
        buildDigest(sbPref, sbBody, szSemMatchPatterns);
        buildDigest(sbPref, sbBody, szProjVars);
        buildDigest(sbPref, sbBody, szPrecompIdx);
        buildDigest(sbPref, sbBody, szOptions);
        buildDigest(sbPref, sbBody, szVmViewName);
        buildDigest(sbPref, sbBody, szIdxStatus);

        // models must be non-null; an empty array adds nothing, which leaves six lengths.
        for (int idx = 0; idx < models.length; idx++) {
            buildDigest(sbPref, sbBody, models[idx]);

        }
        // Joined only at the end, so all the lengths come before all the text.
        sbPref.append(sbBody);

        return sbPref.toString();
    }

    /**
     * METHOD convert
     *
     * Converts a sparql pattern against a single model by wrapping the
     * model name into an MDSYS.RDF_MODELS array.
     *
     * @return query string
     *
     * @throws SQLException in case of execution on the target DBMS raises errors
     */
    static String convert(String szSemMatchPatterns, String szProjVars,
            String szPrecompIdx, String szOptions, 
            String szSingleModelName, String szVmViewName, String szIdxStatus, OracleConnection conn,
            boolean bExistDefaultOrNamedGraphs, boolean bExistFilter, boolean bExistSelect, String networkOwner, String networkName)
            throws SQLException {

        // Shapes the braces, then wraps szSingleModelName in a one-element MDSYS.RDF_MODELS array.
        // It forwards to the array form with the translate engine flag from Parameters in place of
        // a caller-supplied flag.
        szSemMatchPatterns = leaveOnePairCurlyBrackets(
                szSemMatchPatterns, bExistDefaultOrNamedGraphs, bExistFilter, 
                bExistSelect);

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("convert: starts with ", "sem_match patterns " + 
                    szSemMatchPatterns + ", szProjVars " + szProjVars +
                    ", model name " + szSingleModelName);
            ms_log.debug("convert: 2: sem_match patterns " + 
                    szSemMatchPatterns + "\n |||| options " + szOptions);
        }
        
        // The descriptor is looked up on conn by collection type name, which must match the type
        // that the wrappers declare for their models parameter.
        ArrayDescriptor SQLarraydesc = ArrayDescriptor.createDescriptor("MDSYS.RDF_MODELS", conn);
        String[] strArray = new String[1];
        // A null model name gives a one-element array holding null. The wrappers then record model
        // type 0 for it without querying rdf_model$.
        strArray[0] = szSingleModelName;
        ARRAY SQLarray = new ARRAY(SQLarraydesc, conn, strArray);

        // The flag from getTranslateEngineFlag reaches the server only on the S2SUSRNGL and
        // S2SUSRNGCLOB paths; S2SUSRNG uses 4.
        return convert(szSemMatchPatterns, szProjVars, szPrecompIdx, szOptions, SQLarray, 
                szVmViewName, szIdxStatus, Parameters.getInstance().getTranslateEngineFlag(), conn,
                bExistDefaultOrNamedGraphs, bExistFilter, bExistSelect, networkOwner, networkName);
    }
}
