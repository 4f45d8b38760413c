/*
 * Stand-in for the Facebook Android SDK 3.x SessionState: the states of the sign-in stand-in's Session,
 * not the real SDK.
 */
package com.facebook;

/**
 * Unlike the SDK, there is no OPENING state.
 */
public enum SessionState
{
	/** neu angelegt, kein Benutzer auf dem Gerät eingerichtet */
	CREATED,
	/** neu angelegt, der Token des eingerichteten Benutzers ist geladen und kann ohne Login geöffnet werden */
	CREATED_TOKEN_LOADED,
	/** geöffnet, die Session trägt einen Access-Token */
	OPENED,
	/** geöffnet, nach einer Anfrage nach weiteren Berechtigungen (requestNewPublishPermissions) */
	OPENED_TOKEN_UPDATED,
	/** geschlossen, der Token ist verworfen (closeAndClearTokenInformation) */
	CLOSED,
	/** Öffnen fehlgeschlagen: kein Benutzer eingerichtet */
	CLOSED_LOGIN_FAILED
}
