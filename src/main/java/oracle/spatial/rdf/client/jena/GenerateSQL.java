/*
 * Translates a Jena algebra tree made of basic graph patterns and property paths into one Oracle
 * SQL SELECT string. generateSQL first runs OpExtractVisitor to gather the BGPs and paths in walk
 * order and to note DISTINCT. It then works out which variables get value columns and builds the
 * SELECT list, the FROM list and the WHERE list in that order, all through shared instance fields.
 * Each triple becomes a model subquery aliased t<n>, each path becomes a CONNECT BY subquery built
 * with PathToSQLVisitor, and each bound projected variable becomes an RDF_VALUE$ alias v<n> joined
 * on value_id. generateSQL fills these lists and maps without clearing them first.
 */
package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpJoin;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpSequence;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.path.P_Alt;
import org.apache.jena.sparql.path.P_Distinct;
import org.apache.jena.sparql.path.P_FixedLength;
import org.apache.jena.sparql.path.P_Inverse;
import org.apache.jena.sparql.path.P_Link;
import org.apache.jena.sparql.path.P_Mod;
import org.apache.jena.sparql.path.P_Multi;
import org.apache.jena.sparql.path.P_NegPropSet;
import org.apache.jena.sparql.path.P_OneOrMore1;
import org.apache.jena.sparql.path.P_OneOrMoreN;
import org.apache.jena.sparql.path.P_ReverseLink;
import org.apache.jena.sparql.path.P_Seq;
import org.apache.jena.sparql.path.P_Shortest;
import org.apache.jena.sparql.path.P_ZeroOrMore1;
import org.apache.jena.sparql.path.P_ZeroOrMoreN;
import org.apache.jena.sparql.path.P_ZeroOrOne;
import org.apache.jena.sparql.path.Path;
import org.apache.jena.sparql.path.PathVisitor;

public class GenerateSQL {
	
    static SimpleLog ms_log = SimpleLog.getLog(GenerateSQL.class);
    
	/**
	 * Encodes constant nodes into the text that getConstantTermTranslation then quotes for SQL;
	 * this one translator serves every constant of the query.
	 */
	OracleTranslator translator = new OracleTranslator () ;
	
	/**
     * Visitor class that collects the BGPs and paths of a Jena op-tree
     * and records whether DISTINCT is used.
     */
    private class OpExtractVisitor extends OpVisitorBase {
        /**
         * Operators without an override here fall back to OpVisitorBase's empty methods, so they
         * and the patterns beneath them add nothing to allOps or useDistinct.
         */
        public OpExtractVisitor() {}
                    
        /**
         * The left side is walked before the right, so allOps lists the left side's patterns
         * first, and that order fixes the t<n> aliases later.
         */
        @Override
        public void visit(OpJoin opJoin){
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: opJoin " + opJoin.toString());
            // get BGPs, if any
            opJoin.getLeft().visit(this);
            opJoin.getRight().visit(this);
        }
        
        /**
         * Projection only recurses; generateSQL works out the projected variables separately from
         * the whole op.
         */
        @Override
        public void visit(OpProject opProject){
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: opProject " + opProject.toString());
            opProject.getSubOp().visit(this);                
        }
        
        /**
         * The shared flag is set before descending, so a DISTINCT anywhere in the walked part of
         * the tree makes the whole SELECT DISTINCT.
         */
        @Override
        public void visit(OpDistinct opDistinct){
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: opDistinct " + opDistinct.toString());
            useDistinct = true;
            opDistinct.getSubOp().visit(this);                
        }
       
        @Override
        public void visit (OpBGP opBGP) {
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: OpBGP " + opBGP.toString());
            // add this bgp to the list
            allOps.add(opBGP);
        }
        
        /**
         * Elements are visited in sequence order, which keeps their patterns in that same order in
         * allOps.
         */
        @Override
        public void visit (OpSequence opSequence) {
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: opSequence " + opSequence.toString());
            // visit every element of the sequence
            for (Op op: opSequence.getElements())
                op.visit(this);
        }
        
