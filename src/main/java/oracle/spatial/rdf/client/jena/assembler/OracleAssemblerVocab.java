package oracle.spatial.rdf.client.jena.assembler;

import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.assembler.Assembler;
import org.apache.jena.assembler.assemblers.AssemblerGroup;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.tdb.assembler.Vocab;

/**
 *  Defines the vocabulary for configuring an Oracle connection
 *  <pre>
 *  [assem:oracleconnection rdf:type hp:OracleConnection;
 *         hp:JDBCURL "jdbc:derby:";
 *         hp:jdbcDriver     "org.apache.derby.jdbc.Driver";
 *         hp:UserName       "guest";
 *         hp:Password       "secrit";
 *         hp:ConnectionPoolSize 1;
 *         ];
 *  </pre>
 */
public class OracleAssemblerVocab
{
	//========================================================================
	// Variables
	static SimpleLog ms_log = SimpleLog.getLog(OracleAssemblerVocab.class);

    /** <p>The namespace of the vocabulary as a string</p>  */
    private static final String NS = "http://www.oracle.com/2009/05/orardf/jena-joseki-ns#";
	
	/**
	 * Returns the same literal as NS, which every property below is built from. The two strings
	 * must be kept equal by hand. Local names are case sensitive, so a configuration must write
	 * User, Password and Properties with a capital letter, and jdbcURL and poolSize exactly as
	 * spelled here.
	 */
	public static String getURI() 
	{
        return "http://www.oracle.com/2009/05/orardf/jena-joseki-ns#";
	}
    
    
        	    
	/** <p>An assembler for OracleConnection</p> */
    public static final Resource OracleConnectionAssemblerType = Vocab.type( NS, "OracleConnection" );
    
    /** <p>An assembler for dataset of an OracleConnection</p> */
    public static final Resource OracleDatasetAssemblerType = Vocab.type( NS, "Dataset" );
    
    /** <p>Model type for an OracleConnection</p> */
    public static final Resource ModelType = Vocab.type( NS, "Model" );
    
    /** <p>Graph type for an OracleConnection</p> */
    public static final Resource GraphType = Vocab.type( NS, "Graph" );

    /** Property associated with a dataset: default model */
    public static final Property pDefaultModel = Vocab.property( NS, "defaultModel" );
    
    /** Property associated with a dataset: named model */
    public static final Property pNamedModel = Vocab.property( NS, "namedModel" );
        
    /** Property associated with a dataset: query options */
    public static final Property pQueryOptions = Vocab.property( NS, "queryOptions" );

    /** Property associated with a dataset: inference maintenance mode option */
    public static final Property pIMM = Vocab.property( NS, "inferenceMaintenanceMode" );        
    
    /** Property associated with a dataset: using JVM memory for parallel query */
    public static final Property pUseVM = Vocab.property( NS, "useVM" ); 
    
    /** Property associated with a dataset: using local inference */
    public static final Property pUseLI = Vocab.property( NS, "useLocalInference" );        
        
    /** Property associated with a dataset: default graphs imported for local inference */
    public static final Property pDefGraphForLI = Vocab.property( NS, "defGraphForLocalInference" );    
            
    /** Property associated with a dataset: Inference Option */
    public static final Property pInferenceOption = Vocab.property( NS, "inferenceOption" );        
    
    /** Property associated with a dataset: all graphs? */
    public static final Property pAllGraphs = Vocab.property( NS, "allGraphs" ); 
    
    /** Property associated with a dataset: graph */
    public static final Property pNamedModelURI = Vocab.property( NS, "namedModelURI" );
    
    /** Property associated with a virutal model: first model */
    public static final Property pFirstModel = Vocab.property( NS, "firstModel" );
    
    /** Property associated with a model: model name */
    public static final Property pModelName = Vocab.property( NS, "modelName" );
    
    /** Property associated with a model: rulebase name */
    public static final Property pRulebaseName = Vocab.property( NS, "rulebaseName" );
    
    /** Property associated with a dataset: data set */
    public static final Property pDataset = Vocab.property( NS, "dataset" );
    
    /** Property associated with a dataset: graph data */
    public static final Property pGraphData = Vocab.property( NS, "graph" );        
    
    /** Property associated with a dataset: named graph of quad */
    public static final Property pNamedGraph = Vocab.property( NS, "namedGraph" );
    
    /** Property associated with a dataset: data source name */
    public static final Property pDataSourceName = Vocab.property( NS, "dataSourceName" );
    
    /** Property associated with a dataset: virtual model */
    public static final Property pVirtualModelName = Vocab.property( NS, "virtualModelName" );   
    
    /** Property associated with a dataset: hybrid graphs */
    public static final Property pHybridGraphs = Vocab.property( NS, "hybridGraphs" );
    
    /** Property associated with a dataset: populating dataset with database data */
    public static final Property pPopulateWithDBData = Vocab.property( NS, "populateWithDBData" );
    
