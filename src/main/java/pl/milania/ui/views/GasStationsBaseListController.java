/*
 * Drives the station list screens. Each request starts one background job: a favourites download,
 * a route or points download, a distance count, a location lookup or geocoding. That job's start
 * and finish callbacks come back here, set mState, and pass results or error messages to the
 * GasStationsBaseListView. initialize must run before any request, because it sets the view, the
 * context and the geocoder. mState names the job in flight, and cancel uses it to stop that job,
 * abort its network request and close the wait dialog.
 */
package pl.milania.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.Arrays;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.bll.GoogleGeolocalizationProxy;
import pl.milania.bll.WebServiceProxy;
import pl.milania.bll.tasks.IStationsDistanceCounterListener;
import pl.milania.bll.tasks.IStationsDownloaderListener;
import pl.milania.bll.tasks.StationsDistanceCounter;
import pl.milania.bll.tasks.StationsDownloader;
import pl.milania.common.GeocodingExecutor;
import pl.milania.common.IGeocodingExecutorListener;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.OrlenMobileLocationManager;
import pl.milania.common.ui.CustomDialog;
import pl.milania.common.ui.ICancelable;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationDescription;
import pl.milania.models.StationFullDescription;

public class GasStationsBaseListController implements IStationsDistanceCounterListener,
		ICustomLocationListener, IGeocodingExecutorListener, ICancelable, IStationsDownloaderListener {

	/**
	 * Which job is running. Each start callback sets its value, and each finish or error callback
	 * resets it to Undefined, so cancel only touches the job that is still in progress.
	 */
	protected enum State {
		Undefined,
		Stations,
		Distance,
		Favorites,
		Location,
		Geocoding
	}
	
	// FIELDS
	protected Context							mContext;
	protected StationsDownloader 				mStationsDownloader;
	protected FavoritesStationsDownloadTask 	mFavoritesStationsDownloadTask;
	protected ICustomLocationListener			mListener;
	protected GeocodingExecutor					mGeocoder;
	/**
	 * Created with the controller, and the constructor registers this object as its listener, so
	 * location callbacks arrive here; they still need mView, which is null until initialize.
	 */
	protected OrlenMobileLocationManager		mLocationManager = new OrlenMobileLocationManager();		
	protected StationsDistanceCounter 			mStationsDistanceCounter;
	protected GasStationsBaseListView				mView;
	protected State								mState;
	
	public GasStationsBaseListController()
	{
		mLocationManager.setListener(this);
	}
	
	//PUBLIC INTERFACE
	
	public void initialize(GasStationsBaseListView mainView, Context context)
	{
		mView = mainView;
		mContext = context;
		// One geocoder per initialize; geocodeAdressesList reuses this same instance for every
		// call.
		mGeocoder = new GeocodingExecutor(mContext, this);
		mState = State.Undefined;
	}
	
	//DOWNLOAD FAVOURITES
	
	void getFavoritesStations(Integer... stationId) {
		
		// A fresh task is needed for every download because an Android AsyncTask instance can
		// execute only once.
		mFavoritesStationsDownloadTask = new FavoritesStationsDownloadTask();
		mFavoritesStationsDownloadTask.execute(stationId);
	}
	
	private void startDownloadingFavorites()
	{
		// Runs from the task's onPreExecute on the UI thread, so mState is Favorites before the
		// background work starts and cancel can reach the task.
		mState = State.Favorites;
		mView.startDownloadingStations();
	}
	
	void favoriteStationsDownloaded(StationDescription[] details, OrlenMobileException exception) {

		// Dropping the finished task keeps a later cancel from acting on it.
		mFavoritesStationsDownloadTask = null;
		mState = State.Undefined;
		if (exception != null) {
			mView.showOnDownloadingStationsAlert(exception.getMessage());
		} else {
			mView.stopDownloadingStations(details);
		}
	}
	
	private class FavoritesStationsDownloadTask extends AsyncTask<Integer, Void, StationDescription[]> {

		/**
		 * Carries a failure from doInBackground to onPostExecute; when it is set, the returned
		 * array is ignored.
		 */
		private OrlenMobileException mException = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			startDownloadingFavorites();
		}
		
		@Override
		protected StationDescription[] doInBackground(Integer... params) {
			StationDescription[] result = null;

			try {
				// An empty id list is treated as a failure; this exception is caught below and
				// rewrapped, so the view sees the favourites-download message rather than the
				// missing-ids code.
				if (params.length < 1)
					throw new OrlenMobileException(ERRORS.NO_STATIONS_ID);

				result = new StationDescription[params.length];

				// The feature set is fetched once, before any station, whenever it is still empty.
				if (FeatureSet.getInstance().isEmpty())
					WebServiceProxy.getInstance(mContext).getFeatures();

				// One request per id, in order, so result[i] describes params[i]; a failure at any
				// id ends the loop and reports an error for the whole list.
				for (int i = 0; i < params.length; i++) {
					StationFullDescription desc = WebServiceProxy.getInstance(mContext).GetGasStation(params[i], 10);
					result[i] = desc.toStationDescription();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mException = new OrlenMobileException(ERRORS.GETTING_FAVORITES_STATIONS,
						mContext.getString(R.string.error_message_downloading_favorites_stations_failed), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(StationDescription[] result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread after a normal finish; a cancelled task calls onCancelled
			// instead.
			favoriteStationsDownloaded(result, mException);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			// Aborts the web service request still running for this task.
			WebServiceProxy.getInstance(mContext).cancelRequest();
		}
	}
	
	public void downloadStationsByRoute(Position...route)
	{
		// Each call replaces the previous downloader reference; the Route mode treats the
		// positions as a route, while downloadStationsByPoints below uses Points mode.
		mStationsDownloader = new StationsDownloader(mContext, this, StationsDownloader.DownloadMode.Route);
		mStationsDownloader.execute(route);
	}
	
	public void downloadStationsByPoints(Position...points)
	{
		mStationsDownloader = new StationsDownloader(mContext, this, StationsDownloader.DownloadMode.Points);
		mStationsDownloader.execute(points);
	}
	//DOWNLOAD STATIONS
	@Override
	public void stopDownloadingStations(StationDescription[] result, OrlenMobileException exception) {
		
		// Callback from StationsDownloader: clears the task and state, then passes either the
		// error text or the stations to the view.
		mStationsDownloader = null;
		mState = State.Undefined;
		if (exception != null) {
			mView.showOnDownloadingStationsAlert(exception.getMessage());
		} else {
			mView.stopDownloadingStations(result);
		}
	}

	@Override
	public void startDownloadingStations()
	{
		mState = State.Stations;
		mView.startDownloadingStations();
	}
	
	//STATION DISTANCE COUNT
	@Override
	public void stopDistanceCalculation(StationDescription[] result, OrlenMobileException exception) {
		
		mStationsDistanceCounter = null;
		mState = State.Undefined;
		if (exception != null) {
			mView.showOnDownloadingStationsAlert(exception.getMessage());
		} else {
			// An empty result shows the no-stations alert but still goes on to the view as an
			// empty array.
			if (result.length == 0) {
				// The error code is passed as the format argument of the message resource.
				String alert = mContext.getString(R.string.error_message_distance_calculation_no_stations,ERRORS.DISTANCE_TO_NONE_STATIONS);				
				mView.showOnDownloadingStationsAlert(alert);
			}
			// Orders the stations with the stations' distance comparator before the view shows
			// them.
			Arrays.sort(result, StationDescription.getStationsDistanceComparator());
			mView.stopDistanceCalculation(result);
		}
	}
	
	
	
	@Override
	public void startDistanceCalculation() {
		mState = State.Distance;
		mView.startDistanceCalculation();
	}

	public void countDistance(StationDescription[] stations, Position myPosition)
	{
		// The counter gets the stations up front and the own position as its execute argument.
		mStationsDistanceCounter = new StationsDistanceCounter(mContext, this, stations);
		mStationsDistanceCounter.execute(myPosition);
	}
	
	//LOCATION
	public void getCurrentLocation(ICustomLocationListener listener)
	{
		// The listener receives the next position only once; with null, the position goes to the
		// view.
		mListener = listener;
		mState = State.Location;
		mView.startGettingLocation();
		
		mLocationManager.requestLocationUpdates();
	}
	
	@Override
	public void localizationComplete(Position position)
	{
		mState = State.Undefined;
		// pokaż komunikat, że nie korzystamy z gps jak jest gps wyłączony   
		if(getLocationSource() != OrlenMobileLocationManager.UsedLocationProvider.Gps && ! OrlenMobileApplication.isNeverShow())
		{
			CustomDialog.Builder dialBuilder = new CustomDialog.Builder(mContext);
	        dialBuilder.setTitle(R.string.alert_dialog_no_gps_location_title);
	        dialBuilder.setMessage(R.string.alert_dialog_no_gps_location_message);       
	        	        
	        dialBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}});
	        dialBuilder.setNegativeButton(R.string.alert_dialog_last_time, new DialogInterface.OnClickListener()
	        {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Stores the opt-out, so later non-GPS fixes show no notice.
					OrlenMobileApplication.setNeverShow(true);
					dialog.dismiss();					
				}});
	        dialBuilder.create(R.layout.custom_empty_dialog).show();
		}
		
		// A one-shot listener gets the position after the wait dialog is dismissed, then it is
		// cleared; otherwise the view gets the position.
		if (mListener != null) {
			mView.dismissWaitDialog();
			mListener.localizationComplete(position);
			mListener = null;
		} else
			mView.localizationComplete(position);
	}
	
	@Override
	public void alertNoNetworkProvider()
	{
		mView.alertNoNetworkProviders();
	}
	
	@Override
	public void alertNoLocationProviders()
	{
		mView.alertNoLocationProviders();
	}
	
	public OrlenMobileLocationManager.UsedLocationProvider getLocationSource()
	{
		// Reports which provider the location manager used; localizationComplete checks it to
		// decide on the no-GPS notice.
		return mLocationManager.getUsedLocationProvider();
	}
	
	// GEOCODER
	
	public void geocodeAdressesList(ExtendedAddressesList addressesList) {
		mGeocoder.execute(addressesList);
	}
	
	@Override
	public void showGettingGeocodedLocalizationAlert(String message) {
		mState = State.Undefined;
		mView.showGettingGeocodedLocalizationAlert(message);
	}
	
	@Override
	public void geocodingComplete() {
		mState = State.Undefined;
		mView.geocodingComplete();
	}
	
	@Override
	public void geocodingNoResult(int emptyIndex) {
		mState = State.Undefined;
		mView.geocodingNoResult(emptyIndex);
	}
	
	@Override
	public void geocodingAmbigous(int emptyIndex,
			ExtendedAddressesList potentialAddresses) {
		mState = State.Undefined;
		mView.geocodingAmbigous(emptyIndex, potentialAddresses);
	}
	
	@Override
	public void startGeocoding() {
		mState = State.Geocoding;
		mView.startGeocoding();		
	}
	
	@Override
	public void geocodedAddressToShort(int emptyIndex) {
		mState = State.Undefined;
		mView.geocodedAddressToShort(emptyIndex);		
	}
	
	@Override
	public boolean cancel() {
		
		// Undefined matches no case, so only the wait dialog is cancelled. For Favorites and
		// Stations, the request is aborted directly as well as through the task's cancel.
		switch(mState)
		{
		case Distance:
			if (mStationsDistanceCounter != null)
				mStationsDistanceCounter.cancel(true);
			// The task's onCancelled comes only after its request ends, so it is aborted now.
			GoogleGeolocalizationProxy.getInstance().cancelRequest();
			break;
			
		case Favorites:
			if (mFavoritesStationsDownloadTask != null)
				mFavoritesStationsDownloadTask.cancel(true);
			WebServiceProxy.getInstance(mContext).cancelRequest();
			break;
			
		case Location:
			if (mLocationManager != null)
				mLocationManager.cancel();
			break;
			
		case Geocoding:
			if (mGeocoder != null)
				mGeocoder.cancel();		
			break;
			
		case Stations:
			if (mStationsDownloader != null)
				mStationsDownloader.cancel(true);
			WebServiceProxy.getInstance(mContext).cancelRequest();
			break;
			
		}
		
		// Runs for every state, and cancel always reports true.
		mView.cancelWaitDialog();
		return true;
	}
}
