/*
 * Observable that tells observers when the iterator is closed, with the fixed text "iterator
 * closed", or when it hits an exception, with the given message. Each call marks the object
 * changed first so that notifyObservers actually delivers.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Observable;

public class OracleSemIteratorObservable extends Observable
{

    static SimpleLog ms_log = SimpleLog.getLog(OracleSemIteratorObservable.class);

    OracleSemIterator osi=null;

    public OracleSemIteratorObservable(OracleSemIterator osi)
    {
        this.osi=osi;
    }
    
           
    public void closed()
    {
         setChanged();          
         notifyObservers("iterator closed");
    }

    public void hitException(String message)
    {
         setChanged();
         notifyObservers(message);
    }


}
