/*
 * Reads query options that callers encode as namespace prefix URIs in a Jena query's prefix
 * mapping, and holds them while the query is built. parseOrgQuery first resets the per-query
 * options. It then lowercases the option-list URI and turns each recognised substring into a
 * setter call. After that it reads separate prefixes for hints, additional predicates and their
 * delimiter, bind values and their delimiter, and extra projection. Many setters and getters pass
 * through to the shared context-parameters holder m_oqcp, others keep their value in a field here,
 * and several getters merge in or cap against global values from the Parameters singleton.
 * buildExtraHint, getAPasSQL, getBV and getTimeOut are the read side that turns the stored options
 * into text, arrays or numbers.
 */
package oracle.spatial.rdf.client.jena;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.jena.query.Query;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;

/**
 * Query/Graph Options Parser and Option holder
 */
class QueryOptionsParser {
  /**
   * Receives most option values: the constructors and parseOrgQuery write into it through the
   * setters below, and the matching getters read them back from it.
   */
  OracleQueryContextParameters m_oqcp = null;
  /**
   * Source of the graph's DOP and ODS values in parseOrgQuery; only the two-argument constructor
   * sets it, and parseOrgQuery reads it without a null check.
   */
  OracleGraphBase m_ogb = null;

  static SimpleLog ms_log = SimpleLog.getLog(QueryOptionsParser.class);

  /**
   * @param oqcp  - long-life holder
   * @param ogb
   */
  QueryOptionsParser(OracleQueryContextParameters oqcp, 
    OracleGraphBase ogb) {
    // Leaves every option at its field initialiser or at whatever m_oqcp already holds; nothing is
    // reset until parseOrgQuery runs.
    m_oqcp = oqcp;
    m_ogb = ogb;
  }

  /**
   * While false, the setters skip their debug traces; the one-argument constructor and the reset
   * step in parseOrgQuery keep it false so that applying defaults is not logged.
   */
  public boolean m_bSetTraces = false;

  /**
   * Builds a parser with fixed defaults and no graph, so m_ogb stays null here and parseOrgQuery
   * cannot be used on this instance.
   */
  QueryOptionsParser(OracleQueryContextParameters oqcp) {
    m_oqcp = oqcp;
    m_bSetTraces = false; // by default, do not trace
    
    setUseOrdered(false);
    setGeneralHint(new HashMap<String, String>());
    setUseHint(false);
    setTimeOut(0);
    setGracefulTimeOut(false);
    setDOP(1);
    setDegree(2);
    setUseStmtDynSampling(2);
    setUseSessDynSampling(2);
    setJoinMethod(0);
    setQID(0);
    setAP(null);
    setAllowdup(false);
    setSkipClob(false);
    setUseJenaExecutor(false);
    setInfOnly(false);
    setDisableRewrite(false);
    setDisableQueryTransformation(false);
    setDisablePlainSqlOpt(false);
    setNoFallback(false);
    setCountOnly(false);
    setUseOUPS(false);
    setDisableVarRename(false);

    // Cleared just before setUseS2S, which sets it back to true, so S2S counts as explicitly on
    // and getUseS2S ignores the global default.
    m_bUseS2SExplicitlySet = false;
    setUseS2S(true); // turn on S2S as default

    setGenExePlan(false);
    setPlanAfterExe(false);
    setUseProjAllIDs(false);

    // The calls from here on override several values set above. Afterwards no-fallback, allow-dup,
    // skip-CLOB, the Jena executor, the DB SPARQL service, WITH-clause rewrite and disabled plain
    // SQL optimisation are all on.
    setUseStmtDynSampling(2);
    setUseSessDynSampling(2);
    setNoFallback(true);
    setUseOrdered(false);
    setUseHint(false);
    setUseResultCache(false);
    setUseDbSparqlService(true);
    setAllowdup(true);
    setSkipClob(true);
    setRewriteWithClause(true);
    setUseJenaExecutor(true);
    setInfOnly(false);
    setCountOnly(false);
    setDisableRewrite(false);
    setDisableQueryTransformation(false);
    setDisablePlainSqlOpt(true);
    setGracefulTimeOut(false);
    setTimeOut(0);

  }
  
  /**
   * Same as the one-argument constructor: the result carries the fixed defaults and has no graph.
   */
  static QueryOptionsParser getDefaultQOP(
      OracleQueryContextParameters oqcp) {
    return new QueryOptionsParser(oqcp);
  }


