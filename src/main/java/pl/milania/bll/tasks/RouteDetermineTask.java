/*
 * Runs a route lookup off the UI thread through the shared geolocalization proxy and reports back
 * through a listener. onPreExecute signals the start, doInBackground passes every given position
 * to the proxy, and onPostExecute hands over the route with any error captured in the background.
 */
package pl.milania.bll.tasks;

import android.content.Context;
import android.os.AsyncTask;

import pl.milania.R;
import pl.milania.bll.GoogleGeolocalizationProxy;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;

public class RouteDetermineTask extends AsyncTask<Position, Void, Position[]>
{

	/**
	 * Set only by doInBackground when the proxy call throws, in which case the route passed to the
	 * listener is null; an AsyncTask runs once, so this field never carries over between runs.
	 */
	private OrlenMobileException mException = null;
	IRouteDetermineListener mlistener = null;
	Context mContext;
	
	public RouteDetermineTask(Context context,IRouteDetermineListener listener)
	{
		super();
		mlistener = listener;
		mContext = context;
	}
	@Override
	protected Position[] doInBackground(Position... params)
	{
		Position[] result=null;
		try
		{

			result = GoogleGeolocalizationProxy.getInstance().determineRoute(params);
		}
		catch (Exception e)
		{
			mException=new OrlenMobileException(ERRORS.FAILED_ROUTE_DETERMINE,mContext.getString(R.string.error_message_route_determine_failed),e);
			e.printStackTrace();
			
		}
		return result;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		// Also aborts the proxy's pending request; AsyncTask skips onPostExecute after a cancel,
		// so the listener gets no stop call.
		GoogleGeolocalizationProxy.getInstance().cancelRequest();
	}
	
	@Override
	protected void onPostExecute(Position[] result)
	{
		super.onPostExecute(result);
		mlistener.stopDetermineRoute(result, mException);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mlistener.startDetermineRoute();
	}

}
