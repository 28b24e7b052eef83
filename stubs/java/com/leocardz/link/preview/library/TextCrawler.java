// Stand-in for the Android Link Preview library (com.leocardz), which is not served here: fetches
// a page in the background and reads its title, description and image from the og: meta tags,
// falling back to <title> and the description meta tag; a link to an image is its own image.
package com.leocardz.link.preview.library;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TextCrawler {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Calls callback.onPre at once and callback.onPos on the main thread when the page was read.
     */
    public void makePreview(final LinkPreviewCallback callback, final String url) {
        new AsyncTask<Void, Void, SourceContent>() {
            @Override
            protected void onPreExecute() {
                callback.onPre();
            }

            @Override
            protected SourceContent doInBackground(Void... voids) {
                return crawl(url);
            }

            @Override
            protected void onPostExecute(SourceContent sourceContent) {
                callback.onPos(sourceContent, sourceContent.finalUrl.isEmpty());
            }
        }.execute();
    }

    private SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return content;
            }
            HttpUrl finalUrl = response.request().url();
            String type = response.header("Content-Type", "");
            if (type.startsWith("image/")) {
                content.images.add(finalUrl.toString());
            } else {
                readPage(response.body().string(), finalUrl, content);
            }
            content.finalUrl = finalUrl.toString();
            content.cannonicalUrl = finalUrl.host();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    private void readPage(String html, HttpUrl pageUrl, SourceContent content) {
        // Meta tags by their property or name, e.g. "og:title" or "description".
        Map<String, String> metas = new HashMap<>();
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = null, value = null;
            Matcher attribute = ATTRIBUTE.matcher(meta.group());
            while (attribute.find()) {
                String name = attribute.group(1).toLowerCase();
                String text = attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                if (name.equals("property") || name.equals("name")) {
                    key = text.toLowerCase();
                } else if (name.equals("content")) {
                    value = text;
                }
            }
            if (key != null && value != null && !metas.containsKey(key)) {
                metas.put(key, decode(value));
            }
        }

        Matcher title = TITLE.matcher(html);
        if (metas.containsKey("og:title")) {
            content.title = metas.get("og:title");
        } else if (title.find()) {
            content.title = decode(title.group(1));
        }
        if (metas.containsKey("og:description")) {
            content.description = metas.get("og:description");
        } else if (metas.containsKey("description")) {
            content.description = metas.get("description");
        }
        if (metas.containsKey("og:image")) {
            // Relative addresses are read against the page's own address.
            HttpUrl image = pageUrl.resolve(metas.get("og:image"));
            if (image != null) {
                content.images.add(image.toString());
            }
        }
    }

    private String decode(String text) {
        return Html.fromHtml(text).toString().trim();
    }
}
