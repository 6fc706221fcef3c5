/* Stand-in for a type of the Oracle database's own parser of rule patterns (see sparqlParse). */
package oracle.spatial.rdf.server.parser.sparql;

import java.util.Vector;

public class ASTInput {
  private final Vector<ASTTripleAtom[]> triples = new Vector<>();

  public Vector<ASTTripleAtom[]> getTriples() {
    return triples;
  }
}
