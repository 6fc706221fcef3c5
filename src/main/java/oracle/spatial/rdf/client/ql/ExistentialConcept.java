package oracle.spatial.rdf.client.ql;

/**
 * Existential concept of the form
 * Ex(r) 
 * represents existentially quantified role r (i.e. there must be an individual for which r holds)
 */
class ExistentialConcept extends Construct {

    private final Construct m_role;

    ExistentialConcept(Construct role) {
        // The value is null. Equality and hashing depend only on the type and the role.
        super(2, null);        
        this.m_role = role;
    }

    Construct getRole() {
        return m_role;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the same fields as equals, type and role, so the concept works as a key in
        // the sub-concept map lookup.
        result = prime * result + getType();
        result = prime * result + ((m_role == null) ? 0 : m_role.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because this is an instanceof check, a subclass instance with the same type and role
        // compares equal.
        if (!(obj instanceof ExistentialConcept))
            return false;
        ExistentialConcept other = (ExistentialConcept) obj;
        if (m_type != other.m_type)
            return false;
        if (m_role == null) {
            if (other.m_role != null)
                return false;
        } else if (!m_role.equals(other.m_role))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.spatial.rdf.client.ql.Construct#toString()
     */
    @Override
    public String toString() {
        return "ExistentialConcept [role=" + m_role + "]";
    }

}
