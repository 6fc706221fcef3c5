/* Stand-in for a type of the Oracle database's own SPARQL pattern parser, not used here. */
package oracle.spatial.rdf.server.parser.sparql;

public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
