/*
 * Defines a closed set of query option constants, each identified by an int id, and predicates
 * telling whether an option permits incomplete, invalid or duplicate results. Equality and hashing
 * use only the id.
 */
package oracle.spatial.rdf.client.jena;

public class QueryOptions {
    static SimpleLog ms_log = SimpleLog.getLog(QueryOptions.class);
    private int id;
    /**
     * Private, so only the constants declared below are created here.
     */
    private QueryOptions(int id)
    {
        this.id = id;
    }
    
    /**
     * Called by equals(Object); two options are equal exactly when their ids match.
     */
    public boolean equals(QueryOptions qo){
        if(qo == null) return false;
        return this.id == qo.id;
    }
    
    public int hashCode() {
       return id;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj instanceof QueryOptions) return equals((QueryOptions) obj);
        return false;
    }

    public static final QueryOptions ALLOW_QUERY_INVALID = new QueryOptions(1988);
    public static final QueryOptions ALLOW_QUERY_INCOMPLETE = new QueryOptions(1989);
    public static final QueryOptions QUERY_VALID_ONLY = new QueryOptions(1990);
    public static final QueryOptions ALLOW_QUERY_INVALID_AND_DUP = new QueryOptions(1991);
    public static final QueryOptions ALLOW_QUERY_INCOMPLETE_AND_DUP = new QueryOptions(1992);
    public static final QueryOptions ALLOW_QUERY_VALID_AND_DUP  = new QueryOptions(1993);
    public static final QueryOptions DEFAULT = QueryOptions.QUERY_VALID_ONLY;
    
    
    public boolean allowQueryIncomplete()
    {
        // Options allowing invalid results also count as allowing incomplete ones:
        // ALLOW_QUERY_INVALID (1988) returns true, while QUERY_VALID_ONLY (1990) returns false.
        return ALLOW_QUERY_INVALID.equals(this) | ALLOW_QUERY_INCOMPLETE.equals(this) |
            ALLOW_QUERY_INVALID_AND_DUP.equals(this) | ALLOW_QUERY_INCOMPLETE_AND_DUP.equals(this) ;
    }

    public boolean allowQueryInvalid()
    {
        return ALLOW_QUERY_INVALID.equals(this) | ALLOW_QUERY_INVALID_AND_DUP.equals(this);
    }
    
    /**
     * Only the three _AND_DUP options return true, so DEFAULT does not allow duplicates.
     */
    public boolean allowDuplicate() {
        return ALLOW_QUERY_VALID_AND_DUP.equals(this) | 
            ALLOW_QUERY_INCOMPLETE_AND_DUP.equals(this) | 
            ALLOW_QUERY_INVALID_AND_DUP.equals(this) ;
    }
}
