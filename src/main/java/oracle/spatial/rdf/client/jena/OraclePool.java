package oracle.spatial.rdf.client.jena;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.jena.shared.JenaException;

/** This Class implements connection pooling.
 *  
 *  This class initializes ds based on the input params. 
 *  The getOracle() method gets a connection from the pool.
 * 
 *  A pool name (String format) may be passed in to name the pool;
 *  otherwise a random name is generated.
 */

public class OraclePool {
	private DataSource ds;
	private String name = null;
	private boolean ownsDataSource = false;

	static SimpleLog ms_log = SimpleLog.getLog(OraclePool.class);
	
	/**
	 * Method to initialize the OraclePool that uses the data source ods.
	 * 
	 * @param ods
	 *            the data source
	 */
	public OraclePool(OracleDataSource ods) {
		this (ods, null);
	}
	
	/**
	 * Constructing any pool opens one connection right away to install the helper functions, so
	 * the database must be reachable. Any failure there surfaces as a JenaException.
	 */
	public OraclePool(OracleDataSource ods, String poolName) {
		ms_log.debug("OraclePool OracleDataSource: start");
		setName(poolName);
		ds = ods;
		try {
			addRdfJenaHelperFunctions();
		}
		catch (Throwable t)
		{
			ms_log.debug("OraclePool OracleDataSource: constructor ", t.getMessage());
			throw new JenaException (t);
		}
		ms_log.debug("OraclePool OracleDataSource: end");
	}

	/**
	 * Method to initialize the OraclePool.
	 * 
	 * @param url
	 *            the connection URL that is used to setup an Oracle connection.
	 *            This URL should look something like this:
	 *            jdbc:oracle:thin:@host:port:sid.
	 * @param user
	 *            the connection user name.
	 * @param pass
	 *            the connection password.
	 * @param bUseUCP
	 *            whether to use a UCP pool data source
	 * @param poolName
	 *            the pool name
	 */
	public OraclePool(String url, String user, String pass, boolean bUseUCP, String poolName) {
		ms_log.debug("OraclePool: start" );
		setName(poolName);

		if (bUseUCP) {
			try {
				// UCP classes are looked up by name, so the UCP library is needed only at run time
				// and only when bUseUCP is true. If it is absent, the ClassNotFoundException is
				// wrapped in a RuntimeException.
				Class ucpDataSourceClass = Class.forName("oracle.ucp.jdbc.PoolDataSource");
				Class ucpDataSourceFactoryClass = Class.forName("oracle.ucp.jdbc.PoolDataSourceFactory");
				
				Class[] argTypes;
				argTypes = new Class[0];
				Method getPoolDataSourceMethod = ucpDataSourceFactoryClass
						.getDeclaredMethod("getPoolDataSource", argTypes); //oracle.ucp.jdbc.PoolDataSource
				
				// getPoolDataSource is a static factory method, hence the null target.
				Object objPDS = getPoolDataSourceMethod.invoke(null);

				argTypes = new Class[1];
				argTypes[0] = java.lang.String.class;
				Method setConnectionFactoryClassNameMethod = ucpDataSourceClass.getDeclaredMethod("setConnectionFactoryClassName", argTypes);
				setConnectionFactoryClassNameMethod = ucpDataSourceClass.getDeclaredMethod("setConnectionFactoryClassName", argTypes);
				// The pool hands out connections made by OracleDataSource, which getOracle relies
				// on when it casts to OracleConnection.
				setConnectionFactoryClassNameMethod.invoke(objPDS, "oracle.jdbc.pool.OracleDataSource");
				
				Method setConnectionPoolNameMethod = ucpDataSourceClass.getDeclaredMethod("setConnectionPoolName", argTypes);
 			    setConnectionPoolNameMethod.invoke(objPDS, poolName);

 			    Method setURLMethod = ucpDataSourceClass.getDeclaredMethod("setURL", argTypes);
				setURLMethod.invoke(objPDS, url);
				
				Method setUserMethod = ucpDataSourceClass.getDeclaredMethod("setUser", argTypes);
				setUserMethod.invoke(objPDS, user);
				
				Method setPasswordMethod = ucpDataSourceClass.getDeclaredMethod("setPassword", argTypes);
				setPasswordMethod.invoke(objPDS, pass);
				
				ds = (DataSource)objPDS;
				ownsDataSource = true;
			}
			catch(Exception e) {
				throw new RuntimeException("OraclePool Constructor using UCP:", e);
			}
		}
		else 
		{
			try {
				// jdbc URL path
				OracleDataSource ods = new OracleDataSource();
				ods.setURL(url);
				ods.setUser(user);
				ods.setPassword(pass);
				// Without UCP, the driver's connection cache does the pooling, with the limits
				// from getDefaultJdbcUrlPoolCacheProperties.
				ods.setConnectionCachingEnabled(true);
				
				Properties cacheProds = getDefaultJdbcUrlPoolCacheProperties();
				
				ods.setConnectionCacheProperties(cacheProds);
				this.ds = ods;
				ownsDataSource = true;
			} 
			catch (java.sql.SQLException e) {
				throw new RuntimeException("OraclePool Constructor:", e);
			}
		}
		try {
			addRdfJenaHelperFunctions();
		}
		catch (Throwable t)
		{
			ms_log.debug("OraclePool constructor ", t.getMessage());
			throw new JenaException (t);
		}
		ms_log.debug("OraclePool: end" );
	}
	
