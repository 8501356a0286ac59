/*
 * Plays a chosen live audio stream, controlled by a single start/stop button and a channel
 * spinner. A tap while stopped prepares the stream asynchronously, and onPrepared then starts
 * playback and shows the saved channel text. A tap while playing stops and resets the player.
 * Choosing a channel takes the URL and label at the same position from two parallel resource
 * arrays, and restarts the stream if one is running. The completion and error callbacks also
 * restart while isstopped is false. The player, the flag, the URL and the status text are static,
 * so they outlive each activity instance within the process.
 */
package sr.player;

import android.app.Activity;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

public class SRPlayer extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, AdapterView.OnItemSelectedListener
{
	private static final String TAG = "SRPlayer";
	/**
	 * Created lazily in startPlaying and reused after each reset, never released here.
	 */
	private static MediaPlayer player;
	private ImageButton startStopButton;
	/**
	 * Set false as soon as prepareAsync is requested, before any audio plays, so the restart paths
	 * treat a preparing stream as playing.
	 */
	private static boolean isstopped = true;
	private static String playUrl = "rtsp://lyssna-mp4.sr.se/live/mobile/SR-P1.sdp"; // Set P1 as default
	/**
	 * Held back until onPrepared, because the view shows the buffering text while the stream
	 * prepares.
	 */
	private static String statusText = ""; // Save status text here so we can update text view after preparing
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Log.i(TAG, "onCreate");
        
        startStopButton=findViewById(R.id.BtnStartStop);
        
        Spinner spin = findViewById(R.id.channelSelect);
        spin.setOnItemSelectedListener(this);
        startStopButton.setOnClickListener(new View.OnClickListener() 
        {  
        	public void onClick(View v) 
        	{
                    	try 
                    	{                   		  
	                      	// The tap only requests preparation, and the stop icon and channel
	                      	// label arrive later through onPrepared.
	                      	if (isstopped)
	                      	{
	                      		StatusText("Buffrar...");
	                      		startStopButton.setImageResource(R.drawable.loading);
	                      		startPlaying();
	                      	}
	                      	else
	                      	{
	                      		stopPlaying();
	                      		startStopButton.setImageResource(R.drawable.play);
	                      		StatusText("");
	                      	}
						}
                    	catch (IllegalStateException e) 
                    	{
							// A failed setup puts the flag and the UI back to stopped, so the next
							// tap tries again.
							e.printStackTrace();
							showStopped();
						} 
                    	catch (IOException e) 
                    	{
							e.printStackTrace();
							showStopped();
						}
        		}
        	  });
        
