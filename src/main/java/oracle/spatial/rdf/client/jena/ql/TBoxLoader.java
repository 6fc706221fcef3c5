/*
 * Loads the schema of a graph into a TBox by running a fixed series of SPARQL SELECT queries
 * through Jena and turning each answer row into an axiom. The axioms are concept inclusions, role
 * inclusions, role inverses, or qualified existential entries added through addQSVF.
 * loadSchemaInMem is the entry point. Every query uses the prefix header from getPrefixes and the
 * same model over the graph, and each execution is closed in a finally block. The value-ID setting
 * changes both the header and the owl:Thing form returned by getOwlThing, which the restriction
 * queries compare node strings against.
 */
package oracle.spatial.rdf.client.jena.ql;

import oracle.spatial.rdf.client.jena.OracleGraphBase;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;
import oracle.spatial.rdf.client.ql.Construct;
import oracle.spatial.rdf.client.ql.TBox;

import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;

class TBoxLoader 
{
	static SimpleLog ms_log = SimpleLog.getLog(TBoxLoader.class);

	/**
	 * Source graph and the caller's TBox, which is filled in place rather than returned.
	 */
	private OracleGraphBase m_gos;
	private TBox m_tbox;
	TBoxLoader(OracleGraphBase tboxGos, TBox tbox)
	{
		this.m_gos = tboxGos;
		this.m_tbox = tbox;
	}
	
	private TBox getTbox()
	{
		return this.m_tbox;
	}

