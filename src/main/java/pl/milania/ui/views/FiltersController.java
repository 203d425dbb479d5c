/*
 * Mediates between the filters screen and two background tasks, one downloading the feature set
 * and one counting stations. A call from the view starts a task with this controller as its
 * listener. The task reports its start and end back here, and the controller forwards each event
 * to FiltersView. mState records which task is running, so cancel can abort the right task and its
 * web request. Finishing callbacks reset the state to Undefined and drop the task reference.
 * initialize must run first, since it sets the view and context.
 */
package pl.milania.ui.views;

import android.content.Context;

import pl.milania.bll.WebServiceProxy;
import pl.milania.bll.tasks.IStationFeaturesDownloaderListener;
import pl.milania.bll.tasks.IStationsCounterListener;
import pl.milania.bll.tasks.StationFeaturesDownloader;
import pl.milania.bll.tasks.StationsCounter;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.ui.ICancelable;
import pl.milania.models.FeatureSet;

public class FiltersController implements IStationFeaturesDownloaderListener,
		IStationsCounterListener, ICancelable {
	private StationFeaturesDownloader mStationFeaturesDownloader;
	private StationsCounter mStationCounter;
	private State mState;
	private FiltersView mView;
	private Context mContext;

	public void initialize(FiltersView view, Context context) {
		mView = view;
		mState = State.Undefined;
		mContext = context;
	}
	
	/*
	 * get filters list (FeatureSet) to show it on view
	 */
	public void getFeatures() {
		// The feature set is a shared singleton, so a download happens only when it is empty;
		// otherwise the view gets the cached set at once, in the same call.
		if (FeatureSet.getInstance().isEmpty()) {
			mStationFeaturesDownloader = new StationFeaturesDownloader(this);
			mStationFeaturesDownloader.execute();
		}
		else
			mView.stopDownloadStationFeatures(FeatureSet.getInstance());
	}

	public void StationFeaturesDownloaded(FeatureSet result, OrlenMobileException ex) {
		mStationFeaturesDownloader = null;
		mState = State.Undefined;
		if (ex != null)
			mView.showOnDownloadStationFeaturesAlert(ex.getMessage());
		else
			mView.stopDownloadStationFeatures(result);
	}
	
	public void startDownloadStationFeatures() {
		mState = State.FilterSet;
		mView.startDownloadStationFeatures();
	}

	/*
     * Calculate number of stations based on points coords (filters are counted also)
	 */
	public void countStationsByPoints(Position[] points) {
        mStationCounter = new StationsCounter(mContext, this, StationsCounter.CountMode.Points);
        mStationCounter.execute(points);
	}

	/*
     * Calculate number of stations based on route coords (filters are counted also)
	 */
	public void countStationsByRoute(Position[] positions) {
        mStationCounter = new StationsCounter(mContext, this, StationsCounter.CountMode.Route);
        mStationCounter.execute(positions);
	}

	/**
	 * Returns true in every state; in Undefined no task is tracked, so only the dialog is
	 * cancelled.
	 */
	public boolean cancel() {
		switch (mState) {
			case Count:
			    mView.dissmissWaitDialog();
				mStationCounter.cancel(true);
				// The task's onCancelled comes only after its request ends, so it is aborted now.
				WebServiceProxy.getInstance(mContext).cancelRequest();
				break;
			case FilterSet:
			    mView.cancelWaitDialog();
				mStationFeaturesDownloader.cancel(true);
				WebServiceProxy.getInstance(mContext).cancelRequest();
				break;
			case Undefined:
			    mView.cancelWaitDialog();
				break;
		}
		return true;
	}
	
	// StationCounterListener interface
	public void stopCoutingStations(Integer result, OrlenMobileException ex) {
		mState = State.Undefined;
		mStationCounter = null;
		if (ex != null)
			mView.showOnCountingStationAlert(ex.getMessage());
		else
		    mView.stopCountingStation(result);
	}
	public void startCountingStations() {
		mState = State.Count;
		mView.startCountingStations();
	}
	
	private enum State {
	    Undefined,
	    FilterSet,
	    Count;
	}

	/**
	 * Emptying the shared set makes the next getFeatures call download again.
	 */
	public void clearFeatures() {
		FeatureSet.getInstance().clear();
	}
}
