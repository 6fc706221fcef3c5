/*
 * For each binding from the outer iterator, substitutes the binding into the stored algebra op,
 * generates SQL from it, runs that SQL through an OracleSemIterator and joins the rows back to the
 * binding. If the SQL path fails with an ordinary exception, it falls back to Jena's own executor
 * unless fallback is disabled. Timeouts and the three status exceptions are always rethrown as
 * JenaException.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.iterator.QueryIterCommonParent;
import org.apache.jena.sparql.engine.iterator.QueryIterRepeatApply;
import org.apache.jena.sparql.engine.main.QC;

public class OracleRepeatApplyPS extends QueryIterRepeatApply
{
   static SimpleLog ms_log = SimpleLog.getLog(OracleRepeatApplyPS.class);
   
   Op m_op=null;
   OracleGraphBase m_gos=null;
   OracleOpExecutor m_ooe=null;
   ExecutionContext m_ec=null;
    
   public OracleRepeatApplyPS(QueryIterator qi, Op op, ExecutionContext ec, OracleGraphBase gos,OracleOpExecutor ooe)
   {
     super(qi,ec);
     
     m_op=op;
     m_gos=gos;
     m_ooe=ooe;
     m_ec=ec;
   }                          
                
   @Override
   protected QueryIterator nextStage(Binding outerBinding)   	
   {
     System.err.println("OracleRepeatApplyPS: nextStage starts");
     QueryIterator qIter=null;     
     Op opNew=null;
     
     // An empty binding has nothing to substitute, so the original op is reused unchanged.
     if (outerBinding.size()==0)
     {
        opNew=m_op;
     }
     else
       opNew = QC.substitute(m_op, outerBinding);
          
     if (ms_log.isDebugEnabled())
     {
      ms_log.debug("nextStage:  outerBinding is ", outerBinding.toString()+" , size = "+outerBinding.size());
      ms_log.debug("nextStage: op (after substitute if needed) is ", opNew.toString());      
     }
          
     OpToSemMatchVisitor opVisitor=null;
     
     if (outerBinding.size()==0)
       ms_log.debug("nextStage: the outerBinding has zero size");
     
     // A fresh generator is built for each stage, and the QL rewrite flag is set on it before
     // generateSQL runs.
     OuterGenerator gs = new OuterGenerator(m_gos, m_ooe);
     
     if (m_ooe.getUseQl())
     {
         ms_log.debug("nextStage: calling QL rewrite");
         gs.setQlRewrite(true);
     }
     
     Set<String> orderByVars = gs.getOrderByVars();
     
     StringBuilder sb = gs.generateSQL(opNew);
     
     ms_log.debug("nextStage: ql-rewritten SQL:",sb.toString());
     
     try
     {
          //generate the guiding query.       
          Object[] oa = gs.getProjVars();
          // The guide is stored on the executor that all stages share, so each stage overwrites
          // the previous stage's guide.
          m_ooe.setGuide(gs.getGuide());
                      
          List listBindValues=new ArrayList();
         
          OracleSemIterator osi = null;
          
          // The bind-value list starts empty, and the executor's query ID is passed so the
          // iterator can be tied to that query.
          osi=m_ooe.buildSemIterator(m_gos, sb,m_ooe.getQID(),listBindValues);
          osi.setUseCached(true);
          osi.setOrderByVars(orderByVars);
          qIter = new OracleLeanQueryIter(m_ec,  osi, oa);


    }
    catch (NoEntailmentException e)
    {
        ms_log.debug("executeOp: hint NoEntailmentException");
        throw new JenaException(e);
    }
    catch (IncompleteStatusException e)
    {
        ms_log.debug("executeOp: hint IncompleteStatusException");
        throw new JenaException(e);
    }
    catch (InvalidStatusException e)
    {
        ms_log.debug("executeOp: hint InvalidStatusException");
        throw new JenaException(e);
    }

    catch (Exception e)
    {
    		
    	if (e instanceof SQLException)
    	{
    		SQLException sqle=(SQLException)e;
    		// Error code 1013 is reported as a query timeout and never falls back to the Jena
    		// executor.
    		if (sqle.getErrorCode()==1013)
    		{
    			ms_log.debug("executeOp: SQL  time out",e);
    			throw new JenaException("Query execution Time out");    		    			
    		}
    	}
    	
        // With fallback disabled, every other failure is rethrown wrapped in a JenaException.
        if (m_ooe.getNoFallback())
            throw new JenaException(e);

    
        if (ms_log.isDebugEnabled())
           ms_log.debug("nextStage: fall back because of ", e);

        // The fallback runs the substituted op on a new executor forced to use Jena's engine, fed
        // by a one-binding iterator built from the outer binding. Its result is returned directly,
        // without the QueryIterCommonParent wrapping below.
        OracleOpExecutor ooe = new OracleOpExecutor(
                this.getExecContext());
        ooe.setUseJenaExecutor(true);

        QueryIterator outerIt = OracleSingleBindingIterator
                .create(outerBinding);

        return ooe.executeOp(opNew,
                outerIt);
    }       
    
    
     Object o=null;
     // Merges the outer binding into each row of the inner iterator, so callers see the outer
     // variables alongside the SQL results.
     QueryIterator qIter2 = new QueryIterCommonParent(qIter, outerBinding , getExecContext());
     return qIter2;
   }
    
    
}