        /**
         * A path is stored as it is and not descended into; generateConnectBy later turns it into
         * one subquery.
         */
        @Override
       	public void visit(OpPath op) {	
            if (ms_log.isDebugEnabled())
                ms_log.debug("extractVisitor: opPath " + op.toString());
       		allOps.add(op);		
       	}
        
        
    } // end embedded class OpExtractVisitor
    
    
    /**
     * OpExtractVisitor fills this list in walk order. generateFromClause and generateWhereClause
     * both iterate it, so the n-th triple or path is t<n> in both.
     */
    List<Op> allOps = new ArrayList<Op> ();
	/**
	 * Assigned once in generateSQL and never changed afterwards, so every loop over this set sees
	 * the same order. That order decides the SELECT column order and the v<n> numbering.
	 */
	private Set<Var>  projVars = new HashSet<Var> ();
	/**
	 * Variables emitted as NULL columns, with no RDF_VALUE$ item and no value join.
	 */
	private Set<Var> projNullVars = new HashSet<Var> ();
	/**
	 * Maps each non-null projected variable to the number n of its RDF_VALUE$ alias v<n>;
	 * buildHint, generateProjectList and generateWhereClause all read it.
	 */
	private Map<Var, Integer> varToValue$AliasMap = new HashMap<Var,Integer> ();
    private boolean useDistinct = false;
    /**
     * Supplies the model and entailment subquery text, the network prefix, and the network owner
     * and name.
     */
    private GraphOracleSem gos = null ;
	/**
	 * Conditions joined with AND into the outer WHERE: constant bindings and variable equalities
	 * come first, then the value-id joins.
	 */
	private List<String> innerWhereClauses = new ArrayList<String>();
	/**
	 * FROM items in order: one per triple or path, then one per RDF_VALUE$ alias.
	 */
	private List<String> fromClauses = new ArrayList<String>();
	/**
	 * Supplies the additional predicates, the hint map, the query id, and the result-cache,
	 * ordering, inference-only and duplicate options.
	 */
	private OracleOpExecutor ooe = null;
	/**
	 * Read by PathToSQLVisitor.visit(P_Seq) so that the step order of a sequence matches the end
	 * where START WITH anchors the path.
	 */
	private boolean bStartWithObject = false;
    
    
	 public GenerateSQL (GraphOracleSem gos,OracleOpExecutor ooe) {
	        this.gos = gos;
	        this.ooe = ooe;
	    }
	 
	 
	 /**
	  * Builds the SQL in a fixed order: SELECT list, then FROM list, then WHERE. The later steps
	  * assume that allOps, projVars and the alias map are already set. An unsupported path form
	  * makes the whole call end with UnsupportedOperationException from the path visitor.
	  */
	 public StringBuilder generateSQL (Op op) {
		OpExtractVisitor extractVisitor = new OpExtractVisitor();
	    op.visit(extractVisitor);
	    
	    //collects the vars from the query all vars. It includes vars used in filters
	    // or order by that are not returned as part of the query
	    projVars = OracleOpVars.patternVars(op);
	    
	    // find the projected variables that are not in any bgp
	    if ( op instanceof OpProject ) {
	        // A variable of projVars that the sub-op does not report among its own variables
	        // cannot be bound by any pattern, so it gets NULL columns instead of a value join.
	        Set<Var> prVars = OracleOpVars.allVars(((OpProject)op).getSubOp());
	        for (Var var : projVars) {
	            if (! prVars.contains(var))
	                projNullVars.add(var);
	        }
	    } 
	    // only do this for non-null variables
	    int i = 0;
	    // The numbering skips null variables. If projVars iterates as a, b, c and b is null, a
	    // maps to 0 and c maps to 1, which matches the v0 and v1 items that generateFromClause
	    // appends in the same order.
	    for (Var v: projVars)
	        if (! projNullVars.contains(v))
	            varToValue$AliasMap.put(v, i++);
	    
	    ms_log.debug("generateSQL bgps: " + allOps.toString());
	    ms_log.debug("generateSQL projvars: " + projVars.toString());
	    ms_log.debug("generateSQL projNullvars: " + projNullVars.toString());
	    ms_log.debug("generateSQL distinct: " + useDistinct);


	    
	    StringBuilder sb = new StringBuilder();
   	    generateProjectList(sb);
        generateFromClause();
        // Items are joined with commas, which gives a cross join that the WHERE conditions then
        // restrict.
        for (int idx = 0; idx < fromClauses.size(); idx++) {
            // from clause        	
            if (idx == 0) {
            	sb.append(" \n FROM ");
            } else {
            	sb.append(" \n , ");
            }
        // from clause items
            sb.append(fromClauses.get(idx));
        }        
        generateWhereClause(sb);
        
		// Additional predicates are applied to an outer query, so they can use the output column
		// names such as a variable's name or its $RDFVTYP column. Each %25 is turned into %, since
		// %25 is the percent-encoding of %.
		String ap = ooe.getAP();
		if (ap != null   &&  ap.trim().length()>0) {				
			// wrap the query and apply the additional predicates outside
			return new StringBuilder().append(" SELECT * FROM (")
			   .append(sb)
			   .append(") WHERE ")
			   .append(ap.replaceAll("%25","%"));			
		}
		
		return sb;

	

	  } // end generateSQL

	 

