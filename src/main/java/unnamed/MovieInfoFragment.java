/*
 * Renders details of the selected video as a generated HTML page in a WebView, coloured from the
 * current user's theme. onCreateView subscribes to the selected item of the user's video list
 * model. Each distinct non-null item goes to onMovieLoaded, which shows the progress view and
 * calls showMovieInfo to build and load the page. The WebViewClient's onPageFinished then swaps
 * the WebView back in. onAttach must run before the first render because it fills the field labels
 * and the padding; onDetach clears the labels, and onDestroyView unsubscribes and drops the view
 * references.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Locale;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MovieInfoFragment extends ActivityAwareFragment
{
    private WebView webView;
    private View progressView;
    private Subscription subscription;
    private User user;
    /**
     * A value of -1 means the padding is not yet computed. onAttach fills it once, and it survives
     * detach because onDetach never resets it.
     */
    private int padding = -1;

    /**
     * Field headings written into the page. onAttach sets each one only while it is null, and
     * onDetach clears them so the next attach reads them again.
     */
    private String yearLabel;
    private String ratingLabel;
    private String voteLabel;
    private String genresLabel;
    private String actorsLabel;
    private String descriptionLabel;
    private String directorLabel;

    /**
     * Builds the page in two parts. html holds the script, the body and an optional cover img tag,
     * while sb collects the text fields. The two are joined only at the end, after the cover URL
     * has been appended to the still open src attribute.
     */
    private void showMovieInfo(final Video movie)
    {
        String rawLabelColor = user.getTheme().getTitleTextColorHex();
        // toHexString drops leading zeros, so 0xFF336699 yields ff336699, and substring(2) below
        // turns it into #336699.
        String rawNormalColor = Integer.toHexString(user.getTheme().getNormalTextColor());
        // strip alpha byte
        rawNormalColor = '#' + rawNormalColor.substring(2);

        // The onError script is chosen from the favourite flag when the page is built. For a
        // favourite, a failed cover is swapped for the favourite icon at width 24 and its onerror
        // is cleared, so a failing icon cannot call onError again. Otherwise the image element is
        // removed. Index [0] works because the cover is the first img in the page.
        String html = "<html><script>"
                + "function onError() {"
                + (movie.getFavoriteObservable().getValue()
                ? "var image = document.getElementsByTagName(\"img\")[0];"
                + "image.src = \"ic_favorite_active.png\";"
                + "image.width = \"24\";"
                + "image.onerror = \"\";"
                : "document.getElementsByTagName(\"img\")[0].remove();")
                + "}</script>"
                + "<body style=\"margin: 0; padding: " + padding + "px\"><font color='" + rawNormalColor + "'>";


        if (!TextUtils.isEmpty(movie.getCover()))
        {
            // The tag stops inside src=" on purpose; the encoded cover URL and the closing quote
            // are appended after the text is built.
            html += "<img style=\"float: left; margin-right: " + padding + "px; margin-bottom: " + padding + "px;\" width=\"45%\" onerror=\"onError()\" src=\"";
        }

        StringBuilder sb = new StringBuilder();

        if (movie != null)
        {
            if (!TextUtils.isEmpty(movie.getTitle()))
            {
                sb.append("<big>");
                sb.append(TextUtils.htmlEncode(movie.getTitle()));
                sb.append("</big>");
                sb.append("<br/>");
            }

            if (!TextUtils.isEmpty(movie.getOriginalTitle()))
            {
                sb.append(TextUtils.htmlEncode(movie.getOriginalTitle()));
                sb.append("<br/>");
            }

            // Numeric fields are written only when positive, so a year or rating of 0 counts as
            // missing.
            if (movie.getYear() > 0)
            {
                // Each labelled field opens with its own line break, which leaves a blank line
                // between fields and after the title block.
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(yearLabel);
                sb.append(": </font>");
                sb.append(movie.getYear());
                sb.append("<br/>");
            }

            if (movie.getKinopoiskRating() > 0.0f)
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(ratingLabel);
                sb.append(": </font>");
                // With the default locale, %.02f prints two decimals in that locale's format, e.g.
                // 7.456f becomes 7.46, or 7,46 in a comma-decimal locale.
                sb.append(String.format(Locale.getDefault(), "%.02f", movie.getKinopoiskRating()));
                sb.append("<br/>");
            }

            if (movie.getImdbRating() > 0.0f)
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(voteLabel);
                sb.append(": </font>");
                sb.append(String.format(Locale.getDefault(), "%.02f", movie.getImdbRating()));
                sb.append("<br/>");
            }

            ArrayList<MovieGenre> genres = movie.getGenres();
            if (genres != null && genres.size() > 0)
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(genresLabel);
                sb.append(": </font>");

                // Names are joined with ", " and no trailing separator, e.g. Drama, Comedy.
                // String.valueOf turns a null name into the text null before encoding.
                for (int i = 0; i < genres.size(); i++)
                {
                    sb.append(TextUtils.htmlEncode(String.valueOf(genres.get(i).getName())));

                    if (i < genres.size() - 1)
                    {
                        sb.append(", ");
                    }
                }
                sb.append("<br/>");
            }

            if (!TextUtils.isEmpty(movie.getDirector()))
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(directorLabel);
                sb.append(": </font>");
                sb.append(TextUtils.htmlEncode(movie.getDirector()));
                sb.append("<br/>");
            }

            if (!TextUtils.isEmpty(movie.getActors()))
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(actorsLabel);
                sb.append(": </font>");
                sb.append(TextUtils.htmlEncode(movie.getActors()));
                sb.append("<br/>");
            }

            if (!TextUtils.isEmpty(movie.getDescription()))
            {
                sb.append("<br/><font color='" + rawLabelColor + "'>");
                sb.append(descriptionLabel);
                sb.append(": </font>");
                sb.append(TextUtils.htmlEncode(movie.getDescription()));
                sb.append("<br/>");
            }

            // A leading break tag of five characters remains when neither title was written;
            // removing it puts the first labelled field at the top. The trailing break is trimmed
            // the same way, so no empty line ends the text.
            if (sb.toString().startsWith("<br/>"))
            {
                sb.delete(0, 5);
            }

            if (sb.toString().endsWith("<br/>"))
            {
                sb.delete(sb.lastIndexOf("<br/>"), sb.length());
            }
        }

        if (!TextUtils.isEmpty(movie.getCover()))
        {
            // The cover path is appended to the user's images server and HTML-encoded because it
            // sits inside a quoted attribute value.
            html += TextUtils.htmlEncode(user.getImagesServer() + movie.getCover());
            html += "\"/><p>";
            html += sb.toString() + "</p></font></body></html>";
            // The drawable base URL lets the relative ic_favorite_active.png in onError resolve to
            // the app's drawable resources. Without a cover there is no image, so no base URL is
            // given.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null);
        }
        else
        {
            html += sb.toString() + "</p></font></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Labels that are already set keep their values across a re-attach until onDetach clears
        // them.
        Context activity = getActivity();

        if (yearLabel == null)
        {
            yearLabel = activity.getString(R.string.text_runtime);
        }

        if (ratingLabel == null)
        {
            ratingLabel = activity.getString(R.string.text_rating);
        }

        if (voteLabel == null)
        {
            voteLabel = activity.getString(R.string.text_votes);
        }

        if (genresLabel == null)
        {
            genresLabel = activity.getString(R.string.text_genre);
        }

        if (actorsLabel == null)
        {
            actorsLabel = activity.getString(R.string.text_director);
        }

        if (descriptionLabel == null)
        {
            descriptionLabel = activity.getString(R.string.text_actors);
        }

        if (directorLabel == null)
        {
            directorLabel = activity.getString(R.string.text_country);
        }

        if (padding == -1)
        {
            // getDimension returns device pixels; dividing by density gives density-independent
            // units for use as CSS px, e.g. 24 pixels at density 2.0 gives 12.
            padding = Math.round(getResources().getDimension(R.dimen.movie_info_padding) / getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        yearLabel = null;
        ratingLabel = null;
        voteLabel = null;
        genresLabel = null;
        actorsLabel = null;
        descriptionLabel = null;
        directorLabel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a current user the superclass view is returned, and webView, progressView and
        // subscription stay null.
        user = getBaseActivity().getCurrentUser();

        if (user == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View v = inflater.inflate(R.layout.fragment_main_movie_info, container, false);
        webView = v.findViewById(R.id.movies_info_webview);
        progressView = v.findViewById(R.id.movies_info_progress);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultFontSize(18);
        // JavaScript must be on for the onError handler in the generated page to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Every navigation is loaded inside this same WebView and reported as handled. Both
        // overloads are overridden because the String form is the one called on older API levels.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The fields are null-checked because a page can finish loading after
                // onDestroyView has cleared them.
                if (webView != null)
                {
                    webView.setVisibility(View.VISIBLE);
                }

                if (progressView != null)
                {
                    progressView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
            }
        });

        // When nothing is selected yet, the progress view shows until the first item arrives.
        if (user.getVideoListModel().getSelectedItem().getValue() == null)
        {
            webView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }

        // distinctUntilChanged skips repeats of the same item, and the filter drops null, so
        // showMovieInfo never gets null from this stream. observeOn delivers items on the main
        // thread, where the WebView must be used.
        subscription = user.getVideoListModel().getSelectedItem()
                .distinctUntilChanged()
                .filter(item -> item != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMovieLoaded, ErrorLogger::log);

        return v;
    }

    /**
     * Hides the old page and shows progress while the new one loads; onPageFinished reverses this.
     */
    private void onMovieLoaded(Video lastItem)
    {
        webView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        showMovieInfo(lastItem);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // subscription is null when onCreateView returned early for a missing user.
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }

        webView = null;
        progressView = null;
    }
}
