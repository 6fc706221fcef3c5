package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * Class contains simplified ontology information
 * as a list of subclasses of each class and subproperties of each property.
 *
 */
public class TBox {

  /**
   * Returns the direct sub constructs
   *
   * @param construct Construct to get direct sub ones
   * @return List of direct sub constructs
   */
  List<Construct> getDirectSubConstructs(Construct construct) {
    List<Construct> retList = new ArrayList<Construct>();
    // role to inverse role
    if(construct.isRole() || construct.isInvRole()){
      // getInvRoles always adds the inverse of the construct itself, so this list includes the
      // inverse of that inverse.
      List<Construct> invRoles = getInvOfInvRoles(construct);
      for(Construct role:invRoles){
        retList.add(role);
      }
    }
    // getSubConcepts and getSubRoles include their argument, so a concept or role always appears
    // in its own result. Because this is a list, the same construct can appear more than once.
    if (construct.isNamedConcept() || construct.isExistentialConcept()) {
      if (construct.isExistentialConcept()) {
        Construct role = ((ExistentialConcept) construct).getRole();
        for (Construct subRole : getSubRoles(role)) {
          Construct subExistConcept = Construct.createExistential(subRole);
          retList.add(subExistConcept);
        }
      }
      for(Construct sub:getSubConcepts(construct)){
        retList.add(sub);
      }
    }
    /* NAMED property/role or the inverse of the property*/
    if (construct.isRole() || construct.isInvRole()) {
      for(Construct role:getSubRoles(construct)){
        retList.add(role);
      }
    }
    return retList;
  }
  /**
   * @param bc
   * @return the inverses of the inverse roles of bc
   */
  private List<Construct> getInvOfInvRoles(Construct bc) {
    List<Construct> retList = new ArrayList<Construct>();
    Set<Construct> invRoles = getInvRoles(bc);
    if(invRoles!=null){
      for(Construct role:invRoles){
        retList.add(Construct.createInvRole(role));
      }
    }
    return retList;
  }

  /**
   * insert the pair ca and cb in the subconcept map
   * @param ca subconcept
   * @param cb superconcept
   */
  public void insertInSubConceptMap(Construct ca, Construct cb) {
    // Keyed by the superconcept: the map goes from cb to the set of its subconcepts.
    Set<Construct> subConcepts = m_subConceptMap.get(cb);
    if (subConcepts == null) {
      subConcepts = new HashSet<Construct>();
    }
    subConcepts.add(ca);
    m_subConceptMap.put(cb, subConcepts);
  }

  /**
   * insert ca and cb to its inverse
   * @param ca
   * @param cb
   */
  public void insertInRoleInverseMap(Construct ca, Construct cb) {
    Set<Construct> invRoles = m_invRoleMap.get(cb);
    if (invRoles == null) {
      invRoles = new HashSet<Construct>();
    }
    invRoles.add(ca);
    m_invRoleMap.put(cb, invRoles);
    // put also inverse
    Construct caInv = Construct.createInvRole(ca);
    Construct cbInv = Construct.createInvRole(cb);
    invRoles = m_invRoleMap.get(cbInv);
    if (invRoles == null) {
      invRoles = new HashSet<Construct>();
    }
    invRoles.add(caInv);
    m_invRoleMap.put(cbInv, invRoles);
  }

  /**
   * Materializes the sub property map
   * 1.materializes the direct sub, inverse of sub and sub of inverse
   * 2.materialize the inverse direct sub and sub of inverse of inverse sub
   */
  void materializeInvSubDirectSubProps() {
    ms_log.debug("materializeInvSubDirectSubProps: start");
    // first get direct subproperty, inverse of subproperty and subproperty of inverse
    Map<Construct, Set<Construct>> newSubRoleMap = new HashMap<Construct, Set<Construct>>();
    for (Construct role : getSubRoleMap().keySet()) {
      Set<Construct> directSubs = materializeHelper(role);
      newSubRoleMap.put(role, directSubs);
    }
    m_subRoleMap = newSubRoleMap;
    // This pass writes into the live map, so later keys may see entries already materialized. A
    // key present in both maps gets its entry replaced.
    for (Construct role : getInvRoleMap().keySet()) {
      Set<Construct> directSubs = materializeHelper(role);
      getSubRoleMap().put(role, directSubs);
    }
    ms_log.debug("materializeInvSubDirectSubProps: done");
  }

