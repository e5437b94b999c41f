/*
 * Walks a client's view tree twice to produce ClientViewMetadata. The first pass runs
 * HintExtractor on each node, ORs the mapped field type of its first hint into a shared save type,
 * and records the node's autofill id under that hint. The second pass picks a web domain. That
 * domain is written into the ClientInfo passed to the constructor, which the result then carries,
 * so build changes that object.
 */
package com.dradelix.app.vault.autofill.metadata;

import static android.service.autofill.SaveInfo.SAVE_DATA_TYPE_GENERIC;

import android.app.assist.AssistStructure;
import android.view.autofill.AutofillId;

import com.dradelix.app.vault.autofill.ClientInfo;
import com.dradelix.app.vault.autofill.ViewNodeWalker;
import com.dradelix.app.vault.autofill.helper.HintTypeMapper;
import com.dradelix.app.vault.autofill.hint.HintExtractor;
import timber.log.Timber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientViewMetadataBuilder {
    private final ClientInfo clientInfo;
    private ViewNodeWalker structure;

    public ClientViewMetadataBuilder(ViewNodeWalker structure, ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        this.structure = structure;
    }

    public ClientViewMetadata build() {
        // The AtomicInteger serves as a mutable holder the walk lambda can update; it starts at
        // SAVE_DATA_TYPE_GENERIC.
        final AtomicInteger saveType = new AtomicInteger(SAVE_DATA_TYPE_GENERIC);
        StringBuilder sb = new StringBuilder();
        Map<String, AutofillId> autofillIdMap = new HashMap<>(8);
        structure.walk(node -> collectHints(saveType, autofillIdMap, node));
        structure.walk(node -> collectWebDomain(sb, node));
        String webDomain = sb.toString();
        // An empty string is set when no node reported a domain.
        clientInfo.setWebDomain(webDomain);
        return new ClientViewMetadata(saveType.get(), autofillIdMap, clientInfo);
    }

    private void collectHints(AtomicInteger saveType, Map autofillIdMap, AssistStructure.ViewNode node) {
        visitNode(node, saveType, autofillIdMap);
    }

    private void collectWebDomain(StringBuilder sb, AssistStructure.ViewNode node) {
        appendWebDomain(node, sb);
    }

    private void appendWebDomain(AssistStructure.ViewNode node, StringBuilder sb) {
        String host = node.getWebDomain();
        if (host != null) {
            Timber.d("child web domain: %s", host);
            // The net effect is the last non-null domain in walk order: domains a then b leave b.
            if (sb.length() > 0) {
                if (!host.equals(sb.toString())) {
                    sb.delete(0, sb.length());
                    sb.append(host);
                }
            } else {
                sb.append(host);
            }
        }
    }

    private void visitNode(AssistStructure.ViewNode node, AtomicInteger saveType, Map<String, AutofillId> autofillIdMap) {
        List<String> foundHints = HintExtractor.extractHints(node);
        if (foundHints.size() == 0) {
            return;
        }
        // Only the first hint counts, so a node yielding username then password is recorded as
        // username only.
        String foundHint = foundHints.stream().distinct().findFirst().orElse("");
        // Bits from a username field and from a password field combine into one save type.
        saveType.set(saveType.get() | HintTypeMapper.hintToFieldType(foundHint));
        final AutofillId autofillId = node.getAutofillId();
        // Nodes without an id still add their type bits but get no map entry.
        if (autofillId != null) autofillIdMap.put(foundHint, autofillId);
    }
}
