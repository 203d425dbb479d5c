/*
 * Has the geolocalization proxy compute distances from one position to an array of stations, in
 * the background. The array given to the constructor goes to the proxy and comes back as the
 * result whether or not the call succeeded, so on completion the listener receives that same array
 * alongside any wrapped error.
 */
package pl.milania.bll.tasks;

import android.content.Context;
import android.os.AsyncTask;

import pl.milania.R;
import pl.milania.bll.GoogleGeolocalizationProxy;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.models.StationDescription;

public class StationsDistanceCounter extends AsyncTask<Position, Void, StationDescription[]>
{
	Context mContext;
	private IStationsDistanceCounterListener mListener;
	private StationDescription[] mCurrentStations=null;
	private OrlenMobileException mException=null; 
	
	public StationsDistanceCounter(Context context,IStationsDistanceCounterListener listener,StationDescription[] currentStations)
	{
		super();
		mCurrentStations = currentStations;
		mListener = listener;
		mContext=context;
	}
	
	@Override
	protected StationDescription[] doInBackground(Position... params)
	{
		try
		{
			
			// Only the first position is used; with none, the index error is caught here and
			// reported as a failed distance count.
			GoogleGeolocalizationProxy.getInstance().calculateStationsDistans(params[0], mCurrentStations);
		}
		catch (Exception e)
		{
			mException=new OrlenMobileException(ERRORS.FAILED_STATIONS_DISTANCE_COUNT,mContext.getString(R.string.error_message_count_distance_failed),e);
		}
		// Returned even after a failure, so the listener must check the error before relying on
		// any distances.
		return mCurrentStations;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		GoogleGeolocalizationProxy.getInstance().cancelRequest();
	}

	@Override
	protected void onPostExecute(StationDescription[] result)
	{
		super.onPostExecute(result);
		mListener.stopDistanceCalculation(result, mException);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mListener.startDistanceCalculation();
	}

}