  /**
   * Adds to a set all the inverse and direct subroles of the input role
   * @param role
   * @return the set of subroles and their inverses
   */
  private Set<Construct> materializeHelper(Construct role) {
    Set<Construct> directSubs = new HashSet<Construct>();
    // When role has an entry, the stored set is returned, so role is added to the map's own entry
    // too.
    Set<Construct> subRoles = getSubRoles(role);
    for (Construct sub : subRoles) {
      directSubs.add(sub);
      // sub of inverse
      Set<Construct> invRoles = getInvRoles(sub);
      for (Construct invSub : invRoles) {
        // getInvRoles always contains inv(sub), so inv(inv(sub)) is added for every sub.
        directSubs.add(Construct.createInvRole(invSub));
      }
    }
    return directSubs;
  }

  /**
   * insert ca and cb to the sub role map
   * @param ca
   * @param cb
   */
  public void insertInSubRoleMap(Construct ca, Construct cb) {
    Set<Construct> subRoles = m_subRoleMap.get(cb);
    if (subRoles == null) {
      subRoles = new HashSet<Construct>();
    }
    subRoles.add(ca);
    m_subRoleMap.put(cb, subRoles);
    // put also inverse
    Construct caInv = Construct.createInvRole(ca);
    Construct cbInv = Construct.createInvRole(cb);
    subRoles = m_subRoleMap.get(cbInv);
    if (subRoles == null) {
      subRoles = new HashSet<Construct>();
    }
    subRoles.add(caInv);
    m_subRoleMap.put(cbInv, subRoles);

  }

  /**
   * add QSVF expression
   * @param ca
   * @param prop
   * @param val
   */
  public void addQSVF(Construct ca, String prop, String val) {
    /*  second triple */
    // get the aux role
    String auxProp = getAuxRole(prop, val);
    // The encoding for prop p, value C and aux role a is: ca subClassOf exists a, a subPropertyOf
    // p, and exists inv(a) subClassOf C.
    Construct cb = Construct.createExistential(Construct.createRole(auxProp));
    insertInSubConceptMap(ca, cb);

    // aux role sub-property of property
    Construct ra = Construct.createRole(auxProp);
    Construct rb = Construct.createRole(prop);
    insertInSubRoleMap(ra, rb);
    // third triple
    ca = Construct.createExistential(Construct.createInvRoleFromNamed(auxProp));
    cb = Construct.createNamed(val);
    insertInSubConceptMap(ca, cb);
  }

  /**
   * @param prop
   * @param cls
   * @return the aux role for the property and class, created if missing
   */
  private String getAuxRole(String prop, String cls) {
    //compute aux role for conjunction
    Map<String, String> inner = m_mapAuxRoles.get(prop);
    if (inner != null) {
      String role = inner.get(cls);
      if (role != null) {
        return "<http://" + role + ">";
      }
    }
    // inner does not contains the aux role 
    String role = UUID.randomUUID().toString();
    if (inner == null) {
      inner = new HashMap<String, String>();
    }
    inner.put(cls, role);
    m_mapAuxRoles.put(prop, inner);
    String auxRole = "<http://" + role + ">";
    // The set holds wrapped names, in the same form getAuxRoles returns.
    m_setAuxRoles.add(auxRole);
    return auxRole;
  }

