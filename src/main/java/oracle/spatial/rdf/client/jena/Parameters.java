/*
 * Turns JVM system properties under this package's prefix into typed settings for the rest of the
 * client, reached through one shared instance returned by getInstance. Most boolean flags are read
 * once while the class initializes, into static fields or into instance fields of that single
 * instance, so later System.setProperty calls do not reach them. Other getters call
 * System.getProperty on every call and so see the current value. Flags follow two patterns, both
 * ignoring case: off unless the property is "true", or on unless it is "false". Numeric getters
 * fall back to a default when a value is missing, blank, unparsable or out of range, and the few
 * setters overwrite loaded values for every caller.
 */
package oracle.spatial.rdf.client.jena;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Only one instance exists because the constructor is private; callers go through getInstance,
 * though most getters read static state that belongs to the class rather than to that instance.
 */
public class Parameters
{
    /**
     * Declared ahead of every static initializer that logs: static fields and static blocks run in
     * textual order, and parseLong, parseDouble and readSupportedFunctionNamespaces use this
     * logger while the class is still initializing.
     */
    static SimpleLog	ms_log = SimpleLog.getLog(Parameters.class);
    private Parameters()
    {
    }
    /**
     * Built during class initialization, which is also when the instance fields below, such as
     * bPerturb, bRewriteOff and bRefreshQSTH, read their properties, so those values are fixed
     * once per class load.
     */
    private static Parameters ms_parameters = new Parameters();

public static Parameters getInstance()
{
    return ms_parameters;
}
public String getTomcatDatasourcePrefix()
{
    // Read on every call; a null or whitespace-only value gives the default prefix, while any
    // other value is returned untouched, surrounding spaces included.
    String sztdp = System.getProperty("oracle.spatial.rdf.client.jena.tomcatDatasourcePrefix");
    if ( (sztdp == null) ||
         (sztdp.trim().length()==0) )
    {
        return "java:comp/env/";
    }
    else
    {
        return sztdp;
    }
}
/**
 * Same fallback rule as the prefix getters: a missing or blank property yields the default class
 * name, anything else is returned as written.
 */
String getTomcatEnvDetectionClassName()
{
    String szted = System.getProperty("oracle.spatial.rdf.client.jena.tomcatEnvDetectionClassName");
    if ( (szted == null) ||
         (szted.trim().length()==0) )
    {
        return "org.apache.catalina.ContainerServlet";
    }
    else
    {
        return szted;
    }
}    
/**
 * Read on each call, with the same blank-means-default rule as the other prefix getter.
 */
public String getJBossDatasourcePrefix()
{
    String szjdp = System.getProperty("oracle.spatial.rdf.client.jena.jbossDatasourcePrefix");
    if ( (szjdp == null) ||
         (szjdp.trim().length()==0) )
    {
        return "java:jboss/datasources/";
    }
    else
    {
        return szjdp;
    }
}
String getJBossEnvDetectionClassName()
{
    String szjed = System.getProperty("oracle.spatial.rdf.client.jena.jbossEnvDetectionClassName");
    if ( (szjed == null) ||
         (szjed.trim().length()==0) )
    {
        return "org.jboss.jca.adapters.jdbc.WrapperDataSource";
    }
    else
    {
        return szjed;
    }
}    
/**
 * Off unless the property is "true" in any case; read once at class load and has no setter.
 */
static boolean bUseCache = 
    "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.useMidTierCache"));
boolean isCacheOn()
{
    return bUseCache;
}
/**
 * Zero means unset; getCacheMaxSize prefers this field only when it is positive.
 */
long m_cacheMaxSize = 0;
public void setCacheMaxSize(long maxSize)
{
    m_cacheMaxSize = maxSize;
}
/**
 * Resolution order is a positive value from setCacheMaxSize, then the property, then -1.
 * Long.parseLong does not trim, so " 500" passes the blank check but throws and yields -1; "0" or
 * "-3" also yield -1, so callers only ever see -1 or a positive size.
 */
public long getCacheMaxSize()
{
    if ( m_cacheMaxSize > 0 )
    {
        return m_cacheMaxSize;
    }
    String szMaxSize = System.getProperty("oracle.spatial.rdf.client.jena.cacheMaxSize");
    if ( (szMaxSize == null) ||
         (szMaxSize.trim().length()==0)  )
    {
        return -1;
    }
    else
    {
        try
        {
            long l = Long.parseLong(szMaxSize);
            if ( l <= 0 )
            {
                l = -1;
            }
            return l;
        }
        catch ( Throwable t )
        {
            return -1;
        }
    }    
}
/**
 * Read on each call; missing, blank, unparsable or non-positive values all give -1, so a caller
 * sees either -1 or a positive factor, e.g. "8" gives 8 and "0" gives -1.
 */
public int getCacheSamplingFactor()
{
	String szCsf = System.getProperty("oracle.spatial.rdf.client.jena.cacheSamplingFactor");
    if ( (szCsf == null) ||
         (szCsf.trim().length()==0)  )
    {
        return -1;
    }
    else
    {
        try
        {
            int l = Integer.parseInt(szCsf);
            if ( l <= 0 )
            {
                l = -1;
            }
            return l;
        }
        catch ( Throwable t )
        {
            return -1;
        }
    }
}
/**
 * Same rules as getCacheSamplingFactor: "4" gives 4, "-4" or "abc" give -1.
 */
