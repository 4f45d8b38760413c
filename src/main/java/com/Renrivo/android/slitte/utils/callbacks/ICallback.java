/*
 * Declares a no-argument callback that AnimatedExpandableListView runs after its animations.
 */
package com.Renrivo.android.slitte.utils.callbacks;

public interface ICallback
{
	void callback();
}
