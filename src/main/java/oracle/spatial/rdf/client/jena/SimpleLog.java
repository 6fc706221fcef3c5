/*
 * Wraps an SLF4J logger. When a system property turns console mode on, it writes level-filtered
 * lines to a shared file instead, or to one file per thread. getLog reads the properties and
 * connects each new instance to the static shared writer, level and start time. Each logging
 * method then either checks the instance level and formats a console line, or passes the message
 * to SLF4J at the matching level, with fatal going to error. Console writes flush after every
 * message, and any write failure is swallowed so logging does not throw I/O errors into the
 * caller.
 */
package oracle.spatial.rdf.client.jena;

import java.io.FileWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleLog {
	
	/**
	 * A console message is written when the instance level is at least the method's constant, so
	 * higher numbers let more through. At the default 3, fatal, error and info pass, while warn
	 * (4) and debug (5) are dropped.
	 */
	static final private int LEVEL_FATAL=1;
	static final private int LEVEL_ERROR=2;
	static final private int LEVEL_INFO=3;
	static final private int LEVEL_WARN=4;
	static final private int LEVEL_DEBUG=5;
	
	/**
	 * Shared by every console-mode instance. It stays null until a console-mode getLog opens it;
	 * if opening fails, each later console-mode getLog tries again.
	 */
	static private Writer ms_writerGlobalConsole=null;
	/**
	 * Set just before each attempt to open the shared writer. Console timestamps are milliseconds
	 * counted from this value.
	 */
	static private long ms_lOpStartTime=0;
	/**
	 * Read from a property only when the shared writer is being opened. A missing or non-numeric
	 * value keeps the previous level, which starts at 3.
	 */
	static private int ms_iLevel = LEVEL_INFO;
	/**
	 * Overwritten by every console-mode getLog call. Per-thread files use the latest path, while
	 * the shared writer keeps the path it was opened with.
	 */
	static private String ms_szConsoleFile=null;
	
	/**
	 * The map exists only when per-thread mode is on. getFW is reached only from that branch, so
	 * the map is never read while it is null.
	 */
	static private boolean ms_bThreadedConsoleModel = false;
	static Map<String, FileWriter> ms_consoleFiles = null;
	
	static {
		// Only "true", in any case, turns per-thread files on; an absent property or any other
		// value leaves them off.
		String szThreadedModel = System.getProperty("oracle.spatial.rdf.client.jena.threadedConsoleFile");
		
		try {
			ms_bThreadedConsoleModel = "true".equalsIgnoreCase(szThreadedModel);
		} catch (Throwable t) {
		}
		
		if (ms_bThreadedConsoleModel) {
			ms_consoleFiles = Collections.synchronizedMap(new HashMap<String, FileWriter>());
		}
	}
	
	/**
	 * When on, the thread id is added only to lines that go to the shared writer through the
	 * single-message path.
	 */
	private static boolean ms_bThreadIdInConsoleFile = false;
	static {
		String szThreadId =  System.getProperty("oracle.spatial.rdf.client.jena.threadIdInConsoleFile");
		
		try {
			ms_bThreadIdInConsoleFile = "true".equalsIgnoreCase(szThreadId);
		} catch (Throwable t) {
		}
		
	}
	
    /**
     * Synchronized so that two classes loading at once cannot both open the shared writer.
     * Properties are read on every call, so instances built before a property change keep the mode
     * they were given.
     */
    public static synchronized SimpleLog getLog(Class clazz) {
        Logger   log = LoggerFactory.getLogger(clazz);
        
        SimpleLog simpleLog = new SimpleLog(log);

        String szVal = System.getProperty("oracle.spatial.rdf.client.jena.inConsole"); 
        
        if ("true".equalsIgnoreCase(szVal)) {
        	simpleLog.setInConsoleMode(true);
        	
        	ms_szConsoleFile = System.getProperty("oracle.spatial.rdf.client.jena.consoleFile");
        	
            // A blank or absent console-file property falls back to a fixed default path.
            if (ms_szConsoleFile==null || ms_szConsoleFile.trim().length()<=0) {
                ms_szConsoleFile = "/tmp/semconsole.output";
            }
            
            // The short class name is set only in console mode, which is the only mode in which
            // consoleOutput formats lines with it.
            simpleLog.setClassName(clazz.getName());
            
            if (ms_writerGlobalConsole==null) {
            	ms_lOpStartTime = System.currentTimeMillis();
            	
            	try {
            		try {
            			ms_iLevel = Integer.parseInt(System.getProperty("oracle.spatial.rdf.client.jena.consoleLogLevel"));
            		} catch (Throwable t) {
            		}
                    // FileWriter without an append flag truncates any existing file at this path.
                    ms_writerGlobalConsole = new FileWriter(ms_szConsoleFile);
            	} catch (Throwable t1) {                	
            	}
            }
            
            // These values are copied into the instance, so its level is fixed when it is created.
            // A null writer here means console lines are silently dropped.
            simpleLog.setConsoleWriter(ms_writerGlobalConsole);
            simpleLog.setConsoleLogLevel(ms_iLevel);
        }
        else {
        	simpleLog.setInConsoleMode(false);
        }
        
        return simpleLog;
    }

    private Logger   ms_log = null;    

    private SimpleLog(Logger log) {
        ms_log = log;
    }

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void info(Object mesg1, Object mesg2) {
        // StringBuffer.append writes "null" for a null part, so info("rows: ", 42) logs "rows:
        // 42".
        info(new StringBuffer().append(mesg1).append(mesg2).toString());
    }

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void info(Object mesg) {
    	// mesg.toString() is called on both branches, so the message must not be null. Console
    	// mode never reaches SLF4J.
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_INFO) {
    			consoleOutput(mesg.toString());
    		}
    	} else {
    		ms_log.info(mesg.toString());
    	}
    }
    
    public void info(Object mesg, Throwable t) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_INFO) {
    			// In console mode the throwable is reduced to its toString text, with no stack
    			// trace, and it must not be null. The SLF4J branch receives the full throwable.
    			consoleOutput(mesg.toString(), t.toString());
    		}
    		return;
    	}
    	
        ms_log.info(mesg.toString(), t);
    }
    

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public boolean isInfoEnabled() {
    	// In console mode the answer comes from the instance level alone, not from the SLF4J
    	// configuration.
    	if (m_bInConsoleMode) {
    		return (m_iConsoleLogLevel>=LEVEL_INFO);
    	}
    	
        return ms_log.isInfoEnabled();
    }    



    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void warn(Object mesg1, Object mesg2) {
        warn(new StringBuffer().append(mesg1).append(mesg2).toString());
    }
    
    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void warn(Object mesg) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_WARN) {
    			consoleOutput(mesg.toString());
    		}
    		return;
    	}
    	
        ms_log.warn(mesg.toString());
    }
    
    public void warn(Object mesg, Throwable t) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_WARN) {
    			consoleOutput(mesg.toString(), t.toString());
    		}
    		return;
    	}
    	
        ms_log.warn(mesg.toString(), t);
    }    

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public boolean isWarnEnabled() {
    	if (m_bInConsoleMode) {
    		return (m_iConsoleLogLevel>=LEVEL_WARN);
    	}
    	
        return ms_log.isWarnEnabled();
    }



    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void debug(Object mesg1, Object mesg2) {
        debug(new StringBuffer().append(mesg1).append(mesg2).toString());
    }
    
    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void debug(Object mesg) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_DEBUG) {
    			consoleOutput(mesg.toString());
    		}
    		return;
    	}
    	
        ms_log.debug(mesg.toString());
    }
    
    public void debug(Object mesg, Throwable t) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_DEBUG) {
    			consoleOutput(mesg.toString(), t.toString());
    		}
    		return;
    	}
    	
        ms_log.debug(mesg.toString(), t);
    }    

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public boolean isDebugEnabled() {
    	if (m_bInConsoleMode) {
    		return (m_iConsoleLogLevel>=LEVEL_DEBUG);
    	}
    	
        return ms_log.isDebugEnabled();
    }



    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void fatal(Object mesg) {
    	// FATAL is 1, the lowest constant, so any level of 1 or more prints it, while a level of 0
    	// or below suppresses every console message.
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_FATAL) {
    			consoleOutput(mesg.toString());
    		}
    		return;
    	}
    	
        // SLF4J has no fatal level, so fatal messages are logged as errors.
        ms_log.error(mesg.toString());
    }
    
    public void fatal(Object mesg, Throwable t) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_FATAL) {
    			consoleOutput(mesg.toString(), t.toString());
    		}
    		return;
    	}
    	
        ms_log.error(mesg.toString(), t);
    }    

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public boolean isFatalEnabled() {
    	if (m_bInConsoleMode) {
    		return (m_iConsoleLogLevel>=LEVEL_FATAL);
    	}
    	
         // Matches the mapping in fatal: the check uses the error level.
         return ms_log.isErrorEnabled();
    }



    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public void error(Object mesg) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_ERROR) {
    			consoleOutput(mesg.toString());
    		}
    		return;
    	}
    	
        ms_log.error(mesg.toString());
    }
    
    public void error(Object mesg, Throwable t) {
    	if (m_bInConsoleMode) {
    		if (m_iConsoleLogLevel>=LEVEL_ERROR) {
    			consoleOutput(mesg.toString(), t.toString());
    		}
    		return;
    	}
    	
        ms_log.error(mesg.toString(), t);
    }    

    /**
     * Delegates to the wrapped <code>Log</code>.
     */
    public boolean isErrorEnabled() {
    	if (m_bInConsoleMode) {
    		return (m_iConsoleLogLevel>=LEVEL_ERROR);
    	}
    	
        return  ms_log.isErrorEnabled();
    }
    
    private boolean m_bInConsoleMode = false;
    /**
     * Replaced by getLog for console-mode instances. Its default of 3 matches the starting value
     * of ms_iLevel.
     */
    private int m_iConsoleLogLevel = LEVEL_INFO;
    
    
    void setConsoleLogLevel(int i_iLevel) {
    	m_iConsoleLogLevel = i_iLevel;
    }
    
    void setInConsoleMode(boolean iConsoleMode) {
    	m_bInConsoleMode = iConsoleMode;
    }
    
    void setConsoleWriter(Writer i_writerConsole) {
        this.m_writerConsole = i_writerConsole;
    }
    
    /**
     * Synchronizing on the map makes the check-then-create step atomic, so each thread key opens
     * one file, which is then reused. A failure to open throws to the caller, which drops that
     * message.
     */
    private FileWriter getFW(String i_szThread) throws Exception {
    	
    	synchronized (ms_consoleFiles) {
    	FileWriter fw = ms_consoleFiles.get(i_szThread);
    	
    	if (fw!=null) {
    		return fw;
    	}
    	
    	// The per-thread file name is the shared path, then "_", then the thread's toString text.
    	fw = new FileWriter(ms_szConsoleFile+"_"+i_szThread);
    	ms_consoleFiles.put(i_szThread, fw);
    	
    	return fw;
    	}
    }
    
    private void consoleOutput(String i_szText) {
    	// A null shared writer drops the message even in per-thread mode, although the text would
    	// go to a per-thread file.
    	if (m_writerConsole != null) {
    		
    		if (ms_bThreadedConsoleModel) {
    			
            	Thread thread = Thread.currentThread ();
            	// Thread.toString gives the name, priority and group but not the id, so threads
            	// with the same text write to the same file.
            	String szThread = thread.toString ();
            	
            	if (szThread==null) {
            		szThread="_empty_thread_";
            	}
            	
            	try {
            		FileWriter fw = getFW(szThread);
            		fw.write("\nconsole> [");
            		fw.write(m_szClsName);
            		fw.write(" ");
            		// If the shared writer was opened at time T and this runs at T+250, the line
            		// reads "console> [Foo 250ms ] text" after a newline.
            		fw.write(Long.toString((System.currentTimeMillis() - ms_lOpStartTime)));
            		fw.write("ms ] ");
            		fw.write(i_szText);
            		
            		fw.flush();
            		
            	} catch (Throwable e) {            		
            	}
            	            	
    		} else {
                try {
                    m_writerConsole.write("\nconsole> [");
                    m_writerConsole.write(m_szClsName);
                    m_writerConsole.write(" ");
                    m_writerConsole.write(Long.toString((System.currentTimeMillis() - ms_lOpStartTime)));
                    m_writerConsole.write("ms ] ");
                    m_writerConsole.write(i_szText);
                    
                    if (ms_bThreadIdInConsoleFile) {
                    	m_writerConsole.write(" {Thread id: "+Thread.currentThread().getId()+"}");
                    }
                    
                    // Flushing after each message keeps the file current if the process stops
                    // suddenly.
                    m_writerConsole.flush();
                    
                } catch (Throwable e) {
                    //ignore
                }    			
    		}
    	}
    }
    
    private String   m_szClsName = null;
    
    private void     setClassName(String i_szClassName) {
        // "a.b.Foo" becomes "Foo". A name with no dot gives lastIndexOf -1, so the substring
        // starts at 0 and keeps the whole name.
        m_szClsName = i_szClassName.substring(i_szClassName.lastIndexOf(".")+1);
    }    
    
    private Writer   m_writerConsole = null;
    
    /**
     * Writes to the shared writer even in per-thread mode. The exception text follows the message
     * with no separator, and no thread id is added.
     */
    private void consoleOutput(String i_szText, String i_szExceptionText) {

    	if (m_writerConsole != null) {
                try {
                    m_writerConsole.write("\nconsole> [");
                    m_writerConsole.write(m_szClsName);
                    m_writerConsole.write(" ");
                    m_writerConsole.write(Long.toString((System.currentTimeMillis() - ms_lOpStartTime)));
                    m_writerConsole.write("ms ] ");
                    m_writerConsole.write(i_szText);
                    m_writerConsole.write(i_szExceptionText);
                    
                    m_writerConsole.flush();
                    
                } catch (Throwable e) {
                    //ignore
                }    			
    		}    	
    }
    
}
