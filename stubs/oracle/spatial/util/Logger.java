/* Stand-in for the logger of Oracle's spatial network library: keeps the global level it is given. */
package oracle.spatial.util;

public class Logger {
  private static volatile int globalLevel;

  public static void setGlobalLevel(int level) {
    globalLevel = level;
  }
}
