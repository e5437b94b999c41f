/*
 * Supplies the keyword lists for the username and password autofill hints. The lists are built and
 * put into the base class map while the base constructor runs, and matching later reads them only
 * through that map.
 */
package com.dradelix.app.vault.autofill.hint.match;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.O)
public class KeywordFieldMatcher extends BaseFieldMatcher {

    /**
     * The base constructor calls fillKeywords before these initializers run. So the lists are
     * created first, and then these explicit null initializers reset both fields. The lists stay
     * reachable through the map.
     */
    private List<String> usernameKeywords = null;

    private List<String> passwordKeywords = null;

    @Override
    protected void fillKeywords(Map<String, List<String>> keywordsByField) {
        populateKeywords();
        keywordsByField.put(View.AUTOFILL_HINT_USERNAME, usernameKeywords);
        keywordsByField.put(View.AUTOFILL_HINT_PASSWORD, passwordKeywords);
    }

    private void populateKeywords() {
        if (usernameKeywords == null) {
            usernameKeywords = new ArrayList<>();
        }
        if (passwordKeywords == null) {
            passwordKeywords = new ArrayList<>();
        }
        // WARNING: because passwords and other keywords may contain multiple languages,
        // be sure do not use String#toLowerCase to convert any keywords!
        passwordKeywords.add("password");
        passwordKeywords.add("密码");
        passwordKeywords.add("sheet_input_text");

        usernameKeywords.add("username");
        usernameKeywords.add("email");
        usernameKeywords.add("phone");
        usernameKeywords.add("手机号");
        usernameKeywords.add("邮箱");
        usernameKeywords.add("账户");
        usernameKeywords.add("account");
        usernameKeywords.add("电子邮件");
        // Any text containing "sheet_input_text_auto_complete" also contains "sheet_input_text",
        // so that text matches the password hint as well when tested against it.
        usernameKeywords.add("sheet_input_text_auto_complete");
    }
}
