/*
 * Builds the autofill responses handed back to the platform. One locks the collected fields behind
 * a verification activity, and the other sends the user to the app settings screen. Both read the
 * field ids from ClientViewMetadata and return null when there are none. The first also returns
 * null when the save type is 0. The static requestCode counter gives each settings PendingIntent
 * its own request code.
 */
package com.dradelix.app.vault.autofill.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveInfo;
import android.view.autofill.AutofillId;
import android.widget.RemoteViews;

import com.dradelix.app.vault.autofill.RemoteViewFactory;
import com.dradelix.app.vault.autofill.accessibility.AutofillInfo;
import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity;
import com.dradelix.app.vault.autofill.metadata.ClientViewMetadata;
import com.dradelix.util.AppSettingsOpener;
import timber.log.Timber;

import java.util.Arrays;
import java.util.Objects;

/**
 * This class creates {@link android.service.autofill.FillResponse}s.
 */
public class FillResponseFactory {

    /**
     * Incremented after each use in createPermissionNoticeResponse, so the first call uses 0, the
     * next 1, and so on.
     */
    private static int requestCode = 0;

    /**
     * Returns one locked dataset covering every collected field, and picking it fires the sender
     * from RemoteVerifyActivity.verifyAutofill. Returns null when the save type is 0 or no
     * ids were collected.
     */
    public static FillResponse createAuthenticatedResponse(Context context, ClientViewMetadata metadata) {
        Timber.d("authResponse: ");
        String webDomain = metadata.getClientDomain();
        String autofillPackageName = metadata.getClientPackage();
        AutofillInfo autofillInfo = new AutofillInfo(autofillPackageName, webDomain, false);
        // 1. Create the authentication intent sender.
        IntentSender intentSender = RemoteVerifyActivity.verifyAutofill(context, autofillInfo);
        // 2. Build a Dataset with Authentication
        // Create a RemoteViews object that will be displayed on the autofill dropdown.
        RemoteViews remoteViews = RemoteViewFactory.createAutofillPromptView(
                context.getPackageName());
        FillResponse.Builder responseBuilder = new FillResponse.Builder();
        int saveType = metadata.getSaveType();
        // In this package's builder, 0 remains only when every OR'd field type was 0, leaving
        // nothing the platform could save.
        if (saveType == 0) {
            return null;
        }
        AutofillId[] autofillIds = metadata.getAutofillIds();
        if (autofillIds == null || autofillIds.length <= 0) {
            return null;
        }

        // FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE lets the platform offer saving once all these views are
        // gone, without an explicit commit.
        SaveInfo saveInfo =
                new SaveInfo.Builder(saveType, autofillIds).setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE).build();
        // Every non-null id gets a null value, so the dataset covers each field while carrying no
        // data; nothing is filled until the authentication sender completes.
        Dataset.Builder datasetBuilder = new Dataset.Builder(remoteViews);
        // set null values to the autofill ids.
        Arrays.stream(autofillIds)
                .filter(Objects::nonNull)
                .forEach(
                        id -> setNullValue(datasetBuilder, id));
        // set to Dataset
        datasetBuilder.setAuthentication(intentSender);
        // The response holds exactly one dataset together with the save info.
        FillResponse response = responseBuilder
                .setSaveInfo(saveInfo)
                .addDataset(datasetBuilder.build())
                .build();
        // 3. Provide the response to Android
        return response;
    }

    private static void setNullValue(final Dataset.Builder datasetBuilder,
                                     final AutofillId autofillId) {
        datasetBuilder.setValue(autofillId, null);
    }

    /**
     * Returns a response whose authentication covers all collected ids and opens the app settings
     * screen, or null when no ids were collected.
     */
    public static FillResponse createPermissionNoticeResponse(Context context, ClientViewMetadata metadata) {
        Timber.d("permissionNoticeResponse: ");
        FillResponse fillResponse = null;
        FillResponse.Builder responseBuilder = new FillResponse.Builder();
        AutofillId[] autofillIds = metadata.getAutofillIds();
        if (autofillIds != null && autofillIds.length > 0) {
            Intent intent = new AppSettingsOpener(context).buildIntent();
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, and
            // FLAG_IMMUTABLE stops the receiver from filling in the intent.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            IntentSender intentSender = pendingIntent.getIntentSender();
            fillResponse = responseBuilder
                    .setAuthentication(autofillIds, intentSender, RemoteViewFactory.createMiPermissionView(
                            context.getPackageName()))
                    .build();
        }
        return fillResponse;
    }
}