	/**
	 * The alias index advances once per BGP triple and once per path. generateWhereClause
	 * counts the same way, so t<n> names the same FROM item in both.
	 */
	private void generateFromClause() {
	      int iTabAlias = 0;
	       for (Op op : allOps) {
	            if (op instanceof OpBGP) {
	                OpBGP opBgp = (OpBGP) op;
	                StringBuilder sb1;
	                for (Triple t : opBgp.getPattern().getList()) {
	                    sb1 = new StringBuilder();
	                    sb1.append(" ( ");
	                    // Each triple gets its own copy of the model and entailment subquery, so a
	                    // BGP of three triples yields t0, t1 and t2 over the same data, tied
	                    // together by the WHERE conditions.
	                    gos.getOracleModelBase().addModelsAndEntailment(sb1);
	                    sb1.append(" ) t" + iTabAlias) ;
	                    fromClauses.add(sb1.toString());
	                    iTabAlias++;
	                }        	               	
	               
	            }
	            else if (op instanceof OpPath) { 
	  	    	    // A path takes exactly one alias, and generateConnectBy adds the path's FROM
	  	    	    // item itself, using the index passed in.
	  	    	    generateConnectBy((OpPath)op, iTabAlias);
	  	    	    iTabAlias++;
	  	    	}
	        }
		   
	        // one RDF_VALUE$ alias per non-null projected variable
	        int i = 0;
	        // Iterates projVars in the same order and with the same skip rule as generateSQL, so
	        // v<i> here is the alias that varToValue$AliasMap gives.
	        for (Var v: projVars) 
	            if (! projNullVars.contains(v)) 
	                fromClauses.add(" " 
	            		+ gos.getOracleModelBase().getNetworkPrefix() + "RDF_VALUE$ v" + (i++));
	        
	 }//end generateFromClause

	    
	 /**
	  * Emits five columns per projected variable, in the fixed order $RDFVTYP, $RDFLTYP, $RDFLANG,
	  * $RDFCLOB and then the bare name. A separator is written only between variables, so no comma
	  * trails.
	  */
	 private void generateProjectList(StringBuilder sb) {
		     boolean first = true;
		     
	         // buildHint runs only after varToValue$AliasMap is filled, because it rewrites hint
	         // variables into v<n> aliases.
	         sb.append("\n SELECT /* " + buildHint() + " */ " );
	         sb.append(useDistinct ? "DISTINCT " : "");
	        	         
	         for (Var v:projVars) {
	        	//put the column separator
	            if (first)
	                first = false;
	            else sb.append(", \n");
	            
	            // must be NULL (vars not in the query)
	            if ( projNullVars.contains(v)) {
	                // The NULL columns carry the same names as a bound variable's columns, so the
	                // result has the same shape either way.
	                sb.append(" NULL as ").append(v.getName()).append("$RDFVTYP, ");
	                sb.append(" NULL as ").append(v.getName()).append("$RDFLTYP, ");
	                sb.append(" NULL as ").append(v.getName()).append("$RDFLANG, ");
	                sb.append(" NULL as ").append(v.getName()).append("$RDFCLOB, ");
	                sb.append(" NULL as ").append(v.getName()).append(" ");
	            }else{
	                int suffix = varToValue$AliasMap.get(v);
	                
	                // VALUE_TYPE 'UR' becomes URI and 'BN' becomes BLN; every other value type is
	                // reported as LIT.
	                sb.append(" ( CASE WHEN v" + suffix  + ".VALUE_TYPE = 'UR' THEN 'URI' ");
			        sb.append("  WHEN v" + suffix  + ".VALUE_TYPE = 'BN' THEN 'BLN' ");
				    sb.append("  ELSE 'LIT' END ) ").append(v.getName()).append("$RDFVTYP, ");
				    
				    sb.append("v").append(suffix).append(".literal_type ").append(v.getName()).append("$RDFLTYP, ");
				    sb.append("v").append(suffix).append(".language_type ").append(v.getName()).append("$RDFLANG, ");
				    if ( useDistinct ) {
				    	sb.append("null as ").append(v.getName()).append("$RDFCLOB, ");
	            	} else {	            
	            		sb.append("null as ").append(v.getName()).append("$RDFCLOB, ");
	            	}
	            	
					// For blank nodes the value is '_:' followed by the part of value_name after
					// the first 'm' found at or after its fourth character. Other value types
					// return value_name unchanged.
					sb.append("  decode(").append("v").append(suffix).append(".VALUE_TYPE, 'BN',");
					sb.append("('_:'||substr(").append("v").append(suffix).append(".value_name, ");
					sb.append("instr(").append("v").append(suffix).append(".value_name,'m',4)+1)), ");
					sb.append("v").append(suffix).append(".value_name)  ");
					sb.append(" ").append(v.getName()).append("  ");
	            }
	         
	        }//end for all vars
	    }//end generateProjectList
	
	 
	 /**
	  * Assembles the optimizer hint text: the user hint with its ?var names rewritten, then
	  * SEM_QID, RESULT_CACHE and LEADING as the executor requests them.
	  */
	 private String buildHint() {
		 StringBuilder sb = new StringBuilder();
		 String hint="";
		 if ( !ooe.getGeneralHint().isEmpty() )
			 hint = (String) ooe.getGeneralHint().get("ORACLE_SEM_HT_NS");
		 		  
		 if ( hint!=null ) {
			 hint = hint.trim();				
				if (hint.length()>0){
					
					// Matches a question mark followed by word characters, so in USE_NL(?x ?y) it
					// finds ?x and then ?y.
					Pattern pattern = Pattern.compile("\\?[\\w]+");
					Matcher matcher = pattern.matcher(hint);
				
					boolean found = false;
					while (matcher.find()) {  
					    String match = matcher.group();
					    ms_log.debug(
					    		  "found the text \"" + match
					              + "\" starting at " + "index "
					              + matcher.start() 
					              + "  and ending at index "
					              + matcher.end());
					    found = true;
					    
					    ms_log.debug("variable found:" + match.substring(1));
					    // Rewrites every occurrence of the matched variable to its alias. The
					    // (?!\w) lookahead keeps ?x from also rewriting the start of ?xy. With x
					    // mapped to 0 and y mapped to 1, USE_NL(?x ?y) becomes USE_NL(v0 v1).
					    hint = hint.replaceAll(
							   Pattern.quote(match) + "(?!\\w)", Matcher.quoteReplacement("v" + varToValue$AliasMap.get(Var.alloc(match.substring(1))))
							   );
					  }
					  if (!found){
						  ms_log.debug("No match found.%n");
					  }
					
				}
		 }
		 sb.append(" " + hint + " ");
		 
		 if ( ooe.getQID() > 0 ) {
			 sb.append(" SEM_QID=" + ooe.getQID() + " ");
		 }
		 
		 if ( ooe.getUseResultCache() ) {
			 sb.append(" RESULT_CACHE ");		   
		 }
		 if ( ooe.getUseOrdered() ) {
			 // Lists t0 to t16 whatever the number of FROM items; triples and paths take those
			 // aliases from t0 upward.
			 sb.append(" LEADING(t0 t1 t2 t3 t4 t5 t6 t7 t8 t9 t10 t11 t12 t13 t14 t15 t16) ");	   
		 }

		 return sb.toString();
	    }
	 
	 

	    
	/**
	 * Turns each triple and path position into either a constant equality or a recorded variable
	 * occurrence, then writes the joins that follow. It has to walk allOps with the same counting
	 * as generateFromClause, otherwise the conditions would refer to the wrong t<n>.
	 */
	private void generateWhereClause(StringBuilder sb) {
	      // Each variable maps to the qualified columns where it occurs, in the order met, e.g. x
	      // to [t0.start_node_id, t1.canon_end_node_id].
	      HashMap<Var, List<String>> varOccurrences = new HashMap<Var, List<String>>();

	        int iTabAlias = 0;
	        for (Op op : allOps) {
	            if (op instanceof OpBGP) {
	                OpBGP opBgp = (OpBGP) op;
//	                 generate SQL constraint equating all occurrences of each variable
//	                 and constants in triple pattern
	                for (Triple t : opBgp.getPattern().getList()) {
	                    // Subject, predicate and object map to start_node_id, p_value_id and
	                    // canon_end_node_id of that triple's alias.
	                    if (t.getSubject().isVariable()) {
	                        addVarOccurrence((Var) t.getSubject(), varOccurrences
	                                , "t" + iTabAlias + ".start_node_id");
	                    } else {
	                       innerWhereClauses.add( generateConstraintForConstantTerm(t.getSubject(),  "t" + iTabAlias, "start_node_id"));
	                    }
	                    
	                    if (t.getPredicate().isVariable()) {
	                        addVarOccurrence((Var) t.getPredicate(), varOccurrences,
	                                "t" + iTabAlias + ".p_value_id");
	                    } else {
	                    	innerWhereClauses.add( generateConstraintForConstantTerm(t.getPredicate(),  "t" + iTabAlias, "p_value_id"));
	                    }
	                    
	                    if (t.getObject().isVariable()) {
	                        addVarOccurrence((Var) t.getObject(), varOccurrences,
	                                "t" + iTabAlias + ".canon_end_node_id");
	                    } else {
	                    	innerWhereClauses.add( generateConstraintForConstantTerm(t.getObject(),   "t" + iTabAlias, "canon_end_node_id"));
	                    }
	                    iTabAlias++;
	                }
	            }else if (op instanceof OpPath) {
	            	OpPath opPath = (OpPath) op;
					// Only the path's two ends are bound here. The predicate conditions live
					// inside the CONNECT BY subquery, which exposes just start_node_id and
					// canon_end_node_id.
					if (opPath.getTriplePath().getSubject().isVariable()) {
					    addVarOccurrence((Var) opPath.getTriplePath().getSubject(), varOccurrences, 
					            "t" + iTabAlias + ".start_node_id");
					} else {
					    innerWhereClauses.add( generateConstraintForConstantTerm(opPath.getTriplePath().getSubject(), "t" + iTabAlias, "start_node_id"));                        
					}
					if (opPath.getTriplePath().getObject().isVariable()) {
					    addVarOccurrence((Var) opPath.getTriplePath().getObject(), varOccurrences,
					            "t" + iTabAlias + ".canon_end_node_id");
					} else {
					    innerWhereClauses.add( generateConstraintForConstantTerm(opPath.getTriplePath().getObject(),  "t" + iTabAlias, "canon_end_node_id"));
					}					
				    iTabAlias++;
				}
	        }
	        
	       
	      //equate all occurrences of each variable with each other
	       for (Var v : varOccurrences.keySet()) {
	           List<String> occurrencesList = varOccurrences.get(v);
	           for (int idx1 = 0; idx1 < occurrencesList.size(); idx1++) {
	               if (occurrencesList.get(idx1) == null)
	                   continue;
	               for (int idx2 = idx1 + 1; idx2 < occurrencesList.size(); idx2++) {
	                   if (occurrencesList.get(idx2) == null )
	                	   continue;
	                   if (occurrencesList.get(idx1).equals(occurrencesList.get(idx2)))
	                	   continue;
	                   StringBuilder sb1 = new StringBuilder();
	                   sb1.append(occurrencesList.get(idx1));
	                   sb1.append(" = ");
	                   sb1.append(occurrencesList.get(idx2));
	                   innerWhereClauses.add(sb1.toString());
	               }
	           }
	       }
	      // now for each var in the BGP, get to the right value for that var
	       for (Var v : varOccurrences.keySet()) {
	           if (! projVars.contains(v))
	               continue;	           
	           List<String> occurrencesList = varOccurrences.get(v);          	           
	           if (occurrencesList.isEmpty()) {	        	   
	  	             ms_log.debug("generating where clause: occurrences are empty for var " + v.toString() + "!");
	           }

	           StringBuilder sb1 = new StringBuilder();
	           sb1.append(" v").append(varToValue$AliasMap.get(v)).append(".value_id = ")
	               .append(occurrencesList.get(0)); // equate any one occurrence of the var in BGP(s)
	           // add the constraint to the innerwhere clauses
	           innerWhereClauses.add(sb1.toString());
	       }

	      
	        // Conditions are ANDed in the order they were added; with no conditions at all, no
	        // WHERE is written.
	        for (int idx = 0; idx < innerWhereClauses.size(); idx++) {
	              if (idx == 0) {
	            	  sb.append(" \n WHERE ");
	              } else {
	            	  sb.append(" \n AND ");
	              }
	              sb.append(innerWhereClauses.get(idx));
	        }
	    }
	    
