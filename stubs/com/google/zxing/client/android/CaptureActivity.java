// Stand-in for the ZXing Barcode Scanner's CaptureActivity (com.google.zxing.client.android): with no
// camera to read a QR code from, the code's text is typed in; OK returns it as the extra
// "scan_result", the way the scanner returns what it decoded.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		layout.addView(codeText);
		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		layout.addView(okButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Empty text still returns RESULT_OK, while the real scanner returns only decoded codes.
		setResult(RESULT_OK, new Intent().putExtra("scan_result", codeText.getText().toString()));
		finish();
	}
}