public int getCacheSubPartitions()
{
    String szCsps = System.getProperty("oracle.spatial.rdf.client.jena.cacheSubPartitions");
    if ( (szCsps == null) ||
         (szCsps.trim().length()==0)  )
    {
        return -1;
    }
    else
    {
        try
        {
            int l = Integer.parseInt(szCsps);
            if ( l <= 0 )
            {
                l = -1;
            }
            return l;
        }
        catch ( Throwable t )
        {
            return -1;
        }
    }
}

/**
 * -1 means unset; unlike the maximum size, zero counts as a set value here.
 */
int m_cachePartitions = -1;
public void setCachePartitions(int numPart)
{
    m_cachePartitions = numPart;
}
/**
 * Zero is a valid result: setCachePartitions(0) or a property of "0" returns 0. A negative field
 * defers to the property, so setCachePartitions(-2) reads the property, while a property of "-2"
 * gives -1.
 */
public int getCachePartitions()
{
    if ( m_cachePartitions >= 0 )
    {
        return m_cachePartitions;
    }
    String szCacheParts = 
        System.getProperty("oracle.spatial.rdf.client.jena.cachePartitions");
    if ( (szCacheParts == null) ||
         (szCacheParts.trim().length()==0) )
    {
        return -1;
    }
    try
    {
        int iParts = Integer.parseInt(szCacheParts);
        if ( iParts < 0 )
        {
            return -1;
        }
        return iParts;
    }
    catch ( Throwable t )
    {
        return -1;
    }
}

/**
 * The two verbosity flags load independently; getInRegression also reports true when super-verbose
 * is on.
 */
static boolean bVerboseDebug = 
     "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.verbose"));
public boolean isVerboseDebugOn()
{
    return bVerboseDebug;
}
static boolean bSuperVerboseDebug = 
     "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.superVerbose"));
public boolean isSuperVerboseOn()
{
    return bSuperVerboseDebug;
}
static boolean useOptVarUsageForOpAssign =
        "true".equalsIgnoreCase(
        System.getProperty(
        "oracle.spatial.rdf.client.jena.useOptVarUsageForOpAssign"));
boolean useOptVarUsageForOpAssign()
{
    return useOptVarUsageForOpAssign;
}

/**
 * On unless the property is exactly "false" ignoring case, so a value such as "no" or "0" leaves
 * it on.
 */
static boolean bDepOptOn = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.depOptOn"));
boolean isDepOptOn()
{
    return bDepOptOn;
}
static boolean bUseNestedOpCheckVisitor = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useNestedOpCheckVisitor"));
boolean useNestedOpCheckVisitor()
{
    return bUseNestedOpCheckVisitor;
}
static boolean bPerformInfUponCreation = 
     "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.performInfUponCreation"));
boolean performInfUponCreation()
{
    return bPerformInfUponCreation;
}
static boolean bSetFalseOn = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.setFalse"));
boolean isSetFalseOn()
{
    return bSetFalseOn;
}
static boolean bSpoOptOn = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.spoOpt"));
boolean isSpoOptOn()
{
    return bSpoOptOn;
}
static boolean bSkipClob = "true".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.skipClob"));
boolean isSkipClob(){ return bSkipClob; }
/**
 * Instance field read when the singleton is built; isPerturbOff negates it, so perturbation stays
 * off unless the property is "true".
 */
boolean bPerturb = "true".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.perturbQuery"));
boolean isPerturbOff()
{
    return !bPerturb;
}
boolean bUseOldStyleRefresh =
    "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.useOldStyleRefresh"));
boolean useOldStyleRefresh()
{
    return bUseOldStyleRefresh;
}
/**
 * True only when the property is "false"; a missing property or any other value leaves rewriting
 * on.
 */
boolean bRewriteOff = "false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.rewrite"));
boolean isRewriteOff()
{
    return bRewriteOff;
}

/**
 * Smart granting stays on unless forceGrantForQuery is "true", which flips this to false.
 */
boolean bSmartGrantForQuery =
     !"true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.forceGrantForQuery"));
boolean isSmartGrantForQuery(){ return bSmartGrantForQuery; }
/**
 * As with bRewriteOff, only an explicit "false" turns analysis off.
 */
boolean bAnalyzeOff = "false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.analyze"));
boolean isAnalyzeOff()
{
    return bAnalyzeOff;
}
/**
 * Holds the opposite of the getter's meaning: true here means the optimized executor is off, which
 * happens only for "false"; useOptimizedExecutor negates it back.
 */
static boolean bUseJenaExecutor = "false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useOptimizedExecutor"));
public boolean useOptimizedExecutor()
{
    return !bUseJenaExecutor;
}
/**
 * Stores !b so that useOptimizedExecutor returns b afterwards; the field is static, so the change
 * applies to all callers from then on.
 */
public void setUseOptimizedExecutor(boolean b)
{
    bUseJenaExecutor = !b;
}
/**
 * Same inverted storage as the executor flag: only "false" makes useOptimizedGenerator return
 * false.
 */
static boolean bUseJenaGenerator = "false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useOptimizedGenerator"));
boolean useOptimizedGenerator()
{
    return !bUseJenaGenerator;
}
/**
 * Stores !b, mirroring setUseOptimizedExecutor, so useOptimizedGenerator then returns b.
 */
public void setUseOptimizedGenerator(boolean b)
{
    bUseJenaGenerator = !b;
}
/**
 * Off by default, unlike the executor and generator flags, and its setter writes the value
 * directly without inversion.
 */
