/*
 * Declares PushService, an interface with no members of its own.
 */
package com.dradelix.app.push.service;

public interface PushService {
}