	/**
	 * Builds the header shared by every query: the owl, rdf and rdfs prefixes plus a namespace
	 * whose IRI text carries comma-separated options. proj_all_ids is added only when value IDs
	 * are on, and allow_dup=t always ends the list.
	 */
	String getPrefixes()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PREFIX owl: <http://www.w3.org/2002/07/owl#> \n");
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  \n");
		sb.append("PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>  \n");
		sb.append("PREFIX ORACLE_SEM_FS_NS:   "
			+"<http://oracle.com/semtech#s2s,");
		if (Parameters.getInstance().useQLVID())
			sb.append("proj_all_ids,");
		sb.append("allow_dup=t> \n ");
		return sb.toString();
	}

	/**
	 * Runs the queries one after another, all adding to the same TBox. Except for the
	 * restriction-to-restriction query, an exception propagates unchanged once its execution has
	 * been closed. Elapsed time is logged at the end.
	 */
	void loadSchemaInMem()
	{
		ms_log.debug("loadTboxinMem: starts");

		long lStartTime=System.currentTimeMillis();
		
		OracleGraphBase gos = this.m_gos;
		
		// get all subclasses
		Model tboxModel = new ModelCom(gos); 
			
		// The model wraps the graph so Jena's query engine reads it directly, and every query
		// below reuses it. This first query records each rdfs:subClassOf pair as the inclusion "a
		// under b".
		String query = getPrefixes()+
		" SELECT ?a ?b WHERE {?a rdfs:subClassOf ?b }  ";
			
		QueryExecution qexec = QueryExecutionFactory.create(query, tboxModel);

        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                // Per-row logging needs the super-verbose flag as well as debug level.
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);
				RDFNode sub = soln.get("a");
				RDFNode sup = soln.get("b");
		
				// Both ends must be IRIs, so subclass axioms that involve blank nodes, such as
				// restrictions, are skipped here and picked up by the restriction queries further
				// down.
				if (sub.isURIResource()  && sup.isURIResource())
				{
					Construct ca = Construct.createNamed(sub.asNode().toString());
					Construct cb = Construct.createNamed(sup.asNode().toString());
					getTbox().insertInSubConceptMap(ca, cb);	
				}
			}
		}
		finally
		{
			quietlyCloseQuery(qexec);
		}
				
			// start processing eqv classes A = B
		query = getPrefixes()+
		" SELECT ?a ?b WHERE {?a owl:equivalentClass ?b }  ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode a = soln.get("a");
				RDFNode b = soln.get("b");
		
				if (a.isURIResource() && b.isURIResource())
				{
					Construct ca = Construct.createNamed(a.asNode().toString());
					Construct cb = Construct.createNamed(b.asNode().toString());
					// Equivalence is stored as two inclusions, so A equivalentClass B yields "A
					// under B" and "B under A".
					getTbox().insertInSubConceptMap(ca, cb);
					getTbox().insertInSubConceptMap(cb, ca);
				}
			}
		} 
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		query = getPrefixes()+
		" SELECT ?p ?c WHERE {?p rdfs:domain ?c }  ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode p = soln.get("p");
				RDFNode c = soln.get("c");
		
				if (p.isURIResource()  && c.isURIResource())
				{
					// A domain axiom becomes "exists p under c": anything with an outgoing p edge
					// is a c.
					Construct ca = Construct.createExistential(Construct.createRole(p.asNode().toString()));
					Construct cb = Construct.createNamed(c.asNode().toString());
					getTbox().insertInSubConceptMap(ca, cb);	
				}
			}
		} 
		finally
		{
			quietlyCloseQuery(qexec);
		}

		query = getPrefixes()+
		" SELECT ?p ?c WHERE {?p rdfs:range ?c }  ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode p = soln.get("p");
				RDFNode c = soln.get("c");
		
                if (p.isURIResource()  && c.isURIResource())
				{
					// A range axiom uses the inverse of p, giving "exists inverse-p under c":
					// anything reached through p is a c.
					Construct ca = Construct.createExistential(Construct.createInvRoleFromNamed(p.asNode().toString()));
					Construct cb = Construct.createNamed(c.asNode().toString());
					getTbox().insertInSubConceptMap(ca, cb);
				}
			}
		} 
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		// Matches a restriction on P with someValuesFrom owl:Thing that is a subclass of a, and
		// records "exists P under a".
		query = getPrefixes()+
		" SELECT ?P ?a WHERE {?x rdfs:subClassOf ?a. ?x " +
			"owl:onProperty ?P. ?x owl:someValuesFrom owl:Thing. } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {

			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode sub = soln.get("P");
				RDFNode sup = soln.get("a");
		
				// Only the superclass is required to be an IRI; the property is used as returned.
				if (!sup.isURIResource())
					continue;
				
				Construct ca = Construct.createExistential(Construct.createRole(sub.asNode().toString()));
				Construct cb = Construct.createNamed(sup.asNode().toString());
				getTbox().insertInSubConceptMap(ca, cb);	
			}
		} 
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		// Matches a restriction on P with owl:Thing filler that is a subclass of another
		// restriction on P1 with filler B.
		query = getPrefixes()+
		" SELECT ?P ?P1 ?B WHERE {?x rdfs:subClassOf ?y. "+
		"?x owl:onProperty ?P. ?x owl:someValuesFrom owl:Thing.  " +
		" ?y owl:onProperty ?P1. ?y owl:someValuesFrom ?B. } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try 
		{
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode sub = soln.get("P");
				RDFNode prop = soln.get("P1");
				RDFNode val = soln.get("B");
		
				// The filler is compared with the string from getOwlThing, which is an ID when IDs
				// are on. An owl:Thing filler gives the plain inclusion "exists P under exists
				// P1". Any other filler is stored through addQSVF as a qualified existential on P1
				// with filler B.
				if (val.asNode().toString().equals(getOwlThing()))
				{
					Construct ca = Construct.createExistential(Construct.createRole(sub.asNode().toString()));
					Construct cb = Construct.createExistential(Construct.createRole(prop.asNode().toString()));
					getTbox().insertInSubConceptMap(ca, cb);	
				}
				else
				{
					Construct ca = Construct.createExistential(Construct.createRole(sub.asNode().toString()));
					getTbox().addQSVF(ca,prop.asNode().toString(), val.asNode().toString());	
				}
			}
		}
		catch(Exception e)
		{
			// Unlike the other queries, a failure here is wrapped in a RuntimeException before it
			// leaves the method.
			throw new RuntimeException(e);
		}
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		// Matches a class a that is a subclass of a restriction on P with filler b.
		query = getPrefixes()+
		" SELECT ?a ?P ?b WHERE {?a rdfs:subClassOf ?x. ?x " +
			"owl:onProperty ?P. ?x owl:someValuesFrom ?b. } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try 
		{
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode sub = soln.get("a");
				RDFNode prop = soln.get("P");
				RDFNode val = soln.get("b");
		
				// Subjects that are not IRIs, such as nested restrictions, are skipped.
				if (!sub.isURIResource())
					continue;
				// Same owl:Thing test as above. A subclassOf (P someValuesFrom owl:Thing) gives "a
				// under exists P". A subclassOf (P someValuesFrom B) with B not owl:Thing is
				// recorded by addQSVF with a, P and B.
				if (val.asNode().toString().equals(getOwlThing()))
				{
					Construct ca = Construct.createNamed(sub.asNode().toString());
					Construct cb = Construct.createExistential(Construct.createRole(prop.asNode().toString()));
					getTbox().insertInSubConceptMap(ca, cb);
				}
				else
				{
					Construct ca = Construct.createNamed(sub.asNode().toString());
					getTbox().addQSVF(ca,prop.asNode().toString(), val.asNode().toString());	
				}
			}
		} 
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		// Each rdfs:subPropertyOf pair becomes the role inclusion "r under r1", without checking
		// that either end is an IRI.
		query = getPrefixes()+
		" SELECT ?r ?r1 WHERE {?r rdfs:subPropertyOf ?r1 } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try 
		{
			ResultSet results = qexec.execSelect();
			
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode sub = soln.get("r");
				RDFNode sup = soln.get("r1");
		
				Construct ca = Construct.createRole(sub.asNode().toString());
				Construct cb = Construct.createRole(sup.asNode().toString());
				getTbox().insertInSubRoleMap(ca, cb);
			}			
		}
		finally
		{
			quietlyCloseQuery(qexec);
		}

		query = getPrefixes()+
		" SELECT ?r ?r1 WHERE {?r owl:inverseOf ?r1 } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try 
		{
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode a = soln.get("r");
				RDFNode b = soln.get("r1");
		
				Construct ca = Construct.createRole(a.asNode().toString());
				Construct cb = Construct.createRole(b.asNode().toString());
				// Inverse pairs are recorded in both directions, so a lookup on either role finds
				// the other.
				getTbox().insertInRoleInverseMap(ca, cb);
				getTbox().insertInRoleInverseMap(cb, ca);
			}
		}
		finally 
		{
			quietlyCloseQuery(qexec);
		}

		query = getPrefixes()+
		" SELECT ?r ?r1 WHERE {?r owl:equivalentProperty ?r1 } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try 
		{
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode a = soln.get("r");
				RDFNode b = soln.get("r1");
		
				Construct ca = Construct.createRole(a.asNode().toString());
				Construct cb = Construct.createRole(b.asNode().toString());
				// Equivalent properties become two role inclusions, "r under r1" and "r1 under r".
				getTbox().insertInSubRoleMap(ca, cb);
				getTbox().insertInSubRoleMap(cb, ca);
			}
		} 
		finally
		{
			quietlyCloseQuery(qexec);
		}

		query = getPrefixes()+
		" SELECT ?r  WHERE {?r rdf:type owl:SymmetricProperty } ";

		qexec = QueryExecutionFactory.create(query, tboxModel);
		
        if (ms_log.isDebugEnabled())
         {
         	ms_log.debug("runQuery: query: "+query.toString());
         }

		try {
			ResultSet results = qexec.execSelect();
			for (; results.hasNext();)
			{
				QuerySolution soln = results.nextSolution();
                if (Parameters.getInstance().isSuperVerboseOn()) ms_log.debug("runQuery: soln " +soln);

				RDFNode a = soln.get("r");
				Construct ca = Construct.createRole(a.asNode().toString());
				// A symmetric property is recorded as its own inverse.
				getTbox().insertInRoleInverseMap(ca, ca);
				getTbox().insertInRoleInverseMap(ca, ca);
			}
        } 
		finally 
		{
			quietlyCloseQuery(qexec);
		}
			
		ms_log.info("loadTboxinMem: done in "+(System.currentTimeMillis()-lStartTime));
	}

    /**
     * Close errors are swallowed so that a failure during cleanup cannot replace an exception
     * raised by the query loop.
     */
    private void quietlyCloseQuery(QueryExecution qexec)
    {
    	try
    	{
	    	if (qexec != null)
	    	{
	    		qexec.close();
	    	}
    	}
    	catch (Exception e)
    	{	
    	}
    }

	/**
	 * Returns a fixed ID string when value IDs are on, and the full rdf:type IRI otherwise,
	 * matching whichever form terms take under that setting.
	 */
	static String getRdfType()
	{
		if (Parameters.getInstance().useQLVID())
			return "rdfvid:834132227519661324";
		else
		{
			return "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
		}
	}

	/**
	 * Same switch for owl:Thing: the ID string when IDs are on, otherwise Jena's owl:Thing node
	 * string. The restriction queries above compare fillers against this value.
	 */
	static String getOwlThing()
	{
		if (Parameters.getInstance().useQLVID())
			return "rdfvid:4016149533173549788";
		else
		{
			return OWL.Thing.asNode().toString();
		}
	}
}