    /** Property associated with a dataset: DOP for SQL Read */
    public static final Property pDOPForSQLRead = Vocab.property( NS, "sqlReadDOP" );
    
    /** Property associated with a dataset: Max qudas allowed */
    public static final Property pMaxQuadsAllowed = Vocab.property( NS, "maxQuadsAllowed" );
    
    /** Property associated with a dataset: TDB location */
    public static final Property pTDBLocation = Vocab.property( NS, "tdbLocation" );
            
    /**
     * pArgName and featureNameProperty are both built from the local name "name" in NS, and
     * pArgValue and featureValueProperty both from "value". A configuration cannot tell the
     * argument form from the feature form by property alone.
     */
    public static final Property pAlwaysThirdParty = Vocab.property( NS, "alwaysThirdParty" ); 
    public static final Property pAlwaysOracle = Vocab.property( NS, "alwaysOracle" ); 
    
    
    /** Property associated with a  method property: main of a method */
    public static final Property pMain = Vocab.property( NS, "main" );
    
    /** Property associated with a  class name property: class name for a certain implementation */
    public static final Property pClassname = Vocab.property( NS, "classname" );
    
    /** Property associated with a  args property: args for a certain method */
    public static final Property pArgs = Vocab.property( NS, "args" );
    
    /** Property associated with a  args property: arg name  */
    public static final Property pArgName = Vocab.property( NS, "name" );
    
    /** Property associated with a  args property: arg value */
    public static final Property pArgValue = Vocab.property( NS, "value" );  
    
    /** Property associated with a  args property: output format */
    public static final Property pOutputFormat = Vocab.property( NS, "outputFormat" );
    
    /** Property associated with a connection property: driver */
    public static final Property pDriver = Vocab.property( NS, "driver" );
    
    /** Property associated with a connection property: jdbc url */
    public static final Property pJDBC = Vocab.property( NS, "jdbcURL" );

    /** Property associated with a connection property: pool */
    public static final Property pPoolSize = Vocab.property( NS, "poolSize" );

    /** Property associated with a connection property: user */
    public static final Property pUser = Vocab.property( NS, "User" );
    
    /** Property associated with a connection property: password */
    public static final Property pPassword = Vocab.property( NS, "Password" );
    
    /** Property associated with a connection property: properties */
    public static final Property pProperties = Vocab.property( NS, "Properties" );
        
    /** Property associated with a graph: layout  */
    public static final Property pLayout = Vocab.property( NS, "layout" );
    
    /** Property associated with a graph: connection */
    public static final Property pConnection = Vocab.property( NS, "connection" );
    
    /** Property associated with feature: feature property */
    public final static Property featureProperty = Vocab.property( NS, "feature" );

    /** Property associated with feature: feature name */
    public final static Property featureNameProperty = Vocab.property( NS, "name" );

    /** Property associated with feature: feature value */
    public final static Property featureValueProperty = Vocab.property( NS, "value" );    
    
    /** Black list of graphs for populating dataset */
    public final static Property pBlackListRegex = Vocab.property( NS, "blackListRegex" ); 
    
    /** White list of graphs for populating dataset */
    public final static Property pWhiteListRegex = Vocab.property( NS, "whiteListRegex" ); 
    
    /** Network management - network owner */
    public static final Property pNetworkOwner = Vocab.property( NS, "networkOwner" );
    
    /** Network management - network name */
    public static final Property pNetworkName = Vocab.property( NS, "networkName" );

    /**
     * Guarded by the class lock through init, so registration with Assembler.general happens once
     * per class loader.
     */
    private static boolean initialized = false;
    
    //============================================================
    // initializers
    static {
    	// Runs when the class is first initialized. Reading any property constant triggers that,
    	// so touching the vocabulary is enough to register the dataset assembler.
    	init();
    }
    
    /**
     * May be called any number of times; calls after the first return at once.
     */
    public static synchronized void init()
    {
    	if (initialized) return;
    	
    	// Registering with the general group lets any assembler description opened through
    	// Assembler.general resolve OracleDatasetAssemblerType.
    	register( Assembler.general );
    	// Set only after register returns, so if register throws, a later init call tries again.
    	initialized = true;
    }
    
	/**
	 * Register our assembler classes with this group, so that we can use them
	 * in models specified in an assembler file.
	 */
    public static void register( AssemblerGroup g )
    { 
    	// Only the dataset type is bound to an assembler here. This method has no guard like init,
    	// so each call installs a new OracleDatasetAssembler in g. A null g falls back to
    	// Assembler.general.
    	assemblerClass( g, OracleDatasetAssemblerType, new OracleDatasetAssembler() );
     }
	
    /**
     * Register a class for <code>resource</code> in group <code>g</code>.
     * If <code>g</code> is null the general purpose group <code>Assembler.general</code>
     * is used.
     */
    private static void assemblerClass( AssemblerGroup g, Resource r, Assembler a )
        { if (g == null) g = Assembler.general; g.implementWith( r, a ); }
}
