/*
 * Observable that passes a message to its registered observers whenever hitException is called;
 * the stored OracleRepeatApply is kept but not read here.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Observable;

public class OracleRepeatApplyObservable extends Observable
{

    static SimpleLog ms_log = SimpleLog.getLog(OracleRepeatApplyObservable.class);

    OracleRepeatApply orap=null;
    public OracleRepeatApplyObservable(OracleRepeatApply orap)
    {
        this.orap=orap;
    }          

    public void hitException(String message)
    {
         // notifyObservers sends nothing unless setChanged was called first.
         setChanged();
         notifyObservers(message);
    }


}
