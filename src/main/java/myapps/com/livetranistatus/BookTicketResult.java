package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTicketResult extends BaseActivity {
    AVLoadingIndicatorView loadingIndicator;
    ArrayList<ArrayList<String>> passengers = new ArrayList<>();
    SharedPreferences prefs;
    WebView webView;

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private class IrctcPageClient extends WebViewClient {
        @Override
        @SuppressLint({"WrongConstant"})
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            BookTicketResult.this.loadingIndicator.setVisibility(8);
            if (str.equals("https://www.irctc.co.in/eticketing/loginHome.jsf")) {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:document.getElementById('usernameId').value = '");
                sb.append(escapeJs(BookTicketResult.this.prefs.getString("username", "")));
                sb.append("';");
                sb.append("document.getElementsByClassName('loginPassword')[0].value='");
                sb.append(escapeJs(BookTicket.password));
                sb.append("';");
                sb.append("document.getElementsByName('j_captcha')[0].focus();");
                String script = sb.toString();
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(script, new JsResultCallback());
                } else {
                    webView.loadUrl(script);
                }
            }
            if (str.equals("https://www.irctc.co.in/eticketing/home")) {
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_source", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_dest", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_date", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", new Object[]{"display: table-cell;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", new Object[]{"display: table-cell;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", new Object[]{"display: none;"}));
                String string = BookTicketResult.this.prefs.getString("Irctc_trainno", "");
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", new Object[]{"display: none;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", new Object[]{"display: block;"}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", new Object[]{string.substring(string.lastIndexOf("-") + 1, string.length()).trim()}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_source", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_dest", "")}));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_date", "")}));
                webView.loadUrl(String.format("javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_class", "")}));
                webView.loadUrl(String.format("javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", new Object[]{BookTicketResult.this.prefs.getString("Irctc_quota", "")}));
            }
            if (str.equals("https://www.irctc.co.in/eticketing/mainpage.jsf")) {
                HashMap hashMap = new HashMap();
                hashMap.put("LOWER", "LB");
                hashMap.put("MIDDLE", "MB");
                hashMap.put("UPPER", "UB");
                hashMap.put("SIDE LOWER", "SL");
                hashMap.put("SIDE UPPER", "SU");
                HashMap hashMap2 = new HashMap();
                hashMap2.put("Select ID Card Type", "NULL_IDCARD");
                hashMap2.put("Driving Licence", "DRIVING_LICENSE");
                hashMap2.put("Passport", "PASSPORT");
                hashMap2.put("PAN Card", "PANCARD");
                hashMap2.put("Voter ID-Card", "VOTER_ICARD");
                hashMap2.put("Govt Issued ID-Card", "GOVT_ICARD");
                hashMap2.put("Student ID-Card", "STUDENT_ICARD");
                hashMap2.put("Bank Passbook", "BANK_PASSBOOK");
                hashMap2.put("Credit card with Photo", "CREDIT_CARD");
                hashMap2.put("Aadhaar ID", "UNIQUE_ICARD");
                int i = 0;
                while (i < BookTicketResult.this.passengers.size()) {
                    String nameFieldExpr = String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", new Object[]{Integer.valueOf(i)});
                    BookTicketResult.this.webView = webView;
                    BookTicketResult bookTicketResult = BookTicketResult.this;
                    bookTicketResult.webView.loadUrl(String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()", new Object[]{nameFieldExpr, escapeJs(bookTicketResult.passengers.get(i).get(1))}));
                    BookTicketResult.this.webView = webView;
                    BookTicketResult.this.webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", new Object[]{Integer.valueOf(i), escapeJs(BookTicketResult.this.passengers.get(i).get(2))}));
                    Object[] objArr = new Object[2];
                    objArr[0] = Integer.valueOf(i);
                    if (BookTicketResult.this.passengers.get(i).get(3).equalsIgnoreCase("Male")) {
                        objArr[1] = Integer.valueOf(2);
                    } else if (BookTicketResult.this.passengers.get(i).get(3).equalsIgnoreCase("Female")) {
                        objArr[1] = Integer.valueOf(1);
                    } else {
                        objArr[1] = Integer.valueOf(3);
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", objArr));
                    Object[] objArr2 = new Object[2];
                    objArr2[0] = Integer.valueOf(i);
                    if (BookTicketResult.this.passengers.get(i).get(4).equalsIgnoreCase("Veg")) {
                        objArr2[1] = Integer.valueOf(1);
                    } else {
                        objArr2[1] = Integer.valueOf(2);
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", objArr2));
                    webView.loadUrl(String.format("javascript:(function(){var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i;break;}}})()", new Object[]{String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')", new Object[]{Integer.valueOf(i)}), hashMap.get(BookTicketResult.this.passengers.get(i).get(5))}));
                    Object[] objArr3 = new Object[2];
                    objArr3[0] = Integer.valueOf(i);
                    if (BookTicketResult.this.passengers.get(i).get(6).equalsIgnoreCase("yes")) {
                        objArr3[1] = "true";
                    } else {
                        objArr3[1] = "false";
                    }
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", objArr3));
                    webView.loadUrl(String.format("javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()", new Object[]{String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", new Object[]{Integer.valueOf(i)}), hashMap2.get(BookTicketResult.this.passengers.get(i).get(7))}));
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", new Object[]{Integer.valueOf(i), escapeJs(BookTicketResult.this.passengers.get(i).get(8))}));
                    i++;
                }
            }
        }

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
        this.prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0);
        Bundle extra = getIntent().getBundleExtra("BUNDLE");
        try {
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
            this.webView.setScrollBarStyle(33554432);
            this.webView.setScrollbarFadingEnabled(false);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
            this.loadingIndicator.setVisibility(0);
        } catch (Exception unused2) {
        }
    }

    @Override
    protected void onDestroy() {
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
