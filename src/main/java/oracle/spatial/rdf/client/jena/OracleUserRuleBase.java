package oracle.spatial.rdf.client.jena;

import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.rdf.server.parser.sparql.ASTInput;
import oracle.spatial.rdf.server.parser.sparql.ASTTripleAtom;
import oracle.spatial.rdf.server.parser.sparql.ParseException;
import oracle.spatial.rdf.server.parser.sparql.sparqlParse;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.shared.JenaException;

/**
 * 
 * JENA provider specific class.
 *
 */
public class OracleUserRuleBase {

	/**
	 * Shared by all instances; debug calls are guarded with isDebugEnabled where the message is
	 * built by string concatenation.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(OracleUserRuleBase.class);
	/**
	 * Public constant that no method of this class reads.
	 */
	public static final int 	ADDREM = 0;

	//A valid oracle instance
	private Oracle oracle = null;

	//Rule base name
	private String rulebaseName = null;

	// Privilege to the rule base
	private boolean bSelect = false;
	private boolean bInsert = false;
	private boolean bDelete = false;
	private boolean bUpdate = false;
	/**
	 * True once the rule base is known to exist, either created here or reported by the privileges
	 * or by the create call. Every public instance method checks it first, and dropRuleBase clears
	 * it.
	 */
	private boolean bExist = false;

	// the current session has all the privileges or not
	private boolean bWritable = false;

	//Add rule statement
	private OraclePreparedStatement addRuleStmt = null;

	// Delete a particular rule
	private OraclePreparedStatement deleteRuleStmt = null;

	private OracleTranslator translator = new OracleTranslator();

	// statement to list all the selectable RDFR_ views (user created rule bases)
	private static final String STMT_GET_ALL_SELECTABLE_RB =
		"select substr(table_name,6) from all_tab_privs where table_name like 'RDFR_%' "+
		" and PRIVILEGE='SELECT' "+ // to itemize the view only once
		" and table_schema='MDSYS' order by table_name";

	
	
	/**
	 * Instance form of the static lookup below, run through this rule base's own Oracle instance.
	 */
	public List getAllRuleBaseNames()
		throws SQLException
	{
		return getAllRuleBaseNames(oracle);
	}
	
	/**
	 * Get all the rule base names selectable by the session user
	      except system defined rule bases, e.g. OWLPRIME, OWLSIF, RDFS++, RDF, RDFS.
	 */
	public static List<String> getAllRuleBaseNames(Oracle oracle)
		throws SQLException
	{
		if (oracle == null)
		{
			throw new JenaException("getAllRuleBaseNames: must have a valid Oracle instance");
		}
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();
		try
		{
			rs = oracle.executeQuery(STMT_GET_ALL_SELECTABLE_RB);
			while(rs.next())
			{
				String viewName = rs.getString(1);
				ms_log.debug("getAllRuleBaseNames: viewName = ", viewName);
				// These built-in names can show up in the view list; they are skipped so that only
				// user rule bases are returned.
				if ("OWLPRIME".equalsIgnoreCase(viewName) || 
					"OWLSIF".equalsIgnoreCase(viewName) ||
					"RDFS++".equalsIgnoreCase(viewName) || 
					"RDF".equalsIgnoreCase(viewName) ||
					"RDFS".equalsIgnoreCase(viewName))
				{
					continue;
				}
				list.add(viewName);
			}
		}
		finally
		{
			if (rs != null)
			{
				// Closing the statement also closes its result set.
				rs.getStatement().close();
			}
		}
		return list;
	}

