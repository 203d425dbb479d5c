package pl.milania.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

import pl.milania.R;

/**
 * Klasa okna dialogowego "Proszę czekać"
 *  Rozszerza Progress Dialog o wywoływanie metod interfejsu {@link ICancelable#cancel()} podczas
 *  wciśnięcia klawisze wstecz. Umożliwia to implementacje anulowania operacji (np. wyszukiwania, ładowania danych)
 *  Aby zaimplementować funkcje anulowania operacji należy utworzyć obiekt klasy implementującej interfejs {@link ICancelable}, 
 *  z którego mieć będzie wywoływana metoda {@link ICancelable#cancel()}
 * @see ProgressDialog
 */
public class CustomProgressDialog extends ProgressDialog {  
	
	/**
	 * Obiekt klasy implementującej interfejs {@link ICancelable}
	 */
	private ICancelable mCancelable;
	
	/** Konstruktor
	 * @param context Kontekst wykonywanego programu
	 * @param cancelable Obiekt klasy implementującej interfejs {@link ICancelable}, 
	 * z którego mieć będzie wywoływana metoda {@link ICancelable#cancel()}
	 */
	public CustomProgressDialog(Context context, ICancelable cancelable) {
		super(context);
		mCancelable = cancelable;
		setIndeterminate(true);
		// Back cancelling is enabled only when a cancel target is given.
		setCancelable(cancelable != null);
		setTitle(R.string.progressDialogTitle);
	}

	/** (non-Javadoc)
	 * @see android.app.ProgressDialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Okno bez obiektu ICancelable nie jest anulowalne
		if (mCancelable == null) {
			// Without a cancel target, back is ignored and the dialog stays open.
			return;
		}
		// super is not called, so the dialog is not dismissed here. It stays open with the
		// "cancelling" message until its owner closes it.
		mCancelable.cancel();
		setMessage(getContext().getString(R.string.progressDialogMessage_Cancelling));
	}

}
