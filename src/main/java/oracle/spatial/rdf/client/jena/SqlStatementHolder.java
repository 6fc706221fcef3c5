/*
 * Exposes a settable JDBC Statement together with an interrupted flag the holder reports.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Statement;

public interface SqlStatementHolder {
	
	public Statement getStatement();
	public void setStatement( final Statement i_statement );
	
	public boolean isInterrupted();

}
