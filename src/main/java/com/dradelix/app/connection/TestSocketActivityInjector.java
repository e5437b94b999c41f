/*
 * Writes the given repository straight into the activity's imApi field and does nothing else.
 */
package com.dradelix.app.connection;

import com.dradelix.app.connection.api.AppRegisterRepository;

public final class TestSocketActivityInjector {
  public static void injectImApi(TestSocketActivity instance, AppRegisterRepository imApi) {
    instance.imApi = imApi;
  }
}
