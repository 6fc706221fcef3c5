/*
 * Represents a class or property as an immutable pair of a type code and a name, with static
 * factories for named classes, roles, inverse roles and existential constructs. Equality and
 * hashing use only type and value, and equals accepts any Construct subclass, so a subclass
 * instance equals a plain Construct with the same fields.
 */
package oracle.spatial.rdf.client.ql;

/**
 * Construct.java
 * 
 * This class describes property or class information
 *
 * This class or the subclasses are used for representing 
 * class names, role names, inverse roles and existential construct.
 */
public class Construct 
{
	protected final int m_type;
	protected final String m_value;
	
	/**
	 *  Should never get called, 
	 *  useful for placeholder
	 */
	Construct()
	{
		// Type 0 matches none of the constants below, so getName gives "unknown type" for it.
		this.m_type = 0;
		this.m_value = null;
	}
	
	int getType()
	{
		return this.m_type;
	}
	
	String getValue()
	{
		return this.m_value;
	}

	
	protected Construct(int type, String value)
	{
		this.m_type = type;
		this.m_value = value;
	}
	
	static final int NAMED_CONCEPT = 1;
	static final int EXISTENTIAL_CONCEPT = 2;
	static final int ROLE = 3;	
	static final int INV_ROLE = 4;

	boolean isNamedConcept()
	{
		return m_type == NAMED_CONCEPT;
	}

	boolean isExistentialConcept()
	{
		return m_type == EXISTENTIAL_CONCEPT;
	}

	boolean isRole()
	{
		return m_type == ROLE;
	}
	
	boolean isInvRole()
	{
		return m_type == INV_ROLE;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + m_type;
		result = prime * result
				+ ((m_value == null) ? 0 : m_value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Construct) )
			return false;
		Construct other = (Construct) obj;
		if (m_type != other.m_type)
			return false;
		if (m_value == null) {
			if (other.m_value != null)
				return false;
		} else if (!m_value.equals(other.m_value))
			return false;
		return true;
	}
	
	String getName(int type)
	{
		switch (type)
		{
		case NAMED_CONCEPT: return " class ";
		case EXISTENTIAL_CONCEPT: return " existential";
		case ROLE: return " role ";
		case INV_ROLE: return " inv role ";
		}
		return "unknown type";
	}

	@Override
	public String toString() 
	{
		return "Construct [m_type=" + getName(m_type) + ", m_value="
				+ m_value + "]";
	}
	
	public static Construct createRole(String roleName)
	{
		return new Construct(ROLE, roleName);
	}
	
	/**
	 * Takes a name directly, unlike createInvRole, which flips an existing Construct.
	 */
	public static Construct createInvRoleFromNamed(String roleName)
	{
		return new Construct(INV_ROLE, roleName);
	}
	
	
	public static Construct createExistential(Construct role)
	{
		return new ExistentialConcept(role);
	}
	
	public static Construct createNamed(String cls)
	{
		return new Construct(NAMED_CONCEPT, cls);
	}

	/**
	 * Flips direction while keeping the value: an inverse role yields a role, and any other type
	 * yields an inverse role. Example: createInvRole(createInvRole(createRole("p"))) gives a role
	 * "p" equal to createRole("p").
	 */
	public static Construct createInvRole(Construct role)
	{
		if (role.m_type == INV_ROLE)
		{
			return new Construct(ROLE, role.m_value);
		}
		else
		{
			return new Construct(INV_ROLE, role.m_value);
		}	
	}



}
