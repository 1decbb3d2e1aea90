/*
 * Opens the booking site's login page in a WebView and, as each recognised page finishes loading,
 * injects JavaScript that fills its form. The login page gets the saved username and the in-memory
 * password from BookTicket. The home page gets journey and quick-book fields from prefs. The
 * passenger page gets one row for each entry of the passenger list passed in the launching intent.
 * Pages are matched only by exact URL, so any other page is just shown. Back steps through the
 * WebView's history before leaving the screen.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTicketResult extends BaseActivity {
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Each inner list holds one passenger's strings: index 1 name, 2 age, 3 gender, 4 food choice,
     * 5 berth label, 6 concession yes or no, 7 ID card label, 8 ID number. Index 0 is not read
     * here.
     */
    ArrayList<ArrayList<String>> passengers = new ArrayList<>();
    SharedPreferences prefs;
    WebView webView;

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. Example: O'Neil becomes O\'Neil, and a\b becomes a\\b. A null input
        // returns null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private class IrctcPageClient extends WebViewClient {
        @Override
        @SuppressLint({"WrongConstant"})
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The indicator is hidden after every finished page, not only after the three pages
            // handled below.
            BookTicketResult.this.loadingIndicator.setVisibility(View.GONE);
            // Requires an exact string match, so a login URL that carries a query string does not
            // trigger the fill. The script sets the username and password, then moves focus to the
            // captcha field for the user to type.
            if (url.equals("https://www.irctc.co.in/eticketing/loginHome.jsf")) {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:document.getElementById('usernameId').value = '");
                sb.append(escapeJs(BookTicketResult.this.prefs.getString("username", "")));
                sb.append("';");
                sb.append("document.getElementsByClassName('loginPassword')[0].value='");
                sb.append(escapeJs(BookTicket.password));
                sb.append("';");
                sb.append("document.getElementsByName('j_captcha')[0].focus();");
                String script = sb.toString();
                // evaluateJavascript is available from KitKat (API 19) on. Older versions run the
                // same script by loading it as a javascript: URL, which returns no result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new JsResultCallback());
                } else {
                    webView.loadUrl(script);
                }
            }
            // The journey planner fields are filled first. The tab headers and panels are then
            // restyled so the quick-book tab is the one displayed, and its form is filled as well.
            // Every pref read defaults to an empty string when its key is missing.
            if (url.equals("https://www.irctc.co.in/eticketing/home")) {
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_source", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_dest", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_date", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", new Object[]{"display: table-cell;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", new Object[]{"display: table-cell;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", new Object[]{"display: none;"}));
                String trainNo = BookTicketResult.this.prefs.getString("Irctc_trainno", "");
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", new Object[]{"display: block;"}));
                // Example: a stored train of "Express - 12345" becomes "12345". With no dash,
                // lastIndexOf returns -1, so the substring starts at 0 and the whole trimmed text
                // is used.
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", new Object[]{trainNo.substring(trainNo.lastIndexOf("-") + 1, trainNo.length()).trim()}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_source", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_dest", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_date", "")}));
                // Resets to the first option, then selects the option whose value equals the
                // stored class exactly. With no match, or with an empty pref, the first option
                // stays selected. The quota select below works the same way.
                webView.loadUrl(String.format("javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_class", "")}));
                webView.loadUrl(String.format("javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_quota", "")}));
            }
            if (url.equals("https://www.irctc.co.in/eticketing/mainpage.jsf")) {
                // Translates the labels stored for each passenger into the option values that the
                // page's berth and ID card selects use.
                HashMap<String, String> berthCodes = new HashMap<>();
                berthCodes.put("LOWER", "LB");
                berthCodes.put("MIDDLE", "MB");
                berthCodes.put("UPPER", "UB");
                berthCodes.put("SIDE LOWER", "SL");
                berthCodes.put("SIDE UPPER", "SU");
                HashMap<String, String> idCardCodes = new HashMap<>();
                idCardCodes.put("Select ID Card Type", "NULL_IDCARD");
                idCardCodes.put("Driving Licence", "DRIVING_LICENSE");
                idCardCodes.put("Passport", "PASSPORT");
                idCardCodes.put("PAN Card", "PANCARD");
                idCardCodes.put("Voter ID-Card", "VOTER_ICARD");
                idCardCodes.put("Govt Issued ID-Card", "GOVT_ICARD");
                idCardCodes.put("Student ID-Card", "STUDENT_ICARD");
                idCardCodes.put("Bank Passbook", "BANK_PASSBOOK");
                idCardCodes.put("Credit card with Photo", "CREDIT_CARD");
                idCardCodes.put("Aadhaar ID", "UNIQUE_ICARD");
                int i = 0;
                // Each iteration fills row i of the page's passenger form, so the page needs at
                // least as many rows as there are passengers.
                while (i < BookTicketResult.this.passengers.size()) {
                    // The name input is found by its position among elements with the psgn-name
                    // class. Its name attribute is then looked up as an id, so the script depends
                    // on that input's name and id being the same.
                    String nameFieldExpr = String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", i);
                    BookTicketResult.this.webView = webView;
                    BookTicketResult.this.webView.loadUrl(String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()", nameFieldExpr, escapeJs(BookTicketResult.this.passengers.get(i).get(1))));
                    BookTicketResult.this.webView = webView;
                    BookTicketResult.this.webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", i, escapeJs(BookTicketResult.this.passengers.get(i).get(2))));
                    Object[] genderArgs = new Object[2];
                    genderArgs[0] = i;
                    // Gender is chosen by option position, not value: Male gives 2, Female gives
                    // 1, anything else gives 3. The comparison ignores case.
                    if (BookTicketResult.this.passengers.get(i).get(3).equalsIgnoreCase("Male")) {
                        genderArgs[1] = 2;
                    } else if (BookTicketResult.this.passengers.get(i).get(3).equalsIgnoreCase("Female")) {
                        genderArgs[1] = 1;
                    } else {
                        genderArgs[1] = 3;
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", genderArgs));
                    Object[] foodArgs = new Object[2];
                    foodArgs[0] = i;
                    // Veg in any case selects index 1, and every other value selects index 2.
                    if (BookTicketResult.this.passengers.get(i).get(4).equalsIgnoreCase("Veg")) {
                        foodArgs[1] = 1;
                    } else {
                        foodArgs[1] = 2;
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", foodArgs));
                    // A berth label missing from the map gives null, which String.format writes as
                    // the text null. The first option then stays selected unless some option has
                    // that value.
                    webView.loadUrl(String.format("javascript:(function(){var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i;break;}}})()", String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')", i), berthCodes.get(BookTicketResult.this.passengers.get(i).get(5))));
                    Object[] concessionArgs = new Object[2];
                    concessionArgs[0] = i;
                    // Written as a bare JavaScript boolean, so only yes, in any case, checks the
                    // box.
                    if (BookTicketResult.this.passengers.get(i).get(6).equalsIgnoreCase("yes")) {
                        concessionArgs[1] = "true";
                    } else {
                        concessionArgs[1] = "false";
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", concessionArgs));
                    // Same reset-and-match select as the berth, with the ID card label translated
                    // through idCardCodes.
                    webView.loadUrl(String.format("javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()", String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", i), idCardCodes.get(BookTicketResult.this.passengers.get(i).get(7))));
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", i, escapeJs(BookTicketResult.this.passengers.get(i).get(8))));
                    i++;
                }
            }
        }

        /**
         * Receives the login script's result. parseResult is empty, so the value is dropped.
         */
        class JsResultCallback implements ValueCallback<String> {
            public void parseResult(String str) {
            }

            @Override
            public void onReceiveValue(String str) {
                parseResult(str);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through pages visited inside the WebView and leaves the screen
        // only when no history remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        this.prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
        Bundle extra = getIntent().getBundleExtra("BUNDLE");
        try {
            // The list arrives in a bundle extra named BUNDLE under the key pessenger. If either
            // is missing, the exception is caught and passengers stays the empty list, so the
            // passenger page is left unfilled.
            this.passengers = (ArrayList<ArrayList<String>>) extra.getSerializable("pessenger");
        } catch (Exception unused) {
        }
        try {
            this.webView = (WebView) findViewById(R.id.webView1);
            this.loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            this.webView.setWebViewClient(new IrctcPageClient());
            this.webView.setInitialScale(279);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.webView.setScrollbarFadingEnabled(false);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            // The injected scripts only run with JavaScript enabled. DOM storage is enabled as
            // well.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
            // Shown once the load has started. IrctcPageClient hides it when the first page
            // finishes loading.
            this.loadingIndicator.setVisibility(View.VISIBLE);
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onDestroy() {
        // These lifecycle overrides only call through to the superclass.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
