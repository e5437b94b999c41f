/*
 * Holds the result of one scan of a client's view tree: the combined save-type bits, a map from
 * hint to autofill id, and the client's identity. Its getters feed FillResponseFactory, which
 * needs the ids as an array along with the save type.
 */
package com.dradelix.app.vault.autofill.metadata;

import android.view.autofill.AutofillId;

import com.dradelix.app.vault.autofill.ClientInfo;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ClientViewMetadata {
    private final int saveType;
    /**
     * Keyed by hint, so it holds at most one id per hint; a later field with the same hint
     * replaces the earlier one.
     */
    private final Map<String, AutofillId> autofillIdMap;
    private final ClientInfo clientInfo;

    /**
     * Package-private, so ClientViewMetadataBuilder creates it; the map is stored as given,
     * without a copy.
     */
    ClientViewMetadata(int saveType, Map<String, AutofillId> autofillIdMap,
                       ClientInfo clientInfo) {
        this.saveType = saveType;
        this.autofillIdMap = autofillIdMap;
        this.clientInfo = clientInfo;
    }

    public Map<String, AutofillId> getAutofillIdMap() {
        return autofillIdMap;
    }

    /**
     * Array order follows the map's value iteration, which is unspecified for the HashMap the
     * builder supplies; an empty map gives a zero-length array.
     */
    public AutofillId[] getAutofillIds() {
        AutofillId[] result = new AutofillId[autofillIdMap.size()];
        int i = 0;
        for (AutofillId autofillId : autofillIdMap.values()) {
            result[i] = autofillId;
            i++;
        }
        return result;
    }

    public int getSaveType() { return saveType; }

    public String getClientPackage() {
        return clientInfo.getPackageName();
    }

    public String getClientDomain() {
        return clientInfo.getWebDomain();
    }

    public String getClientLabel() {
        return clientInfo.getAppName();
    }

    @NotNull
    @Override
    public String toString() {
        return "ClientViewMetadata{, mSaveType=" + saveType + ", mClientInfo = " + clientInfo.toString() + ", autofillIdMap=" + String.format("%s", autofillIdMap) +
                "}";
    }
}