static boolean bUseOptimizedOptional = 
    "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.useOptimizedOptional"));
boolean useOptimizedOptional()
{
    return bUseOptimizedOptional;
}
public void setUseOptimizedOptional(boolean b)
{
    bUseOptimizedOptional = b;
}
/**
 * On unless "false"; setAllowAP overwrites it for every caller.
 */
static boolean bAllowAP = 
    !"false".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.allowAP"));
public void setAllowAP(boolean b)
{
    bAllowAP = b;
}
public boolean allowAP()
{
    return bAllowAP;
}
/**
 * Raw property read on each call; returns null when unset, with no default.
 */
public String getLocaleLanguage()
{
    String szPropName = "oracle.spatial.rdf.client.jena.localeLanguage";
    return System.getProperty(szPropName);   
}
public String getLocaleCountry()
{
    String szPropName = "oracle.spatial.rdf.client.jena.localeCountry";
    return System.getProperty(szPropName);   
}
/**
 * Returns a String although it validates an int: a valid value is returned exactly as written, so
 * "0010" parses to 10 and "0010" comes back. Missing, blank, unparsable or non-positive values
 * give "10".
 */
public String getQueryMgtCleanupInterval()
{
    String s = System.getProperty("oracle.spatial.rdf.client.jena.queryMgtCleanupInterval");
    if ( (s == null) ||
         (s.trim().length()==0) )
    {
        return "10";
    }
    int i;
    try
    {
        i = Integer.parseInt(s);
        if ( i <= 0 )
        {
            return "10";
        }
        else
        {
            return s;
        }
    }
    catch ( Throwable t )
    {
        return "10";  
    }
}
    
/**
 * Same validation as the cleanup interval with "3000" as fallback; parseInt does not trim, so "
 * 5000" falls back to "3000".
 */
public String getQueryMgtWakeupInterval()
{
    String s = System.getProperty("oracle.spatial.rdf.client.jena.queryMgtWakeupInterval");
    if ( (s == null) ||
         (s.trim().length()==0) )
    {
        return "3000";
    }
    int i;
    try
    {
        i = Integer.parseInt(s);
        if ( i <= 0 )
        {
            return "3000";
        }
        else
        {
            return s;
        }
    }
    catch ( Throwable t )
    {
        return "3000";  
    }
}

/**
 * Same validation with "3" as fallback, e.g. "-1" gives "3" and "7" gives "7".
 */
public String getQueryMgtCheckLoopCount()
{
    String s = System.getProperty("oracle.spatial.rdf.client.jena.queryMgtCheckLoopCount");
    if ( (s == null) ||
         (s.trim().length()==0) )
    {
        return "3";
    }
    int i;
    try
    {
        i = Integer.parseInt(s);
        if ( i <= 0 )
        {
            return "3";
        }
        else
        {
            return s;
        }
    }
    catch ( Throwable t )
    {
        return "3";  
    }
}
static boolean bAddQID = 
    "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.addQID"));

public boolean addQID()
{
    return bAddQID;
}
static boolean bInjectErr = 
    "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.injectErr"));

boolean injectErr()
{
    return bInjectErr;
}
/**
 * On unless "false"; setProjVarOpt changes it for every caller.
 */
static boolean bProjVarOpt = !"false".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.projVarOpt"));

public boolean useProjVarOpt()
{
    return bProjVarOpt;
}
public void setProjVarOpt(boolean b)
{
    bProjVarOpt = b;
}
    static boolean bAlwaysOrdered = 
        "true".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.alwaysOrdered"));

    boolean getAlwaysOrderred()
    {
        return bAlwaysOrdered;
    }
    static boolean bSetClientIdentifier = 
        !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.setClientIdentifier"));

    boolean getSetClientIdentifier()
    {
        return bSetClientIdentifier;
    }
    /**
     * Read on each call; a missing or blank property gives the fixed name "JenaAdapter", and any
     * other value is used as written.
     */
    public String getClientIdentifier()
    {
        String szClientIdentifier = 
            System.getProperty("oracle.spatial.rdf.client.jena.clientIdentifier");
        if ( (szClientIdentifier == null) ||
             (szClientIdentifier.trim().length()==0) )
        {
            return "JenaAdapter";
        }
        else
        {
            return szClientIdentifier;
        }
    }
    /**
     * On unless "false"; setUseUtfEncoding overwrites it class-wide.
     */
    static boolean bUtfEncoding = 
        !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.utfEncoding"));

    protected boolean useUtfEncoding()
    {
        return bUtfEncoding;
    }
    public void setUseUtfEncoding(boolean b)
    {
	bUtfEncoding = b;
    }

    /**
     * Off unless "true"; reported through useFirstQOP.
     */
    static boolean bFirstQPO = "true".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.firstQPO"));

    protected boolean useFirstQOP()
    {
        return bFirstQPO;
    }

    /**
     * Off unless "true"; setZipCache changes it for every caller afterwards.
     */
    static boolean m_bZipCache = 
        "true".equalsIgnoreCase(
            System.getProperty("oracle.spatial.rdf.client.jena.zipCache"));

     public boolean getUseZipCache()
    {
	return m_bZipCache;
    }
	 
    public void setZipCache(boolean zipCache)
    {
    	m_bZipCache = zipCache;
    }
    
    /**
     * Defaults to 1048576 (1024 * 1024) when the property is missing, blank, unparsable or not
     * positive; the property is read on each call.
     */
    public int getMidtierLinkedHashMapCache()
    {
    	int result = 1048576;
    	String szMidtierCacheSize = System.getProperty("oracle.spatial.rdf.client.jena.midtierCacheSize");
    	if(szMidtierCacheSize == null || szMidtierCacheSize.trim().length()==0)
    		return result;
    	else
    	{
    		try{
    		int l = Integer.parseInt(szMidtierCacheSize);
    		if(l <= 0 )
    			return result;
    		else
    			return l;
    		}catch(Throwable e)
    		{
    			return result;
    		}
    	}
    }
    
    /**
     * Same rule with 1024 as default: "2048" gives 2048, "-1" or "x" give 1024.
     */
    public int getQueryCacheSize()
   	{
       	int result = 1024;
       	String szQueryCacheSize = System.getProperty("oracle.spatial.rdf.client.jena.queryCacheSize");
       	if(szQueryCacheSize == null || szQueryCacheSize.trim().length()==0)
       		return result;
       	else
       	{
       		try{
       		int l = Integer.parseInt(szQueryCacheSize);
       		if(l <= 0 )
       			return result;
       		else
       			return l;
       		}catch(Throwable e)
       		{
       			return result;
       		}
       	}
     }
    
    static boolean bDefaultS2S = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.defaultS2S"));
    boolean getDefaultS2S()
    {
        return bDefaultS2S;
    }
    /**
     * Captured once at class load, possibly null; only the getter applies the default.
     */
    static String szDNR = 
        System.getProperty(
        "oracle.spatial.rdf.client.jena.DNR");
    /**
     * A null or whitespace-only value yields the fixed default string; any other value is returned
     * unchanged.
     */
    String getDetectNonexistResource()
    {
        if ( (szDNR == null) ||
             (szDNR.trim().length()==0) )
        {
            return "MDSYS.RDF_NAMESPACE$";
        } 
        else
        {
            return szDNR;
        }
    }
