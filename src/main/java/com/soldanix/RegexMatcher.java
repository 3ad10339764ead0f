/*
 * Tests whether a whole string matches a regular expression.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher {

    /**
     * Null or empty input on either side gives false. matches() requires the entire string to
     * match, so "btnLogin" against "btn.*" is true but "xbtnLogin" is false. An invalid pattern
     * throws PatternSyntaxException.
     */
    public static boolean matchesRegex(@Nullable String objectName, @Nullable String regex) {
        boolean result = false;
        if (objectName != null
                && regex != null
                && !regex.isEmpty()
                && !objectName.isEmpty()) {

            final Pattern pattern = Pattern.compile(regex);
            final Matcher matcher = pattern.matcher(objectName);

            result = matcher.matches();
        }
        return result;
    }
}
