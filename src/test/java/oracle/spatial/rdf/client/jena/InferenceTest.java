/*
 * Checks inference over models: entailments built with the RDFS and OWLPRIME rulebases, status
 * changes after edits, user rule bases with filters, virtual models and OntModels. Each test
 * writes its data with the graph helper, opens a GraphOracleSem with an Attachment naming the
 * rulebase, runs performInference and queries through select. Where a test calls performInference,
 * it later calls deleteInference and close on the graph. Queries are often run twice, once without
 * a prolog and once with S2S_OFF, so both query paths are covered.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.shared.JenaException;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Entailments, user rules, virtual models and OntModels kept in the database (its stand-in here).
 */
public class InferenceTest
{
  /**
   * A prefix declaration placed before the query. Tests that loop over "" and S2S_OFF run the same
   * query along both paths and expect the same rows.
   */
  static final String S2S_OFF = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#s2s=f> ";
  static final Node MAN = uri("Man"), PERSON = uri("Person"), JOHN = uri("John"), MARY = uri("Mary"), AGE = uri("age"),
      ADULT = uri("Adult"), X = NodeFactory.createVariable("x"), Y = NodeFactory.createVariable("y");
  private Oracle ora;

  static Node uri(String name)
  {
    return NodeFactory.createURI("http://ex/" + name);
  }

  @Before
  public void connect()
  {
    ora = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
  }

  @After
  public void dispose() throws Exception
  {
    ora.dispose();
  }

  private GraphOracleSem graph(String model, Triple... triples) throws SQLException
  {
    GraphOracleSem g = new GraphOracleSem(ora, model);
    g.clearRepository();
    for (Triple t : triples)
      g.add(t);
    g.commitTransaction();
    return g;
  }

  static List<String> select(GraphOracleSem g, String where)
  {
    return select(g, "", where);
  }

  static List<String> select(GraphOracleSem g, String prolog, String where)
  {
    Model m = new ModelOracleSem(g);
    return QueryTest.rows(QueryExecutionFactory.create(prolog + "PREFIX : <http://ex/> SELECT ?x WHERE { " + where + " } ORDER BY ?x", m)
        .execSelect());
  }

