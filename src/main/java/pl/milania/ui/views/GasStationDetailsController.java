package pl.milania.ui.views;

import android.content.Context;
import android.os.AsyncTask;

import pl.milania.R;
import pl.milania.bll.WebServiceProxy;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.common.ui.ICancelable;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationFullDescription;

/**
 * Runs the details download for the view and reports the outcome back. It is also the cancel
 * target of the wait dialog.
 */
public class GasStationDetailsController implements ICancelable
{
	Context mContext;
    private GasStationDetailsView mView;

    private GasStationDetailsDownloadTask mGasStationDetailsDownloadTask;

    public void initialize(final Context context,final GasStationDetailsView view)
    {
        mView = view;
        mContext = context;
    }
    //----------------------------------------------------------------
    void getStationDetails(final int stationId)
    {
        // A new task is created on every call, because an AsyncTask can be executed only once.
        mGasStationDetailsDownloadTask = new GasStationDetailsDownloadTask();
		mGasStationDetailsDownloadTask.execute(stationId);
    }
    //-----------------------------------------------------------------------------------------
    void stationDetailsDownloaded(final StationFullDescription details, final OrlenMobileException e)
    {
        if(e != null)
        // jesli coś poszło nie tak
		{
            // wyswietl odpowiedni komunikat
            mView.showOnDownloadingStationDetailsAlert(e.getMessage());
		}
		else
            // jesli wszystko ubylo OK
		{
            // dodaj stacje do listy danych aby nie pobierac jej juz wiecej
            mView.stopDownloadingStationDetails(details);
		}
    }
    //------------------------------------------------------------------------------------------
    public boolean cancel()
    {
        // Valid only after getStationDetails has created a task. Once cancelled, onCancelled runs
        // instead of onPostExecute, so the view gets no result. That comes only after the request
        // ends, so the request is aborted here.
        mGasStationDetailsDownloadTask.cancel(true);
        WebServiceProxy.getInstance(mContext).cancelRequest();
        mView.cancelWaitDialog();
        return false;
    }
    //-----------------------------------------------------------------------------------------

    /***
	 * Klasa do pobierania szczegłów stacji w wątku pobocznym
	 */
    public class GasStationDetailsDownloadTask extends AsyncTask<Integer, Void, StationFullDescription>
    {
        private OrlenMobileException mException = null;

        @Override
		protected void onPreExecute() 
		{
        	super.onPreExecute();
			mView.startDownloadingStationDetails();
		}
		
        @Override
        protected StationFullDescription doInBackground(Integer... params)
		{
			StationFullDescription result = null;
			try 
			{
				// Exactly one station id is expected.
				if (params.length != 1) {
					throw new OrlenMobileException(ERRORS.NO_STATION_ID);
				}
				// jesli lista uslug jest pusta - pobierz ją
				if(FeatureSet.getInstance().isEmpty())
				{
					WebServiceProxy.getInstance(mContext).getFeatures(); // pobierz listę usług
				}
				// pobierz
				result = WebServiceProxy.getInstance(mContext).GetGasStation(params[0], 10);
			}
			catch (Exception e)
            {
				e.printStackTrace();
				// Any exception is wrapped with a user-facing message, and the result stays null.
				mException = new OrlenMobileException(ERRORS.FAILED_DETAILS_DOWNLOAD, mContext.getString(R.string.error_message_station_details_downloading_failed), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(StationFullDescription result) 
		{
		       super.onPostExecute(result);
		       // Runs on the UI thread. A non-null exception means the result is null.
		       stationDetailsDownloaded(result, mException);
		}

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            // Also stops the request pending in the proxy.
            WebServiceProxy.getInstance(mContext).cancelRequest();
        }


    }
}
