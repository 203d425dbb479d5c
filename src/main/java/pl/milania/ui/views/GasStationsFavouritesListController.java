package pl.milania.ui.views;

import pl.milania.common.Position;
import pl.milania.common.helpers.ICustomLocationListener;

/**
 * Calls mLocationManager.requestNetworkLocationUpdates() in place of requestLocationUpdates and
 * never shows the no-GPS notice. Results still go to the listener or the view.
 */
public class GasStationsFavouritesListController extends GasStationsBaseListController
{
	
	@Override
	public void getCurrentLocation(ICustomLocationListener listener)
	{
		mListener = listener;
		mState = State.Location;
		mView.startGettingLocation();
		
		mLocationManager.requestNetworkLocationUpdates();
	}
	
	@Override
	public void localizationComplete(Position position) {
	
		mState = State.Undefined;
		if (mListener != null) {
			mView.dismissWaitDialog();
			mListener.localizationComplete(position);
			mListener = null;
		} else
			mView.localizationComplete(position);

	}


}
