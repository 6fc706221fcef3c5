/*
 * Serves exactly one binding through Jena's QueryIterator interface. hasNext stays true until next
 * or nextBinding hands out the stored binding and clears it; after that, nextBinding throws
 * JenaException. close also clears the binding, so an iterator closed before use yields nothing.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.atlas.io.IndentedWriter;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.serializer.SerializationContext;

/**
 * This class serves up the given single binding. It acts on a binding, so it
 * has nothing to do with Jena Models/Graph or Oracle at all.
 */
public class OracleSingleBindingIterator implements QueryIterator {

  static SimpleLog ms_log = SimpleLog.getLog(OracleSingleBindingIterator.class);

  private boolean closed = false;
  /**
   * A null binding given to create produces an iterator that is empty from the start.
   */
  private Binding m_binding = null;

  private OracleSingleBindingIterator(Binding b){
    m_binding = b;
  }
  
  public void abort()
  {
  	
  }

  public void remove() {
    throw new JenaException("Not supported");
  }

  /**
   * The constructor is private, so this factory is the only way to build an instance.
   */
  public static OracleSingleBindingIterator create(Binding b){
    return new OracleSingleBindingIterator(b);
  }

  protected boolean hasNextBinding() {
    return (m_binding != null);
  }

  public boolean hasNext() {
    return hasNextBinding();
  }

  public Binding next() {
    return nextBinding();
  }

  public Binding nextBinding() {
    if (m_binding == null)
      throw new JenaException("No more binding to serve. Iterator exhausted.");
    Binding b = m_binding;
    m_binding = null;
    return b;
  }


  public void close() {
	  m_binding = null;
  }
  
  public void output(IndentedWriter out, SerializationContext sc) {
    throw new UnsupportedOperationException("output: not supported");
  }
  
  /**
   * Delegates with a null context, so it throws UnsupportedOperationException just like the
   * two-argument form.
   */
  public void output(IndentedWriter out) {
	  output(out, null);
  }
  
  public String toString(PrefixMapping pmap) {
    return "toString not implemented";
  }
  
  public void cancel() {
  }
}
