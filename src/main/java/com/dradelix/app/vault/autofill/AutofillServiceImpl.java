package com.dradelix.app.vault.autofill;

import android.annotation.TargetApi;
import android.app.assist.AssistStructure;
import android.os.Build;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;

import com.dradelix.app.vault.autofill.helper.SkipPackageChecker;

import java.util.ArrayList;
import java.util.List;

import logging.report.ErrorReporter;

/**
 * The autofill service the system binds (BIND_AUTOFILL_SERVICE, config in xml/autofill_service).
 * It hands fill and save requests to AutofillHandler: a fill answers with one dataset locked behind
 * RemoteVerifyActivity, a save opens AutofillSaveActivity.
 */
@TargetApi(Build.VERSION_CODES.O)
public class AutofillServiceImpl extends AutofillService {

    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal,
                              FillCallback callback) {
        List<AssistStructure> structures = collectStructures(request.getFillContexts());
        // The app itself, the system UI and launchers get no fill.
        if (structures.isEmpty() || SkipPackageChecker.shouldSkipPackage(
                clientPackage(structures), getPackageManager())) {
            callback.onSuccess(null);
            return;
        }
        try {
            new AutofillHandler.AutofillHandlerBuilder(this)
                    .setStructures(structures)
                    .setBundle(request.getClientState())
                    .build()
                    .fill(callback);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            callback.onFailure(e.getMessage());
        }
    }

    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        List<AssistStructure> structures = collectStructures(request.getFillContexts());
        if (structures.isEmpty()) {
            callback.onFailure("No structure");
            return;
        }
        try {
            new AutofillHandler.AutofillHandlerBuilder(this)
                    .setStructures(structures)
                    .setBundle(request.getClientState())
                    .build()
                    .save(callback);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            callback.onFailure(e.getMessage());
        }
    }

    private static List<AssistStructure> collectStructures(List<FillContext> contexts) {
        List<AssistStructure> structures = new ArrayList<>();
        if (contexts != null) {
            for (FillContext context : contexts) {
                structures.add(context.getStructure());
            }
        }
        return structures;
    }

    /**
     * The last structure is the screen being filled; AutofillHandler takes its package too.
     */
    private static String clientPackage(List<AssistStructure> structures) {
        return structures.get(structures.size() - 1).getActivityComponent().getPackageName();
    }
}
