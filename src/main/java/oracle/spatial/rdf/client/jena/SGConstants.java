/*
 * Holds the fixed text this client offers as defaults. This includes a default SPARQL query with
 * prefix declarations, four example queries chosen by index, and an XSLT stylesheet that turns
 * SPARQL XML results into plain row elements. It also forwards HTML encoding to a shared utility.
 * Loading this class creates its logger first, so SimpleLog's static setup from system properties
 * runs at that point.
 */
package oracle.spatial.rdf.client.jena;

import oracle.spatial.rdf.client.SGUtils;

public  class SGConstants {

    /**
     * Created while the class loads. If console mode is switched on, this call may be the one that
     * opens the shared console file.
     */
    static  SimpleLog ms_log = SimpleLog.getLog(SGConstants.class);

    //
    // Constants 
    //
    
    static final public String    ms_DefaultQuery = 
                     " PREFIX dc:    <http://purl.org/dc/elements/1.1/> \n" +
                     " PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
                     " PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#> \n" +
                     " PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> \n" +
                     " PREFIX owl:   <http://www.w3.org/2000/07/owl#> \n" +
                     " PREFIX fn:    <http://www.w3.org/2005/xpath-functions#> \n" +
                     " PREFIX ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#> \n" +
                     " PREFIX oext:  <http://oracle.com/semtech/jena-adaptor/ext/function#> \n" +
                     " PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=100,qid=123> \n" +
                     " SELECT ?sc ?c \n" +
                     " WHERE  \n" +
                     "   { ?sc rdfs:subClassOf ?c} \n" +
                     " LIMIT 100 \n";

    /**
     * Returns the query at the given position, or query 0 for any index outside the array. With
     * four entries (0 to 3), both 4 and -1 give the subclass query, so the result is never null.
     */
    public static String getExampleQuery(int index) {
    	// The bound comes from the array length, so adding an entry to ms_DefaultQuerys widens the
    	// accepted range with no change here.
    	if (index<0 || index>=ms_DefaultQuerys.length) {
    		return ms_DefaultQuerys[0];
    	}
        
        return ms_DefaultQuerys[index];
    }
    
    /**
     * The order matters because getExampleQuery picks by position. Entry 0 lists subclass pairs, 1
     * lists any triples, 2 lists individual and class pairs through rdf:type, and 3 lists triples
     * whose object matches a fixed word case-insensitively (the "i" regex flag). Each query is
     * capped at 100 rows.
     */
    static final public String[]    ms_DefaultQuerys = { 
    /*    0       */    "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
                          "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#> \n" +
                          "SELECT ?sc ?c \n" +
                          "WHERE  \n" +
                          "  { ?sc rdfs:subClassOf ?c} \n" +
                          "LIMIT 100 \n", 
	
	/*    1       */    "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
	                      "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#> \n" +
	                      "SELECT ?subject ?predicate ?object \n" +
	                      "WHERE  \n  { ?subject ?predicate ?object} \n" +
	                      "LIMIT 100 \n",
	                      
    /*    2       */    "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
	                      "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#> \n" +
	                      "SELECT ?individual ?class \n" +
	                      "WHERE  \n  { ?individual rdf:type ?class} \n" +
	                      "LIMIT 100 \n",
	                      
      /*    3       */  "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
	                      "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#> \n" +
	                      "SELECT ?subject ?predicate ?object \n" +
	                      "WHERE  \n  { ?subject ?predicate ?object \n"+
	                      "    FILTER( regex(?object, \"Oracle\", \"i\") )  \n"+
	                      "   } \n"+
	                      "LIMIT 100 \n"
                          
    };
    

