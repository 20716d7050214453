/*
 * Static helpers that build and show alert dialogs for common cases: generic one- and two-button
 * prompts, lost-connection and no-response notices, call confirmation and a plain message box,
 * plus a progress dialog fragment that cannot be cancelled. The specific helpers only fill in
 * fixed texts and button listeners and pass them to createAlertDialogDoubleButton or
 * createAlertDialogSingleButton. Those two configure the builder on the calling thread, then
 * create and show the dialog on the activity's UI thread. The noConnectionAlertDialogShowed flag
 * keeps the quitting no-connection dialog from stacking. It is set when that dialog is queued and
 * cleared by its Cancel button or by setNoConnectionAlertDialogShowed.
 */
package com.pribevel.buildit.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.plugins.BI_DialPhoneNumberButton;
import com.pribevel.buildit.plugins.BI_TabBarMenu;

public class AUL_AlertDialogBuilder {

	/**
	 * Volatile because it is written from button listeners on the UI thread and read by callers on
	 * other threads.
	 */
	private static volatile boolean noConnectionAlertDialogShowed = false;
	
	/**
	 * The dialog cannot be cancelled, so back presses and outside taps do not close it; it closes
	 * only through a button. It can be called from a background thread because create and show are
	 * posted with runOnUiThread.
	 */
	public static void createAlertDialogDoubleButton(final Activity context, String title, 
											  String message, String positiveButtonText, 
											  String negativeButtonText, DialogInterface.OnClickListener positiveAction, 
											  DialogInterface.OnClickListener negativeAction)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// A final copy, so the anonymous Runnable can capture the configured builder.
		final AlertDialog.Builder alertDialogBuilderFinal = alertDialogBuilder;
		
		// set title
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(positiveButtonText,positiveAction)
		.setNegativeButton(negativeButtonText,negativeAction);

