/*
 * Counts stations in the background through the web-service proxy and reports the count to a
 * listener. The number of positions picks the query: one position is counted on its own, while
 * several are counted as separate points or joined into one polyline, as the count mode says. Any
 * failure, including an empty position list, becomes a wrapped error and the count stays 0.
 */
package pl.milania.bll.tasks;

import android.content.Context;
import android.os.AsyncTask;

import pl.milania.R;
import pl.milania.bll.WebServiceProxy;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;

public class StationsCounter  extends AsyncTask<Position, Void, Integer>
{
	private CountMode mCountMode;
	private IStationsCounterListener mListener;
	private OrlenMobileException mException=null;
	private Context mContext;
	
		
	
	/**
	 * Consulted only when more than one position is given.
	 */
	public enum CountMode{Route,Points}
	

	
	public StationsCounter(Context context,IStationsCounterListener listener,CountMode mode)
	{
		mListener=listener;
		mContext=context;
		mCountMode=mode;
	}
	
	
	@Override
	protected Integer doInBackground(Position... params)
	{
		int result=0;
		try
		{
			if (params.length == 1)
			{
				// A single position goes in the third argument with 100 and true, whatever the
				// mode.
				result = WebServiceProxy.getInstance(mContext).CountPOI(null, null, Position.convertPositionToWSFormat(params[0]), 100, true);
			}
			else if (params.length > 1)
			{
				switch (mCountMode)
				{
					case Points:
						result = WebServiceProxy.getInstance(mContext).CountPOIByPoints(params, null, -1, false);
						break;

					case Route:

						// Joins the converted positions with ", ": for positions A, B, C the
						// string is fA, fB, fC, where each f is the web-service format of that
						// position.
						StringBuilder
								polyline=new StringBuilder(Position.convertPositionToWSFormat(params[0]));
						for (int i = 1; i < params.length; i++)
						{
							polyline.append(", ");
							polyline.append(Position.convertPositionToWSFormat(params[i]));
						}

						result = WebServiceProxy.getInstance(mContext).CountPOI(polyline.toString(), null, "", 100, true);						
					break;

					// An unmatched mode leaves the count at 0 with no error.
					default:
				}

			}
			else throw new OrlenMobileException(ERRORS.NO_COORDINATES);
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
			mException=new OrlenMobileException(ERRORS.STATIONS_COUNT,mContext.getString(R.string.error_message_counting_stations_failed),e);
		}
		
		return result;
	}



	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		WebServiceProxy.getInstance(mContext).cancelRequest();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		mListener.stopCoutingStations(result, mException);
	}

	@Override
	protected void onPreExecute()
	{
		mListener.startCountingStations();
	}

}
