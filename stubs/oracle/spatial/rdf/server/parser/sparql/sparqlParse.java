/* Stand-in for a type of the Oracle database's own SPARQL pattern parser, not used here. */
package oracle.spatial.rdf.server.parser.sparql;

import java.io.Reader;

public class sparqlParse {

  public sparqlParse(Reader reader) {
  }

  public ASTInput parse(String patterns, Object aliases) throws ParseException {
    throw new ParseException("rule patterns cannot be parsed by this stand-in yet");
  }
}
