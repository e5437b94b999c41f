package com.dradelix.app.settings.developer;

import com.dradelix.app.vpim.api.CaApi2;

/**
 * Writes the CA service API straight into an existing ImportPrivateKeyActivity. The field must
 * stay package-visible.
 */
public final class ImportPrivateKeyActivityInjector {
  public static void injectCaServiceApi(ImportPrivateKeyActivity instance,
                                        CaApi2 caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }
}
