/*
 * Turns the basic graph patterns of a SPARQL algebra tree into one conjunctive query, expands it
 * against the schema of a graph into a list of conjunctive queries, and renders that list as SQL.
 * rewrite drives the flow. An inner visitor collects one pattern per triple. When value IDs are
 * enabled, it batches every constant into a single SQL lookup and later swaps the returned IDs
 * into placeholder terms. The rewritten list is kept in m_queries, so rewrite must run before
 * printStats, getRewrittenQueries or generateSQL, which all read it.
 */
package oracle.spatial.rdf.client.jena.ql;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.spatial.rdf.client.jena.InnerGenerator;
import oracle.spatial.rdf.client.jena.OracleGraphBase;
import oracle.spatial.rdf.client.jena.OracleSemQueryPlan;
import oracle.spatial.rdf.client.jena.OracleTranslator;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;
import oracle.spatial.rdf.client.ql.ConjunctiveQuery;
import oracle.spatial.rdf.client.ql.CoreRewriter;
import oracle.spatial.rdf.client.ql.QueryPattern;
import oracle.spatial.rdf.client.ql.TBox;
import oracle.spatial.rdf.client.ql.Term;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.Var;

public class Rewrite 
{
    /**
     * Visitor that fills m_query while OpWalker visits each basic graph pattern. Its lookup buffer
     * and row counter are never reset, so one instance serves one rewrite call.
     */
    private class OpToQueryConverter extends OpVisitorBase
    {
        /**
         * Holds the head set in the constructor and the body patterns appended by visit.
         */
        ConjunctiveQuery m_query=null;
        OracleGraphBase m_gos= null;
        
        /**
         * Accumulates one single-row SELECT per queued constant, joined by UNION ALL, which
         * updateVid runs as one query.
         */
        StringBuilder m_sb =  new StringBuilder();
        /**
         * Next row index for the lookup. It numbers constants in the order they are queued, and
         * that is the order in which updateVid fills placeholders.
         */
        int m_idx = 0;
        
        /**
         * The head lists the projection variables in the iteration order of projVars.
         */
        public OpToQueryConverter(Set<Var> projVars, OracleGraphBase gos)
        {
            m_query =  new ConjunctiveQuery();
            this.m_gos = gos;
            
            List<Term> vars = new ArrayList<Term>();
            for (Var v: projVars)
            {
                vars.add(Term.createProjVar(v.getName()));
            }
            
            m_query.setHead(new QueryPattern(vars));
        }
        
        /* converts node to term; with VIDs on, queues a VID lookup and returns a placeholder constant */
        private Term convertNodeToTerm(Node node)
        {
            ms_log.debug("convertNodeToTerm: node:",node);
            
            if (node instanceof Var)
            	return Term.createProjVar(node.getName());
            
            // Without value IDs the constant keeps the node's own string form, and nothing is
            // queued for lookup.
            if (!Parameters.getInstance().useQLVID())
            {
                return Term.createConst(node.toString());
            }
            
            String val=null;
            String lt=null;
            String lang=null;

            if (node.isURI() || node.isBlank())
            {
                String formattedNode = OracleSemQueryPlan.formatNode(node, this.m_gos.getModelID());
                // Drops the first and last characters of the formatted node before escaping, so
                // only the text between them is passed to the lookup.
                val = OracleTranslator.escapeQuote(formattedNode.substring(1, formattedNode.length()-1), 1);
            }
            else // literal
            {
                val = "\"" + OracleTranslator.escapeLiteralObjectVal(node.getLiteralLexicalForm(), 1) + "\"";

                // A non-empty language tag wins: the datatype is read only when there is no tag,
                // so at most one of lang and lt is set.
                if (node.getLiteralLanguage() != null && node.getLiteralLanguage().length()>0)
                {
                    lang = OracleTranslator.escapeQuote(node.getLiteralLanguage(), 1);
                }
                else if (node.getLiteralDatatype() != null)
                {
                    RDFDatatype datatype = node.getLiteralDatatype();
                    lt = OracleTranslator.escapeQuote(datatype.getURI(), 1);
                }
            }

            // The separator goes before every branch but the first; for example, the second
            // constant appends " UNION ALL  SELECT 1 s, ...".
            if (this.m_sb!=null && this.m_sb.length()>0)
            {
                this.m_sb.append(" UNION ALL ");
            }

            if (this.m_sb==null)
            {
                this.m_sb = new StringBuilder();
            }

            // For a network prefix other than MDSYS., compared case-insensitively, the lookup also
            // passes the network owner and name. Otherwise it passes only value, datatype and
            // language.
            if (this.m_gos!=null && this.m_gos.getOracleModelBase()!=null && !this.m_gos.getOracleModelBase().getNetworkPrefix().equalsIgnoreCase("MDSYS."))
            {
                // The current m_idx becomes column s of this row and is then incremented, so the
                // first constant gets 0, the next 1, and so on.
                this.m_sb.append(" SELECT ").append(this.m_idx++).append(" s, ")
                .append(" oracle_orardf_res2vid('").append(val).append("','").append(lt).append("','").append(lang).append("'")
                .append(",'"+this.m_gos.getOracleModelBase().getNetworkOwner()+"'")
                .append(",'"+this.m_gos.getOracleModelBase().getNetworkName()+"'")
                .append(") FROM DUAL ");
            }
            else
            {
                this.m_sb.append(" SELECT ").append(this.m_idx++).append(" s, ")
                .append(" oracle_orardf_res2vid('").append(val).append("','").append(lt).append("','").append(lang).append("') FROM DUAL ");
            }

            // The null-valued constant marks the slot. updateVid recognises it by that null value
            // and replaces it with the looked-up ID.
            return Term.createConst(null);
        }
        