  Map<String, Map<String, String>> m_mapAuxRoles = new HashMap<String, Map<String, String>>();
  Set<String> m_setAuxRoles = new HashSet<String>();
  /*
   * Map from each concept and related concepts
   */
  Map<Construct, Set<Construct>> m_subConceptMap = new HashMap<Construct, Set<Construct>>();
  /*
   * Map from each property and related properties
   */
  Map<Construct, Set<Construct>> m_subRoleMap = new HashMap<Construct, Set<Construct>>();
  /*
   * Map from each property and inverse
   */
  Map<Construct, Set<Construct>> m_invRoleMap = new HashMap<Construct, Set<Construct>>();
  static SimpleLog ms_log = SimpleLog.getLog(TBox.class);

  /**
   * @return the m_subConceptMap
   */
  public Map<Construct, Set<Construct>> getSubConceptMap() {
    // The getters return the live maps, so callers' changes modify this TBox.
    return m_subConceptMap;
  }

  /**
   * @return the m_subRoleMap
   */
  public Map<Construct, Set<Construct>> getSubRoleMap() {
    return m_subRoleMap;
  }

  /**
   * @return the m_invRoleMap
   */
  public Map<Construct, Set<Construct>> getInvRoleMap() {
    return m_invRoleMap;
  }

  /**
   * @return the m_setAuxRoles
   */
  Set<String> getSetAuxRoles() {
    return m_setAuxRoles;
  }

  /**
   *
   * @param role
   * @return the set of inverted properties for a certain property
   * EXAMPLE: "inverseOf(a,a-)" -> {a-}
   */
  public Set<Construct> getInvRoles(Construct role) {
    // When role has an entry, the stored set itself gets the inverse added; the result is never
    // null or empty.
    Set<Construct> ret = m_invRoleMap.get(role);
    if (ret == null) {
      ret = new HashSet<Construct>();
    }
    // include the inverse of the role itself
    ret.add(Construct.createInvRole(role));
    return ret;
  }

  /**
   *
   * @param role
   * @return the list of subProperties for a certain property
   * EXAMPLE: "subPropertyOf(b,a)" -> {b}
   */
  public Set<Construct> getSubRoles(Construct role) {
    // This returns the stored set when present, so adding role here also modifies the map.
    Set<Construct> ret = m_subRoleMap.get(role);
    if (ret == null) {
      ret = new HashSet<Construct>();
    }
    // include itself
    ret.add(role);
    return ret;
  }

  /**
   *
   * @param concept
   * @return the list of subClasses for a certain class
   * EXAMPLE: "subClassOf(b,a)" -> {b}
   */
  Set<Construct> getSubConcepts(Construct concept) {
    Set<Construct> ret = m_subConceptMap.get(concept);
    if (ret == null) {
      ret = new HashSet<Construct>();
    }
    // include itself
    ret.add(concept);
    return ret;
  }

  /**
   * @param classValue
   * @return the set of aux roles fo a certain conjunction
   */
  Set<String> getAuxRoles(Construct classValue) {
    Set<String> ret = new HashSet<String>();
    // The class value is matched under every property, so aux roles from several properties can be
    // returned.
    for (Map<String, String> inner : m_mapAuxRoles.values()) {
      if (inner != null) {
        String role = inner.get(classValue.getValue());
        if (role != null) {
          ret.add("<http://" + role + ">");
        }
      }
    }
    return ret;
  }

  /**
   * @return the concepts that have sub concepts
   */
  List<Construct> getSupClasses() {
    List<Construct> ret = new ArrayList<Construct>();
    for (Construct bc : m_subConceptMap.keySet()) {
      ret.add(bc);
    }
    return ret;
  }

  /**
   * @return the roles that have sub roles or inverse roles
   */
  List<Construct> getSuperAndInverseProperties() {
    List<Construct> ret = new ArrayList<Construct>();
    for (Construct bc : m_subRoleMap.keySet()) {
      ret.add(bc);
    }
    // A role that is a key in both maps is listed twice.
    for (Construct bc : m_invRoleMap.keySet()) {
      ret.add(bc);
    }
    return ret;
  }
}
