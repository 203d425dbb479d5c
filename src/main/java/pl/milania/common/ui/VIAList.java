package pl.milania.common.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.milania.R;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.ui.views.panels.RouteCreate;

/**
 * This class is reliable to create views with VIA points
 * (Note: at the same time it creates same number of views so it should not
 * be known as Adapter (nor even View) ;-).
 * <p/>
 * Class is used only in context of RouteCreate panel.
 */
public class VIAList {

    /**
     * Context of main map activity ;-).
     */
    private Context mContext;
    /**
     * Reference to list of addresses.
     */
    private ExtendedAddressesList mAddressesList;
    /**
     * Layout inflater needed to find layout id.
     */
    private LayoutInflater mInflater;
    /**
     * Root view (made of linear layout)
     */
    private LinearLayout mRoot;

    /**
     * Reference to (list) of views associated with particular addresses.
     * This list will be used to find the address where focus is.
     */
    private List<View> mViews;

    /**
     * Reference to RouteCreate panel. (Needed to raise (enter button)
     * operations from inside of this class.
     */
    RouteCreate mRc;

    /**
     * Constructor. Takes references to needed elements in order to create
     * list elements properly.
     *
     * @param con       - Context of main activity.
     * @param addresses - Address that are used to create views (and used for
     *                  for storing values).
     */
    public VIAList(Context con, ExtendedAddressesList addresses, RouteCreate rc) {
        mRc = rc;
        mContext = con;
        mAddressesList = addresses;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The caller attaches the view returned by getView.
        mRoot = (LinearLayout) mInflater.inflate(R.layout.route_via_list, null);
        createViews();
    }

    /**
     * Method returns root view that has been created in constructor.
     *
     * @return root view
     */
    public View getView() {
        return mRoot;
    }

    /**
     * Method returns number of addresses.
     * Just to find out which number should be used
     *
     * @return (number of) elements in list.
     */
    public int getCount() {
        // Counts addresses, not views. The two match only until the list changes without update
        // being called.
        return mAddressesList.size();
    }

    /**
     * Method creates all views (inner auxiliary structure too).
     */
    private void createViews() {
        mViews = new ArrayList<View>();
        // Every call discards all old views and listeners. mViews is rebuilt in address order, so
        // an index there is also an index into mAddressesList.
        mRoot.removeAllViews();
        for (final ExtendedAddress ea : mAddressesList) {

            final EditText edit = (EditText) mInflater.inflate(R.layout.route_list_item, null);
            mViews.add(edit);
            // The text is set before the watcher is attached, so filling in the label does not
            // clear the stored address.
            edit.setText(ea.getLabel());
            edit.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // NOP
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // NOP
                }

                public void afterTextChanged(Editable s) {
                    String txt = s.toString();
                    ea.setLabel(txt);
                    // Any edit drops the resolved address and keeps only the typed label.
                    ea.clearAddress();
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mRc.hideHints();
                    mRc.hideStationMark();
                }
            });
            edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search IME option triggers enterChoosen. Other actions return
                    // false and fall through to default handling.
                    if (edit.getImeOptions() == EditorInfo.IME_ACTION_SEARCH) {
                        mRc.enterChoosen();
                        handled = true;
                    }
                    return handled;
                }
            });
            mRoot.addView(edit);
        }
    }

    /**
     * Method should be used in order to update (recreate) list view.
     */
    public void update() {
        // Rebuilding loses the current focus. Call requestFocus afterwards if it is needed.
        createViews();
    }

    /**
     * This method should be raised to give focus focus to selected EditText within
     * list
     *
     * @param emptyIndex - index of address (within list) that should be selected
     */
    public void requestFocus(int emptyIndex) {
        // Out-of-range indexes, including -1, are ignored.
        if (emptyIndex >= 0 && emptyIndex < mViews.size()) {
            mViews.get(emptyIndex).requestFocus();
        }

    }

    /**
     * This method returns index of element (within list of addresses) that should
     * be focused.
     *
     * @return index of element within list (of views) that currently (is suspected that) has
     * focus.
     */
    public int getFocused() {
        // Returns the position in mViews, which follows address order, or -1 when no field has
        // focus.
        int i = 0;
        for (View view : mViews) {
            if (view.isFocused()) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
