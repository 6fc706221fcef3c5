/* Stand-in for the Oracle JDBC driver's oracle.sql.DATE: a date and time of day, held as a java.sql.Time. */
package oracle.sql;

import java.sql.Time;
import java.sql.Timestamp;

public class DATE {
  private final Time time;

  public DATE(Time time) {
    this.time = time;
  }

  public Time timeValue() {
    return time;
  }

  public String stringValue() {
    return new Timestamp(time.getTime()).toString();
  }
}
