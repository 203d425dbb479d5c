/*
 * Fetches station details in the background through the web-service proxy and hands the array to a
 * listener. One position is queried alone, while several are queried as separate points or as one
 * joined polyline, depending on the download mode. Any failure, including being given no
 * positions, leaves the result null and is passed on as a wrapped error.
 */
package pl.milania.bll.tasks;

import android.content.Context;
import android.os.AsyncTask;

import pl.milania.R;
import pl.milania.bll.WebServiceProxy;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.models.StationDescription;

public class StationsDownloader extends AsyncTask<Position, Void, StationDescription[]>
{

	private IStationsDownloaderListener mListener;
	private OrlenMobileException mException = null;
	private DownloadMode mDownloadMode;
	private Context mContext;

	/**
	 * Read only when two or more positions are passed.
	 */
	public enum DownloadMode
	{
		Route, Points
	}

	public StationsDownloader(Context context, IStationsDownloaderListener listener, DownloadMode mode)
	{
		mListener = listener;
		mContext = context;
		mDownloadMode = mode;
	}

	@Override
	protected StationDescription[] doInBackground(Position... params)
	{
		StationDescription[] result = null;
		try
		{

			if (params.length == 1)
			{
				// A single position goes in the third argument with -1, and the mode is ignored.
				result = WebServiceProxy.getInstance(mContext).FindPOIDetails(null, null, Position.convertPositionToWSFormat(params[0]), -1, true);
			}
			else if (params.length > 1)
			{
				switch (mDownloadMode)
				{
					case Points:

						// Positions are passed unconverted; the proxy receives the array as given.
						result = WebServiceProxy.getInstance(mContext).FindPOIDetailsByPoints(params, null, -1, 5, true);

						break;

					case Route:

						// Builds "f0, f1, ..., fn" from the converted positions, so two positions
						// give a single separator.
						StringBuilder
								polyline=new StringBuilder(Position.convertPositionToWSFormat(params[0]));
						for (int i = 1; i < params.length; i++)
						{
							polyline.append(", ");
							polyline.append(Position.convertPositionToWSFormat(params[i]));
						}

						result = WebServiceProxy.getInstance(mContext).FindPOIDetails(polyline.toString(), null, "", 100, true);						
					break;

					// An unmatched mode leaves the result null without an error.
					default:
				}

			}
			else throw new OrlenMobileException(ERRORS.NO_COORDINATES);
			
			}
		catch (Exception e)
		{
			e.printStackTrace();
			mException = new OrlenMobileException(ERRORS.FAILED_STATION_LIST_DOWNLOADING,
					mContext.getString(R.string.error_message_station_list_downloading_failed), e);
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
	protected void onPostExecute(StationDescription[] result)
	{

		mListener.stopDownloadingStations(result, mException);
	}

	@Override
	protected void onPreExecute()
	{
		mListener.startDownloadingStations();
	}

}