	    /**
	     * Appends the column reference to the variable's list and creates the list on first use;
	     * the list keeps duplicates and insertion order.
	     */
	    private void addVarOccurrence(Var var
	            , HashMap<Var, List<String>> varOccurrences, String value) {
	        if (varOccurrences.containsKey(var)) {
	            List<String> s = varOccurrences.get(var);
	            s.add(value);
	            varOccurrences.put(var, s);
	        } else {
	            List<String> s = new ArrayList<String>();
	            s.add(value);
	            varOccurrences.put(var, s);
	        }
	    }

	    /**
	     * Builds tab.col = <id expression> for a constant, such as t2.p_value_id =
	     * oracle_orardf_res2vid(...). It returns null for a variable, which every caller avoids by
	     * testing isVariable first.
	     */
	    private String generateConstraintForConstantTerm(Node node
	            , String tabname, String col) {
	        StringBuilder sb = new StringBuilder();
	        if ( ! node.isVariable()) {
	            sb.append(tabname).append(".").append(col).append(" = ");
	            sb.append(getConstantTermTranslation(node));
	            return sb.toString();
	       }
	       return null;
	    }
	    
	    
	    
	    /**
	     * Produces a SQL expression that maps the constant's encoded form to its value id through
	     * oracle_orardf_res2vid. Single quotes are doubled so the text stays one SQL string
	     * literal. Literals pass their whole encoded form, while other nodes drop its first and
	     * last character. The owner and network name arguments are added only when a model base
	     * exists and is not the MDSYS network.
	     */
	    private String getConstantTermTranslation(Node node) {
            // constants are translated to value ids using oracle_orardf_res2vid
            String p = translator.encode (node,1).replace("'", "''") ; 
            
            if (node.isLiteral()) {
            	if ( gos != null && gos.getOracleModelBase() != null 
            			&& !gos.getOracleModelBase().isMDSYSnetwork()) {
	            	return "oracle_orardf_res2vid('" + p  + "',null,null,'"
	            			+ gos.getOracleModelBase().getNetworkOwner() 
	            			+"','" + gos.getOracleModelBase().getNetworkName()+ "')";
            	} else {
            		return "oracle_orardf_res2vid('" + p  + "') ";    		            		
            	}               
            } else {
            	if ( gos != null && gos.getOracleModelBase() != null 
            			&& !gos.getOracleModelBase().isMDSYSnetwork()) {
	                return "oracle_orardf_res2vid('" + p.substring(1, (p.length()-1))  + "',null,null,'"
	                        + gos.getOracleModelBase().getNetworkOwner() 
	                        +"','" + gos.getOracleModelBase().getNetworkName()+ "')";
            	} else {
                    return "oracle_orardf_res2vid('" + p.substring(1, (p.length()-1))  + "') ";            		            		
            	}
             }

	    }
	    
	    
   /**
    * Walks one property path and collects three lists of conditions on the path table alias:
    * CONNECT BY conditions that limit each step, WHERE conditions that filter the walked rows, and
    * START WITH conditions for the first row. It also records whether an inverse step was seen and
    * whether zero-length matches are allowed. Links, alternatives and sequences of links,
    * repetition modifiers and inverses are handled; every other path form throws
    * UnsupportedOperationException.
    */
   private class PathToSQLVisitor implements PathVisitor {
        List<String> pathConnectByClauses = new ArrayList<String>();
        List<String> pathWhereClauses = new ArrayList<String>();
        private String pathTabName;
        private boolean bZeroLengthPaths = false;
        private boolean hasReverse = false;
        private List<String> pathStartWithClauses = new ArrayList<String>();
        