static boolean bUseBatchSemIterator = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useBatchSemIterator"));
boolean getUseBatchSemIterator()
{
    return bUseBatchSemIterator;
}
static boolean bUseGraphWrapper = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useGraphWrapper"));
boolean useGraphWrapper()
{
    return bUseGraphWrapper;
}
static boolean bArqOpt = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useArqOpt"));
boolean useArqOpt()
{
    return bArqOpt;
}
static boolean m_bJenaGrddl = 
        "true".equalsIgnoreCase(
            System.getProperty("oracle.spatial.rdf.client.jena.jenaGrddl"));
public boolean getUseJenaGrddl()
{
	return m_bJenaGrddl;
}
 
static boolean m_bEnrichView=
        "true".equalsIgnoreCase(
            System.getProperty("oracle.spatial.rdf.client.jena.enrichView"));

public boolean getUseEnrichView()
{
  return m_bEnrichView;
}

static boolean m_bUseOldConversion=
  "true".equalsIgnoreCase(
      System.getProperty("oracle.spatial.rdf.client.jena.useOldConversion"));
public boolean useOldConversion()
{
   return m_bUseOldConversion;
}

static boolean m_bSingleDescPerConn = 
    !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.singleDescPerConn"));

public boolean getSingleDescPerConn()
{
    return m_bSingleDescPerConn;
}

static boolean m_bUseTimer =
    "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.useTimer"));

public boolean useTimer()
{
    return m_bUseTimer;
}

/**
 * Same fallback rule as the cache sizes, with 16000000 as default.
 */
public int getMaxNodesPerTrie()
{
	int result = 16000000;
	String szMaxNodeNum = System.getProperty("oracle.spatial.rdf.client.jena.maxNodesPerTrie");
	if(szMaxNodeNum == null || szMaxNodeNum.trim().length()==0)
 		return result;
 	else
 	{
 		try{
 			int l = Integer.parseInt(szMaxNodeNum);
 			if(l <= 0 )
 				return result;
 			else
 				return l;
 		}catch(Throwable e)
 		{
 			return result;
 		}
 	}
}

static boolean m_bUseBestCompression =
  "true".equalsIgnoreCase(
      System.getProperty("oracle.spatial.rdf.client.jena.useBestCompression"));
public boolean useBestCompression()
{
    return m_bUseBestCompression;
}

static boolean m_bInvalidateCursorInFlushAdd =
    !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.invalidateCursorInFlushAdd"));
public boolean invalidateCursorInFlushAdd()
{
    return m_bInvalidateCursorInFlushAdd;
}

/**
 * Default clause for getEnrichViewWith; it keeps only rows whose three ID columns are all
 * positive.
 */
static String szAddPredicate=
      " WHERE START_NODE_ID>0 AND P_VALUE_ID>0 AND CANON_END_NODE_ID>0 ";

/**
 * A non-blank property replaces this whole clause, including its leading WHERE, rather than adding
 * to it; the property is read on each call.
 */
public String getEnrichViewWith(){
  String s=System.getProperty("oracle.spatial.rdf.client.jena.enrichViewWith");
  if ((s==null)||(s.trim().length()==0))
  {
    return szAddPredicate;
  }else
  {
      return s;
  }
}

static boolean bUseRepeatApplyForPS =
  !"false".equalsIgnoreCase(
      System.getProperty("oracle.spatial.rdf.client.jena.useRepeatApplyForPS"));
public boolean useRepeatApplyForPS()
{
  return bUseRepeatApplyForPS;
}

