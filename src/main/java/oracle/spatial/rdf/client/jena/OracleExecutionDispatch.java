/*
 * Runs a SPARQL algebra Op through a visitor. exec pushes the input iterator, op.visit calls the
 * visit method for the Op's type, that method pops the input, passes it with the Op to the
 * matching OracleOpExecutor.execute overload and pushes the result, and exec pops that result and
 * returns it. The stack carries input and output across the visit, since visit methods take and
 * return nothing. Sub-ops are not visited here: each execute call receives the whole Op.
 */
package oracle.spatial.rdf.client.jena;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitor;
import org.apache.jena.sparql.algebra.op.*;
import org.apache.jena.sparql.engine.QueryIterator;

/**
 * Hands each Op to the matching execute method of an OracleOpExecutor.
 */
class OracleExecutionDispatch implements OpVisitor
{
  /**
   * Because stack.pop() is evaluated as the argument, before execute runs, a call to exec on this
   * dispatcher made from inside execute pushes and pops above the outer levels and leaves the
   * stack as it found it.
   */
  private final Deque<QueryIterator> stack = new ArrayDeque<QueryIterator>();
  private final OracleOpExecutor opExecutor;

  OracleExecutionDispatch(OracleOpExecutor opExecutor)
  {
    this.opExecutor = opExecutor;
  }

  /**
   * Every visit method pops one iterator and pushes one, so after op.visit the stack is back at
   * its depth before exec plus the result. ArrayDeque rejects null, so a null input, or a null
   * returned by execute, throws NullPointerException at the push.
   */
  QueryIterator exec(Op op, QueryIterator input)
  {
    stack.push(input);
    op.visit(this);
    return stack.pop();
  }

  private void push(QueryIterator qIter) { stack.push(qIter); }
  /**
   * Each Op type needs its own visit method because the execute overload is chosen by the static
   * type of op. If execute throws, the input is already popped and nothing is pushed, so the stack
   * is left at its depth before exec.
   */
  public void visit(OpBGP op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpQuadPattern op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpQuadBlock op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpTriple op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpQuad op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpPath op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpProcedure op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpPropFunc op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpJoin op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpSequence op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpDisjunction op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpLeftJoin op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpConditional op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpMinus op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpDiff op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpUnion op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpFilter op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpGraph op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpService op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpDatasetNames op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpTable op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpExt op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpNull op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpLabel op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpAssign op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpExtend op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpList op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpOrder op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpProject op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpDistinct op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpReduced op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpSlice op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpGroup op) { push(opExecutor.execute(op, stack.pop())); }

  public void visit(OpTopN op) { push(opExecutor.execute(op, stack.pop())); }
}
