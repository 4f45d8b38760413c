/*
 * Empty class whose instances carry no data, so only its type distinguishes it.
 */
package com.Renrivo.android.slitte.network.events;

public class OnAlbumChangedEvent
{
}