        public PathToSQLVisitor(String pathTabName) {
            this.pathTabName = pathTabName;            
        }

        /**
         * The same condition goes into both CONNECT BY and START WITH, so every step uses this
         * predicate, the first one included.
         */
        @Override
        public void visit(P_Link pathNode) {
            pathConnectByClauses.add(" p_value_id = " + getConstantTermTranslation(pathNode.getNode()) + "  ");
            pathStartWithClauses.add(" p_value_id = " + getConstantTermTranslation(pathNode.getNode()) + "  ");
        }

        /**
         * Alternatives nest to the right, so a|b|c is walked as a, then b, then c, giving
         * m1.p_value_id = A OR m1.p_value_id = B OR m1.p_value_id = C, where A, B and C are the id
         * expressions. Each branch must be a plain link, otherwise the cast throws
         * ClassCastException.
         */
        @Override
        public void visit(P_Alt pathAlt) {
        	P_Link   leftLink =  (P_Link)pathAlt.getLeft();
            String  s = " " + pathTabName + ".p_value_id = " + getConstantTermTranslation(leftLink.getNode()) + "  ";            
            Path rightPath = pathAlt.getRight();
            P_Alt   rightAlt;
            
            while (rightPath instanceof P_Alt) {
            	 rightAlt = (P_Alt)rightPath;
           		 leftLink =  (P_Link)rightAlt.getLeft();
           		 s = s + " OR " + pathTabName + ".p_value_id = "
   	                + getConstantTermTranslation(leftLink.getNode()) + "  ";
           		 rightPath = rightAlt.getRight();
           	}
            P_Link rightLink = (P_Link)rightPath;
            s = s + " OR " + pathTabName + ".p_value_id = "
            		+ getConstantTermTranslation(rightLink.getNode()) + "  ";
            
            
            pathConnectByClauses.add(s);
            pathStartWithClauses.add(s);
        }

