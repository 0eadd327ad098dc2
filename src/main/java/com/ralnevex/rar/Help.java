/*
 * Shows bundled HTML help pages from the app's assets in a WebView, choosing the folder that best
 * matches the device locale. The caller names a page in the helptopic extra, and topicToUrl turns
 * it into an asset URL. The WebView client sends help links through the same function, so followed
 * links stay in the best-matching language. Back steps through the WebView history before leaving,
 * and the page state is saved and restored when the activity is recreated.
 */
package com.ralnevex.rar;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cprextract.rarzip.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import androidx.appcompat.app.AppCompatActivity;

public class Help extends AppCompatActivity
{
  @Override
  public void onBackPressed()
  {
    // Back moves through the WebView history first; the activity closes only when there is no
    // earlier page.
    boolean use_parent_backbutton=true;
    WebView webview=(WebView)findViewById(R.id.help_webview);
    if (webview!=null && webview.canGoBack())
    {
      webview.goBack();
      use_parent_backbutton=false;
    }
    if (use_parent_backbutton)
      super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);

    try
    {
      setContentView(R.layout.activity_help);
      if (getSupportActionBar()!=null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      WebView webView=(WebView)findViewById(R.id.help_webview);
      webView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          final String prefix="file:///android_asset/help/";
          if (url.startsWith(prefix))
          {
            String curlang=url.substring(prefix.length());
            int slash=curlang.indexOf('/');
            String topic=slash==-1 ? curlang:curlang.substring(slash+1);
            view.loadUrl(topicToUrl(topic));
          }
          else
            view.loadUrl(url);
          return true;
        }
      });

      // On recreation, restoreState brings back the page and its history; otherwise the topic from
      // the intent is loaded.
      if (savedInstanceState!=null)
        webView.restoreState(savedInstanceState);
      else
        webView.loadUrl(topicToUrl(getIntent().getStringExtra("helptopic")));
    } catch (Exception e) {
      // A failure during setup is only printed, and the activity stays open with whatever was set
      // up before it.
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id=item.getItemId();
    if (id==android.R.id.home)
    {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    WebView webView=(WebView)findViewById(R.id.help_webview);
    webView.saveState(outState);
  }

  /**
   * The lookup tries help/lang-rCOUNTRY, then help/lang, then help/en. For locale de_AT and topic
   * "a.html", help/de-rAT is checked first, then help/de, and otherwise help/en is used without
   * checking it. An IOException leaves the folder at the last one tried.
   */
  public String topicToUrl(String topic)
  {
    String lang=Locale.getDefault().getLanguage();
    String country=Locale.getDefault().getCountry();
    if (lang.equals("iw")) // Map the obsolete Hebrew code to the current one.
      lang="he";
    String folder="help/"+lang+"-r"+country;

    try {
      // Check if we have specified variant.
      if (!Arrays.asList(Objects.requireNonNull(getResources().getAssets().list(folder))).contains(topic))
      {
        // Check if we have generic variant.
        folder="help/"+lang;
        if (!Arrays.asList(Objects.requireNonNull(getResources().getAssets().list(folder))).contains(topic))
          // Use English variant for all other languages.
          folder="help/en";
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
    return "file:///android_asset/"+folder+"/"+topic;
  }
}