  /**
   * Resets the per-query options and reapplies them from the query's prefix mapping, throwing
   * JenaException on a null query. It reads m_ogb, so it needs an instance made by the
   * two-argument constructor.
   */
  void parseOrgQuery(Query queryOrg) {
		
    if (queryOrg == null) {
      ms_log.debug("parseOrgQuery: null Query passed!");
      throw new JenaException("parseOrgQuery: Cannot parse NULL query");
    }
 
    if (Parameters.getInstance().isVerboseDebugOn()) {
      ms_log.debug("parseOrgQuery: original query ", queryOrg.toString());
    }

    // check for query options passed in from the original query
    //    e.g.       PREFIX ORACLE_SEM_FS_NS: <oracle-sem://options/?op=s2s+oups+monitor+rewrite=f&dbss=t>
    // and set the corresponding options

    PrefixMapping pm = queryOrg.getPrefixMapping();

    if (ms_log.isDebugEnabled()) {
      ms_log.debug("parseOrgQuery: pm = ", pm.toString());
    }

    // Reset block: tracing stays off during the reset and is turned on at its end, so only the
    // values taken from the query are logged. Options not reset here keep the value they held
    // before this call. These include cursor sharing, SQL monitor, midtier cache, result cache,
    // ql, fetch size, DIP, the two delimiters and the projection.
    m_bSetTraces = false;
    setUseOrdered(false);
    setGeneralHint(new HashMap<String, String>());
    setUseHint(false);
    setTimeOut(0);
    setGracefulTimeOut(false);
    // DOP and degree both start from the graph's DOP, and each setter caps it at the global
    // maximum DOP.
    setDOP(m_ogb.getDOP());
    setDegree(m_ogb.getDOP());
    setUseStmtDynSampling(m_ogb.getODS());
    setUseSessDynSampling(m_ogb.getODS());
    setJoinMethod(0);
    setQID(0);
    setAP(null);
    m_bAPEncoded = false;
    setAllowdup(false);
    setSkipClob(false);
    setUseJenaExecutor(false);
    setInfOnly(false);
    setDisableRewrite(false);
    setDisableQueryTransformation(false);
    setDisablePlainSqlOpt(false);
    setNoFallback(false);
    setCountOnly(false);
    setUseOUPS(false);
    setDisableVarRename(false);
    // With the explicit flag cleared, getUseS2S ORs in the global default unless the option list
    // mentions s2s below; m_bUseS2S itself keeps its previous value.
    m_bUseS2SExplicitlySet = false;
    m_bSetTraces = true;
    // Strict-default and exact-value projection start from the global settings and can be
    // overridden by the option list.
    setStrictDefault(Parameters.getInstance().getStrictDefaultOn());
    setProjectExactValue(Parameters.getInstance().getProjectExactValue());
        
    // Matching is by plain substring on the lowercased URI, so the order of the checks matters: a
    // later match overrides an earlier one. For example "op=s2s=f" contains both "s2s" and
    // "s2s=f", so S2S is first set on and then off.
    String szSub = pm.getNsPrefixURI("ORACLE_SEM_FS_NS");
    if (szSub != null) {
      szSub = szSub.toLowerCase();
      ms_log.debug("parseOrgQuery: content ", szSub);
      if (szSub.indexOf("s2s") >= 0) {
        setUseS2S(true);
      }
      if (szSub.indexOf("s2s=f") >= 0) {
        setUseS2S(false);
      }
      if (szSub.indexOf("oups") >= 0) {
        setUseOUPS(true);
      }
      if (szSub.indexOf("midtier_cache") >= 0) {
        setUseMidtierCache(true);
      }
      if (szSub.indexOf("strict_default=t") >= 0) {
        setStrictDefault(true);
      }
      if (szSub.indexOf("strict_default=f") >= 0) {
        setStrictDefault(false);
      }
      if (szSub.indexOf("proj_exact_values=t") >= 0) {
        setProjectExactValue(true);
      }
      if (szSub.indexOf("proj_exact_values=f") >= 0) {
        setProjectExactValue(false);
      }
      // If several cursor_sharing values appear, the last matching check wins, in the order exact,
      // similar, force.
      if (szSub.indexOf("cursor_sharing=exact") >= 0) {
        setCursorSharing("exact");
      }
      if (szSub.indexOf("cursor_sharing=similar") >= 0) {
        setCursorSharing("similar");
      }
      if (szSub.indexOf("cursor_sharing=force") >= 0) {
        setCursorSharing("force");
      }
      if (szSub.indexOf("monitor") >= 0) {
        setUseSqlMonitor(true);
      }
      if (szSub.indexOf("disable_var_rename=t") >= 0) {
        setDisableVarRename(true);
      }
      //
      // Jena QueryLanguage
      //
      if (szSub.indexOf("ql=t") >= 0) {
        // ql=t also clears the plain-SQL-opt disable flag; a plain_sql_opt=f match further down
        // sets it again.
        setUseQl(true);
        setDisablePlainSqlOpt(false); 
      }
     
      if (szSub.indexOf("gen_exe_plan") >= 0) {
        setGenExePlan(true);
      }
      if (szSub.indexOf("plan_after_exe") >= 0) {
        setPlanAfterExe(true);
      }
      if (szSub.indexOf("proj_all_ids") >= 0) {
        setUseProjAllIDs(true);
      }
      // Values are checked in ascending order because "ods=10" and "ods=11" also contain "ods=1".
      // With "ods=10" the level is first set to 1 and then to 10. Each value still passes through
      // the clamp in setUseStmtDynSampling.
      if (szSub.indexOf("ods=0") >= 0) {
        setUseStmtDynSampling(0);
      }
      if (szSub.indexOf("ods=1") >= 0) {
        setUseStmtDynSampling(1);
      }
      if (szSub.indexOf("ods=2") >= 0) {
        setUseStmtDynSampling(2);
      }
      if (szSub.indexOf("ods=3") >= 0) {
        setUseStmtDynSampling(3);
      }
      if (szSub.indexOf("ods=4") >= 0) {
        setUseStmtDynSampling(4);
      }
      if (szSub.indexOf("ods=5") >= 0) {
        setUseStmtDynSampling(5);
      }
      if (szSub.indexOf("ods=6") >= 0) {
        setUseStmtDynSampling(6);
      }
      if (szSub.indexOf("ods=7") >= 0) {
        setUseStmtDynSampling(7);
      }
      if (szSub.indexOf("ods=8") >= 0) {
        setUseStmtDynSampling(8);
      }
      if (szSub.indexOf("ods=9") >= 0) {
        setUseStmtDynSampling(9);
      }
      if (szSub.indexOf("ods=10") >= 0) {
        setUseStmtDynSampling(10);
      }
      if (szSub.indexOf("ods=11") >= 0) {
        setUseStmtDynSampling(11);
      }
      // Same ascending order for the session level, for the same reason; setUseSessDynSampling
      // also caps the level at the global maximum.
      if (szSub.indexOf("sds=0") >= 0) {
        setUseSessDynSampling(0);
      }
      if (szSub.indexOf("sds=1") >= 0) {
        setUseSessDynSampling(1);
      }
      if (szSub.indexOf("sds=2") >= 0) {
        setUseSessDynSampling(2);
      }
      if (szSub.indexOf("sds=3") >= 0) {
        setUseSessDynSampling(3);
      }
      if (szSub.indexOf("sds=4") >= 0) {
        setUseSessDynSampling(4);
      }
      if (szSub.indexOf("sds=5") >= 0) {
        setUseSessDynSampling(5);
      }
      if (szSub.indexOf("sds=6") >= 0) {
        setUseSessDynSampling(6);
      }
      if (szSub.indexOf("sds=7") >= 0) {
        setUseSessDynSampling(7);
      }
      if (szSub.indexOf("sds=8") >= 0) {
        setUseSessDynSampling(8);
      }
      if (szSub.indexOf("sds=9") >= 0) {
        setUseSessDynSampling(9);
      }
      if (szSub.indexOf("sds=10") >= 0) {
        setUseSessDynSampling(10);
      }
      if (szSub.indexOf("sds=11") >= 0) {
        setUseSessDynSampling(11);
      }
      if (szSub.indexOf("no_fall_back") >= 0) {
        setNoFallback(true);
      }
      // ordered and result_cache each also switch on the general hint flag, which getUseHint and
      // the skip-CLOB decision below read.
      if (szSub.indexOf("ordered") >= 0) {
        setUseOrdered(true);
        setUseHint(true);
      }
      if (szSub.indexOf("result_cache") >= 0) {
        setUseResultCache(true);
        setUseHint(true);
      }
      if (szSub.indexOf("dbss=t") >= 0) {
        setUseDbSparqlService(true);
      }
      if (szSub.indexOf("allow_dup=t") >= 0) {
        setAllowdup(true);
      }
      if (szSub.indexOf("skip_clob=t") >= 0) {
        setSkipClob(true);
      }
      if (szSub.indexOf("with_clause_rewrite=t") >= 0) {
        setRewriteWithClause(true);
      }
      if (szSub.indexOf("jena_executor") >= 0) {
        setUseJenaExecutor(true);
      }
      if (szSub.indexOf("inf_only") >= 0) {
        setInfOnly(true);
      }
      if (szSub.indexOf("count_only") >= 0) {
        setCountOnly(true);
      }
      // Disabled rewrite, like allow-dup and inf-only, shows up again as a flag in the text from
      // buildExtraHint.
      if (szSub.indexOf("rewrite=f") >= 0) {
        setDisableRewrite(true);
      }
      if (szSub.indexOf("qt=f") >= 0) {
        setDisableQueryTransformation(true);
      }
      if (szSub.indexOf("plain_sql_opt=f") >= 0) {
        setDisablePlainSqlOpt(true);
      }
      if (szSub.indexOf("best_effort_query=t") >= 0) {
        setGracefulTimeOut(true);
      }
      // Numeric options take the run of digits right after the first "timeout="; with
      // "timeout=30&dop=4" the text is "30". No digits, or a number too large for an int, makes
      // parseInt throw, and the empty catch keeps the value set by the reset above.
      int iTimeoutPos= 0;
      if ((iTimeoutPos = szSub.indexOf("timeout=")) >= 0) {
        char[] ca = szSub.substring(iTimeoutPos + 8).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: timeout ", sb.toString());
        }

        try {
          setTimeOut(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }

      int fetchSizePos = 0;
      // Same digit scan as for timeout; fetch size is not part of the reset, so without this
      // option the previous fetch size stays in m_oqcp.
      if ((fetchSizePos = szSub.indexOf("fetch_size=")) >= 0) {
        char[] ca = szSub.substring(fetchSizePos + 11).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: fetch size ", sb.toString());
        }

        try {
          setFetchSize(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }
      
      int iJoinMethodPos = 0;
      // setJoinMethod does not check the upper end of the METHOD_ codes, so "join=7" is stored as
      // 7.
      if ((iJoinMethodPos = szSub.indexOf("join=")) >= 0) {
        char[] ca = szSub.substring(iJoinMethodPos + 5).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: JoinMethod ", sb.toString());
        }

        try {
          setJoinMethod(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }
      
      int iDOPPos= 0;
      // "dop=4" calls setDOP(4), which stores the smaller of 4 and the global maximum DOP.
      if ((iDOPPos = szSub.indexOf("dop=")) >= 0) {
        char[] ca = szSub.substring(iDOPPos + 4).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: DOP ", sb.toString());
        }

        try {
          setDOP(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }
      
      int iDegreePos= 0;
      if ((iDegreePos = szSub.indexOf("degree=")) >= 0) {
        char[] ca = szSub.substring(iDegreePos + 7).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: Degree ", sb.toString());
        }

        try {
          setDegree(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }
      
      int iDIPPos= 0;
      // DIP is not part of the reset; without dip= it keeps its previous value or its field
      // default of 1.
      if ((iDIPPos = szSub.indexOf("dip=")) >= 0) {
        char[] ca = szSub.substring(iDIPPos + 4).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: DIP ", sb.toString());
        }

        try {
          setUseParallelIndex(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
        }
      }
      
      int iQIDPos = 0;
      // The query id is parsed as a long, so ids beyond the int range are accepted.
      if ((iQIDPos = szSub.indexOf("qid=")) >= 0) {
        char[] ca = szSub.substring(iQIDPos + 4).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int idx=0; idx<ca.length; idx++) {
          if (ca[idx] >= '0' && ca[idx] <= '9') {
            sb.append(ca[idx]);
          } else {
            break;
          }
        }
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("parseOrgQuery: QID ", sb.toString());
        }

        try {
          setQID(Long.parseLong(sb.toString()));
        } catch (Exception e) {
        }
      }
    }

    // A non-empty hint map replaces the empty map from the reset and turns the hint flag on; an
    // empty result leaves both as reset.
    Map<String, String> userHints = extractUserHint0(pm);
    if (!userHints.isEmpty()) {
      setGeneralHint(userHints);
      setUseHint(true);
    }
    
    // Text after the first '#' becomes the additional-predicate delimiter; without a '#' the
    // delimiter stays as it was.
    String szSub1 = pm.getNsPrefixURI("ORACLE_SEM_APD_NS");
    if (szSub1 != null) {
      int iContStart = szSub1.indexOf("#", 0);
      
      if (iContStart > -1) {
        szSub1 = szSub1.substring(iContStart + 1);
      
        if (szSub1 != null) {
          ms_log.debug("parseOrgQuery: additional predicates delimiter content", 
              szSub1);
          m_szAPdelimiter = szSub1;
        }
      }
    }
    
    // The URL-decoded form is read after the plain one and overrides it when present. Without a
    // '#', indexOf gives -1 and the whole decoded URI becomes the delimiter; a decoding failure
    // turns the text into "#", which leaves an empty delimiter.
    String szSub2 = pm.getNsPrefixURI("ORACLE_SEM_UEAPD_NS");
    if (szSub2 != null) {
      try {
        szSub2 = URLDecoder.decode(szSub2, "UTF-8");        
      } catch (UnsupportedEncodingException e) {
        ms_log.debug("parseOrgQuery: exception when decoding", e);
        szSub2 = "#";
      }
      int iContStart = szSub2.indexOf("#", 0);
      
      szSub2 = szSub2.substring(iContStart+ 1);
      
      if (szSub2 != null) {
        ms_log.debug("parseOrgQuery: additional predicates delimiter content (URL decoded)", 
            szSub2);
        m_szAPdelimiter = szSub2;
      }
    }

    // Content after the first '#', or the whole URI if there is none, is the additional-predicate
    // text; each "%25" is turned back into "%", and blank text is ignored.
    String  szSub3 = pm.getNsPrefixURI("ORACLE_SEM_AP_NS");
    if (szSub3 != null) {
      ms_log.debug("parseOrgQuery: additional predicate content ", szSub3);

      int iContStart = szSub3.indexOf("#", 0);
      
      szSub3 = szSub3.substring(iContStart + 1);

      if (szSub3.indexOf("%") >= 0) { // possible URL encoding
        szSub3 = szSub3.replaceAll("%25", "%");
      }
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("parseOrgQuery: content (after escape) ", szSub3);
      }

      if (szSub3.trim().length() > 0) {
        setAP(szSub3);
      }
    }
    // This form stays encoded and is read after the plain form, so it wins when both are
    // non-blank; m_bAPEncoded makes getAPasSQL decode each predicate after splitting.
    String  szSub4 = pm.getNsPrefixURI("ORACLE_SEM_UEAP_NS");
    if (szSub4 != null) {
      int iContStart = szSub4.indexOf("#", 0);
      
      szSub4 = szSub4.substring(iContStart+ 1);
      
      ms_log.debug("parseOrgQuery: additional predicate content (URL encoded, each predicate decoded in getAPasSQL)", 
          szSub4);

      if (szSub4.trim().length() > 0) {
      	setAP(szSub4);
      	m_bAPEncoded = true;
      }
    }
    
    // binding delimiter
    String szSub5 = pm.getNsPrefixURI("ORACLE_SEM_UEBD_NS");
    // Must run before the bind values below, because setBVSplitThenDecode splits on getBD(). The
    // decoded text after '#' is used as given, even when empty.
    if (szSub5 != null) {
      try {
        szSub5 = URLDecoder.decode(szSub5, "UTF-8");        
      } catch (UnsupportedEncodingException e) {
        ms_log.debug("parseOrgQuery: exception when decoding", e);
        szSub5 = "#";
      }
      int iContStart = szSub5.indexOf("#", 0);
      
      szSub5 = szSub5.substring(iContStart+ 1);
      
      ms_log.debug("parseOrgQuery: binding delimiter content (URL decoded)",
                   szSub5);
      setBD(szSub5);
    }

    // bind data - need to be split first, then decode each binding value
    boolean bSplitThenDecode = true;
    
    // Cleared so bind values from an earlier parse do not survive when this query has none.
    m_szBVArray = null;
    String  szSub6 = pm.getNsPrefixURI("ORACLE_SEM_UEBV_NS");
    // Splitting first stops a delimiter that appears percent-encoded inside a value from cutting
    // it: with delimiter "," the text "a%2Cb,c" gives the values "a,b" and "c".
    if (bSplitThenDecode) {
      ms_log.debug("parseOrgQuery: split then decode");
      if (szSub6 != null) {
        int iContStart = szSub6.indexOf("#", 0);
      
        szSub6 = szSub6.substring(iContStart + 1);

        ms_log.debug("parseOrgQuery: binding value content (URL un-decoded)", szSub6);

        setBVSplitThenDecode(szSub6);
      }
    } else {
      if (szSub6 != null) {
        try {
          szSub6 = URLDecoder.decode(szSub6, "UTF-8");        
        } catch (UnsupportedEncodingException e) {
          ms_log.debug("parseOrgQuery: exception when decoding", e);
          szSub6 = "#";
        }
        int iContStart = szSub6.indexOf("#", 0);
      
        szSub6 = szSub6.substring(iContStart + 1);

        ms_log.debug("parseOrgQuery: binding value content (URL decoded)", szSub6);

        setBV(szSub6);
      }
    }
    
    // additional projection for S2S
    String  szSub7 = pm.getNsPrefixURI("ORACLE_SEM_UEPJ_NS");
    // The projection text is decoded, commas become spaces, and the part after '#' is kept; a
    // decoded "x#?a,?b" becomes "?a ?b".
    if (szSub7 != null) {
      try {
        szSub7 = URLDecoder.decode(szSub7, "UTF-8");        
      } catch (UnsupportedEncodingException e) {
        ms_log.debug("parseOrgQuery: exception when decoding", e);
        szSub7 = "#";
      }
      
      szSub7 = szSub7.replaceAll(",", " "); // replace , with space

      int iContStart = szSub7.indexOf("#", 0);
      
      szSub7 = szSub7.substring(iContStart + 1);

      ms_log.debug("parseOrgQuery: additional projection for S2S ", szSub7);

      setPJ(szSub7);
    }

    // Skip-CLOB ends up on if distinct or hints are in use, the option list asked for it, or the
    // global setting is on; the result is written back into m_oqcp.
    boolean bSkipClob = getUseDistinct() || getUseHint() 
    			|| getSkipClob() || Parameters.getInstance().isSkipClob();
    if (ms_log.isDebugEnabled()) {
    	ms_log.debug("parseOrgQuery: pass on skip clob to the context ", 
    			Boolean.toString(bSkipClob));
    }
    
    setSkipClob(bSkipClob);
  }

  /**
   * Per-query hint flag; getUseHint also reports true whenever the global always-ordered setting
   * is on.
   */
  boolean m_bUseHint = false;

  boolean getUseHint() { 
    return m_bUseHint || Parameters.getInstance().getAlwaysOrderred(); 
  }
  void setUseHint(boolean b) { 
    m_bUseHint = b; 
  }
  
  boolean getUseSqlMonitor() {
    return m_oqcp.getUseSqlMonitor();
  } 
  void setUseSqlMonitor(boolean b) {
    m_oqcp.setUseSqlMonitor(b);
  } 
  
  /**
   * Changed only through setUseDistinct; the getter also returns true whenever the global
   * default-unique setting is on.
   */
  private boolean m_bUseDistinct = false;

  boolean getUseDistinct() { 
    return m_bUseDistinct || Parameters.getInstance().getDefaultUnique();
  }
  void setUseDistinct (boolean b) { 
    m_bUseDistinct = b; 
  }
 
  /**
   * Raw additional-predicate text, split on m_szAPdelimiter by getAPasSQL.
   */
  private String m_szAP = null;
  /**
   * Every character of this string acts as a separator, since getAPasSQL hands it to
   * StringTokenizer.
   */
  private String m_szAPdelimiter = ",";
  /**
   * True when m_szAP came from the encoded prefix and each predicate must be URL-decoded after
   * splitting.
   */
  private boolean m_bAPEncoded = false;
  
  void setAP(String s) {
    m_szAP = s;
  }

  /**
   * Returns null whenever the global settings disallow additional predicates, whatever was parsed.
   */
  String getAP() {
    if (!Parameters.getInstance().allowAP()) {
      ms_log.debug("getAP: AP disallowed. return null instead");
      return null;
    } else {
      return m_szAP;
    }
  }

  /**
   * Splits the stored predicates on any delimiter character, URL-decodes each one when
   * m_bAPEncoded is set, and joins them with single spaces. StringTokenizer drops empty tokens, so
   * "a,,b" with delimiter "," gives "a b", and text made only of delimiters gives null.
   */
  String getAPasSQL() {
    if (getAP() == null) {
      return null;
    } else {

      // An empty delimiter yields the whole text as a single token.
      StringTokenizer tk = new StringTokenizer(m_szAP, m_szAPdelimiter);

      ArrayList<String> al = new ArrayList<String>();
      while (tk.hasMoreTokens()) {
        al.add(m_bAPEncoded ? URLDecoder.decode(tk.nextToken(), StandardCharsets.UTF_8) : tk.nextToken());
      }

      if (al.isEmpty()) {
        return null;
      }
      String out = al.get(0);
      for (int i = 1; i < al.size(); i++) {
        out += " " + al.get(i);
      }
      return out;
    }
  }

  /**
   * Literal separator for bind values, used as a whole string rather than per character, since
   * setBV and setBVSplitThenDecode quote it as a regex.
   */
  private String m_szBD = "," ;
  void setBD(String s) {
    m_szBD = s;
    if (m_szBD == null) {
      m_szBD = ",";
    }
    
    if (m_bSetTraces) {
      ms_log.debug("setBD: ", m_szBD);
    }
  }

  String getBD() {
    return m_szBD;
  }

  /**
   * Defaults to a single space, and setPJ restores that on null, so getPJ does not return null.
   */
  private String m_szPJ = " ";
  void setPJ(String s) {
    m_szPJ = s;
    if (m_szPJ == null) {
      m_szPJ = " ";
    }
    if (m_bSetTraces) {
      ms_log.debug("setPJ: ", m_szPJ);
    }
  }
  String getPJ() {
    return m_szPJ;
  }

  private String m_szBV = null;
  /**
   * Bind values as split from m_szBV; null means none were given for the current query.
   */
  private String[] m_szBVArray = null;

  /**
   * Splits the raw text on the literal delimiter first and only then URL-decodes each piece. The
   * limit of -1 keeps trailing empty values: "x,,y," with delimiter "," gives four entries "x",
   * "", "y", "". An entry that fails to decode becomes null. Null or empty input leaves the array
   * unchanged, and an empty delimiter splits between every character.
   */
  void setBVSplitThenDecode(String s) {
    m_szBV = s;

    if (m_szBV != null && m_szBV.length() > 0) {
      m_szBVArray = s.split(Pattern.quote(getBD()), -1);
      for (int idx = 0; idx < m_szBVArray.length; idx++) {
        String szTmp =  m_szBVArray[idx];

        if (szTmp != null) {
          try {
            szTmp = URLDecoder.decode(szTmp, "UTF-8");        
          } catch (UnsupportedEncodingException e) {
            ms_log.debug("parseOrgQuery: setBVSplitThenDecode exception when decoding", e);
            szTmp = null;
          }

          m_szBVArray[idx] = szTmp;

          ms_log.debug("parseOrgQuery: setBVSplitThenDecode entry => ", szTmp);
        }
      }
    }
  }

  /**
   * Splits already-decoded text on the literal delimiter, keeping trailing empty values; null or
   * empty input leaves the array unchanged.
   */
  void setBV(String s) {
    m_szBV = s;

    if ((m_szBV != null) && (m_szBV.length() > 0)) {
      m_szBVArray = s.split(Pattern.quote(getBD()), -1);
    }
  }

  /**
   * Returns null whenever the global settings disallow additional predicates, even if bind values
   * were parsed.
   */
  String[] getBV() {
    if (!Parameters.getInstance().allowAP()) {
      ms_log.debug("getBV: AP disallowed. return null instead");
      return null;
    } else {
      return m_szBVArray;
    }
  }

  /*
   * Query timeout function set/get
   */
  void setGracefulTimeOut(boolean t) {
    m_oqcp.setGracefulTimeOut(t);
  }
  
  boolean getGracefulTimeOut() {
    return m_oqcp.getGracefulTimeOut();
  }
  
  void setTimeOut(int t) {
    m_oqcp.setTimeOut(t);
  }
  
  /**
   * A value of zero or less counts as unset. Both unset gives 0, one set gives that one, and both
   * set gives the smaller. A global max of 60 with a query value of 30 gives 30, max 60 with query
   * 0 gives 60, and equal values return the query value.
   */
  int getTimeOut() {
    int timeOut = Parameters.getInstance().getMaxqueryTimeOut();
    int m_oqcp_val = m_oqcp.getTimeOut();

    if (ms_log.isDebugEnabled()) {
      ms_log.debug("getTimeOut: maxQueryTimeout in query set to ", Integer.valueOf(timeOut));
      ms_log.debug("getTimeOut: query timeout in query set to ", Integer.valueOf(m_oqcp_val));
    }

    if (timeOut <= 0 && m_oqcp_val <= 0) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("getTimeOut: timeout in query and maxQueryTimeout are less than 0, set timeout to default (0) ");
      }

      return 0;
    }

    if (timeOut <= 0 && m_oqcp_val > 0) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("getTimeOut: timeout in query set, and maxQueryTimeout less than 0, set timeout to query timeout ", Integer.valueOf(m_oqcp_val));
      }
      return m_oqcp_val;
    } 

    if (timeOut > 0 && m_oqcp_val <= 0) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("getTimeOut: timeout in query less than 0, but maxQueryTimeout is set, set timeout to maxQueryTimeout ", Integer.valueOf(timeOut));
      }

      return timeOut;
    }

    // both are set from here on
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("getTimeOut: both timeout in query and maxQueryTimeout are set");
    }

    if (timeOut < m_oqcp_val) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("getTimeOut: maxQueryTimeOut less than query time out, use maxQueryTimeout ", Integer.valueOf(timeOut));
      }

      return timeOut;
    } 

    if (ms_log.isDebugEnabled()) {
      ms_log.debug("getTimeOut: query timeout less than maxQueryTimeout, use query timeout ", Integer.valueOf(m_oqcp_val));
    }

    return m_oqcp_val;
  }

  /*
   * DOP function set/get
   */
  void setDOP(int t) {
    // The cap is applied here and again on read, so getDOP does not exceed the current global
    // maximum even if that maximum drops after this call.
    m_oqcp.setDOP(Math.min(Parameters.getInstance().getMaxDOP(), t));
  }
  
  int getDOP() {
    return Math.min(Parameters.getInstance().getMaxDOP(), m_oqcp.getDOP());
  }
  
  /*
   * degree function set/get
   */
  void setDegree(int t) {
    // Capped by the same global maximum DOP as setDOP, on write and again on read.
    m_oqcp.setDegree(Math.min(Parameters.getInstance().getMaxDOP(), t));
  }
  
  int getDegree() {
    return Math.min(Parameters.getInstance().getMaxDOP(), m_oqcp.getDegree());
  }
  
  /*
   * qid function set/get
   */
  void setQID(long t) {
    m_oqcp.setQID(t);
  }
  
  long getQID() {
    return m_oqcp.getQID();
  }
  
  /*
   * strict default function, set/get
   */
  void setStrictDefault(boolean b) {
    m_oqcp.setStrictDefault(b);
  }
  
  boolean getStrictDefault() {
    return m_oqcp.getStrictDefault();
  }

  /*
   * project exact value function set/get
   */
  void setProjectExactValue(boolean b) {
    m_oqcp.setProjectExactValue(b);
  }
  
  boolean getProjectExactValue() {
    return m_oqcp.getProjectExactValue();
  }
  
  /**
   * parseOrgQuery only passes "exact", "similar" or "force" here, and does not reset it between
   * queries.
   */
  void setCursorSharing(String sz) {
    m_oqcp.setCursorSharing(sz);
  }
  
  String getCursorSharing() {
    return m_oqcp.getCursorSharing();
  }
  
  void setAllowdup(boolean b) {
    m_oqcp.setAllowdup(b);
  }

  boolean getAllowdup() { 
    return m_oqcp.getAllowdup();
  }
  
  void setSkipClob(boolean b) {
    m_oqcp.setSkipClob(b);
  }

  boolean getSkipClob() { 
    return m_oqcp.getSkipClob();
  }

  void setInfOnly(boolean b) {
    m_oqcp.setInfOnly(b);
  }

  boolean getInfOnly() { 
    return m_oqcp.getInfOnly();
  }

  void setCountOnly(boolean b) {
    m_oqcp.setCountOnly(b);
  }

  boolean getCountOnly() { 
    return m_oqcp.getCountOnly();
  }

  void setDisableRewrite(boolean b) {
    m_oqcp.setDisableRewrite(b);
  }

  boolean getDisableRewrite() {
    return m_oqcp.getDisableRewrite();
  }
  
  void setDisableQueryTransformation(boolean b) {
    m_oqcp.setDisableQueryTransformation(b);
  }

  boolean getDisableQueryTransformation() { 
    return m_oqcp.getDisableQueryTransformation();
  }
  
  void setDisablePlainSqlOpt(boolean b) {
    m_oqcp.setDisablePlainSqlOpt(b);
  }

  boolean getDisablePlainSqlOpt() { 
    return m_oqcp.getDisablePlainSqlOpt();
  }
  
  void setUseJenaExecutor(boolean b) {
    m_oqcp.setUseJenaExecutor(b);
  }

  boolean getUseJenaExecutor() { 
    return m_oqcp.getUseJenaExecutor();
  }
  
  // "ordered" option
  boolean m_bOrderedHint = false;

  void setUseOrdered(boolean b) {
    m_bOrderedHint = b;

    if (m_bSetTraces) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("setUseOrdered : ", Boolean.valueOf(b));
      }
    }
  }

  boolean getUseOrdered() {
    return m_bOrderedHint || Parameters.getInstance().getAlwaysOrderred();
  }
  
  // "ods" option
  int m_iODS = 2;
  
  /**
   * Clamps the level into 0..11 before storing, so -3 becomes 0 and 15 becomes 11; unlike the
   * session level it is not capped by the global maximum.
   */
  void setUseStmtDynSampling(int i) {
    int odsMax = 11;
    // normalize
    if (i < 0) {
      i = 0;
    }

    if (i > odsMax) {
      i = odsMax;
    }
    
    if (m_bSetTraces) {
      ms_log.debug("setUseStmtDynSampling : ", Integer.valueOf(i));
    }

    m_iODS = i;
  }

  int getUseStmtDynSampling() {
    return m_iODS;
  }

  // "sds" option
  int m_iSDS = 2;
  /**
   * Clamps into 0..11, then caps at the global maximum; with a global maximum of 4, a request of 9
   * stores 4. The getter caps again, so a lower maximum set later still applies.
   */
  void setUseSessDynSampling(int i) {
    // normalize
    
    int odsMax = 11;

    if (i < 0) {
      i = 0;
    }

    if (i > odsMax) {
      i = odsMax;
    }
   
    i =  Math.min(Parameters.getInstance().getMaxODS(), i);

    if (m_bSetTraces) {
      ms_log.debug("setUseSessDynSampling : ", Integer.valueOf(i));
    }

    m_iSDS = i;
  }

  int getUseSessDynSampling() {
    return Math.min(Parameters.getInstance().getMaxODS(), m_iSDS);
  }

  // "dip" option
  int m_iDIP = 1; 
  
  /**
   * Negative values become 0; there is no upper bound.
   */
  void setUseParallelIndex(int i) {
    if (i < 0) {
      i = 0;
    }

    if (m_bSetTraces) {
      ms_log.debug("setUseParallelIndex : ", Integer.valueOf(i));
    }

    m_iDIP = i;
  }

  int getUseParallelIndex() {
    return m_iDIP;
  }

  // "proj_all_ids" option
  boolean m_bUseProjAllIDs = false;

  void setUseProjAllIDs(boolean b) {
    m_bUseProjAllIDs = b;

    if (m_bSetTraces && ms_log.isDebugEnabled()) {
      ms_log.debug("setUseProjAllIDs : ", Boolean.valueOf(b));
    }
  }

  boolean getUseProjAllIDs() {
    return m_bUseProjAllIDs;
  }

  /*
   * "gen_exe_plan" option
   */

  boolean m_bGenExePlan = false;

  void setGenExePlan(boolean b) {
    m_bGenExePlan = b;

    if (m_bSetTraces && ms_log.isDebugEnabled()) {
      ms_log.debug("setGenExePlan : ", Boolean.valueOf(b));
    }
  }

  boolean getGenExePlan() {
    return m_bGenExePlan;
  }

  /*
   * "plan after exe" option
   */

  boolean m_bPlanAfterExe = false;

  void setPlanAfterExe(boolean b) {
    m_bPlanAfterExe = b;

    if (m_bSetTraces && ms_log.isDebugEnabled()) {
      ms_log.debug("setPlanAfterExe : ", Boolean.valueOf(b));
    }
  }

  boolean getPlanAfterExe() {
    return m_bPlanAfterExe;
  }
  
  /*
   * Midtier Cache
   */
  
  boolean m_bUseMidtierCache = false;
  void setUseMidtierCache(boolean b) {
    m_bUseMidtierCache = b;
    
    if (m_bSetTraces && ms_log.isDebugEnabled()) {
      ms_log.debug("setUseMidtierCache : ", Boolean.valueOf(b));
    }
  }
  
  /**
   * Only the midtier_cache option sets this, always to true, and parseOrgQuery does not reset it.
   */
  boolean getUseMidtierCache() {
    return m_bUseMidtierCache;
  }

  /*
   * "S2S" option
   */

  boolean m_bUseS2S = false;
  /**
   * True once setUseS2S has been called since the last reset; it decides whether getUseS2S
   * consults the global default.
   */
  boolean m_bUseS2SExplicitlySet = false;

  void setUseS2S(boolean b) {
    m_bUseS2SExplicitlySet = true;
    m_bUseS2S = b;

    if (m_bSetTraces) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("setUseS2S : ", Boolean.valueOf(b));
      }
    }
  }

  /**
   * When not explicitly set, a stored false can still report true through the global default; once
   * set, the stored value is returned as it is.
   */
  boolean getUseS2S() {
    // fall back to the global default only when not explicitly set
    boolean b;
    if (!m_bUseS2SExplicitlySet) {
      b = m_bUseS2S || Parameters.getInstance().getDefaultS2S();
    } else {
      b = m_bUseS2S;
    }

    if (ms_log.isDebugEnabled()) {
      ms_log.debug("getUseS2S: ", Boolean.valueOf(b));
    }

    return b;
  }

  /*
   * "oups" option
   */

  boolean m_bUseOUPS = false;

  void setUseOUPS(boolean b) {
    m_bUseOUPS = b;

    if (m_bSetTraces) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("setUseOUPS : ", Boolean.valueOf(b));
      }
    }
  }

  boolean getUseOUPS() {
    return m_bUseOUPS;
  }

  /*
   * "disable_var_rename" option
   */

  boolean m_bDisableVarRename = false;

  void setDisableVarRename(boolean b) {
    m_bDisableVarRename = b;

    if (m_bSetTraces) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("setDisableVarRename : ", Boolean.valueOf(b));
      }
    }
  }

  boolean getDisableVarRename() {
    return m_bDisableVarRename;
  }

  boolean m_bNoFallback = false;

  void setNoFallback(boolean b) {
    m_bNoFallback = b;

    if (m_bSetTraces) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("setNoFallback : ", Boolean.valueOf(b));
      }
    }
  }

  boolean getNoFallback() {
    return m_bNoFallback;
  }


  /*
   * Join Method Hints
   */
  
  private int m_iJoinMethod = 0;
  
  // Method codes
  public static final int METHOD_DEFAULT = 0;
  /**
   * Codes for the join= option; setJoinMethod keeps any non-negative value, including ones above
   * METHOD_SWAP_PUSH.
   */
  public static final int METHOD_SWAP = 1;
  public static final int METHOD_PUSH = 2;
  public static final int METHOD_SWAP_PUSH = 3;
  
  void setJoinMethod(int i) {
    // normalize
    if (i < 0) {
      i = 0;
    }

    if (m_bSetTraces) {
      ms_log.debug("setJoinMethod : ", Integer.valueOf(i));
    }

    m_iJoinMethod = i;
  }

  int getJoinMethod() {
    return m_iJoinMethod;
  }

  /*
   * General Hints
   * < ORACLE_SEM_HT_NS >
   */
  Map<String, String> m_mapGeneralHint = new HashMap<String, String>();
  
  /**
   * Keeps the caller's map itself rather than a copy, so later changes to that map show through
   * getGeneralHint.
   */
  void setGeneralHint(Map<String, String> hints) {
    if (m_bSetTraces) {
      ms_log.debug("setGeneralHint: hint = ", hints);
    }
    m_mapGeneralHint = hints;
  }
  
  Map<String, String> getGeneralHint() {
    return m_mapGeneralHint;
  }

  /**
   * Builds the hint text passed on with the query. A HINT0={...} block appears when ordering is on
   * or any hint is stored, holding a LEADING list and the top-level hint; flags for allow-dup,
   * inf-only and disabled rewrite follow. With ordering on, a count of 2 and allow-dup on, the
   * result is " HINT0={ LEADING(t0 t1 ) }  ALLOW_DUP=T ".
   */
  String  buildExtraHint(int iBgpPatternCount) {
      StringBuilder sbHint = new StringBuilder();

      if (getUseOrdered() || (!getGeneralHint().isEmpty())) { // make this part of hints
      	sbHint.append(" HINT0={");

      	if (getUseOrdered()) {
      		// A non-positive pattern count falls back to a fixed list of t0 through t16.
      		if (iBgpPatternCount <= 0) {
      			sbHint.append(" LEADING(t0 t1 t2 t3 t4 t5 t6 t7 t8 t9 t10 t11 t12 t13 t14 t15 t16) ");
      		} else {
      			sbHint.append(" LEADING(");
      			for (int idx=0; idx<iBgpPatternCount; idx++) {
      				sbHint.append("t").append(Integer.toString(idx)).append(" ");
      			}
      			sbHint.append(") ");
      		}
      	}

        // Only the top-level hint is written here; nested BGP hints in the map open the block but
        // add no text of their own.
        if (getGeneralHint().get("ORACLE_SEM_HT_NS") != null) {
          sbHint.append(" ").append((String) getGeneralHint().
                                    get("ORACLE_SEM_HT_NS")).append(" ");
        }

      	sbHint.append("} ");
      }

      if (getAllowdup()) {
      	sbHint.append(" ALLOW_DUP=T ");
      }

      if (getInfOnly()) {
      	sbHint.append(" INF_ONLY=T ");
      }

      if (getDisableRewrite()) {
      	sbHint.append(" REWRITE=F ");
      }

      if (ms_log.isDebugEnabled()) {
      	ms_log.debug("buildExtraHint: ", sbHint.toString());
      }

      return sbHint.toString();
  }

  boolean bOriginalQueryParsed = false;
  
  /**
   * Option for enabling/disabling "with clause" S2S rewrite
   */
  private boolean m_rewriteWithClause = false; // default - turn off
  
  private void setRewriteWithClause(boolean b) {
    m_rewriteWithClause = b;
  }

  /**
   * Option for enabling query result cache
   */
  private boolean m_bResultCache = false;
  /**
   * Turned on by result_cache together with the hint flag; parseOrgQuery does not reset it.
   */
  void setUseResultCache(boolean b) {
    m_bResultCache = b;
  }

  boolean getUseResultCache() {
    return m_bResultCache;
  }

  /** 
   *  Option for using the DB SPARQL service ("dbss" option)
   */
  boolean getUseDbSparqlService() {
    return m_bUseDbSparqlService;
  }
  void setUseDbSparqlService(boolean b) {
    m_bUseDbSparqlService = b;
  }
  private boolean m_bUseDbSparqlService = false;

  /** 
   *  Option for the Jena query language path ("ql" option)
   */
  private boolean m_bDoQl = false;  
  void setUseQl(boolean b) {
    m_bDoQl = b;
  }
  
  boolean getUseQl() {
    return m_bDoQl;
  }
  
  /**
   *  extract general hints from prefix mapping
   *  Expected
   *  - ORACLE_SEM_HT_NS
   *  - ORACLE_SEM_HT_NS_BGP_*
   *
   *  @param pm  Prefix Mapping
   *  @return Map of extracted hints
   */
  private Map<String, String> extractUserHint0(PrefixMapping pm) {
    // For the top-level hint, commas become spaces and the text after the first '#' is kept, or
    // the whole URI when there is no '#'.
    Map<String, String> hints =  new HashMap<String, String>();
    String  szSub = pm.getNsPrefixURI("ORACLE_SEM_HT_NS");
    if (szSub != null) {
      ms_log.debug("extractUserHint0: hint0 content ", szSub);
      
      szSub = szSub.replaceAll(",", " "); // replace , with space
      
      int iContStart = szSub.indexOf("#", 0);
      szSub = szSub.substring(iContStart + 1); // hint content starts after "#"
      // The top-level hint is stored untrimmed, while the nested hints below are trimmed.
      if (szSub.trim().length() > 0) {
        hints.put("ORACLE_SEM_HT_NS", szSub);
      }
      ms_log.debug("extractUserHint0: top level hint: ", szSub);
    }
    
    // Now handle nested hint
    // looking for prefix of "ORACLE_SEM_HT_NS_BGP_"
    for (Map.Entry<String, String> e : pm.getNsPrefixMap().entrySet()) {
      String  prefix = "ORACLE_SEM_HT_NS_BGP_";
      // Any prefix name that contains this string anywhere counts. Each match is kept under its
      // full prefix name, so several nested hints can coexist, and the top-level key never
      // matches.
      int index = e.getKey().indexOf(prefix);
      
      if (index > -1) {
        szSub = e.getValue();
        
        if (szSub != null) {
          ms_log.debug("extractUserHint0: nested hint0 content ", szSub);
          
          szSub = szSub.replaceAll(",", " "); // replace , with space      
          int iContStart = szSub.indexOf("#", 0);

          szSub = szSub.substring(iContStart+1);        
          if (szSub.trim().length() > 0) {
            hints.put(e.getKey(), szSub.trim());
          }
          ms_log.debug("extractUserHint0: nested  hint: ", szSub);
        }
      }
      
    }
    
    return hints;
  }

  /*
   * result batching
   */

  void setFetchSize(int t) {
    // Stored only in m_oqcp; parseOrgQuery sets it only when fetch_size= appears.
    m_oqcp.setFetchSize(t);
  }

  int getFetchSize() {
    return m_oqcp.getFetchSize();
  }

}
