// Stand-in for PrintDialogActivity of Google Cloud Print (the service is gone): an Activity that
// shows what it was asked to print.
package google.com.android.cloudprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView textView = new TextView(this);
		textView.setText("Print: " + intent.getStringExtra("title") + "\n" + intent.getData() + "\n" + intent.getType());
		setContentView(textView);
	}
}
