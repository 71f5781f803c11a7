/*
 * Fills the screen with a WebView that loads server_url followed by pages/ and the page extra, so
 * the extra terms loads server_url plus pages/terms.
 */
package de.mt.epaper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import de.mt.epaper.R;

/**
 * Shows one of the server's pages, named by the extra "page".
 */
public class WebViewActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    webView.loadUrl(getString(R.string.server_url) + "pages/" + getIntent().getStringExtra("page"));
  }
}
