package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wraps the system AudioManager for music-stream focus. It registers itself as the focus listener
 * when requesting and abandoning focus, and translates focus changes into AudioFocusCallback
 * calls. Focus must be abandoned through the same instance that requested it, because the listener
 * identifies the request.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager audioManager;
    AudioFocusCallback listener;

    /**
     * The callback may be null, in which case focus changes are ignored.
     */
    public AudioFocusHelper(final Context context, AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = callback;
    }
    
    public final boolean abandonFocus() {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED gives false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
    
    public final boolean requestFocus(final int durationHint) {
        // durationHint is the focus duration, e.g. AUDIOFOCUS_GAIN; focus is requested for the music
        // stream.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }
    
    @Override
    public final void onAudioFocusChange(final int focusChange) {
        if (listener != null) {
            // Any other focusChange value is ignored.
            switch (focusChange) {
            case android.media.AudioManager.AUDIOFOCUS_GAIN:
            	listener.onFocusGained();
                break;
 
            // Permanent and transient losses both report canDuck false; only the can-duck case
            // below passes true.
            case android.media.AudioManager.AUDIOFOCUS_LOSS:
            	listener.onFocusLost(false);
                break;
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            	listener.onFocusLost(false);
                break;
 
            // focus lost, but we may duck
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            	listener.onFocusLost(true);
                break;
            }
        }
    }
}
