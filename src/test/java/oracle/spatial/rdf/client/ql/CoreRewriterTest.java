package oracle.spatial.rdf.client.ql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * OWL 2 QL rewriting of q(x) :- x rdf:type A, x r y over a TBox holding what TBoxLoader records
 * for B rdfs:subClassOf A, p rdfs:domain A and C rdfs:subClassOf (r owl:someValuesFrom owl:Thing).
 */
public class CoreRewriterTest
{
  private static final String EX = "http://example.org/";

  private static Term c(String name)
  {
    return Term.createConst(EX + name);
  }

  @Test
  public void rewritesIntoUnionOfAlternatives()
  {
    TBox tbox = new TBox();
    tbox.insertInSubConceptMap(Construct.createNamed(EX + "B"), Construct.createNamed(EX + "A"));
    tbox.insertInSubConceptMap(Construct.createExistential(Construct.createRole(EX + "p")),
        Construct.createNamed(EX + "A"));
    tbox.insertInSubConceptMap(Construct.createNamed(EX + "C"),
        Construct.createExistential(Construct.createRole(EX + "r")));

    Term x = Term.createProjVar("x");
    Term type = Term.getRdfTypeInstance();
    ConjunctiveQuery query = new ConjunctiveQuery();
    query.setHead(new QueryPattern(new ArrayList<Term>(Arrays.asList(x))));
    query.addPattern(new QueryPattern(x, type, c("A")));
    query.addPattern(new QueryPattern(x, c("r"), Term.createProjVar("y")));

    List<ConjunctiveQuery> ucq = new CoreRewriter(tbox).rewrite(query);

    // y occurs once and is not projected, so it ends up unbound; unbound terms all compare equal.
    Term unbound = Term.generateUnboundVar();
    List<Set<QueryPattern>> expected = Arrays.<Set<QueryPattern>>asList(
        new HashSet<QueryPattern>(Arrays.asList(new QueryPattern(x, type, c("A")),
            new QueryPattern(x, type, c("B")), new QueryPattern(x, c("p"), unbound))),
        new HashSet<QueryPattern>(Arrays.asList(new QueryPattern(x, c("r"), unbound),
            new QueryPattern(x, type, c("C")))));

    assertEquals(1, ucq.size());
    assertEquals(Arrays.asList(x), ucq.get(0).getHead().getTerms());
    List<Set<QueryPattern>> groups = new ArrayList<Set<QueryPattern>>();
    int patterns = 0;
    for (List<QueryPattern> group : ucq.get(0).getQueryPatterns())
    {
      groups.add(new HashSet<QueryPattern>(group));
      patterns += group.size();
    }
    assertEquals(expected, groups);
    assertEquals(5, patterns);
  }
}
