/*
 * A full-screen activity that loads the URL passed in the "WEBVIEW_FULLSCREEN_URL_KEY" extra into
 * a WebView with JavaScript enabled. A close image finishes the activity. With no extras, the
 * WebView is left empty.
 */
package it.ixtevik.ixtevik_scommesse

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class WebviewFullScreen : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview_full_screen)

        initCloseButton();

        initWebView();
    }

    private fun initCloseButton(){
        val button = findViewById<ImageView>(R.id.close_webview)
        button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun initWebView(){
        val bundle = intent.extras
        if(bundle != null) {
            val url = bundle.getString("WEBVIEW_FULLSCREEN_URL_KEY")

            val myWebView = findViewById<WebView>(R.id.webview)
            // Renders this view in a software layer, which turns off hardware acceleration for
            // this view only.
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val settings = myWebView.getSettings()
            settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webview).webViewClient = object :
                WebViewClient() {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = false
            }
            myWebView.loadUrl(url)
        }
    }
}
