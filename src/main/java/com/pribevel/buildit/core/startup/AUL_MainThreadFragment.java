/*
 * A retained fragment that shows a toast when created and runs app setup on a background thread
 * through an AsyncTask, which builds AUL_AppInit and calls setupConfig; progress strings sent by
 * the task would be shown as toasts.
 */
package com.pribevel.buildit.core.startup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class AUL_MainThreadFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Because the fragment is retained, onCreate is not called again on rotation, so the setup
		// task is not started a second time.
		setRetainInstance(true);
		
		Toast.makeText(getActivity().getApplicationContext(), "Initializing and checking for updates", Toast.LENGTH_SHORT).show();
		
		new Startup().execute();
	}
	
	public void updateMessage(String title, String message) {
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public class Startup extends AsyncTask<Void, String, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The task always reports success; setupConfig's outcome is not checked here.
			boolean setupSuccessful = true;
			AUL_AppInit initialiser = new AUL_AppInit(getActivity());
			initialiser.setupConfig();
			return setupSuccessful;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			// Needs at least two values; updateMessage shows only the message and ignores the
			// title.
			updateMessage(values[0], values[1]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}
