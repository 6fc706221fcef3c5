package oracle.spatial.rdf.client.ql;

import java.util.UUID;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * Class representing a term (variable or constant)
 * 
 */
public class Term implements Comparable<Object> {

  /**
   * compareTo orders terms by these codes first: existential, unbound, projected, then constant.
   */
  static final int EXISTENTIAL_VAR = 0;
  static final int UNBOUND_VAR = 1;

  static final int PROJ_VAR = 2;

  static final int CONST = 3;

  static SimpleLog ms_log = SimpleLog.getLog(Term.class);

  private final String m_value;

  private final int m_type;

  /**
   * @return the type (existential var, var, unbound var, constant)
   */
  public int getType() {
    return m_type;

  }

  private Term(int type, String value) {
    m_type = type;
    m_value = value;
  }

  /**
   * Creates a projected variable
   *
   * @param name
   * @return the new term
   */
  static Term createVar(String name) {
    return getInstance(Term.PROJ_VAR, name);
  }

  public String getValue() {
    return m_value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // An unbound var hashes to 31 * 1 + 1 = 32, whatever its name.
    result = prime * result + m_type;
    // unbound vars are hashed by type only
    if (m_type == Term.UNBOUND_VAR) {
      return result;
    }
    // other terms by value only, since existential and projected vars may be equal
    return m_value == null ? 0 : m_value.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof Term)) {
      return false;
    }
    Term other = (Term) obj;
    if (m_type != other.m_type) {
      // check if projvar and exist
      if (!(m_type == Term.EXISTENTIAL_VAR && other.m_type == Term.PROJ_VAR
              || m_type == Term.PROJ_VAR && other.m_type == Term.EXISTENTIAL_VAR)) {
        return false;
      }
    }
    //all unbound are equal
    if (m_type == Term.UNBOUND_VAR) {
      // Any two unbound vars are equal, so in a HashMap all of them share one key.
      return true;
    }
    if (m_value == null) {
      if (other.m_value != null) {
        return false;
      }
    } else if (!m_value.equals(other.m_value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Term [").append(m_value);
    if (m_type == Term.EXISTENTIAL_VAR) {
      sb.append(", EXIST_VAR");
    } else if (m_type == CONST) {
      sb.append(", CONST");
    } else if (m_type == UNBOUND_VAR) {
      sb.append(", UNBOUND");
    } else if (m_type == PROJ_VAR) {
      sb.append(", VAR");
    }
    return sb.append("]").toString();
  }

  /**
   * Unbound vars count as variables here too.
   */
  boolean isVariable() {
    return m_type != CONST;
  }

  public boolean isBoundVar() {
    return (m_type == PROJ_VAR || m_type == Term.EXISTENTIAL_VAR);
  }

  public boolean isConstant() {
    return (m_type == Term.CONST);
  }

  /**
   *
   * @return the constant term for rdf:type
   */
  public static Term getRdfTypeInstance() {
    // The parameter is read again on every call, so the value follows the current setting.
    String value = null;
    // TODO, pre-compute if performance improves
    if (Parameters.getInstance().useQLVID()) {
      value = "rdfvid:834132227519661324";
    } else {
      value = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
    }
    return new Term(Term.CONST, value);
  }

  /**
   *
   * @param type
   * @param value
   * @return the new term
   */
  public static Term getInstance(int type, String value) {
    return new Term(type, value);
  }

  /**
   * Constants count as bound; only UNBOUND_VAR returns false.
   */
  public boolean isBound() {
    return m_type != UNBOUND_VAR;
  }

  boolean isExistentialVar() {
    return m_type == EXISTENTIAL_VAR;
  }

  static Term generateUnboundVar() {
    // The name keeps unbound vars apart in output only; equals and hashCode ignore it.
    return getInstance(UNBOUND_VAR, "U" + UUID.randomUUID().toString());
  }

  @Override
  public int compareTo(Object o) {
    // A non-Term argument throws ClassCastException, and a null value throws NullPointerException
    // when types match.
    Term other = (Term) o;
    int typeComp = new Integer(m_type).compareTo(new Integer(other.m_type));
    return typeComp == 0 ? m_value.compareTo(other.m_value) : typeComp;
  }

  /**
   * Creates a term mapped to a projecvar
   * @param name
   * @return the new term
   */

  public static Term createProjVar(String name) {
    return new Term(PROJ_VAR, name);
  }

  /**
   * Creates a term mapped to a const
   * @param name
   * @return the new term
   */

  public static Term createConst(String name) {
    return new Term(CONST, name);
  }

}
