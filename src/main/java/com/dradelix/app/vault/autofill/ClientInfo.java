/*
 * A client app's name and package, plus a web domain that can be changed after creation.
 */
package com.dradelix.app.vault.autofill;

public interface ClientInfo {

  String getAppName();
  String getPackageName();

  String getWebDomain();
  void setWebDomain(String webDomain);

}
