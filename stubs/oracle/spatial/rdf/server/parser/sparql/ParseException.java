/* Stand-in for a type of the Oracle database's own parser of rule patterns (see sparqlParse). */
package oracle.spatial.rdf.server.parser.sparql;

public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
