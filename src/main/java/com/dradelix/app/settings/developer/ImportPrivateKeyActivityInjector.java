/*
 * Stores the given CA service API into an ImportPrivateKeyActivity's caServiceApi field by direct
 * assignment.
 */
package com.dradelix.app.settings.developer;

import com.dradelix.app.vpim.api.CaServiceApi;

public final class ImportPrivateKeyActivityInjector {
  public static void injectCaServiceApi(ImportPrivateKeyActivity instance,
                                        CaServiceApi caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }
}