static boolean bPlainSqlOnlyForPathQuery =
  !"false".equalsIgnoreCase(
      System.getProperty("oracle.spatial.rdf.client.jena.plainSqlOnlyForPathQuery"));
  
public boolean plainSqlOnlyForPathQuery()
{
    return bPlainSqlOnlyForPathQuery;
}

/**
 * Both this flag and the next are on unless "false"; only the unifier flag has a setter.
 */
static boolean m_bUseOptimizedUnifier =
  !"false".equalsIgnoreCase(
      System.getProperty("oracle.spatial.rdf.client.jena.useOptimizedUnifier"));

static boolean m_bUseQLVID =
    !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.useQLVID"));

public boolean useOptimizedUnifier()
{
  return m_bUseOptimizedUnifier;
}
public boolean useQLVID()
{
  return m_bUseQLVID;
}

/**
 * Static write, so every later call to useOptimizedUnifier sees b.
 */
public void setUseOptimizedUnifier(boolean b)
{
     m_bUseOptimizedUnifier = b;
}

static boolean m_bdetailedCacheStats = 
    "true".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.detailedCacheStats"));

public boolean showDetailedCacheStats()
{
    return m_bdetailedCacheStats;
}

/**
 * Unlike the other numeric getters, only null counts as unset: an empty or spaced value makes
 * Long.parseLong throw, which is logged as an error and gives the default. Zero and negatives are
 * kept, so "-5" returns -5.
 */
private static long parseLong(String property, long defaultValue)
{
    String value = null;
    long longValue = defaultValue; 
    try
    {
	value = System.getProperty(property);
	if(value == null) 
	    longValue = defaultValue;
	else 
	{
	    longValue = Long.parseLong(value);
	}
    }
    catch(Exception ex)
    {
        ms_log.error("illegal value for property '" + property + "' found: '" + value + "'", ex);
	longValue = defaultValue;
    }
    return longValue;
}

/**
 * Same handling for doubles; Double.parseDouble ignores surrounding whitespace, so " 0.25 " gives
 * 0.25, while an empty string logs an error and gives the default.
 */
private static double parseDouble(String property, double defaultValue)
{
    String value = null;
    double doubleValue = defaultValue; 
    try
    {
	value = System.getProperty(property);
	if(value == null) 
	    doubleValue = defaultValue;
	else 
	{
	    doubleValue = Double.parseDouble(value);
	}
    }
    catch(Exception ex)
    {
        ms_log.error("illegal value for property '" + property + "' found: '" + value + "'", ex);
	doubleValue = defaultValue;
    }
    return doubleValue;
}

/**
 * These thresholds are parsed once during class initialization, which is why ms_log must already
 * be set when parseLong runs.
 */
private static  long m_lbulkLoadSizeThreshold = parseLong(
         "oracle.spatial.rdf.client.jena.bulkLoadSizeThreshold", 1000000);
long getBulkLoadSizeThreshold(){ return m_lbulkLoadSizeThreshold; }

private static  long m_lincrementalLoadSizeThreshold = parseLong(
            "oracle.spatial.rdf.client.jena.incrementalLoadSizeThreshold", 1000);
long getIncrementalLoadSizeThreshold(){ return m_lincrementalLoadSizeThreshold; }

/**
 * Defaults to 0.1 when unset or unparsable; any parsable double, including a negative one, is
 * kept.
 */
private static  double	m_dbulkLoadFractionThreshold = parseDouble(
              "oracle.spatial.rdf.client.jena.bulkLoadFractionThreshold", 0.1);
double getBulkLoadFractionThreshold(){ return  m_dbulkLoadFractionThreshold; }

/**
 * Same fallback rule as the other cache sizes, with 128 as default.
 */
int getNamedGraphCacheSize()
{
	int result = 128;
	String szNamedGraphCacheSize = System.getProperty("oracle.spatial.rdf.client.jena.namedGraphCacheSize");
	if(szNamedGraphCacheSize == null || szNamedGraphCacheSize.trim().length()==0)
 		return result;
 	else
 	{
 		try{
 			int l = Integer.parseInt(szNamedGraphCacheSize);
 			if(l <= 0 )
 				return result;
 			else
 				return l;
 		}catch(Throwable e)
 		{
 			return result;
 		}
 	}
}

static boolean bUseNamedGraphCache = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useNamedGraphCache"));
boolean useNamedGraphCache()
{
    return bUseNamedGraphCache;
}
static boolean bNextWithTimeout =
    !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.nextWithTimeout"));
/**
 * These fields have no initializers; the static block after their getters assigns every one of
 * them.
 */
static int ms_iMaxCancelRetry;
static boolean ms_bInRegression;
static boolean ms_bStrictDefaultOn;
static boolean ms_bProjectExactValue;
static boolean bUriUtfEncoding;
static int ms_iMaxDOP;
static int ms_iMaxODS;
static boolean ms_bSoftClose;
static boolean ms_bDefaultMC;
static String ms_szAC;
static String ms_szOIHMNI;
static String ms_szOIHMBNI;
static String ms_szOIHMBLI;
static int ms_iLongSparqlThreshold;
static boolean ms_bRemoveNullAsCols;
static boolean ms_bShrinkLongSparql;
static int ms_iTranslateEngineFlag;
static String ms_szDSNameForQueryMgt;

public boolean getNextWithTimeout()
{
    return bNextWithTimeout;
}
public int getMaxCancelRetry()
{
    return ms_iMaxCancelRetry;
}
/**
 * Also true whenever super-verbose debugging is on, even if inRegression is unset.
 */