	public OraclePool(DataSource pds){
	    this(pds, null);
	}
	
	public OraclePool(DataSource pds, String poolName){
		ms_log.debug("OraclePool DataSource: start");
	    setName(poolName);
	    ds = pds;
		try {
			addRdfJenaHelperFunctions();
		}
		catch (Throwable t)
		{
			ms_log.debug("OraclePool DataSource: constructor ", t.getMessage());
			throw new JenaException (t);
		}
		ms_log.debug("OraclePool DataSource: end");
	}

	public OraclePool(String url, String user, String pass) {
		this (url, user, pass, false, null);
	}
	
	public OraclePool(String url, String user, String pass, String poolName) {
		this (url, user, pass, false, poolName);
	}
	
	public OraclePool(String url, String user, String pass, Properties p, String cacheName) {
	    this (url, user, pass, p, cacheName, null);
	}
	
	/**
	 * Same as the JDBC URL path above, but with caller-supplied cache properties. The cache name
	 * is set only when one is given.
	 */
	public OraclePool (String url, String user, String pass, Properties p, String cacheName, String poolName) {
		ms_log.debug("OraclePool jdbcURL: constructor");
		
		setName(poolName);
		
		try {
			// jdbc URL path
			OracleDataSource ods = new OracleDataSource();
			ods.setURL(url);
			ods.setUser(user);
			ods.setPassword(pass);
				
			ods.setConnectionCachingEnabled(true);
			ods.setConnectionCacheProperties(p);
			
			if (cacheName != null)
				ods.setConnectionCacheName(cacheName);

			ds = ods;
			ownsDataSource = true;
		} 
		catch (SQLException e) {
			throw new RuntimeException("OraclePool Constructor:", e);
		}
		try {
			addRdfJenaHelperFunctions();
		}
		catch (Throwable t)
		{
			ms_log.debug("OraclePool OracleDataSource: constructor ", t.getMessage());
			throw new JenaException (t);
		}
		ms_log.debug("OraclePool jdbcURL: end");
	}
	
    /**
     * Get an oracle object from the pool.
     * Throws ConnectionSetupException if getting a connection from the data source fails. 
     */

