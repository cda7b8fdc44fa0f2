package org.calsatra.screenshot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

/**
 * Shows a web page for the user to take screenshots of; links followed stay in the web view.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        final EditText et_url = (EditText) findViewById(R.id.et_url);
        final WebView webView = (WebView) findViewById(R.id.webView);
        // With this client, followed links load in this web view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so spaces around a typed or pasted address don't reach the scheme check.
                String url = et_url.getText().toString().trim();
                // A typed address without a scheme is taken as a web address.
                webView.loadUrl(url.contains("://") ? url : "http://" + url);
            }
        });
    }
}
