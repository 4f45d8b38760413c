/*
 * Wraps the platform text-to-speech engine in a lazily created shared instance that queues spoken
 * messages. The engine is bound to the application context. onInit switches it to the device's
 * default locale only when that locale is fully available.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.helpers.Logger;

import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener
{
    private static TextToSpeechManager m_instance = null;
    private TextToSpeech m_text2Speech = null;
    private Context m_context = null;

    public TextToSpeechManager(Context _context)
    {
        Logger.enter();
        m_context = _context;
        // The application context keeps the engine from holding on to the caller's activity;
        // passing this makes onInit receive the engine's init status.
        m_text2Speech = new TextToSpeech(m_context.getApplicationContext(), this);
    }

    public static TextToSpeechManager getInstance(Context _context)
    {
        if (m_instance == null)
        {
            m_instance = new TextToSpeechManager(_context);
        }
        return m_instance;
    }

    @Override
    public void onInit(int _initStatus)
    {
        Logger.enter();
        if (_initStatus == TextToSpeech.SUCCESS)
        {
            // Only an exact LANG_AVAILABLE result switches the language; country- or variant-level
            // matches keep the engine's default.
            if (m_text2Speech.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE)
            {
                m_text2Speech.setLanguage(Locale.getDefault());
            }
        }
    }

    public void speakMessage(String _message)
    {
        Logger.enter();
        // QUEUE_ADD appends the message after anything still being spoken instead of cutting it
        // off.
        m_text2Speech.speak(_message, TextToSpeech.QUEUE_ADD, null);
    }
}
