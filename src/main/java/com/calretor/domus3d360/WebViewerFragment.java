/*
 * Shows a URL in a WebView configured from fragment arguments. create packs the URL and four flags
 * into a Bundle. onCreateView reads them back, applies them to the WebView settings and loads the
 * URL. The one-argument create turns all flags off.
 */
package com.calretor.domus3d360;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewerFragment extends Fragment {

    private static final String URL_TO_OPEN = "url_to_open";
    private static final String JAVASCRIPT = "javascript";
    private static final String OVERVIEW = "overview";
    private static final String FILES = "files";
    private static final String VIEWPORT = "viewport";

    /**
     * Passing values through setArguments, not constructor parameters, lets Android restore them
     * when it recreates the fragment.
     */
    public static WebViewerFragment create(String urlFile, boolean js, boolean overview, boolean files, boolean viewport){
        Bundle bundle = new Bundle();
        bundle.putString(URL_TO_OPEN, urlFile);
        bundle.putBoolean(JAVASCRIPT, js);
        bundle.putBoolean(OVERVIEW, overview);
        bundle.putBoolean(FILES, files);
        bundle.putBoolean(VIEWPORT, viewport);
        WebViewerFragment fragment = new WebViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static WebViewerFragment create(String url) {
        return create(url, false, false, false, false);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_viewer, container, false);
        // Expects the fragment to come from create, which always sets arguments.
        Bundle arg = getArguments();
        String url = arg.getString(URL_TO_OPEN);
        Log.d("WEB_VIEW_ACTIVITY", "url: " +url);
        WebView webView = (WebView) view.findViewById(R.id.fragment_webViewer_webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The single FILES flag drives every file and content access setting together.
        webView.getSettings().setAllowFileAccess(arg.getBoolean(FILES));
        webView.getSettings().setAllowContentAccess(arg.getBoolean(FILES));
        // The two file-URL settings are only applied from API 16 (Jelly Bean) on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webView.getSettings().setAllowFileAccessFromFileURLs(arg.getBoolean(FILES));
            webView.getSettings().setAllowUniversalAccessFromFileURLs(arg.getBoolean(FILES));
        }
        webView.getSettings().setLoadWithOverviewMode(arg.getBoolean(OVERVIEW));
        webView.getSettings().setUseWideViewPort(arg.getBoolean(VIEWPORT));
        webView.getSettings().setJavaScriptEnabled(arg.getBoolean(JAVASCRIPT));
        // A null URL leaves the view blank; an empty string from WebViewerActivity is still passed
        // to loadUrl.
        if(url != null)
            webView.loadUrl(url);

        return view;
    }

}