        // Because isstopped is static, a recreated activity with a stream running or preparing
        // shows the loading icon instead of play.
        if(!isstopped)
        {
    	   startStopButton.setImageResource(R.drawable.loading);
        }
        else
        {
      	   startStopButton.setImageResource(R.drawable.play);
        } 
        
   }
    
    private void startPlaying() throws IllegalArgumentException, IllegalStateException, IOException
    {  	
    	// Later calls reuse the player that stop and reset left in the idle state, which
    	// setDataSource requires.
    	if (player == null)
        {
    		Log.i(TAG, "Player is null");
    		player = new MediaPlayer();  	
        }
    	
    	player.setDataSource(playUrl);
    	player.setOnCompletionListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        // Returns at once, and the outcome arrives through onPrepared or onError.
        player.prepareAsync();
        isstopped = false;    	
    }
    
    private void StatusText(String t)
    {
    	TextView tv = findViewById(R.id.TextViewCannel);
    	tv.setText(t);
    }
    
    private void showStopped()
    {
    	isstopped = true;
    	startStopButton.setImageResource(R.drawable.play);
    	StatusText("");
    }
    
    private void stopPlaying()
    {
	     Log.i(TAG, "Media Player stop!");
	     // Stop followed by reset returns the player to idle, so startPlaying can set a new
	     // source.
	     player.stop();
	     player.reset();
	     isstopped = true;
	     StatusText("");
    }
 
    public void onPrepared(MediaPlayer mp)
    {
    	Log.i(TAG, "Media Player prepared!");
    	mp.start();
    	startStopButton.setImageResource(R.drawable.stop);
    	StatusText(statusText); // display saved channel info
    }

    
    public void onCompletion(MediaPlayer mp)
    {
    	Log.i(TAG, "Media Player completed");
    	
    	// A completion that arrives after the user stopped is ignored, and any other completion
    	// reconnects to the same URL.
    	if (isstopped == false)
    	{
    		// A completion event arrived while still playing, restart
    		Log.i(TAG, "Not stopped restarting !!");
		     player.stop();
		     player.reset();	     
		     try {
				startPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				showStopped();
			} catch (IOException e) {
				e.printStackTrace();
				showStopped();
			}
    		
    	}
    }
  
    
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
    	StringBuilder builder = new StringBuilder();
    	builder.append("Media Player Info: ");
    	// Codes without a case add nothing, so the message is just the prefix, a space and extra.
    	switch(what)
    	{
    		case MediaPlayer.MEDIA_INFO_UNKNOWN:
    			builder.append("Unkown");
    			break;
    		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
    			builder.append("Video Track Lagging");
    			break;
    		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
    			builder.append("Bad Interleaving");
    			break;
    		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
    			builder.append("Not Seekable");
    			break;    		
    		
    	}
    	builder.append(" ");
    	builder.append(extra);
    
    	Log.i(TAG, builder.toString());
    	// Returning true marks the info as handled.
    	return true;
    }
    

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	StringBuilder builder = new StringBuilder();
    	builder.append("Media Player Error: ");
    	switch(what)
    	{
    		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
    			builder.append("Unkown");
    			break;
    		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
    			builder.append("Server Died");
    			break;
    		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
    			builder.append("Not Valid for Progressive Playback");
    			break;
    		// Other codes are shown as numbers, for example what=7 and extra=0 give "Media Player
    		// Error:  Non standard (7) 0".
    		default:
    			builder.append(" Non standard (");
    			builder.append(what);
    			builder.append(")");
    			break;
    		
    	}
    	builder.append(" ");
    	builder.append(extra);
    
    	Log.e(TAG, builder.toString());
    	
    	 // An error during playback or preparation triggers a reconnect instead of leaving the
    	 // player stopped.
    	 if (isstopped == false)
    	 {
     		// An error occurred while playing, restart
 		     player.stop();
 		     player.reset();	     
 		     try {
 				startPlaying();
 			} catch (IllegalStateException e) {
 				e.printStackTrace();
				showStopped();
 			} catch (IOException e) {
 				e.printStackTrace();
				showStopped();
 			}
     	 }
    	// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
    	// for it as well.
    	return true;
    }
    
    @Override 
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) 
    {
    	Resources res = getResources();
    	// Both arrays are read by spinner position, so pos 2 selects the third label and the third
    	// URL.
    	CharSequence[] channelInfo = res.getTextArray(R.array.channels);
    	CharSequence[] urls = res.getTextArray(R.array.urls);
    	playUrl = urls[pos].toString();
    	statusText = channelInfo[pos].toString();
    	
    	// While stopped, the new URL and label are only saved and are used on the next tap.
    	if (isstopped == false)
    	{
    		// A new item was selected, restart
		     player.stop();
		     player.reset();	     
		     try {
				startPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				showStopped();
			} catch (IOException e) {
				e.printStackTrace();
				showStopped();
			}
    		
    	}
}  
    public void onNothingSelected(AdapterView<?> adapter) 
    {
    	// Fall back to the channel at index 3 if no item is selected
    	Resources res = getResources();
    	CharSequence[] channelInfo = res.getTextArray(R.array.channels);
    	CharSequence[] urls = res.getTextArray(R.array.urls);
    	// Only the saved values change, and the stream is not restarted.
    	playUrl = urls[3].toString();
      statusText = channelInfo[3].toString();
    }

}
