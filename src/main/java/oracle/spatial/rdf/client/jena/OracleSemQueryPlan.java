/*
 * Turns Jena variable nodes and triple patterns into text, giving variables a "?name" form with
 * blank-node and path-style names rewritten, and encoding concrete nodes through one shared
 * OracleTranslator. formatTriple checks each pattern's legality, then formats subject, predicate
 * and object through formatNode and formatVar. An instance holds a GraphOracleSem and a copied
 * variable array. Its package-level getters read query options from an optional parameter object
 * and fall back to fixed defaults when none is set.
 */
package oracle.spatial.rdf.client.jena;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Node_Fluid;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;

public class OracleSemQueryPlan {

  static SimpleLog ms_log = SimpleLog.getLog(OracleSemQueryPlan.class);

  public static final String CONST_FIVE_COL = "5".intern();

  public static final String CONST_TWO_COL = "2".intern();

  public static final String CONST_ONE_COL = "1".intern();

  private GraphOracleSem graph;

  private Node[] variables;

  private ExecutionContext context;

  private OracleQueryContextParameters oqcp;

  public OracleSemQueryPlan(Graph graph, Node[] variables) {
    // The cast throws ClassCastException when the graph is not a GraphOracleSem.
    this.graph = (GraphOracleSem) graph;
    // Cloning means later writes to the caller's array do not change this plan's variables, though
    // the Node objects themselves are shared.
    this.variables = (Node[]) variables.clone();
  }

  /**
   * Callers must pass a Var, since any other node fails the cast. For example, the blank-node var
   * "??0" becomes "?orabv_qq0", "%b1" becomes "?orabv_pb1", and a non-blank "?/x" becomes
   * "?orandv_x". Any other name is returned trimmed and otherwise unchanged.
   */
  public static String convert(Node node) {
    Var v = (Var) node;
    String val = node.toString().trim();

    if (ms_log.isDebugEnabled()) {
      if (Parameters.getInstance().isSuperVerboseOn()) {
        if (v.isBlankNodeVar())
          ms_log.debug("convert: (is b node var) ", val);
        else
          ms_log.debug("convert: (is not b node var) ", val);
      }
    }
    // Both blank-node branches apply the same rewrite, so every '%' and '?' in the name is
    // replaced, and only the added prefix keeps a leading '?'.
    if (v.isBlankNodeVar() && val.startsWith("%")) {
      return "?orabv_" + val.replace('%', 'p').replace('?', 'q');
    }
    else if (v.isBlankNodeVar() && val.startsWith("??")) {
      return "?orabv_" + val.replace('%', 'p').replace('?', 'q');
    }
    else if (val.startsWith("?/")) {
      // Replaces every '/' in the name, not only the first.
      return val.replace("/", "orandv_");
    }
    else
      return val;
  }

  /**
   * Builds one string per variable in array order. It uses convert for a Var and the fluid node's
   * name for a Node_Fluid; for anything else it uses toString, adding a '?' when one is missing.
   */
  private String[] getVariables() {
    String[] vars = new String[variables.length];
    for (int i = 0; i < variables.length; i++) {
      if (variables[i] instanceof Var) {
        vars[i] = convert(variables[i]);
      }
      else if (variables[i] instanceof Node_Fluid) {
        Node_Fluid nf = (Node_Fluid) variables[i];
        if (ms_log.isDebugEnabled())
          ms_log.debug("getVariables: Node_Fluid " + nf.getName());
        vars[i] = "?" + nf.getName();
      }
      else {
        String szName = variables[i].toString();
        if (!szName.startsWith("?")) {
          vars[i] = "?" + szName;
        }
        else {
          vars[i] = szName;
        }
        if (ms_log.isDebugEnabled())
          ms_log.debug("getVariables: unexpected variable class =" + variables[i].getClass().getName());
      }

      if (ms_log.isDebugEnabled())
        ms_log.debug("getVariables: " + i + ": " + vars[i]);
    }
    return vars;
  }

  /**
   * Subject and predicate names starting with '?' go into setBlock, while an object variable goes
   * into setAllow, so a name seen in both roles ends up in both sets.
   */
  static void maintainBlockAndAllow(Triple t, Set setBlock, Set setAllow) {

    if (t.getSubject().toString().startsWith("?")) {
      setBlock.add(t.getSubject().toString());
    }
    if (t.getPredicate().toString().startsWith("?")) {
      setBlock.add(t.getPredicate().toString());
    }
    if (t.getObject().toString().startsWith("?")) {
      setAllow.add(t.getObject().toString());
    }

  }

