/*
 * Accumulates per-name call counts and total elapsed milliseconds: addTimer records a start time,
 * endTimer adds the time since that start, and print reports count, total and average. Every
 * method returns at once when Parameters turns timing off.
 */
package oracle.spatial.rdf.client.cache;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.rdf.client.jena.Parameters;

class Timers {
	HashMap<String, Long> m_numCalled = new HashMap<String, Long>();
	HashMap<String, Long> m_totalTime = new HashMap<String, Long>();

	/**
	 * Holds one start per name, so a second addTimer for a name before its endTimer replaces the
	 * first start.
	 */
	HashMap<String, Long> m_startTime = new HashMap<String, Long>();

	void addTimer(String name) {
		
		if(!Parameters.getInstance().useTimer()){
			return;
		}
		
		m_startTime.put(name, System.currentTimeMillis());
	}

	/**
	 * Precondition: addTimer must have run for this name first, otherwise unboxing the missing
	 * start throws NullPointerException.
	 */
	void endTimer(String name) {
		if(!Parameters.getInstance().useTimer()){
			return;
		}
		
		long timeSpent = System.currentTimeMillis() - m_startTime.get(name);
		if (m_numCalled.get(name) == null) {
			m_numCalled.put(name, 1l);
			m_totalTime.put(name, timeSpent);
		} else {
			m_numCalled.put(name, m_numCalled.get(name) + 1l);
			m_totalTime.put(name, m_totalTime.get(name) + timeSpent);
		}
	}

	void print(PrintWriter pw) {
		if(!Parameters.getInstance().useTimer()){
			return;
		}
		
		pw.println("---Timers output---");
		for (Map.Entry<String, Long> e : m_numCalled.entrySet()) {
			pw.print("entry: " + e.getKey());
			pw.print(" numCalled: " + e.getValue());
			pw.print(" totalTime: " + m_totalTime.get(e.getKey()));
			// Example: 3 calls totalling 30 ms print an average of 10.0.
			pw.print(" avgTime: " + ((double) m_totalTime.get(e.getKey()))
					/ e.getValue());
			pw.println();
		}
		pw.println("-------------------");
	}
}
