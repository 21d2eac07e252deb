package com.quadavan.library.push;

/**
 * Push client that is connected by the app itself rather than by PushService. Connection,
 * heartbeat, fallback job and the otherLogin check are those of ChatBaseMessageClient; a subclass
 * handles onBind and onTextMessage.
 */
public abstract class PushClient extends ChatBaseMessageClient {
}
