/*
 * Converts Jena nodes to and from the quoted text forms placed in SQL for an Oracle RDF store. The
 * encode overloads pick a path by node kind. URIs go through encodeURI, as angle brackets or an
 * rdf/rdfs/xsd prefix. Literals go through encodeLiteral, quoted with a language or datatype
 * suffix. Blank nodes go through encodeBNode, relabelled to letters and digits. decode and
 * decodeBNode reverse these forms. The operation type (ADD_REMOVE or SELECT) chooses the quote
 * escaping, and the model ID and Oracle handle set on an instance are used only when a blank node
 * is encoded for SELECT.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.jena.datatypes.BaseDatatype;
import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.graph.BlankNodeId;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.n3.turtle.ParserBase;
import org.apache.jena.n3.turtle.TurtleParseException;
import org.apache.jena.shared.JenaException;

/**
 * Internal utility class for encoding and decoding between primitive string
 * values and queries in SQL and corresponding objects in Jena
 */

public class OracleTranslator {
    /* *********************************************************************
     *                     CONSTANTS AND TYPE DEFS
     **********************************************************************/

    static SimpleLog ms_log = SimpleLog.getLog( OracleTranslator.class );

    private static final String BNODE_NAMESPACE= "_:oraBN";

    /**
     * Operation type for insert/delete text; quote escaping differs from SELECT, whose text is
     * embedded in SQL string literals.
     */
    public static final int ADD_REMOVE = 0;

    public static final int SELECT = 1;
    
    //---------------------------------------------------------------------
    //   URIs and the Oracle identifiers used to index them, if encoded
    //---------------------------------------------------------------------
    private Map id2Node = new HashMap();
    /**
     * Reverse index of id2Node; register writes both maps together so they stay in step.
     */
    private Map node2ID = new HashMap();

    /**
     * Flat prefix/namespace pairs read two at a time, at even index i and i+1; encodeURI and
     * decode share this table, so a prefix added here is both emitted and accepted.
     */
    private final String[] namespaceDefaults = {
        "rdf",     "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
        "rdfs",    "http://www.w3.org/2000/01/rdf-schema#",
        "xsd",     "http://www.w3.org/2001/XMLSchema#"
    };

    /**
     * Reverses encodeURI/encodeLiteral: quote escapes are undone first, then the first character
     * picks literal, URI or prefixed name.
     */
    private Node decode( String s ,int operationType ) {
        s = unescapeQuote(s, operationType);
        // Literal string?
        if (s.startsWith( "\"" )) {
            // lastIndexOf finds the suffix after any quotes inside the value, so "a\"^^b"^^<t>
            // still splits at the final marker.
            int datatypeURIPos = s.lastIndexOf( "\"^^" );
            int languageTagPos = s.lastIndexOf( "\"@" );
            if (datatypeURIPos != -1) {
                int pos = datatypeURIPos;
                // Angle brackets around the text after "^^ are removed before the datatype lookup.
                String dt = s.substring( pos + 3, s.length() );
                if (dt.startsWith( "<" ) && dt.endsWith( ">" )) {
                    dt = dt.substring( 1, dt.length()-1 );
                }
                // The lexical form is the text between the opening quote and the quote that starts
                // the suffix.
                return NodeFactory.createLiteral(
                                      s.substring( 1, pos ), null,
                                      getRDFDatatype
                                          (dt) );
            }
            else if (languageTagPos != -1) {
                int pos = languageTagPos;
                return NodeFactory.createLiteral
                                      ( s.substring( 1, pos ),
                                        s.substring( pos + 2, s.length() ),
                                        false );
            }
            else {
                // Plain literal: the first and last characters are taken as the quotes.
                return NodeFactory.createLiteral( s.substring( 1, s.length()-1 ) );
            }
        }

        // URI string?
        if (s.startsWith( "<" )) {
            return NodeFactory.createURI( s.substring( 1, s.length()-1 ) );
        }

        // Otherwise it has to be a qname
        String qname[] = s.split( ":", 2 );
        // Only the prefixes in namespaceDefaults are known; e.g. "xsd:int" becomes the XSD
        // namespace followed by "int".
        for (int i = 0; i < namespaceDefaults.length; i += 2) {
            String prefix = namespaceDefaults[i];
            String namespace = namespaceDefaults[i+1];
            if (prefix.equals( qname[0] )) {
                return NodeFactory.createURI( namespace + qname[1] );
            }
        }
        
        // Any other form, including an unquoted value without one of the known prefixes, is
        // rejected.
        throw new UnsupportedOperationException( "Unknown prefix: " + s );
    }

