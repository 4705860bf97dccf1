package com.branoto.chebbello;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends  AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private MediaPlayer mediaPlayer = null;
    private ThreadLiveTimeLine th;

    private int currentPosition = 0;//current time position in the track
    private short positionPlayedTrack = 0;//number of the track current played in tracks List
    private boolean repeatFlag = false;
    private boolean randomFlag = false;
    private boolean changeTrackFlag = false;

    private ImageButton playPause;
    private ImageButton next;
    private ImageButton previous;
    private ImageButton random;
    private ImageButton repeat;
    private SeekBar timeLineTrack;
    private TextView timeA;
    private TextView timeB;
    private ListView trackList;
    private List<Integer> tracks;
    private String tracksName[];

    private PublisherInterstitialAd mPublisherInterstitialAd;
    private AdView mAdView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");//account id (publisher)

       mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
       mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        //*************************** interstitial ad *******************
        // Prepare the Interstitial Ad Activity
        mPublisherInterstitialAd= new PublisherInterstitialAd(this);

        mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

         PublisherAdRequest adRequestL = new PublisherAdRequest.Builder().build();

         mPublisherInterstitialAd.loadAd(adRequestL);
        //****************************end******************************

        timeA = findViewById(R.id.label_time_a);
        timeB = findViewById(R.id.label_time_b);
        playPause = findViewById(R.id.btn_play_pause);
        next  = findViewById(R.id.btn_next);
        previous  = findViewById(R.id.btn_previous);
        random  = findViewById(R.id.btn_random);
        repeat  = findViewById(R.id.btn_repeat);
        tracks = new ArrayList<>();

        tracksName = getResources().getStringArray(R.array.tracks);

        // Each generated field of R.raw gives a resource id. Their order sets the playback
        // indices, and the list click position is used as the same index. A field that cannot be
        // read as an int is logged and skipped.
        for (Field field : R.raw.class.getFields()){
            try {
                tracks.add( field.getInt(field));
            }catch(Exception e){
                Log.e("this not an error !!!!!","one or more files in the 'raw' directory are note media or music type !!!!!!");
            }
        }
        trackList = findViewById(R.id.tracks_listView);

        // Set the tracks Adapter
        ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,tracksName);
        trackList.setAdapter(arrayAdapter);

        // Set the ClickListToPlayPause
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_pause_click();
            }
        });
        // Set the ClickListRandom
        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                random_click();
            }
        });
        // Set the ClickListRepeat
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeat_click();
            }
        });
        // Set the ClickListNext
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next_previous_click(view);
            }
        });
        // Set the ClickListPrevious
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next_previous_click(view);
            }
        });

        // Set the ClickListToJumptToTheTrack
        trackList.setOnItemClickListener(this);

        // Set the statusListener and abilityOnChangeTimeLine
        timeLineTrack = findViewById(R.id.musicProgress);
        timeLineTrack.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Keeps the latest progress, including polling updates, so a later resume or seek
                // uses it.
                currentPosition = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //on change the time listener
                if (mediaPlayer==null) {
                    // Seeking before the first play creates a player for the selected track. That
                    // player is not started here.
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), tracks.get(positionPlayedTrack));
                }
                mediaPlayer.seekTo(currentPosition);

                // A seek into the last 100 ms counts as the end of the track and moves on to the
                // next one.
                if(mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() -100)//zero-margin
                    whatIsNext();

            }
        });

        th = new ThreadLiveTimeLine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player; the null also ends the timeline thread's loop.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setAllTracks() throws IOException {
        getAssets().list("");
    }

    @Override
    public void onClick(View view) throws IllegalStateException{


    }

    public void play_pause_click(){
        // The inner isPlaying() check repeats the outer one, so pause only happens while playing.
        // Otherwise play() runs.
        if (mediaPlayer != null && (mediaPlayer.isPlaying())) {
            if (mediaPlayer.isPlaying()) {//playing
                //play to pause
                playPause.setImageResource(R.drawable.play_btn);
                mediaPlayer.pause();
                // Saves the pause point so play() can resume from it.
                currentPosition = mediaPlayer.getCurrentPosition();
                try {
                    // wait(1) needs th's monitor, so the call sits inside synchronized(th). It
                    // only pauses the main thread for about 1 ms and does not stop the polling
                    // loop.
                    synchronized (th) {
                        th.wait(1);
                    }
                }catch(InterruptedException e){
                    Log.e("ERRORRRRRRRRRRRRR",e.getMessage());
                }
            }
        }else {
            play();
        }

        // Shows the interstitial after every play/pause tap once one has loaded.
        if (mPublisherInterstitialAd.isLoaded()) {
            mPublisherInterstitialAd.show();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    public void random_click(){
        // Random and repeat exclude each other, so turning one on turns the other off along with
        // its icon.
        if (randomFlag) {
            randomFlag = false;
            random.setImageResource(R.drawable.random);
        }else
        {
            repeatFlag = false;
            randomFlag = true;
            random.setImageResource(R.drawable.random2);
            repeat.setImageResource(R.drawable.repeat);
        }

    }

    public void repeat_click(){
        if (repeatFlag ) {
            repeatFlag = false;
            repeat.setImageResource(R.drawable.repeat);
        }else
        {
            // Turning repeat on clears random, and both icons are updated.
            randomFlag = false;
            repeatFlag = true;
            random.setImageResource(R.drawable.random);
            repeat.setImageResource(R.drawable.repeat2);
        }
    }

    public void next_previous_click(View v){

        if (randomFlag) {
            changeTrackFlag = true;
            // Random mode skips move() and can pick the current track again. No interstitial is
            // shown on this path.
            positionPlayedTrack = (short) getRandomNumberInRange(0,tracks.size()-1);
            play();
        }else {
            short tmpPosition = move(v.getId());

            if (tmpPosition >-1) {
                changeTrackFlag = true;
                positionPlayedTrack=tmpPosition;
                play();
            }
            //***************************************** Interstitial ads
            if (mPublisherInterstitialAd.isLoaded()) {
                mPublisherInterstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
            //*******************************************
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        positionPlayedTrack = (short)i;
        changeTrackFlag = true;
        play();
    }


    /**
     * Decides whether to create a new player or resume the current one. A null player, or a
     * pending track change, starts the selected track from 0. A paused player with no change
     * resumes at currentPosition.
     */
    private void play(){

        if (mediaPlayer == null)//we start the app from 0 or stopped
        {
            changeTrackFlag = false;
            //get the current in the List & play it
            mediaPlayer = MediaPlayer.create(getApplicationContext(), tracks.get(positionPlayedTrack));
            // A freshly created player always starts from position 0.
            currentPosition=0;
        }
        else if((!mediaPlayer.isPlaying()) && (!changeTrackFlag)) {//start playing from anywhere exept from 0 or stopped changeTrackFlag to know is the next == previous
            // Clearing the flag here has no effect, because this branch only runs when the flag is
            // already false.
            changeTrackFlag = false;
            //start the player from anywhere
            mediaPlayer.seekTo(currentPosition);//se position common/Same position

        }else {
            // The old player is stopped and released before being replaced.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(getApplicationContext(), tracks.get(positionPlayedTrack));
            currentPosition=0;
            changeTrackFlag = false;
        }

        playPause.setImageResource(R.drawable.pause_btn);

        mediaPlayer.start();

        // The seek bar maximum follows the duration of the track that plays now.
        timeLineTrack.setMax(mediaPlayer.getDuration());

        // A Thread can be started only once, so later plays only notify the running thread.
        if (th.isAlive()) {
            synchronized (th) {
                th.notify();
            }
        }else {
            th.start();
        }
    }

    /**
     * Returns the new index for next or previous, and -1 for any other button id. Both known
     * buttons set changeTrackFlag so that play() reloads the track.
     */
    private short move(int idBtn){
        switch (idBtn){
            case R.id.btn_next:{
                changeTrackFlag = true;
                // Wraps from the last index to 0. With 4 tracks, 3 becomes (3 + 1) % 4 = 0.
                return (short)((positionPlayedTrack+1)%tracks.size());
            }
            case R.id.btn_previous:
            {
                //if < 5s go previous else start again
                short nextPosition = positionPlayedTrack;

                // Previous goes back a track when the player is null or within the first 5000 ms.
                // Otherwise it keeps the same index, which replays the current track from 0.
                if(mediaPlayer == null || mediaPlayer.getCurrentPosition()<=5*1000) {
                    changeTrackFlag = true;
                    // Index 0 wraps to the last track. With 4 tracks, 0 becomes (4 - 1) = 3.
                    nextPosition = (short) ((nextPosition == 0 ? tracks.size() : nextPosition)-1) ;
                }

                return nextPosition;
            }
        }
        return -1;
    }

    /**
     * Returns a value in [min, max] inclusive, and throws when min >= max. With one track, the
     * call (0, 0) throws.
     */
    private static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    private void whatIsNext(){

        // Random mode picks any index, repeat replays the same index, and the default moves to the
        // next index with wrap.
        if(randomFlag) {
            positionPlayedTrack = (short) getRandomNumberInRange(0,tracks.size()-1);
            changeTrackFlag = true;
            play();
        }else if (repeatFlag){
            // changeTrackFlag is not set here, so the same player seeks back to currentPosition
            // and restarts, rather than being recreated.
            play();
        }else
        {
            positionPlayedTrack = move(R.id.btn_next);
            play();
        }
    }

    /**
     * Polls playback every 10 ms while mediaPlayer is non-null, and posts each UI update to the
     * main thread through the seek bar. The loop condition is read off the main thread, so it only
     * ends once mediaPlayer is null when the check runs, as onDestroy leaves it.
     */
    class ThreadLiveTimeLine extends Thread{
        @Override
        public void run() {
            while(mediaPlayer !=null) {
                //the internal currentThread(th) wake up every 10ms
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    Log.e("Error Thread :", e.getMessage());
                }
                //post still executed in the main thread so we not using currentThread
                timeLineTrack.post(new Runnable() {
                    @Override
                    public void run() {
                        // An update posted just before onDestroy finds no player left.
                        if (mediaPlayer == null) return;
                        timeLineTrack.setProgress(mediaPlayer.getCurrentPosition());
                        timeA.setText(MilisecondToMinSecFormater(mediaPlayer.getCurrentPosition()));
                        timeB.setText(MilisecondToMinSecFormater(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()));

                        // A track counts as finished once it is within 100 ms of its duration. On
                        // a 180000 ms track, that is any position from 179900 on.
                        if(mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() -100)//margin-zero
                            whatIsNext();
                    }
                });
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss, with minutes taken modulo 60. For example, 125000 ms gives
     * 02:05, and 3725000 ms gives 02:05 as well.
     */
    private String MilisecondToMinSecFormater(int Milisecond){
        int second=Milisecond /1000;
        second=second %60; // second /=1000 then % 60 => new var
        return  String.format("%02d:%02d", (Milisecond / (1000*60)) % 60, second);//second is the remain of the total second
    }
}