public boolean getInRegression()
{
    return ms_bInRegression || bSuperVerboseDebug;
}
public boolean getStrictDefaultOn()
{
    return ms_bStrictDefaultOn;
}
public boolean getProjectExactValue()
{
    return ms_bProjectExactValue;
}
protected boolean useUriUtfEncoding()
{
    return bUriUtfEncoding;
}
public int getMaxDOP()
{
    return ms_iMaxDOP;
}
public int getMaxODS()
{
    return ms_iMaxODS;
}
public boolean getSoftClose()
{
    return ms_bSoftClose;
}
public boolean getDefaultMC()
{
    return ms_bDefaultMC;
}
String getAdvancedCompressOption()
{
    return ms_szAC;
}
String getOptionalIndexHintForMapNodeIDs()
{
    return ms_szOIHMNI;
}
String getOptionalIndexHintForMapBackNodeIDs()
{
    return ms_szOIHMBNI;
}
String getOptionalIndexHintForMapBackLinkIDs()
{
    return ms_szOIHMBLI;
}
/**
 * Read on each call, unlike the flags loaded at class initialization.
 */
public boolean getDefaultUnique()
{
    return "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.defaultUnique"));
}
public int getLongSparqlThreshold()
{
    return ms_iLongSparqlThreshold;
}
public boolean getRemoveNullAsCols()
{
    return ms_bRemoveNullAsCols;
}
public boolean shrinkLongSparql()
{
    return ms_bShrinkLongSparql;
}
public int getTranslateEngineFlag()
{
    return ms_iTranslateEngineFlag;
}
String getDSNameForQueryMgt(){ return ms_szDSNameForQueryMgt; }
    /**
     * Runs after every static initializer above it. Each value starts at its default and is
     * replaced only by a parsable, in-range property; parse failures and blank values restore the
     * default.
     */
    static
    {
	ms_iMaxCancelRetry = 1; // default;
	String szMaxCancelRetry = System.getProperty("oracle.spatial.rdf.client.jena.maxCancelRetry");
    if ( (szMaxCancelRetry != null) &&
	     (szMaxCancelRetry.trim().length()!=0) )
	{
	    try
	    {
		// Only values above zero replace the default of 1, so "0" or "-2" leave 1.
		int l = Integer.parseInt(szMaxCancelRetry);
		if ( l > 0 )
		{
		    ms_iMaxCancelRetry = l;
		}
	    }
	    catch ( Throwable t )
	    {
		ms_iMaxCancelRetry = 1;
	    }
	}
	else
	{
	    ms_iMaxCancelRetry = 1;
	}
	ms_bInRegression = false;
	ms_bInRegression = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.inRegression"));
	ms_bStrictDefaultOn = false;
	ms_bStrictDefaultOn = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.strictDefaultOn"));
	ms_bProjectExactValue = false;
	// Accepts "true" or "T" in any case, so "t" also turns this on; anything else gives false.
	ms_bProjectExactValue = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.projectExactValue")) ||
	                        "T".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.projectExactValue"));
	// On unless "false", read once here.
	bUriUtfEncoding = !"false".equalsIgnoreCase(
        System.getProperty("oracle.spatial.rdf.client.jena.uriUtfEncoding"));
	ms_iMaxDOP = 128; // default dop for clients.
	String szMaxDOP = System.getProperty("oracle.spatial.rdf.client.jena.maxDOP");
    if ( (szMaxDOP != null) &&
	     (szMaxDOP.trim().length()!=0) )
	{
	    try
	    {
		// A positive maxDOP replaces 128; "0" or a negative value keeps 128.
		int l = Integer.parseInt(szMaxDOP);
		if ( l > 0 )
		{
		    ms_iMaxDOP = l;
		}
	    }
	    catch ( Throwable t )
	    {
		ms_iMaxDOP = 128;
	    }
	}
	else
	{
	    ms_iMaxDOP = 128;
	}
	ms_iMaxODS = 11; // default
	String szMaxODS = System.getProperty("oracle.spatial.rdf.client.jena.maxODS");
    if ( (szMaxODS != null) &&
	     (szMaxODS.trim().length()!=0) )
	{
	    try
	    {
		int l = Integer.parseInt(szMaxODS);
		// Unlike maxDOP, zero is accepted: "0" sets 0, while "-1" keeps 11.
		if ( l >= 0 )
		{
		    ms_iMaxODS = l;
		}
	    }
	    catch ( Throwable t )
	    {
		ms_iMaxODS = 11;
	    }
	}
	else
	{
	    ms_iMaxODS = 11;
	}
	ms_bSoftClose = false;
	ms_bSoftClose = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.softClose"));
	ms_bDefaultMC = true;
	// Ends true only when the property is "true" in any case.
	ms_bDefaultMC = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.defaultMC"));
	ms_szAC = "compress"; //default
	String szAC = System.getProperty("oracle.spatial.rdf.client.jena.advancedCompression");
	// A whitespace-only value keeps "compress"; anything else is stored as given, without
	// trimming.
	if ( (szAC != null) &&
	     (szAC.trim().length()!=0) )
	{
		ms_szAC = szAC;
	}
	else
	{
		ms_szAC = "compress";
	}
	// Each of the three index-hint strings falls back to a single space when its property is
	// missing or blank, so none of them is ever null or empty.
	ms_szOIHMNI = " "; //default
	String szOIHMNI = 
	    System.getProperty("oracle.spatial.rdf.client.jena.indexHintForMapNodeIDs");
	if ( (szOIHMNI != null) &&
	     (szOIHMNI.trim().length()!=0) )
	{
		ms_szOIHMNI = szOIHMNI;
	}
	else
	{
		ms_szOIHMNI = " ";
	}
	ms_szOIHMBNI = " "; //default
	String szOIHMBNI = System.getProperty("oracle.spatial.rdf.client.jena.indexHintForMapBackNodeIDs");
	if ( (szOIHMBNI != null) &&
	     (szOIHMBNI.trim().length()!=0) )
	{
		ms_szOIHMBNI = szOIHMBNI;
	}
	else
	{
		ms_szOIHMBNI = " ";
	}
	ms_szOIHMBLI = " "; //default
	String szOIHMBLI = System.getProperty("oracle.spatial.rdf.client.jena.indexHintForMapBackLinkIDs");
	if ( (szOIHMBLI != null) &&
	     (szOIHMBLI.trim().length()!=0) )
	{
		ms_szOIHMBLI = szOIHMBLI;
	}
	else
	{
		ms_szOIHMBLI = " ";
	}
	ms_iLongSparqlThreshold = 500; // default;
	String szLongSparqlThreshold = 
	    System.getProperty("oracle.spatial.rdf.client.jena.longSparqlThreshold");
	if ( (szLongSparqlThreshold != null) &&
	     (szLongSparqlThreshold.trim().length()!=0) )
	{
	    try
	    {
		int l = Integer.parseInt(szLongSparqlThreshold);
		// Only a positive value replaces 500.
		if ( l > 0 )
		{
		    ms_iLongSparqlThreshold = l;
		}
	    }
	    catch ( Throwable t )
	    {
		ms_iLongSparqlThreshold = 500;
	    }
	}
	else
	{
	    ms_iLongSparqlThreshold = 500;
	}
	ms_bRemoveNullAsCols = false;
	ms_bRemoveNullAsCols = "true".equalsIgnoreCase(
	    System.getProperty("oracle.spatial.rdf.client.jena.removeNullAsCols"));
	ms_bShrinkLongSparql = true;
	// On unless "false", so an unset property leaves it true.
	ms_bShrinkLongSparql = 
	    !"false".equalsIgnoreCase(
	    System.getProperty("oracle.spatial.rdf.client.jena.shrinkLongSparql"));
	ms_iTranslateEngineFlag = 4;
	String szTEF = 
	    System.getProperty("oracle.spatial.rdf.client.jena.translateEngineFlag");
	if ( (szTEF != null) &&
	     (szTEF.trim().length()!=0) )
	{
	    try
	    {
		int l = Integer.parseInt(szTEF);
		// Only positive values replace 4; "0" keeps 4.
		if ( l > 0 )
		{
		    ms_iTranslateEngineFlag = l;
		}
	    }
	    catch ( Throwable t )
	    {
		ms_iTranslateEngineFlag = 4;
	    }
	}
	else
	{
	    ms_iTranslateEngineFlag = 4;
	}
	ms_szDSNameForQueryMgt = " ";
	String szDsNameForQueryMgt = System.getProperty("oracle.spatial.rdf.client.jena.dsNameForQueryMgt");
	if ( (szDsNameForQueryMgt != null) &&
	     (szDsNameForQueryMgt.trim().length()!=0) )
	{
	    ms_szDSNameForQueryMgt = szDsNameForQueryMgt;
	}
	else
	{
	    // A missing or blank property gives a fixed data source name rather than the single space
	    // assigned above, so the getter never returns a blank value.
	    ms_szDSNameForQueryMgt = "OracleSemDS";
	}
    }   // end static 
