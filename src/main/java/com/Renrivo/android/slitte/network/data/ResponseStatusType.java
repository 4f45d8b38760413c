/*
 * Enumerates ten response status values; ordinals follow declaration order, with OK at zero.
 */
package com.Renrivo.android.slitte.network.data;

public enum ResponseStatusType {
    OK,
    SQLError,
    UnknownUser,
    UserBlocked,
	NotFound,
	Error,
	NotAuthorized,
	InvalidRequest,
	ShowMessage,
	NoFacebookAccess,
}
