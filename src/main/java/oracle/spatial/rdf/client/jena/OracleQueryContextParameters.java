package oracle.spatial.rdf.client.jena;

import org.apache.jena.sparql.util.Context;
import org.apache.jena.sparql.util.Symbol;

public class OracleQueryContextParameters
{
  Context context;
  public OracleQueryContextParameters(Context context)
  {
    this.context=context;
  }

	private static Symbol m_symbolSkipClob = Symbol.create("ORACLE_ORASEM_SYMBOL_SKIPCLOB");
	private static Symbol m_symbolDOP = Symbol.create("ORACLE_ORASEM_SYMBOL_DOP");
	private static Symbol m_symbolDegree = Symbol.create("ORACLE_ORASEM_SYMBOL_DEGREE");
	private static Symbol m_symbolTimeout = Symbol.create("ORACLE_ORASEM_SYMBOL_TIMEOUT");
	private static Symbol m_symbolAllowDup = Symbol.create("ORACLE_ORASEM_SYMBOL_ALLOW_DUP");
	private static Symbol m_symbolDisableRewrite = Symbol.create("ORACLE_ORASEM_SYMBOL_DISABLE_REWRITE");
	private static Symbol m_symbolDisableQryTrans = Symbol.create("ORACLE_ORASEM_SYMBOL_DISABLE_QT");
	private static Symbol m_symbolInfOnly = Symbol.create("ORACLE_ORASEM_SYMBOL_INF_ONLY");
	/**
	 * Disable the plain SQL optimization
	 */
	private static Symbol m_symbolDisablePlainSQL = Symbol.create("ORACLE_ORASEM_DISABLE_PLAIN_SQL");
	/**
	 * Instruct to use Jena-based execution for query evaluation.
	 */
	private static Symbol m_symbolJenaExecutor = Symbol.create("ORACLE_ORASEM_JENA_EXECUTOR");
	/**
	 * query id assigned to a query request
	 */
	private static Symbol m_symbolQID = Symbol.create("ORACLE_ORASEM_QID");
	/**
	 * start time for a query request
	 */
	private static Symbol m_symbolStartTime = Symbol.create("ORACLE_ORASEM_START_TIME");
	/**
	 * Whether a query is evaluated using plain SQL at least once
	 */
	private static Symbol m_symbolPlainSqlHappened = Symbol.create("ORACLE_ORASEM_PLAIN_SQL_HAPPENED");
	
	/**
	 * Only the count of the rows/triples is wanted
	 */
	private static Symbol m_symbolCountOnly = Symbol.create("ORACLE_ORASEM_COUNT_ONLY");
	
	/**
	 * Whether timeouts are handled gracefully
	 */
	private static Symbol m_symbolGracefulTimeout = Symbol.create("ORACLE_ORASEM_GRACEFUL_TIMEOUT");
	
	/**
	 * Whether strict mode is the default
	 */
	private static Symbol m_symbolStrictDefault = Symbol.create("ORACLE_ORASEM_STRICT_DEFAULT");
	
	/**
	 * Disabling query var name re-naming optimization
	 */
	private static Symbol m_symbolDisableVarRename = Symbol.create("ORACLE_ORASEM_DISABLE_VAR_RENAME");
	
	private static Symbol m_symbolRoutingStrategy = Symbol.create("ORACLE_ORASEM_ROUTING_STRATEGY");

	/**
	 * Project exact value for string literals
	 */
	private static Symbol m_symbolProjectExactValue = Symbol.create("ORACLE_ORASEM_PROJECT_EXACT_VALUE");
	
	/**
   * What cursor_sharing value to use, default to exact
   */
  private static Symbol m_symbolCursorSharing = Symbol.create("ORACLE_ORASEM_CURSOR_SHARING");
  
  /**
   * Whether we want SQL monitoring for the query
   */
  private static Symbol m_symbolUseSqlMonitor = Symbol.create("ORACLE_ORASEM_USE_SQL_MONITOR");
	
	/**
	 * set the routing strategy
	 */
	void setRoutingStrategy(String rs)
	{
		context.set(m_symbolRoutingStrategy, rs);
	}
	String getRoutingStrategy()
	{
		return context.getAsString(m_symbolRoutingStrategy);
	}
	
	void setGracefulTimeOut(boolean t) {
		context.set(m_symbolGracefulTimeout, t);
	}
	static boolean getGracefulTimeOut(Context ctxt) {
		if(ctxt.get(m_symbolGracefulTimeout)!=null)
			return Boolean.parseBoolean(ctxt.get(m_symbolGracefulTimeout).toString());
		return false;
	}
	boolean getGracefulTimeOut() {
		return getGracefulTimeOut(this.context);
	}
	
	void setTimeOut(int t) {
		context.set(m_symbolTimeout, t);
	}
	static int getTimeOut(Context ctxt) {
		if(ctxt.get(m_symbolTimeout)!=null)
			return Integer.parseInt(ctxt.get(m_symbolTimeout).toString());
		return 0;
	}
	int getTimeOut() {
		return getTimeOut(this.context);
	}
	