  /**
   * Each getter below reads from oqcp when it is set; otherwise it returns a fixed default of
   * false, 0, or 1 for DOP.
   */
  boolean getGracefulTimeOut()
  {
    if (oqcp != null)
      return oqcp.getGracefulTimeOut();
    else
      return false;
  }

  int getTimeOut()
  {
    if (oqcp != null)
      return oqcp.getTimeOut();
    else
      return 0;
  }

  long getStartTime()
  {
    if (oqcp != null)
      return oqcp.getStartTime();
    else
      return 0;
  }

  int getDOP()
  {
    if (oqcp != null)
      return oqcp.getDOP();
    else
      return 1;
  }

  long getQID()
  {
    if (oqcp != null)
      return oqcp.getQID();
    else
      return 0;
  }

  boolean getAllowdup()
  {
    if (oqcp != null)
      return oqcp.getAllowdup();
    else
      return false;
  }

  boolean getSkipClob()
  {
    if (oqcp != null)
      return oqcp.getSkipClob();
    else
      return false;
  }

  boolean getInfOnly()
  {
    if (oqcp != null)
      return oqcp.getInfOnly();
    else
      return false;
  }

  boolean getDisableRewrite()
  {
    if (oqcp != null)
      return oqcp.getDisableRewrite();
    else
      return false;
  }

  /**
   * Raises IllegalQueryPatternException before any formatting when the match nodes form an illegal
   * combination. Otherwise it returns the three formatted terms joined by single spaces.
   */
  static String formatTriple(Triple t, int iModelID)
      throws IllegalQueryPatternException {

    StringBuffer sb = new StringBuffer();

    Node subject = t.getMatchSubject();
    Node predicate = t.getMatchPredicate();
    Node object = t.getMatchObject();

    if (GraphOracleSem.isIllegalQueryPattern(subject, predicate, object)) {

      if (ms_log.isDebugEnabled()) {
        if (subject != null)
          ms_log.debug("formatTriple: subject ", subject+", literal " + subject.isLiteral()
              + ", uri " + subject.isURI()+ ", isBlank "+subject.isBlank());
        if (predicate != null)
          ms_log.debug("formatTriple: predicate ", predicate + ", literal " + predicate.isLiteral()
              + ", uri " + predicate.isURI()+ ", isBlank "+predicate.isBlank());
      }
      throw new IllegalQueryPatternException("formatTriple: illegal query pattern");
    }
    else {
      sb.append(formatNode(subject, iModelID)).append(" ").append(
        formatNode(predicate, iModelID)).append(" ").append(
        formatNode(object, iModelID));
    }
    return sb.toString();
  }

  /**
   * One translator instance serves all the static formatting calls.
   */
  private static OracleTranslator m_translator = new OracleTranslator();

  /**
   * Treats a node as a variable when it is neither a URI, a literal nor a blank node; null yields
   * false.
   */
  static boolean isVar(Node n) {
    if (n == null)
      return false;

    if (!n.isURI() && !n.isLiteral() && !n.isBlank())
      return true;

    return false;
  }

  /**
   * Uses the same variable test as isVar but without its null check, so n must not be null.
   */
  public static String formatNode(Node n, int iModelID) {
    if (!n.isURI() && !n.isLiteral() && !n.isBlank())
      return formatVar(n);

    return m_translator.encode(n, 1, false, iModelID);
  }

  /**
   * Applies the per-element logic of getVariables to a single node.
   */
  static String formatVar(Node n) {
    if (n instanceof Var) {
      return convert(n);
    }
    else if (n instanceof Node_Fluid) {
      Node_Fluid nf = (Node_Fluid) n;
      if (ms_log.isDebugEnabled())
        ms_log.debug("getVariables: Node_Fluid " + nf.getName());
      return "?" + nf.getName();
    }

    String szName = n.toString();
    if (!szName.startsWith("?")) {
      return "?" + szName;
    }

    return szName;
  }

  private static Class consClass;
  private static Field headField;
  private static Field tailField;

}
