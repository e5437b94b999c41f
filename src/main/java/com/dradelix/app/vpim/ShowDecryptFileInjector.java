package com.dradelix.app.vpim;

import com.dradelix.app.vpim.api.CaApi2;

/**
 * Writes caServiceApi directly, so that field must not become private.
 */
public final class ShowDecryptFileInjector {
  public static void injectCaServiceApi(ShowDecryptFileActivity instance, CaApi2 caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }
}
