package com.dradelix.update.base;

import com.dradelix.update.model.UpdateInfo;

/**
 * A condition that can hold an update back.
 */
public interface UpdateCondition {

    boolean isBlocked(UpdateInfo updateInfo);

    boolean checkBlocked();

    boolean isRetryable();
}
