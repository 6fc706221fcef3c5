/*
 * Runs a SPARQL algebra operator once per incoming solution binding. Each run turns the operator
 * into one SQL statement over the RDF store and wraps the rows as a Jena iterator joined back to
 * that binding. nextStage substitutes the binding, may rename variables, walks the operator with
 * OpToSemMatchVisitor, and has buildSemMatchQueryPrefix lay out the projected columns and a
 * per-variable column guide. The patterns are then translated to SQL through OracleSqlGenerator,
 * backed by a global cache, or embedded in a table(sem_match(...)) call. Errors go to the
 * observable and are rethrown as JenaException or, when allowed, handed to the plain Jena
 * executor.
 */
package oracle.spatial.rdf.client.jena;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.query.Query;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.ARQConstants;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.op.OpSlice;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.iterator.QueryIterCommonParent;
import org.apache.jena.sparql.engine.iterator.QueryIterRepeatApply;
import org.apache.jena.sparql.engine.main.QC;
import org.apache.jena.sparql.expr.ExprFunction;
import org.apache.jena.sparql.expr.nodevalue.NodeValueString;
import org.apache.jena.sparql.graph.NodeTransformLib;

/**
 * Extends Jena's repeat-apply iterator, so nextStage is called for each binding of the input
 * iterator and the iterators it returns are read one after another.
 */
public class OracleRepeatApply extends QueryIterRepeatApply {
	static SimpleLog ms_log = SimpleLog.getLog(OracleRepeatApply.class);

	/**
	 * Namespace prefix for user-defined functions. A function IRI that starts with it, or with the
	 * alternate spelling below, is emitted as calls to SQL functions named by the rest of the IRI.
	 * Both prefixes have the same length, so stripping either one by this prefix's length leaves
	 * the bare function name.
	 */
	public static final String JENA_ADAPTOR_EXT_FUNC_USER_DEF = "http://oracle.com/semtech/jena-adaptor/ext/user-def-function#";

	public static final String JENA_ADAPTER_EXT_FUNC_USER_DEF = "http://oracle.com/semtech/jena-adapter/ext/user-def-function#";

	/**
	 * Each extension function is declared under two namespace spellings, and every comparison in
	 * this class accepts either one.
	 */
	public static final String JENA_ADAPTOR_EXT_FUNC_UPPER_LITERAL = "http://oracle.com/semtech/jena-adaptor/ext/function#upper-literal";
	public static final String JENA_ADAPTER_EXT_FUNC_UPPER_LITERAL = "http://oracle.com/semtech/jena-adapter/ext/function#upper-literal";

	public static final String JENA_ADAPTOR_EXT_FUNC_LOWER_LITERAL = "http://oracle.com/semtech/jena-adaptor/ext/function#lower-literal";
	public static final String JENA_ADAPTER_EXT_FUNC_LOWER_LITERAL = "http://oracle.com/semtech/jena-adapter/ext/function#lower-literal";

	public static final String JENA_ADAPTOR_EXT_FUNC_BUILD_URI_FOR_ID = "http://oracle.com/semtech/jena-adaptor/ext/function#build-uri-for-id";
	public static final String JENA_ADAPTER_EXT_FUNC_BUILD_URI_FOR_ID = "http://oracle.com/semtech/jena-adapter/ext/function#build-uri-for-id";

	public static final String JENA_ADAPTOR_EXT_FUNC_DUMMY = "http://oracle.com/semtech/jena-adaptor/ext/function#dummy";
	public static final String JENA_ADAPTER_EXT_FUNC_DUMMY = "http://oracle.com/semtech/jena-adapter/ext/function#dummy";

	public static final String JENA_ADAPTOR_EXT_FUNC_LITERAL_STRLEN = "http://oracle.com/semtech/jena-adaptor/ext/function#literal-strlen";
	public static final String JENA_ADAPTER_EXT_FUNC_LITERAL_STRLEN = "http://oracle.com/semtech/jena-adapter/ext/function#literal-strlen";

	public static final String JENA_ADAPTOR_EXT_FUNC_CONCAT_TWOLITERALS = "http://oracle.com/semtech/jena-adaptor/ext/function#concat-literals";
	public static final String JENA_ADAPTER_EXT_FUNC_CONCAT_TWOLITERALS = "http://oracle.com/semtech/jena-adapter/ext/function#concat-literals";

	public static final String JENA_ADAPTOR_EXT_FUNC_SCORE = "http://oracle.com/semtech/jena-adaptor/ext/function#score";
	public static final String JENA_ADAPTER_EXT_FUNC_SCORE = "http://oracle.com/semtech/jena-adapter/ext/function#score";

	/**
	 * Extension function IRIs grouped by argument count, filled once by the static block below
	 * with every function under both namespace spellings; concat-literals is the only two-argument
	 * entry.
	 */
	static HashSet<String> m_hsSupportedOneArgExtFunc = null;
	static HashSet<String> m_hsSupportedTwoArgExtFunc = null;

