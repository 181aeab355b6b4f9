/*
 * Shows a title and an HTML description passed in the launching intent under TITLE_KEY and
 * TEXT_KEY, with missing extras shown as empty text.
 */
package com.draberel.basegallery;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DescriptionActivity extends AppCompatActivity {

	static final public String TITLE_KEY = "INFO_TITLE";
    static final public String TEXT_KEY = "INFO_TEXT";
	
	String title;
	String description;
	
	TextView text;
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description_view);
		
		Bundle extras = getIntent().getExtras();
		title = null;
		description = null;
		if (extras != null) {
		    title = extras.getString(TITLE_KEY);
		    description = extras.getString(TEXT_KEY);
		}
		// Null values become empty strings so the views never receive null.
		if (title==null)
			title="";
		if (description==null)
			description="";
		
        TextView titleTextView = findViewById(R.id.infoTitle);
        titleTextView.setText(title);
        
        WebView webView = findViewById(R.id.infoWebview);
        // The description is rendered from the string as HTML, not loaded from an address.
        webView.loadData(description, "text/html; charset=UTF-8", null);
		
	};
}
