/*
 * Keeps a Jena prefix mapping whose entries are mirrored in a two-column database table of prefix
 * and namespace. The first constructor loads existing rows into the in-memory map through
 * ensureInitialized. setNsPrefix and removeNsPrefix first rewrite the table row and then update
 * memory, while every lookup is answered from memory alone. createTable and dropTable manage the
 * table itself and treat an already existing or already missing table as normal.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.shared.impl.PrefixMappingImpl;

/**
 * OraclePrefixMapping is a persistent PrefixMapping object.
 * It stores its set prefixes in a database table. 
 *
 * @see PrefixMappingImpl
 */

public class OraclePrefixMapping extends PrefixMappingImpl {
	
	static SimpleLog ms_log = SimpleLog.getLog(OraclePrefixMapping.class);

	/**
	 * Oracle error codes that createTable and dropTable treat as expected: the table name is
	 * already taken, or the table is not there.
	 */
	private static final int ORA_NAME_IN_USE_BY_EXISTING_OBJECT = 955;
	private static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;
	
    private Oracle oracle;
    private String tableName;

    /** 
     Constructs an OraclePrefix which mirrors the contents of the table whose
     name is tableName (the name should be unquoted).
    */
    OraclePrefixMapping( Oracle oracle, String table ) { 
        this.oracle = oracle; 
        tableName = table;
        ensureInitialized();
    }
    
    /** Constructs OraclePrefixMapping, sharing the table name of "opm".
     * 
     * @param opm
     */
    OraclePrefixMapping( Oracle oracle, OraclePrefixMapping opm )
    {
    	// With a null source the object keeps no connection and no table name, and this
    	// constructor never loads rows.
    	if (opm == null) {
    		return;
    	}
    	this.oracle=oracle;
    	this.tableName=opm.getTableName();
    }

    public String getTableName()
    { 
    	return tableName; 
    }

    /** Create the namespace table in this database.
    */
    void createTable()
    {
        try
        { oracle.executeUpdate( "CREATE TABLE " + tableName + "( prefix VARCHAR2(50), namespace VARCHAR2(4000))" ); }
        catch (SQLException ex)
        {
            if (ex.getErrorCode() == ORA_NAME_IN_USE_BY_EXISTING_OBJECT) 
            {
               ms_log.debug("Namespace table already exists: " + tableName, ex);
            }
            else
            {
               ms_log.warn("Could not create namespace table " + tableName, ex);
            }
        }
    }

    /** Delete the namespace table from this database (if it exists).
    */
    void dropTable()
    {
        try { oracle.executeUpdate( "DROP TABLE " + tableName ); } 
        catch (SQLException ex) { if (ex.getErrorCode() != TABLE_OR_VIEW_DOES_NOT_EXIST) { ms_log.warn("Could not drop namespace table " + tableName, ex); } }
    }

    void ensureInitialized()
   	{
    	ms_log.debug("ensureInitialized: start");
       	ResultSet rs = null;
       	
   		try
       	{
   			// Rows are copied with super.set so loading does not write them back to the table; a
   			// failed query, such as on a missing table, is only logged and leaves the map empty.
   			rs = oracle.executeQuery( "SELECT * from " + tableName );
   			while( rs.next() )
   			{
   				String prefix = rs.getString( 1 );
   				// Oracle stores an empty VARCHAR2 as NULL, so the default-namespace prefix comes
   				// back null and is restored to the empty string.
   				if( prefix == null ) {
   					prefix = "";
   				}
      			String namespace = rs.getString( 2 );
      			super.set( prefix, namespace );
       			if (ms_log.isDebugEnabled())
       			{
       				ms_log.debug("ensureInitialized: set prefix="+prefix+" => "+namespace);
       			}       		}
   		}
   		catch( SQLException ex )
   		{ 
   			ms_log.debug( "Could not initialize namespace prefixes from database table (probably does not exist)", tableName );
   		}
        finally
        {
    		if (rs != null)
    		{
    			try { 
    				rs.close(); 
    			} 
    			catch (Exception e) { 
    			} 
    		}
         }

   		ms_log.debug("ensureInitialized: done");
   	}
          
    /**
     * These lookups read only the in-memory map filled at construction and by later set calls,
     * never the table.
     */
    public Map getNsPrefixMap() {
          return super.getNsPrefixMap();
    }

    public String getNsPrefixURI( String prefix) {
          return super.getNsPrefixURI(prefix);
    }

    public String getNsURIPrefix(String uri) {
          return super.getNsURIPrefix(uri);
    }
    
    /**
     * Remove any mapping for the given prefix.
     */
    public PrefixMapping removeNsPrefix(String prefix) {
            // A null namespace makes setNamespacePrefix delete the row without inserting; if that
            // fails the in-memory entry is still removed.
            try { setNamespacePrefix(prefix, null); }
            catch (SQLException ex) { ms_log.warn( "Could not remove namespace prefix " + prefix, ex );}
            super.removeNsPrefix(prefix);
            return this;
    }


    private synchronized void setNamespacePrefix( String prefix, String namespace ) throws SQLException
    {
		// Both statements run as autonomous transactions that commit at once, independent of any
		// open transaction on the connection. The nvl calls map a null on either side to the same
		// placeholder, so a null prefix matches rows stored with a null prefix; deleting first
		// replaces an earlier row for the prefix rather than adding a second one.
		oracle.executeSQL( "declare pragma autonomous_transaction; begin " 
		                                    + "DELETE from " + tableName + " where nvl(prefix,' 1: ')=nvl(?, ' 1: '); commit; end;", 
		                                    prefix );
		if (namespace != null) 
		{
	        oracle.executeSQL( "declare pragma autonomous_transaction; begin INSERT INTO " + tableName + " VALUES(?,?); commit; end; ",
	                                    prefix, namespace );
		}
    }

    /**
     * Update this PrefixMapping to map the prefix to the uri. 
     * If prefix is "", map becomes the document default.
     */
    public PrefixMapping setNsPrefix(String prefix, String uri) {
         // The table write comes first and its failure is only logged, so memory and table can
         // differ after an error.
         try { setNamespacePrefix(prefix, uri); } 
         catch (SQLException ex) { ms_log.warn ( "Could not set namespace prefix " + prefix, ex); }
         super.setNsPrefix(prefix, uri);
         return this;
    }

}