        /**
         * Flattens the right-nested sequence into its links, and each step's allowed predicate
         * then depends on the previous step's predicate. For a/b the visitor emits START WITH
         * m1.p_value_id = A and CONNECT BY (PRIOR p = A AND p = B) OR (PRIOR p = B AND p = A). The
         * filter mod(LEVEL, 2) = 0 keeps only rows that end after whole rounds. Each element must
         * be a plain link.
         */
        @Override
        public void visit(P_Seq pathSeq) {
            List<P_Link> seq = new ArrayList<P_Link>();
            seq.add((P_Link)pathSeq.getLeft());
            Path rightPath = pathSeq.getRight();
            P_Seq   rightSeq;
            
            while (rightPath instanceof P_Seq) {
            		rightSeq = (P_Seq)rightPath;
            		seq.add((P_Link)rightSeq.getLeft());
            		rightPath = rightSeq.getRight();
            	}            
            seq.add((P_Link)rightPath);

            
            ms_log.debug("PathToSQLVisitor: seq contents: " + seq);
            pathWhereClauses.add(" mod(LEVEL, " 
                    + seq.size() + ") = 0 ");
                StringBuffer sb = new StringBuffer(); 
                String s = null;
                // Starting from the object walks the sequence backwards: the walk begins with the
                // last link and steps from link i to link i-1, wrapping from the first link to the
                // last. For a/b this gives (PRIOR = B AND = A) OR (PRIOR = A AND = B).
                if (bStartWithObject) {
                	pathStartWithClauses.add(pathTabName + ".p_value_id = " 
                			+ getConstantTermTranslation(seq.get(seq.size() - 1).getNode()));
                	for (int i = seq.size()-1; i >= 0; i--) {
                		int next = i - 1;
                		if (next < 0) { 
                			next = next + seq.size();
                		}
                        s = "   PRIOR " + pathTabName + ".p_value_id = " 
                                + getConstantTermTranslation(seq.get(i).getNode()) 
                                + " AND " + pathTabName + ".p_value_id = " 
                                + getConstantTermTranslation(seq.get(next).getNode()) + " ";
                        if (i < seq.size() - 1) {
                            sb.append(" OR ");
                        }
                        sb.append(" ( ").append(s).append(" ) ");
                    }               
                }else{
                	pathStartWithClauses.add(pathTabName + ".p_value_id = " 
                			+ getConstantTermTranslation(seq.get(0).getNode()));
                	for (int i = 0; i < seq.size(); i++) {
                        // The modulo wraps the last link back to the first, so longer walks repeat
                        // the sequence.
                        int next = (i + 1) % seq.size();
                        s = "   PRIOR " + pathTabName + ".p_value_id = " 
                                + getConstantTermTranslation(seq.get(i).getNode()) 
                                + " AND " + pathTabName + ".p_value_id = " 
                                + getConstantTermTranslation(seq.get(next).getNode()) + " ";
                        if (i > 0) {
                            sb.append(" OR ");
                        }
                        sb.append(" ( ").append(s).append(" ) ");
                    }                
                }
                pathConnectByClauses.add(sb.toString());
            }
        
        @Override
        public void visit(P_Mod pathMod) {
            // A max of -2 adds no upper bound. The upper bound goes into both CONNECT BY, to stop
            // the walk, and WHERE, to filter the rows. The lower bound goes only into WHERE.
            if (pathMod.getMax() != -2) {
                pathConnectByClauses.add(" LEVEL <= " + pathMod.getMax());
                pathWhereClauses.add(" LEVEL <= " + pathMod.getMax());
            }
            // A minimum of 0 or less marks the path as able to match with no step at all, which
            // generateConnectBy then adds as identity pairs. For {2,5} the clauses are LEVEL <= 5
            // in CONNECT BY, and LEVEL <= 5 AND LEVEL >= 2 in WHERE.
            if (pathMod.getMin() > 0) {
                pathWhereClauses.add(" LEVEL >= " + pathMod.getMin());
                bZeroLengthPaths = false;
            }else{
            	bZeroLengthPaths = true;
            }
            // The sub-path's clauses are appended after the modifier's own; within each list, all
            // the clauses end up ANDed.
            pathMod.getSubPath().visit(this);
        }

