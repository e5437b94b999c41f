/*
 * Three static setters each write one WebSocketService field directly. None reads another's field,
 * so they can run in any order, and each field stays unset until its setter is called.
 */
package com.dradelix.app.connection;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.connection.api.AppRegisterRepository;
import com.google.gson.Gson;

public final class WebSocketServiceInjector {
  public static void injectBindManager(WebSocketService instance, BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectImApi(WebSocketService instance, AppRegisterRepository imApi) {
    instance.imApi = imApi;
  }

  public static void injectGson(WebSocketService instance, Gson gson) {
    instance.gson = gson;
  }
}
