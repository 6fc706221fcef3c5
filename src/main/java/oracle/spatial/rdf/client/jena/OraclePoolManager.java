package oracle.spatial.rdf.client.jena;

import java.util.Hashtable;

/**
 * the OraclePoolManager class keeps track of single OraclePool objects in an 
 * in-memory list so multiple database connection pools can be managed at the 
 * same time. Pool names are matched case-insensitively.
 */

public class OraclePoolManager {
	/**
	 * Keys are stored upper-cased, so "pool1" and "POOL1" name the same pool.
	 */
	static Hashtable<String, OraclePool> poolList = new Hashtable<String, OraclePool>(13);
	static SimpleLog ms_log = SimpleLog.getLog(OraclePoolManager.class);

	/**Method to register a pool object in memory with the specified name
 	 * @param poolName the name of the pool to be registered
 	 * @param pool the pool object to be registered
 	 */
	public static void registerOraclePool(String poolName, OraclePool pool) {
	    if (poolName == null || pool == null) { 
	    	ms_log.debug("Unable to register Oracle pool with null parameters.");
	    	return;
	    }
	    
	    // The first registration under a name wins. A later one with the same name is ignored and
	    // only logged.
	    OraclePool curPool = (OraclePool) poolList.get(poolName.toUpperCase());
	    if (curPool != null){ 
	    	ms_log.debug("OraclePool name " + poolName + " is already registered.");
	    	return;
	    }
	    
	    poolList.put(poolName.toUpperCase(), pool);
	}
	 	
	/**Method to unregister a pool object in memory with the specified name
 	 * @param poolName the name of the pool to be unregistered
 	 */	
	public static void unregisterOraclePool(String poolName) {
		// Null or unregistered names are ignored.
		if (poolName == null) {return;}			
		OraclePool curPool = (OraclePool) poolList.get(poolName.toUpperCase());
			
		if ( curPool == null) {
			ms_log.debug("Pool name " + poolName +" is not registered.");
			return;
		}		
		poolList.remove(poolName.toUpperCase());
	}

	/**Method to get a registered pool object from memory with the specified name
 	 * @param poolName the name of the pool to be retrieved
 	 */	
 	public static OraclePool get(String poolName) {
 		// Null or unregistered names give null.
 		if (poolName == null){ return null;}
 		return poolList.get(poolName.toUpperCase());
 		
 	}

}