	//Constructor
	private OracleUserRuleBase(Oracle oracle, String name)
		throws CannotReadRulebaseException, SQLException
	{
		if (name == null || name.trim().length()==0)
		{
			throw new JenaException("OracleUserRuleBase: rulebase name cannot be null or empty");
		}

		rulebaseName = name.trim().toUpperCase();

		// reject system-defined rule base names
		if ("RDFS".equalsIgnoreCase(rulebaseName) || 
			"RDFS++".equalsIgnoreCase(rulebaseName) ||
			"SKOS".equalsIgnoreCase(rulebaseName) || 
			"OWLPRIME".equalsIgnoreCase(rulebaseName) || 
			"OWLSIF".equalsIgnoreCase(rulebaseName))
		{
			throw new JenaException("OracleUserRuleBase: rulebase name cannot be one of the system-defined rulebase names");
		}

		if (oracle == null)
		{
			throw new JenaException("OracleUserRule: must have a valid Oracle instance");
		}
		this.oracle = oracle;

		// find the privileges the current session user holds on the rulebase view
		ResultSet rs = null;
		try
		{
			rs = oracle.executeQueryWithArg(
				"select PRIVILEGE from " +
				"all_tab_privs where table_name=dbms_assert.qualified_sql_name(?) " +
				" and table_schema='MDSYS'", "RDFR_"+ rulebaseName);

			// A user may hold several grants, so each row ORs one privilege into its flag.
			while(rs.next())
			{
				// record the privilege to the rule base.
				String priv = rs.getString(1);
				ms_log.debug("OracleUserRuleBase: priv = ", priv);
				bSelect |= "SELECT".equals(priv);
				bInsert |= "INSERT".equals(priv);
				bDelete |= "DELETE".equals(priv);
				bUpdate |= "UPDATE".equals(priv);
			}
			// if no privilege is returned for the session user, it is possible that the rule base does not 
			// exist so we try to create one. If this fails and the rule base does not exist, we stop.
			if (ms_log.isDebugEnabled())
			{
				ms_log.debug("OracleUserRuleBase: bSelect = " + (bSelect?"true":"false"));
				ms_log.debug("OracleUserRuleBase: bInsert = " + (bInsert?"true":"false"));
				ms_log.debug("OracleUserRuleBase: bDelete = " + (bDelete?"true":"false"));
				ms_log.debug("OracleUserRuleBase: bUpdate = " + (bUpdate?"true":"false"));
			}
			// No grants at all means either no rule base or no access. Creating it tells the two
			// cases apart: success makes this user the creator, and a failure with the "already
			// exists" code means it exists but is not readable.
			if (!(bSelect || bInsert || bDelete || bUpdate))
			{
				try
				{
					//Create the rule base
					oracle.executeCall("BEGIN SDO_RDF_INFERENCE.CREATE_RULEBASE(?); END;", rulebaseName);
					bExist = true;
					// The creator has all rights to the rule base
					bSelect = true;
					bInsert = true;
					bDelete = true;
					bUpdate = true;
				}
				catch (SQLException sqle)
				{
					// 1. The rulebase could exist but not accessible to this session user.
					// 2. Cannot create rulebase for other reasons.

					// in Oracle 10gR2 an existing rule base is reported with error code 20000
					if (oracle.isVer10gR2())
					{
						if (sqle.getErrorCode()==20000)
						{
							bExist = true;
						}
					}
					else
					{
						// otherwise an existing rule base is reported with error code 55325
						if (sqle.getErrorCode() == 55325)
						{
							bExist = true;
						}
					}
					
					if (!bExist)
					{
						ms_log.error("OracleUserRuleBase: cannot create a rulebase " + rulebaseName);
						throw new JenaException(sqle);
					}
				}
			}
			else
			{
				// The rulebase views could be owned or granted. Thus, we can assume the rule base exists.
				bExist = true;
			}
			// An existing rule base without SELECT cannot be used at all, so construction fails
			// instead of returning an unusable object.
			if (bExist && !bSelect)
			{
				throw new CannotReadRulebaseException("The rulebase exists. However, this user does not have select privilege");
			}
			bWritable = bExist & bSelect & bInsert & bDelete & bUpdate;
			ms_log.debug("OracleUserRuleBase: bWritable = ", bWritable?"true":"false");

			// The rule base name is concatenated into the SQL text, so it must already hold the
			// trimmed, upper-cased form checked above.
			if (bWritable)
			{
				addRuleStmt = (OraclePreparedStatement)(oracle.getConnection().prepareStatement(
						"INSERT INTO MDSYS.RDFR_" + rulebaseName +
						" (rule_name, antecedents, consequents, filter) VALUES(?, ?, ?, ?)"));
				deleteRuleStmt = (OraclePreparedStatement)(oracle.getConnection().prepareStatement(
						"DELETE FROM MDSYS.RDFR_" + rulebaseName +" where rule_name = ?"));
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.getStatement().close();
			}
		}
	}

