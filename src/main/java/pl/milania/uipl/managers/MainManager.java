/*
 * Holds one cache manager of type CAM, which getCacheManager returns as null until initManagers
 * sets it.
 */
package pl.milania.uipl.managers;

abstract class MainManager <CAM> 
{
	private CAM _cacheManager;
	
	public void initManagers(CAM aCacheManager)
	{		
		_cacheManager = aCacheManager;
	}
		
	public CAM getCacheManager()
	{
		return _cacheManager;
	}

}
