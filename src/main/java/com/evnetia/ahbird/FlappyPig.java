/*
 * Runs a Cocos2d-x game activity that also samples the microphone and passes loudness to native
 * code, with ad, exit and leaderboard hooks. A recorder is picked in onCreate and again in
 * onResume when none is held; a Handler then reads it every 10 ms and sends two peak values per
 * read to onVoiceChanged. onPause stops the polling, releases the recorder and clears it, so each
 * resume builds a new one. Static methods reach the live activity through self, set at the start
 * of onCreate, and share state through static flags and the GameHelper. openRank sets isClickRank
 * and starts sign-in, and onSignInSucceeded consumes that flag to open the leaderboard.
 */
package com.evnetia.ahbird;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.common.gameutils.GameHelper;
import com.common.gameutils.GameHelperListener;
import com.google.android.gms.games.Games;
import com.evnetia.star.SDK;
import com.evnetia.star.ads.AdBannerType;
import com.evnetia.star.ads.dialog.listener.OnExitListener;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FlappyPig extends Cocos2dxActivity implements GameHelperListener{
    float Sheight;
    float Swidth;
    /**
     * Acquired on every resume and released on every pause, so at most one lock is held while the
     * activity is in the foreground.
     */
    PowerManager.WakeLock wl;
    static FlappyPig self;
    /**
     * Unlike openQuitAlert, this calls exitExtra before killing the process, and it must be called
     * on the UI thread because it does not post itself there.
     */
    public void normal_quit(){
        SDK.exit(this, new OnExitListener() {
            @Override
            public void onExitEvent() {
                SDK.exitExtra();

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so when the SDK returns false the press is consumed
        // and nothing happens.
        if (SDK.onBackPressed()) {
            SDK.exit(this, new OnExitListener() {
                @Override
                public void onExitEvent() {
                    SDK.exitExtra();

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d("record","start********************************");
        // Both try blocks swallow any exception, including the NullPointerException when
        // GameHelper construction failed in onCreate and mHelper stayed null.
        try{mHelper.onStart(this);}catch(Exception e){};
        SDK.onStart(this);
    }
    @Override
    public void onStop() {
        try{mHelper.onStop();}catch(Exception e){};
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPause sets audioRecord to null, so after any pause a new recorder is searched for
        // here; on the first resume the one made in onCreate is reused.
        if(audioRecord==null)
        {
            audioRecord= findAudioRecord();
        }
        // If no sample rate combination initialized, audioRecord is still null at this point, and
        // nothing is recorded or sampled until a later resume finds a recorder.
        if(audioRecord!=null)
            audioRecord.startRecording();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright during play; ON_AFTER_RELEASE
        // resets the user-activity timer on release, so the screen does not dim as soon as the
        // game pauses.
        wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
        wl.acquire();
        // Polling starts only when a recorder exists, because update reads from audioRecord
        // without a null check.
        if(audioRecord!=null)
            handler.postDelayed(runnable, 10); // 开始Timer
        SDK.onResume(this);
    }
    @Override
    public void onPause() {
        SDK.onPause(this);
        // The recorder is stopped before it is released, and the static reference is cleared even
        // when it was already null, which forces onResume to search again.
        if(audioRecord!=null)
        {
            audioRecord.stop();
            audioRecord.release();
        }
        audioRecord=null;
        if (wl != null)
            wl.release ();
        // Removing the callback stops the 10 ms loop, which would otherwise keep reposting itself
        // and read a released or null recorder.
        handler.removeCallbacks(runnable); // 停止Timer
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        SDK.onDestroy(this);


        super.onDestroy();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser asks for 5-6-5 red, green and blue bits, no alpha, a 16-bit depth buffer and
        // an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // FlappyPig should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16,8 );

        return glSurfaceView;
    }




    final static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    final static int frequency = 44100;
    final static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    //最近的采样率，用于测试。
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };
    static AudioRecord audioRecord = null;
    static int count=0;
    /**
     * Side effects on the statics: each candidate overwrites bufferSize and voice_buffer, so after
     * a successful return they match the returned recorder.
     */
    public AudioRecord findAudioRecord() {
        if(audioRecord!=null)
        {
            audioRecord.stop();
            audioRecord.release();
        }
        // Candidates are tried from the lowest rate up, 16-bit only because the samples are read
        // into shorts, and mono before stereo. The first recorder that reaches STATE_INITIALIZED
        // wins, and null is returned when none does.
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { audioEncoding }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        Log.d("record", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        // getMinBufferSize returns a size in bytes for the given rate, channel and
                        // encoding.
                        bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // Example: a minimum of 1024 gives bufferSize 1124, a voice_buffer of
                            // 1124 shorts, and 1124 passed as the recorder's buffer size.
                            bufferSize+=100;
                            voice_buffer=new short[bufferSize];
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            // A recorder that failed to initialize still holds native resources,
                            // so it is released before the next candidate is tried.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        Log.e("record", rate + "Exception, keep trying.",e);
                    }
                }
            }
        }
        return null;
    }

    static int bufferSize = 0;//录音播放时的缓冲区大小
    static short[] voice_buffer=null;
    /**
     * Written twice per poll, once for each half of a read, as 80 percent of that half's peak
     * absolute sample.
     */
    static short maxVoiceData = 0;//当前最大振幅
    /**
     * Created on the thread that builds the activity, so the runnable and its native callback run
     * on that thread's looper.
     */
    private Handler  handler = new Handler();// 定时获取
    private Runnable runnable = new Runnable() {
        public void run() {
            update();
            // Reposts itself after each update, giving a loop of roughly every 10 ms until onPause
            // removes it.
            handler.postDelayed(this, 10);
        }

        private void update(){
            //从hal中获取声音数据，写入缓冲区中
            int hasread=audioRecord.read(voice_buffer, 0, bufferSize);
            // The samples actually read are split in two halves, each reported separately.
            // Example: hasread 1000 gives indices 0 to 499 and 500 to 999, and a half whose
            // loudest sample is -10000 reports 8000. A negative hasread from a read error skips
            // both loops and reports 0 twice.
            short mid_i=(short)(hasread/2);
            short peak=0;
            for(int i=0;i<mid_i;i++)
            {
                short buffer_short=voice_buffer[i];
                if(buffer_short<0)
                {
                    buffer_short=(short)(0-buffer_short);
                }
                if(peak<buffer_short){
                    peak=buffer_short;
                }
            }
            maxVoiceData=(short)(peak*0.8);
            onVoiceChanged(maxVoiceData);

            peak=0;
            for(int i=mid_i;i<hasread;i++)
            {
                short buffer_short=voice_buffer[i];
                if(buffer_short<0)
                {
                    buffer_short=(short)(0-buffer_short);
                }
                if(peak<buffer_short){
                    peak=buffer_short;
                }
            }
            maxVoiceData=(short)(peak*0.8);
            onVoiceChanged(maxVoiceData);
        }
    };

    /**
     * Counts calls so that only every fifth call can show the full-screen ad.
     */
    public static int showChaping_n=0;
    public  static void  showChaping()
    {
        Log.d("record","**********************************");
        Log.d("record","*********showChaping***************");
        Log.d("record","**********************************");
        // Example: calls one to four only increment and return; the fifth, with fullad 0, resets
        // the counter and shows the ad. While fullad is nonzero the counter keeps growing and no
        // ad is shown.
        showChaping_n++;
        if(showChaping_n<5)
        {
            return;
        }
        if(fullad==0)
        {
            showChaping_n=0;
            SDK.showGameAd(self);
        }
    }
    public static int fullad=0;
    public static int isMoreGame=0;
    public static int gamePause=0;
    public static int gameResume=0;
    public static int isClickRank=0;

    public  static void moreGame(){

        // The flag is set and the SDK called on the UI thread, so this may be called from any
        // thread once self is set.
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isMoreGame = 1;
                SDK.showMoreGames(self);
            }
        });
    }

    public  static void  gamePause(){

        // These only set flags to 1 and post an empty runnable to the UI thread; nothing in this
        // class resets them.
        gamePause=1;
        Log.d("record","**********************************");
        Log.d("record","*********gamePause***************");
        Log.d("record","**********************************");
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {


            }
        });

    }

    public  static void  gameResume() {

        gameResume = 1;
        Log.d("record", "**********************************");
        Log.d("record", "*********gameResume***************");
        Log.d("record", "**********************************");
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void openQuitAlert()
    {
        Log.d("record","**********************************");
        Log.d("record","*********showChaping***************");
        Log.d("record","**********************************");

        // Posted to the UI thread because the SDK exit dialog needs it; on confirm the process is
        // killed without the exitExtra call that normal_quit makes.
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDK.exit(self, new OnExitListener() {
                    @Override
                    public void onExitEvent() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            }
        });
    }
    /**
     * Request code for the leaderboard screen; onActivityResult passes it, with every other code,
     * straight to the helper.
     */
    static final int RC_UNUSED = 5001;


    public static void openRank()
    {
        Log.d("record","**********************************");
        Log.d("record","*********openRank***************");
        Log.d("record","**********************************");
        // Set before sign-in so onSignInSucceeded knows to open the leaderboard; when the user is
        // already signed in this depends on the helper calling onSignInSucceeded again.
        isClickRank=1;
        try{
            mHelper.beginUserInitiatedSignIn();
        }catch(Exception e){
        }
    }

    public static void submitScore(int s)
    {
        Log.d("record","**********************************");
        Log.d("record","*********submitScore "+s);
        Log.d("record","**********************************");
        try {
            // Scores are dropped silently when not signed in or when mHelper is null, since the
            // exception is swallowed.
            if (mHelper.isSignedIn()) {
                Games.Leaderboards.submitScore(mHelper.getApiClient(), "CgkI37qCxuIeEAIQAQ", s);
            }
        }
        catch(Exception e){}
    }
    public static void submitScore_tap(int s)
    {
        Log.d("record","**********************************");
        Log.d("record","*********submitScore "+s);
        Log.d("record","**********************************");
        try {
            if (mHelper.isSignedIn()) {
                // Same as submitScore but sends to a second leaderboard ID; only the first one is
                // opened by onSignInSucceeded.
                Games.Leaderboards.submitScore(mHelper.getApiClient(), "CgkI37qCxuIeEAIQAg", s);
            }
        }
        catch(Exception e){}

    }
    public static void rate()
    {
        Log.d("record","**********************************");
        Log.d("record","*********rate***************");
        Log.d("record","**********************************");
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ls_url = "market://details?id=" + self.getPackageName();
                Uri uri = Uri.parse(ls_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Without a market app the ActivityNotFoundException is swallowed and nothing
                    // is shown.
                    self.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }


    public static void share()
    {
        Log.d("record","**********************************");
        Log.d("record","*********share***************");
        Log.d("record","**********************************");

    }
    private byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 on a fresh stream, so the returned array holds exactly one encoded
        // image.
        bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
        return baos.toByteArray();
    }

    static GameHelper mHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so the static helpers can reach this activity as soon as
        // they are called.
        self = this;
        super.onCreate(savedInstanceState);
        // Chosen before super.onResume runs so the first resume reuses it instead of searching
        // again.
        audioRecord=findAudioRecord();
        Log.d("record","recBufSize********************************"+bufferSize);
        try{
            // Any failure here is ignored and leaves mHelper null or only partly set up, which is
            // why every later use is wrapped in try.
            mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
            mHelper.enableDebugLog(false);
            mHelper.setup(this);
        }catch(Exception e)
        {}

      SDK.onCreate(this);
      SDK.showFullScreen(this);
      SDK.adRequestBanner(this, AdBannerType.CENTER_BOTTOM);

    }
    static {
        // Loaded when the class is initialized, before onVoiceChanged or any other native method
        // can be called.
        System.loadLibrary("cocos2dcpp");
    }
    private static native void onVoiceChanged(short volume);

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {
        Log.d("record","onSignInSucceeded********************************");

        // Opens the leaderboard only for sign-ins started by openRank and clears the flag so a
        // later automatic sign-in does not open it again.
        if(isClickRank==1)
        {
            isClickRank=0;
            self.startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(),
                            "CgkI37qCxuIeEAIQAQ"), RC_UNUSED);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwards every result to the helper whatever the request code.
        mHelper.onActivityResult(requestCode, responseCode, intent);
    }


}
