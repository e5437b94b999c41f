/*
 * Answers autofill fill and save requests for one set of AssistStructures. The builder needs at
 * least one structure. The handler takes the activity component and client app info from the last
 * structure, and builds a walker over all of them. fill and save share client metadata that is
 * built once from the walker and app info, then cached. fill replies with either an authenticated
 * response or a permission-notice response, depending on an auto-start check. save walks every
 * view node, picks the username and password by their hints, and opens the save screen with them.
 */
package com.dradelix.app.vault.autofill;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.autofill.FillCallback;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.text.TextUtils;
import android.view.autofill.AutofillValue;

import com.dradelix.app.vault.autofill.helper.AutofillHelperKt;
import com.dradelix.app.vault.autofill.helper.FillResponseFactory;
import com.dradelix.app.vault.autofill.hint.HintExtractor;
import com.dradelix.app.vault.autofill.metadata.ClientViewMetadata;
import com.dradelix.app.vault.autofill.metadata.ClientViewMetadataBuilder;
import com.dradelix.util.XiaomiPermissionUtils;
import logging.report.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AutofillHandler {
    /**
     * The application context, not the one passed in, so the handler keeps no reference to a
     * service or activity.
     */
    private Context context;
    private AssistStructure assistStructure;
    private ClientViewMetadata clientMeta;
    private ViewNodeWalker structureParser;
    private Bundle savedBundle;
    private ClientInfo clientInfo;

    private AutofillHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    private void initFromStructures(List<AssistStructure> structures) {
        // For a list of three structures this picks index 2. Only that one supplies the activity
        // component, while the walker still covers all three.
        this.assistStructure = structures.get(structures.size() - 1);
        this.structureParser = new ViewNodeWalker(structures);
        ComponentName cn = assistStructure.getActivityComponent();
        this.clientInfo = AutofillHelperKt.getAppInfo(cn.getPackageName(), context.getPackageManager());
    }

    public void save(SaveCallback callback) {
        clientMeta = getClientMeta();
        String name = clientMeta.getClientLabel();
        String packageName = clientMeta.getClientPackage();
        final AtomicReference<String> username = new AtomicReference<>();
        final AtomicReference<String> password = new AtomicReference<>();
        // An empty or null label falls back to the package name.
        if (TextUtils.isEmpty(name)) {
            name = clientMeta.getClientPackage();
        }
        final String finalName = name;
        // Every node in every structure is visited, and a later match overwrites an earlier one.
        // With two password fields, the last one in walk order wins. A node whose hints contain
        // both names counts only as username.
        structureParser.walk(node -> {
            final List<String> hints = HintExtractor.extractHints(node);
            if (hints.contains("username")) {
                username.set(extractNodeValue(node));
            } else if (hints.contains("password")) {
                password.set(extractNodeValue(node));
            }
        });
        final String domainWeb = clientMeta.getClientDomain();

        String loginname = username.get();
        String loginPassword = password.get();
        // A field with no matching node becomes "", so AutoSaveInfo never receives null
        // credentials.
        loginname = loginname == null ? "" : loginname;
        loginPassword = loginPassword == null ? "" : loginPassword;

        AutoSaveInfo saveInfo = new AutoSaveInfo(finalName, packageName, domainWeb, loginname, loginPassword);
        dispatchSave(saveInfo, callback);
    }

    private void dispatchSave(AutoSaveInfo saveInfo, SaveCallback callback) {
        // On API 28 and later, an IntentSender is handed to the callback for the system to start.
        // Earlier versions launch the save screen directly and report plain success.
        if (Build.VERSION.SDK_INT >= 28) {
            callback.onSuccess(AutofillSaveActivity.createIntentSender(context, saveInfo));
        } else {
            context.startActivity(AutofillSaveActivity.createIntent(context, saveInfo));
            callback.onSuccess();
        }
    }


    public void fill(FillCallback callback) {
        clientMeta = getClientMeta();
        ErrorReporter.log("Build ClientMeta = %s", clientMeta.toString());
        FillResponse response;
        // A failed check gives the permission-notice response rather than credentials.
        if (XiaomiPermissionUtils.isAutoStartAllowed(context)) {
            response = FillResponseFactory.createAuthenticatedResponse(context, clientMeta);
        } else {
            response = FillResponseFactory.createPermissionNoticeResponse(context, clientMeta);
        }
        callback.onSuccess(response);
    }


    /**
     * Returns the node's text only when it is non-empty and equal to a text-type autofill value.
     * For example, text "bob" with autofill value "bob" gives "bob". Text "bob" with no autofill
     * value, or with "bo", gives "".
     */
    private String extractNodeValue(AssistStructure.ViewNode node) {
        String value = null;
        CharSequence text = node.getText();
        if (!TextUtils.isEmpty(text)) {
            AutofillValue autofillValue = node.getAutofillValue();
            if (autofillValue != null && autofillValue.isText()) {
                CharSequence autofillValueText = autofillValue.getTextValue();
                if (autofillValueText.toString().equals(text.toString())) {
                    value = autofillValueText.toString();
                }
            }
        }
        return value == null ? "" : value;
    }

    private ClientViewMetadata getClientMeta() {
        // Built lazily from the walker and client info. fill and save store the result in
        // clientMeta, so later calls on the same handler reuse it.
        return clientMeta == null ? new ClientViewMetadataBuilder(structureParser, clientInfo).build() : clientMeta;
    }

    private void setSavedBundle(Bundle savedBundle) {
        this.savedBundle = savedBundle;
    }

    public static class AutofillHandlerBuilder {
        private Context context;
        private List<AssistStructure> structures;
        private Bundle bundle;

        public AutofillHandlerBuilder(Context context) {
            this.context = context;
        }

        public AutofillHandlerBuilder setStructures(List<AssistStructure> structures) {
            this.structures = structures;
            return this;
        }

        public AutofillHandlerBuilder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public AutofillHandler build() {
            AutofillHandler instance = new AutofillHandler(context);
            // A null or empty list throws before initFromStructures runs, so a returned handler
            // always has a structure to read.
            if (structures == null || structures.isEmpty()) {
                throw new IllegalArgumentException("Structures is null");
            }
            instance.initFromStructures(structures);
            instance.setSavedBundle(bundle);
            return instance;
        }

        /**
         * Replaces any list set earlier with a new list holding just this structure.
         */
        public AutofillHandlerBuilder setStructure(AssistStructure structure) {
            structures = new ArrayList<>();
            structures.add(structure);
            return this;
        }
    }
}
