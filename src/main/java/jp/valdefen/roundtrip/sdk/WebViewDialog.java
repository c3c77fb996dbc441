/*
 * Shows a web page in a styled dialog with a gradient background, a close button and a progress
 * panel. The constructor inflates the layout and wires those views, and Builder applies
 * cancelability, a dismiss listener, a URL, size and gravity to a new instance. WVClient, attached
 * to the WebView, sends store links and non-web schemes to outside apps through ACTION_VIEW, and
 * shows the progress panel from page start until the visited history is updated.
 */
package jp.valdefen.roundtrip.sdk;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.valdefen.fighting_en.R;

public class WebViewDialog extends Dialog implements
        android.view.View.OnClickListener {

    private WebView mWebView;

    public static class Builder {

        private Context mContext;
        private String mUrl;
        private boolean mIsCancelable = true;
        private DialogInterface.OnDismissListener mDismissListener;
        /**
         * Zero means unset for all three, so create keeps WRAP_CONTENT and leaves the window's
         * gravity unchanged; an explicit 0 cannot be requested.
         */
        private int mHeight, mWidth, mGravity;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * Loading the URL in create starts the page before the dialog is shown, and the size is
         * applied last through setLayout. Example: setWidth(600) without setHeight gives a window
         * 600 wide and WRAP_CONTENT high.
         */
        public WebViewDialog create() {
            WebViewDialog dialog = new WebViewDialog(mContext);
            dialog.setCancelable(mIsCancelable);

            if (mDismissListener != null)
                dialog.setOnDismissListener(mDismissListener);

            if (mUrl != null)
                dialog.loadUrl(mUrl);

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mHeight != 0)
                height = mHeight;
            if (mWidth != 0)
                width = mWidth;

            if (mGravity != 0) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = mGravity;
            }

            dialog.getWindow().setLayout(width, height);
            return dialog;
        }
    }

    @SuppressWarnings("deprecation")
    public WebViewDialog(Context context) {
        super(context, R.style.Theme_RoundTripWebViewDialog);
        // setContentView must come first, since every init method finds its views in this layout;
        // initWebView also builds WVClient, which looks up the progress panel.
        setContentView(R.layout.roundtrip_dialog);
        initBackground(context);
        initCloseButton(context);
        initWebView();
    }

    @SuppressWarnings("deprecation")
    private void initBackground(Context context) {
        Resources res = context.getResources();

        float radius = res.getDimension(R.dimen.roundtrip_dialog_corner_radius);
        float borderWidth = res.getDimension(R.dimen.roundtrip_dialog_border_width);
        int gradientStartColor = res.getColor(R.color.roundtrip_dialog_gradient_start);
        int gradientEndColor = res.getColor(R.color.roundtrip_dialog_gradient_end);
        int borderColor = res.getColor(R.color.roundtrip_dialog_border_color);

        int[] color = {gradientStartColor, gradientEndColor};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        gd.setCornerRadius(radius);
        // The border width in pixels is rounded to the nearest whole number: 1.5 gives 2 and 1.4
        // gives 1.
        gd.setStroke((int) Math.floor(0.5f + borderWidth), borderColor);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        ViewGroup backView = findViewById(R.id.background_panel);
        backView.setBackgroundDrawable(gd);
    }

    @SuppressWarnings("deprecation")
    private void initCloseButton(Context context) {
        Button closeButton = findViewById(R.id.button_close);

        // StateListDrawableにボタン押下した時用の画像を登録
        StateListDrawable listDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed image is
        // registered before the not-pressed one, which is marked by the negated attribute.
        listDrawable.addState(new int[] { android.R.attr.state_pressed },
                context.getResources().getDrawable(R.drawable.roundtrip_close_button_pressed));

        // StateListDrawableに通常時の画像を登録
        listDrawable.addState(new int[] { -android.R.attr.state_pressed },
                context.getResources().getDrawable(R.drawable.roundtrip_close_button_normal));

        closeButton.setBackgroundDrawable(listDrawable);
        closeButton.setOnClickListener(this);
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WVClient(this));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(final String url) {
        // Delegates to the WebView; Builder.create calls this only when a URL was given.
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the close button has this dialog as its click listener.
        if (vid == R.id.button_close) {
            dismiss();
        }
    }

    public static class WVClient extends WebViewClient {

        private ViewGroup mProgressPanel;

        public WVClient(WebViewDialog dialog) {
            mProgressPanel = dialog.findViewById(R.id.progress_panel);
        }

        /**
         * Returning true stops the WebView from loading the URL itself. Example: an https link to
         * play.google.com opens in an outside app and returns true; an https link to another host
         * gets the default WebViewClient result and loads here; a non-web scheme is handed out and
         * also returns true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            boolean result = true;

            if (scheme.equals("http") || scheme.endsWith("https")) {
                if (host.equals("play.google.com") || host.equals("market.android.com")) {
                    openUri(view.getContext(), uri);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // http以外のスキームは外部アプリで開く
                openUri(view.getContext(), uri);
            }
            return result;
        }

        /**
         * When no activity handles the intent, the link is dropped without notice and the page
         * stays as it is.
         */
        private void openUri(Context context, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 開けるアプリがなければリンクを無視する
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The progress panel is hidden here, when the navigation enters the history, rather
            // than when the page finishes loading.
            mProgressPanel.setVisibility(View.GONE);
        }
    }

}
