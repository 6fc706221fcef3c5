/* Stand-in for classmexer's MemoryUtil (not on Maven Central): deep sizes measured by jol-core. */
package com.javamex.classmexer;

import org.openjdk.jol.info.GraphLayout;

public class MemoryUtil {

  public static long deepMemoryUsageOf(Object obj) {
    return obj == null ? 0 : GraphLayout.parseInstance(obj).totalSize();
  }

  /** Which references are followed; ALL (every field) is what jol-core measures. */
  public enum VisibilityFilter { ALL }

  public static long deepMemoryUsageOf(Object obj, VisibilityFilter filter) {
    return deepMemoryUsageOf(obj);
  }
}
