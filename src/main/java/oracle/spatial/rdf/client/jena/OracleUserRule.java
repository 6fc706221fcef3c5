/*
 * Holds one user rule: a name, an optional body of triples, a head triple and an optional filter
 * string. Instances come only from createInstance, which checks that the trimmed name is non-empty
 * and the head is non-null, and throws JenaException otherwise.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Triple;
import org.apache.jena.shared.JenaException;

public class OracleUserRule 
{
	static SimpleLog ms_log = SimpleLog.getLog( OracleUserRule.class );
	
	/** Rule name */
	private String rulename = null;
  
  	/** Rule body */
	private Triple[] rulebody = null;
  
  	/** Rule head */
	private Triple rulehead = null;
  
  	/** Rule filter */
	private String filter = null;
	
	private OracleUserRule(String name, Triple[] body, Triple head)
	{
		this( name, body, head, null );
	}
	private OracleUserRule(String name, Triple[] body, Triple head, String filter)
	{
    	if ((name == null) || name.trim().length() == 0)
    	{
    		throw new JenaException("OracleUserRule: rule name cannot be null or empty");
    	}
      
    	if (head == null)
    	{
    		throw new JenaException("OracleUserRule: rule head cannot be null");
    	}
    		
    	rulename = name.trim();
    	// The body array is copied here and again on each getRuleBody call, so callers cannot
    	// change the stored array, though the Triple objects are shared.
    	rulebody = cloneRuleBody(body);
    	rulehead = head;
    	this.filter = filter;
  	}
	
	public static OracleUserRule createInstance(String name, Triple[] body, Triple head)
	{
		return createInstance( name, body, head, null );
	}
	public static OracleUserRule createInstance(String name, Triple[] body, Triple head, String filter)
	{
		return new OracleUserRule(name, body, head, filter);
	}

	static Triple[] cloneRuleBody(Triple[] tm)
  	{
	    // A null body stays null rather than becoming an empty array.
	    if (tm == null)
    	{
    		return null;
    	}
    
		Triple[] tmCopy = new Triple[tm.length];
		for (int idx = 0; idx < tm.length; idx++)
		{
			tmCopy[idx] = tm[idx];
		}
    
	    return tmCopy;
  	}

	public Triple[] getRuleBody()
 	{
    	return cloneRuleBody(this.rulebody);
 	}

	public String getRuleFilter()
	{
			return this.filter;
	}
	public Triple getRuleHead()
	{
		return this.rulehead;
	}

	public String getRuleName()
	{		
		return this.rulename;
	}
  
  	
  	@Override
  	public String toString()
  	{
	    StringBuffer sb = new StringBuffer();
	    sb.append("Rule: ").append(this.rulename).append(" [ ");
	    
	    if (this.rulebody != null)
	    {
	    	for (int idx = 0; idx < this.rulebody.length; idx++)
	    	{
		        sb.append("(").append(this.rulebody[idx].toString()).append(") ");
		    }
	    }
	    
	    sb.append("==> ").append(this.rulehead.toString());
	    // A rule without a filter prints as "filter(null)".
	    sb.append("  filter(").append(this.filter).append(")");
	    sb.append("]");
	    return sb.toString();
  	}
}
