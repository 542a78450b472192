package ValtaZa;

final class InformationSchemaProvider2 extends DatabaseProvider
{
	private final int	length	= 24;

	/**
	 * Initializes InformationSchemaProvider.
	 */
	public InformationSchemaProvider2()
	{
		// The default owner name is the same as the database name.
		super("INFORMATION_SCHEMA", "ProviderBase", "database=INFORMATION_SCHEMA");
	}

	/**
	 * Initializes new instance of InformationSchemaProvider.
	 * 
	 * @param ownerName Owner of this provider.
	 */
	public InformationSchemaProvider2(String ownerName)
	{
		super(ownerName, "ProviderBase", "database=INFORMATION_SCHEMA");
	}

	/**
	 * Sets an integer option value. Does nothing here.
	 * 
	 * @param key Key of the option to set.
	 * @param val Value of the option.
	 */
	@Override
	public void setIntOption(String key, int val) throws Exception
	{

	}

	/**
	 * Grants specific privileges to a user. Does nothing here.
	 * 
	 * @param user User to grant the specified access to.
	 * @param priv Privileges to grant.
	 */
	@Override
	public void setPrivilege(String user, Privilege priv) throws Exception
	{
	}

	/**
	 * Checks if a user has the required privileges.
	 * 
	 * @param user User name.
	 * @param priv Privileges to check.
	 * @return True if the specified privilege is a select, show or execute
	 * privilege.
	 */
	@Override
	public boolean hasPrivilege(String user, Privilege priv) throws Exception
	{

		// These four privileges are granted to every user. setPrivilege stores nothing, so grants
		// never change this result.
		return (priv == Privilege.Select_priv || priv == Privilege.Show_db_priv
				|| priv == Privilege.Show_view_priv || priv == Privilege.Execute_priv);
	}

	/**
	 * Gets a list of available privileges.
	 * 
	 * @return An empty list.
	 */
	@Override
	public String[] getPrivileges()
	{
		// No privilege names are offered, even though hasPrivilege grants four.
		return new String[] {};
	}
}
