/*
 * Drives tests of the Jena adapter classes from the command line: main reads an option name and
 * calls the method on Test that the option usually names, passing it the arguments that follow.
 * All option checks share one index into args, and running past the end of args ends parsing
 * through the ArrayIndexOutOfBoundsException handler. testOpExecutor, the one test defined here,
 * opens an Oracle connection, wraps a GraphOracleSem graph in a ModelCom, loads fixed triples,
 * builds a numbered table of SPARQL strings and passes the one picked by its integer argument to
 * runQuery. A system property can send that query to an in-memory copy of the model instead, and
 * model close and connection dispose run in a finally block once the query stage is reached.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.datatypes.BaseDatatype;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.XSD;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/* -------------------------------------------------------------------
Command-line test driver for oracle.spatial.rdf.client.jena:

java oracle.spatial.rdf.client.jena.Test11107 \
  -test... jdbcUrl soUser soPass graphName 
-------------------------------------------------------------------*/

@Deprecated
public class Test11107 extends Test {
  
  /**
   * Shared logger: populateGraph logs the runtime class of its first triple, and main logs the
   * exception that ends argument parsing, both at debug level.
   */
  static SimpleLog log = SimpleLog.getLog(Test11107.class);

  /**
   * Adds eight fixed triples, all made of URIs, to the given graph in place. Two rdf:type links
   * (sub/b to obj/b, sub/Xb to foaf:Person), one rdfs:subClassOf link from foaf:Person, three
   * foaf:name links and one foaf:depiction link make up the data that query cases 0 to 9, 11, 12
   * and 43 to 55 match against.
   */
  static  void populateGraph(Graph createdTripleGraph1) {
    // Only this first triple is held in a local, so that its concrete class can be logged before
    // it is added.
    Triple createdTriple = Triple.create(NodeFactory.createURI("http://sub/a"), NodeFactory.createURI("http://pred/a"), NodeFactory.createURI("http://obj/a"));
    log.debug(createdTriple.getClass().getName());
    createdTripleGraph1.add(createdTriple);
    
    // obj/b has no subClassOf link, so case 2 keeps only the sub/Xb row, while cases 0 and 1
    // return both typed subjects.
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/b"), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), NodeFactory.createURI("http://obj/b")));
    // sub/Xb is the only subject with both rdf:type foaf:Person and a foaf:name, so with only this
    // data cases 4 to 9 can return at most this one person; case 6 keeps it because its name IRI
    // ends in "name" and contains an X, which the case-insensitive "x" pattern matches.
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/Xb"), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person")));
    // Case 2 joins through this triple: with ?object bound to foaf:Person, ?o3 takes the Object
    // class IRI given here.
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person"), NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), NodeFactory.createURI("http://my.com/foaf/0.1/Object")));
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/Xb"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), NodeFactory.createURI("http://obj/Xbname")));
    // With the Xb name above and the John and Jack names here, case 11's UNION yields four rows:
    // one from the foaf:Person branch with ?name unbound and three from the foaf:name branch, so
    // case 12 lists sub/Xb twice.
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/John"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), NodeFactory.createURI("http://obj/JohnName")));
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/Jack"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), NodeFactory.createURI("http://obj/JackName")));
    // Jack is the only subject with foaf:depiction, so in cases 3, 102 and 103 he is the one name
    // row with ?depiction bound; Xb and John come back with it unbound.
    createdTripleGraph1.add(Triple.create(NodeFactory.createURI("http://sub/Jack"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/depiction"), NodeFactory.createURI("http://obj/JackDepict")));
    
  }
  
  /**
   * Keeps the first prefixLen and the last suffixLen characters, joined by " ... ". For "abcdefgh"
   * with 2 and 3 the result is "ab ... fgh". If the ranges overlap, characters are repeated:
   * "abcd" with 3 and 3 gives "abc ... bcd". A length larger than the string makes substring throw
   * StringIndexOutOfBoundsException.
   */
  private String shorten(String str, int prefixLen, int suffixLen) {
    return str.substring(0, prefixLen) + " ... " +
      str.substring(str.length() - suffixLen);
  }
  
  /**
   * Runs one numbered SPARQL case against the named graph after loading fixed data into it. The
   * connection is opened first. Then the graph is filled through the model, a second graph
   * receives one triple and is closed, and a long literal is added. Only after that are the query
   * strings built and queries[qCase] parsed and run. The same data is added on every call.
   */
  @Override
  public void testOpExecutor(String jdbcUrl, String user, String passwd, 
			     String graphName, int qCase, PrintStream out)
    throws SQLException, IOException {
    
    // Assigned only in the in-memory branch, where it holds the dump-everything query.
    String qStr;

    // The Oracle connection opened here is disposed only in the outer finally at the end of this
    // method.
    Oracle oracle = new Oracle(jdbcUrl, user, passwd);
    GraphOracleSem g = new GraphOracleSem(oracle, graphName);
    // m wraps g, so each add through m.getGraph() below writes straight into g.
    ModelCom m = new ModelCom(g);

    populateGraph(m.getGraph());
    // Four plain-literal titles, one URI title (localBook5) and one blank-node title (localBook6)
    // give dc:title three node kinds. Cases 37 to 40, 60 to 64 and 90 to 97 project or filter
    // these titles.
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createLiteral("Harry Potter and the Deathly Hallows")));
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook2"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createLiteral("Harry Potter and the Prisoner Of Azkaban")));
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook3"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createLiteral("Harry Potter and the Order of the Phoenix")));
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook4"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createLiteral("Harry Potter and the Chamber of Secrets")));
    // This URI title and the blank-node title on the next line are not literals. fn:upper-case in
    // case 62 fails on them, which leaves ?object1 unbound in those rows instead of dropping the
    // rows.
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook5"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createURI("http://title_as_uri")));
    // The blank node is created from this fixed label string through AnonId, and the "_:" is part
    // of the label itself.
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/localBook6"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createBlankNode(AnonId.create("_:MyBN_title_as_BN").getBlankNodeId())));
    // John and Amy get xsd:integer ages 11 and 4. Cases 98 to 100 and 104 to 106 select ?subject
    // dc:age ?object and find these two rows. Neither age equals 1, and neither age belongs to a
    // title value, which decides cases 107, 108 and 120.
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/John"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/age"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/Amy"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/age"), NodeFactory.createLiteral("4", null, XSDDatatype.XSDinteger)));
    // These two xsd:dateTime dc:birth values are the rows case 101 selects from.
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/Amy"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/birth"), NodeFactory.createLiteral("2007-12-31T10:01:00", null, XSDDatatype.XSDdateTime)));
    m.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/Eric"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/birth"), NodeFactory.createLiteral("2005-10-31T10:01:00", null, XSDDatatype.XSDdateTime)));
   
    // The second graph's name is graphName with "2" appended, so "G" gives "G2". It gets one title
    // triple and is closed right away. m and every query below use only the first graph.
    GraphOracleSem g2 = new GraphOracleSem(oracle, graphName+"2");
    g2.add(Triple.create(NodeFactory.createURI("http://m2/sub"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory.createLiteral("M2 literal title ")));
    g2.close();

    // builds a long literal
    StringBuffer bf = new StringBuffer();
    // The loop appends ",0" through ",3899", so the literal reads "start,0,1,...,3899end". The
    // pieces are 10 of two characters, 90 of three, 900 of four and 2900 of five, which makes
    // 18390 characters, or 18398 with "start" and "end".
    bf.append("start");
    for (int ii = 0; ii < 3900; ii++) { 
      bf.append("," + ii);
    }
    bf.append("end");
    // The literal gets an explicit BaseDatatype for the XSD string IRI, not a plain literal. Its
    // predicate is dc:title, so every dc:title case, 96 and 97 among them, meets it.
    Triple tt = Triple.create(NodeFactory.createURI("http://example.org/sub_for_long_literal"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"),  NodeFactory.createLiteral(bf.toString(), null, new BaseDatatype(XSD.xstring.getURI())));
    m.getGraph().add(tt);
 
    // Case numbers index this array directly. Slots that are never assigned stay null. A negative
    // case number throws ArrayIndexOutOfBoundsException at the read further down, because it
    // passes the qCase < 2000 test.
    String[] queries = new String[3000];

    //--- start of queries
    //# 0
    queries[0] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
    //# 1
    queries[1] = " SELECT ?subject ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

    //# 2
    queries[2] = " SELECT ?subject ?object ?o3   WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object .  ?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 .} ";

    //# 3
    queries[3] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";
    
    //# 4
    queries[4] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction .          } . } ";

    //# 5
    queries[5] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?person  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*\")  } ";

    //# 6             
    queries[6] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*name\")          FILTER regex(str(?name), \".*x.*\", \"i\"  )  } ";

    //# 7          
    queries[7] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || regex(str(?name), \".*x.*\", \"i\"  ))  } ";

    //# 8           
    queries[8] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))  } ";

    //# 9         
    queries[9] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))          FILTER (regex(str(?name), \".*na4me\") || (regex(str(?name), \".*ax2.*\", \"i\"  ) && regex(str(?name), \".*2y.*\", \"i\"  )))  } ";

    //# 10
    queries[10] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> SELECT ?a ?b { ?b dc:title ?title .  SERVICE <http://sparql.org/books> { ?s dc:title ?title . ?s dc:creator ?a } } ";
      		  
    //# 11
    queries[11] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/> SELECT *  WHERE {{ ?person rdf:type foaf:Person} UNION  { ?person foaf:name ?name } } ";

    //# 12
    queries[12] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?person WHERE {{ ?person rdf:type foaf:Person} UNION  { ?person foaf:name ?name } } ";
	
    //# 13
    queries[13] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?person ?name WHERE {  ?alice foaf:name ?person .  { SELECT * WHERE {        ?name foaf:name ?person        OPTIONAL { ?person ?x ?name1 }     } LIMIT 1   }}";

    //# 14
    queries[14] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?person ?name WHERE {  {?alice foaf:knows ?person . } UNION {  { SELECT * WHERE {       ?person ?p ?name       OPTIONAL { ?person ?x ?name1 }     } LIMIT 1   }} }";

    //# 15
    queries[15] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?person ?name WHERE {  {?alice foaf:knows ?person . } UNION {  { ?person ?p ?name.       OPTIONAL { ?person ?x ?name1 }     }  }}";

   //# 16
    queries[16] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?title WHERE {  {?book dc:title ?title . } OPTIONAL { OPTIONAL { ?X ?P ?title} } }";
            	     
   //# 17
    queries[17] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?x ?mbox WHERE {  OPTIONAL {?x <name> ?mbox  . } OPTIONAL { ?x <email> ?mbox } } ";

   //# 18
    queries[18] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?x ?mbox WHERE { ?x dc:title ?mbox. OPTIONAL {?x dc:title ?mbox. OPTIONAL { ?x <foaf> ?f } OPTIONAL { ?x <nick> ?y } } } ";

   //# 19
    queries[19] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?x ?mbox WHERE { {?x dc:title ?mbox}. {?x dc:title ?mbox. }} ";

   //# 20
    queries[20] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?x WHERE { {?x dc:title ?mbox} UNION { select * where {?x dc:title ?mbox.} limit 1 }} ";

   //# 21
    queries[21] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?x WHERE { {?x dc:title ?mbox. ?x dc:title ?x1} { select ?x where { select distinct ?x ?mbox where { ?x dc:title ?mbox.} } } } ";

    // Case 31 projects only ?subject from the rdf:type pattern. Case 56 further down is the same
    // string as case 0.
    queries[31] = 
      " SELECT ?subject WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "; 

    // The ORACLE_SEM_FS_NS prefix is declared but never used in the pattern. Here it only adds the
    // text after its '#' to an rdf:type select. Cases 38, 39, 41, 42, 67, 68, 74, 96, 97, 103, 122
    // and 2001 vary that text.
    queries[32] = "PREFIX myns:   <http://my.com/semtech/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

    // Case 33 orders and then takes two rows. Case 34 drops the ordering. Case 35 skips two rows
    // as well, so with only the two rdf:type triples above it returns nothing.
    queries[33] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   ORDER BY ?s   LIMIT 2 ";

    queries[34] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   LIMIT 2 ";

    queries[35] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   LIMIT 2   OFFSET 2 ";

    // Joins thirteen variables under four FILTERs on dateTime and float comparisons. None of its
    // class or property IRIs other than rdf:type occur in the triples added above, so any rows
    // must come from other data in the graph.
    queries[36] = "BASE <http://www.hospital-one.example/heartcenter/ontologies/DataNodes.owl#> PREFIX cpr: <http://purl.org/cpr/0.85#> PREFIX csqr: <tag:info@records.example,2008:CardiacSurgeryQualityReport#> PREFIX cyc: <http://sw.cyc.com/2006/07/27/cyc#> PREFIX dnode: <http://www.hospital-one.example/heartcenter/ontologies/DataNodes.owl#> PREFIX owl: <http://www.w3.org/2000/07/owl#> PREFIX ptrec: <tag:info@records.example,2007:PatientRecordTerms#> PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> PREFIX ro: <http://www.obofoundry.org/ro/ro.owl#> PREFIX sts: <tag:info@records.example,2008:STS.2.61#> PREFIX TemporalTerms: <tag:info@records.example,2009:TemporalTerms#> PREFIX time: <http://www.w3.org/2006/time#> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> SELECT ?VAR0 ?VAR1 ?VAR2 ?VAR3 ?VAR4 ?VAR5 ?VAR6 ?VAR7 ?VAR8 ?VAR9 ?VAR10 ?VAR11 ?VAR12 WHERE {   ?VAR0 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#SurgicalProcedure_vascular_coronary_artery_bypass> .   ?VAR1 <http://www.w3.org/2006/time#intervalContains> ?VAR0 .   ?VAR2 <http://www.hospital-one.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR1 .   ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR3 .   ?VAR2 <http://www.hospital-one.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR4 .   ?VAR4 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Event_evaluation_cardiac_catheterization> .   ?VAR4 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR5 .   FILTER (?VAR3 > ?VAR5)   ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR6 .   FILTER (?VAR6 > xsd:dateTime(\"2007-12-31T23:59:59\"))   FILTER (xsd:dateTime(\"2009-01-01T00:00:00\") > ?VAR6)   ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR7 .   ?VAR4 <tag:info@records.example,2007:PatientRecordTerms#hasFinding> ?VAR8 .   ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasCoronaryArtery> <tag:info@records.example,2007:PatientRecordTerms#CoronaryArtery_left_anterior_descending> .   ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasVesselStenosisDegree> ?VAR9 .   FILTER (?VAR9 > xsd:float(0))   ?VAR2 <http://www.hospital-one.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR10 .   ?VAR10 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Patient> .   ?VAR10 <tag:info@records.example,2007:PatientRecordTerms#hasSex> ?VAR11 .   ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR12 . }  ";
    
    // Compares titles with an xsd:string value. The URI and blank-node titles cannot be ordered
    // against a string, so the FILTER raises an error on those rows and they are dropped.
    queries[37] = " PREFIX books:   <http://example.org/book/>  PREFIX dc:      <http://purl.org/dc/elements/1.1/>  PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  SELECT ?book ?title  WHERE    { ?book dc:title ?title FILTER (?title < xsd:string(\"ehllo\"))  } ";
    
    // Case 38 tests equality with xsd:boolean true. None of the titles added above is a boolean,
    // so no title from that data passes.
    queries[38] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  PREFIX books:   <http://example.org/book/>  PREFIX dc:      <http://purl.org/dc/elements/1.1/>  PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  SELECT ?book ?title  WHERE    { ?book dc:title ?title FILTER (?title = xsd:boolean(\"true\"))  } ";
    
    queries[39] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  PREFIX books:   <http://example.org/book/>  PREFIX dc:      <http://purl.org/dc/elements/1.1/>  PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  SELECT ?book ?title  WHERE    { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\"))  } ";
    
    // Projects only ?title, so the output lists every dc:title object: the four plain titles, the
    // URI, the blank node and the 18398-character literal.
    queries[40] = " PREFIX books:   <http://example.org/book/>  PREFIX dc:      <http://purl.org/dc/elements/1.1/>  PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  SELECT ?title  WHERE    { ?book dc:title ?title .  } ";
    
    // ORACLE_SEM_HT_NS carries text after its '#' that names t0, t1, ?book and ?title. Like the FS
    // prefix, it is never referenced in the pattern.
    queries[41] = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?book,?title),no_index(?book)>  PREFIX books:   <http://example.org/book/>  PREFIX dc:      <http://purl.org/dc/elements/1.1/>  PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  SELECT ?book ?title  WHERE    { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\"))  } ";

    // A four-step chain ?subject to ?o to ?o2 to ?o3 to ?o4, with timeout=1 in the FS text. The
    // triples above link at most two steps (sub/Xb to foaf:Person to the Object class), so any
    // rows must come from other data.
    queries[42] = "PREFIX myns:   <http://my.com/semtech/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED,timeout=1>  SELECT * WHERE { ?subject ?p ?o . ?o ?p1 ?o2 . ?o2 ?p2 ?o3 . ?o3 ?p3 ?o4} ";

    // Cases 43 to 55 vary the ordering, LIMIT and OFFSET over the same rdf:type pattern. Sorted
    // ascending, sub/Xb comes before sub/b because 'X' (0x58) sorts before 'b' (0x62).
    queries[43] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by ?subject ";

    queries[44] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by ?subject ";

    // With only the two rdf:type triples, ascending order makes this LIMIT 1 return foaf:Person,
    // the type of sub/Xb.
    queries[45] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by ?subject   LIMIT 1 ";

    // desc(?subject) puts sub/b first. asc(?object) only breaks ties between equal subjects, and
    // the data above has none.
    queries[46] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by desc(?subject) asc(?object) ";

    // Skipping one row of the ascending order leaves obj/b. Case 51 gives the same row with an
    // explicit asc.
    queries[47] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by ?subject   LIMIT 1   OFFSET 1 ";

    queries[48] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by asc(?subject)   LIMIT 1 ";

    queries[49] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by asc(?subject) ";

    queries[50] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by desc(?subject) ";

    queries[51] = " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by asc(?subject)   LIMIT 1   OFFSET 1 ";

    queries[52] = " SELECT ?subject ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by asc(?subject) ";

    // Case 53 lists sub/b with obj/b first, then sub/Xb with foaf:Person. Case 52 gives the
    // reverse order.
    queries[53] = " SELECT ?subject ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by desc(?subject) ";

    queries[54] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by asc(?subject) ";

    queries[55] = " SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   order by desc(?subject) ";

    queries[56] = 
      " SELECT ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "; 

    // Case 60 projects ?object under the new name ?object1 through an AS expression.
    queries[60] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  SELECT (?object as ?object1) WHERE { ?subject dc:title ?object } ";
    
    // afn:namespace returns the namespace part of each type IRI, so the foaf:Person row yields the
    // foaf namespace.
    queries[61] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  SELECT ?subject (afn:namespace(?object) as ?object1) WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

    // fn:upper-case takes only literals. For the URI and blank-node titles ?object1 is left
    // unbound, and the row stays.
    queries[62] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  SELECT (fn:upper-case(?object) as ?object1) WHERE { ?subject dc:title ?object } ";

    // Cases 63 and 73 to 76 call functions from the oext namespace, and cases 78 to 80 call
    // functions from ouext. Each result is projected under a new variable, next to ?subject or
    // ?object or instead of them.
    queries[63] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:upper-literal(?object) as ?object1) WHERE { ?subject dc:title ?object } ";
    
    // Here the function IRI uses the ORACLE_SEM_OP_NS prefix, so this prefix, unlike the FS and HT
    // ones, does appear in the query body.
    queries[64] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX ORACLE_SEM_OP_NS:   <http://oracle.com/semtech#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  SELECT ?subject (ORACLE_SEM_OP_NS:upper-case(?object) as ?object1) WHERE { ?subject dc:title ?object } ";

    // Same shape as case 33, with a function call inside the ORDER BY key.
    queries[65] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object }   ORDER BY fn:upper-case(?s)   LIMIT 2 ";

    // Cases 67 and 68 repeat case 32's pattern; only the FS text changes, to dop=2 and timeout=3.
    queries[67] = "PREFIX myns:   <http://my.com/semtech/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2>  SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
    
    queries[68] = "PREFIX myns:   <http://my.com/semtech/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#timeout=3>  SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
    
    //hash join option
    queries[69] = "PREFIX myns:   <http://my.com/semtech/> PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_hash(t0,t1),leading(t0,t1,?object)>  SELECT * WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
                                                                                           
    queries[70] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  SELECT (?object as ?object) (?subject as ?subject) WHERE { ?subject dc:title ?object } ";

    queries[73] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:lower-literal(?object) as ?object1) WHERE { ?subject dc:title ?object } ";

    // allow_dup=t in the FS text. Slot 2000 holds this same string and slot 2001 holds an
    // allow_dup=f variant, but the qCase < 2000 test below keeps both from running through this
    // method.
    queries[74] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=t>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:build-uri-for-id(?object) as ?object1) WHERE { ?subject dc:title ?object } ";

    // Calls two oext functions in one projection, one on ?object and one on ?subject.
    queries[75] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:dummy(?object) as ?object1) (oext:build-uri-for-id(?subject) as ?sub_rid) WHERE { ?subject dc:title ?object } ";

    queries[76] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:literal-strlen(?object) as ?objlen) (oext:build-uri-for-id(?subject) as ?sub_rid) ?object WHERE { ?subject dc:title ?object } ";

    // user-defined functions
    queries[78] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT (ouext:my_func(?object) as ?obj1) WHERE { ?subject dc:title ?object } ";

    queries[79] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT ?subject ?object (ouext:my_strlen(?object) as ?obj1) WHERE { ?subject dc:title ?object } ";

    queries[80] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT (ouext:my_shorten_str(?object, \"12\") as ?obj1) ?subject WHERE { ?subject dc:title ?object } ";

    // Joins ?x typed dc:Toy with a subquery that counts dc:title objects per ?x. No dc:Toy type is
    // added above, so the outer pattern only matches other data.
    queries[81] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?x { ?x a dc:Toy .  { SELECT ?x ( count(?order1) as ?q ) { ?x dc:title ?order1 } } }";

    // With only the data above, case 90 gives seven distinct title subjects (six books and the
    // long-literal subject), and case 91 gives seven distinct objects.
    queries[90] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT distinct ?subject WHERE { ?subject dc:title ?object } ";

    queries[91] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT distinct ?object WHERE { ?subject dc:title ?object } ";

    // Case 92 puts the remote SERVICE block first and joins its ?o with local triples. Case 93
    // matches local ?s1 ?p1 ?s before the remote block. Case 10 also sends dc:title values to the
    // same endpoint.
    queries[92] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT ?s ?o ?o1  where { {SERVICE <http://sparql.org/books> { ?s ?p ?o }} ?o ?p1 ?o1 } ";

    queries[93] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT ?s ?s1 ?o  where { ?s1 ?p1 ?s . {SERVICE <http://sparql.org/books> { ?s ?p ?o }} } ";

    // Cases 96 and 97 differ only in skip_clob=t against skip_clob=f. Both select every dc:title
    // row, which includes the 18398-character literal.
    queries[96] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=t>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT ?subject ?object WHERE { ?subject dc:title ?object } ";

    queries[97] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=f>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>  SELECT ?subject ?object WHERE { ?subject dc:title ?object } ";

    /* ----- AP OPTION ----*/

    queries[98] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_AP_NS:   <http://www.oracle.com/semtech#label$decode(object$RDFLTYP%2C'http://www.w3.org/2001/XMLSchema#integer'%2Cobject%2Cnull)%3C10>  SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";

    // Case 98 puts a label and an encoded expression after the '#' of ORACLE_SEM_AP_NS. Case 99
    // moves to the ORACLE_SEM_UEAP_NS prefix, with the whole expression percent-encoded.
    queries[99] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23integer'%2Cobject%2Cnull)%20%3C%2010> SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";

    // The only difference from case 99 is that the datatype named inside the encoded text is
    // decimal, not integer. The ages added above are xsd:integer.
    queries[100] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23decimal'%2Cobject%2Cnull)%20%3C%2010> SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";

    // Applies UEAP text to dc:birth, whose two objects above are xsd:dateTime literals.
    queries[101] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#TO_TIMESTAMP(decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23dateTime'%2Cobject%2Cnull)%2C%20'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20%3E%20TO_TIMESTAMP('2006-12-31T10%3A01%3A00'%20%2C'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20> SELECT ?subject ?object WHERE { ?subject dc:birth ?object } ";

    queries[102] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";

    // Repeats case 102, which is case 3's nested OPTIONAL, with jena_executor=t in the FS text, so
    // the two can be compared on the same data.
    queries[103] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#jena_executor=t>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";

    //sql inject test
    queries[104] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%3B%20drop%20table%20xyz> SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";

    // Uses the same UEAP prefix slot as case 99, with different percent-encoded text.
    queries[105] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%20and%202%3C(select%20count(1)%20from%20dual)> SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";

    // Case 106 is the same string as case 105. It is the only case run with setAllowAP(false)
    // below, so 105 and 106 compare the same query with that setting on and off.
    queries[106] = queries[105];

    // ?t is a title value, and no title value has dc:age 1, so ?z is never bound. !BOUND keeps
    // every title row, and case 108's BOUND keeps none. LET is ARQ syntax, which is why queries
    // are parsed with Syntax.syntaxARQ.
    queries[107] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?x WHERE { ?x dc:title ?t.  OPTIONAL { ?t dc:age 1 . LET (?z := true) } FILTER ( !BOUND(?z) ) } ";

    queries[108] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?x WHERE { ?x dc:title ?t.  OPTIONAL { ?t dc:age 1 . LET (?z := true) } FILTER ( BOUND(?z) ) } ";

    // LET binds ?z to true on every title row. Case 109 gets it through SELECT *, case 110 names
    // it, and cases 111 and 112 bind it to oext:literal-strlen instead.
    queries[109] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT * WHERE { ?t dc:title ?x . LET (?z := true) } ";

    queries[110] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?t ?x ?z WHERE { ?t dc:title ?x . LET (?z := true) } ";

    queries[111] = " PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?t ?x ?z WHERE { ?t dc:title ?x . LET (?z := oext:literal-strlen(?x)) } ";

    queries[112] = " PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT * WHERE { ?t dc:title ?x . LET (?z := oext:literal-strlen(?x)) } ";

    // ?x1 is assigned from ?x only inside the OPTIONAL. No title subject has dc:age 1, so with
    // this data ?x1 stays unbound on every row.
    queries[120] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  SELECT ?x ?x1 WHERE { ?x dc:title ?t .  OPTIONAL { ?x dc:age 1 . LET (?x1 := ?x) } } ";

  // Two OPTIONALs nested inside an OPTIONAL under foaf:Person. sub/Xb has a name but no religion,
  // so it comes back with ?n bound and ?rel unbound.
  queries[121] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX foaf: <http://xmlns.com/foaf/0.1/> select ?p ?n ?rel where {?p a foaf:Person  OPTIONAL {OPTIONAL {?p foaf:name ?n} OPTIONAL {?p foaf:religion ?rel}}} ";
  // Same as case 121, with dop, timeout and qid entries joined by commas in one FS text.
  queries[122] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,timeout=10,qid=888> PREFIX foaf: <http://xmlns.com/foaf/0.1/> select ?p ?n ?rel where {?p a foaf:Person  OPTIONAL {OPTIONAL {?p foaf:name ?n} OPTIONAL {?p foaf:religion ?rel}}} ";

  queries[2000] = queries[74];

  queries[2001] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=f>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  PREFIX  oext: <http://oracle.com/semtech/jena-adaptor/ext/function#>  SELECT (oext:build-uri-for-id(?object) as ?object1) WHERE { ?subject dc:title ?object } ";

  //--- end of queries

  try {
  // Only case numbers below 2000 reach a query. 2000 and above go straight to closing the model
  // and disposing the connection.
  if (qCase < 2000) {
    //query 106 runs with AP rewrite turned off; the setting is restored afterwards
    boolean k = Parameters.getInstance().allowAP();
    // For case 106, AP handling is switched off for this one query and the previous value is held
    // in k. The restore below runs even if runQuery throws.
    if (qCase == 106) {
      k = Parameters.getInstance().allowAP();
      Parameters.getInstance().setAllowAP(false);
    }
    try {

    // The check is case-insensitive on the value "true". When it holds, the statements of m are
    // copied into a new default in-memory Model, and the chosen case runs against that copy
    // instead of the graph.
    if ("true".equalsIgnoreCase(System.getProperty("inMem"))) {
      out.println("Against in memory jena model");

      Model m2 = ModelFactory.createDefaultModel();

      // add(Model) copies the statements present now, so the copy is a snapshot of the graph after
      // all the loading above.
      m2.add(m);

      // Dumps every triple of the copy before the chosen case, so the output shows the data that
      // case ran over.
      qStr = "SELECT * WHERE {  ?subject ?predicate ?object . } ";
      
      out.println("start --------------------- \n");
      Query query = QueryFactory.create(qStr);
      // execSelect is consumed by ResultSetFormatter, which prints a text table to out.
      ResultSetFormatter.out(out, QueryExecutionFactory.create(query, m2).execSelect(), query);
      out.println("done --------------------- \n");

      // A parse error from QueryFactory.create is thrown before runQuery runs and passes through
      // both finally blocks.
      runQuery(QueryFactory.create(queries[qCase], Syntax.syntaxARQ),
	       m2, out);
    } else {
      // The graph-backed path: the same parsed case goes to runQuery with m, which is backed by g.
      runQuery(QueryFactory.create(queries[qCase], Syntax.syntaxARQ),       
	       m, out);
    }
    } finally {
    if (qCase == 106) {
      Parameters.getInstance().setAllowAP(k);
    }
    }
  }
  } finally {
  // The model is closed before the Oracle object it was built on is disposed. Both steps also
  // run if a query throws.
  m.close();
  oracle.dispose();
  }
}
  
  /**
   * Dispatches on option names in args. Each check reads args[iter]. When a block fires, it moves
   * iter forward by its argument count, so later checks see that block's last argument, which
   * normally matches no option name. For example, "-testAsk url user pw graph" calls testAsk with
   * four strings and leaves iter at 4, pointing at "graph".
   */
  public static void main(String[] args) throws Exception {
    int iter = 0;
    // Declared as Test, so each option calls a method of the base type. testOpExecutor is the only
    // one overridden in this class.
    Test t = new Test11107();

    // This check only prints a note. Nothing else in main reads the property.
    if ("true".equalsIgnoreCase(System.getProperty
	("oracle.spatial.rdf.client.jena.useOracleStageGenerator"))) {
      System.err.println(" [DEBUG] useOracleStageGenerator is true" );
    }

    // each option consumes its arguments; iter is left on the last one consumed
    try {

      // Reads five arguments. The fifth becomes a boolean that is true only when it equals
      // "erase", ignoring case.
      if ("-testGraphOracleSem".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphOracleSem(args[iter++], args[iter++], 
			     args[iter++], args[iter++], 
			     "erase".equalsIgnoreCase(args[iter]), 
			     System.err);
      }
      // The common shape: iter++ skips the option name, then three post-incremented reads and one
      // plain read take the JDBC URL, user, password and graph name, and iter is left on the last
      // of them.
      if ("-testAsk".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAsk(args[iter++], args[iter++],
		  args[iter++], args[iter], 
		  System.err);
      }
      if ("-testBNodeInBGP".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testBNodeInBGP(args[iter++], args[iter++],
		  args[iter++], args[iter], 
		  System.err);
      }
      if ("-testConstruct".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testConstruct(args[iter++], args[iter++],
		  args[iter++], args[iter], 
		  System.err);
      }
      if ("-testDescribe".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testDescribe(args[iter++], args[iter++],
		  args[iter++], args[iter], 
		  System.err);
      }
      if ("-testLubm50".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLubm50(args[iter++], args[iter++], args[iter++], args[iter], 
			     System.err);
      }  
      // The fifth argument is parsed as an int. A non-numeric value throws NumberFormatException,
      // which the RuntimeException handler rethrows.
      if ("-testGraphOpRandomData".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphOpRandomData(args[iter++], args[iter++], 
			     args[iter++], args[iter++], 
			     Integer.parseInt(args[iter++]), args[iter], 
			     System.err);
      }  
      if ("-testGraphOpRealData".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphOpRealData(args[iter++], args[iter++], 
			     args[iter++], args[iter++], 
			     Integer.parseInt(args[iter++]), args[iter], 
			     System.err);
      }  
      if ("-testGraphLoadRealData".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphLoadRealData(args[iter++], args[iter++], 
			     args[iter++], args[iter++], 
			     Integer.parseInt(args[iter++]), args[iter], 
			     System.err);
      }  
      // Six arguments, the last optional. If it is missing, the ArrayIndexOutOfBoundsException is
      // caught here and the format defaults to "RDF/XML". iter then points past the end, so the
      // next option check throws and parsing stops through the outer handler.
      if ("-testModel".equalsIgnoreCase(args[iter])) { 
	iter++;
	String jdbcURL = args[iter++];
	String user = args[iter++];
	String pass = args[iter++];
	String modelName = args[iter++];
	String fileName = args[iter++];
	String rdbName;

	try {
	  rdbName = args[iter];
	} catch (Exception e) {
	  rdbName = "RDF/XML";
	}

     	t.testModel(jdbcURL, user, pass, modelName, 
		    fileName, rdbName, System.err);

      }
      
      if ("-testModelNTriple".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testModelNTriple(args[iter++], args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }
      if ("-testOntModel".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testOntModel(args[iter++], args[iter++], args[iter++],
		       args[iter++], args[iter], System.err);
      }
      if ("-testLoadAndOWLPrimeInf".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLoadAndOWLPrimeInf(args[iter++], args[iter++],
		       args[iter++], args[iter++], args[iter], System.err);
      }
      // Same optional-last-argument pattern as -testModel, with seven arguments. rdbName3 defaults
      // to "RDF/XML".
      if ("-testOWLPrimeInf".equalsIgnoreCase(args[iter])) { 
	iter++;
	String jdbcURL = args[iter++];
	String user = args[iter++];
	String pass = args[iter++];
	String rdbName = args[iter++];        
	String fileName = args[iter++];        
	String rdbName2 = args[iter++];
	String rdbName3;

	try {
	  rdbName3 = args[iter];
	} catch (Exception e) {
	  rdbName3 = "RDF/XML";
	}

	t.testOWLPrimeInf(jdbcURL, user, pass, rdbName, fileName,
			  rdbName2, rdbName3, System.err);
      }
      if ("-testGraphAddDeleteAndQuery".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphAddDeleteAndQuery(args[iter++], args[iter++],
		       args[iter++], args[iter], System.err);
      }
      if ("-testQueryLiterals".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testQueryLiterals(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testTab".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testTab(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testLang".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLang(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testQuerySubject".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testQuerySubject(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      // Five strings come from args, and null is passed as the sixth argument.
      if ("-testSparqlQuery".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testSparqlQuery(args[iter++], args[iter++],
			  args[iter++], args[iter++],
			  args[iter], null, System.err);
      }

      if ("-testExpressions".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testExpressions(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testOrderBy".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testOrderBy(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testOrderByWithLimit".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testOrderByWithLimit(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testOntModelMethods".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testOntModelMethods(args[iter++], args[iter++],
			 args[iter++], args[iter],
			 System.err);
      }


      if ("-testGetLongLiterals".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGetLongLiterals(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testConcurrent".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testConcurrent(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testBulkUpdateHandlerBL".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testBulkUpdateHandlerBL(args[iter++], args[iter++],
		       args[iter++], args[iter++], 
		       args[iter], System.err);
      }
      if ("-testBulkLoad".equalsIgnoreCase(args[iter])) { 
	iter++;
	String jdbcURL = args[iter++];
	String user = args[iter++];
	String pass = args[iter++];
	String modelName = args[iter++];
	String fileName = args[iter++];
	String rdbName;
	String sbFlag = null;

	try {
	  rdbName = args[iter];
	} catch (Exception e) {
	  rdbName = "RDF/XML";
	}

	// iter is advanced before sbFlag is read. When both optional arguments are present, iter ends
	// on the flag. When rdbName is missing, it falls back to "RDF/XML" and sbFlag to null.
	try {
	  iter++;
	  sbFlag = args[iter];
	  System.err.println("flags "+ sbFlag);
	} catch (Exception e) {
	  sbFlag = null;
	}

	t.testBulkLoad(jdbcURL, user, pass, modelName, 
		       fileName, rdbName, sbFlag, System.err);
      }
      
      if ("-testBulkUpdateHandlerBatchWithLongLiterals".equalsIgnoreCase(args[iter])) 
	{
	iter++;
	t.testBulkUpdateHandlerBatchWithLongLiterals(args[iter++], args[iter++], args[iter++], args[iter++], args[iter], System.err);
      }
      if ("-testBulkUpdateHandlerBulkWithLongLiterals".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testBulkUpdateHandlerBulkWithLongLiterals(args[iter++], args[iter++],
						    args[iter++], args[iter++], args[iter], System.err);
	
      }

    // -checkup takes the usual four connection and graph arguments and calls checkup.
    if ("-checkup".equalsIgnoreCase(args[iter])) { 
	    iter++;
	t.checkup(args[iter++], args[iter++],
		       args[iter++], args[iter], 
		       System.err);
    }

      if ("-testLongLiterals".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLongLiterals(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }
      if ("-testBNode".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testBNode(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      // Takes no arguments and leaves iter unchanged, so every later check still sees this option
      // name. The same holds for -testBasic, -testInMem and -testListStatements.
      if ("-testBNodeEncodeDecode".equalsIgnoreCase(args[iter])) { 
	t.testBNodeEncodeDecode(System.err);
      }
      if ("-testBasic".equalsIgnoreCase(args[iter])) { 
	t.testBasic(System.err);
      }
      if ("-testNamedGraph".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testNamedGraph(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testMultiGraph".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testMultiGraph(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testAnalyzeGraph".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAnalyzeGraph(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testAnalyzeRulesIndex".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAnalyzeRulesIndex(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testGetInferredGraphSize".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGetInferredGraphSize(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testGetSize".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGetSize(args[iter++], args[iter++],
			 args[iter++], args[iter], System.err);
      }
      if ("-testAttachJustModel".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAttachJustModel(args[iter++], args[iter++],
			 args[iter++], args[iter++], 
			 args[iter], System.err);
      }
      if ("-testAttachModelAndRB".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAttachModelAndRB(args[iter++], args[iter++],
			 args[iter++], args[iter++], 
			 args[iter], System.err);
      }
      if ("-testAttachModelAndRBInvalid".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAttachModelAndRBInvalid(args[iter++], args[iter++],
			 args[iter++], args[iter++], 
			 args[iter], System.err);
      }
      if ("-testQueryWithTypedLiteral".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testQueryWithTypedLiteral(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      }
      if ("-testQueryLiteral".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testQueryLiteral(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      }
      if ("-testAttachJustRB".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAttachJustRB(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      }
      if ("-testAttachTwoRBs".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testAttachTwoRBs(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      }
      if ("-testUthTrial1".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthTrial1(args[iter++], args[iter++],
			args[iter++], args[iter], 
			System.err);
      }
      if ("-testUthTrial2".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthTrial2(args[iter++], args[iter++],
			args[iter++], args[iter], 
			System.err);
      }

      if ("-testUthTrial2Batch".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthTrial2Batch(args[iter++], args[iter++],
			     args[iter++], args[iter], 
			     System.err);
      }
      if ("-testUthTrial2BatchRealOntology".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthTrial2BatchRealOntology(args[iter++], args[iter++],
					 args[iter++], args[iter++], 
					 args[iter++], args[iter], 
					 System.err);
      }

      // -testLoadIncremental, -testLoadBatch and -testLoadBulk read the same eight strings and all
      // call testLoadReal. They differ only in the trailing int: 0, 1 or 2.
      if ("-testLoadIncremental".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLoadReal(args[iter++], args[iter++],
		       args[iter++], args[iter++], 
		       args[iter++], args[iter++],
           args[iter++],
		       args[iter], System.err, 0);
      }
      if ("-testLoadBatch".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLoadReal(args[iter++], args[iter++],
		       args[iter++], args[iter++], 
		       args[iter++], args[iter++],
           args[iter++],
		       args[iter], System.err, 1);
      }
      if ("-testLoadBulk".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLoadReal(args[iter++], args[iter++],
		       args[iter++], args[iter++], 
		       args[iter++], args[iter++],
           args[iter++], 
           args[iter], System.err, 2);
      }
      // Reads seven strings for testLoadSeries, leaving iter on the seventh.
      if ("-testLoadSeries".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testLoadSeries(args[iter++], args[iter++],
			 args[iter++], args[iter++], 
			 args[iter++], args[iter++],
             args[iter], System.err);
      }
      if ("-testRdfMatchOverJdbc".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testRdfMatchOverJdbc(args[iter++], args[iter++],
			       args[iter++], args[iter], System.err);
      }
      if ("-testExport".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testExport(args[iter++], args[iter++],
		     args[iter++], args[iter++], 
		     args[iter], System.err);
      }
      if ("-testUthTrial2Bulk".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthTrial2Bulk(args[iter++], args[iter++],
		     args[iter++], args[iter++], 
		     args[iter], System.err);
      }
      
	     
      if ("-testGetCountAPI".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGetCountAPI(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      }

      if ("-testUthValidate".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUthValidate(args[iter++], args[iter++],
			      args[iter++], args[iter],
			      System.err);
      }
      
      if ("-testUserRuleBase".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testUserRuleBase(args[iter++], args[iter++],
			   args[iter++], args[iter++], 
			   args[iter], System.err);
      }
      if ("-testIllQueries".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testIllQueries(args[iter++], args[iter++],
			   args[iter++], args[iter], 
			   System.err);
      }

      if ("-testRDFSPlusRB".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testRDFSPlusRB(args[iter++], args[iter++],
			   args[iter++], args[iter], 
			   System.err);
      }
      if ("-testNsPrefix".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testNsPrefix(args[iter++], args[iter++],
			   args[iter++], args[iter], 
			   System.err);
      }
      if ("-testInMem".equalsIgnoreCase(args[iter])) { 
	t.testInMem(System.err);
      }
      if ("-testListStatements".equalsIgnoreCase(args[iter])) {
	t.testListStatements(System.err);
      }
      
      if ("-testLiteralEscape".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testLiteralEscape(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }
      
        if ("-testNewSig".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testNewSig(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }

      if ("-testRemoveAll".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testRemoveAll(args[iter++], args[iter++],
			    args[iter++], args[iter], 
			    System.err);
      }

      if ("-testWrite".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testWrite(args[iter++], args[iter++],
			    args[iter++], args[iter++], 
			    args[iter++], args[iter], 
			    System.err);
      }
      if ("-testConstructBulkUpdateHandler".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testConstructBulkUpdateHandler(args[iter++], args[iter++],
					 args[iter++], args[iter++], 
					 args[iter++], args[iter++], 
					 args[iter], System.err);
      }

      // Reads only three arguments, so iter ends on the third.
      if ("-testSparqlLiteralHandling".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testSparqlLiteralHandling(args[iter++], args[iter++],
				    args[iter], System.err);
      }

       if ("-testSparqlLiteralSub".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testSparqlLiteralSub(args[iter++], args[iter++],
			    args[iter++], args[iter], System.err);
      }      

      if ("-testQuerySubOpt".equalsIgnoreCase(args[iter])) {
	iter++;
       	t.testQuerySubOpt(args[iter++], args[iter++],
			  args[iter++], args[iter], System.err);
      }
      if ("-testQueryObjOpt".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testQueryObjOpt(args[iter++], args[iter++],
			  args[iter++], args[iter], System.err);
      }
      if ("-testFlexibleAdd".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testFlexibleAdd(args[iter++], args[iter++],
			  args[iter++], args[iter++], args[iter++], args[iter], System.err);
      }


      if ("-testListSubjects".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testListSubjects(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }

      if ("-testPhantom".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testPhantom(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }


      if ("-testWriteNTriple".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testWriteNTriple(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }


      if ("-testFindSubjectObject".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testFindSubjectObject(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }

      if ("-testFindSubjectObjectExisting".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testFindSubjectObjectExisting(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }

      if ("-testFindSubjectObjectWithInf".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testFindSubjectObjectWithInf(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }

      if ("-testAddModelToJenaModel".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testAddModelToJenaModel(args[iter++], args[iter++],
			   args[iter++], args[iter], System.err);
      }

      if ("-testUserRbWithOWLPrime".equalsIgnoreCase(args[iter])) {
	iter++;
	String jdbcURL = args[iter++];
	String user = args[iter++];
	String pass = args[iter++];
	String rdbName = args[iter++];        
	String fileName = args[iter++];        
	String rdbName2 = args[iter++];
	String rdbName3;

	try {
	  rdbName3 = args[iter];
	} catch (Exception e) {
	  rdbName3 = "RDF/XML";
	}

	t.testUserRbWithOWLPrime(jdbcURL, user, pass, rdbName, fileName,
			  rdbName2, rdbName3, System.err);
      }

         
      if ("-testConvert".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testConvert(args[iter++], args[iter++],
		      args[iter++], args[iter], System.err);
      }

      if ("-testAskUsingSelect".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testAskUsingSelect(args[iter++], args[iter++],
		      args[iter++], args[iter], System.err);
      }


      if ("-testGraphContains".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testGraphContains(args[iter++], args[iter++], 
			     args[iter++], args[iter++], 
			     args[iter], System.err);
      }  

      if ("-testEBay".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testEBay(args[iter++], args[iter++], 
			     args[iter++], args[iter], 
			     System.err);
      }  
      if ("-testListOntClasses".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testListOntClasses(args[iter++], args[iter++], 
			     args[iter++], args[iter], 
			     System.err);
      }  

      if ("-testArqSubQuery".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testArqSubQuery(args[iter++], args[iter++], 
			     args[iter++], args[iter], 
			     System.err);
      }
      
      if ("-testNamedGraphWithGraphName".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testNamedGraphWithGraphName(args[iter++], args[iter++], 
				      args[iter++], args[iter], 
				      System.err);
      }
      
      if ("-testSparqlUpdate".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testSparqlUpdate(args[iter++], args[iter++], 
			   args[iter++], args[iter], 
			   System.err);
      }
      
      // Reads four strings and an int case number. A negative case number makes the queries lookup
      // throw ArrayIndexOutOfBoundsException. The final handler logs that at debug level, the same
      // way it logs a short argument list, so main returns with no error.
      if ("-testOpExecutor".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testOpExecutor(args[iter++], args[iter++], 
			 args[iter++], args[iter++], 
			 Integer.parseInt(args[iter]), 
			 System.err);
      }
      
      if ("-testMultiModelAndInf".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testMultiModelAndInf(args[iter++], args[iter++], 
			 args[iter++], args[iter], 
			 System.err);
      }
            

     if ("-testEmptyLiteral".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testEmptyLiteral(args[iter++], args[iter++],
			 args[iter++], args[iter], 
			 System.err);
      } 

   // Reads eight fixed arguments: the connection strings and graph name, a flag that is true only
   // for "true" (any case), and three ints.
   if ("-testSeriesSparqlQuery".equalsIgnoreCase(args[iter])) { 
	iter++;
	String jdbcURL = args[iter++];
	String user = args[iter++];
	String pass = args[iter++];
	String graphName = args[iter++];
	boolean bRwt = "true".equalsIgnoreCase(args[iter++]);
	int n1 = Integer.parseInt(args[iter++]);
	int n2 = Integer.parseInt(args[iter++]);
	int n3 = Integer.parseInt(args[iter]);
	List<String> files = new ArrayList<>();
	// the remaining arguments are query files; the list ends at the end of args
	try {
	  // The loop has no exit test. It adds "./tests/" plus each further argument and stops when
	  // args[iter] runs past the end. For trailing arguments "a.q b.q" the list becomes
	  // ./tests/a.q and ./tests/b.q.
	  while (true) {
	    iter++;
	    files.add("./tests/" + args[iter]);
	    System.err.println("testSeriesSparqlQuery: add more file " + args[iter]);
	  }
	} catch (Exception e) {
	  // The test is called from the catch block, so it runs only once the file loop throws.
	  // files.toArray() passes an Object[]. iter is left past the end, so the next option check
	  // ends parsing.
	  t.testSeriesSparqlQuery(jdbcURL, user, pass, graphName,
				  bRwt, n1, n2, n3,
				  files.toArray(), System.err);
	}
      } 

     if ("-testForOpenIterator".equalsIgnoreCase(args[iter])) { 
	iter++;
	t.testForOpenIterator(args[iter++], args[iter++],
			 args[iter++], args[iter++], 
			 args[iter], System.err);
      } 

     if ("-testBNodeLabel".equalsIgnoreCase(args[iter])) {
       iter++;
       t.testBNodeLabel(args[iter++], args[iter++],
			args[iter++], args[iter], 
			System.err);
     }

     if ("-testOntModelWrap".equalsIgnoreCase(args[iter])) {
       iter++;
       t.testOntModelWrap(args[iter++], args[iter++],
			 args[iter++], args[iter],
			 System.err);
     }
 
     if ("-testLangFilter".equalsIgnoreCase(args[iter])) {
       iter++;
       t.testLangFilter(args[iter++], args[iter++],
			 args[iter++], args[iter],
			 System.err);
     }



     if ("-testAbort".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testAbort(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }
     
     if ("-testDefaultAnalyze".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testDefaultAnalyze(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }
     
     if ("-testReadBigModel".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testReadBigModel(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testCustomerMisc".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testCustomerMisc(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testUserRuleBaseWithFilter".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testUserRuleBaseWithFilter(args[iter++], args[iter++],
		     args[iter++], args[iter++],
				     args[iter], System.err);
     }

      if ("-testQueryInfOnly2".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testQueryInfOnly2(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      // Reads only three arguments before System.err, so iter ends on the third.
      if ("-testGetAllReadableModels".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testGetAllReadableModels(args[iter++], args[iter++],
				   args[iter],  System.err);
     }

      if ("-testDisableRewrite".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testDisableRewrite(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testMergeModels".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testMergeModels(args[iter++], args[iter++],
		     args[iter++], args[iter++],
		     args[iter],  System.err);
     }

      if ("-testMemoryLeak".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testMemoryLeak(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testQueryMgt".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testQueryMgt(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testQueryMgtOverLap".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testQueryMgtOverLap(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }
      if ("-testMixJenaOracleModels".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testMixJenaOracleModels(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

      if ("-testSelectVarFromAllConstQuery".equalsIgnoreCase(args[iter])) {
	iter++;
	t.testSelectVarFromAllConstQuery(args[iter++], args[iter++],
		     args[iter++], args[iter],
		     System.err);
     }

     // Same optional-last-argument pattern as -testOWLPrimeInf. rdbName3 defaults to "RDF/XML".
     if ("-test112_Inf".equalsIgnoreCase(args[iter])) {
	    iter++;
	    String jdbcURL = args[iter++];
	    String user = args[iter++];
	    String pass = args[iter++];
	    String rdbName = args[iter++];        
	    String fileName = args[iter++];        
	    String rdbName2 = args[iter++];        

	    String rdbName3;
	    try {
		rdbName3 = args[iter];
	    } catch (Exception e) {
		rdbName3 = "RDF/XML";
	    }

	    t.test112_Inf(jdbcURL, user, pass, rdbName, fileName,
				 rdbName2, rdbName3,  System.err);
     }


    } 
    catch (ArrayIndexOutOfBoundsException ae) { 
      // end of argument list 
      log.debug("main: ", ae);
    }
    catch (RuntimeException re) { 
      // ArrayIndexOutOfBoundsException is a RuntimeException, so its handler has to come before
      // this one. Otherwise running out of arguments would be rethrown here instead of logged.
      throw re; 
    }
    catch (Exception e) { throw e; }

  }

}
