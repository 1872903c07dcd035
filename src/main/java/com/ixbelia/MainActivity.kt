/*
 * Hosts a WebView that shows store pages, with buttons that switch the loaded page or open the
 * message list. onCreate loads the default page, and each button click goes through loadWebView,
 * which reapplies the settings and a fresh MyWebViewClient before loading. That client shares
 * progressBar with the activity: it shows the bar on each navigation and hides it when a page
 * finishes or an error arrives. On every onResume the stored device token is sent to the server,
 * and any error is shown as a toast.
 */
package com.ixbelia

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixbelia.api.ApiHelper
import com.ixbelia.data.AddTokenResponse
import com.ixbelia.preferences.Preferences
import com.ixbelia.security.ApiFailureTypes

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Response

class MainActivity : AppCompatActivity()
{

    /**
     * Assigned in onCreate before loadWebView runs; the same instance is handed to each
     * MyWebViewClient.
     */
    lateinit var progressBar: ProgressBar


    companion object {

        /**
         * Opens this activity from any Context.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This must come before loadWebView, because that method and the client both use
        // progressBar.
        progressBar = findViewById(R.id.progress_bar)

        loadWebView("https://www.store.example/")



    }

    /**
     * Each call reapplies JavaScript, the scrollbar style and a new client, so every page load has
     * the same setup. The bar stays visible until onPageFinished or onReceivedError hides it.
     */
    fun loadWebView(webUrl: String)
    {
        progressBar.visibility = View.VISIBLE
        webview.settings.javaScriptEnabled = true
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.webViewClient = MyWebViewClient(this, progressBar)
        webview.loadUrl(webUrl)

    }

    /**
     * The clicked view's id picks the action, and ids not listed here do nothing. btn_message
     * opens ActivityMessageList instead of loading a page.
     */
    fun onClickMainActivity(view: View) {


        when (view.id) {


            R.id.btn_shop -> {
                loadWebView("https://www.store.example/")

            }

            R.id.btn_offer -> {
                loadWebView("https://www.store.example/online_store/app-exclusive-offers.cfm")

            }

            R.id.btn_forum -> {
                loadWebView("https://forum.store.example/")
            }

            R.id.btn_connect -> {
                loadWebView("https://www.store.example/social-media/")
            }

            R.id.btn_message -> {
                ActivityMessageList.start(this)
            }

            R.id.btn_basket -> {
                loadWebView("https://www.store.example/shop/cart/")
            }




        }

    }

    /**
     * progressBar is the bar of the MainActivity that made this client.
     */
    private class MyWebViewClient(val context: Context, val progressBar: ProgressBar) : WebViewClient() {

        /**
         * Loading the URL here and returning true keeps every web link inside this WebView, and
         * the bar is shown for each new page. Other schemes (tel:, mailto:) go to the system.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && !URLUtil.isNetworkUrl(url)) {
                try {
                    // If no app handles the intent, the exception is logged and the link goes
                    // nowhere. Returning true still keeps the WebView from trying to load it.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Log.e("Error", "Error: ${e.message}")
                }
                return true
            }
            view?.loadUrl(url)
            progressBar.visibility = View.VISIBLE

            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs after each page load ends, clearing the bar set by loadWebView or
            // shouldOverrideUrlLoading.
            progressBar.visibility = View.GONE
        }


        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)


            // This callback fires for failed subresources as well as main pages, so one broken
            // resource also hides the bar and shows a toast.
            progressBar.visibility = View.GONE

            Log.e("Error", "Error: ${error?.description}")

            Toast.makeText(context, "Oh no! ${error?.description}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Because the token is sent on every resume, returning from the message list or from the
        // background sends it again.
        apiAddToken()
    }

    private fun apiAddToken() {
        // Reads the stored token, with an empty string as the default.
        val token =
                if (Preferences.prefs!!.getString("device_token", "") != null) {
                    Preferences.prefs!!.getString("device_token", "")
                } else {
                    "123444"
                }

        Log.d("Token111", token)

        // Retrofit's enqueue runs the request off the main thread and calls back on the main
        // thread on Android, so the callbacks can show toasts directly.
        ApiHelper.createService().addDeviceToken(token)
                .enqueue(object : retrofit2.Callback<AddTokenResponse> {
                    override fun onResponse(
                            call: Call<AddTokenResponse>,
                            response: Response<AddTokenResponse>
                    ) {
                        // On success the body's message is only logged.
                        val body = response.body()
                        if (body != null) {
                            Log.d("TokenSubmitSuccesfully", body.message)

                        }


                        // Error bodies are handled the same way as in ActivityMessageList: 422
                        // goes to handleAuthenticationError, and anything else to handleApiError.
                        if (response.code() == 422) {
                            if (response.errorBody() != null) {
                                val errorResponse =
                                        ApiHelper.handleAuthenticationError(response.errorBody()!!)
                                showToast(errorResponse)
                            }
                        } else {
                            if (response.errorBody() != null) {
                                val errorResponse = ApiHelper.handleApiError(response.errorBody()!!)
                                showToast(errorResponse)
                            }


                        }


                    }

                    override fun onFailure(call: Call<AddTokenResponse>, t: Throwable) {
                        // A network failure is logged and shown to the user; the request is not
                        // retried.
                        Log.d("Error", t.message)

                        showToast(ApiFailureTypes().getFailureMessage(t))
                    }
                })
    }

    fun showToast(msg: String) {
        Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
    }


}
