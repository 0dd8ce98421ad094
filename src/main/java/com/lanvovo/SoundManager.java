/*
 * Process-wide audio singleton: mute flags persisted in SharedPreferences, a looping MediaPlayer
 * for the song, and a SoundPool for short effects. initialize must run before any music call,
 * because mediaPlayer is created there. Activities push themselves onto a stack and pop themselves
 * off it; pause and play requests are honoured only from the activity on top, so a screen that is
 * closing cannot stop music another screen needs.
 */
package com.lanvovo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.PowerManager;

import java.util.Stack;

public class SoundManager {
    Stack<Activity> stack;
    public boolean mute = false;
    public boolean muteSong = false;
    MediaPlayer mediaPlayer;
    SoundPool pool;
    /**
     * Slots in the order loaded in initialize: 0 flap, 1 turn, 2 record, 3 game over, 4 open, 5
     * close.
     */
    int[] soundIds = new int[11];
    private static SoundManager instance = null;

    private static String MUTE_KEY = "MUTE_KEY";
    private static String MUTE_SONG_KEY = "MUTE_SONG_KEY";

    static {
        instance = new SoundManager();
    }

    public SoundManager(){
        stack = new Stack<Activity>();
    }

    private SharedPreferences preferences( Context context ){
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
    }

    private SharedPreferences.Editor preferencesEditor( Context context ){
        return preferences( context ).edit();
    }

    public static SoundManager sharedInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    boolean callerIsMaster( Activity caller ){
        // Throws if no activity has been pushed, so pushActivity must precede any pause or play
        // call.
        return stack.lastElement() == caller;
    }

    public void initialize( Context context ){

        SharedPreferences preferences = preferences( context );
        mute = preferences.getBoolean( MUTE_KEY, false );
        muteSong = preferences.getBoolean( MUTE_SONG_KEY, false );

        mediaPlayer = MediaPlayer.create( context, R.raw.lanvovo_song );
        mediaPlayer.setLooping(true);
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // The pool allows as many simultaneous streams as there are slots.
        pool = new SoundPool( soundIds.length, AudioManager.STREAM_MUSIC, 0 );
        if( pool != null ){
            int index = 0, priority = 1;
            soundIds[index++] = pool.load( context, R.raw.clic_3, priority);
            soundIds[index++] = pool.load( context, R.raw.lanvovo_lap_3, priority);
            soundIds[index++] = pool.load( context, R.raw.lanvovo_win_4, priority);
            soundIds[index++] = pool.load( context, R.raw.lanvovo_fail_1, priority);
            soundIds[index++] = pool.load( context, R.raw.restart_2, priority);
            soundIds[index++] = pool.load( context, R.raw.restart_1, priority);
        }
    }

    public void invertMute( Context context ){
        mute = !mute;
        SharedPreferences.Editor edit = preferencesEditor( context );
        edit.putBoolean( MUTE_KEY, mute );
        edit.commit();
    }

    public void invertMuteSong( Context context ){
        muteSong = !muteSong;
        SharedPreferences.Editor edit = preferencesEditor( context );
        edit.putBoolean( MUTE_SONG_KEY, muteSong );
        edit.commit();

        // Muting stops rather than pauses the player, so it must be prepared again before it can
        // restart.
        if( muteSong && mediaPlayer.isPlaying() ){
            try {
                mediaPlayer.stop();
            } catch ( Exception e ){
            }
        }

        if( !muteSong  && !mediaPlayer.isPlaying() ){
            try {
                // prepare is needed after stop; if the player was only paused, prepare throws, the
                // error is ignored, and the start in finally still resumes it.
                mediaPlayer.prepare();
            } catch ( Exception e ){
            } finally {
                try {
                    mediaPlayer.start();
                } catch ( Exception e2 ){}
            }
        }
    }

    public void pauseMusic( Activity caller){
        if( !callerIsMaster( caller )  ){
            return;
        }
        // When the song is muted the player is already stopped, so there is nothing to pause.
        if( !muteSong ){
            try {
                if( mediaPlayer.isPlaying() ){
                    mediaPlayer.pause();
                }
            }
            catch( Exception e ){
            }
        }
    }

    public void playClose(){
        playSound( 5 );
    }

    public void playFlap(){
        playSound( 0 );
    }

    public void playGameOver(){
        playSound( 3 );
    }

    public void playMusic( Activity caller){
        if( !callerIsMaster( caller ) || muteSong  ){
            return;
        }
        try {
            if( !mediaPlayer.isPlaying() ){
                mediaPlayer.start();
            }
        }
        catch( Exception e ){
        }
    }

    public void playOpen(){
        playSound( 4 );
    }

    public void playRecord(){
        playSound( 2 );
    }

    public void playSound( int idx  ){
        if( mute || pool == null ){
            return;
        }

        // Plays at full left and right volume, priority 1, with no looping (0) and at normal rate
        // (1).
        pool.play(soundIds[idx], 1, 1, 1, 0, 1);
    }

    public void playTurn(){
        playSound( 1 );
    }

    public void popActivity(){
        stack.pop();
    }

    public void pushActivity( Activity activity ){
        stack.push( activity );
    }
}
