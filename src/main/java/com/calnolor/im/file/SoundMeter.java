package com.calnolor.im.file;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR-NB audio into the Audio directory of external storage and reports a scaled
 * amplitude.
 */
public class SoundMeter {
	
    private MediaRecorder recorder = null;
    private double amplitude = 0; 
    
    public  final String startRecording(String name) {
    	// null means no external storage or a recording that failed to start.
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
    	String path = Environment.getExternalStorageDirectory().getPath() + "/Audio/";
    	File file = new File(path);
    	if (!file.exists()) {
    		file.mkdirs();
    	}
        // A recorder that is already running is left alone. The new path is still returned
        // although nothing is written to it.
        if (recorder == null) {
        	recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path + name);

            try {
              recorder.prepare();
              recorder.start();
              amplitude = 0;
            } catch (IllegalStateException e) {
            	// Prepare or start failures release the recorder and give null.
            	e.getMessage();
            	recorder.release();
            	recorder = null;
            	return null;
            } catch (IOException e) {
            	e.getMessage();
            	recorder.release();
            	recorder = null;
            	return null;
            }
        }
        return  path + name;
    } 

    public  final void  stopRecording() {
        if (recorder != null) {
            // stop() throws for a clip too short to keep; the recorder is freed all the same and
            // the callers drop the clip on that exception.
            try {
            	recorder.stop();
            } finally {
            	recorder.reset();
            	recorder.release();
            	recorder = null;
            }
        }
    }    


    
    public final double getAmplitude() {  
         if (recorder != null) { 
        	 // getMaxAmplitude is the peak since the last call, up to 32767. Dividing by 2700
        	 // gives about 0 to 12.1; for example, 5400 gives 2.0.
             return (double)recorder.getMaxAmplitude() / 2700.0;
         }
         else
             return 0;

    }

}
