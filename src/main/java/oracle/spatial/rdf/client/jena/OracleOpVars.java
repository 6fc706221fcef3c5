package oracle.spatial.rdf.client.jena;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVars;
import org.apache.jena.sparql.core.Var;

/**
 * Variables of an Op, in a stable order (callers number aliases in iteration order).
 */
public class OracleOpVars
{
  /** The variables the patterns of op bind (for a projection, the projected ones). */
  public static Set<Var> patternVars(Op op)
  {
    return new LinkedHashSet<Var>(OpVars.visibleVars(op));
  }

  /** Every variable mentioned in op, filters and expressions included. */
  public static Set<Var> allVars(Op op)
  {
    return new LinkedHashSet<Var>(OpVars.mentionedVars(op));
  }
}