    public Oracle getOracle() throws ConnectionSetupException
    {
    	// Also reached after close(), which clears the data source.
    	if (ds == null)
		{
			throw new RuntimeException ("OraclePool getOracle(): DataSource not initialized! ");
		}
       try 
	   {
			ms_log.debug("getOracle: start");

			if (ms_log.isDebugEnabled())
			{
			    ms_log.debug("getOracle: getting a connection from the datasource");
			}
			OracleConnection oc = null;
			// The data source must hand out OracleConnection instances. Any other type fails this
			// cast with a ClassCastException, which is not caught here.
			oc = (OracleConnection)ds.getConnection();
				if (oc == null)
				{
					throw new ConnectionSetupException ("OraclePool getOracle(): Get a NULL connection from the datasource");
				}
			
			// Connections come back with auto-commit off, so callers must commit or roll back
			// their own work.
			oc.setAutoCommit(false);
			Oracle orcl = new Oracle(oc, false);
			// Records this pool's name on the Oracle object; getName never returns null.
			orcl.setOraclePoolName(this.getName());
			ms_log.debug("getOracle: end");

			return orcl;
		} 
		catch (SQLException e) 
		{
			throw new ConnectionSetupException("OraclePool getOracle() exception: ", e);
		}	
    }

    /**
     * Shuts down the connection cache or UCP pool this class created, then drops the data source
     * reference, so every later getOracle call throws RuntimeException.
     */
    public void close() {
  	  	if (ownsDataSource && ds != null) {
  	  		try {
  	  			if (ds instanceof OracleDataSource) {
  	  				((OracleDataSource)ds).close();
  	  			} else {
  	  				Object poolName = ds.getClass().getMethod("getConnectionPoolName").invoke(ds);
  	  				Class mgrClass = Class.forName("oracle.ucp.admin.UniversalConnectionPoolManagerImpl");
  	  				Object mgr = mgrClass.getMethod("getUniversalConnectionPoolManager").invoke(null);
  	  				mgrClass.getMethod("destroyConnectionPool", String.class).invoke(mgr, poolName);
  	  			}
  	  		} catch (Exception e) {
  	  			ms_log.debug("OraclePool close: ", e.getMessage());
  	  		}
  	  	}
  	  	ds = null;
}

	/**
	 * A utility method to generate the pool cache property.
	 * 
	 * @return a property object that contains 4 fields: MaxLimit,
	 *         InactivityTimeout, ConnectionWaitTimeout and
	 *         ValidateConnection.
	 */
	static public Properties getDefaultJdbcUrlPoolCacheProperties() {
		// A new Properties object is built on each call, so callers may change it without
		// affecting other pools.
		Properties p = new Properties();
		p.setProperty("MaxLimit", "50");
		p.setProperty("InactivityTimeout", "300");
		p.setProperty("ConnectionWaitTimeout", "60");
		p.setProperty("ValidateConnection", "true");
		return p;
	}

	 public String getName () { 
		 	// Constructors always set a name, so this only guards a null field; a missing name
		 	// becomes a random UUID.
		 	if (name == null)
				setName(null);
		 	return name; 
	 }
			 
	/**
	 * A null name gives a random UUID string, so unnamed pools still get distinct names.
	 */
	private void setName(String name) {
		if (name == null) {
			this.name = UUID.randomUUID().toString();
		} else {
			this.name = name;
		}
	}
    
	 /**
	  * Takes one connection, installs the helper functions through it and always disposes of it in
	  * finally. A failure in dispose is only logged, while any other failure becomes a
	  * JenaException.
	  */
	 private void addRdfJenaHelperFunctions() throws Exception 
	 {
		 if (ds == null)
		 {
			 throw new JenaException("Pool datasource object is null.");
		 }
		 
		 Oracle orcl=null;
		 try
		 {
			 orcl = getOracle();
			 OracleUtils.addHelperFunctions(orcl);
		 }
		 catch (Throwable t)
		 {
			 ms_log.debug("Oracle: constructor ", t);
				throw new JenaException (t);
		 }
		 finally
		 {
			 if (orcl != null)
			 {
			     try 
			     {
				     orcl.dispose();
			     }
			     catch (SQLException sqle)
			     {
				     ms_log.debug ("OraclePool sql exception: "+sqle.getMessage());
			     }
                
			 }			
		 }		 
	 }

}