	//Instance factory method
	/**
	 * A static method to create a factory object for this class.
	 * @param oracle - a valid Oracle instance
	 * @param name - rule base name
	 * @return an instance of this class
	 * @throws CannotReadRulebaseException, SQLException
	 */
	public static OracleUserRuleBase createInstance(Oracle oracle, String name)
		throws CannotReadRulebaseException, SQLException
	{
		return new OracleUserRuleBase(oracle, name);
	}

	//Add a rule
	/**
	 * Add a single user rule to this rule base. The current session user must
	   have write privileges on this rule base.
	 * @param our - a OracleUserRule object
	 * @throws CannotWriteRulebaseException
	 * @throws SQLException
	 */
	public void addRule(OracleUserRule our)
		throws SQLException, RuleAlreadyExistsException
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		if (ms_log.isDebugEnabled())
		{
			ms_log.debug("addRule: start with oracle user rule = ", our.toString());
		}
		if (!bWritable)
		{
			throw new CannotWriteRulebaseException(
				"addRule: the current session user cannot write "+
				" into the rulebase based on the privilege check done at the constructor");
		}

		// start
		try
		{
			addRuleStmt.setString(1, our.getRuleName());
			Triple[] tms = our.getRuleBody();
			StringBuffer sb = new StringBuffer();
			if (tms != null)
			{
				for (int idx = 0; idx < tms.length; idx++)
				{
					Triple tpl = tms[idx];
					sb.append("(");
					sb.append(translator.encode(tpl.getSubject(), 0)).append(" ");
					sb.append(translator.encode(tpl.getPredicate(), 0)).append(" ");
					sb.append(translator.encode(tpl.getObject(), 0));
					sb.append(")");
				}
			}

			String szRuleBody = sb.toString();
			ms_log.debug("addRule: rule body = ", szRuleBody);

			StringBuffer sbHead = new StringBuffer();
			// Only one head triple is stored. getAllRules reads back only the first triple of the
			// consequents.
			Triple tpl = our.getRuleHead();
			sbHead.append("(");
			sbHead.append(translator.encode(tpl.getSubject(), 0)).append(" ");
			sbHead.append(translator.encode(tpl.getPredicate(), 0)).append(" ");
			sbHead.append(translator.encode(tpl.getObject(), 0));
			sbHead.append(")");

			String szRuleHead = sbHead.toString();
			ms_log.debug("addRule: rule head = ", szRuleHead);

			addRuleStmt.setString(2, szRuleBody);
			addRuleStmt.setString(3, szRuleHead);
			addRuleStmt.setString(4, our.getRuleFilter());

			addRuleStmt.execute();
		}
		catch(SQLException sqle)
		{
			// rule name exists in the rulebase already
			if (sqle.getErrorCode() == 1)
			{
				throw new RuleAlreadyExistsException(
					"addRule: rule name "+our.getRuleName()+" exists already in this rulebase");
			}
			throw sqle;
		}
		finally
		{
		}
		ms_log.debug("addRule: done");
	}

	//Remove a rule
	/**
	 * Remove a single user rule from this rule base. The current session user
	 * must have write privileges on this rule base.
	 * @param our - a OracleUserRule object
	 * @throws CannotWriteRulebaseException
	 * @throws CannotFindRuleException
	 * @throws SQLException
	 */
	public void removeRule(OracleUserRule our)
		throws CannotWriteRulebaseException, CannotFindRuleException, SQLException
	{
		removeRule(our.getRuleName());
	}

	/**
	 * Remove a single user rule from this rule base. The current session user
	 * must have write privileges on this rule base.
	 * SQL exceptions are not thrown.
	 * @param name - rule name
	 */

	public void quitelyRemoveRule(String name)
	{
		// Misspelled alias kept as a public method; it only forwards to quietlyRemoveRule.
		quietlyRemoveRule(name);
	}

	/**
	 * Remove a single user rule from this rule base. The current session user
	 * must have write privileges on this rule base.
	 * SQL exceptions are not thrown.
	 * @param name - rule name
	 */

	public void quietlyRemoveRule(String name)
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		try
		{
			removeRule(name);
		}
		catch(SQLException ex)
		{// ignored
		}
	}

	//Remove a rule
	/**
	 * Remove a single user rule from this rule base. The current session user
	 * must have write privileges on this rule base.
	 * @param name - rule name
	 * @throws CannotWriteRulebaseException
	 * @throws CannotFindRuleException
	 * @throws SQLException
	 */
	public void removeRule(String name)
		throws CannotWriteRulebaseException, CannotFindRuleException, SQLException
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		ms_log.debug("removeRule: start with oracle user rule = ", name);
		if (!bWritable)
		{
			throw new CannotWriteRulebaseException(
				"removeRule: the current session user cannot delete "+
				" rules from the rulebase based on the privilege check done at the constructor");
		}
		// The name is trimmed and upper-cased before matching, so " rule1 " deletes RULE1.
		deleteRuleStmt.setString(1, name.trim().toUpperCase());
		deleteRuleStmt.execute();
		// An update count of zero means no row had that name.
		if (deleteRuleStmt.getUpdateCount() == 0)
		{
			throw new CannotFindRuleException("removeRule: rule with name '"+name+"' does not exist");
		}
	}

	//Remove all rules
	/**
	 * Remove all user rules from this rule base. The session user must have
	 * write privileges on this rule base.
	 * @throws CannotWriteRulebaseException
	 * @throws SQLException
	 */
	public void removeAllRules()
		throws SQLException
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		if (!bWritable)
		{
			throw new CannotWriteRulebaseException(
				"removeRule: the current session user cannot delete "+
				" rules from the rulebase based on the privilege check done at the constructor");
		}
		// Deletes every row of the rule base view but keeps the rule base itself.
		oracle.executeUpdate("DELETE FROM MDSYS.RDFR_" + rulebaseName);
	}

	//Drop the rule base
	/**
	 * Drop this rule base from the system.
	 * @throws SQLException
	 */
	public void dropRuleBase()
		throws SQLException
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		dropRuleBase(oracle, rulebaseName);
		bExist = false;
		bWritable = false;
		bSelect = false;
		bInsert = false;
		bDelete = false;
		bUpdate = false;
	}

	// drop a rule base.
	public static void dropRuleBase(Oracle oracle, String name)
		throws SQLException
	{
		// validate the rule base name.
		if (name == null || name.trim().length()==0)
		{
			throw new JenaException("dropRuleBase: rulebase name cannot be null or empty");
		}

		// reject system-defined rule base names
		if ("RDF".equalsIgnoreCase(name) || 
			"RDFS".equalsIgnoreCase(name) ||
			"RDFS++".equalsIgnoreCase(name) || 
			"OWLPRIME".equalsIgnoreCase(name) ||
			"OWLSIF".equalsIgnoreCase(name))
		{
			throw new JenaException("dropRuleBase: rulebase name cannot be one of the system-defined rulebase names");
		}

		if (oracle == null)
		{
			throw new JenaException("dropRuleBase: must have a valid Oracle instance");
		}

		// okay to drop the rule base.
		String rulebaseName = name.trim().toUpperCase();
		oracle.executeCall("BEGIN SDO_RDF_INFERENCE.DROP_RULEBASE(?); END;", rulebaseName);
	}

	//Iterate over all rules
	/**
	 * Get all rules out
	 * @return an iterator over a list of rules
	 * @throws SQLException
	 */
	public Iterator getAllRules()
		throws SQLException
	{
		if (!bExist)
		{
			throw new JenaException("Rule base does not exist. No operation allowed.");
		}
		List<OracleUserRule> listRules = new ArrayList<OracleUserRule>();
		ResultSet rset = null;
		String name = null;
		String ante = null;
		String cons = null;
		String filt = null;
		try
		{
			rset	= oracle.executeQuery("SELECT "+
					" rule_name, antecedents, consequents, filter FROM MDSYS.RDFR_" + rulebaseName);
			while(rset.next())
			{
				name = rset.getString(1);
				ante = rset.getString(2);
				cons = rset.getString(3);
				filt = rset.getString(4);
				if (ms_log.isDebugEnabled())
				{
					ms_log.debug("getAllRules: name = ", name);
					ms_log.debug("getAllRules: antecedents = ", ante);
					ms_log.debug("getAllRules: consequents = ", cons);
					ms_log.debug("getAllRules: filter = ", filt);
				}
				Triple[] triplesForAnt = null;
				// Empty or null antecedents give a rule with a null body.
				if (ante != null && ante.trim().length()>0)
				{
					// The antecedent text is parsed with the SPARQL parser. Each element of
					// getTriples() is an ASTTripleAtom[] of subject, predicate and object.
					sparqlParse parser = new sparqlParse((Reader)null);
					ASTInput antTree = parser.parse(ante, null);
					Vector vec = antTree.getTriples();
					Node node = null;
					triplesForAnt = new Triple[vec.size()];
					for (int idx = 0; idx < vec.size(); idx++)
					{
						triplesForAnt[idx] = convertToTriple((ASTTripleAtom[])vec.elementAt(idx));
						if (ms_log.isDebugEnabled())
						{
							ms_log.debug("getAllRules: triple in body = "+triplesForAnt[idx]);
						}
					}
				}

				Triple tripleHead = null;
				if (cons != null && cons.trim().length()>0)
				{
					sparqlParse parser = new sparqlParse((Reader)null);
					ASTInput consTree = parser.parse(cons, null);
					Vector vecCons = consTree.getTriples();
					// Only the first consequent triple becomes the rule head.
					tripleHead = convertToTriple((ASTTripleAtom[])vecCons.elementAt(0));
				}
				if (ms_log.isDebugEnabled())
				{
					ms_log.debug("getAllRules: triple in head = "+tripleHead);
				}
				listRules.add(OracleUserRule.createInstance(name, triplesForAnt, tripleHead, filt));
			}
		}
		catch(ParseException pe)
		{
			// Any parse failure aborts the whole listing and reports the rule that failed.
			throw new JenaException("getAllRules: rule with name "+name+
				" ante = "+ante+", cons = " + cons+ " cannot be parsed");
		}
		finally
		{
			if (rset != null)
			{
				rset.getStatement().close();
			}
		}
		return listRules.iterator();
	}

	// convert the internal representation of an element (ASTTripleAtom[]) to a Jena Triple
	private Triple convertToTriple(ASTTripleAtom[] objs)
		throws SQLException
	{
		Node sub = null;
		Node pre = null;
		Node obj = null;

		Node node = null;
		for (int i = 0; i < 3; i++)
		{
			ASTTripleAtom atom = objs[i];
			if (ms_log.isDebugEnabled())
			{
				ms_log.debug("convertToTriple: atom = "+atom.toString());
			}
			// atom types: 0 variable, 1 URI, 2-6 literals
			if (atom.type == 0)
			{
				node = NodeFactory.createVariable(atom.name);
			}
			else if (atom.type == 1)
			{
				node = OracleUtils.createUriNode(atom.name, translator);
			}
			else if (atom.type == 2 ||
					 atom.type == 3 ||
					 atom.type == 4 ||
					 atom.type == 5 ||
					 atom.type == 6)
			{
				// Literals carry their datatype and language from the parsed atom; no CLOB value
				// is passed.
				node = OracleUtils.createLiteralNode(atom.name, atom.litType, atom.litLang, (Clob)null, translator);
			}
			if (i == 0)
			{
				sub = node;
			}
			if (i == 1)
			{
				pre = node;
			}
			if (i == 2)
			{
				obj = node;
			}
		}
		return Triple.create(sub, pre, obj);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append("Rulebase name = ").append(rulebaseName);
			// Runs a query against the database each time it is called. An SQLException is
			// rethrown as JenaException.
			Iterator it = getAllRules();

			while(it.hasNext())
			{
				sb.append("\n rule = " + it.next());
			}
		}
		catch(SQLException sqle)
		{
			throw new JenaException(sqle);
		}
		return sb.toString();
	}
}
