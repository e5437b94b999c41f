/*
 * Wraps another update condition and passes both blocking checks through to it, but always reports
 * that a blocked update cannot be retried, whatever the wrapped condition would say.
 */
package com.dradelix.update.impl;

import com.dradelix.update.base.UpdateCondition;
import com.dradelix.update.model.UpdateInfo;

public class ForwardingUpdateCondition implements UpdateCondition {

    private UpdateCondition delegate;

    public ForwardingUpdateCondition(UpdateCondition delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isBlocked(UpdateInfo updateInfo) {
        return delegate.isBlocked(updateInfo);
    }

    @Override
    public boolean checkBlocked() {
        return delegate.checkBlocked();
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
