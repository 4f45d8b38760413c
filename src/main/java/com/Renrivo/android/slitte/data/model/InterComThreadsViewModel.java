/*
 * Holds two public lists of thread models, new and old; both stay null until assigned.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;

import java.util.ArrayList;

public class InterComThreadsViewModel {
    public ArrayList<JsonInterComThreadModel> newThreads;
    public ArrayList<JsonInterComThreadModel> oldThreads;

}
