/*
 * Answers a yes-or-no check of some state.
 */
package com.Renrivo.android.interfaces;

public interface IProofStateCallback {
	public boolean stateProof();
}