  /**
   * Attaches extra models and one rulebase in NO_UPDATE mode with default query options.
   */
  static Attachment attach(String[] models, String rulebase)
  {
    return Attachment.createInstance(models, new String[] { rulebase }, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
  }

  @Test
  public void entailmentsHoldWhatTheRulebasesInferAndFollowChanges() throws Exception
  {
    // From Man subClassOf Person and John a Man, RDFS infers John a Person, which the first query
    // expects.
    graph("inftest_m", Triple.create(MAN, RDFS.subClassOf.asNode(), PERSON), Triple.create(JOHN, RDF.type.asNode(), MAN)).close();
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_m", attach(Attachment.NO_ADDITIONAL_MODELS, "RDFS"));
    g.performInference();
    assertEquals(List.of("x=http://ex/John "), select(g, "?x a :Person"));
    assertTrue(g.getInferredGraphSize() > 0);
    g.add(Triple.create(MARY, RDF.type.asNode(), MAN));
    g.commitTransaction();
    // Adding a triple after inference leaves the entailment INCOMPLETE. A delete makes it INVALID,
    // and deleteInference leaves no entailment at all.
    assertEquals(GraphOracleSem.INCOMPLETE_ENTAILMENT, g.getStatusForEntailedGraph());
    g.performInference();
    assertEquals(List.of("x=http://ex/John ", "x=http://ex/Mary "), select(g, "?x a :Person"));
    g.delete(Triple.create(MARY, RDF.type.asNode(), MAN));
    g.commitTransaction();
    assertEquals(GraphOracleSem.INVALID_ENTAILMENT, g.getStatusForEntailedGraph());
    g.deleteInference();
    assertEquals(GraphOracleSem.NO_SUCH_ENTAILMENT, g.getStatusForEntailedGraph());
    g.close();
    // An unknown rulebase is only rejected when performInference runs, with an SQLException.
    GraphOracleSem unknown = new GraphOracleSem(ora, "inftest_m", attach(Attachment.NO_ADDITIONAL_MODELS, "NO_SUCH_RB"));
    try {
      unknown.performInference();
      fail();
    } catch (SQLException e) {
      unknown.close();
    }
  }

  @Test
  public void bothQueryPathsReadTheEntailmentOnlyWhileItsStatusIsAllowed() throws Exception
  {
    Node dog = uri("Dog"), animal = uri("Animal"), fido = uri("fido");
    // bob sameAs fido, and fido is a Dog, which is a subclass of Animal. OWLPRIME therefore
    // returns both bob and fido as Animals.
    graph("inftest_st", Triple.create(dog, RDFS.subClassOf.asNode(), animal), Triple.create(fido, RDF.type.asNode(), dog),
        Triple.create(uri("bob"), OWL.sameAs.asNode(), fido)).close();
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_st", attach(Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME"));
    g.performInference();
    for (String path : new String[] { "", S2S_OFF })
      assertEquals(List.of("x=http://ex/bob ", "x=http://ex/fido "), select(g, path, "?x a :Animal"));
    g.add(Triple.create(JOHN, RDF.type.asNode(), dog)); // then a delete: INCOMPLETE, then INVALID
    // The first pass commits the add, so both paths fail with IncompleteStatusException wrapped in
    // a JenaException. The delete at the end of that pass is committed in the second pass, which
    // expects InvalidStatusException.
    for (Class<?> status : List.of(IncompleteStatusException.class, InvalidStatusException.class)) {
      g.commitTransaction();
      for (String path : new String[] { "", S2S_OFF })
        try {
          select(g, path, "?x a :Animal");
          fail();
        } catch (JenaException e) {
          assertTrue(status.isInstance(e.getCause()));
        }
      g.delete(Triple.create(fido, RDF.type.asNode(), dog));
    }
    g.deleteInference();
    g.close();
  }

  @Test(timeout = 30000)
  public void owlPrimeFollowsASameAsChainInSeconds() throws Exception
  {
    List<Triple> chain = new ArrayList<>();
    // a0 through a20 form a sameAs chain of 21 nodes, and only a20 has an age. All 21 must share
    // it once inferred, within the 30-second timeout.
    for (int i = 0; i < 20; i++)
      chain.add(Triple.create(uri("a" + i), OWL.sameAs.asNode(), uri("a" + (i + 1))));
    chain.add(Triple.create(uri("a20"), AGE, NodeFactory.createLiteral("7")));
    graph("inftest_sa", chain.toArray(new Triple[0])).close();
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_sa", attach(Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME"));
    g.performInference();
    assertEquals(21, select(g, "?x :age \"7\"").size());
    g.deleteInference();
    g.close();
  }

  @Test
  public void userRulesAreKeptReadBackAndInferred() throws Exception
  {
    // The drop clears a rule base left by an earlier run; any SQLException it raises is ignored.
    try {
      OracleUserRuleBase.dropRuleBase(ora, "inftest_rb");
    } catch (SQLException e) { // not left by an earlier run
    }
    OracleUserRuleBase rb = OracleUserRuleBase.createInstance(ora, "inftest_rb");
    Node eighteen = NodeFactory.createLiteral("18", XSDDatatype.XSDinteger);
    // The adult rule infers Adult for any age that passes the filter y >= 18. The eighteen rule
    // has no filter and matches age 18 together with the name "J"@en.
    OracleUserRule adult = OracleUserRule.createInstance("adult", new Triple[] { Triple.create(X, AGE, Y) },
        Triple.create(X, RDF.type.asNode(), ADULT), "y >= 18");
    OracleUserRule named = OracleUserRule.createInstance("eighteen", new Triple[] { Triple.create(X, AGE, eighteen),
        Triple.create(X, uri("name"), NodeFactory.createLiteral("J", "en")) }, Triple.create(X, RDF.type.asNode(), ADULT));
    rb.addRule(adult);
    rb.addRule(named);
    try {
      rb.addRule(adult);
      fail();
    } catch (RuleAlreadyExistsException e) {
    }
    try {
      rb.addRule(OracleUserRule.createInstance("adult_by_age_from_the_census_data", new Triple[] { Triple.create(X, AGE, Y) },
          Triple.create(X, RDF.type.asNode(), ADULT), "y >= 18"));
      fail();
    } catch (SQLException e) { // a rule name is at most 30 characters long
    }
    List<String> rules = new ArrayList<>();
    for (Iterator<?> it = rb.getAllRules(); it.hasNext(); )
      rules.add(it.next().toString());
    // Rules come back in the order they were added, with their names in upper case.
    assertEquals(List.of(adult.toString().replace("adult", "ADULT"), named.toString().replace("eighteen", "EIGHTEEN")), rules);
    assertTrue(OracleUserRuleBase.getAllRuleBaseNames(ora).contains("INFTEST_RB"));
    try {
      // A new rule cannot be written into the RDF rulebase.
      OracleUserRuleBase.createInstance(ora, "RDF").addRule(adult);
      fail();
    } catch (CannotWriteRulebaseException e) {
    }

    graph("inftest_people", Triple.create(JOHN, AGE, NodeFactory.createLiteral("11", XSDDatatype.XSDinteger)),
        Triple.create(MARY, AGE, NodeFactory.createLiteral("22", XSDDatatype.XSDinteger))).close();
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_people", attach(Attachment.NO_ADDITIONAL_MODELS, "inftest_rb"));
    g.performInference();
    // John is 11 and Mary is 22, so only Mary is an Adult. No subject has both age 18 and name
    // "J"@en, so the eighteen rule adds nothing.
    assertEquals(List.of("x=http://ex/Mary "), select(g, "?x a :Adult"));
    rb.removeRule("adult");
    // Removing a rule from the rule base marks the entailment that used it as INVALID.
    assertEquals(GraphOracleSem.INVALID_ENTAILMENT, g.getStatusForEntailedGraph());
    try {
      rb.removeRule("adult");
      fail();
    } catch (CannotFindRuleException e) {
    }
    // The rule with the filter "y <<= 10" is accepted when added, but performInference then fails.
    rb.addRule(OracleUserRule.createInstance("bad", new Triple[] { Triple.create(X, AGE, Y) }, Triple.create(X, RDF.type.asNode(), ADULT),
        "y <<= 10"));
    try {
      g.performInference();
      fail();
    } catch (SQLException e) { // the database's error for the rule's filter
    }
    g.deleteInference();
    g.close();
    rb.dropRuleBase();
    assertFalse(OracleUserRuleBase.getAllRuleBaseNames(ora).contains("INFTEST_RB"));
  }

  @Test
  public void virtualModelAnswersOverItsModelsAndTheirEntailment() throws Exception
  {
    graph("inftest_tbox", Triple.create(MAN, RDFS.subClassOf.asNode(), PERSON)).close();
    graph("inftest_abox", Triple.create(JOHN, RDF.type.asNode(), MAN)).close();
    // The final true argument, with inftest_tbox attached, lets queries on the abox see the tbox's
    // subclass triple and the OWLPRIME inferences in one view.
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_abox", attach(new String[] { "inftest_tbox" }, "OWLPRIME"), true);
    assertEquals(List.of("x=http://ex/John "), select(g, "?x a :Person"));
    assertEquals(List.of("x=http://ex/Man "), select(g, "?x <" + RDFS.subClassOf + "> :Person FILTER(?x != :Person)"));
    g.close();
    try {
      // Drops and creates the virtual model with raw PL/SQL calls; a failed drop is ignored.
      ora.executeCall("begin sem_apis.drop_virtual_model(?); end;", "inftest_vm");
    } catch (SQLException e) { // not left by an earlier run
    }
    ora.executeCall("begin sem_apis.create_virtual_model(?, sem_models(?), null); end;", "inftest_vm", "inftest_abox");
    // Opens a graph by the virtual model's name, passed in this constructor's twelfth position,
    // with no model name.
    g = new GraphOracleSem(ora, null, null, null, null, false, false, false, false, null, true, "inftest_vm", null, null);
    for (String path : new String[] { "", S2S_OFF })
      assertEquals(List.of("x=http://ex/John "), select(g, path, "?x a :Man"));
    g.close();
  }

  @Test
  public void ontModelsReadAndWriteOracleGraphs() throws Exception
  {
    // inftest_ont1 is emptied first. The classes written through the factory for inftest_ont are
    // expected when the OWL model is read from inftest_ont1.
    graph("inftest_ont1").close();
    OntModel written = new OracleOntModelFactory(ora, "inftest_ont", false).createOntologyModel();
    written.createClass(PERSON.getURI()).addSubClass(written.createClass(MAN.getURI()));
    written.close();
    OntModel read = OntologyUtils.createInMemOwlModel(ora, "inftest_ont1");
    assertEquals(List.of(MAN.getURI(), PERSON.getURI()), read.listClasses().mapWith(c -> c.getURI()).toList().stream().sorted().toList());
    assertTrue(read.getOntClass(MAN.getURI()).hasSuperClass(read.getOntClass(PERSON.getURI())));
  }

  @Test
  public void driverRunsUserRulesWithAFilter() throws Exception
  {
    graph("inftest_driver").close();
    // The driver writes its rules into inftest_drb. Reading the model with that rulebase attached
    // must show Mary as adult and John not.
    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testUserRuleBaseWithFilter", OracleDatabaseTest.URL, "scott",
        "tiger", "inftest_driver", "inftest_drb" });
    GraphOracleSem g = new GraphOracleSem(ora, "inftest_driver", attach(Attachment.NO_ADDITIONAL_MODELS, "inftest_drb"));
    assertTrue(g.contains(NodeFactory.createURI("http://example.org/Mary"), RDF.type.asNode(), NodeFactory.createURI("http://adult")));
    assertFalse(g.contains(NodeFactory.createURI("http://example.org/John"), RDF.type.asNode(), NodeFactory.createURI("http://adult")));
    g.close();
  }
}