/**
 * Reads an instance field declared just below, which is set when the singleton is built.
 */
boolean performRefreshQueryStateInTransHandler()
{
    return bRefreshQSTH;
}
boolean bRefreshQSTH =
    "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.refreshQSTH"));
/**
 * On unless "false", whereas markQueryUniq and defaultFallBack below are off unless "true".
 */
static boolean bUseQueryCache = !"false".equalsIgnoreCase(
     System.getProperty("oracle.spatial.rdf.client.jena.useQueryCache"));
static boolean bMarkQueryUniq = "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.markQueryUniq"));
static boolean bDefaultFallBack = "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.defaultFallBack"));
boolean isQueryCacheOn()
{
    return bUseQueryCache;
}
boolean markQueryUniq()
{
    return bMarkQueryUniq;
}
boolean getDefaultFallBack()
{
  return bDefaultFallBack;
}
static boolean bDumpSqlMem = "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.dumpSqlMem"));
boolean dumpSqlMem()
{
    return bDumpSqlMem;
}
static String ms_szDescribeCodePathClassName = 
    System.getProperty("oracle.spatial.rdf.client.jena.describeCPCN");
/**
 * Only null triggers the default here: an empty or whitespace value is returned as it is, unlike
 * the blank checks elsewhere.
 */
static String getDescribeCodePathClassName()
{
    if ( ms_szDescribeCodePathClassName == null )
    {
        return "org.apache.jena.sparql.engine.QueryExecutionBase"; 
    }
    else
    {
        return ms_szDescribeCodePathClassName;
    }
}
static String ms_szDescribeCodePathMethodName = 
    System.getProperty("oracle.spatial.rdf.client.jena.describeCPMN");
/**
 * Same null-only check as the class name getter.
 */
