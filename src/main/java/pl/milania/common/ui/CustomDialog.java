package pl.milania.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.milania.R;

/**
 * Dialog drawn from one of the app's own layouts (custom_dialog, custom_empty_dialog,
 * custom_yes_no_dialog). Build it with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects the title, message and buttons; create(layoutId) puts them into the layout's
	 * R.id.title, R.id.message, R.id.positiveButton, R.id.negativeButton and R.id.neutralButton.
	 */
	public static class Builder {

		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private String mNeutralText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnClickListener mNeutralListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getString(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getString(messageId);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mNeutralText = mContext.getString(textId);
			mNeutralListener = listener;
			return this;
		}

		/**
		 * A part that was not set is hidden; a view the layout lacks is skipped.
		 */
		public CustomDialog create(int layoutId) {
			CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);
			// The layout carries its own title view.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layoutId);
			setText(dialog, R.id.title, mTitle);
			setText(dialog, R.id.message, mMessage);
			setButton(dialog, R.id.positiveButton, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, R.id.neutralButton, mNeutralText, mNeutralListener, DialogInterface.BUTTON_NEUTRAL);
			return dialog;
		}

		private TextView setText(Dialog dialog, int viewId, String text) {
			TextView view = (TextView) dialog.findViewById(viewId);
			if (view != null) {
				view.setVisibility(text == null ? View.GONE : View.VISIBLE);
				// An empty text (the yes/no buttons are given "") keeps the layout's own label.
				if (text != null && text.length() > 0) {
					view.setText(text);
				}
			}
			return view;
		}

		private void setButton(final Dialog dialog, int viewId, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = setText(dialog, viewId, text);
			if (button != null && text != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
