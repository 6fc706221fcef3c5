package oracle.spatial.rdf.client.jena;

import java.util.HashMap;
import java.util.Map;

import org.apache.jena.graph.Node;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.graph.NodeTransform;

/**
 * This class return a copy of a Node with Var renamed if it is a Var and skip
 * otherwise. Each time it is called to apply a Node, it will return the same
 * Var instance if it has applied to that Var before - thus making sure no Vars
 * are duplicated in the Graph.
 */
public class OracleVarRenameTransform
 implements NodeTransform
{
	static SimpleLog ms_log = SimpleLog.getLog(OracleVarRenameTransform.class);
	/**
	 * One alias per distinct Var for the life of this instance. Repeated calls return the same
	 * alias object, so a variable is renamed the same way everywhere.
	 */
	private final Map<Var, Var> mapAliases = new HashMap<Var, Var>();

	private ReservedKeywordHandler m_rkh = null;
	
	private OracleVarRenameTransform(ReservedKeywordHandler rkh)
	{
		m_rkh = rkh;
	}
	
	public static OracleVarRenameTransform getInstance(ReservedKeywordHandler rkh)
	{
		return new OracleVarRenameTransform(rkh);
	}
	
	@Override
	public Node apply(Node node)
	{
		if (!Var.isVar(node))
		{
			// Non-variable nodes are returned unchanged.
			return node;
		}
		Var var = (Var) node;
		Var alias = mapAliases.get(var);
		if (alias != null)
		{
			return alias;
		}
		// The new name comes from the reserved-keyword handler, so the renamed variable can be
		// used in SQL.
		alias = Var.alloc(m_rkh.mapToSQLSafeName(var.getVarName()));
		mapAliases.put(var, alias);
		return alias;
	}
}