        /**
         * Reads the owning statement before closing the result set, so the statement can still be
         * closed afterwards. Every Throwable from either close is swallowed, so cleanup never
         * replaces an exception already in flight.
         */
        void quietlyCloseResultSetAndStmt(ResultSet rs)
        {
            if ( rs  == null )
                 return ;

            Statement stmt = null;
            try {
                 stmt = rs.getStatement();
                 rs.close();
            } catch (Throwable e) {
            }finally {
                 try {
                     if ( stmt != null )
                          stmt.close();
                 } catch (Throwable e) {
                 }
            }
        }

       /**
        * Converts subject, predicate and object in that order, which fixes the order in which
        * their constants are queued.
        */
       QueryPattern extractQueryPattern(Node sub, Node pred, Node obj)
       {
            return new QueryPattern(convertNodeToTerm(sub),convertNodeToTerm(pred),convertNodeToTerm(obj));
       }
        
        /**
         * Each triple becomes one three-term pattern in m_query, in the pattern's list order. When
         * the tree holds several BGPs, all their triples land in the same query.
         */
        public void visit(OpBGP opBGP )
		{
            if (ms_log.isDebugEnabled())
            {
                ms_log.debug("OpToQueryConverter: OpBGP " + opBGP.toString());
            }

			BasicPattern pattern = opBGP.getPattern() ;
			for (Triple t : pattern.getList()) 
			{
				Node sub = t.getSubject();
				Node pred = t.getPredicate();
				Node obj = t.getObject();

			    m_query.addPattern(extractQueryPattern(sub, pred, obj));
			}
		}
        
        ConjunctiveQuery getQuery()
        {
            return m_query;
        }
    
        /* update constants with their IDS */
        void updateVid()
        {
        	ResultSet rs =null;

            ms_log.debug("updateVid: start");
        	try
        	{
        		// No queued constants means no placeholders exist, so no SQL is run.
        		if (this.m_sb == null || this.m_sb.length() ==0)
        			return;
        		
                // Sorting by the index column returns rows in queuing order, so the n-th row
                // belongs to the n-th placeholder met by the loops below.
                this.m_sb.append(" ORDER BY S ASC");
                
                ms_log.debug("updateVid: query:",this.m_sb.toString());
        		
        		rs = this.m_gos.getOracle().executeQuery(this.m_sb.toString());

                // Fetches up to 1000 rows per round trip.
                rs.setFetchSize(1000);

        		//TODO: in case order in the list is not kept. All terms must be compared to terms to see the location of update.
        		for (int i=0; i< m_query.getQueryPatterns().size();i++)
        		{
        			for (int k=0; k< m_query.getQueryPatterns().get(i).size();k++)
        			{
            			QueryPattern queryPattern = m_query.getQueryPatterns().get(i).get(k);

            			for (int j=0; j< queryPattern.getTerms().size();j++)
                        {
                            Term t = queryPattern.getTerms().get(j);

                            // Only placeholders, that is constants with a null value, consume a
                            // row. Each becomes a term of the same type whose value is rdfvid:
                            // followed by column 2, the looked-up ID.
                            if (t.isConstant() && t.getValue() == null)
                            {
                                rs.next();
                                t = Term.getInstance(t.getType(), "rdfvid:" + rs.getString(2));
                                queryPattern.getTerms().set(j, t);
                            }
                        }
        			}
        		}
        	}
        	catch (Exception e)
        	{
        		// Any failure, including SQL errors, is logged and rethrown as JenaException. The
        		// finally block still closes the result set and statement.
        		ms_log.debug("updateVid: exception thrown while updating Terms: ",e);
        		throw new JenaException(e); 
        	}
        	finally
        	{
        		quietlyCloseResultSetAndStmt(rs);
        	}

            ms_log.debug("updateVid: done");
        }

	}

