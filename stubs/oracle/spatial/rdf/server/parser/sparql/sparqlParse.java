/*
 * Stand-in for the Oracle database's own parser of rule patterns: the antecedents or consequents
 * (s p o)(s p o) of a user rule become SPARQL triple patterns that Jena's SPARQL parser reads, and
 * each triple comes back as three atoms.
 */
package oracle.spatial.rdf.server.parser.sparql;

import java.io.Reader;

import org.apache.jena.graph.Node;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.syntax.ElementGroup;
import org.apache.jena.sparql.syntax.ElementPathBlock;

public class sparqlParse {

  public sparqlParse(Reader reader) {
  }

  public ASTInput parse(String patterns, Object aliases) throws ParseException {
    ASTInput input = new ASTInput();
    try {
      ElementGroup group = (ElementGroup) QueryFactory.create("SELECT * WHERE { " + patterns(patterns) + " }").getQueryPattern();
      for (TriplePath tp : ((ElementPathBlock) group.get(0)).getPattern())
        input.getTriples().add(new ASTTripleAtom[] { atom(tp.getSubject()), atom(tp.getPredicate()), atom(tp.getObject()) });
    } catch (RuntimeException e) { // not triple patterns
      throw new ParseException("rule patterns cannot be parsed: " + patterns);
    }
    return input;
  }

  /** Rule patterns (s p o)(s p o) as the SPARQL triple patterns s p o . s p o . */
  public static String patterns(String rule) {
    StringBuilder sb = new StringBuilder();
    char end = 0;
    for (int i = 0; i < rule.length(); i++) {
      char ch = rule.charAt(i);
      if (end == 0 && (ch == '(' || ch == ')')) {
        sb.append(ch == ')' ? " . " : " ");
        continue;
      }
      sb.append(ch);
      if (end == 0)
        end = ch == '"' ? '"' : ch == '<' ? '>' : 0;
      else if (ch == '\\' && i + 1 < rule.length())
        sb.append(rule.charAt(++i));
      else if (ch == end)
        end = 0;
    }
    return sb.toString();
  }

  private static ASTTripleAtom atom(Node n) {
    ASTTripleAtom atom = new ASTTripleAtom();
    if (n.isVariable()) {
      atom.name = n.getName();
    } else if (n.isURI()) {
      atom.type = 1;
      atom.name = n.getURI();
    } else {
      atom.name = n.getLiteralLexicalForm();
      atom.litLang = n.getLiteralLanguage().isEmpty() ? null : n.getLiteralLanguage();
      atom.litType = atom.litLang != null || n.getLiteralDatatypeURI().endsWith("#string") ? null : n.getLiteralDatatypeURI();
      atom.type = atom.litLang != null ? 3 : atom.litType != null ? 4 : 2;
    }
    return atom;
  }
}
