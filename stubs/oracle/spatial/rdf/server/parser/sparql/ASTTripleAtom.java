/* Stand-in for a type of the Oracle database's own parser of rule patterns (see sparqlParse). */
package oracle.spatial.rdf.server.parser.sparql;

public class ASTTripleAtom {
  /** 0 variable, 1 URI, 2 to 6 literals. */
  public int type;
  public String name;
  public String litType;
  public String litLang;
}
