package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * This class is used by <code>OracleGraph</code> and <code>DatasetGraphOracleSem</code> to issue high level Model operations while delegating to the 
 * associated Model object.
 */
public abstract class OracleModel {
 


	/**
	 * Returns the Oracle connection holder this model delegates to.
	 */
	public abstract  Oracle getOracle() ;

	

	/**
	 * 
	 * @return the attachment
	 */
	public abstract  Attachment getAttachment();

	public abstract String getModelName();

	public abstract String getApplicationTableName();

	/**
	 * Package-private, so only code in this package reads the column and index names used for the
	 * application table index.
	 */
	abstract String getApplicationTableColumnName();
	
	abstract  String getApplicationTableIndexName();
	
	/**
	 * 
	 * @return the current rulebase Entailment name
	 */
	abstract  String getEntailmentName() ;
	
	/**
     * Deletes the Inference Table associated with this graph from the database, as well as all the rule indices if any.
     * @throws SQLException if the inference tables of rule indices are not deleted
     */
	public abstract void deleteInference() throws SQLException;

	/**
	 * 
	 * @return the intern model id from Oracle repository
	 */
	public abstract int getModelID();


	/**
	 * Must run before getModelID and hasValidModelId can report the model id.
	 */
	public abstract void retrieveModelId() throws SQLException;

	

	/**
	 * Check if virtual model already exist and create it if it does not.
	 * No operation if the model is already a virtual model.
	 *  
	 * @throws SQLException
	 */
	abstract  String createVirtualModelIfAbsent() throws SQLException;
	
    /**
     * Read together with hasVirtualModel; createVirtualModelIfAbsent also returns a name.
     */
    public abstract  String getVMName();
	
	public abstract  boolean hasVirtualModel() ;


	/**
	 * @return true if writing to the model is disallowed
	 */
	public abstract boolean isReadOnly();

	
	/**
	 * The one-argument overload names the column to index explicitly.
	 */
	public abstract void createApplicationTableIndex() throws SQLException;
	
	/**
	 * @param szColumnName
	 * @throws SQLException
	 */
	public abstract void createApplicationTableIndex(String szColumnName) throws SQLException;
	
	/**
	 * Drop the application table index used by the model.
	 * Do nothing if the application table index is null.
	 * @throws SQLException
	 */
	public abstract void dropApplicationTableIndex() throws SQLException;
	
	/**
	 * Check if the underlying Oracle model is still present in the repository.
	 * @return true if the model is present.
	 * @throws SQLException
	 */
	abstract boolean isValidModel() throws SQLException;
	
	abstract boolean hasValidModelId();

	public abstract void dropTables() throws SQLException;
	/**
	 * 
	 * @param erase
	 * @throws SQLException
	 */
	public abstract void createTables(boolean erase) throws SQLException;

}