        /**
         * Only flags the inversion and leaves the sub-path's conditions as they are.
         * generateConnectBy uses the flag to swap the start and end columns and to pick the
         * CONNECT BY direction.
         */
        @Override
        public void visit(P_Inverse reversePath) {
            reversePath.getSubPath().visit(this);
            hasReverse = true;
        }

        /**
         * This visit and each one below it throw, so a path containing any of these forms fails
         * the whole translation.
         */
        @Override
        public void visit(P_NegPropSet op) {
            throw new UnsupportedOperationException("P_NegPropSet not supported");
        }

        @Override
        public void visit(P_ReverseLink op) {
        	   throw new UnsupportedOperationException("P_ReverseLink not supported");
        }

        @Override
        public void visit(P_Shortest op) {
            throw new UnsupportedOperationException("P_Shortest not supported");
        }

        @Override
        public void visit(P_Multi op) {
            throw new UnsupportedOperationException("P_Multi not supported");
        }

        @Override
        public void visit(P_Distinct op) {
            throw new UnsupportedOperationException("P_Distinct not supported");
        }

        @Override
        public void visit(P_OneOrMore1 op) {
            throw new UnsupportedOperationException("P_OneOrMore1 not supported");
        }

        @Override
        public void visit(P_OneOrMoreN op) {
            throw new UnsupportedOperationException("P_OneOrMoreN not supported");
        }

        @Override
        public void visit(P_FixedLength op) {
            throw new UnsupportedOperationException("P_FixedLength not supported");
        }

        @Override
        public void visit(P_ZeroOrMore1 op) {
            throw new UnsupportedOperationException("P_ZeroOrMore1 not supported");
        }

        @Override
        public void visit(P_ZeroOrMoreN op) {
            throw new UnsupportedOperationException("P_ZeroOrMoreN not supported");
        }

        @Override
        public void visit(P_ZeroOrOne op) {
            throw new UnsupportedOperationException("P_ZeroOrOne not supported");
        }    
        
        public List<String> getPathConnectByClauses() {
            return pathConnectByClauses;
        }
        
        /**
         * Reflects only the most recent P_Mod visited, since each visit overwrites the flag.
         */
        public boolean  hasZeroLengthPaths(){
        	 return bZeroLengthPaths;                                         	
         }
        
        public  boolean hasReverse(){
        	 return hasReverse;                                            	
         }
    
        public List<String> getPathWhereClauses() {
            return pathWhereClauses;
        }  
        
        /**
         * Returns the live list, which generateConnectBy extends with the constant-end condition.
         */
        public List<String> getPathStartWithClauses() {
            return pathStartWithClauses;
        }        
    } // end embedded class PathToSQLVisitor

	public void visit(P_ReverseLink pathNode) {
		   throw new UnsupportedOperationException("P_ReverseLink: not supported");
		
	}

