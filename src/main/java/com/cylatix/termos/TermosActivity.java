/*
 * Shows the terms page: on creation it records a "Termos" screen view with the application's
 * analytics tracker, then loads a page from the configured REST host into the layout's WebView.
 */
package com.cylatix.termos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;

public class TermosActivity extends AppCompatActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.termos);

		App application = (App)getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Termos");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());


		// The rest.ip key from the "rest" properties is the whole URL prefix here; unlike the
		// avatar upload in BemvindoActivity, no rest.project segment is added before the page
		// path.
		String stageAmbienteRest = PropertiesGeneralAndroid.getKey(this, "rest", "rest.ip");

		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(stageAmbienteRest+"/pages/termos/termos.jsf");

	}

}
