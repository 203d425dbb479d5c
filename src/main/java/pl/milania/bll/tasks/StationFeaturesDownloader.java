/*
 * Downloads the station feature set in the background through the web-service proxy, obtained with
 * the application instance rather than a passed context. The listener hears the start in
 * onPreExecute and receives the set, or null plus the wrapped error, in onPostExecute.
 */
package pl.milania.bll.tasks;

import android.os.AsyncTask;

import pl.milania.OrlenMobileApplication;
import pl.milania.bll.WebServiceProxy;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.models.FeatureSet;

public class StationFeaturesDownloader extends AsyncTask<Void, Void, FeatureSet>
{

    private IStationFeaturesDownloaderListener mListener;
    private OrlenMobileException mException = null;

    public StationFeaturesDownloader(IStationFeaturesDownloaderListener listener)
    {
	mListener = listener;
    }

    @Override
    protected FeatureSet doInBackground(Void... params)
    {

	FeatureSet res=null;
	try
	{
	     res=WebServiceProxy.getInstance(OrlenMobileApplication.getInstance()).getFeatures();

	} catch (Exception e)
	{
	    e.printStackTrace();
	    // The failure is kept instead of rethrown so onPostExecute can hand it to the listener
	    // beside a null result.
	    mException = new OrlenMobileException(ERRORS.STATION_FEATURES_DOWNLOAD_ERROR, e);
	}

	return res;
    }

    @Override
    protected void onCancelled()
    {
	super.onCancelled();
	// Cancels the proxy's pending request; onPostExecute does not run after a cancel, so no
	// completion callback follows.
	WebServiceProxy.getInstance(OrlenMobileApplication.getInstance()).cancelRequest();
    }

    @Override
    protected void onPostExecute(FeatureSet result)
    {
	super.onPostExecute(result);
	mListener.StationFeaturesDownloaded(result, mException);
    }

    @Override
    protected void onPreExecute()
    {
	super.onPreExecute();
	mListener.startDownloadStationFeatures();
    }

}