	static {
		m_hsSupportedOneArgExtFunc = new HashSet<String>();
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_UPPER_LITERAL);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_UPPER_LITERAL);

		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_LOWER_LITERAL);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_LOWER_LITERAL);

		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_BUILD_URI_FOR_ID);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_BUILD_URI_FOR_ID);

		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_DUMMY);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_DUMMY);

		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_LITERAL_STRLEN);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_LITERAL_STRLEN);

		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_SCORE);
		m_hsSupportedOneArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_SCORE);

		m_hsSupportedTwoArgExtFunc = new HashSet<String>();
		m_hsSupportedTwoArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTOR_EXT_FUNC_CONCAT_TWOLITERALS);
		m_hsSupportedTwoArgExtFunc
				.add(OracleRepeatApply.JENA_ADAPTER_EXT_FUNC_CONCAT_TWOLITERALS);
	}

	/**
	 * Set by processDefaultAndNamedGraphs when the current query carries FROM or FROM NAMED lists,
	 * and passed to the SQL translator. Nothing in this class resets it, so it stays true for
	 * later stages of the same instance.
	 */
	private boolean m_bExistDefaultOrNamedGraphs = false;

	// flag value set when a projected variable is not used in any triple pattern
	private static final String SELECT_VAR_NOT_IN_TRIPLE_PATTERS = "Y";

	/**
	 * Operator template for every stage; nextStage works on a substituted copy of it, or on the
	 * template itself when the binding is empty.
	 */
	Op m_op = null;

	/**
	 * Graph being queried; it supplies the connection, model names, network settings, attachment,
	 * translator and pending-update flushing used while building and running the SQL.
	 */
	OracleGraphBase m_gos = null;

	OpToSemMatchVisitor m_opVisitor = null;

	/**
	 * Executor holding the options read throughout nextStage (result cache, S2S, distinct, CLOB
	 * skipping, fallback, AP and PJ text); it also receives the column guide built here and runs
	 * the final statement.
	 */
	OracleOpExecutor m_ooe = null;

	ExecutionContext m_ec = null;

	/**
	 * Observable bound to this iterator; each error path in nextStage passes the error message to
	 * it before throwing.
	 */
	OracleRepeatApplyObservable oraobs = null;

	public OracleRepeatApply(QueryIterator qi, Op op, ExecutionContext ec,
			OpToSemMatchVisitor opVisitor, OracleGraphBase gos,
			OracleOpExecutor ooe) {
		super(qi, ec);
		m_op = op;
		m_gos = gos;
		m_opVisitor = opVisitor;
		m_ooe = ooe;
		m_ec = ec;

		// The observable keeps a reference to this iterator, so it is created only after the
		// fields above are set.
		oraobs = new OracleRepeatApplyObservable(this);
	}

	/**
	 * Returns the result_cache hint only when the flag is false, so the flag means the hint is
	 * already placed. nextStage passes the negated use-result-cache option for the outermost
	 * select and true afterwards, so the hint appears at most once, at the top.
	 */
	String generateResultCacheHint(boolean bResultCacheHintApplied) {
		if (bResultCacheHintApplied)
			return "";
		return " /*+ result_cache */ ";
	}

	/**
	 * nextStage asks for this hint only on the outermost select of a query that is not count-only.
	 */
	String generateDisableQT(boolean bDisableQT) {
		if (bDisableQT) {
			return " /*+ no_query_transformation */ ";
		} else
			return "";
	}

	/**
	 * An always-false SQL predicate. nextStage compares getPredicate's result with it using equals
	 * to detect a first pattern that cannot match.
	 */
	private static String NO_MATCH_PATTERN = " 1=2 ";

	/**
	 * Pulls one equality of the form "<pattern> = <number>" out of translated SQL text for the
	 * first-pattern test query. A "<pattern> IN (SELECT NULL FROM" subquery means nothing can
	 * match and yields NO_MATCH_PATTERN. When no equality is found, the always-true " 1=1 " comes
	 * back so the test query remains valid SQL.
	 */
	String getPredicate(String szSrcTxt, String szSearchPattern) {
		String szKey = null;
		String szResult = " 1=1 ";

		if (szSrcTxt.indexOf(szSearchPattern + " IN (SELECT NULL FROM") >= 0) {
			ms_log
					.debug("getPredicate: this pattern does not match anything");
			return NO_MATCH_PATTERN;
		}

		szSearchPattern += " = ";

		// Tries leading digits 1 to 9 in that order, so the first digit that occurs wins, not the
		// earliest spot in the text. For text holding only "T0.P_VALUE_ID = 4521 AND", keys ending
		// in 1 to 3 miss and "= 4" hits. A value starting with 0 or not numeric is never found,
		// and the result stays " 1=1 ".
		for (int idx = 1; idx <= 9; idx++) {
			szKey = szSearchPattern + Integer.toString(idx);

			ms_log.debug("getPredicate: search with key ", szKey);
			int iPos = szSrcTxt.indexOf(szKey);

			if ((iPos) < 0)
				continue;

			ms_log.debug("getPredicate: found with key ", szKey);

			// The value ends at the next blank, or at a closing bracket if one comes first, so "=
			// 7) AND" gives "7". The key already holds the first digit, so the substring starts
			// right after it and the two are joined again.
			int iStartPos = (iPos + szKey.length());
			int iBlankPos = szSrcTxt.indexOf(" ", iPos + szKey.length());

			if (iBlankPos > 0) {
				int iRightBracketPos = szSrcTxt.indexOf(")", iPos
						+ szKey.length());
				if (iRightBracketPos > 0 && iRightBracketPos < iBlankPos)
					iBlankPos = iRightBracketPos;
			}

			szResult = szKey + szSrcTxt.substring(iStartPos, iBlankPos);
			ms_log.debug("getPredicate: predicate ", szResult);

			break;
		}

		return szResult;
	}

	/**
	 * Converts a comma-separated column list into the upper-cased, space-separated form the
	 * translator takes: "x$RDFVTYP,x" becomes "X$RDFVTYP X ".
	 */
	private String getProjColInSpaceSeparated(StringBuilder sb) {
		return sb.toString().toUpperCase().replace(',', ' ') + " ";
	}

	/**
	 * Null or blank input yields null. Otherwise the trimmed text loses one leading comma, so
	 * ",a$RDFVID" becomes "a$RDFVID". nextStage uses it on the GROUP BY list before emitting it.
	 */
	private String trimLeadingComma(String s) {
		if (s == null || s.trim().length() == 0)
			return null;
		String s1 = s.trim();
		if (s1.charAt(0) == ',')
			return s1.substring(1);
		return s1;
	}

	/**
	 * Writes content to the named file, replacing what was there. I/O errors are logged and not
	 * thrown, so the test-mode dump in nextStage cannot fail the query.
	 */
	public static void saveDataToFile(String fileName, String content) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(fileName);
			fw.write(content);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			ms_log.error("saveS2SDataToFile: ", e);
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					ms_log.error("saveS2SDataToFile: ", e);
				}
		}
	}

	// enabled with -DinTestMode=true -DoutBasename=<output directory>
	static boolean ms_bInTestMode = false;
	/**
	 * Both settings are read once, when the class loads. The dump path is the basename with the
	 * file name appended directly, with no separator added between them.
	 */
	static String ms_szOutBasename = null;
	static {
		ms_bInTestMode = "true".equals(System.getProperty("inTestMode"));

		ms_szOutBasename = System.getProperty("outBasename");
	}

	/**
	 * Counts error injections across all instances. With the check in nextStage, the injected
	 * column is added only on the first stage after the class loads, and only while the injection
	 * parameter is on.
	 */
	private static int ms_iInjectTimes = 0;

	// For each solution binding in the input, run the substutition
	// and execute the sub-query.
	protected QueryIterator nextStage(Binding outerBinding) {
		// Builds the SQL for one outer binding in this shape: select <outer columns> from ( select
		// inner.* from ( select <inner columns> from <translated SQL or table(sem_match(...))>
		// <order or group by> ) inner <rownum bound> <order by SEM$ROWNUM> <offset and fetch> ).
		// The outer list comes from the count-only projection or varsWithoutDecode. The executor
		// runs the statement, and the rows are joined with the binding through
		// QueryIterCommonParent.
		ms_log.debug("nextStage: start");

		QueryIterator qIter = null;

		// Apply bindings so it's one this pass.
		Op opNew = null;

		// An empty binding has nothing to substitute, so the template is used as it is.
		if (outerBinding.size() == 0) {
			opNew = m_op;
		} else {
			opNew = QC.substitute(m_op, outerBinding);
		}

		if (ms_log.isDebugEnabled()) {
			ms_log.debug("nextStage:  outerBinding is ", outerBinding
					.toString()
					+ " , size = " + outerBinding.size());
			ms_log.debug("nextStage: op (after substitute if needed) is ",
					opNew.toString());
		}

		// Collected before renaming, so the variable array handed to the result iterator near the
		// end of this method uses the names as they were before renaming.
		Set<Var> setVars = OracleOpVars.patternVars(opNew);

		ReservedKeywordHandler rkh = new ReservedKeywordHandler();
		// rename vars
		if (m_ooe.getDisableVarRename()) {
			ms_log.debug("nextStage: skip renaming ");
		} else {
			ms_log.debug("nextStage: start renaming ");

			// Unless the executor disables renaming, every variable is rewritten by the renaming
			// transform with this handler. Everything below, including the SQL column names, sees
			// the renamed variables.
			opNew = NodeTransformLib.transform(OracleVarRenameTransform
					.getInstance(rkh), opNew);

			ms_log.debug("nextStage: done  renaming ");
		}

		OpToSemMatchVisitor opVisitor = null;

		ms_log.debug("nextStage: has to revisit ");
		// A new visitor is made for every binding, because visiting fills it with state read
		// throughout the rest of this method. That state includes the pattern text, variable maps,
		// and the distinct, filter, project, order-by and optional/union flags.
		opVisitor = OpToSemMatchVisitor.createInstance(m_gos.getModelID(),
				m_ec);

		try {
			opNew.visit(opVisitor);
		} catch (JenaException je) {
			// A pattern the visitor rejects as illegal cannot match, so the stage yields an empty
			// iterator joined to the outer binding instead of failing. Any other visitor error is
			// reported to the observable and rethrown.
			if (je.getCause() instanceof IllegalQueryPatternException) {
				ms_log
						.debug("nextStage: illegal triple pattern. empty iterator.");

				OracleSemIterator osi = new OracleSemIterator(null);

				if (ms_log.isDebugEnabled())
					osi.setQueryMarker("QueryMarker=empty_query_for_short_cut");

				qIter = new OracleLeanQueryIter(m_ec, osi, null);
				QueryIterator qIter2 = new QueryIterCommonParent(qIter,
						outerBinding, getExecContext());

				return qIter2;
			} else {
				ms_log.debug("nextStage: exception: " + je.getMessage());
				oraobs.hitException(je.getMessage());
				throw je;
			}
		}

		boolean bResultCacheHintApplied = true;

		// A true value suppresses the hint, so the outermost select carries result_cache only when
		// the executor enables the result cache.
		bResultCacheHintApplied = (!m_ooe.getUseResultCache());

		boolean bDisableQT = m_ooe.getDisableQueryTransformation();

		// Filled by buildSemMatchQueryPrefix. sb receives the whole statement, varsWithoutDecode
		// the outermost column list, and varsJustRealProjCol the columns the translator must
		// project. sbCountOnlyProj holds the count-only outer list, varsForGroupBy the GROUP BY
		// list used with DISTINCT, and flags a marker for projected variables that appear in no
		// triple pattern.
		StringBuilder sb = new StringBuilder();
		StringBuilder varsWithoutDecode = new StringBuilder();
		StringBuilder varsJustRealProjCol = new StringBuilder();
		StringBuilder sbCountOnlyProj = new StringBuilder();
		StringBuilder varsForGroupBy = new StringBuilder();

		StringBuilder flags = new StringBuilder();

		// Values for the "?" placeholders the prefix builder writes for the second argument of
		// user-defined functions, in placeholder order. They go with the statement to
		// buildSemIterator.
		List<String> listBindValues = new ArrayList<String>();

		// The returned string is the innermost select list. Building it also records the column
		// guide on the executor.
		String szVars = buildSemMatchQueryPrefix(opNew, opVisitor,
				varsWithoutDecode, varsJustRealProjCol, opVisitor
						.getVarsThatCanBeLiterals(), listBindValues,
				sbCountOnlyProj, varsForGroupBy, flags);

		// Count-only queries select the count(1) columns over the inner rows. When there are none,
		// the outer select is just null, which keeps the statement valid.
		if (m_ooe.getCountOnly()) {
			if (sbCountOnlyProj.toString().trim().length() == 0) {
				sb.append("select ").append(
						generateResultCacheHint(bResultCacheHintApplied)).append(" null ").append(
						" from ( ");
			} else {
				sb.append("select ").append(
						generateResultCacheHint(bResultCacheHintApplied)).append(sbCountOnlyProj.toString())
						.append(" from ( ");
			}
		} else {
			// With no outer columns, "select null" keeps the statement valid while still returning
			// one row per inner row.
			if (varsWithoutDecode.toString().trim().length() == 0)
				sb.append("select ").append(generateDisableQT(bDisableQT)).append(
						generateResultCacheHint(bResultCacheHintApplied)).append(" null ").append(
						" from ( ");
			else
				sb.append("select ").append(generateDisableQT(bDisableQT)).append(
						generateResultCacheHint(bResultCacheHintApplied)).append(varsWithoutDecode.toString())
						.append(" from ( ");
		}

		// From here on, the hint counts as placed, so the inner selects never get it.
		bResultCacheHintApplied = true;

		String szS2SProjVars = null;

		// Projection handed to the translator: the real columns, upper-cased and space separated,
		// plus any extra columns from getPJ. For example, "x$RDFVTYP,x" with PJ "y$rdfvid" gives
		// "X$RDFVTYP X  Y$RDFVID ".
		szS2SProjVars = getProjColInSpaceSeparated(varsJustRealProjCol);

		if (m_ooe.getPJ() != null)
			szS2SProjVars += " " + m_ooe.getPJ().toUpperCase() + " ";
		else
			szS2SProjVars += " ";

		sb.append("select ").append(
				generateResultCacheHint(bResultCacheHintApplied));

		bResultCacheHintApplied = true;

		if (Parameters.getInstance().injectErr() && ms_iInjectTimes <= 0) {
			sb.append(" , ERR_INJECTED_ON_PURPOSE ");
			ms_iInjectTimes++;
		}

		// Tags the statement with the executor's query id inside a SQL comment.
		if (Parameters.getInstance().addQID()) {
			sb.append(" /* ORASEM_QID_").append(m_ooe.getQID()).append(
					" */ ");
		}

		// The middle select starts here. Its "( select" opens the innermost select, which is
		// closed later by " ) inner ".
		sb.append(" inner.* from ( select \n");

		// When the visitor reports DISTINCT, the GROUP BY emitted further down removes duplicates,
		// so the DISTINCT keyword is not written here.
		boolean bOrderByUseVarNotInSelectDistinct = opVisitor.hasDistinct();

		if (opVisitor.hasDistinct() && !bOrderByUseVarNotInSelectDistinct)
			sb.append(" distinct ");

		if (szVars.trim().length() == 0)
			sb.append(" null ");
		else
			sb.append(szVars);

		// Pattern text produced by the visitor; the graph handling below may wrap it.
		String szS2SQueryPatterns = opVisitor.getSPARQLString().toString();

		DatasetGraph dg = getExecContext().getDataset();
		String szSelectPortionForNamedGraph = null;
		boolean bSelectPortionForNamedGraph = false;

		// A dataset of this store's type takes FROM and FROM NAMED from the current query.
		// Otherwise, a named active graph either forces strict default-graph handling when it has
		// no graph node, or wraps the patterns in a GRAPH clause for its node.
		if (dg != null && dg instanceof DatasetGraphOracleSem) {
			ms_log.debug("nextStage: active graph is DatasetGraphOracleSem");

			szSelectPortionForNamedGraph = processDefaultAndNamedGraphs(szS2SProjVars);
		} else {
			if (getExecContext().getActiveGraph() instanceof OracleNamedGraph) {
				OracleNamedGraph ong = (OracleNamedGraph) getExecContext()
						.getActiveGraph();
				ms_log
						.debug("nextStage: not in DatasetGraphOracleSem, however active graph is OracleNamedGraph");

				ms_log.debug("nextStage: dg is "
						+ (dg == null ? "null" : dg.getClass().getName()));
				if (ong.getGraphNode() == null) {
					ms_log
							.debug("nextStage: this OracleNamedGraph has a null node");
					m_ooe.setStrictDefault(true);
				} else {
					ms_log
							.debug("nextStage: this OracleNamedGraph has a non-null node");
					// Patterns that already start with a GRAPH clause get a "select * { ... }"
					// wrapper instead of a second GRAPH.
					if (szS2SQueryPatterns.trim().startsWith("GRAPH <")) {
						StringBuilder sbAddGraphWrapper = new StringBuilder(
								"select * { ").append(szS2SQueryPatterns).append(
								" } ");
						szS2SQueryPatterns = sbAddGraphWrapper.toString();
					} else {
						StringBuilder sbAddGraphWrapper = new StringBuilder(
								"{ GRAPH ").append(
								OracleSemQueryPlan.formatNode(ong
										.getGraphNode(), 0)).append(" ").append(
								szS2SQueryPatterns).append(" } ");
						szS2SQueryPatterns = sbAddGraphWrapper.toString();
					}
				}
			}
		}

		ms_log.debug("nextStage: S2SQP replace '' with ' ");
		// Collapses each doubled single quote, so "it''s" becomes "it's". Both the translator and
		// the sem_match text below receive the collapsed form.
		szS2SQueryPatterns = szS2SQueryPatterns.replace("''", "'");

		// Makes the translator project an $RDFVID column for every variable named in the
		// projection.
		szS2SProjVars = addRDFVIDProjection(szS2SProjVars);

		if (ms_log.isDebugEnabled()) {
			ms_log.debug("nextStage: S2SPV [", szS2SProjVars + "]");
			ms_log.debug("nextStage: S2SQP ", szS2SQueryPatterns);
		}

		// When there is an ORDER BY outside the patterns, the innermost select also carries
		// SEM$ROWNUM, and the statement ends with ORDER BY SEM$ROWNUM to keep that order.
		if (opVisitor.hasExternalOrderBy()) {
			sb.append(", SEM$ROWNUM \n from ");
		} else {
			sb.append("\n from ");
		}

		boolean bSucWithS2S = false;

		// The first-pattern shortcut below is tried only when the graph has no attachment, or its
		// attachment adds nothing.
		boolean bJustSingleModelAndNoRB = false;
		Attachment attachment = m_gos.getAttachment();
		if (attachment == null || (attachment != null && attachment.hasAnyAttachment() == false)) {
			bJustSingleModelAndNoRB = true;
		}

		// Translation path. Any SQLException raised inside, including the one for an empty
		// translation, leaves bSucWithS2S false, and the code falls through to the sem_match path.
		if ( m_ooe.getUseS2S() ) {
			try {
				if (ms_log.isDebugEnabled())
					ms_log.debug("nextStage: try s2s: projection = "
							, szS2SProjVars);

				OracleConnection oc = m_gos.getOracle().getConnection();

				if (ms_log.isDebugEnabled())
					ms_log.debug("nextStage: entailment name "
							, m_gos.getOracleModelBase().getEntailmentName());

				// Entailment status sent with the query: COMPLETE, unless the attachment's options
				// allow INVALID, which wins over INCOMPLETE.
				String szEntailmentStatus = "COMPLETE";
				Attachment attachment1 = m_gos.getAttachment();
				if (attachment1 != null 
						&& attachment1.getQueryOptions() != null ) {
					QueryOptions qo = attachment1.getQueryOptions();
					if (qo != null && qo.allowQueryInvalid()) {
						szEntailmentStatus = "INVALID";
					} else {
						if (qo != null && qo.allowQueryIncomplete()) {
							szEntailmentStatus = "INCOMPLETE";
						}
					}
				}

				// Virtual model view name, upper-cased inside quotes. With no network owner set,
				// or the MDSYS network, it is "MDSYS"."SEMV_<NAME>". With owner NO and network
				// NET, it becomes "NO"."NET#SEMV_<NAME>". SEMU_ replaces SEMV_ when duplicates are
				// not allowed and the attachment adds models.
				String szVMName = null;
				if (m_gos.hasVirtualModel()) {
					String szSubVMName = ((m_gos.getVMName()));
					boolean bOneModel = true;

					Attachment attachment2 = m_gos.getAttachment();
					if ( attachment2 != null
						 && attachment2.getModels().length > 0) {
						bOneModel = false;
					}

					String schema = "MDSYS";
					String semV = "SEMV_";
					String semU = "SEMU_";

					if (m_gos.getOracleModelBase()
							.isNetworkOwnerDefined()
							&& !m_gos.getOracleModelBase()
									.isMDSYSnetwork()) {
						schema = m_gos.getOracleModelBase()
								.getNetworkOwner();
						semV = m_gos.getOracleModelBase()
								.getNetworkName()
								+ "#" + "SEMV_";
						semU = m_gos.getOracleModelBase()
								.getNetworkName()
								+ "#" + "SEMU_";
					}

					if (!m_ooe.getAllowdup() && !bOneModel) {
						szVMName = "\"" + schema + "\".\""
								+ semU + szSubVMName.toUpperCase()
								+ "\"";
					} else {
						szVMName = "\"" + schema + "\".\""
								+ semV + szSubVMName.toUpperCase()
								+ "\"";
					}
				}

				OracleQueryCache oqc = OracleQueryCache.getGlobalInstance();

				String szS2SQueryTxt = null;
				// flush pending updates from this connection, if any
				m_gos.flushAdd();
				m_gos.flushDelete();

				ms_log.debug("nextStage: szSelectPortionForNamedGraph := "
						, szSelectPortionForNamedGraph);

				// A select portion that is only "select" means no graph setting and is ignored.
				// Otherwise it is merged into the pattern text here, and the flag keeps the
				// sem_match path from adding it a second time.
				if (szSelectPortionForNamedGraph != null
						&& szSelectPortionForNamedGraph.trim().length() > 0
						&& (!("select".equalsIgnoreCase(szSelectPortionForNamedGraph
								.trim())))
				) {
					if (!szSelectPortionForNamedGraph.trim()
							.toLowerCase().startsWith("select")) {
						szS2SQueryPatterns = szSelectPortionForNamedGraph
								+ " where " + szS2SQueryPatterns;
						bSelectPortionForNamedGraph = true;
					} else {
						szS2SQueryPatterns = szSelectPortionForNamedGraph
								+ " where { " + szS2SQueryPatterns
								+ " }";
						bSelectPortionForNamedGraph = true;
					}
				}

				OracleModelBase omb = m_gos.getOracleModelBase();

				String prefix = omb.getNetworkPrefix();

				// The cache key is computed from the patterns, projection, entailment name, query
				// options, model names, virtual model name and entailment status. It is also used
				// below to store a fresh translation.
				String szQueryDigest = OracleSqlGenerator.getQueryDigest(
						szS2SQueryPatterns, szS2SProjVars, omb
								.getEntailmentName(), omb
								.getOptionsForQuery(m_ooe
										.buildExtraHint(opVisitor
												.getBgpPatternCount())),
						omb.getModelNamesInStrArray(), szVMName,
						szEntailmentStatus);
						
				if (Parameters.getInstance().isQueryCacheOn()) {
					szS2SQueryTxt = oqc.get(szQueryDigest);
				} else {
					ms_log
							.debug("nextStage: S2S skip query cache per parameter setting");
				}

				if (szS2SQueryTxt == null) {
					ms_log.debug("nextStage: S2S cache miss");
					ArrayDescriptor SQLarraydesc;
					// A parameter chooses between one array descriptor kept for the connection and
					// a new descriptor built on each cache miss.
					if (Parameters.getInstance().getSingleDescPerConn()) {
						SQLarraydesc = m_gos.getOracle().getArrayDesc();
					} else {
						SQLarraydesc = ArrayDescriptor
								.createDescriptor("MDSYS.RDF_MODELS", oc);
						ms_log.debug("nextStage: built SQLarraydesc");
					}

					String[] saModelNames = omb
							.getModelNamesInStrArray();

					if (ms_log.isDebugEnabled()) {
						if (saModelNames != null)
							ms_log
									.debug("nextStage: saModelNames "
											, saModelNames.length);
						else
							ms_log
									.debug("nextStage: saModelNames is null");
					}
					// no validation of model names in read only case
					if (omb.isReadOnly()) {
						ms_log
								.debug("nextStage: set saModelNames to null in read only case");
						saModelNames = null;
					}

					ARRAY SQLarray = new ARRAY(SQLarraydesc, oc,
							saModelNames);

					ms_log.debug("nextStage: built SQLarray");

					ms_log.debug("nextStage: szVMName ", szVMName);

					// Pattern text longer than 32000 characters is shortened when the parameter
					// allows. " OPTIONAL { " becomes "OPTIONAL{", ".  }  " becomes "}", and "<p> .
					// ?o" becomes "<p>.?o".
					if (szS2SQueryPatterns != null
							&& szS2SQueryPatterns.length() > 32000
							&& Parameters.getInstance().shrinkLongSparql()) {
						ms_log
								.debug("nextStage: shrink szS2SQueryPatterns because it is over 32K");
						szS2SQueryPatterns = szS2SQueryPatterns.replaceAll(
								" OPTIONAL \\{ ", "OPTIONAL{");

						// occurrence of content like '. WHITESPACES }'
						szS2SQueryPatterns = szS2SQueryPatterns.replaceAll(
								"\\.[ ]+\\}[ ]+", "}");

						// occurrence of content like '> WHITESPACES .
						// WHITESPACES ?'
						szS2SQueryPatterns = szS2SQueryPatterns.replaceAll(
								">[ ]+\\.[ ]+\\?", ">.?");
					}

					szS2SQueryTxt = OracleSqlGenerator.convert(
							szS2SQueryPatterns,
							szS2SProjVars,
							omb.getEntailmentName(),
							omb
									.getOptionsForQuery(m_ooe
											.buildExtraHint(opVisitor
													.getBgpPatternCount())),
							SQLarray,
							szVMName,
							szEntailmentStatus,
							Parameters.getInstance()
									.getTranslateEngineFlag(), oc,
							m_bExistDefaultOrNamedGraphs, opVisitor
									.hasFilter(), opVisitor.hasProject(),
							omb.getNetworkOwner(), omb
									.getNetworkName());
									
					// An empty translation is treated the same as a failed one.
					if (szS2SQueryTxt == null
							|| szS2SQueryTxt.trim().length() == 0) {
						throw new SQLException(
								"nextStage: get empty or null translated SQL text");
					}

					// For translations longer than the threshold, columns such as "NULL AS
					// X$RDFLANG," are deleted. The last pattern removes any remaining "NULL AS
					// name," column. The earlier text is kept only for the debug log.
					if (Parameters.getInstance().getRemoveNullAsCols()
							&& szS2SQueryTxt.length() > Parameters
									.getInstance().getLongSparqlThreshold()) {
						String szS2SQueryTxtPreShrink = szS2SQueryTxt;

						// remove 'NULL AS ...' columns
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$_PREFIX,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$_SUFFIX,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$RDFVTYP,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$RDFLTYP,", "");

						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$RDFCLOB,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$RDFLTYP,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*\\$RDFLANG,", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								",[ \\t]*NULL AS [a-zA-Z0-9_]*\\$RDFLANG", "");
						szS2SQueryTxt = szS2SQueryTxt.replaceAll(
								"NULL AS [a-zA-Z0-9_]*,", "");

						if (szS2SQueryTxt
								.equalsIgnoreCase(szS2SQueryTxtPreShrink)) {
							ms_log
									.debug("nextStage: shrinked as a hack. no effect ");
						} else {
							if (ms_log.isDebugEnabled())
								ms_log
										.debug("nextStage: shrinked as a hack. Preshrink query is ",
												szS2SQueryTxtPreShrink);
						}
					}

					// With enrich views on, the configured predicate text is inserted right after
					// each quoted view name in "SELECT * FROM" clauses. This covers the RDFM_,
					// RDFI_, SEMU_ and SEMV_ views of this network.
					if (Parameters.getInstance().getUseEnrichView()) {
						szS2SQueryTxt = findAndReplace(
								szS2SQueryTxt,
								"SELECT * FROM \"" + prefix + "\".\"RDFM_",
								"\"", ADD_PREDICATE, 0);
						szS2SQueryTxt = findAndReplace(
								szS2SQueryTxt,
								"SELECT * FROM \"" + prefix + "\".\"RDFI_",
								"\"", ADD_PREDICATE, 0);
						szS2SQueryTxt = findAndReplace(
								szS2SQueryTxt,
								"SELECT * FROM \"" + prefix + "\".\""
										+ "SEMU_", "\"", ADD_PREDICATE, 0);
						szS2SQueryTxt = findAndReplace(
								szS2SQueryTxt,
								"SELECT * FROM \"" + prefix + "\".\""
										+ "SEMV_", "\"", ADD_PREDICATE, 0);
					}

					// The translation is cached unless its upper-cased text contains the
					// configured nonexistent-resource marker. The marker is searched for as
					// configured, without case change.
					if (szS2SQueryTxt.toUpperCase().indexOf(
							Parameters.getInstance()
									.getDetectNonexistResource()) >= 0) {
						ms_log
								.debug("nextStage: translated. contains nonexist resource, skip caching");
					} else {
						oqc.add(szQueryDigest, szS2SQueryTxt);
					}
				} else {
					ms_log.debug("nextStage: S2S cache hit");
				}

				// single model without rulebase: test the first pattern
				// and return an empty iterator if it has no match
				if (bJustSingleModelAndNoRB
					&& Parameters.getInstance().useFirstQOP()
				   ) {
					// skip if it contains OPTIONAL and UNION
					boolean bHasOptionalOrUnion = opVisitor
							.hasOptionalOrUnion();

					if (!bHasOptionalOrUnion) {
						ms_log.debug("nextStage: S2S no optional "
								+ "or union. str := ", szS2SQueryTxt);
						// test the first pattern only
						String szPrePredicate = getPredicate(szS2SQueryTxt,
								"T0.P_VALUE_ID");
						String szObjPredicate = getPredicate(szS2SQueryTxt,
								"T0.CANON_END_NODE_ID");

						// Either predicate being the always-false one means the first pattern has
						// no match, so the whole conjunction is empty and no database call is
						// made.
						if (NO_MATCH_PATTERN.equals(szObjPredicate)
								|| NO_MATCH_PATTERN.equals(szPrePredicate)) {
							ms_log
									.debug("nextStage: no match for the first query in a conjunctive case. short cut ");

							OracleSemIterator osi = new OracleSemIterator(
									null);

							if (ms_log.isDebugEnabled()) {
								osi
										.setQueryMarker("QueryMarker=empty_query_for_short_cut");
							}

							return new OracleLeanQueryIter(m_ec, osi, null);
						}

						// rownum<2: only need to know whether a match exists
						StringBuilder sbTestQuery = new StringBuilder()
								.append(
										"select 1 from " + prefix + "\"RDFM_")
								.append(m_gos.getModelName()).append(
										"\" T0 WHERE ").append(szPrePredicate)
								.append(" AND ").append(szObjPredicate).append(
										" AND ROWNUM < 2");

						// With predicates "T0.P_VALUE_ID = 4521" and " 1=1 ", the test only asks
						// whether the model's table has any row with that predicate id.
						String szTestQuery = sbTestQuery.toString();
						ms_log.debug("nextStage: test query ", szTestQuery);

						boolean bHasResult = true;

						ResultSet rs = null;

						// A failing test query is only logged and leaves bHasResult true, so the
						// full query still runs.
						try {
							rs = m_gos.getOracle()
									.executeQuery(szTestQuery, 0, 1, 0L, null);

							if (rs.next())
								ms_log
										.debug("nextStage: test query has match");
							else
								bHasResult = false;
						} catch (SQLException sqle) {
							ms_log
									.debug("nextStage: in test query exec ",
											sqle);
						} finally {
							OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
							rs = null;
						}

						if (!bHasResult) {
							ms_log
									.debug("nextStage: after exec, no match for the first query in a conjunctive case. short cut ");

							OracleSemIterator osi = new OracleSemIterator(
									null);

							if (ms_log.isDebugEnabled())
								osi
										.setQueryMarker("QueryMarker=empty_query_for_short_cut");
							OracleLeanQueryIter olq = new OracleLeanQueryIter(
									m_ec, osi, null);
							ms_log.debug("nextStage: end");
							return olq;
						}
					}
				}

				// Non-blank AP text filters the translated rows with an extra WHERE;
				// getSemMatchQuerySuffix adds the same filter on the other path.
				if (m_ooe.getAP() != null
						&& m_ooe.getAP().trim().length() > 0) {
					ms_log.debug("nextStage: getAP ", m_ooe.getAP());

					sb.append("( ").append(szS2SQueryTxt).append(")").append(
							" where (").append(m_ooe.getAP()).append(") ");
				} else {
					ms_log.debug("nextStage: no valid AP ");
					sb.append("( ").append(szS2SQueryTxt).append(")");
				}

				bSucWithS2S = true;
			} catch (SQLException sqle) {
				ms_log.debug("nextStage: S2S exception ", sqle);
			}
		}

		// Fallback: the pattern text becomes the string literal passed to sem_match. The
		// named-graph select portion is wrapped around it only if the translation path did not
		// already merge it.
		if (!bSucWithS2S) {
			sb.append("table(sem_match(' ");

			if (!bSelectPortionForNamedGraph
					&& szSelectPortionForNamedGraph != null
					&& (!("select".equalsIgnoreCase(szSelectPortionForNamedGraph
							.trim())))) {
				sb.append(szSelectPortionForNamedGraph).append(
						" where { ");
			}

			sb.append(szS2SQueryPatterns);

			if (!bSelectPortionForNamedGraph
					&& szSelectPortionForNamedGraph != null
					&& (!("select".equalsIgnoreCase(szSelectPortionForNamedGraph
							.trim())))) {
				sb.append(" } ");
			}

			sb.append(" '").append(
					getSemMatchQuerySuffix(m_gos, opVisitor
							.getBgpPatternCount()));

			sb.append("\n ");

			// Without DISTINCT, the visitor's ORDER BY is used. With DISTINCT, a GROUP BY over the
			// real projected columns plus the visitor's other ORDER BY form take its place.
			// Neither is emitted when flags holds exactly one marker.
			if (!bOrderByUseVarNotInSelectDistinct)
				sb.append(opVisitor.generateOrderByClause());
			else {
				if (!SELECT_VAR_NOT_IN_TRIPLE_PATTERS
						.equals(flags.toString())) {

					String szGroupByForDistinct = trimLeadingComma(varsForGroupBy
							.toString());

					ms_log.debug("nextStage: after trimming ",
							szGroupByForDistinct);

					sb.append("\n").append(" group by ").append(
							szGroupByForDistinct).append("\n").append(
							opVisitor.generateOrderByClause(888)).append(" ");
				}
			}
		} else {
			// Same ORDER BY or GROUP BY choice as the sem_match path above.
			sb.append("\n ");
			if (!bOrderByUseVarNotInSelectDistinct)
				sb.append(opVisitor.generateOrderByClause());
			else {
				if (!SELECT_VAR_NOT_IN_TRIPLE_PATTERS
						.equals(flags.toString())) {
					String szGroupByForDistinct = trimLeadingComma(varsForGroupBy
							.toString());
					ms_log.debug("nextStage: after trimming ",
							szGroupByForDistinct);
					sb.append("\n").append(" group by ").append(
							szGroupByForDistinct).append("\n").append(
							opVisitor.generateOrderByClause(888)).append(" ");
				}
			}
		}

		sb.append(" ) inner ");

		// With offset 10 and limit 5, the middle select keeps rownum <= 15, and "offset 10 rows
		// fetch next 5 rows only" then leaves rows 11 to 15. A negative start counts as no offset,
		// giving rownum <= 5 and "fetch first 5 rows only". Without a limit, only the offset
		// clause is added.
		if (opNew instanceof OpSlice) {
			OpSlice opSlice = (OpSlice) opNew;
			long offset = opSlice.getStart();
			long limit = opSlice.getLength();

			if (offset >= 0) {
				if (limit != Query.NOLIMIT)
					sb.append(" where rownum <= " + (offset + limit)
							+ " ");
			}
			else {
				// skip offset
				if (limit != Query.NOLIMIT) {
					sb
							.append(" where rownum <= " + (limit)
									+ " ");
				}
			}
		}

		if (opVisitor.hasExternalOrderBy()) {
			sb.append("\n ORDER BY SEM$ROWNUM ");
		}

		if (opNew instanceof OpSlice) {
			OpSlice opSlice = (OpSlice) opNew;
			if (ms_log.isDebugEnabled())
				ms_log.debug("nextStage: len "
						+ (opSlice.getLength() == Query.NOLIMIT ? "NO LIMIT"
								: opSlice.getLength())
						+ ", start " + opSlice.getStart());

			long offset = opSlice.getStart();
			long limit = opSlice.getLength();
			if (offset >= 0) {
				sb.append("\n offset ").append(offset).append(" rows ");
			}

			if (limit != Query.NOLIMIT) {
				if (offset >= 0)
					sb.append(" fetch next ").append(limit).append(
							" rows only ");
				else
					sb.append("\n fetch first ").append(limit).append(
							" rows only ");
			}

			sb.append(" ) ");

		} else {
			sb.append(" ) ");
		}

		// log degree of parallelism and dynamic sampling settings
		if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
			ms_log.info("nextStage: sess dop = ", Integer.toString(m_ooe
					.getDOP())
					+ ", stmt dop = "
					+ Integer.toString(m_ooe.getDegree())
					+ ", sess ds = "
					+ Integer.toString(m_ooe.getUseSessDynSampling())
					+ ", stmt ds = "
					+ Integer.toString(m_ooe.getUseStmtDynSampling()));
		}

		try {
			OracleSemIterator osi = null;

			// The WITH rewrite runs after the statement is complete, because it searches the
			// finished text for the subquery it moves.
			if (m_ooe.getRewriteWithClause()) {
				sb = rewriteWithClause(sb);
			}

			// in test mode, save the patterns and the generated SQL to a file
			if (ms_bInTestMode && ms_szOutBasename != null) {
				String szQueryName = "test-"
						+ OracleQueryContextParameters.getQID(m_ec
								.getContext());

				String szFileName = ms_szOutBasename + szQueryName
						+ ".patterns";
				StringBuilder sbPreS2S = new StringBuilder();

				sbPreS2S
						.append("-------------------------------------------\n");
				sbPreS2S
						.append("                   ARQ                     \n");
				sbPreS2S
						.append("-------------------------------------------\n");

				sbPreS2S.append(opNew.toString()).append("\n");

				sbPreS2S
						.append("-------------------------------------------\n");
				sbPreS2S
						.append("               QueryPatterns               \n");
				sbPreS2S
						.append("-------------------------------------------\n");

				sbPreS2S.append(szS2SQueryPatterns).append("\n");

				sbPreS2S
						.append("-------------------------------------------\n");
				sbPreS2S
						.append("                 Execute                   \n");
				sbPreS2S
						.append("-------------------------------------------\n");

				sbPreS2S.append(sb.toString());

				ms_log.debug("nextStage: saving patterns at: "
						+ szFileName);
				saveDataToFile(szFileName, sbPreS2S.toString());
			}
			try {
				ms_log.debug("nextStage: building semantic iterator");
				// The executor runs the statement with the query id and binds the listed values,
				// in list order, to the "?" placeholders.
				osi = m_ooe.buildSemIterator(m_gos, sb, m_ooe.getQID(),
						listBindValues);

				if (ms_log.isDebugEnabled()) {
					osi.setQueryMarker("QueryMarker=size_"
							+ sb.toString().length());
				}
			} catch (NoEntailmentException e) {
				ms_log.debug("nextStage: hit NoEntailmentException: "
						+ e.getMessage());
				oraobs.hitException(e.getMessage());
				throw e;
			} catch (IncompleteStatusException e) {
				ms_log.debug("nextStage: hit IncompleteStatusException: "
						+ e.getMessage());
				oraobs.hitException(e.getMessage());
				throw e;
			} catch (InvalidStatusException e) {
				ms_log.debug("nextStage: hit InvalidStatusException: "
						+ e.getMessage());
				oraobs.hitException(e.getMessage());
				throw e;
			} catch (SQLException sqle) {
				ms_log.debug("nextStage: sqle error code ", Integer
						.toString(sqle.getErrorCode()));
				// Error code 3111 is never retried with the plain executor; it becomes a
				// JenaException. Code 1013 is rethrown unchanged, and the outer handler turns it
				// into a time-out JenaException.
				if (sqle.getErrorCode() == 3111) {
					ms_log.debug("nextStage: hit 3111. no need to fall back");
					oraobs.hitException(sqle.getMessage());
					throw new JenaException("nextStage: hit ORA-3111", sqle);
				}
				
				if (sqle.getErrorCode()==1013){
					ms_log.debug("nextStage: hit SQLException: " + sqle.getMessage());
					oraobs.hitException(sqle.getMessage());
					throw sqle;
				}
				
				// When fallback is disabled on the executor or globally, the SQLException is
				// rethrown for the outer handler to map by error code.
				if (m_ooe.getNoFallback()) {
					ms_log.debug("nextStage: m_ooe no fall back");
					ms_log.debug("nextStage: hit SQLException: "
							+ sqle.getMessage());
					oraobs.hitException(sqle.getMessage());
					throw sqle;
				}

				if (!Parameters.getInstance().getDefaultFallBack()) {
					ms_log.debug("nextStage: hit SQLException: "
							+ sqle.getMessage());
					oraobs.hitException(sqle.getMessage());
					throw sqle;
				} else {
					ms_log.debug("nextStage: default fall back on");
					if (ms_log.isDebugEnabled())
						ms_log.debug("nextStage: fall back ", sqle);

					// fall back to core jena
					OracleOpExecutor ooe = new OracleOpExecutor(
							getExecContext());
					// A fresh executor set to use the Jena engine runs the substituted, possibly
					// renamed operator against a single-row iterator of the outer binding. Its
					// iterator is returned as it is.
					ooe.setUseJenaExecutor(true);

					QueryIterator outerIt = OracleSingleBindingIterator
							.create(outerBinding);

					ms_log.debug("nextStage: returning querying iterator");

					return ooe.executeOp(opNew, outerIt);
				}

			}
			
			// The pre-rename variables from setVars tell the result iterator which variables to
			// bind from the rows.
			qIter = new OracleLeanQueryIter(m_ec, osi, OracleOpExecutor
					.convertToVarArray(setVars));
		} catch (NoEntailmentException e) {
			ms_log.debug("nextStage: hit NoEntailmentException: "
					+ e.getMessage());
			oraobs.hitException(e.getMessage());
			throw new JenaException(e);
		} catch (IncompleteStatusException e) {
			ms_log.debug("nextStage: hit IncompleteStatusException: "
					+ e.getMessage());
			oraobs.hitException(e.getMessage());
			throw new JenaException(e);
		} catch (InvalidStatusException e) {
			ms_log.debug("nextStage: hit InvalidStatusException: "
					+ e.getMessage());
			oraobs.hitException(e.getMessage());
			throw new JenaException(e);
		} catch (JenaException je) {
			ms_log.debug("nextStage: hit exeption: " + je.getMessage());
			oraobs.hitException(je.getMessage());
			throw je;
		} catch (Exception e) {
			// SQL errors: 1013 becomes a time-out JenaException, and 904 becomes an
			// unknown-identifier JenaException. Any other code becomes a JenaException whose
			// message carries the full stack trace text.
			if (e instanceof SQLException) {
				SQLException sqle = (SQLException) e;

				if (sqle.getErrorCode() == 1013) {
					ms_log.debug("nextStage: SEM_MATCH time out: ", e);
					oraobs.hitException(e.getMessage());
					throw new JenaException("Query execution Time out");
				} else if (sqle.getErrorCode() == 904) {
					ms_log
							.debug("nextStage: unknown identifier or user defined function");
					oraobs.hitException(e.getMessage());
					throw new JenaException(
							"Unknown identifier or user defined function");
				} else {
					String szExceptionDetails = "";

					try {
						StringWriter sw = new StringWriter();
						PrintWriter pwStack = new PrintWriter(sw);
						sqle.printStackTrace(pwStack);
						pwStack.flush();
						szExceptionDetails = sw.toString();
					} catch (Throwable t) {
						ms_log.debug("nextStage: cannot get stack trace "
								+ "details. Ignore it. ", t);
					}
					throw new JenaException("Unexpected SQLException [ "
							+ szExceptionDetails + " ]", sqle);
				}
			} else {
				// Any other exception is logged. A runtime exception is reported as a
				// JenaException, and otherwise this stage returns null.
				ms_log.debug("nextStage: SEM_MATCH exception = ", e);
				if (e instanceof RuntimeException) {
					oraobs.hitException(e.getMessage());
					throw new JenaException(e);
				}
			}
			return null;
		}

		QueryIterator qIter2 = new QueryIterCommonParent(qIter, outerBinding,
				getExecContext());

		// Result is the join of the bindings being applied and
		// the result of the query sub-query.
		ms_log.debug("nextStage: end");
		return qIter2;
	}

	/**
	 * Predicate text added by the enrich-view rewrite; it is read once from Parameters when the
	 * class loads.
	 */
	private static final String ADD_PREDICATE;

	static {
		ADD_PREDICATE = Parameters.getInstance().getEnrichViewWith();
	}
	
	/**
	 * Builds the "select <vars> FROM ... FROM NAMED ..." head that nextStage puts in front of the
	 * pattern text, using the dataset lists of the query stored in the execution context. It
	 * returns null when both lists are absent, including when there is no query. When the lists
	 * exist but are empty, the result is " select " plus blanks, which callers detect and ignore.
	 */
	private String processDefaultAndNamedGraphs(String szS2SProjVars) {
		String szSelectPortionForNamedGraph;
		Query query = (Query) m_ec.getContext().get(
				ARQConstants.sysCurrentQuery);

		StringBuilder sbFromNamed = new StringBuilder();
		StringBuilder sbFromDeflt = new StringBuilder();

		List<String> listNamedGraphURIs = null;
		List<String> listDefltGraphURIs = null;
		if (query != null) {
			listNamedGraphURIs = query.getNamedGraphURIs();
			listDefltGraphURIs = query.getGraphURIs();
		}

		boolean bHasGraphSetting = false;

		if (!(listNamedGraphURIs == null && listDefltGraphURIs == null)) {
			m_bExistDefaultOrNamedGraphs = true;

			for (String szNamedGraphUri : listNamedGraphURIs) {
				ms_log.debug("nextStage: szNamedGraphUri ", szNamedGraphUri);
				bHasGraphSetting = true;
				// Each URI is encoded by the graph's translator before it is written after FROM
				// NAMED or FROM.
				sbFromNamed.append("\n FROM NAMED ").append(
						m_gos.getTranslator().encodeURI(szNamedGraphUri, 1,
								false));
			}
			sbFromNamed.append("\n ");
			for (String szDefltGraphUri : listDefltGraphURIs) {
				ms_log.debug("nextStage: szDefltGraphUri ", szDefltGraphUri);
				bHasGraphSetting = true;
				sbFromDeflt.append("\n FROM ").append(
						m_gos.getTranslator().encodeURI(szDefltGraphUri, 1,
								false));
			}
			sbFromDeflt.append("\n ");

			StringBuilder sbSelectInQueryPatternBody = new StringBuilder();
			if (bHasGraphSetting) {
				// Variable list built from the projection tokens: "X" gives "?X", "X$RDFVID" gives
				// "?X", and any other token with "$" past its first character is skipped. So
				// "X$RDFVTYP X Y$RDFVID" becomes " ?X ?Y".
				StringTokenizer st = new StringTokenizer(szS2SProjVars);
				String szTmp;
				while (st.hasMoreTokens()) {
					szTmp = st.nextToken();

					if (szTmp.indexOf("$") > 0) {
						if (szTmp.endsWith("$RDFVID")) {
							szTmp = szTmp.replace("$RDFVID", "");
							sbSelectInQueryPatternBody.append(" ?").append(
									szTmp);
							ms_log
									.debug(
											"nextStage: replace $RDFVID, do not skip..... ",
											szTmp);
						} else
							ms_log.debug("nextStage: skip..... ", szTmp);
						continue;
					}

					sbSelectInQueryPatternBody.append(" ?").append(szTmp);
				}
			}

			// select common format
			szSelectPortionForNamedGraph = " select "
					+ sbSelectInQueryPatternBody.toString() + " "
					+ sbFromDeflt.toString() + " " + sbFromNamed.toString();
		} else {
			szSelectPortionForNamedGraph = null;
		}
		return szSelectPortionForNamedGraph;
	}

	/**
	 * Moves the subquery that ends at the last ") R" in the statement into a WITH clause named
	 * R_INNER with a MATERIALIZE hint. In its place goes a hinted select from R_INNER, aliased R.
	 */
	private StringBuilder rewriteWithClause(StringBuilder sbInput) {
		StringBuilder sb = new StringBuilder();

		String strInput = sbInput.toString();
		// Try to find the index of the final closing parenthesis
		int indexClosing = strInput.lastIndexOf(") R");
		int indexOpening = 0;
		int stackSize = 1;
		int idx = indexClosing;
		while (stackSize > 0 && idx > 0) {
			idx--;
			if (strInput.charAt(idx) == '(') {
				stackSize--;
			} else if (strInput.charAt(idx) == ')') {
				stackSize++;
			}
		}

		if (stackSize == 0) {
			indexOpening = idx;
		}

		if (idx == 0 && stackSize > 0) {
			throw new RuntimeException(
					"Could not find matching parenthesis while adding WITH clause!!!");
		}

		// Extract the enclosed subquery into a WITH clause
		ms_log.debug(
				"rewriteWithClause: WITH subquery step 1:",
				strInput.substring(indexOpening, indexClosing + 3));
		String strWith = strInput.substring(indexOpening, indexClosing + 3);
		int idxSelect = strWith.indexOf("SELECT ");
		strWith = strWith.substring(0, idxSelect + 7) + " /*+ MATERIALIZE */ "
				+ strWith.substring(idxSelect + 7);
		strWith = strWith.substring(0, strWith.length() - 1);
		ms_log.debug(
				"rewriteWithClause: WITH subquery and hint:", strWith);

		// Add the WITH clause
		sb
				.append("WITH R_INNER as ")
				.append(strWith)
				// Append the part before the encapsulated subquery
				.append(strInput.substring(0, indexOpening))
				// Append select from the WITH subquery
				.append(" ( SELECT /*+ LEADING(R_INNER) NO_MERGE(R_INNER)"
						+ " NO_UNNEST(R_INNER) */ * from R_INNER ) R ")
				// Append the suffix after the subquery label
				.append(strInput.substring(indexClosing + 3));

		ms_log.debug(
				"rewriteWithClause: rewritten query:", sb.toString());
		return sb;
	}

	/**
	 * Builds the tail of sem_match's arguments that follows the pattern literal. It holds the
	 * models (a virtual model with a null rulebase, or the model and rulebase lists), null
	 * aliases, null filters and the query options. Network owner and name follow when an owner is
	 * defined, then the two parentheses closing sem_match and table, then any AP filter as a
	 * WHERE.
	 */
	private String getSemMatchQuerySuffix(OracleGraphBase gos,
			int iBgpPatternCount) {
		StringBuilder sb = new StringBuilder();
		OracleModelBase omb = gos.getOracleModelBase();

		if ((gos.hasVirtualModel())) {
			String VMName = (gos.getVMName());

			sb.append(", sdo_rdf_models('").append(VMName).append("'), null ");
		} else {
			sb.append(", sdo_rdf_models(").append(
					omb.getModelNameListForQuery()).append(") ");
			sb.append(", ").append(omb.getRulebaseNameListForQuery());
		}

		sb.append(" , null "); // no aliases
		sb.append(", null "); // no filters

		sb.append(omb.getOptionsForQuery(m_ooe
				.buildExtraHint(iBgpPatternCount)));

		if (m_gos.getOracleModelBase().isNetworkOwnerDefined()) {
			sb.append(",null,null");

			// For the default network, only the owner is passed, and the network name is null.
			if (m_gos.getOracleModelBase().isMDSYSnetwork()) {
				sb.append(",'" + m_gos.getOracleModelBase().getNetworkOwner()
						+ "',null ) )");
			} else {
				sb.append(",'" + m_gos.getOracleModelBase().getNetworkOwner()
						+ "','"
						+ m_gos.getOracleModelBase().getNetworkName() + "' ) )");
			}
		} else
			sb.append("  ) )");

		if (m_ooe.getAP() != null && m_ooe.getAP().trim().length() > 0) {
			sb.append(" where (").append(m_ooe.getAP()).append(") ");
		}

		return sb.toString();
	}

	/**
	 * Adds a comma to a non-blank builder unless its trimmed text already ends with one. The
	 * prefix builder calls it on every list before each variable, so one variable's entries are
	 * separated from the previous variable's.
	 */
	private void appendTrailingCommaIfNeeded(StringBuilder sb) {
		if (sb == null)
			return;
		String s = sb.toString().trim();
		if (s.length() == 0)
			return;
		if (s.endsWith(",")) {
			ms_log.debug(
					"appendTrailingCommaIfNeeded: already ends with comma ");
			return;
		}
		ms_log.debug(
				"appendTrailingCommaIfNeeded: append a comma ");
		sb.append(",");
	}

	/**
	 * For each variable of the operator, in the order convertToVarArray gives, builds the
	 * innermost select columns (returned) and the matching entries of the other lists. It also
	 * records exactly one guide entry per variable on the executor. The layouts are one column
	 * (the $RDFVID id), two (type and value), or five (type, literal type, language, CLOB and
	 * value).
	 */
	private String buildSemMatchQueryPrefix(Op op,
			OpToSemMatchVisitor opVisitor, StringBuilder varsWithoutDecode,
			StringBuilder varsJustRealProjCol, Set<String> varsThatCanBeLiterals,
			List<String> listBindValues, StringBuilder sbCountOnlyProj, StringBuilder varsForGroupBy,
			StringBuilder flags) {

		ms_log.debug("buildSemMatchQueryPrefix: start");

		List<String> guide = new ArrayList<String>();

		StringBuilder sb = new StringBuilder();

		Set<Var> projAllVars = OracleOpVars.patternVars(op);

		Object[] oa = OracleOpExecutor.convertToVarArray(projAllVars);

		if (ms_log.isDebugEnabled() && oa != null)
			ms_log.debug("buildSemMatchQueryPrefix: size ", oa.length);

		for (int idx = 0; idx < oa.length; idx++) {
			StringBuilder sbJustRealProjCol = new StringBuilder();

			Var var = (Var) oa[idx];
			String szVarName = var.getVarName();

			if (ms_log.isDebugEnabled())
				ms_log
						.debug(
								"buildSemMatchQueryPrefix: - get var name ",
								szVarName);

			appendTrailingCommaIfNeeded(sb);
			appendTrailingCommaIfNeeded(varsWithoutDecode);
			appendTrailingCommaIfNeeded(sbCountOnlyProj);
			appendTrailingCommaIfNeeded(varsForGroupBy);
			appendTrailingCommaIfNeeded(varsJustRealProjCol);

			// Count-only: the inner rows give a null value typed as an xsd integer literal, and
			// the outer list counts them with count(1) under the same variable name.
			if (m_ooe.getCountOnly()) {
				sb.append(" 'LIT' ").append(szVarName).append("$RDFVTYP, ")
						.append(
								"'http://www.w3.org/2001/XMLSchema#integer' ")
						.append(szVarName).append("$RDFLTYP,").append(
								"NULL ").append(szVarName).append(
								"$RDFLANG,").append("NULL ").append(szVarName)
						.append("$RDFCLOB,").append(" null ").append(szVarName)
						.append(" ");

				sbCountOnlyProj.append(" 'LIT' ").append(szVarName).append(
						"$RDFVTYP, ").append(
						"'http://www.w3.org/2001/XMLSchema#integer' ").append(
						szVarName).append("$RDFLTYP,").append("NULL ").append(
						szVarName).append("$RDFLANG,").append("NULL ").append(
						szVarName).append("$RDFCLOB,").append(" count(1) ")
						.append(szVarName).append(" ");

				setGuidAndOuterSelProj(false, varsWithoutDecode, szVarName,
						guide, true, varsJustRealProjCol, null, varsForGroupBy);
			} else {
				Map<String, ExprFunction> mapOneArgExtFunc = opVisitor
						.getMapForOneArgFunc();
				Map<String, String> mapSimpleVar = opVisitor
						.getMapForSimpleVar();
				String szVarWithQuestionMark = "?" + szVarName;
				String szOrgVar = szVarName;
				ExprFunction ef = null;

				boolean bUseCache = false;

				// exclude either GROUP BY or ORDER BY variable
				List<String> setVarsAsAggsOrModifiers = opVisitor
						.getVarsAsAggsOrModifiers();
				// Variables used as aggregates or modifiers never take the id-only cache path.
				// Neither do those whose source variable is an ORDER BY variable.
				boolean bCachableVar = !(setVarsAsAggsOrModifiers
						.contains(szVarWithQuestionMark));
				Set<String> setVarsUsedInTriple = opVisitor
						.getVarsUsedInTriples();

				// Selects the source column a projected variable reads. For a one-argument
				// extension function, it is the text of the function's first argument after its
				// leading "?". For a simple rename, it is the mapped variable; otherwise, the
				// variable itself.
				if (mapOneArgExtFunc.containsKey(szVarWithQuestionMark)
						|| mapOneArgExtFunc.containsKey(szVarWithQuestionMark
								.toLowerCase())) {
					ms_log
							.debug("buildSemMatchQueryPrefix: find var that depends on a function "
									, szVarWithQuestionMark);

					ef = mapOneArgExtFunc.get(szVarWithQuestionMark);
					if (ef == null)
						ef = mapOneArgExtFunc.get(szVarWithQuestionMark
								.toLowerCase());

					szOrgVar = ef.getArg(1).toString().substring(1);

					if (ms_log.isDebugEnabled()) {
						ms_log.debug("buildSemMatchQueryPrefix: function iri "
								, ef.getFunctionIRI());
						ms_log.debug("buildSemMatchQueryPrefix: org var "
								, szOrgVar);
					}
				} else if (mapSimpleVar.containsKey(szVarWithQuestionMark)) {
					szOrgVar = (mapSimpleVar.get(szVarWithQuestionMark));

					if (m_ooe.getUseMidtierCache() && bCachableVar &&
							// both LIT and URI
							!(opVisitor.getOrderByVars().contains(szOrgVar))) {
						ms_log
								.debug("buildSemMatchQueryPrefix: usecache = true");
						bUseCache = true;
					}
				} else if (setVarsUsedInTriple.contains(szVarWithQuestionMark)) {
					ms_log
							.debug("buildSemMatchQueryPrefix: var is used in triple");
					if (m_ooe.getUseMidtierCache() && bCachableVar &&
							// both LIT and URI
							!(opVisitor.getOrderByVars().contains(szOrgVar))) {
						ms_log
								.debug("buildSemMatchQueryPrefix: usecache = true");
						bUseCache = true;
					}
				} else {
					// extension project, not used in triple
					ms_log
							.debug("buildSemMatchQueryPrefix: var not used in triple");
					ms_log.debug("buildSemMatchQueryPrefix: var is ",
							szVarWithQuestionMark);
					if (ms_log.isDebugEnabled()) {
						StringBuilder sbVars = new StringBuilder();
						for(String varM: setVarsAsAggsOrModifiers) {
							sbVars.append(varM).append(", ");
						}
						ms_log.debug("buildSemMatchQueryPrefix: vars as aggs or modifiers "
								, sbVars.toString());
					}
					// A variable bound by no triple pattern that is not an aggregate or modifier
					// is projected as NULL with a NULL type. It uses the two-column layout and
					// adds a marker to flags, which nextStage checks before emitting the DISTINCT
					// GROUP BY.
					if (!(setVarsAsAggsOrModifiers.contains(szVarWithQuestionMark))) {
						ms_log
								.debug(
										"buildSemMatchQueryPrefix: variable not in aggs or modifiers, set to null");
						sb.append(" NULL ").append(szVarName).append(
								"$RDFVTYP, NULL ").append(szVarName).append(" ");
						setGuidAndOuterSelProj(true, varsWithoutDecode,
								szVarName, guide, true, varsJustRealProjCol,
								null, varsForGroupBy);
					
						flags.append(SELECT_VAR_NOT_IN_TRIPLE_PATTERS);
						continue;
					}
				}

				// Cache path: only the source's id column is projected, and the guide records one
				// column. Project-all-ids turns this path off.
				if (bUseCache && !(m_ooe.getUseProjAllIDs())) {
					sb.append(" ").append(szOrgVar).append("$RDFVID ");

					varsWithoutDecode.append(" ").append(szOrgVar).append(
							"$RDFVID ");

					varsJustRealProjCol.append(szOrgVar).append("$RDFVID");

					varsForGroupBy.append(szOrgVar).append("$RDFVID");

					guide.add(OracleSemQueryPlan.CONST_ONE_COL);
				} else {
					// five vs. two columns
					boolean bTwoCol = true;

					// Five columns when the variable or its source variable may be bound to a
					// literal, two otherwise.
					if (varsThatCanBeLiterals != null
							&& (varsThatCanBeLiterals
									.contains(szVarWithQuestionMark) || (varsThatCanBeLiterals
									.contains("?" + szOrgVar)))) {
						ms_log
								.debug("buildSemMatchQueryPrefix: five columns");
						bTwoCol = false;
					}

					String szClobColumn = null;
					String szClobParm = null;

					if (ms_log.isDebugEnabled())
						ms_log
								.debug(
										"buildSemMatchQueryPrefix: getUseDistinct "
												+ Boolean
														.toString(m_ooe
																.getUseDistinct())
												+ ", getUseHint "
												+ Boolean
														.toString(m_ooe
																.getUseHint())
												+ ", getSkipClob "
												+ Boolean
														.toString(m_ooe
																.getSkipClob())
												+ ", param skip clob "
												+ Boolean
														.toString(Parameters
																.getInstance()
																.isSkipClob()));

					// by default, we do not skip clob
					boolean bSkipClob = false;
					// The CLOB column is selected only when none of distinct, hint or the two
					// skip-CLOB settings is on. Otherwise NULL is selected under the CLOB name,
					// and bSkipClob tells setGuidAndOuterSelProj to write NULL AS there.
					if ((!(m_ooe.getUseDistinct())) && !(m_ooe.getUseHint())
							&& !(m_ooe.getSkipClob())
							&& !(Parameters.getInstance().isSkipClob()))
					{
						szClobColumn = szOrgVar + "$RDFCLOB " + szVarName
								+ "$RDFCLOB ";
						szClobParm = szOrgVar + "$RDFCLOB, ";
						// add clob to projection
						sbJustRealProjCol.append(szOrgVar).append("$RDFCLOB,");
					} else {
						szClobColumn = "NULL AS " + szVarName + "$RDFCLOB ";
						szClobParm = " NULL, ";
						ms_log
								.debug("buildSemMatchQueryPrefix: skip CLOB column");
						bSkipClob = true;
					}

					// A renamed variable reads the source's columns under its own name; for ?y
					// renamed from ?x this gives "x$RDFVTYP y$RDFVTYP," and ends with "x y".
					if (mapSimpleVar.containsKey(szVarWithQuestionMark)) {
						ms_log
								.debug(
										"buildSemMatchQueryPrefix: find var that involves a rename "
												, szVarName);

						sb.append(" ").append(szOrgVar).append("$RDFVTYP ")
								.append(szVarName).append("$RDFVTYP,");

						sbJustRealProjCol.append(szOrgVar).append("$RDFVTYP,");

						if (!bTwoCol) {
							sb.append(szOrgVar).append("$RDFLTYP ").append(
									szVarName).append("$RDFLTYP,").append(
									szOrgVar).append("$RDFLANG ").append(
									szVarName).append("$RDFLANG,").append(
									szClobColumn).append(",");

							sbJustRealProjCol.append(szOrgVar)
									.append("$RDFLTYP,").append(szOrgVar)
									.append("$RDFLANG,");
						}

						sb.append(szOrgVar).append(" ").append(szVarName);

						sbJustRealProjCol.append(szOrgVar);

						setGuidAndOuterSelProj(bTwoCol, varsWithoutDecode,
								szVarName, guide, bSkipClob,
								varsJustRealProjCol, sbJustRealProjCol
										.toString(), varsForGroupBy);
					}
					else {
						if (ms_log.isDebugEnabled()) {
							Iterator<String> it = mapOneArgExtFunc.keySet()
									.iterator();
							while (it != null && it.hasNext()) {
								ms_log
										.debug("buildSemMatchQueryPrefix: mapOneArgExtFunc var "
												+ it.next());
							}

							ms_log
									.debug("buildSemMatchQueryPrefix: mapOneArgExtFunc szVarWithQuestionMark "
											+ szVarWithQuestionMark);
						}

						if ((mapOneArgExtFunc
								.containsKey(szVarWithQuestionMark) || mapOneArgExtFunc
								.containsKey(szVarWithQuestionMark
										.toLowerCase()))
								|| m_ooe.getUseProjAllIDs()) {
							ms_log
									.debug("buildSemMatchQueryPrefix: either proj_all_ids true or find var that depends on a function "
											, szVarName);

							// Project-all-ids is tested first, so ef is not read when no function
							// applies. The value becomes a URI "rdfvid:" followed by the source's
							// id, so id 42 gives "rdfvid:42".
							if (m_ooe.getUseProjAllIDs()
									|| JENA_ADAPTOR_EXT_FUNC_BUILD_URI_FOR_ID
											.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_BUILD_URI_FOR_ID
											.equals(ef.getFunctionIRI())) {
								ms_log
										.debug("buildSemMatchQueryPrefix: build uri for ID");

								sb.append(" ").append("'URI' ").append(
										szVarName).append("$RDFVTYP,").append(
										"'rdfvid:' || ").append(szOrgVar)
										.append("$RDFVID ").append(szVarName);

								setGuidAndOuterSelProj(true,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol, szOrgVar
												+ "$RDFVID", varsForGroupBy);
								continue;
							} else if (JENA_ADAPTOR_EXT_FUNC_UPPER_LITERAL
									.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_UPPER_LITERAL
											.equals(ef.getFunctionIRI())
									|| JENA_ADAPTOR_EXT_FUNC_LOWER_LITERAL
											.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_LOWER_LITERAL
											.equals(ef.getFunctionIRI())) {
								// Upper and lower copy the source's type columns. A decode on the
								// first character of the type then applies the function only when
								// it is 'L', so a literal "Abc" becomes "ABC" under upper and any
								// other value passes through unchanged.
								sb.append(" ").append(szOrgVar).append(
										"$RDFVTYP ").append(szVarName).append(
										"$RDFVTYP,");

								sbJustRealProjCol.append(szOrgVar).append(
										"$RDFVTYP,");

								if (!bTwoCol)
								{
									sb.append(szOrgVar).append("$RDFLTYP ")
											.append(szVarName).append(
													"$RDFLTYP,").append(
													szOrgVar).append(
													"$RDFLANG ").append(
													szVarName).append(
													"$RDFLANG,").append(
													szClobColumn).append(",");

									sbJustRealProjCol.append(szOrgVar).append(
											"$RDFLTYP,").append(szOrgVar)
											.append("$RDFLANG,");
								}

								// apply the function to literals only
								sb
										.append(
												"decode(substr(")
										.append(szOrgVar).append(
												"$RDFVTYP,1,1),'L', ");

								sbJustRealProjCol.append(szOrgVar).append(
										"$RDFVTYP,");

								if (JENA_ADAPTOR_EXT_FUNC_UPPER_LITERAL
										.equals(ef.getFunctionIRI())
										|| JENA_ADAPTER_EXT_FUNC_UPPER_LITERAL
												.equals(ef.getFunctionIRI())) {
									sb.append("upper");
								} else if (JENA_ADAPTOR_EXT_FUNC_LOWER_LITERAL
										.equals(ef.getFunctionIRI())
										|| JENA_ADAPTER_EXT_FUNC_LOWER_LITERAL
												.equals(ef.getFunctionIRI())) {
									sb.append("lower");
								}
								sb
										.append("(")
										.append(
												OracleModelBase
														.stripBNodePrefixNoAlias(szOrgVar))
										.append("), ").append(
												OracleModelBase
														.stripBNodePrefixNoAlias(szOrgVar))
										.append(") ").append(szVarName);

								sbJustRealProjCol.append(szOrgVar);

								setGuidAndOuterSelProj(bTwoCol,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol,
										sbJustRealProjCol.toString(),
										varsForGroupBy);
								continue;
							} else if (JENA_ADAPTOR_EXT_FUNC_DUMMY
									.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_DUMMY
											.equals(ef.getFunctionIRI())) {
								ms_log
										.debug("buildSemMatchQueryPrefix: dummy");

								// Yields a constant URI value for the variable in the two-column
								// layout, with no real source column.
								sb.append(" ").append("'URI' ").append(
										szVarName).append("$RDFVTYP,").append(
										"'dum:my' ").append(szVarName).append(
										" ");

								setGuidAndOuterSelProj(true,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol, null,
										varsForGroupBy);
								continue;
							} else if (JENA_ADAPTOR_EXT_FUNC_LITERAL_STRLEN
									.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_LITERAL_STRLEN
											.equals(ef.getFunctionIRI())) {
								// length is an xsd:integer literal
								sb.append(" ").append("'LIT' ").append(
										szVarName).append("$RDFVTYP,").append(
										"'").append(
										XSDDatatype.XSDinteger.getURI())
										.append("' ").append(szVarName).append(
												"$RDFLTYP,").append("NULL ")
										.append(szVarName).append(
												"$RDFLANG,").append(
												"NULL ").append(szVarName)
										.append("$RDFCLOB,");

								sb
										.append(
												"decode(substr(")
										.append(szOrgVar).append(
												"$RDFVTYP,1,1),'L', ");

								sb.append("length(").append(szOrgVar).append(
										"), null) ").append(" ").append(
										szVarName);

								setGuidAndOuterSelProj(false,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol, szOrgVar
												+ "," + szOrgVar
												+ "$RDFVTYP", varsForGroupBy);
								continue;
							} else if (JENA_ADAPTOR_EXT_FUNC_SCORE
									.equals(ef.getFunctionIRI())
									|| JENA_ADAPTER_EXT_FUNC_SCORE
											.equals(ef.getFunctionIRI())) {
								// score is an xsd:integer literal
								sb.append(" ").append("'LIT' ").append(
										szVarName).append("$RDFVTYP,").append(
										"'").append(
										XSDDatatype.XSDinteger.getURI())
										.append("' ").append(szVarName).append(
												"$RDFLTYP,").append("NULL ")
										.append(szVarName).append(
												"$RDFLANG,").append(
												"NULL ").append(szVarName)
										.append("$RDFCLOB,");

								sb
										.append(
												"decode(substr(")
										.append(szOrgVar).append(
												"$RDFVTYP,1,1),'L', ");

								sb.append("score(").append(szOrgVar).append(
										"), null) ").append(" ").append(
										szVarName);

								setGuidAndOuterSelProj(false,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol, szOrgVar
												+ "," + szOrgVar
												+ "$RDFVTYP", varsForGroupBy);
								continue;
							}
							else if (ef
									.getFunctionIRI()
									.startsWith(
											JENA_ADAPTOR_EXT_FUNC_USER_DEF)
									|| ef
											.getFunctionIRI()
											.startsWith(
													JENA_ADAPTER_EXT_FUNC_USER_DEF)) {
								// The function name is the IRI minus the namespace prefix. SQL
								// functions name_vt, name_lt, name_la, name_cl and name produce
								// the type, literal type, language, CLOB and value columns. Each
								// takes the source's type, literal type, language, CLOB (or NULL)
								// and value. A second argument must be a string literal and
								// becomes a "?" in each call, so listBindValues gets it five
								// times.
								String szFuncName = ef
										.getFunctionIRI()
										.substring(
												JENA_ADAPTOR_EXT_FUNC_USER_DEF
														.length());

								ms_log
										.debug(
												"buildSemMatchQueryPrefix: user func name "
														, szFuncName);

								boolean hasSndArg = false;
								String szSndArg = null;
								if ((ef.numArgs() ==
										2)) { // has 2 args

									hasSndArg = true;
									szSndArg = ((NodeValueString) ef.getArg(2))
											.getString();

									if (ms_log.isDebugEnabled())
										ms_log
												.debug(
														"buildSemMatchQueryPrefix: has second arg "
																, szSndArg);
								}

								sb.append(" ").append(szFuncName).append(
										"_vt(").append(szOrgVar).append(
										"$RDFVTYP, ").append(szOrgVar).append(
										"$RDFLTYP, ").append(szOrgVar).append(
										"$RDFLANG, ").append(szClobParm)
										.append(szOrgVar);

								sbJustRealProjCol.append(szOrgVar).append(
										"$RDFVTYP,").append(szOrgVar).append(
										"$RDFLTYP,").append(szOrgVar).append(
										"$RDFLANG,").append(szOrgVar);

								if (hasSndArg) {
									sb.append(",?");

									listBindValues.add(szSndArg);
								}

								sb.append(") ").append(szVarName).append(
										"$RDFVTYP");

								sb.append(", ").append(szFuncName).append(
										"_lt(").append(szOrgVar).append(
										"$RDFVTYP, ").append(szOrgVar).append(
										"$RDFLTYP, ").append(szOrgVar).append(
										"$RDFLANG, ").append(szClobParm)
										.append(szOrgVar);

								if (hasSndArg) {
									sb.append(",?");

									listBindValues.add(szSndArg);
								}

								sb.append(") ").append(szVarName).append(
										"$RDFLTYP");

								sb.append(", ").append(szFuncName).append(
										"_la(").append(szOrgVar).append(
										"$RDFVTYP, ").append(szOrgVar).append(
										"$RDFLTYP, ").append(szOrgVar).append(
										"$RDFLANG, ").append(szClobParm)
										.append(szOrgVar);

								if (hasSndArg) {
									sb.append(",?");

									listBindValues.add(szSndArg);
								}

								sb.append(") ").append(szVarName).append(
										"$RDFLANG");

								sb.append(", ").append(szFuncName).append(
										"_cl(").append(szOrgVar).append(
										"$RDFVTYP, ").append(szOrgVar).append(
										"$RDFLTYP, ").append(szOrgVar).append(
										"$RDFLANG, ").append(szClobParm)
										.append(szOrgVar);

								if (hasSndArg) {
									sb.append(",?");

									listBindValues.add(szSndArg);
								}

								sb.append(") ").append(szVarName).append(
										"$RDFCLOB");

								sb.append(", ").append(szFuncName).append("(")
										.append(szOrgVar).append(
												"$RDFVTYP, ").append(szOrgVar)
										.append("$RDFLTYP, ").append(szOrgVar)
										.append("$RDFLANG, ").append(
												szClobParm).append(szOrgVar);

								if (hasSndArg) {
									sb.append(",?");

									listBindValues.add(szSndArg);
								}

								sb.append(") ").append(szVarName).append(" ");

								setGuidAndOuterSelProj(false,
										varsWithoutDecode, szVarName, guide,
										bSkipClob, varsJustRealProjCol,
										sbJustRealProjCol.toString(),
										varsForGroupBy);
								continue;
							}
						}

						// A plain variable selects its own columns: type and value, or all five.
						// The value column name passes through OracleModelBase.stripBNodePrefix.
						if (bTwoCol)
						{
							sb.append(" ").append(szVarName).append("$RDFVTYP,")
									.append(
											OracleModelBase
													.stripBNodePrefix(szVarName))
									.append(" ");

							setGuidAndOuterSelProj(bTwoCol, varsWithoutDecode,
									szVarName, guide, bSkipClob,
									varsJustRealProjCol, (szVarName + "$RDFVTYP,")
											+ szVarName, varsForGroupBy);
						} else {
							sb.append(" ").append(szVarName).append("$RDFVTYP,")
									.append(szVarName).append("$RDFLTYP,")
									.append(szVarName).append("$RDFLANG, ");

							// add clob to projection
							sbJustRealProjCol.append(szVarName).append(
									"$RDFVTYP,").append(szVarName).append(
									"$RDFLTYP,").append(szVarName).append(
									"$RDFLANG,");

							if (bSkipClob) {
								sb.append("NULL ").append(szVarName).append(
										"$RDFCLOB,");
							} else {
								sb.append(szVarName).append("$RDFCLOB,");

								sbJustRealProjCol.append(szVarName).append(
										"$RDFCLOB,");
							}
							sb.append(
									OracleModelBase.stripBNodePrefix(szVarName))
									.append(" ");

							sbJustRealProjCol.append(szVarName);

							setGuidAndOuterSelProj(bTwoCol, varsWithoutDecode,
									szVarName, guide, bSkipClob,
									varsJustRealProjCol, sbJustRealProjCol
											.toString(), varsForGroupBy);
						}
					}
				}
			}
		}

		// The guide holds one entry per variable, in column order, for reading the result rows.
		m_ooe.setGuide(guide);

		return sb.toString();
	}

	/**
	 * Appends the outermost select columns and the guide entry for one variable. A non-blank
	 * szRealProjCol also joins the GROUP BY list, after a separating comma, and a non-null one is
	 * appended to varsJustRealProjCol. Two columns give "x$RDFVTYP,x"; five give
	 * "x$RDFVTYP,x$RDFLTYP,x$RDFLANG,x$RDFCLOB,x", with "NULL AS x$RDFCLOB" when the CLOB is
	 * skipped.
	 */
	private void setGuidAndOuterSelProj(boolean bTwoCol,
			StringBuilder varsWithoutDecode, String szVarName,
			List<String> guide, boolean bSkipClob,
			StringBuilder varsJustRealProjCol, String szRealProjCol,
			StringBuilder varsForGroupBy) {
		ms_log.debug(
				"setGuidAndOuterSelProj: szVarName ", szVarName);

		if (!(szRealProjCol == null || szRealProjCol.trim().length() == 0)) {
			if (ms_log.isDebugEnabled())
				ms_log.debug(
						"setGuidAndOuterSelProj: before add to group by : ",
						varsForGroupBy.toString());

			appendTrailingCommaIfNeeded(varsForGroupBy);

			varsForGroupBy.append(szRealProjCol.trim());

			if (ms_log.isDebugEnabled())
				ms_log.debug(
						"setGuidAndOuterSelProj: after add to group by : ",
						varsForGroupBy.toString());
		}

		if (bTwoCol) {
			varsWithoutDecode.append(" ").append(szVarName).append("$RDFVTYP,")
					.append(szVarName).append(" ");
			guide.add(OracleSemQueryPlan.CONST_TWO_COL);
		} else {
			if (bSkipClob)
				varsWithoutDecode.append(" ").append(szVarName).append(
						"$RDFVTYP,").append(szVarName).append("$RDFLTYP,")
						.append(szVarName).append("$RDFLANG, ").append(
								"NULL AS ").append(szVarName).append(
								"$RDFCLOB,").append(szVarName).append(" ");
			else
				varsWithoutDecode.append(" ").append(szVarName).append(
						"$RDFVTYP,").append(szVarName).append("$RDFLTYP,")
						.append(szVarName).append("$RDFLANG,").append(
								szVarName).append("$RDFCLOB,").append(szVarName)
						.append(" ");

			guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
		}

		if (szRealProjCol != null)
			varsJustRealProjCol.append(szRealProjCol);
	}

	// appends szAdditional after every span that starts with szMatch and
	// ends with szEndMark
	private String findAndReplace(String szSrc, String szMatch,
			String szEndMark, String szAdditional, int iStartIdx) {
		// With match SELECT * FROM "P"."RDFM_ and end mark ", the text SELECT * FROM "P"."RDFM_M1"
		// T0 gets the addition right after "RDFM_M1". The search resumes after the inserted text,
		// so no span is extended twice. Any exception is logged, and the text built so far is
		// returned.
		String szRet = szSrc;

		try {
			while (true) {
				// the match can repeat multiple times
				int idx = szRet.indexOf(szMatch, iStartIdx);

				if (idx < 0)
					break;

				int idxEnd = szRet.indexOf(szEndMark, idx + szMatch.length());

				if (idxEnd < 0)
					break;

				String szCore = szRet.substring(idx, idxEnd + 1);

				if (ms_log.isDebugEnabled())
					ms_log.debug(
							"findAndReplace: szCore ", szCore);

				StringBuilder sb = new StringBuilder(szRet.substring(0, idx));

				sb.append(szCore).append(szAdditional);

				iStartIdx = sb.toString().length();
				sb.append(szRet.substring(idxEnd + 1));

				szRet = sb.toString();

				if (ms_log.isDebugEnabled())
					ms_log.debug(
							"findAndReplace: replaced ", szRet);
			}
		} catch (Throwable t) {
			ms_log.debug(
					"findAndReplace: exception ", t);
		}

		return szRet;
	}

	// add RDFVID columns for each column
	private String addRDFVIDProjection(String szS2SProjVars) {
		// "X$RDFVTYP X Y " becomes "X$RDFVTYP X Y X$RDFVID Y$RDFVID ". Each variable is added at
		// most once, and the presence test is a substring search over the whole buffer.
		StringBuffer sb = new StringBuffer(szS2SProjVars);
		StringTokenizer st = new StringTokenizer(szS2SProjVars);

		String szTmp;

		while (st.hasMoreTokens()) {
			szTmp = st.nextToken();

			if (szTmp == null || szTmp.length() <= 0) {
				continue;
			}

			int iPos = szTmp.indexOf("$");

			String szVarName = null;

			if (iPos >= 0) {
				szVarName = szTmp.substring(0, iPos);
			} else {
				szVarName = szTmp;
			}

			ms_log.debug("addRDFVIDProjection: var name ", szVarName);

			// check if it has already been there
			if (sb.toString().indexOf(szVarName + "$RDFVID") >= 0) {
				continue;
			}

			sb.append(szVarName).append(("$RDFVID")).append(" ");
		}

		return sb.toString();
	}

	/**
	 * Gives callers the observable that nextStage notifies with error messages.
	 */
	public OracleRepeatApplyObservable getObservable() {
		return oraobs;
	}
}
