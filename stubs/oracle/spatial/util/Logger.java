/* Stand-in for the logger of Oracle's spatial network library: takes the global level it is given. */
package oracle.spatial.util;

public class Logger {
  public static void setGlobalLevel(int level) {
  }
}
