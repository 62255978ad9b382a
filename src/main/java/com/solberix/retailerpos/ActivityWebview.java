/*
 * Shows, in a WebView titled from the 'title' extra, either a URL or an HTML string passed in the
 * intent extras. When only HTML is given, the text between the first <print> and </print> tags is
 * kept as printContent. For a fixed set of titles, the options menu then offers a Print item once
 * that content exists. The WebViewClient keeps link clicks inside the view, records them in the
 * static linkNavigated flag, and closes the loading dialog opened in onCreate when a page
 * finishes. Back navigation in HTML mode reloads the original HTML.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.retailerposr333.R;

public class ActivityWebview extends Activity {

  /**
   * Static, so it outlives this activity; it is set on every link click and never cleared here.
   */
  public static boolean linkNavigated = false;

  private WebView webView;
  private String title;
  private String url;
  private String baseUrlDir;
  private ProgressDialog loadingDialog;
  private Menu optionsMenu;
  /**
   * Text to print; it stays empty when a URL was loaded or the HTML has no print tags.
   */
  private String printContent = "";
  private String htmlData = "";

  /**
   * Called on link clicks to reveal Print once the menu exists and there is content; it never
   * hides the item.
   */
  private void showPrintItem() {
    if (this.optionsMenu != null && this.printContent != "") {
      MenuItem itmPrint = this.optionsMenu.findItem(R.id.itm_awPrint);
      if (itmPrint != null)
        itmPrint.setVisible(true);
    }
  }

  @Override
  public void onBackPressed() {
    if (this.webView.isFocused() && this.webView.canGoBack()) {
      // An empty url means HTML mode. Here the original HTML is reloaded with the same base URL as
      // in onCreate instead of calling goBack.
      if (this.url.isEmpty()) {
        String browseDir = AppConfig.mainFolder;
        if (baseUrlDir != null && !baseUrlDir.equals(""))
          browseDir = baseUrlDir;
        this.webView.loadDataWithBaseURL("http://" + AppConfig.serverHost + browseDir, this.htmlData, "text/html",
            "UTF-8", null);
      } else
        this.webView.goBack();
    } else {
      // When the view cannot go back or lacks focus, default back handling runs and finish is
      // called as well.
      super.onBackPressed();
      finish();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    // Opened before loading starts. onPageFinished dismisses it, or it is dismissed straight after
    // loading in HTML mode.
    loadingDialog = CommonFunctions.showProgressDialog(this, R.layout.custom_dialog);

    Bundle extras = getIntent().getExtras();
    title = extras.getString("title");
    url = extras.getString("url");
    baseUrlDir = extras.getString("baseURLDir");
    getActionBar().setTitle(title);

    webView = (WebView) findViewById(R.id.webView);
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        if (loadingDialog != null && loadingDialog.isShowing())
          loadingDialog.dismiss();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ActivityWebview.linkNavigated = true;
        showPrintItem();
        // Loading the URL here and returning true keeps every link inside this view.
        view.loadUrl(url);
        return true;
      }
    });

    if (!url.isEmpty())
      webView.loadUrl(url);
    else {
      if (extras.getString("htmlData") != "") {
        this.htmlData = extras.getString("htmlData");
        String browseDir = AppConfig.mainFolder;
        if (baseUrlDir != null && !baseUrlDir.equals(""))
          browseDir = baseUrlDir;
        // The base URL is the server host plus baseURLDir, or AppConfig.mainFolder when that extra
        // is missing or empty, so relative links and resources in the HTML resolve against the
        // server.
        webView.loadDataWithBaseURL("http://" + AppConfig.serverHost + browseDir, this.htmlData, "text/html",
            "UTF-8", null);
        if (this.htmlData.contains("<print>")) {
          // Only the first print block is taken; for example, 'a<print>X</print>b' gives
          // printContent 'X'.
          int inx1 = this.htmlData.indexOf("<print>");
          int inx2 = this.htmlData.indexOf("</print>", inx1);
          this.printContent = this.htmlData.substring(inx1 + "<print>".length(), inx2);
        }
        if (loadingDialog != null && loadingDialog.isShowing())
          loadingDialog.dismiss();
      } else
        Toast.makeText(this, "Contact to branch office.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_webview, menu);
    this.optionsMenu = menu;
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getItemId() == R.id.itm_awPrint) {
        // Print is offered only for these titles, and only when printContent is set; every other
        // screen hides it. The loop stops at the first print item found.
        if (this.title.equalsIgnoreCase("Summarized Ledger") || this.title.equalsIgnoreCase("Cash Summary")
            || this.title.equalsIgnoreCase("Complaints Service") || this.title.equalsIgnoreCase("Ticket Claim Details")
            || this.title.equalsIgnoreCase("Today Result") || this.title.equalsIgnoreCase("Result")) {
          if (this.printContent == "")
            menu.getItem(i).setVisible(false);
          else
            menu.getItem(i).setVisible(true);
        } else
          menu.getItem(i).setVisible(false);
        break;
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean print = true;
    int id = item.getItemId();
    if (id == R.id.itm_awPrint) {
      // Printing is attempted only when AppConfig.isPrinterConnected is false, and
      // printInBackground runs only if sendPrintData returns true.
      if (this.printContent != "") {
        if (!AppConfig.isPrinterConnected) {
          PrintSetting printSetting = new PrintSetting();
          if (printSetting.sendPrintData(this, AppConfig.ticketType))
            printSetting.printInBackground(this, this.printContent);
        }
      }
    } else if (id == R.id.itm_awClose) {
      // Result code 5 marks a close from the menu, as against the back key, which sets no result
      // here.
      setResult(5);
      finish();
    } else
      print = super.onOptionsItemSelected(item);
    return print;
  }
}
