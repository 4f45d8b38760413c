/*
 * Stores intercom threads that arrive as a JSON array string extra, working on the IntentService
 * worker thread. Every array element is parsed into a JsonInterComThreadModel before anything is
 * written. Then each thread is inserted or updated, and its messages are added, through
 * DBInterComManager. Parsing is all or nothing: one malformed element aborts before any database
 * write. A database failure on one thread is logged, and the loop moves on to the next.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SaveInterComToDBService extends IntentService
{
    public static final String   INTENT_EXTRA_JSON_ARRAY = "INTENT_EXTRA_JSON_ARRAY";

    // ####################### Constructor ##########################
    public SaveInterComToDBService()
    {
        super("SaveInterComToDBService");
        Logger.enter();
    }

    // ####################### Override Service ##########################

	@Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.enter();
        // A null intent or a missing extra does nothing.
        if (intent != null && intent.hasExtra(INTENT_EXTRA_JSON_ARRAY))
        {
            try
            {
                ArrayList<JsonInterComThreadModel> alTmpThreads = new ArrayList<JsonInterComThreadModel>();
                JSONArray threadArray = new JSONArray(intent.getStringExtra(INTENT_EXTRA_JSON_ARRAY));

                for (int i = 0; i < threadArray.length(); i++)
                    alTmpThreads.add(new JsonInterComThreadModel(threadArray.getJSONObject(i)));

                for (JsonInterComThreadModel model : alTmpThreads)
                {
                    try
                    {
                        // Each thread record is written before its messages. A failure in either
                        // skips only this thread.
                        DBInterComManager.getInstance().updateOrAddInterComThread(model);
                        DBInterComManager.getInstance().addAllInterComMessagesFromThread(model);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
	}
}