	void setDOP(int t) {
		context.set(m_symbolDOP, t);
	}
	int getDOP() {
		if(context.get(m_symbolDOP)!=null)
			return Integer.parseInt(context.get(m_symbolDOP).toString());
		return 1;
	}
	void setDegree(int t) {
		context.set(m_symbolDegree, t);
	}
	int getDegree() {
		if(context.get(m_symbolDegree)!=null)
			return Integer.parseInt(context.get(m_symbolDegree).toString());
		return 1;
	}
	void setQID(long t) {
		context.set(m_symbolQID, t);
	}
	long getQID() {
		if(context.get(m_symbolQID)!=null)
			return Long.parseLong(context.get(m_symbolQID).toString());
		return 0L;
	}
	static long getQID(Context ctxt) {
		if(ctxt.get(m_symbolQID)!=null)
			return Long.parseLong(ctxt.get(m_symbolQID).toString());
		return 0L;
	}
	void setStartTime(long t) {
		context.set(m_symbolStartTime, t);
	}
	static long getStartTime(Context ctxt) {
		if(ctxt.get(m_symbolStartTime)!=null)
			return Long.parseLong(ctxt.get(m_symbolStartTime).toString());
		return 0L;
	}
	void setAllowdup(boolean b) {
		context.set(m_symbolAllowDup, b);
	}
	boolean getAllowdup() {
		return context.isTrue(m_symbolAllowDup);
	}
	void setUseSqlMonitor(boolean b) {
	  context.set(m_symbolUseSqlMonitor, b);
	}
	boolean getUseSqlMonitor() {
	  return context.isTrue(m_symbolUseSqlMonitor);
	}
	long getStartTime() {
		return getStartTime(this.context);
	}
	
	void setStrictDefault(boolean b) {
		context.set(m_symbolStrictDefault, b);
	}
	boolean getStrictDefault() {
		return context.isTrue(m_symbolStrictDefault);
	}
	
	void setProjectExactValue(boolean b) {
	  context.set(m_symbolProjectExactValue, b);
	}
	boolean getProjectExactValue() {
	 return context.isTrue(m_symbolProjectExactValue); 
	}
	
	/**
	 * Default to exact
	 * @param sz
	 */
	void setCursorSharing(String sz) {
   context.set(m_symbolCursorSharing, sz);
	}
	String getCursorSharing() {
	  return context.getAsString(m_symbolCursorSharing, "exact"); 
	}
	
	void setSkipClob(boolean b) {
		context.set(m_symbolSkipClob, b);
	}
	boolean getSkipClob() {
		return context.isTrue(m_symbolSkipClob);
	}
	
	/**
	 * Specify only the count is needed for the result
	 * @param b
	 */
	void setCountOnly(boolean b) {
		context.set(m_symbolCountOnly, b);
	}
	
	/**
	 * Get whether only the result count is needed
	 * @return
	 */
	boolean getCountOnly() {
		return context.isTrue(m_symbolCountOnly);
	}
	
	void setInfOnly(boolean b) {
		context.set(m_symbolInfOnly, b);
	}
	boolean getInfOnly() {
		return context.isTrue(m_symbolInfOnly);
	}
	/**
	 * whether disable the query rewrite optimization
	 * @param b
	 */
	void setDisableRewrite(boolean b) {
		context.set(m_symbolDisableRewrite, b);
	}
	
	/**
	 * Get whether query rewrite is disabled
	 * @return
	 */
	boolean getDisableRewrite() {
		return context.isTrue(m_symbolDisableRewrite);
	}
	/**
	 * whether disable the query transform optimization
	 * @param b
	 */
	void setDisableQueryTransformation(boolean b) {
		context.set(m_symbolDisableQryTrans, b);
	}
	
	/**
	 * Get whether the query transform optimization is disabled
	 * @return
	 */
	boolean getDisableQueryTransformation() {
		return context.isTrue(m_symbolDisableQryTrans);
	}
	
	/**
	 * set whether disable the query var renaming optimization
	 * @param b
	 */
	void setDisableVarRename(boolean b) {
		context.set(m_symbolDisableVarRename, b);
	}
	
	boolean getDisableVarRename() {
		return context.isTrue(m_symbolDisableVarRename);
	}
	
	void setPlainSqlHappened(boolean b) {
		context.set(m_symbolPlainSqlHappened, b);
	}
	boolean getPlainSqlHappened() {
		return context.isTrue(m_symbolPlainSqlHappened);
	}
	
	void setDisablePlainSqlOpt(boolean b)
	{
	  context.set(m_symbolDisablePlainSQL, b);
	}
	boolean getDisablePlainSqlOpt()
	{
	  return context.isTrue(m_symbolDisablePlainSQL);
	}
	
	/**
	 * Instruct to use Jena for query evaluation.
	 * @param b
	 */
	void setUseJenaExecutor(boolean b) {
		context.set(m_symbolJenaExecutor, b);
	}
	boolean getUseJenaExecutor() {
		return context.isTrue(m_symbolJenaExecutor);
	}
	
  /**
   * Default is 1000
   * @param t
   */
  void setFetchSize(int t) {
    context.set(m_symbolFetchSize, t);
  }
	static int getFetchSize(Context ctxt) {
		if(ctxt.get(m_symbolFetchSize)!=null)
		{
			try
			{
				int fetchSize = Integer.parseInt(ctxt.get(m_symbolFetchSize).toString());
				return fetchSize;
			}
			catch(Exception e)
			{
				return 1000;
			}
		}
    return 1000;
	}
	int getFetchSize()
	{
		return getFetchSize(this.context);
	}
	/**
   * JDBC fetch size used for query results
   */
  private static Symbol m_symbolFetchSize = Symbol.create("ORACLE_ORASEM_SYMBOL_FETCH_SIZE"); 
}