    /**
     * <p>Internal method to encode a bnode label into a label made only of
     * letters and digits.</p>
     * @param label The bnode label
     * @return <code>label</code> encoded into a label suitable for use as a bnode
     * identifier in N3 notation. 
     */
    public String encodeBNode( String label ) {
        // Worked example: "_:a-b" keeps a and b, and '-' (code 45) becomes "45E" at body position
        // 1, giving "_:ORABNENC1P1HCa45Eb". The layout is the count of converted characters, 'P',
        // the positions each followed by 'H', 'C', then the body.
        int convertCount = 0;
        StringBuilder sbPrefix = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();
        char [] contents = label.toCharArray();
        int idx = 0;
        // A leading "_:" is not part of the label and is skipped before encoding.
        if (contents[0] == '_' && contents[1] == ':') {
            idx = 2;
        }
        boolean hasWeirdChar = false;
         while (idx < contents.length) {
            char c = contents[idx];
            idx ++;
            if( (c >= '0' && c <= '9')
                || (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z') ) {
                sbBody.append( c );
            } else {
                hasWeirdChar = true;
                String convert = Integer.toString(c);
                convertCount ++;
                int pos = sbBody.length();
                sbBody.append( convert ).append( 'E' );
                // The position is the offset in the body where the decimal code starts, which
                // decodeBNode uses to find it again.
                sbPrefix.append( "" + pos ).append( 'H' );
            }
        }
        StringBuilder sbAll = new StringBuilder();
        sbAll.append( "_:ORABNENC" )
             .append( convertCount )
             .append( 'P' )
             .append( sbPrefix )
             .append( 'C' )
             .append( sbBody );
        return sbAll.toString();
    }

    /**
     * <p>Internal method to decode a bnode label produced by
     * {@link #encodeBNode(String)} into a Jena blank node.</p>
     * @param label The encoded bnode label
     * @return A blank node carrying the decoded label.
     */
    public Node decodeBNode( String label ) {
        String bNodeLabel = null;
        // Labels in encodeBNode's form are rebuilt character by character; other "_:" labels only
        // lose the prefix.
        if( label.startsWith( "_:ORABNENC" ) ) {
            // The first 'P' and the next 'C' bound the position list; "ORABNENC" contains neither
            // letter, and the list holds only digits and 'H'.
            int posP = label.indexOf( "P" );
            int posC = label.indexOf( "C", posP );
            String guide = label.substring( posP+1, posC );
            String body = label.substring( posC+1 );
            StringTokenizer st = new StringTokenizer( guide, "H" );
            StringBuilder sb = new StringBuilder();
            int previous = 0;
            while( st.hasMoreTokens() ) {
                int pos = Integer.parseInt(st.nextToken());
                sb.append( body.substring(previous,pos));
                // The code runs from its recorded position to the next 'E'; decimal digits never
                // contain 'E', so a letter E kept from the label is not mistaken for the end. For
                // "a45Eb" with guide "1H", body[0,1) gives "a", "45" gives '-', and the rest gives
                // "b", so the label is "a-b".
                int e = body.indexOf( "E", pos );
                previous = e+1;
                String convert = body.substring( pos, e );
                char c = (char)Integer.parseInt( convert );
                sb.append( c );
            }
            // Text after the last converted character, or the whole body when no character was
            // converted.
            sb.append( body.substring( previous, body.length() ) );
            bNodeLabel = sb.toString();
        } else if (label.startsWith( "_:" ))  {
            bNodeLabel = label.substring( 2 );
        }
        BlankNodeId id = BlankNodeId.create( bNodeLabel );
        return NodeFactory.createBlankNode( id );
    }

   /**
    * <p>Create an external node for the URI <code>uri</code>.</p>
    * @param uri A URI string
    * @return Provides a Jena node corresponding to the URI, or null if
    * <code>uri</code> is null.
    */
	public Node decodeURI( String uri ) {

        // Null maps to null rather than a node.
        if (uri == null) {
            return null;
        }

		return NodeFactory.createURI( uri );
	}
    
    private String concat(String s1, String s2) {
        StringBuilder sb = new StringBuilder();
        sb.append(s1).append(s2);
        return sb.toString();
    }
    private String concat(String s1, String s2, String s3) {
        StringBuilder sb = new StringBuilder();
        sb.append(s1).append(s2).append(s3);
        return sb.toString();
    }
    private String concat(String s1, String s2, String s3, String s4) {
        StringBuilder sb = new StringBuilder();
        sb.append(s1).append(s2).append(s3).append(s4);
        return sb.toString();
    }

	/**
	 * <p>Encode the internal Oracle URI that <code>node</code> represents.</p>
	 * @param  node  A Jena node
	 * @return The internal URI that <code>node</code> represents.
	 */
	public String encode( Node node, int operationType ) {
		String val = encode( node, operationType, false );

		return val;
	}

	/**
	 * <p>Encode the internal Oracle URI that <code>node</code> represents.</p>
	 * @param  node  A Jena node
	 * @return The internal URI that <code>node</code> represents.
	 */
	String encode( Node node, int operationType, String graphID ) {
		// Uses this instance's model ID and the given graph ID, which only matter for blank nodes
		// under SELECT.
		String val = encode( node, operationType, false, getModelID(), graphID );

		return val;
	}    	

	String encodeURI( Node node, int operationType, boolean useNamespace ) {      
		return encodeURI( node.getURI(), operationType, useNamespace );
	}

	String encodeURI( String val, int operationType, boolean useNamespace ) {

		if (useNamespace) {
			for (int i = 0; i < namespaceDefaults.length; i += 2) {
				String namespace = namespaceDefaults[i+1];
				// The value must be longer than the namespace, so the bare namespace URI stays in
				// angle brackets instead of becoming "rdf:". E.g. ".../22-rdf-syntax-ns#type"
				// becomes "rdf:type".
				if (val.startsWith( namespace ) &&
						val.length() > namespace.length())
				{
					String prefix = namespaceDefaults[i];
                    // Without URI UTF encoding only quotes are escaped; with it, control and
                    // non-ASCII characters are escaped as in literals.
                    if (!Parameters.getInstance().useUriUtfEncoding()) {
                       return concat( prefix, ":", escapeQuote( val.substring( namespace.length() ), operationType ));
                    }
                    return concat( prefix, ":", escapeLiteralObjectVal( val.substring( namespace.length() ), operationType ) );

				}
			}
		}
            if (!Parameters.getInstance().useUriUtfEncoding()) {
                return concat("<", escapeQuote(val, operationType), ">");
            }
        return concat("<", escapeLiteralObjectVal( val, operationType ), ">");
     }

//====================================================================
	//                      XSD MAPPINGS
	// ===================================================================
	/** <p>URIs of XSD types whose literal values get trimmed before encoding.</p> */
	 static HashSet ms_hsXsdNumericTypes = new HashSet();
	static {
		// Values of these types are trimmed before encoding, so " 42 " typed xsd:integer is
		// written as "42".
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#integer");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#float");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#double");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#int");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#long");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#short");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#byte");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#unsignedByte");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#unsignedShort");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#unsignedInt");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#unsignedLong");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#decimal");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#nonPositiveInteger");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#nonNegativeInteger");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#positiveInteger");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#negativeInteger");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#boolean");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#date");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#time");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#dateTime");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#duration");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#gDay");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#gMonth");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#gYear");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#gYearMonth");
		ms_hsXsdNumericTypes.add("http://www.w3.org/2001/XMLSchema#gMonthDay");
	}

         /**
          * Read once when the class loads; performUtfEncoding instead asks Parameters on every
          * call, so runtime changes reach it.
          */
         private static boolean ms_bUseUtfEncoding = true;
         static {
              Parameters p = Parameters.getInstance();
              ms_bUseUtfEncoding = p.useUtfEncoding();
         }

	String encodeLiteral( Node node, int operationType, boolean useNamespace )
	{
		  String orgLitVal = node.getLiteralLexicalForm();
                  String litVal = concat( "\"",
					   escapeLiteralObjectVal( node.getLiteralLexicalForm(), operationType ), "\"" );
		// A language tag takes priority over a datatype, giving e.g. "chat"@fr.
		if (node.getLiteralLanguage() != null && node.getLiteralLanguage().length() > 0)
		{
			String val = concat(litVal, "@", node.getLiteralLanguage());
			if (ms_log.isDebugEnabled()) {
				ms_log.debug( "encode: hit a literal, lang = ",
						node.getLiteralLanguage() );
				ms_log.debug( "encode: val = ",val );
			}
			return val;
		}
		else if (node.getLiteralDatatype() != null) {
			RDFDatatype datatype = node.getLiteralDatatype();
			// orgLitVal is the raw lexical form; trimming happens before escaping so escaped
			// whitespace is not cut.
			if( ms_hsXsdNumericTypes.contains(datatype.getURI()) && orgLitVal != null ) {
				litVal = "\"" + escapeLiteralObjectVal( orgLitVal.trim(), operationType ) + "\"";
				 if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
					 ms_log.debug( "encode: trim executed ", litVal);
				 }
			}
			if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
				ms_log.debug( "encode: hit a literal, type  = ",
						node.getLiteralDatatype() );
				ms_log.debug( "encode: val = ",litVal );
			}
			return concat( litVal, "^^<", 
					  escapeQuote(datatype.getURI() + ">", operationType));
		} else {
			if (ms_log.isDebugEnabled()) {
				ms_log.debug( "encode: hit a plain literal, val = ",
						node.getLiteralLexicalForm() );
			}
			return litVal;
		}
	}

	String encodeBNode( Node node, int operationType, boolean useNamespace, int iModelID, String graphID ) {
		// The label is made of letters and digits first; only SELECT then turns it into a
		// bracketed store name.
		String encoded = encodeBNode(node.getBlankNodeLabel() );
		if( operationType == SELECT ) {
			boolean bAddPrefix = true;
			StringBuilder sb = new StringBuilder();
			if (getOracle() != null) {
				try {
					// For this store version the encoded label is looked up in the store's
					// blank-node table. A stored node_value is used when found, else the encoded
					// label itself, both inside angle brackets.
					if (oracle.isVer10gR2()) {
						bAddPrefix = false;
						ResultSet rset = null;
						try {
							rset = oracle.executeQueryWithArg(
								"SELECT node_value FROM MDSYS.RDF_BLANK_NODE$ WHERE ORIG_NAME=:1",
								encoded);
							if (rset.next()) {
								String nodeValue = rset.getString(1);
								if (ms_log.isDebugEnabled()) {
										ms_log.debug("encode: hit a bn with orig_name = ",
											encoded + ", nodeValue = " + nodeValue );
								}
								sb.append("<").append(rset.getString(1)).append(">");
							} else {
								sb.append("<").append(encoded).append(">");
							}
						}
						finally {
							if (rset != null) {
								// Closing the statement behind the result set also releases the
								// cursor; this runs whether or not the lookup succeeds.
								rset.getStatement().close();
							}
						}
					}
				} catch (SQLException sqle) {
					throw new JenaException( sqle );
				}
			}

			// With no Oracle handle, or a version other than the one checked above, the label is
			// scoped by model and optional graph. E.g. model 5, graph "7" and "_:ORABNENC0PCab"
			// give "<_:m5g7gmORABNENC0PCab>".
			if (bAddPrefix) {
				sb.append("<_:m").append("" + iModelID);
				if (graphID != null) {
					sb.append("g").append(graphID).append("g");
				}
				sb.append("m").append(encoded.substring(2)).append(">");
			}
			if (ms_log.isDebugEnabled()) {
			    ms_log.debug("encode: hit a bnode:", sb.toString() );
			}
			return sb.toString();
		}

		if (ms_log.isDebugEnabled()) {
		    ms_log.debug("encode: hit a bnode:", encoded );
		}
		// ADD_REMOVE keeps the plain "_:ORABNENC..." label.
		return encoded;
	}

	String encode( Node node, int operationType, boolean useNamespace, int iModelID ) {
	    return encode( node, operationType, useNamespace, iModelID, null );
	}

	String encode( Node node, int operationType, boolean useNamespace, int iModelID, String graphID ) {
		// Null nodes encode to null so callers can pass wildcard triple parts.
		if (node == null) {
			return null;
		}
		
		if (node.isURI()) {
			return encodeURI(node, operationType, useNamespace);
		}

		else if (node.isLiteral()) {
			return encodeLiteral(node, operationType, useNamespace);
		}

		else if (node.isBlank()) {
			return encodeBNode(node, operationType, useNamespace, iModelID, graphID);
		}

		else if (node.isVariable()) {
			// Variables are written in the node's own string form.
			return node.toString();
		}

		ms_log.fatal( "encode: unknown type" );
		return node.toString();
	}

	public String encode(Node node, int operationType, boolean useNamespace) {
		return encode(node, operationType, useNamespace, getModelID() );
	}	

	/**
	 * Default 0 is used in blank-node names until setModelID is called.
	 */
	private int modelID = 0;

        void setModelID( int modelID ) {
            this.modelID = modelID;
        }

        int getModelID() {
            return this.modelID;
        }

        /**
         * May stay null; encodeBNode then skips the database lookup.
         */
        Oracle oracle = null;

        void setOracle( Oracle oracle ) {
            this.oracle = oracle;
        }

        Oracle getOracle() {
            return this.oracle;
        }

    public static String unescapeLiteral( String s ) {
	if( s == null ) return s;
	// With UTF encoding off, backslash escapes are undone by hand. Only \n \r \t \f \b \\ \" and
	// \' are recognised; any other backslash is copied as is.
	if( ! performUtfEncoding() ) {
	    int len = s.length();
	    StringBuilder sb = new StringBuilder(len);
	    for(int i = 0 ; i < len ; i ++) {
		char ch = s.charAt(i) ;
		// A backslash in the last position has no following character and is copied unchanged.
		if ( i <= len-2 && ch == '\\' ) {
		    if ( s.charAt(i+1) == 'n' ) {
			ch = '\n';
			i += 1;
		    }
		    else if ( s.charAt(i+1) == 'r' ) {
			ch = '\r';
			i += 1;
		    }
		    else if ( s.charAt(i+1) == 't' ) {
			ch = '\t';
			i += 1;
		    }
		    else if ( s.charAt(i+1) == 'f' ) {
			ch = '\f';
			i += 1;
		    }
		    else if ( s.charAt(i+1) == 'b' ) {
			ch = '\b';
			i += 1;
		    }
		    else if ( s.charAt(i+1) == '\\' ) {
			ch = '\\';
			i += 1;
		    }
		    
		    else if ( s.charAt(i+1) == '\"' ) {
			ch = '"';
			i += 1;
		    }

		    else if ( s.charAt(i+1) == '\'' ) {
				ch = '\'';
				i += 1;
		   }
		}
		sb.append(ch);
	    }
	    return sb.toString();
	} else {
	    try {
		return ParserBase.unescapeStr( s );
	    } catch( TurtleParseException e ) {
		ms_log.debug( "unescapeLiteral: error with [" + s + "] mesg ", e );
		throw e;
	    }
	}
    }


    public static String escapeLiteralObjectVal( String s, int operationType )
    {
	int len = s.length();
	StringBuilder sb = new StringBuilder(len+10);
	for (int i = 0; i < len; i++)
	    {
		char ch = s.charAt( i );
		
		if ( ch == '\n' )
		    {
			sb.append( '\\' ).append( 'n' );
		    }
		else if ( ch == '\r' )
		    {
			sb.append( '\\' ).append( 'r' );
		    }
		else if ( ch == '\t' )
		    {
			sb.append( '\\' ).append( 't' );
		    }
		else if ( ch == '\b' )
		    {
			sb.append( '\\' ).append( 'b' );
		    }
		else if ( ch == '\f' )
		    {
			sb.append( '\\' ).append( 'f' );
		    }
		else if ( ch == '\\' )
		    {
                	sb.append( '\\' ).append( '\\' );
		    }
		else if ( ch == '\'' )
		    {
			// ADD_REMOVE writes \' while other types write a backslash followed by a doubled
			// quote, since that text sits inside an SQL string literal.
			if ( operationType == ADD_REMOVE )
			{
				sb.append( '\\' ).append( '\'' );
			}
			else
			{
				sb.append( '\\' ).append( '\'' ).append( '\'' );
			}
		    }
		else if ( ch == '"' ) {
		    if ( operationType == ADD_REMOVE ) {
			sb.append( '\\' ).append( '\"' );
		    }
		    else {
			sb.append( '\\' ).append( '\"' );
		    }
		}
		else if( ! performUtfEncoding() ) {
		    sb.append(ch);
		} else if ( (ch >= 0x20) && (ch <= 0x7E) )
		    {
			sb.append( ch ) ;
		    }
		else
		    {
			sb.append( "\\u" ) ;
			String hexstr = Integer.toHexString( (int)ch ).
			    toUpperCase();
			int pad = 4 - hexstr.length();
			for ( ; pad > 0 ; pad-- )
			    {
				sb.append( "0" ) ;
			    }
			sb.append( hexstr ) ;
		    }
	    }
	
	return sb.toString() ;
    }
    
        private static boolean performUtfEncoding() {
          return Parameters.getInstance().useUtfEncoding();
        }
    

	static String simpleEscape( String s ) {

        if (s == null) {
            return null;
        }

        // The same instance is returned when there is no single quote; otherwise each quote is
        // doubled for SQL.
        if (s.indexOf( "'" ) == -1) {
        	return s;
        }
        int len = s.length();
		StringBuilder sb = new StringBuilder(len+10);
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt( i );
			if ( ch == '\'' )
			{
				sb.append( '\'' ).append( '\'' );
			}
			else
			{
				sb.append( ch );
			}
		}

		return sb.toString();
	}

	    static String escapeForSqlSelect( String s )
	    {
	
			if (s == null) {
				throw new IllegalArgumentException();
			}
	
			// A string with no quotes is returned as is, percent sequences included.
			if ((s.indexOf( "'" ) == -1)
				&&
				(s.indexOf( '\"' ) == -1))
			{
				return s;
			}
	
		    // %25 is replaced last, so "%2520" becomes "%20" and is not turned further into a
		    // space.
		    if(s.indexOf("%") >= 0) {
			    s = s.replaceAll( "%20", " " );
			    s = s.replaceAll( "%2C", "," );
			    s = s.replaceAll( "%3C", "<" );
			    s = s.replaceAll( "%3E", ">" );
			    s = s.replaceAll( "%25", "%" );
		    }
			
	
			int len = s.length();
			StringBuilder sb = new StringBuilder(len+10);
			for (int i = 0; i < len; i++)
			{
				char ch = s.charAt( i );
				if ( ch == '\'' )
				{
					sb.append( '\'' ).append( '\'' );
				}
				else if ( ch == '"' ) {
		               		sb.append( '\\' ).append( '\"' );
				}
				else
				{
					sb.append( ch );
				}
			}
	
			return sb.toString();
		}
	    
	
	public static String escapeQuote( String s, int operationType )
	{
		if (s == null) {
			throw new IllegalArgumentException();
		}
		// Only SELECT text with a quote is rewritten; newline and carriage-return escaping happens
		// only in that case too.
		if( operationType != SELECT  || (s.indexOf( "'" ) == -1  
			          && s.indexOf('\"') == -1) )
		{
			return s;
		}
		// For SELECT, double single quotes and escape double quotes, newlines and carriage returns
		int len = s.length();
		StringBuilder sb = new StringBuilder(len+10);
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt( i );
			if ( ch == '\'' )
			{
				sb.append( '\'' ).append( '\'' );
			}
			else if ( ch == '"' ) {
               			sb.append( '\\' ).append( '\"' );
			}
			else if ( ch == '\n' ) {
			    sb.append('\\').append( 'n' );
			} else if ( ch == '\r' ) {
			    sb.append('\\').append( 'r' );
			} else {
				sb.append( ch );
			}
		}

		return sb.toString();
	}
	
    public RDFDatatype getRDFDatatype( String uri )
    {
		// Unknown datatype URIs get a new BaseDatatype each call and are not added to the
		// TypeMapper.
		Object typeByName = TypeMapper.getInstance().getTypeByName( uri );
		 if (typeByName == null) {
			RDFDatatype rdt = new BaseDatatype( uri );
			typeByName = rdt;
		 }
	     return (RDFDatatype)typeByName;
	 }
	 	
	private boolean isRegistered( Node node ) {
		return node2ID.containsKey( node );
	}

	/**
	 * Both directions are written together so the two maps keep the same pairs.
	 */
	private void register( String oracleID, Node node ) {
		id2Node.put( oracleID, node );
		node2ID.put( node, oracleID );
	}
 
	
    protected String unescapeQuote( String s, int operationType ) 
    {
		if (s == null) {
			throw new IllegalArgumentException();
		}
	
		// Reverses escapeQuote for SELECT: a quote or backslash takes the next character in its
		// place, so '' becomes ' and \" becomes ".
		if( operationType == SELECT && (s.indexOf( "'" ) != -1  
			          || s.indexOf("\\\"") != -1) )
		{
		    int len = s.length();
		    StringBuilder sb = new StringBuilder(len);
		    for (int i = 0; i < len; i++)
		    {
			char ch = s.charAt( i );
			// Pairs that start in the last two positions are copied unchanged.
			if ( i < len-2 && ch == '\'' )
			{
			    i ++;
			    ch = s.charAt( i );
			} else if( i < len-2 && ch == '\\' && s.charAt( i+1 ) == '\"' ) {
			    i ++;
			    ch = s.charAt( i );
			}
			sb.append( ch );
		    }
		    return sb.toString();
		}
		return s;
	}

}
// EOF OracleTranslator.java
