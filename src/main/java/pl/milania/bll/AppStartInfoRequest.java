/*
 * Sends one start-up statistics record to the web service's SetStatistics endpoint as a JSON POST
 * on an AsyncTask, without using the reply. A single shared instance holds the context from the
 * first getInstance call and the current executor. execute starts a new executor unless the
 * current one still has its HTTP client set, and cancel aborts the POST in flight. The record
 * carries screen and action tags, the Android release, the app version name and the device GUID
 * from the main manager's cache, so the application's onCreate must have run first.
 */
package pl.milania.bll;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import pl.milania.OrlenMobileApplication;

public class AppStartInfoRequest {
	private static AppStartInfoRequest mInstance = null;
	private AppInfoRequestExecutor mExecutor = null;

	private static Context mContext = null;

	public static AppStartInfoRequest getInstance(Context context) {

		// The context is stored only when the instance is created; contexts passed on later calls
		// are ignored.
		if (mInstance == null) {
			mInstance = new AppStartInfoRequest();
			mContext = context;
		}

		return mInstance;
	}

	/**
	 * An executor counts as running only while doInBackground holds its HTTP client, so a finished
	 * one is replaced by a new object, since an AsyncTask instance can be executed only once.
	 */
	public void execute() {
		if (mExecutor == null) {
			mExecutor = new AppInfoRequestExecutor();
			mExecutor.execute();
		} else if (!mExecutor.isRunning()) {
			mExecutor = new AppInfoRequestExecutor();
			mExecutor.execute();
		}
	}

	public void cancel() {
		if (mExecutor != null && mExecutor.isRunning()) {
			// Passing true also interrupts the worker thread, which a blocked POST ignores, and
			// onCancelled runs only after doInBackground, so the in-flight POST is aborted here.
			HttpPost request = mExecutor.mLastRequest;
			mExecutor.cancel(true);
			if (request != null)
				request.abort();
		}
	}

	private class AppInfoRequestExecutor extends AsyncTask<Void, Void, Void> {
		private volatile DefaultHttpClient mHttpClient;
		private volatile HttpPost mLastRequest;

		@Override
		protected Void doInBackground(Void... params) {

			if (!isRunning()) {
				mHttpClient = new DefaultHttpClient();

				HttpParams parameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(parameters, "utf-8");
				// Both timeouts are in milliseconds: 400000 is 400 seconds waiting for data,
				// 800000 is 800 seconds to connect.
				HttpConnectionParams.setSoTimeout(parameters, 400000);
				HttpConnectionParams.setConnectionTimeout(parameters, 800000);

				mHttpClient.setParams(parameters);

				URI requestUri;
				try {
					requestUri = WSUri.getAppStartInfoUri();
				} catch (URISyntaxException e) {
					return null;
				}

				mLastRequest = new HttpPost(requestUri);

				mLastRequest.addHeader("Content-Type", "application/json");

				// Any failure while building or sending the record is printed and swallowed; the
				// response status and body are never examined.
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("screen", "start");
					jsonObject.put("action", "onStart");
					jsonObject.put("platform", "Android/" + Build.VERSION.RELEASE);
					jsonObject.put("version", getAppVersion());
					jsonObject.put("deviceId", OrlenMobileApplication.getMainManager().getCacheManager().getGUID());

					mLastRequest.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));

					HttpResponse httpResponse = mHttpClient.execute(mLastRequest);
					httpResponse.getLocale();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Clearing these marks the task finished, so the next execute call may start a new
				// one. The shutdown releases the connection of the unread response.
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
				mLastRequest = null;

			}
			return null;
		}

		/**
		 * Get the version number from AndroidManifest.xml
		 * 
		 * @return String Version
		 */
		protected String getAppVersion() {
			// Falls back to the empty string when the package info cannot be read.
			String versionNo = "";
			PackageInfo pInfo = null;
			try {
				pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

			}
			if (pInfo != null)
				versionNo = pInfo.versionName;
			return versionNo;
		}

		public boolean isRunning() {
			return (mHttpClient != null);
		}

		@Override
		protected void onCancelled() {
			// Acts only while the client field is still set; doInBackground clears it once its
			// request is done.
			if (isRunning()) {
				mLastRequest.abort();
				mHttpClient = null;
				mLastRequest = null;

				super.onCancelled();
			}
		}

	}
}