		// When the caller is already on the UI thread, runOnUiThread runs the Runnable at once
		// instead of queueing it.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilderFinal.create();
				// show it
				alertDialog.show();
			}
		});
	}

	/**
	 * Same flow as the two-button version, with only a positive button.
	 */
	public static void createAlertDialogSingleButton(final Activity context, String title, 
												   String message, String buttonText, DialogInterface.OnClickListener buttonAction)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		final AlertDialog.Builder alertDialogBuilderFinal = alertDialogBuilder;
		
		// set title
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(buttonText,buttonAction);

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilderFinal.create();
				// show it
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Synchronized so the flag is checked and set as one step: while it is true, later calls do
	 * nothing and only one such dialog is queued.
	 */
	public static synchronized void createNoConnectionAlertDialog(final Activity context) {
		
		if (!noConnectionAlertDialogShowed) {
		
			String title = "No network connection";
			String message = "The connection to the server failed. Please ensure you have network access.";
			String positiveButtonText = "Settings";
			String negativeButtonText = "Cancel";
			// Opens the system settings, then finishes the activity and ends its own process, so
			// the flag is not reset on this path.
			DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
					context.finish();
					try{
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Throwable t) {
						AUL_Log.e("AUL_ADM", "Kill failed", t);
					}
				}
			};
			DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					// Clears the flag so a later connection failure can show the dialog again.
					noConnectionAlertDialogShowed = false;
					context.finish();
					try{
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Throwable t) {
						AUL_Log.e("AUL_ADM", "Kill failed", t);
					}
				}
			};
	
			createAlertDialogDoubleButton(context, title, message, positiveButtonText, negativeButtonText, positiveAction, negativeAction);
		
			// Set right after the dialog is posted, inside the synchronized method, so a
			// concurrent caller sees true.
			noConnectionAlertDialogShowed = true;
		} 
		
	}
	
	/**
	 * Does not check or set the flag, so repeated calls can stack dialogs. Cancel keeps the app
	 * running and, when popBackStack is true, pops the plugin manager's fragment back stack right
	 * away.
	 */
	public static void createNoConnectionAlertDialogWithoutQuitting(final Activity context, final boolean popBackStack) {
		
			String title = "No network connection";
			String message = "The connection to the server failed. Please ensure you have network access.";
			String positiveButtonText = "Settings";
			String negativeButtonText = "Cancel";
			DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
					context.finish();
					try{
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Throwable t) {
						AUL_Log.e("AUL_ADM", "Kill failed", t);
					}
				}
			};
			DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					if (popBackStack == true)
						AUL_PluginMgr.getInstance().getFragMgr().popBackStackImmediate();
				}
			};
	
			createAlertDialogDoubleButton(context, title, message, positiveButtonText, negativeButtonText, positiveAction, negativeAction);
		
	}
	
	/**
	 * OK closes the dialog and finishes the calling activity.
	 */
	public static void createNoServerResponseAlertDialog(final Activity context) {
		
		String title = "No server response";
		String message = "The connection to the server failed.";
		String positiveButtonText = "OK";
		DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				context.finish();
			}
		};

	
		createAlertDialogSingleButton(context, title, message, positiveButtonText, positiveAction);
	
	}
	
	/**
	 * OK pops the given fragment manager's back stack instead of finishing the activity.
	 */
	public static void createNoFacebookDataAlertDialog(final Activity context, final FragmentManager fragMgr) {
	
		String title = "No server response";
		String message = "The connection to facebook failed.";
		String positiveButtonText = "OK";
		DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				fragMgr.popBackStackImmediate();
			}
		};
	
		createAlertDialogSingleButton(context, title, message, positiveButtonText, positiveAction);
	
	}
		
		/**
		 * The dial number itself is the dialog's message.
		 */
		public static void createMakeACallAlertDialog(final Activity context, final String dialNumber, final boolean goBack) {
			
			String title = "Confirm call";
			String positiveButtonText = "Call";
			String negativeButtonText = "Cancel";
			DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					ActionBar menu = context.getActionBar();
					// With goBack and an action bar present, both buttons restore the tab stored
					// in BI_TabBarMenu.oldPosition; only Call then goes on to place the call.
					if ((menu != null) && (goBack)) {
						menu.setSelectedNavigationItem(BI_TabBarMenu.oldPosition);
					}
					BI_DialPhoneNumberButton.onCallButtonConfirm(context, dialNumber);
				}
			};
			DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					ActionBar menu = context.getActionBar();
					if ((menu != null) && (goBack)) {
						menu.setSelectedNavigationItem(BI_TabBarMenu.oldPosition);
					}
				}
			};
	
			createAlertDialogDoubleButton(context, title, dialNumber, positiveButtonText, negativeButtonText, positiveAction, negativeAction);
			
		}

		/**
		 * Lets other code clear the flag, for example after connectivity returns, so the quitting
		 * dialog can appear again.
		 */
		public static void setNoConnectionAlertDialogShowed(boolean showed) {
			noConnectionAlertDialogShowed = showed;
		}
		
		/**
		 * Shows a simple dialog with just a message and an OK button.
		 */
		public static void showSimpleDialog(Context ctx, final String title, final String message){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder
	        	.setMessage(message)
	        	.setCancelable(false)
	        	.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

    /**
     * Class for progress dialog fragments
     */
    public static class ProgressDialogFragment extends DialogFragment {
        /**
         * Passed to setPadding, which takes raw pixels, so the inset does not scale with screen
         * density.
         */
        private final int padding = 10;

        /**
         * Create instances through this factory so the fragment is marked as not cancellable
         * before it is shown.
         */
        public static ProgressDialogFragment newInstance() {
            ProgressDialogFragment frag = new ProgressDialogFragment();
            frag.setCancelable(false); // user cannot cancel progress dialog
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // create progress bar
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setPadding(padding, padding, padding, padding);
            builder.setView(progressBar);
            // Set on the builder as well as on the fragment, so the dialog cannot be dismissed by
            // the user.
            builder.setCancelable(false); // user cannot cancel progress dialog
            // create dialog
            return builder.create();
        }
    }
}
