package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.serializer.SerializationContext;
import com.hp.hpl.jena.sparql.util.PrintUtils;

/**
 * Wraps a QueryIterator with a one-binding lookahead buffer, so the next binding can be examined
 * before it is consumed.
 */
public class OraclePeekableQueryIterator implements QueryIterator {
    static SimpleLog log = 
      SimpleLog.getLog(OraclePeekableQueryIterator.class);

    private OraclePeekableQueryIterator(QueryIterator qi) {
        m_qi = qi;
    }
    @Override
    public void abort() {
        m_qi.abort();
    }

    @Override
    public void remove() {
        throw new JenaException("Not supported");
    }

    /**
     * Binding already pulled from m_qi but not yet handed out; null means nothing is buffered.
     */
    private Binding binding = null;
    private boolean closed = false;
    private QueryIterator m_qi = null;
    
    /**
     * 
     * @param qi the original QueryIterator to wrap
     * @return qi itself if it is already peekable, otherwise a wrapper
     */
    public static OraclePeekableQueryIterator 
    create(QueryIterator qi) {
        // Returning an existing wrapper as it is avoids stacking two lookahead buffers.
        if (qi instanceof OraclePeekableQueryIterator) {
            return (OraclePeekableQueryIterator) qi;
        } else {
            return new OraclePeekableQueryIterator(qi);
        }
    }

    /**
     * examines the next binding without removing it from the iterator.
     * 
     * @return next binding to be returned from the iterator or
     *         <code>null</code> if the original QueryIterator is exhausted
     */
    Binding peekNextBinding() {
        if (closed) {
            return null;
        }
        if (!hasNextBinding()) {
            return null;
        }
        return binding;
    }

    /**
     * Pulls from m_qi at most once per buffered binding, so repeated calls without nextBinding
     * never advance the wrapped iterator.
     */
    protected boolean hasNextBinding() {
        if (binding != null)
            return true;
        if (!m_qi.hasNext()) {
            return false;
        } else {
            binding = m_qi.nextBinding();
            return true;
        }
    }

    @Override
    public boolean hasNext() {
        return hasNextBinding();
    }

    @Override
    public Binding next() {
        return nextBinding();
    }

    
    @Override
    public Binding nextBinding() {
        // implement using hasNextBinding BEGIN
        if (hasNextBinding()) {
        } else {
            throw new JenaException(
                "No more binding to serve. Iterator exhausted.");
        }
        // END
        Binding temp = binding;
        // Clearing the buffer makes the next hasNextBinding fetch a fresh binding from m_qi.
        binding = null;
        return temp;

    }

    /**
     * Forwards the close and marks this wrapper closed; a binding already buffered is not discarded.
     */
    @Override
    public void close() {
        closed = true;
        // forward to the original Iterator
      if (this.m_qi != null) {
          m_qi.close();
      }
    }

    @Override
    public void output(org.openjena.atlas.io.IndentedWriter out,
                       SerializationContext sCxt) {
      output(out);
    }

    @Override
    public String toString(PrefixMapping pmap) {
      return PrintUtils.toString(this, pmap);
    }

    @Override
    public final String toString() {
      return PrintUtils.toString(this);
    }

    @Override
    public void output(org.openjena.atlas.io.IndentedWriter out) {
      PrintUtils.output(this, out);
    }
}
