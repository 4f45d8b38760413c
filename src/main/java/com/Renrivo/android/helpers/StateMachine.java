/*
 * Tracks observed objects, each paired with an IProofStateCallback whose stateProof() reports
 * whether the object is stable. checkStates reports IDLE only when at least one object is
 * registered and every callback returns true, otherwise UNKNOWN. WAITING marks work in progress.
 * register and unregister reset the state to UNKNOWN, so checkStates or stateChanged must run
 * again before IDLE can be seen.
 */
package com.Renrivo.android.helpers;

import com.Renrivo.android.interfaces.IProofStateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StateMachine {

	public enum State {
		IDLE,
		WAITING,
		RESET,
		RESET_ALL,
		UNKNOWN
	}
	
	private State m_State;
	/**
	 * The map keeps insertion order, so callbacks run and unstable objects are returned in
	 * registration order. Registering the same object again replaces its callback.
	 */
	private LinkedHashMap<Object, IProofStateCallback> m_lhmStateObserverdObjects;
	
	public StateMachine () {
		Logger.enter();
		m_lhmStateObserverdObjects = new LinkedHashMap<Object, IProofStateCallback>();
		
		m_State = State.UNKNOWN;
	}

	public State getState() {
		return m_State;
	}

	public void register(Object _objObservedObject, IProofStateCallback _cbProofCallback) {
		// todo thread synchronisation
		Logger.enter();
		m_State = State.WAITING;
		m_lhmStateObserverdObjects.put(_objObservedObject, _cbProofCallback);
		m_State = State.UNKNOWN;
	}
	
	public void unregister(Object _objObservedObject) {
		// todo thread synchronisation
		Logger.enter();
		m_State = State.WAITING;
		m_lhmStateObserverdObjects.remove(_objObservedObject);
		m_State = State.UNKNOWN;
	}
	
	public void checkStates() {
		// todo thread synchronisation
		Logger.enter();
		m_State = State.WAITING;
		State NewState;
		boolean bStateIdle = true;
		// An empty map counts as not idle. The loop never stops early, so every callback is
		// called.
		if (m_lhmStateObserverdObjects.size() > 0) {
			for (IProofStateCallback ProofCallback : m_lhmStateObserverdObjects.values()) {
				if (!ProofCallback.stateProof()) {
					bStateIdle = false;
				}
			}
		} else {
			bStateIdle = false;
		}
		if (bStateIdle) NewState = State.IDLE;
		else NewState = State.UNKNOWN;
		m_State = NewState;
	}
	
	public void stateChanged(Object _objObservedObject) {
		// todo thread synchronisation
		Logger.enter();
		State OldState = m_State;
		m_State = State.WAITING;
		// The object must be registered, or get returns null and this call throws. Only this
		// object's callback is checked: a failure gives UNKNOWN, success keeps IDLE, and from
		// UNKNOWN a full checkStates decides. Any other prior state leaves WAITING in place.
		if (!m_lhmStateObserverdObjects.get(_objObservedObject).stateProof()) {
			m_State = State.UNKNOWN;
		}
		else if (OldState==State.IDLE) {
			m_State = State.IDLE;
		}
		else if (OldState==State.UNKNOWN) {
			checkStates();
		}
	}
	
	public ArrayList<Object> getUnstableObjects() {
		// todo thread synchronisation
		Logger.enter();
		State OldState = m_State;
		m_State = State.WAITING;
		ArrayList<Object> alUnstableObjects = new ArrayList<Object>();
		Iterator<Map.Entry<Object, IProofStateCallback>> mapIterator = m_lhmStateObserverdObjects.entrySet().iterator();
        while (mapIterator.hasNext()) {
        	Map.Entry<Object, IProofStateCallback> mapEntry = (Map.Entry<Object, IProofStateCallback>)mapIterator.next();
			if (!mapEntry.getValue().stateProof()) alUnstableObjects.add(mapEntry.getKey());
        }
		// Restores the earlier state, since collecting the list changes nothing.
		m_State = OldState;
		return alUnstableObjects;
	}
	
}
