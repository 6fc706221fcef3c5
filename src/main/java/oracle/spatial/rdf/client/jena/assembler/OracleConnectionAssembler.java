package oracle.spatial.rdf.client.jena.assembler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OraclePoolManager;
import oracle.spatial.rdf.client.jena.OracleQueryProgressMonitor;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;
import oracle.spatial.security.ChecksumHelper;

import org.apache.jena.assembler.Assembler;
import org.apache.jena.assembler.Mode;
import org.apache.jena.assembler.assemblers.AssemblerBase;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.util.graph.GraphUtils;

/**
 *  Assembler for OracleConnection
 *  <pre>
 *  [jos:oracleconnection rdf:type hp:OracleConnection;
 *     hp:useDefaultDataSource 1;
 *     hp:DataSourceName "jdbc/SDODS1"; 
 *     hp:jdbcDriver     "oracle.jdbc.driver.OracleDriver";
 *     hp:JDBCURL        "jdbc:oracle:thin:@localhost:1521:orcl";
 *     hp:UserName       "rdf_user";
 *     hp:Password       "password";
 *     hp:ConnectionPoolSize 1;
 *     ];
 *  </pre>
 */
class OracleConnectionAssembler
	extends AssemblerBase
{
	static SimpleLog ms_log = SimpleLog.getLog(OracleConnectionAssembler.class);
	
	// start the query process monitor
	private static OracleQueryProgressMonitor m_oqpm = null;
	static {
		// Runs once when the class is initialized, before the first open, so the progress monitor
		// is running for every pool this assembler returns.
		m_oqpm = OracleQueryProgressMonitor.getInstance();
		m_oqpm.startMonitor();
	}
	
	/**
	 * Open an Oracle connection, return Oracle pool instance
	 * 
	 * @param a
	 * @param root
	 * @param mode
	 * @return   Oracle pool instance
	 * 
	 * @see org.apache.jena.assembler.assemblers.AssemblerBase#open(org.apache.jena.assembler.Assembler, org.apache.jena.rdf.model.Resource, org.apache.jena.assembler.Mode)
	 */
	public OraclePool open( Assembler a, Resource root, Mode mode )
	{	
		String jdbcURL = null;
		String user = null;
		String pwd = null;
		String dsname = null;
		Connection conn = null;
		
		try {
			// Read on every open, so a change to the system property takes effect on the next
			// call. Only "true", in any letter case, enables it; a missing property gives false.
			boolean bAllowAP = "true".equalsIgnoreCase(
				System.getProperty("oracle.spatial.rdf.client.jena.allowAP"));
			Parameters.getInstance().allowAP();
			Parameters.getInstance().setAllowAP(bAllowAP);
			ms_log.debug("open: set allow AP to ", Boolean.toString(bAllowAP));
					
			dsname = GraphUtils.getStringValue(root, OracleAssemblerVocab.pDataSourceName);
			jdbcURL = GraphUtils.getStringValue(root, OracleAssemblerVocab.pJDBC);
			user = GraphUtils.getStringValue(root, OracleAssemblerVocab.pUser);
			pwd = GraphUtils.getStringValue(root, OracleAssemblerVocab.pPassword);
		} catch (Exception e) {
			// Failures while reading the description are logged at debug level. If the JDBC URL was
			// already read, the failure is rethrown; otherwise any value not yet read stays null,
			// which leads to the data source path or to the exception below.
			ms_log.debug("open: ", e);
			if (jdbcURL != null && jdbcURL.trim().length() != 0) {
				throw new JenaException("open: cannot read user name or password - " + e.getMessage());
			}
		}
		
		if (ms_log.isDebugEnabled()) ms_log.debug("open: " + jdbcURL + " " + user + " #### " + dsname);
		
		OraclePool pool = null;
		
		// A missing or blank jdbcURL selects the container data source; otherwise dsname is
		// ignored.
		if (jdbcURL == null || jdbcURL.trim().length() == 0) {
			if (dsname == null) {
				throw new JenaException(
					"open: Either jdbcURL paramters or only the container datasource name must be defined.");
			}
			
			try	{
				Oracle.setLocale();
												
				// check pool
				pool = OraclePoolManager.get(dsname);
				// A pool the manager already holds under this name is returned as is, without
				// opening a connection or registering it again.
				if (pool != null) return pool; // no need to register

				// init data source
				DataSource dsOracle= OracleUtils.getDataSource(dsname);
				pool = new OraclePool(dsOracle);
				// This connection only checks that the source yields Oracle connections. The
				// finally block closes it on every path, including the type failure.
				conn = dsOracle.getConnection();
				conn.setAutoCommit(false);
				
				if (! (conn instanceof OracleConnection)) {
					throw new JenaException(
						"open: the connection from the datasource is not of OracleConnection type. Got "
						+ conn.getClass().getName());
				}
			} catch ( NamingException ne ) {
				ms_log.error("open: init data source ", ne);
				throw new JenaException("open: init data source - " + ne.getMessage());
			} catch ( SQLException sqle ) {
				ms_log.error("open: init data source ", sqle);
				throw new JenaException("open: init data source - " + sqle.getMessage());
			} finally {
				if (conn != null) {
					try	{ conn.close(); } catch (Exception e) { }
				}
			}		
		}
		else {
			Oracle.setLocale();
			
			// add any other properties
			Properties cacheProperties = OraclePool.getDefaultJdbcUrlPoolCacheProperties();
			
			String connectionProps = GraphUtils.getStringValue(root, OracleAssemblerVocab.pProperties);
			
			if (connectionProps != null) {
				// Entries are comma separated key=value pairs split at the first '='. For example,
				// "a=1,b=x=y" sets a to "1" and b to "x=y". Tokens without '=' are dropped, and
				// whitespace is not trimmed.
				StringTokenizer tk = new StringTokenizer(connectionProps, ",");
				
				while (tk.hasMoreTokens()) {
					String token = tk.nextToken();
					int idx = token.indexOf("=");
					
					if (idx != -1) {
					    String key = token.substring(0,idx);
					    String value = token.substring(idx+1);
					    cacheProperties.put(key, value);
					}
				}
			}
			
			// is this password encrypted?
			if (pwd != null && pwd.length() > 31) {
				// Only a password longer than 31 characters passes through decAsc; shorter ones go
				// to the pool as given.
				pwd = ChecksumHelper.decAsc(pwd);
			}
			
			pool = new OraclePool(jdbcURL, user, pwd, cacheProperties, null);
		}
		
		// Every newly built pool is registered under its own name. The early return for an
		// existing data source pool is the only path that skips this.
		OraclePoolManager.registerOraclePool(pool.getName(), pool);

		return pool;	

    }    
}
