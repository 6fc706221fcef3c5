/*
 * Adapts an OracleSemIterator to Jena's QueryIteratorBase: each row is read as a Domain and
 * becomes a Binding that starts from the iterator's initial binding and gains the projected
 * variables in order. Reflective method handles are looked up at construction as a fallback for
 * when the direct add call cannot be linked. hasNextBinding and closeIterator delegate straight to
 * the wrapped iterator.
 */
package oracle.spatial.rdf.client.jena;

import java.lang.reflect.Method;

import org.apache.jena.atlas.io.IndentedWriter;
import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.binding.BindingMap;
import org.apache.jena.sparql.engine.iterator.QueryIteratorBase;
import org.apache.jena.sparql.serializer.SerializationContext;

/**
 * Query iterator that turns the rows of an OracleSemIterator into bindings of
 * the projected variables.
 */
public class OracleLeanQueryIter extends QueryIteratorBase {
  static SimpleLog ms_log = SimpleLog.getLog(OracleLeanQueryIter.class);
  OracleSemIterator osi = null;
  ExecutionContext ec = null;
  Object[] projVars = null;

  public OracleLeanQueryIter(ExecutionContext execCtx, OracleSemIterator osi, Object[] projVars) {
    this.osi = osi;
    this.ec = execCtx;
    this.projVars = projVars;
    // A failed lookup is only logged and leaves the Method fields null; the reflective fallback in
    // moveToNextBinding then fails and is reported as a JenaException.
    try {
      this.m_methodCreate = BindingFactory.class.getMethod("create");
      this.m_methodCreateWithArg = BindingFactory.class.getMethod("create", Binding.class);
      this.m_methodAdd = BindingMap.class.getMethod("add", Var.class, Node.class);
    } catch (Throwable t) {
      ms_log
          .warn("OracleLeanQueryIter: constructor cannot find create method in BindingFactory ", t);
    }
    if (ms_log.isDebugEnabled())
      ms_log.debug("OracleLeanQueryIter: m_methodCreateWithArg ", this.m_methodCreateWithArg);
  }

  @Override
  public void requestCancel() {
    ms_log.debug("requestCancel: called");
    // Cancellation only logs the call and prints a stack trace; the wrapped iterator is left
    // running.
    new Throwable().printStackTrace();
  }

  @Override
  protected boolean hasNextBinding() {
    // A missing wrapped iterator behaves as an empty result.
    return (osi == null ? false : osi.hasNext());
  }

  @Override
  protected void closeIterator() {
    if (osi != null)
      osi.close();
  }

  @Override
  public void output(IndentedWriter out, SerializationContext sCxt) {
    throw new JenaException("output: not implemented yet");
  }

  private Method m_methodCreate = null;
  private Method m_methodCreateWithArg = null;
  private Method m_methodAdd = null;

  @Override
  protected Binding moveToNextBinding() {
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
      ms_log.debug("moveToNextBinding: starts");
    }
    if (osi == null)
      return (Binding) null;
    Domain d = (Domain) osi.next();
    BindingMap binding = null;

    if (osi.getInitialBinding() == null) {
      binding = BindingFactory.create();
    } else {
      binding = BindingFactory.create(osi.getInitialBinding());
    }
    Var var = null;
    Node n = null;
    // projVars[idx] pairs with d.get(idx), so the domain must list values in projection order; a
    // null value leaves that variable unbound rather than failing.
    for (int idx = 0; idx < projVars.length; idx++) {
      var = (Var) projVars[idx];
      n = d.get(idx);
      if (n == null) {
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
          ms_log.debug("moveToNextBinding: map to null for var ", var.toString());
        }
      } else {
        try {
          // NoSuchMethodError arises when the linked BindingMap lacks add(Var, Node) in this exact
          // form; the reflective handle is tried next.
          binding.add(var, n);
        } catch (NoSuchMethodError nse) {
          // fall back to reflection when the add method is not linked directly
          try {
            m_methodAdd.invoke(binding, var, n);
          } catch (Throwable t) {
            throw new JenaException("Cannot use reflection to add to binding ", t);
          }
        }
      }
    }
    return binding;
  }

}
