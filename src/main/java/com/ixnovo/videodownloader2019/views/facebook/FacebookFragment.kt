/*
 * Runs an in-app browser on a mobile social site and turns the media the user opens into a
 * download dialog. Media addresses reach sourceVideo or getData by three routes: URL interception
 * in the WebViewClient, the JavaScript callbacks this object exposes through
 * addJavascriptInterface, and scripts injected into each page that attach onClick handlers calling
 * getData. Direct video addresses go straight to mDialogAdvance. Other pages are fetched by the
 * async task and scanned for .mp4 links, fetched a second time with a desktop user agent if none
 * are found, and then handed to asyncm3u8 for a playlist. mDialogAdvance filters the shared fields
 * videolist, imagelist, m3u8list and desc into a Bundle for DownloadDialog, and mDialog holds that
 * dialog back until onResume when results arrive while the fragment is paused.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.VideoDownloader
import com.ixnovo.videodownloader2019.dialog.DownloadDialog
import com.ixnovo.videodownloader2019.models.Downloadinfo
import com.ixnovo.videodownloader2019.utils.allinone
import com.ixnovo.videodownloader2019.utils.webtools
import com.ixnovo.videodownloader2019.views.HomeFragment
import com.ixnovo.videodownloader2019.web.Code

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import java.util.Random

class FacebookFragment :Fragment() {

    /**
     * These views are bound in onViewCreated, and onProgressChanged dims back and next to 0.7
     * alpha whenever the WebView has no history in that direction.
     */
    lateinit var back:ImageButton
    lateinit var home:ImageButton
    lateinit var next:ImageButton
    lateinit var exit:ImageButton
    lateinit var bar:LinearLayout

    /**
     * Start page set by loadWebView and reloaded when the home button is tapped.
     */
    private var url = ""
    /**
     * Title of the last direct video. It is cut to 200 characters and cleared each time
     * mDialogAdvance builds a dialog.
     */
    private var desc = ""
    /**
     * Address given to the last runAsync call, kept so that onPostExecute can fetch the same page
     * again with a desktop user agent.
     */
    private var website = ""
    /**
     * Last direct video address handled. sourceVideo ignores a repeat of it, so the same link
     * reported twice in a row opens only one dialog.
     */
    internal var saved = ""
    /**
     * Last page address handed to runAsync. It blocks repeat fetches of the same page and is reset
     * to empty when starting a fetch throws.
     */
    internal var stored = ""

    internal var videolist = ArrayList<String>()
    internal var imagelist = ArrayList<String>()
    /**
     * m3u8 is the playlist address seen on the page being fetched, and m3u8list holds the entries
     * that asyncm3u8 parses from it.
     */
    internal var m3u8list = ArrayList<String>()
    internal var m3u8 = ""
    /**
     * Set when results arrive while the fragment is paused. onResume clears it and then shows the
     * dialog.
     */
    internal var mDialog = false
    internal var active = false
    /**
     * 0 while a page is fetched for the first time and 1 during the desktop retry. onPostExecute
     * resets it to 0 once the retry has finished.
     */
    internal var nextTry = 0
    /**
     * Non-cancelable "Loading ..." dialog shown while a page is fetched. mDialogAdvance and the
     * failure branches of both tasks dismiss it.
     */
    internal var prgDialog: ProgressDialog? = null
    lateinit var webView: WebView
    private var mprogress: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_facebook, container, false )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs this screen to analytics only when the pager value is 0. If the fragment has no
        // activity, the lambda returns without logging.
        HomeFragment.handleViewPager.observe(viewLifecycleOwner, Observer { integer ->
            if (integer!= null){
                if (integer == 0) {
                    VideoDownloader.firebaseAnalytics.setCurrentScreen(activity?:return@Observer,FacebookFragment::class.java.name,null)
                }
            }
        })

        bar=view.findViewById(R.id.bar)
        back=view.findViewById(R.id.browserback)
        home=view.findViewById(R.id.browserhome)
        next=view.findViewById(R.id.browsernext)
        exit=view.findViewById(R.id.barexit)

        // Back and forward step only when the history allows it, so a tap at either end of the
        // history does nothing.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (webView.canGoBack()) {
                    webView.goBack()
                }
            }
        })
        home.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                webView.loadUrl(url)
            }
        })
        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (webView.canGoForward()) {
                    webView.goForward()
                }
            }
        })

        // Hides the navigation bar. Nothing in this class makes it visible again.
        exit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                bar.visibility = View.GONE
            }
        })
        // webView is lateinit and loadWebView reads it at once, so it must be bound before the
        // call below.
        webView = view.findViewById(R.id.webView)
        mprogress = view.findViewById(R.id.mprogress)
        mprogress?.progress = 0
        mprogress?.max =100
        prgDialog = ProgressDialog(activity)
        prgDialog?.setCancelable(false)

        loadWebView()
    }

    /**
     * Called by page JavaScript on a WebView background thread. After the delay it takes the first
     * http… run up to a double quote out of url via getRegexBack, then posts to the UI thread
     * because sourceVideo touches views. If the fragment is detached, activity is null and the
     * result is dropped. An interrupt skips the work.
     */
    @JavascriptInterface
    fun onVSSI(url:String,c_title:String,original_url:String){
            object : Thread() {
                override fun run() {
                    try {
                        // random delay of 500..3000 ms before handling the video
                        sleep((500.toDouble() + Random().nextDouble() * 2500).toLong())
                        val mdownloadinfo=ArrayList<Downloadinfo>()
                        mdownloadinfo.add(Downloadinfo(allinone.getRegexBack(url, "(http[^\"]+)"), c_title, original_url))
                        activity?.runOnUiThread { sourceVideo(mdownloadinfo) }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }.start()
    }

    /**
     * Does the same as onVSSI through a Runnable. A change to one of these two methods applies
     * equally to the other.
     */
    @JavascriptInterface
    fun onVSI(url:String,c_title:String,original_url:String) {
        Thread(Runnable {
            try {
                Thread.sleep((500.toDouble() + Random().nextDouble() * 2500).toLong())
                val mdownloadinfo=ArrayList<Downloadinfo>()
                mdownloadinfo.add(Downloadinfo(allinone.getRegexBack(url, "(http[^\"]+)"), c_title, original_url))
                activity?.runOnUiThread { sourceVideo(mdownloadinfo) }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }).start()

    }

    /**
     * Configures the settings, registers this object for scripts, installs both clients and then
     * loads url. The interfaces are added before loadUrl so that scripts on the first page can
     * already reach them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadWebView(){
        url = "https://m.facebook.com/"
        // API 17 and below get a fixed mobile user-agent string. Newer versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36"
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.useWideViewPort = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.allowFileAccess = true
        webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // No HTTP cache or app cache, so every load comes from the network and the injected
        // scripts work on current markup.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setAppCacheEnabled(false)

        // Both names refer to this same object, so a page script can call getData, onVSI or onVSSI
        // through either name.
        webView.addJavascriptInterface(this, "mJava")
        webView.addJavascriptInterface(this, "set")

        webView.setWebChromeClient(object : WebChromeClient() {
            // The bar is made visible while progress is below 100 but is hidden only in
            // onPageFinished. The alpha updates run on every progress step, so the buttons track
            // history changes during a load.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                mprogress?.progress = newProgress
                if (newProgress < 100) mprogress?.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (webView.canGoBack()) {
                        back.alpha = 1f
                    } else {
                        back.alpha = 0.7f
                    }
                    if (webView.canGoForward()) {
                        next.alpha = 1f
                    } else {
                        next.alpha = 0.7f
                    }
                }
            }
        })
        webView.setWebViewClient(object : WebViewClient() {
            // Used on API 21+. Returning true stops the WebView from loading the address. intent:
            // links are swallowed. Real video addresses outside the two blocked host names go to
            // sourceVideo with the page title (or "Unknown") and an empty original_url, and
            // blocked hosts get an inline notice page instead. Returning false lets the WebView
            // load everything else.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                super.shouldOverrideUrlLoading(view, request)
                when {
                    request.url.toString().startsWith("intent:")->return true
                    allinone.isRealVideo(request.url.toString())->{
                        if ( !request.url.toString().contains("youtube.com") && !request.url.toString().contains("googlevideo.com") ) {

                            val mdownloadinfo=ArrayList<Downloadinfo>()
                            mdownloadinfo.add(Downloadinfo(request.url.toString(), view.title ?: "Unknown", ""))
                            sourceVideo(mdownloadinfo)
                            return true
                        }else{
                            view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8")
                            return true
                        }
                    }
                    // Addresses on the blocked hosts that isRealVideo does not recognise also get
                    // the notice page, so those hosts never load in the browser.
                    request.url.toString().contains("youtube.com") || request.url.toString().contains("googlevideo.com") ->{
                        view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8")
                        return true
                    }
                }
                return false
            }

            // String overload used by older WebView versions. It makes the same decisions as the
            // request overload, with the blocked-host test checked first inside the video branch.
            override fun shouldOverrideUrlLoading(view: WebView, urlmedia: String): Boolean {

                when{
                    urlmedia.startsWith("intent:")->return true
                    allinone.isRealVideo(urlmedia)->{
                        if ( urlmedia.contains("youtube.com") || urlmedia.contains("googlevideo.com") ) {
                            view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8")
                            return true
                        }else{
                            val mdownloadinfo=ArrayList<Downloadinfo>()
                            mdownloadinfo.add(Downloadinfo(urlmedia, view.title ?: "Unknown", ""))
                            sourceVideo(mdownloadinfo)
                            return true
                        }
                    }
                    urlmedia.contains("youtube.com") || urlmedia.contains("googlevideo.com") ->{

                        view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8")
                        return true
                    }
                }
                return false
            }

            // Hides the progress bar, injects the click-binding script, sends the finished address
            // to sourceVideo if it is itself a video outside the blocked hosts, and finally loads
            // the address returned by Code.url() into the same view.
            override fun onPageFinished(view: WebView, url: String) {
                mprogress?.visibility = View.GONE
                // make videos, photos and gifs on the page report their source to mJava.getData when clicked
                webView.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');var s =  document.getElementsByClassName('_4fmw grouped aclb')[0];if(s){s.innerHTML=\"\";}for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'mJava.getData(\"'+jsonData['src']+'\");');}}\n" +
                        "function getparent(parent){\n" +
                        "\tif(typeof(parent.parentNode) !== \"undefined\"){\n" +
                        "\t\tif(parent.parentNode.tagName == \"SECTION\"){\n" +
                        "    \t\treturn parent.parentNode;\n" +
                        "\t\t}else{\n" +
                        "\t\t\treturn getparent(parent.parentNode);\n" +
                        "\t\t}\n" +
                        "    }\n" +
                        "}\n\n" +
                        "function removeHref(parent){\n\n" +
                        "\tfor(i=0;i< parent.childNodes.length;i++){\n" +
                        "\t\tif(parent.childNodes[i].tagName == \"A\"){\n" +
                        "\t\t\tparent.removeChild(parent.childNodes[i]);\n" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "}\n\n" +
                        "\tvar imglist = document.querySelectorAll('._i81 > img');\n\n" +
                        "\tfor(var i=0; i < imglist.length; i++){\n" +
                        "\timgsrc = imglist[i].getAttribute(\"src\");\n" +
                        "\timglist[i].parentNode.setAttribute('onClick', 'mJava.getData(\"'+imgsrc+'\");');\n" +
                        "\t}\n" +
                        "\tvar imgsrc_1 = document.querySelectorAll(\"i[data-sigil=\\\"photo-image\\\"]\");\n" +
                        "\tfor (var i = 0; i < imgsrc_1.length; i++) {\n" +
                        "\tvar obj = JSON.parse(imgsrc_1[i].getAttribute(\"data-store\"));\n" +
                        "\timgsrc_1[i].parentNode.setAttribute('onClick' , 'mJava.getData(\"'+obj.imgsrc+'\");');\n" +
                        "}\n" +
                        "var gif = document.querySelectorAll('._5s61 > ._4o54 > i');\n" +
                        "for (j=0;j<gif.length;j++){\n" +
                        "\tvar child = gif[j];\n" +
                        "\tif (typeof(child.parentNode) !== \"undefined\" \n" +
                        "\t&& typeof(child.parentNode.parentNode.parentNode.parentNode) !== \"undefined\") {\n" +
                        "\t\tvar parent = child.parentNode;\n" +
                        "        style = child.currentStyle || window.getComputedStyle(child, false);\n" +
                        "        bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n\n" +
                        "        if(typeof(bi.split(\"url=\")[1]) !== \"undefined\"){\n" +
                        "        \tvar parentGetFromFunction = getparent(parent);\n" +
                        "        \tparentGetFromFunction.setAttribute('onClick', 'mJava.getData(\"'+decodeURIComponent(bi.split(\"url=\")[1].split(\"&\")[0])+'\");');\n" +
                        "        \tremoveHref(parentGetFromFunction);\n" +
                        "        }\n" +
                        "\t}\n" +
                        "}\n\n" +
                        "})()")
                // Covers a video address that loaded as the page itself without passing through
                // shouldOverrideUrlLoading.
                if (allinone.isRealVideo(url)) {
                    if (!url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                        val mdownloadinfo=ArrayList<Downloadinfo>()
                        mdownloadinfo.add(Downloadinfo(url, view.title
                                ?: "Unknown", ""))
                        sourceVideo(mdownloadinfo)
                    }
                }
                view.loadUrl(Code.url())
            }

            // Runs for every resource the page loads, so the script below is injected many times
            // on one page. Each handled inlineVideo element has its data-sigil deleted, which
            // makes later runs skip that element instead of binding it again.
            override fun onLoadResource(view: WebView, url: String) {
                webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');var s =  document.getElementsByClassName('_4fmw grouped aclb')[0];if(s){s.innerHTML=\"\";}for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'mJava.getData(\"'+jsonData['src']+'\");');}}\n" +
                        "function getparent(parent){\n" +
                        "\tif(typeof(parent.parentNode) !== \"undefined\"){\n" +
                        "\t\tif(parent.parentNode.tagName == \"SECTION\"){\n" +
                        "    \t\treturn parent.parentNode;\n" +
                        "\t\t}else{\n" +
                        "\t\t\treturn getparent(parent.parentNode);\n" +
                        "\t\t}\n" +
                        "    }\n" +
                        "}\n\n" +
                        "function removeHref(parent){\n\n" +
                        "\tfor(i=0;i< parent.childNodes.length;i++){\n" +
                        "\t\tif(parent.childNodes[i].tagName == \"A\"){\n" +
                        "\t\t\tparent.removeChild(parent.childNodes[i]);\n" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "}\n\n" +
                        "\tvar imglist = document.querySelectorAll('._i81 > img');\n\n" +
                        "\tfor(var i=0; i < imglist.length; i++){\n" +
                        "\timgsrc = imglist[i].getAttribute(\"src\");\n" +
                        "\timglist[i].parentNode.setAttribute('onClick', 'mJava.getData(\"'+imgsrc+'\");');\n" +
                        "\t}\n\n" +
                        "\tvar imgsrc_1 = document.querySelectorAll(\"i[data-sigil=\\\"photo-image\\\"]\");\n" +
                        "\tfor (var i = 0; i < imgsrc_1.length; i++) {\n" +
                        "\tvar obj = JSON.parse(imgsrc_1[i].getAttribute(\"data-store\"));\n" +
                        "\timgsrc_1[i].parentNode.setAttribute('onClick' , 'mJava.getData(\"'+obj.imgsrc+'\");');\n" +
                        "}var gif = document.querySelectorAll('._5s61 > ._4o54 > i');\n" +
                        "for (j=0;j<gif.length;j++){\n" +
                        "\tvar child = gif[j];\n" +
                        "\tif (typeof(child.parentNode) !== \"undefined\" \n" +
                        "\t&& typeof(child.parentNode.parentNode.parentNode.parentNode) !== \"undefined\") {\n" +
                        "\t\tvar parent = child.parentNode;\n" +
                        "        style = child.currentStyle || window.getComputedStyle(child, false);\n" +
                        "        bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n\n" +
                        "        if(typeof(bi.split(\"url=\")[1]) !== \"undefined\"){\n" +
                        "        \tvar parentGetFromFunction = getparent(parent);\n" +
                        "        \tparentGetFromFunction.setAttribute('onClick', 'mJava.getData(\"'+decodeURIComponent(bi.split(\"url=\")[1].split(\"&\")[0])+'\");');\n" +
                        "        \tremoveHref(parentGetFromFunction);\n" +
                        "        }\n" +
                        "\t}\n" +
                        "}\n" +
                        "})()")
                webView.loadUrl("javascript:( window.onload=prepareVideo;)()")
            }
        })

        webView.loadUrl(url)
    }

    @JavascriptInterface
    fun getData(pathvideo:String) {
        activity?.runOnUiThread {
            imagelist.clear()
            videolist.clear()
            if (pathvideo.contains(".mp4")) {
                videolist.add(pathvideo)
            } else {
                imagelist.add(pathvideo)
            }
            mDialogAdvance()
        }
    }

    /**
     * Marks the fragment active and shows a dialog that was held back while it was paused.
     */
    override fun onResume() {
        super.onResume()
        active = true
        if (active and mDialog) {
            mDialog = false
            mDialogAdvance()
        }
    }

    /**
     * While inactive, the async tasks set mDialog instead of opening the dialog.
     */
    override fun onPause() {
        super.onPause()
        active = false
    }

    internal fun mDialogAdvance() {
        // Arrays.asList(null, "") makes removeAll delete every null and every empty string, not
        // only the first one of each.
        imagelist.removeAll(Arrays.asList<String>(null as String?, ""))
        videolist.removeAll(Arrays.asList<String>(null as String?, ""))
        m3u8list.removeAll(Arrays.asList<String>(null as String?, ""))
        val imgl = ArrayList<String>()
        if (imagelist.size > 0) {
            for (i in 0 until imagelist.size) {
                if (imagelist[i].toLowerCase().startsWith("http")) {
                    imgl.add(allinone.xmlCharacterConverter(imagelist[i]))
                }
            }
        }
        // Each list is replaced by a new filtered list rather than edited in place, so the Bundle
        // below receives the filtered instances.
        imagelist = imgl
        val vl = ArrayList<String>()
        for (i in 0 until videolist.size) {
            if (videolist[i].toLowerCase().startsWith("http")) {
                vl.add(videolist[i])
            }
        }
        videolist = vl
        val cl = ArrayList<String>()
        for (i in 0 until m3u8list.size) {
            if (m3u8list[i].toLowerCase().startsWith("http")) {
                cl.add(m3u8list[i])
            }
        }
        m3u8list = cl

        // Dismissed in both outcomes, so the "Loading ..." dialog never stays over the toast or
        // the download dialog.
        if (prgDialog != null) {
            if (prgDialog!!.isShowing) {
                prgDialog?.dismiss()
            }
        }
        if (videolist.size <= 0 && imagelist.size <= 0 && m3u8list.size <= 0) {
            Toast.makeText(activity, "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show()
        } else {
            // The three lists and desc travel under fixed keys. A 250-character desc, for example,
            // is cut to its first 200 characters.
            val ft = fragmentManager
            val downloadDialog = DownloadDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("imagelist", imagelist)
            bundle.putStringArrayList("videolist", videolist)
            bundle.putStringArrayList("m3u8list", m3u8list)
            if (desc.length > 200) {
                desc = desc.substring(0, 200)
            }
            bundle.putString("desc", desc)
            downloadDialog.arguments = bundle
            // Images, playlists and desc are reset once they are in the Bundle, so the next dialog
            // does not carry them over. videolist is replaced by the next getData, sourceVideo or
            // onPostExecute.
            imagelist = ArrayList()
            m3u8list = ArrayList()
            desc = ""
            // show can throw, for example after the activity has saved its state. The code then
            // commits an empty transaction allowing state loss and tries once more, and a second
            // failure shows a toast.
            try {
                downloadDialog.show(ft, "fragment_info")
            } catch (e: Exception) {
                try {
                    if (ft != null) {
                        val transaction = ft.beginTransaction()
                        transaction?.commitAllowingStateLoss()
                    }
                    downloadDialog.show(ft, "fragment_info")
                } catch (ee: Exception) {
                    Toast.makeText(activity, "something going wrong. please try again!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Reads only element 0, so the list must not be empty. Nothing happens when that URL is empty
     * or equals saved. A real video is offered at once. Any other URL starts a page fetch, but
     * only for an original_url that differs from stored and matches the page the WebView is
     * showing.
     */
    internal fun sourceVideo(downloadinfo: ArrayList<Downloadinfo>) {
        if (saved != downloadinfo[0].url && downloadinfo[0].url.isNotEmpty()) {
            if (allinone.isRealVideo(downloadinfo[0].url)) {
                saved = downloadinfo[0].url
                m3u8 = ""
                videolist.clear()
                videolist.add(saved)
                desc = downloadinfo[0].title
                mDialogAdvance()
            } else {
                // Only the page that the browser shows is fetched, not any address a script names.
                if (stored != downloadinfo[0].original_url && downloadinfo[0].original_url == webView.url) {
                    stored = downloadinfo[0].original_url
                    // A URL such as ".../master.m3u8" is kept in m3u8 and used by asyncm3u8 only
                    // if the page yields no .mp4 links.
                    m3u8 = if (downloadinfo[0].url.contains(".m3u8")) downloadinfo[0].url else ""
                    try {
                        prgDialog!!.setMessage("Loading ...")
                        prgDialog!!.show()
                        runAsync(stored, "get", webtools.getUserAgent("mobile"))
                    } catch (ignored: Exception) {
                        // Nothing was fetched, so the same page may be tried again.
                        stored = ""
                        prgDialog?.dismiss()
                    }

                }
            }
        }
    }

    /**
     * website must be set before the task starts, because onPostExecute reads it for the retry.
     * The parameters are read in order as address, method and user agent.
     */
    fun runAsync(url: String, method: String, userAgent: String) {
        website = url
        async().execute(url, method, userAgent)
    }

    /**
     * Fetches a page's text in the background so that onPostExecute can search it for video links
     * on the UI thread.
     */
    private inner class async : AsyncTask<String, String, String>() {

        /**
         * Opens the connection with the given method and user agent. On 301, 302 or 303 it follows
         * Location once by hand, with 5500 ms timeouts and a fixed desktop user agent, which
         * covers redirects that HttpURLConnection does not follow by itself, such as between http
         * and https. The body is read line by line with newlines kept. A read failure returns "",
         * and an IOException before reading returns the empty builder.
         */
        override fun doInBackground(vararg url: String): String {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
            val content = StringBuilder("")
            var headerlocation: String?
            var con: HttpURLConnection? = null

            try {
                val myurl = URL(url[0])
                con = myurl.openConnection() as HttpURLConnection
                con!!.requestMethod = url[1].toUpperCase()
                con!!.setRequestProperty("User-Agent", url[2])
                con!!.useCaches = false

                HttpURLConnection.setFollowRedirects(true)
                con!!.instanceFollowRedirects = true

                val status = con!!.responseCode

                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        headerlocation = con!!.getHeaderField("Location")
                        val newUrl = URL(headerlocation)
                        con!!.disconnect()
                        con = newUrl.openConnection() as HttpURLConnection
                        con!!.requestMethod = url[1].toUpperCase()
                        con!!.readTimeout = 5500
                        con!!.connectTimeout = 5500
                        con!!.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                        con!!.useCaches = false

                        HttpURLConnection.setFollowRedirects(true)
                        con!!.instanceFollowRedirects = true
                    }
                }
                try {
                    var reader = BufferedReader(InputStreamReader(con!!.inputStream))
                    var line: String?=reader.readLine()
                    while (line != null){
                        content.append(line)
                        content.append("\n")
                        line = reader.readLine()
                    }
                    reader.close()
                } catch (e: Exception) {
                    return ""
                } finally {
                    con!!.disconnect()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
            return content.toString()
        }

        override fun onPostExecute(output: String) {
            super.onPostExecute(output)
            videolist.clear()
            videolist=allinone.getRegexBackArray(allinone.xmlCharacterConverter(output), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"")
            // Trace: the mobile fetch finds 0 links while nextTry is 0, so a retry starts. The
            // desktop fetch also finds 0 while nextTry is 1, so the else branch runs and m3u8
            // decides the next step.
            if (nextTry == 0 && videolist.size == 0) {
                nextTry = 1
                runAsync(website, "get", webtools.getUserAgent("Desktop"))
            } else {
                nextTry = 0
                if (videolist.size > 0) {
                    if (active) {
                        mDialogAdvance()
                    } else {
                        mDialog = true
                    }
                } else {
                    if (m3u8.isNotEmpty()) {
                        asyncm3u8().execute(m3u8, "get", "")
                    } else {
                        if (prgDialog != null) {
                            if (prgDialog!!.isShowing) {
                                prgDialog?.dismiss()
                            }
                        }
                        Toast.makeText(activity, "We didn't found your videos. can you try other Link ?. ", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Fetches a playlist with a fixed desktop user agent. It follows the same single manual
     * redirect as async and also supports POST, sending parameter 2 as the body. onPostExecute in
     * async calls it with "get" and an empty string.
     */
    private inner class asyncm3u8 : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg url: String): String {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
            val content = StringBuilder("")
            var headerlocation: String?
            var con: HttpURLConnection? = null
            try {
                val myurl = URL(url[0])
                con = myurl.openConnection() as HttpURLConnection
                con!!.requestMethod = url[1].toUpperCase()
                con!!.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                con!!.useCaches = false
                HttpURLConnection.setFollowRedirects(true)
                con!!.instanceFollowRedirects = true
                val status = con!!.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        headerlocation = con!!.getHeaderField("Location")
                        val newUrl = URL(headerlocation)
                        con!!.disconnect()
                        con = newUrl.openConnection() as HttpURLConnection
                        con!!.requestMethod = url[1].toUpperCase()
                        con!!.readTimeout = 5500
                        con!!.connectTimeout = 5500
                        con!!.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                        con!!.useCaches = false
                        HttpURLConnection.setFollowRedirects(true)
                        con!!.instanceFollowRedirects = true
                    }
                }
                // The POST branch joins lines without newlines, while the GET branch keeps them.
                // In both branches a read failure returns "".
                if (url[1].toLowerCase() == "post") {
                    try {
                        con!!.doOutput = true
                        val postData = DataOutputStream(con!!.outputStream)
                        postData.writeBytes(url[2])
                        postData.flush()
                        postData.close()
                        val reader = BufferedReader(InputStreamReader(con!!.inputStream))
                        var line: String?=reader.readLine()
                        while (line != null){
                            content.append(line)
                            line = reader.readLine()
                        }
                        reader.close()

                    } catch (e: Exception) {
                        return ""
                    } finally {
                        con!!.disconnect()
                    }
                } else {
                    try {
                        val reader = BufferedReader(InputStreamReader(con!!.inputStream))

                        var line: String?=reader.readLine()
                        while (line != null){
                            content.append(line).append("\n")
                            line = reader.readLine()
                        }
                        reader.close()
                    } catch (e: Exception) {
                        return ""
                    } finally {
                        con!!.disconnect()
                    }

                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return content.toString()
        }

        /**
         * Parses the playlist with getUrlFromM3U8. Entries that do not start with "http" are
         * prefixed with what buildurl returns for the protocol and host of m3u8. For example,
         * "/v/720.m3u8" under an https playlist gets the https protocol and the playlist's host in
         * front of it. A malformed m3u8 leaves the entry unchanged.
         */
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            m3u8list = webtools.getUrlFromM3U8(s)
            if (m3u8list.size > 0) {
                for (i in m3u8list.indices) {
                    if (!m3u8list[i].startsWith("http")) {
                        try {
                            m3u8list[i] = webtools.buildurl(URL(m3u8).protocol, URL(m3u8).host) + m3u8list[i]
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                        }

                    }
                }
                // If the first entry is itself a playlist, every entry is offered. Otherwise the
                // entries are taken as media segments, for example ".ts" files, and only the
                // original playlist address is offered.
                if (m3u8list[0].contains(".m3u8")) {
                    if (active) {
                        mDialogAdvance()
                    } else {
                        mDialog = true
                    }
                } else {
                    m3u8list.clear()
                    m3u8list.add(m3u8)
                    if (active) {
                        mDialogAdvance()
                    } else {
                        mDialog = true
                    }

                }
            } else {
                // The playlist gave no entries, so the progress dialog is dismissed and a toast
                // reports that no video was found.
                if (prgDialog != null) {
                    if (prgDialog!!.isShowing) {
                        prgDialog?.dismiss()
                    }
                }
                Toast.makeText(activity, "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show()
            }
        }
    }
}