    /**
     * Starts from the sr:sparql root. Head links become one paragraph each. A boolean result
     * becomes an empty test element. Bindings become a test element holding one row per result,
     * and each row has one element per head variable, in head order, named after that variable.
     * Because variable names become element names, they must be valid XML names. A variable with
     * no binding in that result gives an empty element. An rdf:RDF input also yields an empty test
     * element.
     */
    static final public String    ms_DefaultXSLT = 
                    "<?xml version=\"1.0\"?>\n" +
                    "<xsl:stylesheet version=\"1.0\"\n" +
                    "\t\txmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n" +
                    "\t\txmlns:sr=\"http://www.w3.org/2005/sparql-results#\"\n" +
                    "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
					"\t\texclude-result-prefixes=\"sr xsl\">\n" +
                    "\n" +
					"  <xsl:output method=\"xml\" indent=\"yes\" omit-xml-declaration=\"no\" encoding=\"UTF-8\"/>\n" +
                    "\n" +
					"  <xsl:template name=\"header\">\n" +
					"      <xsl:for-each select=\"sr:head/sr:link\"> \n" +
					"\t<p>Link to <xsl:value-of select=\"@href\"/></p>\n" +
					"      </xsl:for-each>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template name=\"vb-result\">\n" +
                    "\n" +
                    "  <test>\n" +
					"\t<xsl:for-each select=\"sr:results/sr:result\">\n" +
                    "    <row>\n" +
					"\t    <xsl:apply-templates select=\".\"/>\n" +
					"\t  </row>\n" +
					"\t</xsl:for-each>\n" +
                    "  </test>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template match=\"sr:result\">\n" +
					"    <xsl:variable name=\"current\" select=\".\"/>\n" +
					"    <xsl:for-each select=\"//sr:head/sr:variable\">\n" +
					"      <xsl:variable name=\"name\" select=\"@name\"/>\n" +
                    "\n" +
					"      <xsl:element name=\"{$name}\">\n" +
					"        <xsl:choose>\n" +
					"          <xsl:when test=\"$current/sr:binding[@name=$name]\">\n" +
					"            <xsl:apply-templates select=\"$current/sr:binding[@name=$name]\"/>\n" +
					"          </xsl:when>\n" +
					"          <xsl:otherwise>\n" +
					"          </xsl:otherwise>\n" +
					"        </xsl:choose>\n" +
					"      </xsl:element>\n" +
					"    </xsl:for-each>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template match=\"sr:bnode\">\n" +
					"    <xsl:text>_:</xsl:text>\n" +
					"    <xsl:value-of select=\"text()\"/>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template match=\"sr:uri\">\n" +
					"    <xsl:variable name=\"uri\">\n" +
                    "      <xsl:choose>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://www.w3.org/2000/01/rdf-schema#')\">\n" +
                    "          <xsl:value-of select=\"concat('rdfs:',substring-after(text(),'http://www.w3.org/2000/01/rdf-schema#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://www.w3.org/2004/02/skos/core#')\">\n" +
                    "          <xsl:value-of select=\"concat('skos:',substring-after(text(),'http://www.w3.org/2004/02/skos/core#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://www.w3.org/2002/07/owl#')\">\n" +
                    "          <xsl:value-of select=\"concat('owl:',substring-after(text(),'http://www.w3.org/2002/07/owl#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://www.w3.org/1999/02/22-rdf-syntax-ns#')\">\n" +
                    "          <xsl:value-of select=\"concat('rdf:',substring-after(text(),'http://www.w3.org/1999/02/22-rdf-syntax-ns#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://purl.org/goodrelations/v1#')\">\n" +
                    "          <xsl:value-of select=\"concat('gr:',substring-after(text(),'http://purl.org/goodrelations/v1#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#')\">\n" +
                    "          <xsl:value-of select=\"concat('lubm:',substring-after(text(),'http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#'))\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://localhost/')\">\n" +
                    "          <xsl:value-of select=\"substring-after(text(),'http://localhost/')\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:when test=\"starts-with(text(),'http://127.0.0.1/')\">\n" +
                    "          <xsl:value-of select=\"substring-after(text(),'http://127.0.0.1/')\"/>\n" +
                    "        </xsl:when>\n" +
                    "        <xsl:otherwise>\n" +
                    "          <xsl:value-of select='text()'/>\n" +
                    "        </xsl:otherwise>\n" +
                    "      </xsl:choose>\n" +
					"    </xsl:variable>\n" +
                    "\n" +
					"    <xsl:value-of select=\"$uri\"/>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template match=\"sr:literal\">\n" +
					"    <!-- <xsl:text>\"</xsl:text> -->\n" +
					"    <xsl:value-of select=\"text()\"/>\n" +
					"    <!-- <xsl:text>\"</xsl:text> -->\n" +
                    "\n" +
					"    <xsl:choose>\n" +
					"      <xsl:when test=\"@datatype\">\n" +
         "      </xsl:when>\n" +
         "      <xsl:when test=\"@xml:lang\">\n" +
					"\t<!-- lang-string -->\n" +
					"\t@<xsl:value-of select=\"@xml:lang\"/>\n" +
					"      </xsl:when>\n" +
					"    </xsl:choose>\n" +
					"  </xsl:template>\n" +
                    "\n" +
					"  <xsl:template match=\"sr:sparql\">\n" +
					"\t<xsl:if test=\"sr:head/sr:link\">\n" +
					"\t  <xsl:call-template name=\"header\"/>\n" +
					"\t</xsl:if>\n" +
                    "\n" +
					"\t<xsl:choose>\n" +
					"\t  <xsl:when test=\"sr:boolean\">\n" +
                    "      <test/>\n" +
					"\t  </xsl:when>\n" +
                    "\n" +
					"\t  <xsl:when test=\"sr:results\">\n" +
					"\t    <xsl:call-template name=\"vb-result\" />\n" +
					"\t  </xsl:when>\n" +
                    "\n" +
					"\t</xsl:choose>\n" +
                    "\n" +
					"  </xsl:template>\n" +

                    "\n" +
					"  <xsl:template match=\"rdf:RDF\">\n" +
                    "  <test/>\n" +
					"  </xsl:template>\n" +

					"</xsl:stylesheet>"; 
    

    /**
     * Output depends entirely on SGUtils.htmlEncodeString; nothing is added or checked here.
     */
    public    final static String    htmlEncodeString(String i_szData) {
        return  SGUtils.htmlEncodeString(i_szData);
    }

}
