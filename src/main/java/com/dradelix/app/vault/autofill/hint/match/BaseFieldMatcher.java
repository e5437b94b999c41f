/*
 * Decides whether a piece of text matches an autofill hint. It looks up the keyword list stored
 * for that hint and reports a match when the text contains any keyword as a case-sensitive
 * substring. The lists are filled once, by the subclass, while the constructor runs.
 */
package com.dradelix.app.vault.autofill.hint.match;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFieldMatcher implements FieldMatcher {

    private Map<String, List<String>> keywordsByField = null;

    BaseFieldMatcher() {
        keywordsByField = new HashMap<>();
        // The subclass hook runs inside this constructor, before any subclass field initializers
        // have run.
        fillKeywords(keywordsByField);
    }

    @Override
    public final boolean matches(String text, String hint) {
        List<String> keywords = getKeywords(hint);
        // An unknown or null hint finds no list and matches nothing. A null text throws only once
        // a keyword is tested. For example, text "login_username" with the username hint contains
        // "username", so the result is true.
        if (keywords == null || keywords.size() == 0) {
            return false;
        }
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private List<String> getKeywords(String hint) {
        return keywordsByField == null || keywordsByField.size() == 0 ?
                null : keywordsByField.get(hint);
    }

    /**
     * @param keywordsByField record all keywords by each hint.
     */
    protected abstract void fillKeywords(Map<String, List<String>> keywordsByField);
}
