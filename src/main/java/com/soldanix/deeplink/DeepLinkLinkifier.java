/*
 * Turns plain chat text into a SpannableString with clickable links. parseLinks finds each word
 * that contains "://", may swap it for a title, and records its position. linkify then puts a
 * click span over each recorded range. On a click, the URL opens through a VIEW intent if some
 * activity resolves it; otherwise the URL's first path segment is opened as a store listing.
 */
package com.soldanix.deeplink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkLinkifier {

    /**
     * Working copy of the text; parseLinks rewrites it as titles replace URLs, linkify spans that
     * rewritten copy, and each call to linkify overwrites it.
     */
    private String text;

    @Nullable
    private List<DeepLinkMatch> parseLinks(@Nullable DeepLinkTitleProvider linkTitleProvider) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        char separator = ' ';
        List<DeepLinkMatch> links = new ArrayList<>();

        // Runs of !, ?, commas, tabs or line breaks become one space so that a link ends at that
        // punctuation; a period stays part of its word.
        String newText = text.replaceAll("[!?,\\t\\n\\r]+", "" + separator);
        String[] split = newText.trim().split("" + separator);

        for (String str : split) {
            if (str.contains("://")) {
                //Add link in result set
                DeepLinkMatch deepLinkMatch = new DeepLinkMatch();
                deepLinkMatch.setUrl(str);
                if (linkTitleProvider != null) {
                    deepLinkMatch.setTitle(linkTitleProvider.getLinkTitle(str));
                } else {
                    deepLinkMatch.setTitle(str);
                }

                //Replace url with its title in the text
                text = text.replace(deepLinkMatch.getUrl(), deepLinkMatch.getTitle());

                // Without a provider the title equals the URL, so searching by URL finds the same
                // place.
                deepLinkMatch.findLink(text, linkTitleProvider != null);

                links.add(deepLinkMatch);
            }
        }
        return links;
    }

    /**
     * Returns null for a null context or an empty URL.
     */
    @Nullable
    public static Intent createViewIntent(@NonNull Context context, @NonNull String url) {
        if (context == null || url == null || url.isEmpty()) {
            return null;
        }

        String packageName = context.getPackageName();
        String appId = SoldaNix.getInstance().getConfiguration().getAppId();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        //Limit resolve activities for only intents which related with App
        if (url.contains(appId) || url.contains(packageName)) {
            intent.setPackage(packageName);
        }

        return intent;
    }

    public SpannableString linkify(@NonNull String text,
                                   @NonNull final Context context,
                                   @Nullable DeepLinkTitleProvider linkTitleProvider) {
        this.text = text;
        List<DeepLinkMatch> matches = parseLinks(linkTitleProvider);
        final SpannableString spannable = new SpannableString(this.text);
        if (matches == null) {
            return spannable;
        }

        for (final DeepLinkMatch match : matches) {
            //Add clickable span for part of text that contains link
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    PrettyLogger.debug(" Clicked link = " + match.getUrl());
                    Intent intent;
                    intent = createViewIntent(context, match.getUrl());
                    // A null intent gives -1 here, which also leads to the store fallback.
                    if (countResolvingActivities(context, intent) > 0) {
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PrettyLogger.info(" There isn't resolve intent for = " + intent);
                        openFirstPathSegment(match.getUrl(), context);
                    }
                }
            }, match.getStart(), match.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannable;
    }

    /**
     * Try to get application ID from url path and open its store listing.
     *
     * @param url     url whose first path segment is the application ID
     * @param context context
     */
    public static void openFirstPathSegment(@NonNull String url, @NonNull Context context) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                String firstSegmentPath = segments.get(0);
                if (firstSegmentPath != null && !firstSegmentPath.isEmpty()) {
                    openStoreListing(firstSegmentPath, context);
                }
            }
        }
    }

    public static void openStoreListing(@NonNull String appId, @NonNull Context context) {
        if (appId == null || context == null || appId.isEmpty()) {
            return;
        }
        try {
            // The web store page is tried first; if no activity handles it, the market: scheme is
            // tried, and an ActivityNotFoundException from that second attempt reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId)));
        }
    }

    /**
     * Gives us information about number of resolving activities for @param intent
     *
     * @param context context
     * @param intent  intent to resolve
     * @return -1 if any parameter or the query result is null, otherwise (>= 0)
     */
    public static int countResolvingActivities(Context context, Intent intent) {
        if (context == null || intent == null) {
            return -1;
        }
        PackageManager packageManager = context.getPackageManager();
        // Only the size of the returned list is used.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (infos != null) {
            return infos.size();
        }
        return -1;
    }

}
