package oracle.spatial.rdf.client.jena;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.sparql.core.Var;

/**
 * Utility class to determine if ARQ variable strings are reserved keywords within 
 * semantic based SQL. If ARQ variables are found that are reserved SQL keywords their
 * valid counterparts will be generated. Additional methods then convert ARQ variables to
 * the valid SQL equivalents to avoid failed SQL statements. 
 */
public class ReservedKeywordHandler 
{
	private static final SimpleLog ms_log = SimpleLog.getLog(ReservedKeywordHandler.class);
	
	/* 
	 * note that the following is loosely based on the SPARQL 
	 * spec for variable names, but written using JAVA notation
	 */
	
	@Deprecated
	private static final String[] INVALID_CHARACTERS = new String[]{
	    "\u00C0-\u00D6", "\u00D8-\u00F6", "\u00F8-\u02FF", "\u0370-\u037D", "\u037F-\u1FFF", "\u200C-\u200D",
	    "\u2070-\u218F", "\u2C00-\u2FEF", "\u3001-\uD7FF", "\uF900-\uFDCF", "\uFDF0-\uFFFD", "\u10000-\uEFFFF",
	    "\u00B7", "\u0300-\u036F", "\u203F-\u2040"
	};
    
    /**
     * Pattern for a valid SQL simple name
     */
    public static final Pattern SQL_SIMPLE_NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_\\$]*$");
    
    /**
     * Names a classpath resource or a file path. When unset, the keyword list bundled in the jar
     * is used.
     */
    public static final String SQL_RESERVED_KEYWORDS_PROPERTY = "oracle.spatial.rdf.client.jena.reservedKeywordsFile";
    
    /**
     * Holds uppercase keywords. It stays empty if loading fails, and then only the pattern and
     * length checks apply.
     */
    private static Set<String> SQL_RESERVED_KEYWORDS = new HashSet<String>();
    
    /**
     * When mapping names this prefix is used and then appended with a number
     */
    public static final String SQL_GENERATED_NAME_PREFIX = "SEM_VAR";
    
    /**
     * mapping goes from the original name to the safe name, and reverseMapping goes from the safe
     * name back to the original.
     */
    private final Map<String,String> mapping = new HashMap<String,String>();
    private final Map<String,String> reverseMapping = new HashMap<String,String>();
    
    /**
     * Kept per instance and never reset, so generated names never repeat within one handler, for
     * example sem_var0, then sem_var1.
     */
    private int counter = 0;  // used for generating unique names
    
    /**
     * Runs once, when the class is first loaded.
     */
    static
    {
    	loadReservedKeywords();
    }
    
    private static Set<String> parseKeywordsFile(URL resource) throws Exception {
    	
    	Set<String> keywords = new HashSet<String>();
    	
    	BufferedReader reader = null;
    	try
    	{
    		reader = new BufferedReader(new InputStreamReader(resource.openStream()));
    		
    		String line = reader.readLine();
    		while (line != null)
    		{
    			// Only a '#' in the first column marks a comment. A blank line adds an empty
    			// entry, which no name matching the pattern can equal.
    			if (line.startsWith("#"))
    			{
    				line = reader.readLine();
    				continue;
    			}
    			
    			line = line.trim();
    			// Keywords are uppercased here because isValidSQLName uppercases the name before
    			// the lookup.
    			line = line.toUpperCase();
    			String[] tokens = line.split("\\s+");
    			for (String keyword : tokens)
    			{
    				keywords.add(keyword);
    				if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
    				{
    					ms_log.debug("parseKeywordsFile: keyword added '" + keyword + "'");
    				}
    			}
    			line = reader.readLine();
    		}
    	} finally {
    		if (reader != null)
    		{
    			try
    			{
    				reader.close();
    			} catch (Exception ex) {
    				ms_log.error("unable to close reader", ex);
    			}
    		}
    	}
    	return keywords;
    }
    
    /**
     * The classpath is tried before the file system. A missing or unreadable source is logged and
     * never thrown.
     */
    private static void loadReservedKeywords() 
    {
    	String resource = System.getProperty(SQL_RESERVED_KEYWORDS_PROPERTY);
    	if (resource == null)
    	{
    		if (ms_log.isDebugEnabled()) 
    			ms_log.debug("loadReservedKeywords: no keywords file specified. Use the default one in the jar file");
    		resource = "oracle/spatial/rdf/client/jena/oracle_sem_reserved_keywords.lst";
    	}
    	
    	try
    	{
    		// try to find as resource
    		URL url = ReservedKeywordHandler.class.getClassLoader().getResource(resource);
    		if (url == null)
    		{
    			// try as file
    			File file = new File(resource);
    			if (!file.exists())
    			{
    				ms_log.error("loadReservedKeywords: unable to open reserved SQL keywords resource: '" + resource + "'");
    				ms_log.error("loadReservedKeywords: using empty SQL reserved keywords list");
    				return;
    			} else {
    				// exists on file system
    				url = file.toURI().toURL();
    			}
    		}
    		SQL_RESERVED_KEYWORDS = parseKeywordsFile(url);
    	} catch (Exception ex) {
    		ms_log.error("loadReservedKeywords: unable to parse reserved SQL keywords file", ex);
    		return;
    	}
    	
    }
    
	/**
	 * Check an ARQ variable name to see that it is valid for Semantic based
	 * SQL statements.
	 * 
	 * @param variable given query variable
	 * @return true iff the variable will result in valid SQL
	 */
	public static boolean isValidSQLName(Var variable) 
	{		
		return isValidSQLName(variable.getVarName());
	}
	
	public static boolean isValidSQLName(String name) 
	{
        if (name == null)
            return false;

		Matcher matcher = SQL_SIMPLE_NAME_PATTERN.matcher(name);
		if (!matcher.matches())
		    return false;
		
		String upper = name.toUpperCase();
		if (SQL_RESERVED_KEYWORDS.contains(upper))
		{
			return false;
		}
		
		// The name plus 8 bytes must fit in 30. A 22-character name passes and a 23-character name
		// fails. The pattern allows only ASCII, so bytes equal characters.
		if (name.getBytes().length + 8 > 30) return false;  // oracle 30 byte rule on function names. 
		
		return true;
	}
	
	/**
	 * For example, 3 becomes "SEM_VAR3".
	 */
	private static String generateValidName(int counter)
	{				
		return SQL_GENERATED_NAME_PREFIX + Integer.toString(counter);
	}

	private static boolean isConflictingVariableName(String name, Collection<? extends Var> variables)
	{
		Set<String> names = new HashSet<String>();
		for (Var variable : variables)
		{
			names.add(variable.getVarName());
		}
		return isConflictingName(name, names);
	}
	
	/**
	 * An invalid name, null included, counts as conflicting. A clash is checked ignoring case.
	 */
	private static boolean isConflictingName(String name, Collection<String> variables)
	{
		if (!isValidSQLName(name)) return true;
		for (String variable : variables)
		{
			if (name.equalsIgnoreCase(variable))
			{
				// conflicting (case not well supported in SQL)
				return true;
			}
		}
		return false;
	}
		
	/**
	 * This method is used to quickly construct a mapping of names without storing in this instance. 
	 * 
	 * This functionality is deprecated.
	 * 
	 * @param variables query variables
	 * @return mapping in both directions between invalid names and generated names
	 */
	@Deprecated
	static Map<String,String> createInvalidNameMapping(Collection<? extends Var> variables)
	{
		// One map holds both directions, original to generated and generated to original.
		Map<String,String> mapping = new HashMap<String,String>();		
		int counter = 0;
		
		// identify valid names and generated names if needed
		for (Var variable : variables)
		{
			String validName = null;
			String variableName = variable.getVarName();
			if (!isValidSQLName(variableName))
			{
				int loops = 0;
				// validName starts as null, which counts as conflicting, so at least one name is
				// always generated.
				while (isConflictingVariableName(validName, variables))
				{
					validName = generateValidName(counter);
					counter++;
					if (loops > 1000)
					{
						ms_log.error("createInvalidNameMapping: hit possible infinite loop for name: '" + variableName + "'");
						ms_log.error("createInvalidNameMapping: disabling reserved keyword mapping, only some variables may be mapped");
						return mapping;
					}
					loops++;
				}
				
				mapping.put(validName, variableName);
				mapping.put(variableName, validName);
				if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
				{					
					ms_log.debug("createInvalidNameMapping: mapping added [ '" + variableName + "' --> '" + validName + "' ]");
				}
			}
		}
		return mapping;
	}
    /**
     * Convert the given ARQ variable to a valid SQL equivalent. 
     * 
     * @param variable an ARQ variable
     * @return the SQL safe equivalent
     */
    public Var mapToSQLSafeVariable(Var variable) 
    {
        String variableName = variable.getVarName();
        String validName = mapToSQLSafeName(variableName);
        // When the name is unchanged, ignoring case, the given Var is returned instead of a new
        // one.
        if (variableName.equalsIgnoreCase(validName))
        {
            return variable;
        }
        return Var.alloc(validName);
    }
    
    /**
     * Map the given name to a SQL safe equivalent. If the name is already known
     * then the previously generated name will be returned.
     *  
     * @param variableName
     * @return the SQL safe name
     */
    public String mapToSQLSafeName(String variableName)
    {
        // Memoized, so one handler always maps the same input to the same safe name.
        if (this.mapping.containsKey(variableName))
        {
            return this.mapping.get(variableName);
        }
        
        String validName = null;
        // This is a live view of the mapping values, including valid names that were mapped to
        // themselves.
        Collection<String> usedNames = this.mapping.values();
        
        // A valid name is kept as it is unless it matches an already used safe name, ignoring
        // case.
        if (isValidSQLName(variableName) && !isConflictingName(variableName, usedNames))
        {
            // no existing mapping and name is valid update map
            validName = variableName;
        } else {
            // generate an appropriate SQL safe name
            
            int loops = 0;
            while (isConflictingName(validName, usedNames))
            {
                // Lowercased because mapFromSQLSafeName lowercases its argument before the lookup.
                validName = generateValidName(this.counter).toLowerCase();
                this.counter++;  
                if (loops > 1000)
                {
                    ms_log.error("mapToSQLSafeName: hit possible infinite loop for name: '" + variableName + "'");
                    ms_log.error("mapToSQLSafeName: disabling reserved keyword mapping, only some variables may be mapped");
                    validName = variableName;
                }
                loops++;
            }
            
        }
        this.mapping.put(variableName, validName);
        this.reverseMapping.put(validName.toLowerCase(), variableName);
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
        {                   
            ms_log.debug("mapToSQLSafeName: mapping added [ '" + variableName + "' --> '" + validName + "' ]");
        }   
        
        return validName;
    }
    
    /**
     * Map the given SQL Safe variable back to a standard ARQ variable. A null value will be
     * returned if a mapping by name can't be found for this variable.   
     * 
     * Use this method to map any SQL variables back to query equivalents. 
     * 
     * @param sqlVariable  an SQL safe query variable
     * @return the original query variable, or null
     */
    public Var mapFromSQLSafeVariable(Var sqlVariable)
    {
        // Returns null when no mapping is known for this name.
        String sqlName = sqlVariable.getVarName();
        
        String originalName = mapFromSQLSafeName(sqlName);
        if (originalName == null)
        {
            return null;
        } else if (sqlName.equals(originalName))
        {
            return sqlVariable;
        } else {
            return Var.alloc(originalName);
        }
    }
    
    /**
     * Return the original name for the given valid SQL name.
     * @param sqlName
     * @return the original name, or null
     */
    public String mapFromSQLSafeName(String sqlName)
    {
        // The argument is lowercased before it is looked up in reverseMapping.
        return this.reverseMapping.get(sqlName.toLowerCase()); // should be lowercase
    }
}