	/**
	 * Builds the FROM item for one path as a hierarchical query over its own copy of the model
	 * data, aliased m1 inside and t<iTabAlias> outside. START WITH anchors the walk at a constant
	 * end when there is one, and the selected columns put the walk's root back on the correct
	 * side.
	 */
	private  void generateConnectBy(OpPath    opPath, int iTabAlias) {
		
		String pathTabName = "m1";		
		PathToSQLVisitor v = new PathToSQLVisitor(pathTabName);
		// Reset for each path and set before the path is visited, because the visitor reads it
		// during the visit.
		bStartWithObject = false;
		// Only a variable subject with a constant object anchors at the object; when both ends are
		// constants, the subject anchors the walk.
		if ((!opPath.getTriplePath().getObject().isVariable()) && opPath.getTriplePath().getSubject().isVariable() ){
			bStartWithObject = true;
		}
		
		Path p = opPath.getTriplePath().getPath();
		p.visit(v);      
        
        StringBuilder sb = new StringBuilder();
        sb.append(" (  ");
        
        // connect_by_root gives the root row's value, which is the anchored end: the object side
        // when starting from the object, otherwise the subject side. flip_if_needed swaps the
        // column names when the path has an inverse step.
        if (bStartWithObject){
        	sb.append(" \n SELECT DISTINCT  " +   flip_if_needed(v, "start_node_id") + " start_node_id, ");
        	sb.append("connect_by_root " + flip_if_needed(v, "canon_end_node_id") + " canon_end_node_id ");      	
        }else{
        	sb.append(" \n SELECT DISTINCT connect_by_root " + flip_if_needed(v, "start_node_id")  + " start_node_id, ");
        	sb.append(flip_if_needed(v, "canon_end_node_id") + " canon_end_node_id ");
        }
		sb.append(" FROM ( ");
		
		gos.addModelsAndEntailment(sb,this.ooe.getInfOnly(),this.ooe.getAllowdup());
		sb.append(" ) ").append(pathTabName).append(" ");

        //where clause
        List<String> whereClauses = v.getPathWhereClauses();
        for (int idx = 0; idx < whereClauses.size(); idx++) {
            if (idx == 0) {
               sb.append("    \n WHERE ");
            } else {
                sb.append(" AND ");
               }
            sb.append(" ( ");
            sb.append(whereClauses.get(idx));
            sb.append(" ) ");
        }
        
        List<String> startWithClauses = v.getPathStartWithClauses();
        
        // The constant-end condition joins the visitor's START WITH list, so the first row must
        // both match the path's first predicate and touch the constant.
        if (!opPath.getTriplePath().getSubject().isVariable()) {
        	 startWithClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getSubject(), 
       	           pathTabName, flip_if_needed(v, "start_node_id")));
        }else if (!opPath.getTriplePath().getObject().isVariable()) {
        	bStartWithObject = true;
       	    startWithClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getObject(), 
       	           pathTabName, flip_if_needed(v, "canon_end_node_id")));
       	    }
        
        
        for (int idx = 0; idx < startWithClauses.size(); idx++) {
        	if (idx == 0) {
               sb.append("    \n START WITH ");
            } else {
                sb.append(" AND ");       }
            // Each condition is parenthesised so that an OR list from an alternative stays grouped
            // under the AND.
            sb.append(" ( ");
            sb.append(startWithClauses.get(idx));
            sb.append(" ) ");
          }
        
        
        // NOCYCLE lets the walk stop at a loop in the data instead of failing with an error.
        sb.append(" \n CONNECT BY NOCYCLE ");
        // When walking backwards (after an inverse step or when starting from the object, but
        // not both), each next edge must end where the previous edge started.
        if (v.hasReverse() != bStartWithObject){
        	sb.append(" \n  canon_end_node_id = PRIOR start_node_id ");
        }else{
        	sb.append(" \n PRIOR canon_end_node_id = start_node_id ");
        }
        // The visitor's per-step conditions are ANDed after the direction rule, each one in
        // parentheses.
        List<String> andClauses =  v.getPathConnectByClauses();
        for (int idx = 0; idx < andClauses.size(); idx++) {
            sb.append(" AND ( ");
            sb.append(andClauses.get(idx));           
            sb.append(" ) ");
        }

        
        if (v.hasZeroLengthPaths()) {
        	// zero length paths: add the identity pairs for the constant
        	// end(s), or for all nodes when both ends are variables
        	
			Node sub = opPath.getTriplePath().getSubject();
			Node obj = opPath.getTriplePath().getObject();
			
			// With both ends constant, the identity pair is added only when both ends translate to
			// the same id expression, that is, the same node.
			if ((!sub.isVariable()) && (!obj.isVariable())) {
				//check whether sub and obj are the same
	        	if (getConstantTermTranslation(sub).equals(getConstantTermTranslation(obj)) ) {
	        		sb.append(" \n UNION ");
	                sb.append(" \n SELECT  " + getConstantTermTranslation(sub)  
	        		+ "  start_node_id, " + getConstantTermTranslation(sub) + " canon_end_node_id  FROM DUAL  \n");	        		 
					}
			}else if ((!sub.isVariable())  && obj.isVariable()) {
			        	// DISTINCT over the model data yields the single pair (subject, subject),
			        	// or no row when the data are empty.
			        	sb.append(" \n UNION ");
			            sb.append(" \n SELECT DISTINCT " + getConstantTermTranslation(sub)  
			        		+ " start_node_id, " + getConstantTermTranslation(sub) + " canon_end_node_id FROM ");
			        	sb.append(" ( ");
			        	gos.addModelsAndEntailment(sb,this.ooe.getInfOnly(),this.ooe.getAllowdup());
			        	sb.append(" ) ");
			        	
			       }else if (sub.isVariable()  && !obj.isVariable()) {
			        	// The mirror case: with a constant object, the object is paired with
			        	// itself in the same way.
			        	sb.append(" \n UNION ");
				        sb.append(" \n SELECT DISTINCT " + getConstantTermTranslation(obj)  
				        		+ " start_node_id, " + getConstantTermTranslation(obj) + " canon_end_node_id FROM ");
				        sb.append(" ( ");
					    gos.addModelsAndEntailment(sb,this.ooe.getInfOnly(),this.ooe.getAllowdup());
					    sb.append(" ) ");
			       }else if (sub.isVariable()  && obj.isVariable()) {
			        	// With both ends variable, every subject and every object in the model
			        	// data is paired with itself.
			        	sb.append(" \n UNION ");
				        sb.append(" \n SELECT DISTINCT start_node_id start_node_id, start_node_id canon_end_node_id FROM ");
				        sb.append(" ( ");
					    gos.addModelsAndEntailment(sb,this.ooe.getInfOnly(),this.ooe.getAllowdup());
					    sb.append(" ) ");
					    sb.append(" \n UNION ");
				        sb.append(" \n SELECT DISTINCT canon_end_node_id start_node_id, canon_end_node_id canon_end_node_id FROM ");
				        sb.append(" ( ");
					    gos.addModelsAndEntailment(sb,this.ooe.getInfOnly(),this.ooe.getAllowdup());
					    sb.append(" ) ");
       
			    }			             
			  }              
     
        
			// Closes the outer parenthesis and names the item t<iTabAlias>, the alias under which
			// generateWhereClause binds this path's ends.
			sb.append(" ) ").append("t").append(iTabAlias);
			fromClauses.add(sb.toString());

	         
	    }
	
	
	/**
	 * Swaps start_node_id and canon_end_node_id when the path holds an inverse step; with no
	 * inverse, any column name comes back unchanged. When swapping, any name other than
	 * start_node_id maps to start_node_id.
	 */
	private String flip_if_needed(PathToSQLVisitor v, String col) {
		
		if (!v.hasReverse() ){
			return col;
		}		
		
		return col.equals("start_node_id") ? "canon_end_node_id":"start_node_id"; 
				
	}
	
}
