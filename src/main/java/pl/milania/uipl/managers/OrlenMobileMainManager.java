/*
 * Keeps a single shared manager whose cache manager is fixed on first initialisation.
 */
package pl.milania.uipl.managers;

public class OrlenMobileMainManager extends MainManager<ICacheManager>
{
	private OrlenMobileMainManager(){}

	private static OrlenMobileMainManager _instance;
	
	/**
	 * Only the first call's argument is kept; later calls return the existing instance and ignore
	 * aCacheManager.
	 */
	public static synchronized OrlenMobileMainManager init(ICacheManager aCacheManager)
	{
		if (_instance == null)
		{
			_instance = new OrlenMobileMainManager();

			_instance.initManagers(aCacheManager);
		}
		
		return _instance;
	}
}
