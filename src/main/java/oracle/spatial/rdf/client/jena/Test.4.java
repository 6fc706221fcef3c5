package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.vocabulary.XSD;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

/**
 * Command-line style harness that loads sample triples into a semantic model and runs one SPARQL
 * query, picked by index, through the adapter classes in this package.
 */
@Deprecated
public class Test {

	/**
	 * Runs query number choice and prints its results to pxs. Indices below 2000 query the model
	 * named modelName; 2000 and above query the model named modelName + "2" with modelName
	 * attached. The choice must lie in 0..2999 or indexing the array throws
	 * ArrayIndexOutOfBoundsException. Many indices in that range are never assigned and stay null.
	 * Note that the model data is written on every call, before the query runs.
	 */
	public void testOpExecutor(String dbUser, String dbPasswd, String connect,
			String modelName, int choice, PrintStream pxs) throws SQLException,
			IOException {
		// This single connection backs all three graphs below and is released only by the dispose
		// call at the end of the method.
		Oracle oracle = new Oracle(dbUser, dbPasswd, connect);

		GraphOracleSem gos = new GraphOracleSem(oracle, modelName);

		// Wrapping gos makes m1 and m1g views over the same stored model, so triples added through
		// m1g land in modelName.
		ModelCom m1 = new ModelCom(gos);
		Test.populateGraph(m1.getGraph());
		Graph m1g = m1.getGraph();
		// The dc:title objects below are four plain literals, one URI and one blank node. Queries
		// over dc:title therefore see all three kinds of object term, not only literals.
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createLiteral("Harry Potter and the Deathly Hallows")));
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook2"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createLiteral("Harry Potter and the Prisoner Of Azkaban")));
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook3"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createLiteral("Harry Potter and the Order of the Phoenix")));
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook4"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createLiteral("Harry Potter and the Chamber of Secrets")));
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook5"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createURI("http://title_as_uri")));
		m1g.add(Triple.create(Node.createURI("http://example.org/localBook6"),
				Node.createURI("http://purl.org/dc/elements/1.1/title"), Node
						.createAnon(AnonId.create("_:MyBN_title_as_BN"))));

		// These typed integer ages and dateTime births are the only dc:age and dc:birth data.
		// Queries 98 through 101 and 104 through 106 filter on them.
		m1g.add(Triple.create(Node.createURI("http://example.org/John"), Node
				.createURI("http://purl.org/dc/elements/1.1/age"), Node
				.createLiteral("11", null, XSDDatatype.XSDinteger)));
		m1g.add(Triple.create(Node.createURI("http://example.org/Amy"), Node
				.createURI("http://purl.org/dc/elements/1.1/age"), Node
				.createLiteral("4", null, XSDDatatype.XSDinteger)));
		m1g.add(Triple.create(Node.createURI("http://example.org/Amy"), Node
				.createURI("http://purl.org/dc/elements/1.1/birth"), Node
				.createLiteral("2007-12-31T10:01:00", null,
						XSDDatatype.XSDdateTime)));
		m1g.add(Triple.create(Node.createURI("http://example.org/Eric"), Node
				.createURI("http://purl.org/dc/elements/1.1/birth"), Node
				.createLiteral("2005-10-31T10:01:00", null,
						XSDDatatype.XSDdateTime)));

		// Second model, filled and closed before it is reopened at line 80 with an attachment. The
		// write therefore goes through a plain handle, and the attached handle is opened
		// afterwards.
		GraphOracleSem gos2 = new GraphOracleSem(oracle, modelName + "2");
		gos2.add(Triple.create(Node.createURI("http://m2/sub"), Node
				.createURI("http://purl.org/dc/elements/1.1/title"), Node
				.createLiteral("M2 literal title ")));
		gos2.close();

		// Attaches modelName to the second model. Queries 2000 and 2001 run against mos3 and see
		// modelName's data together with the single triple written above.
		Attachment at = Attachment.createInstance(modelName);
		boolean attch = true;
		GraphOracleSem gos3 = new GraphOracleSem(oracle, modelName + "2", at,
				attch);
		ModelOracleSem mos3 = new ModelOracleSem(gos3);

		// Builds a long literal: "start", then ",0" through ",3899", then "end". Its length works
		// out as 5 + 3900 commas + 14490 digits (10×1 + 90×2 + 900×3 + 2900×4) + 3 = 18398
		// characters. It is stored as another dc:title, so every dc:title query, including 96 and
		// 97 with skip_clob set to t and f, returns it alongside the short titles.
		StringBuffer sb = new StringBuffer();
		sb.append("start");
		for (int i = 0; i < 3900; i++) {
			sb.append("," + i);
		}
		sb.append("end");
		Triple t = Triple
				.create(Node
						.createURI("http://example.org/sub_for_long_literal"),
						Node
								.createURI("http://purl.org/dc/elements/1.1/title"),
						Node.createLiteral(sb.toString(), null,
								new BaseDatatype(XSD.xstring.getURI())));
		m1g.add(t);

		// The array is sparse, indexed by test number. Gaps such as 22–30 and 57–59 are left null.
		String query_array[] = new String[3000];
		query_array[0] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[1] = " SELECT ?subject ?object WHERE { "
				+ "?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[2] = " SELECT ?subject ?object ?o3   WHERE "
				+ "{ ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object .  "
				+ "?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 .} ";
		query_array[3] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";

		query_array[4] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction .          } . } ";
		query_array[5] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?person  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*\")  } ";
		query_array[6] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*name\")          FILTER regex(str(?name), \".*x.*\", \"i\"  )  } ";
		query_array[7] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || regex(str(?name), \".*x.*\", \"i\"  ))  } ";
		query_array[8] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))  } ";
		query_array[9] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))          FILTER (regex(str(?name), \".*na4me\") || (regex(str(?name), \".*ax2.*\", \"i\"  ) && regex(str(?name), \".*2y.*\", \"i\"  )))  } ";
		query_array[10] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "SELECT ?a ?b "
				+ "{ ?b dc:title ?title .  SERVICE <http://sparql.org/books/sparql> { ?s dc:title ?title . ?s dc:creator ?a } } ";
		query_array[11] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/> SELECT *  "
				+ "WHERE {{ ?person rdf:type foaf:Person}" + " UNION "
				+ " { ?person foaf:name ?name } } ";
		query_array[12] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person "
				+ "WHERE {{ ?person rdf:type foaf:Person}"
				+ " UNION "
				+ " { ?person foaf:name ?name } } ";
		query_array[13] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  ?alice foaf:name ?person ."
				+ "  { SELECT * WHERE {"
				+ "        ?name foaf:name ?person"
				+ "        OPTIONAL { ?person ?x ?name1 }"
				+ "     } LIMIT 1   }}";
		query_array[14] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  {?alice foaf:knows ?person . } UNION {  { SELECT * WHERE {"
				+ "       ?person ?p ?name"
				+ "       OPTIONAL { ?person ?x ?name1 }"
				+ "     } LIMIT 1   }} }";

		query_array[15] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  {?alice foaf:knows ?person . } UNION {  { ?person ?p ?name."
				+ "       OPTIONAL { ?person ?x ?name1 }" + "     }  }}";

		query_array[16] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?title "
				+ "WHERE {  {?book dc:title ?title . } OPTIONAL { OPTIONAL { ?X ?P ?title} } }";

		query_array[17] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE {  OPTIONAL {?x <name> ?mbox  . } OPTIONAL { ?x <email> ?mbox } } ";

		query_array[18] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE { ?x dc:title ?mbox."
				+ " OPTIONAL {?x dc:title ?mbox. OPTIONAL { ?x <foaf> ?f } OPTIONAL { ?x <nick> ?y } } } ";

		query_array[19] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE { {?x dc:title ?mbox}. {?x dc:title ?mbox. }} ";

		query_array[20] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x "
				+ "WHERE { {?x dc:title ?mbox}"
				+ " UNION { select * where {?x dc:title ?mbox.} limit 1 }} ";

		query_array[21] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x "
				+ "WHERE { {?x dc:title ?mbox. ?x dc:title ?x1}"
				+ " { select ?x where { select distinct ?x ?mbox where { ?x dc:title ?mbox.} } } } ";

		// Queries 31 through 56 vary projection, ORDER BY direction, LIMIT and OFFSET over the
		// same rdf:type pattern, so their outputs can be compared row for row.
		query_array[31] = " SELECT ?subject "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		// Prefixes named ORACLE_SEM_* are declared but never used in the pattern. They have no
		// SPARQL meaning, so any effect they have comes from the adapter reading the prefix
		// declarations themselves.
		query_array[32] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[33] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  ORDER BY ?s "
				+ "  LIMIT 2 ";

		query_array[34] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  LIMIT 2 ";

		query_array[35] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  LIMIT 2  "
				+ " OFFSET 2 ";

		query_array[36] = "BASE <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#> "
				+ "PREFIX cpr: <http://purl.org/cpr/0.85#> "
				+ "PREFIX csqr: <tag:info@records.example,2008:CardiacSurgeryQualityReport#> "
				+ "PREFIX cyc: <http://sw.cyc.com/2006/07/27/cyc#> "
				+ "PREFIX dnode: <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#> "
				+ "PREFIX owl: <http://www.w3.org/2000/07/owl#> "
				+ "PREFIX ptrec: <tag:info@records.example,2007:PatientRecordTerms#> "
				+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
				+ "PREFIX ro: <http://www.obofoundry.org/ro/ro.owl#> "
				+ "PREFIX sts: <tag:info@records.example,2008:STS.2.61#> "
				+ "PREFIX TemporalTerms: <tag:info@records.example,2009:TemporalTerms#> "
				+ "PREFIX time: <http://www.w3.org/2006/time#> "
				+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ "SELECT ?VAR0 ?VAR1 ?VAR2 ?VAR3 ?VAR4 ?VAR5 ?VAR6 ?VAR7 ?VAR8 ?VAR9 ?VAR10 ?VAR11 ?VAR12 "
				+ "WHERE { "
				+ "  ?VAR0 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#SurgicalProcedure_vascular_coronary_artery_bypass> . "
				+ "  ?VAR1 <http://www.w3.org/2006/time#intervalContains> ?VAR0 . "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR1 . "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR3 . "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR4 . "
				+ "  ?VAR4 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Event_evaluation_cardiac_catheterization> . "
				+ "  ?VAR4 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR5 . "
				+ "  FILTER (?VAR3 > ?VAR5) "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR6 . "
				+ "  FILTER (?VAR6 > xsd:dateTime(\"2007-12-31T23:59:59\")) "
				+ "  FILTER (xsd:dateTime(\"2009-01-01T00:00:00\") > ?VAR6) "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR7 . "
				+ "  ?VAR4 <tag:info@records.example,2007:PatientRecordTerms#hasFinding> ?VAR8 . "
				+ "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasCoronaryArtery> <tag:info@records.example,2007:PatientRecordTerms#CoronaryArtery_left_anterior_descending> . "
				+ "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasVesselStenosisDegree> ?VAR9 . "
				+ "  FILTER (?VAR9 > xsd:float(0)) "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR10 . "
				+ "  ?VAR10 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Patient> . "
				+ "  ?VAR10 <tag:info@records.example,2007:PatientRecordTerms#hasSex> ?VAR11 . "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR12 . "
				+ "}  ";

		query_array[37] = " PREFIX books:   <http://example.org/book/>  "
				+ "PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title < xsd:string(\"ehllo\")) "
				+ " } ";

		query_array[38] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title = xsd:boolean(\"true\")) "
				+ " } ";

		query_array[39] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\")) "
				+ " } ";

		query_array[40] = " PREFIX books:   <http://example.org/book/>  "
				+ "PREFIX dc:      <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  "
				+ "SELECT ?title "
				+ " WHERE   " + " { ?book dc:title ?title . " + " } ";

		query_array[41] = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?book,?title),no_index(?book)>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\")) "
				+ " } ";

		// timeout=1 is paired with a four-step chain over all triples, a pattern that can grow
		// large with the data.
		query_array[42] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED,timeout=1> "
				+ " SELECT * "
				+ "WHERE { ?subject ?p ?o . ?o ?p1 ?o2 . ?o2 ?p2 ?o3 . ?o3 ?p3 ?o4} ";

		query_array[43] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject ";

		query_array[44] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject ";

		query_array[45] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject "
				+ "  LIMIT 1 ";

		query_array[46] = 
			" SELECT ?object " +
			"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
			"  order by desc(?subject) asc(?object) " ;

		query_array[47] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject "
				+ "  LIMIT 1  "
				+ " OFFSET 1 ";

		query_array[48] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) " + "  LIMIT 1 ";

		query_array[49] = " SELECT ?object " +
				"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
				"  order by asc(?subject) " ;

		query_array[50] = " SELECT ?object " +
				"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
				"  order by desc(?subject) " ;

		query_array[51] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) " + "  LIMIT 1  "
				+ " OFFSET 1 ";

		query_array[52] = " SELECT ?subject ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) ";

		query_array[53] = " SELECT ?subject ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by desc(?subject) ";

		query_array[54] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) ";

		query_array[55] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by desc(?subject) ";

		query_array[56] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "";

		// Queries 60 through 80 put expressions in the SELECT list. They cover standard fn:, ARQ
		// afn:, the oext: and ouext: namespaces and an ORACLE_SEM_OP_NS-prefixed name.
		query_array[60] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT (?object as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[61] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT ?subject (afn:namespace(?object) as ?object1) "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[62] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT (fn:upper-case(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[63] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:upper-literal(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[64] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX ORACLE_SEM_OP_NS:   <http://oracle.com/semtech#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT ?subject (ORACLE_SEM_OP_NS:upper-case(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[65] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  ORDER BY fn:upper-case(?s) " + "  LIMIT 2 ";

		query_array[67] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[68] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#timeout=3> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[69] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_hash(t0,t1),leading(t0,t1,?object)> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[70] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT (?object as ?object) (?subject as ?subject) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[73] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:lower-literal(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		// Same projection as 2001 except allow_dup=t instead of f. It is reused unchanged as 2000,
		// so the two settings can be run against the attached model.
		query_array[74] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=t>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:build-uri-for-id(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[75] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:dummy(?object) as ?object1) (oext:build-uri-for-id(?subject) as ?sub_rid) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[76] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:literal-strlen(?object) as ?objlen) (oext:build-uri-for-id(?subject) as ?sub_rid) ?object "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[78] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT (ouext:my_func(?object) as ?obj1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[79] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object (ouext:my_strlen(?object) as ?obj1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[80] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT (ouext:my_shorten_str(?object, \"12\") as ?obj1) ?subject "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[81] =
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"{ ?x a dc:Toy .  " +
			"{ SELECT ?x ( count(?order1) as ?q ) " +
			"{ ?x dc:title ?order1 } " +
			"} " +
			"}";

		query_array[90] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT distinct ?subject "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[91] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT distinct ?object "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[92] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?s ?o ?o1 " +
				" where { " +
				"{SERVICE <http://sparql.org/books/sparql> { ?s ?p ?o }} " +
				"?o ?p1 ?o1 " +
				"} ";

		query_array[93] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?s ?s1 ?o " +
				" where { " +
				"?s1 ?p1 ?s . " +
				"{SERVICE <http://sparql.org/books/sparql> { ?s ?p ?o }} " +
				"} ";

		query_array[96] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=t>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object " +
				"WHERE { ?subject dc:title ?object } "
				;

		query_array[97] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=f>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object " +
				"WHERE { ?subject dc:title ?object } "
				;
		// Queries 98 through 101 carry extra filter text in prefix IRIs over the typed dc:age and
		// dc:birth values. The text is percent-encoded from 99 on, because the IRI syntax does not
		// allow some of its characters, such as spaces, raw.
		query_array[98] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_AP_NS:   <http://www.oracle.com/semtech#label$decode(object$RDFLTYP%2C'http://www.w3.org/2001/XMLSchema#integer'%2Cobject%2Cnull)%3C10> " +
							"SELECT ?subject ?object " +
							"WHERE { ?subject dc:age ?object } "
							;
		query_array[99] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23integer'%2Cobject%2Cnull)%20%3C%2010> " +
						"SELECT ?subject ?object " +
						"WHERE { ?subject dc:age ?object } "
						;
		query_array[100] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23decimal'%2Cobject%2Cnull)%20%3C%2010> "
			+ "PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#object$RDFLTYP,object> "
			+ "SELECT ?subject ?object " +
						"WHERE { ?subject dc:age ?object } "
						;
		query_array[101] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "			
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#TO_TIMESTAMP(decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23dateTime'%2Cobject%2Cnull)%2C%20'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20%3E%20TO_TIMESTAMP('2006-12-31T10%3A01%3A00'%20%2C'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20> " +
			"SELECT ?subject ?object "  +
			"WHERE { ?subject dc:birth ?object } "
			;	
		// Same text as query 3. Query 103 repeats it with jena_executor=t, so the two outputs can
		// be compared directly.
		query_array[102] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";
		query_array[103] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#jena_executor=t>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";
		  // Queries 104 and 105 pass encoded text through the ORACLE_SEM_UEAP_NS prefix so the
		  // adapter's handling of that prefix can be exercised.
		  query_array[104] =  "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			  + "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%3B%20drop%20table%20xyz> "
			  + "SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";
		  query_array[105] =  "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			  + "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%20and%202%3C(select%20count(1)%20from%20dual)> "
			  + "SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";
		   // Identical text to 105. Only the run differs: for choice 106 allowAP is switched off
		   // before execution.
		   query_array[106] =  query_array[105];
		// Queries 107 through 112 use LET, an ARQ extension. That is one reason parsing below uses
		// Syntax.syntaxARQ and not plain SPARQL.
		query_array[107] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"WHERE { ?x dc:title ?t.  " +
			"OPTIONAL { ?t dc:age 1 . LET (?z := true) } " +
			"FILTER ( !BOUND(?z) )" +
			" } ";
		query_array[108] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"WHERE { ?x dc:title ?t.  " +
			"OPTIONAL { ?t dc:age 1 . LET (?z := true) } " +
			"FILTER ( BOUND(?z) )" +
			" } ";
		query_array[109] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT * WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := true)" +
			" } ";
		query_array[110] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?t ?x ?z WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := true)" +
			" } ";
		query_array[111] =  
			" PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  " +
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?t ?x ?z WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := oext:literal-strlen(?x))" +
			" } ";
		query_array[112] =  
			" PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  " +
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT * WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := oext:literal-strlen(?x))" +
			" } ";
		query_array[120] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
		"SELECT ?x ?x1 " +
		"WHERE { ?x dc:title ?t . " +
		" OPTIONAL { ?x dc:age 1 . LET (?x1 := ?x) } " +
		") } ";
		query_array[121] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> " +
		"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
		"select ?p ?n ?rel where " +
		"{?p a foaf:Person " +
		" OPTIONAL {OPTIONAL {?p foaf:name ?n}" +
		" OPTIONAL {?p foaf:religion ?rel}}} ";
		query_array[122] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> " +
		"PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,timeout=10,qid=888> "+
		"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
		"select ?p ?n ?rel where " +
		"{?p a foaf:Person " +
		" OPTIONAL {OPTIONAL {?p foaf:name ?n}" +
		" OPTIONAL {?p foaf:religion ?rel}}} ";
		// Property path with an inverse step and +. It parses only under the ARQ syntax selected
		// below.
		query_array[123] = "SELECT ?s ?o  WHERE { <http://a1> (<http://p1> / ^ <http://p1>)+ ?o. } ";
		query_array[2000] = query_array[74];
		query_array[2001] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
			+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=f>  "
			+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
			+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
			+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
			+ "SELECT (oext:build-uri-for-id(?object) as ?object1) "
			+ "WHERE { ?subject dc:title ?object } ";		

		// choices below 2000 run against the plain model, the others against the attached model
		if (choice < 2000) {
			// Keeps the current allowAP value so the override for query 106 can be put back
			// afterwards.
			boolean oraCR = Parameters.getInstance().allowAP();
			if (choice == 106) {
				oraCR = Parameters.getInstance().allowAP();
				Parameters.getInstance().setAllowAP(false);
			}
			// With -DinMem=true (any letter case), the data is copied into a default in-memory
			// Jena model and queried there instead. This branch first prints every triple and then
			// runs the chosen query, which gives a reference result for comparison.
			if ("true".equalsIgnoreCase(System.getProperty("inMem"))) {
				pxs.println("Against in memory jena model");
				Model inMem = ModelFactory.createDefaultModel();
				// Copies all statements of m1 at this point, including the long literal, into the
				// in-memory model. Later changes to m1 are not seen by it.
				inMem.add(m1); 
				String qStry = "SELECT * WHERE {  ?subject ?predicate ?object . } ";
				pxs.println("start --------------------- \n");
				Query q = QueryFactory.create(qStry);
				QueryExecution qx = QueryExecutionFactory.create(q, inMem);
				ResultSet rx = qx.execSelect();
				ResultSetFormatter.out(pxs, rx, q);
				pxs.println("done --------------------- \n");

				// Syntax.syntaxARQ is required because many queries use LET, SERVICE, subqueries,
				// aggregates, property paths or SELECT expressions. Parsing them as plain SPARQL
				// 1.0 would fail.
				Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
				runQuery(query, inMem, pxs);
			} else {
				Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
				runQuery(query, m1, pxs);
			}
			// The restore runs only when the query completes normally. An exception from runQuery
			// leaves allowAP false, and it also skips the closing steps below.
			if (choice == 106) 
				Parameters.getInstance().setAllowAP(oraCR);
		} else {
			// Choices 2000 and above always run against the attached model. The inMem property is
			// not consulted on this path.
			Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
			runQuery(query, mos3, pxs);
		}
		// Closes the model over gos and then releases the shared connection. The closing order
		// matches the order in which they were opened.
		m1.close();
		oracle.dispose();
	}

}
