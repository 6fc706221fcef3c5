/*
 * Command-line check that connects to an Oracle RDF model, wraps it as a Jena OWL ontology model,
 * and writes classes, a sub-class chain, typed individuals, a transitive property statement and an
 * owl:imports statement into it. It then prints the sub-classes of the root class and every triple
 * the ontology model's graph returns. main reads a flag and four connection arguments and hands
 * them to testBasic, which closes the graph and disposes the connection in a finally block.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Triple;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.vocabulary.OWL;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

public class TestOntModel {

    static SimpleLog log = SimpleLog.getLog(
        TestOntModel.class
    );

    public void testBasic(
        String jdbcurl, 
        String user, 
        String password, 
        String model, 
        PrintStream out) throws SQLException, IOException {
        // These are declared null outside the try so the finally block can tell which resources
        // were created before a failure; only graph and oracle are released there.
        Oracle oracle = null;
        GraphOracleSem graph = null;
        ModelOracleSem modelSem = null;
        OntModel m = null;
        ExtendedIterator ei;

        try {
        // Create Oracle and Graph
        oracle = new Oracle(jdbcurl, user, password);
        graph = new GraphOracleSem(oracle, model);

        // Create the ModelOracleSem
        modelSem = new ModelOracleSem(graph);

        // create the Ontology model
        m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, modelSem);
        
        // create individual and class
        m.createIndividual("http://a/Tom", m.createResource("http://class/Man") );
        OntClass oc1 = m.createClass("http://a/C1");
        OntClass oc2 = m.createClass("http://a/C2");
        OntClass oc3 = m.createClass("http://a/C3");

        // add sub-classes
        oc1.addSubClass(oc2);
        // Together these calls form the chain C1 > C2 > C3, so C3 is only an indirect sub-class of
        // C1.
        oc2.addSubClass(oc3);
        // Passing false asks for sub-classes at any depth rather than only the direct ones.
        ei = oc1.listSubClasses(false);  //get sub-classes of oc1
        while (ei.hasNext()) {
            out.println("testBasic: owning class  " + ei.next());
        }

        // add some stmts 
        Statement stmt = 
            m.createStatement(
                m.createIndividual("http://a/Tom", m.createResource("http://my/Person")), 
                m.createTransitiveProperty("http://my/knows"), 
                m.createIndividual("http://a/Jerry", m.createResource("http://my/Person")));
        m.add(stmt);

        // Create a statement with an owl:imports predicate
        stmt = 
            m.createStatement(
                m.createResource("http://my/Person"), 
                OWL.imports,
                m.createResource("http://my/ontology1"));
        m.add(stmt);
        // Triple.ANY matches every triple, so this lists type, subClassOf, property and imports
        // triples together.
        ei = m.getGraph().find(Triple.ANY); //all triples in the graph
        while(ei.hasNext()) {
            out.println("testBasic " + ei.next().toString());
        }

        } finally {
        // now clean up
        if (graph != null) graph.close();
        // The graph is closed before the connection is disposed, since the graph was built on
        // oracle.
        if (oracle != null) oracle.dispose();
        }
    }

    public static void main(String args[]) throws Exception {
        int i = 0;
        TestOntModel tester = new TestOntModel();

        try {
            // args[0] is read without a length check. With no arguments, or fewer than four after
            // the flag, the ArrayIndexOutOfBoundsException is caught below and only logged at
            // debug level. Any other first argument does nothing.
            if ("-testBasic".equalsIgnoreCase(args[i])) { 
                String host, user, password, model;
                i++;
                host = args[i];
                i++;
                user = args[i];
                i++;
                password = args[i];
                i++;
                model = args[i];
                // The value read into host is passed as the JDBC URL, and the output goes to
                // standard error.
                tester.testBasic(host, user, password, model, System.err);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            log.debug("main: ", e);
        }
        catch (Exception e) {
            throw e;
        }
    }
}
