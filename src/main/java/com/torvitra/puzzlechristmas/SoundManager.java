/*
 * Wraps a SoundPool so sounds can be played by string key. Sounds are loaded from the assets
 * directory or from raw resources. mapSounds maps each key to its pool sound ID, and mapPlays maps
 * a sound ID to the last stream started for it. That lets playSound stop a previous play of the
 * same sound, and lets stopSounds and release stop whatever is still tracked. A key must be loaded
 * before it is played or removed: mapSounds.get returns null for an unknown key, and unboxing it
 * to int throws NullPointerException. release must be the final call, because it sets both the
 * pool and mapSounds to null.
 */
package com.torvitra.puzzlechristmas;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class SoundManager
  {
    private Context context;
    private AssetManager assets;
    private SoundPool soundPool;
    private Map<String, Integer> mapSounds;
    /**
     * Only the newest stream per sound ID is kept, so an earlier overlapping play of the same
     * sound is no longer tracked.
     */
    private Map<Integer, Integer> mapPlays;
    /**
     * Gain from 0 to 1 used by the one-argument playSound, applied to both channels.
     */
    private float volume;
    private boolean mute;

    public SoundManager(Context context, float volume){
      this.context = context;
      this.assets = context.getAssets();
     
      // Up to 20 simultaneous streams on the music stream type.
      soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // A negative volume means use the current music stream volume, as a 0 to 1 gain, as the default.
      if (volume < 0){
          // The cast makes the division floating point. For example, a stream volume of 9 out of a
          // maximum of 15 gives 0.6; integer division would give 0.
          volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      }
      
      mapSounds = new TreeMap<String, Integer>();
      mapPlays = new TreeMap<Integer, Integer>();

      this.volume = volume;
      this.mute = false;
     
    }

    //Load sound form assets directory
    public void loadSoundAssets(String refSound, String filename)
    {
      try {
        AssetFileDescriptor assetDescriptor = assets.openFd(filename);
        // SoundPool loads asynchronously and returns the ID at once, so playing immediately after
        // loading can fail and make play return 0.
        int soundId = soundPool.load(assetDescriptor, 0);
        assetDescriptor.close();
        mapSounds.put(refSound, soundId);
      }
      catch (IOException ex){
        // The IOException is wrapped in an unchecked exception so callers need no try block.
        throw new RuntimeException(ex);
      }
    }

    //Load a sound from resources directory
    public void loadSoundRes(String refSound, int idResSound)
    {
      AssetFileDescriptor assetDescriptor = context.getResources().openRawResourceFd(idResSound);
      int soundId = soundPool.load(assetDescriptor, 0);
      try {
        assetDescriptor.close();
      }
      catch (IOException ex){
        throw new RuntimeException(ex);
      }
      mapSounds.put(refSound, soundId);
    }
    
    //Play sound with the default volume
    public boolean playSound(String refSound){
      return playSound(refSound, volume);
    }

    //play sound with custom volume
    public boolean playSound(String refSound, float volume){
      // By default a new play stops the previous play of the same sound.
      return playSound(refSound, volume, true);
    }

    //play sound with custom volume and stop currently same sound plays
    public boolean playSound(String refSound, float volume, boolean override){
      boolean result = false;

      if (!mute)
      {
        int soundId = mapSounds.get(refSound);
        if (override){
            Integer streamId = mapPlays.get(soundId);
            if (streamId != null && streamId > 0){
              soundPool.stop(streamId);
            }
        }
        // Loop 0 plays the sound once, and a rate of 1.0 is normal speed.
        Integer streamId = soundPool.play(soundId, volume, volume,
                               0,   //priority
                               0,
                               1.0f //Play rate
                               );
        // SoundPool.play returns 0 on failure, so only real streams are recorded, and the method
        // then returns false.
        if (streamId > 0)
        {
            mapPlays.put(soundId, streamId);
            result = true;
        }
      }

      return result;
    }

    //Remove sound data from list and unload it
    public void removeSound(String refSound){
      synchronized(mapSounds){
        int soundId = mapSounds.get(refSound);
        soundPool.unload(soundId);
        mapSounds.remove(refSound);
      }
    }

    //Stop all sounds
    public void stopSounds(){
      synchronized(mapSounds){
        for(String refSound : mapSounds.keySet())
        {
          int soundId =  mapSounds.get(refSound);
          Integer streamId = mapPlays.get(soundId);
          if (streamId != null && streamId > 0){
            soundPool.stop(streamId);
          }
        }
      }
    }

    //Release and unload all sound and release soundpool resources
    public void release(){
      synchronized(mapSounds){
        // For each loaded key, stop its last tracked stream, then unload the sound.
        for(String refSound : mapSounds.keySet()){
          int soundId =  mapSounds.get(refSound);
          Integer streamId = mapPlays.get(soundId);

          if (streamId != null && streamId > 0){
            soundPool.stop(streamId);
          }
          soundPool.unload(soundId);
        }

        mapSounds.clear();
        mapPlays.clear();

        soundPool.release();
        soundPool = null;
      }

      mapSounds = null;
    }

    //Mute sounds actually loaded without unload
    public void mute(boolean mute){
       // Muting only blocks new plays. Streams already playing keep running and nothing is
       // unloaded.
       this.mute = mute;
    }

    //Get mute state
    public boolean isMute(){
       return this.mute;
    }
    
    //Get sound volume
    public float getSoundVolume(){
    	return volume;
    }


  }
