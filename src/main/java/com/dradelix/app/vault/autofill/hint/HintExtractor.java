/*
 * Maps one view node to the username and password hints it appears to ask for. extractHints first
 * trusts the node's declared autofill hints, filtered to those two. Only when none survive does it
 * test the view hint text, then the resource id entry, then HTML attribute values, each through
 * KeywordFieldMatcher via findMatchingHint. Results keep discovery order and may hold both hints.
 */
package com.dradelix.app.vault.autofill.hint;

import android.app.assist.AssistStructure;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStructure;

import com.dradelix.app.vault.autofill.hint.match.FieldMatcher;
import com.dradelix.app.vault.autofill.hint.match.KeywordFieldMatcher;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Autofill field hint extraction.
 */
public final class HintExtractor {

    /**
     * Order matters: findMatchingHint returns the first entry the matcher accepts, so a candidate
     * matching both yields username.
     */
    private static final String[] knownHints = {
            View.AUTOFILL_HINT_USERNAME,
            View.AUTOFILL_HINT_PASSWORD
    };

    /**
     * Extracts the hints associated with the node.
     *
     * <p>Uses the node's autofill hints first, then falls back to hint guessing on parameters (like {@code hint}, {@code idEntry} and, as last resort, HTML attributes).
     */
    public static List<String> extractHints(AssistStructure.ViewNode node) {
        // Disabled or non-visible nodes get no hints, so they never join the save or fill set.
        if ( !node.isEnabled() || node.getVisibility() != View.VISIBLE) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        String[] hints = node.getAutofillHints();
        if ( hints != null ) {
            List<String> autofillHint = Arrays.stream(hints)
                                                              .filter(h -> isKnownHint(h))
                                                              .distinct()
                                                              .collect(Collectors.toList());
            Timber.d("getAutofillHints = %s", autofillHint);
            // Declared hints win outright: if any known one survives, keyword guessing is skipped.
            // A node declaring only other hints, such as an email hint, falls through to guessing.
            if (autofillHint.size() > 0) {
                result.addAll(autofillHint);
                return result;
            }
        }
        KeywordFieldMatcher matcher = new KeywordFieldMatcher();
        String hint = node.getHint();
        String found = findMatchingHint(hint, matcher);
        if ( ! TextUtils.isEmpty(found) ) {
            Timber.d("Found hint using view hint(" + hint + "): " + found);
            result.add(found);
        } else if ( !TextUtils.isEmpty(hint) ){
            Timber.d("No hint using view hint: %s", hint);
        }
        int inputType = node.getAutofillType();
        // The view hint check runs even for nodes that take no autofill value; the resource id and
        // HTML checks need an autofillable type.
        if (inputType == View.AUTOFILL_TYPE_NONE) {
            return result;
        }
        String resourceId = node.getIdEntry();
        found = findMatchingHint(resourceId, matcher);
        if ( ! TextUtils.isEmpty(found) ) {
            Timber.d("Found hint using resourceId(" + resourceId + "): " + found);
            // Avoids adding the same hint twice when the view hint and the id both match, for
            // example both matching password.
            if (!result.contains(found))
                result.add(found);
        } else if ( !TextUtils.isEmpty(resourceId) ) {
            Timber.d("No hint using resourceId: %s", resourceId);
        }
        // Try again using the HTML attributes
        ViewStructure.HtmlInfo htmlInfo = node.getHtmlInfo();
        if (htmlInfo != null) {
            // Web nodes that are not text inputs stop here, keeping whatever the view hint or id
            // gave; nodes without HtmlInfo skip this block entirely.
            if (inputType != View.AUTOFILL_TYPE_TEXT) {
                return result;
            }
            htmlInfo.getTag();
            List<Pair<String, String>> attrs = htmlInfo.getAttributes();
            if (null == attrs || attrs.isEmpty()) return result;
            // Only attribute values are tested, not names, and the loop stops at the first match,
            // so at most one hint is added here, possibly one already found earlier.
            for (Pair<String, String> kv : attrs) {
                Timber.d("dumpHtml Pair = " + kv.first + " , " + kv.second + "\n");
                found = findMatchingHint(kv.second, matcher);
                if (!TextUtils.isEmpty(found)) {
                    result.add(found);
                    break;
                }
            }
        }
        return result;
    }

    private static boolean isKnownHint(String h) {
        for (String known : knownHints) {
            if (known.equals(h)) return true;
        }
        return false;
    }

    /**
     * Null or empty candidates give null, which callers treat the same as no match through
     * TextUtils.isEmpty.
     */
    private static String findMatchingHint(String candidate, FieldMatcher matcher) {
        if (TextUtils.isEmpty(candidate)) return null;
        for (String hint : knownHints) {
            if (matcher.matches(candidate, hint)) {
                return hint;
            }
        }
        return null;
    }
}
