/*
 * Base for the panels shown over the map. The constructor stores the context, parent view,
 * manager, listener and activity data, then builds the panel's view through the subclass's
 * createMainView. show and hide switch visibility around the subclass hooks, and the manager uses
 * isVisible to find the active panel.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.ui.views.OrlenMapActivityData;

public abstract class ControlPanel {
	
	Context mContext; //parent activity's context
	ViewGroup mParent; //parent activity main view
	
	
	PanelsManager mPanelsManager;
	ISearchPanelListener mPanelListener;
	
	
	OrlenMapActivityData mActivityData;
	ExtendedAddressesList mAddressesList;
	
	View 	mPanelView;
	
	protected ControlPanel(Context context, ViewGroup parentView, PanelsManager pManager, ISearchPanelListener pListener, OrlenMapActivityData activityData)	{
		
		mContext = context;
		mParent = parentView;
		mPanelsManager = pManager;
		mPanelListener = pListener;
		mActivityData = activityData;
		
		// Set before createMainView so subclasses can build from the form addresses.
		// createMainView runs inside this constructor, before subclass field initializers, so
		// fields it assigns must not have initializers.
		mAddressesList = activityData.getFormData();
		mPanelView = createMainView();
		mPanelView.setClickable(false);
		mPanelView.setPressed(false);
	}
	
	public void requestItemListFocus(int emptyIndex) {}
	
	public boolean isVisible() {
		return (mPanelView.getVisibility() == View.VISIBLE);
	}
	
	protected abstract void onHide();
	protected abstract void onShow(PanelsManager.PanelsMode mode);
	
	protected abstract View createMainView();

	public abstract PanelTypeId getType();
	
	public void show(PanelsManager.PanelsMode mode) {
		
		mPanelView.setVisibility(View.VISIBLE);
		onShow(mode);
	}

	public void hide() {
		onHide();
		mPanelView.setVisibility(View.GONE);
	}

	public View getView() {
		return mPanelView;
	}

	public static class PanelSize {
		public int height = 0;
		public int width = 0;
	}

	public PanelSize getSize() {
		PanelSize ps = new PanelSize();
		// Both values stay 0 until the view has been laid out.
		ps.height = mPanelView.getHeight();
		ps.width = mPanelView.getWidth();
		return ps;
	}

}
