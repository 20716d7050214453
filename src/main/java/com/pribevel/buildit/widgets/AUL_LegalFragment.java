/*
 * Dialog fragment titled Legal that inflates a layout holding a WebView and fills it with the
 * legal.html asset, read whole into a string. If the asset cannot be opened, the failure is logged
 * and the dialog shows the web view with nothing loaded.
 */
package com.pribevel.buildit.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_Log;

import java.io.IOException;
import java.util.Scanner;

public class AUL_LegalFragment extends DialogFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().setTitle("Legal");
		
		View v = inflator.inflate(R.layout.fragment_legal, container, false);
		
		WebView webView = v.findViewById(R.id.legalWebView);
		
		try {
			// The \A delimiter matches only at the start of input, so a single next() returns the
			// entire file; for an empty file hasNext is false and an empty string is loaded
			// instead.
			Scanner s = new Scanner(getActivity().getAssets().open("legal.html")).useDelimiter("\\A");
			webView.loadDataWithBaseURL("", s.hasNext() ? s.next() : "", "text/html", "UTF-8", "");	
			s.close();
		} catch (IOException e) {
			AUL_Log.d("Legal", "Failed to load legal text", e);
		}
		
		return v;
	}
}
