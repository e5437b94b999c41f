/*
 * Puts the given CaServiceApi into a ShowDecryptFileActivity's caServiceApi field.
 */
package com.dradelix.app.vpim;

import com.dradelix.app.vpim.api.CaServiceApi;

public final class ShowDecryptFileInjector {
  public static void injectCaServiceApi(ShowDecryptFileActivity instance, CaServiceApi caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }
}