	static SimpleLog ms_log = SimpleLog.getLog(Rewrite.class);
	
	public Rewrite()
	{
		
	}
	
	/**
	 * Walks the whole operator tree, fills in IDs when enabled, then hands the single query to
	 * CoreRewriter with the TBox cached for the same graph. The resulting list replaces m_queries.
	 */
	public void rewrite(Set<Var> projVars, Op op, OracleGraphBase tbox)
	{
        long lStartTime=System.currentTimeMillis();

        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("rewrite: op",op);
        }

        OpToQueryConverter converter =  new OpToQueryConverter(projVars, tbox);
		OpWalker.walk(op, converter);
        // Placeholders carry null values until this step, so it must run before getQuery hands the
        // query to the rewriter.
        if (Parameters.getInstance().useQLVID())
        {
        	// update query with ids
            converter.updateVid();
        }
        ConjunctiveQuery r = converter.getQuery();
        ms_log.info("rewrite: input parsed in ",System.currentTimeMillis()-lStartTime);

        if (ms_log.isDebugEnabled())
		{
			ms_log.debug("original query:"+r);
		}

		TBoxFactory tf = TBoxFactory.getInstance();
		// The TBox is loaded from the graph on first use and reused by later calls.
		TBox qlTbox = tf.getTboxForGos(tbox);
		CoreRewriter pf =  new CoreRewriter(qlTbox);
		
		this.m_queries = pf.rewrite(r);
        ms_log.info("rewrite: rewritten queries output:" + this.m_queries.toString());

		ms_log.info("rewrite: done in (ms) ",System.currentTimeMillis()-lStartTime);
	}
	
	/**
	 * Null until rewrite has run.
	 */
	List<ConjunctiveQuery> m_queries = null;

	List<ConjunctiveQuery> getRewrittenQueries()
    {
        return m_queries;
    }

    public void printStats()
    {
        // m_queries.size() throws NullPointerException if rewrite has not run yet.
        ms_log.info("printStats: num rewritten queries:"+ m_queries.size());

        // Counts atoms by summing the sizes of every inner pattern list of every rewritten query.
        int totalAtoms = 0;
        for (ConjunctiveQuery r: getRewrittenQueries())
        {
            for (List<QueryPattern> atoms: r.getQueryPatterns())
            {
                totalAtoms +=atoms.size();
            }
        }

        ms_log.info("printStats: total num of atoms:" +totalAtoms);
    }

	/**
	 * Emits one SQL branch per rewritten query, each with its own QuerySqlGenerator. An empty list
	 * yields an empty string.
	 */
	public String generateSQL(InnerGenerator ig)
	{
		StringBuilder sb = new StringBuilder();
		
		int i=0;
		for (ConjunctiveQuery query:getRewrittenQueries())
		{
			// The separator precedes every query except the first, so three queries get two
			// separators.
			if (i++>0) sb.append(" \n UNION ALL \n ");
			
			QuerySqlGenerator rsg = new QuerySqlGenerator(query, ig);
			// Variable occurrences are computed once per query and passed to both the project list
			// and the where clause.
			Map<Var,List<String>> varOcc = rsg.getVarOccurrences(query);
			
			// Project list, FROM and WHERE are appended to the same buffer in that order.
			rsg.generateProjectList(sb,varOcc,query);
			rsg.generateFromClause(sb);
			rsg.generateWhereClause(sb,varOcc);
		}
		
        ms_log.debug("generateSQL: rewritten QL query:", sb.toString());

		return sb.toString();
	}
}