static String getDescribeCodePathMethodName()
{
    if ( ms_szDescribeCodePathMethodName == null )
    {
        return "execDescribe"; 
    }
    else
    {
        return ms_szDescribeCodePathMethodName;
    }
}
static String ms_szUtlHttpProxy = 
    System.getProperty("oracle.spatial.rdf.client.jena.utlHttpProxy");
static String ms_szUtlHttpNoProxyDomain =     
    System.getProperty("oracle.spatial.rdf.client.jena.utlHttpNoProxyDomain");
/**
 * Raw values captured at class load; null when the properties are unset.
 */
static String getUtlHttpProxy()
{
    return ms_szUtlHttpProxy;
}
static String getUtlHttpNoProxyDomain()
{
    return ms_szUtlHttpNoProxyDomain;
}
static boolean bEnableCsrfProtection =     
    "true".equalsIgnoreCase(
    System.getProperty("oracle.spatial.rdf.client.jena.enableCsrfProtection"));

public boolean getEnableCsrfProtection()
{
    return bEnableCsrfProtection;
}

/**
 * Filled once by the static block below; getSupportedFunctionNamespaces returns this set itself,
 * so every caller shares one instance.
 */
static private Set<String> ms_setSupportedFunctionNamespaces;
static Set<String> getSupportedFunctionNamespaces()
{
    return ms_setSupportedFunctionNamespaces;
}
static boolean bSkipDBReadOnlyTest = 
            !"false".equalsIgnoreCase(
              System.getProperty(
                "oracle.spatial.rdf.client.jena.skipDBReadOnlyTest"));
/**
 * Placed after ms_log in textual order, so the reader's logging works during class initialization.
 */
static
{
    ms_setSupportedFunctionNamespaces = readSupportedFunctionNamespaces();
}
/**
 * Looks the source up first as a class-path resource, then as a file path; if neither exists it
 * logs and returns an empty set. Each line is trimmed, and lines starting with # or left empty are
 * skipped; duplicates collapse because the result is a set. If reading fails midway, lines already
 * added are kept.
 */
private static Set<String> readSupportedFunctionNamespaces()
{
    final Set<String> setNamespaces = new HashSet<String>();
    final String szDefault = "oracle/spatial/rdf/client/jena/oracle_sem_function_namepsaces.lst";
    String szSource = 
        System.getProperty("oracle.spatial.rdf.client.jena.reservedNamespacesFile");
    if ( (szSource == null) ||
         (szSource.trim().length() == 0) )
    {
        if ( ms_log.isDebugEnabled() )
        {
            ms_log.debug("readSupportedFunctionNamespaces: no file specified. Use the default one in the jar file");
        }
        szSource = szDefault;
    }        
    
    BufferedReader reader = null;

    try
    {
        // A class-path resource wins over a file with the same relative name.
        URL url = Parameters.class.getClassLoader().getResource(szSource);
        if ( url == null )
        {
            File file = new File(szSource);
            if ( !file.exists() )
            {
                ms_log.error("readSupportedFunctionNamespaces: unable to open '" +
                    szSource + "'");
                ms_log.error("readSupportedFunctionNamespaces: list of supported function namespaces is empty");
                return setNamespaces;
            }
            else
            {
                url = file.toURI().toURL();
            }
        }
        // InputStreamReader is given no charset, so lines are decoded with the platform default.
        reader = new BufferedReader(new InputStreamReader(url.openStream()));
        String line = null;
        while ( (line = reader.readLine()) != null )
        {
            line = line.trim();
            // we assume any line starting with # is a comment.
            // empty lines are skipped too.
            if ( line.startsWith("#") ||
                ( line.length() == 0 ) )
            {
                continue;
            }
            else
            {
                setNamespaces.add(line);
            }
        }
    }
    catch ( Exception e )
    {
        ms_log.error("initSupportedFunctionNamespaces: unable to load file ", e);
    }
    finally
    {
        // Close errors are swallowed so they cannot replace the set already built.
        try
        {
        if ( reader != null )
        {
            reader.close();
        }
        }
        catch ( Exception e ){}
    }

    return setNamespaces;    
}
boolean skipDBReadOnlyTest()
{
    return bSkipDBReadOnlyTest;
}

/**
 * Returns -1 when the property is missing, blank, unparsable or not positive; "30" gives 30, "0"
 * gives -1.
 */
public int getMaxqueryTimeOut()
{
    int result = -1;
    String szTimeOut = System.getProperty("oracle.spatial.rdf.client.jena.maxQueryTimeOut");
    if(szTimeOut == null || szTimeOut.trim().length()==0)
    {
    	return result;
    }
    else
    {
    	try{
		int l = Integer.parseInt(szTimeOut);
		if( l <= 0 )
			return result;
		else
			return l;
		} catch (Throwable e)
		{
			return result;
		}
    }
}

/**
 * Same rule with 10 as default: "5" gives 5, "0" or "x" give 10.
 */
public int getMaxQueryProgressMonitorRetries()
{
	int result = 10;
	String szQueryProgressMonitorRetries =  System.getProperty("oracle.spatial.rdf.client.jena.maxQueryProgressMonitorRetries");
	if(szQueryProgressMonitorRetries == null || szQueryProgressMonitorRetries.trim().length()==0)
	{
		return result;
	}
	else{
		try{
			int l = Integer.parseInt(szQueryProgressMonitorRetries);
			if(l<=0)
				return result;
			else
				return l;
		}catch(Throwable e){
			return result;
		}
	}
}
}
