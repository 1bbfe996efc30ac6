/*
 * Runs a tap-driven car game on one screen: twelve car pictures slide into a shuffled 4-by-3 grid,
 * and a tap on one drives them all off. Three variants of the tapped car then race across three
 * rows after a four-step starting-light sequence. Control passes through chained callbacks:
 * onWindowFocusChanged, initialize, showCars, a Car tap, clicked, showRace, showLights, startRace,
 * the RacingCar animations, finished and showWinner, whose ten-second timer calls showCars again.
 * The activity's fields hold state shared by the inner Car and RacingCar views, including the cell
 * size, the shuffled positions and the block flags that gate taps between phases. When a network
 * is connected, an ad banner is added above the game and its height is taken out of the playing
 * area.
 */
package com.lanlazo.toddlercars;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivity extends Activity {

    // Vars
    int asynchInc, clickedCar, winner, lightsClicks, durInc, screenWidth, screenHeight, sideW, sideH;
    /**
     * destX and destY are paired by index: slot i starts as column i%4 and row i/4, and
     * mixPositions swaps both arrays at the same indices, so the twelve cells stay distinct after
     * shuffling. topicIncs maps a race row to the image variant shown by that row's car.
     */
    int[] destX = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3}, destY = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2}, topicIncs = {0, 1, 2};
    /**
     * block gates taps on grid cars and raceBlock gates taps on racing cars; block starts true, so
     * no car reacts until showCarsAsynch clears it. finished lets only the first car to end a race
     * count, and paused keeps sounds from starting while the activity is in the background.
     */
    boolean initialized = false, block = true, raceBlock, finished, paused;
    LinearLayout topLayout;
    RelativeLayout.LayoutParams objectLP;
    RelativeLayout gameLayout;
    /**
     * Players may stay null if MediaPlayer.create fails, hence the null check before each use;
     * lightsSound, raceSound and musicSound are released and recreated for each round.
     */
    MediaPlayer revSound = null, musicSound = null, applauseSound = null, raceSound = null, backgroundSound = null, showSound = null, hideSound = null, lightsSound;
    ImageView lights;
    /**
     * Index i of cars is both the car's image category (prefix sc_i_) and its index into destX and
     * destY.
     */
    Car[] cars = new Car[12];
    RacingCar[] racingCars = new RacingCar[3];
    boolean raceSoundPlaying = false;
    Handler handler;
    Random rand;
    Vibrator vibrator;
    Resources resources;
    String thisPackageName;
    Context context;
    /**
     * durations[durInc][row] is the race time in milliseconds for the car in that row, and
     * startRace draws durInc at random. Without taps, the fastest car is row 0 (15000) for durInc
     * 0, row 2 (15000) for durInc 1 and row 2 (10000) for durInc 2.
     */
    int[][] durations = { {15000, 20000, 25000}, {20000, 25000, 15000}, {25000, 15000, 10000} };
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the looping background track is resumed here; the other tracks paused in onPause
        // stay paused.
        if (backgroundSound != null)
            backgroundSound.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onPause, so each sound start that checks paused stays silent
        // while the activity is not in the foreground.
        paused = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // initialize runs once, posted after the first focus change, because it reads the widths
        // and heights of topLayout and gameLayout, which are zero until the layouts have been
        // measured.
        if(!initialized){
            initialized = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    initialize();
                }
            }, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the players are paused, so callbacks still pending on handlers that check
        // paused will not start new sounds.
        paused = true;
        if (backgroundSound != null)
            backgroundSound.pause();
        if (raceSound != null)
            raceSound.pause();
        if (musicSound != null)
            musicSound.pause();
        if (applauseSound != null)
            applauseSound.pause();
        if (showSound != null)
            showSound.pause();
        if (hideSound != null)
            hideSound.pause();
        if (lightsSound != null)
            lightsSound.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundSound != null)
            backgroundSound.release();
        if (hideSound != null)
            hideSound.release();
        if (showSound != null)
            showSound.release();
        if (raceSound != null)
            raceSound.release();
        if (revSound != null)
            revSound.release();
        if (applauseSound != null)
            applauseSound.release();
        if (lightsSound != null)
            lightsSound.release();
    }

    /*
    @Init everything and set up components
     */
    public void initialize(){
        // Hardware volume keys then adjust the music stream, which MediaPlayer plays on by
        // default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        rand = new Random();
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        context = this;
        handler = new Handler();
        resources = getResources();
        thisPackageName = context.getPackageName();
        topLayout = findViewById(R.id.topLayout);
        revSound = MediaPlayer.create(this, R.raw.rev);
        applauseSound = MediaPlayer.create(this, R.raw.applause);
        backgroundSound = MediaPlayer.create(this, R.raw.background);
        if (backgroundSound != null) {
            backgroundSound.setLooping(true);
            backgroundSound.start();
        }
        showSound = MediaPlayer.create(context, R.raw.show);
        hideSound = MediaPlayer.create(context, R.raw.hide);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean hasInternet = false;
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            hasInternet = true;
        int adHeight = 0;
        float density = getResources().getDisplayMetrics().density;
        if (hasInternet) {
            boolean isTablet = false;
            // Width in dp decides the banner: above 729 dp the 728-dp-wide leaderboard fits.
            // Example: 1600 px at density 2.0 is 800 dp, giving a leaderboard and adHeight 180 px.
            if (topLayout.getWidth()/density > 729)
                isTablet = true;
            adView = new AdView(this);
            if (isTablet) {
                adView.setAdSize(AdSize.LEADERBOARD);
                adHeight = (int)(90 * density);
            } else {
                adView.setAdSize(AdSize.FULL_BANNER);
                adHeight = (int)(60 * density);
            }
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            // Create an ad request. Check your logcat output for the hashed device ID to
            // get test ads on a physical device. e.g.
            // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
            // Add the AdView to the view hierarchy. The view will have no size until the ad is loaded.
            topLayout.addView(adView);
            topLayout.invalidate();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
        gameLayout = findViewById(R.id.gameLayout);
        screenWidth = gameLayout.getWidth();
        // The ad sits in topLayout, so its reserved height is taken from the game area; with no
        // network adHeight stays 0.
        screenHeight = gameLayout.getHeight() - adHeight;
        // Cell size example: a 1080x1500 px game area gives cells of 270x500 px.
        sideW = screenWidth / 4;  // 4 cols
        sideH = screenHeight / 3;  // 3 rows
        // All cars share this one LayoutParams, so every car view is exactly one grid cell.
        objectLP = new RelativeLayout.LayoutParams(sideW, sideH);
        for (int i = 0; i <12; i++)
            cars[i] = new Car(this, i);
        showCars();
    }

    /*
    @FisherYatesShuffle
     */
    public void mixPositions(){
        // Walks from the last slot down, swapping slot i with a random slot in 0..i and making the
        // same swap in destY. Example: i = 11 and index = 3 move cell (3,2) into slot 3 and cell
        // (3,0) into slot 11.
        for (int i = destX.length - 1; i > 0; i--) {
            int index = rand.nextInt(i + 1);
            int temp = destX[index];
            destX[index] = destX[i];
            destX[i] = temp;
            temp = destY[index];
            destY[index] = destY[i];
            destY[i] = temp;
        }
    }

    public void showCars(){
        if (showSound != null && !paused)
            showSound.start();
        asynchInc = 0;
        // The shuffle runs before each round, so cars land in new cells each time showCars runs.
        mixPositions();
        showCarsAsynch();
    }

    /**
     * Adds one car per call and reposts itself every 300 ms until all twelve are in. The last car
     * is added 3.3 s after showCars, and block clears 300 ms later, at 3.6 s.
     */
    public void showCarsAsynch(){
        cars[asynchInc].init();
        asynchInc++;
        if (asynchInc < 12) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showCarsAsynch();
                }
            }, 300);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    block = false;
                }
            }, 300);
        }
    }

    public void clicked(){
        // Set at once, so a second tap during the exit animations cannot start another race.
        block = true;
        if (!paused && hideSound != null)
            hideSound.start();
        for (int i = 0; i < 12; i++) {
            if (i == clickedCar) {
                // The tapped car leaves in 2000 ms, and only its end listener goes on to showRace;
                // the others leave in a random 0 to 999 ms, so they are gone first. Cars are
                // moved, not removed: they stay in gameLayout at x = screenWidth until showWinner
                // clears the layout.
                ObjectAnimator moveX = ObjectAnimator.ofFloat(cars[i], "x", cars[i].getX(), screenWidth);
                moveX.setDuration(2000);
                moveX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showRace(clickedCar);
                    }
                });
                moveX.start();
            } else {
                ObjectAnimator moveX = ObjectAnimator.ofFloat(cars[i], "x", cars[i].getX(), screenWidth);
                moveX.setDuration(rand.nextInt(1000));
                moveX.start();
            }
        }
    }

    /**
     * raceBlock stays true through the light sequence; without it, a racing-car tap would read the
     * field moveX, which is null until start().
     */
    public void showRace(int inc){
        raceBlock = true;
        // The last round's slower cars may still be driving; cancelled, they cannot win this one.
        for (int i = 0; i < 3; i++)
            if (racingCars[i] != null && racingCars[i].moveX != null)
                racingCars[i].moveX.cancel();
        // All three rows show the tapped car's category inc, in image variants 0, 1 and 2 taken
        // from topicIncs.
        racingCars[0] = new RacingCar(context, inc, 0);
        racingCars[1] = new RacingCar(context, inc, 1);
        racingCars[2] = new RacingCar(context, inc, 2);
        lightsClicks = 0;
        showLights();
    }

    /**
     * A four-step state machine keyed on lightsClicks: step 0 adds the lights overlay, steps 1 to
     * 3 swap the light image and sound, and step 3 schedules startRace after 1200 ms. A step is
     * entered by a tap on the overlay or by a 5000 ms timer, and lightsClicks is incremented at
     * the end of every call.
     */
    public void showLights(){
        if (lightsClicks == 0) {
            RelativeLayout.LayoutParams lightsLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lightsLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lights = new ImageView(context);
            lights.setLayoutParams(lightsLP);
            lights.setImageResource(R.drawable.lights_0);
            lights.setScaleType(ImageView.ScaleType.FIT_END);
            // The overlay fills the game layout and is added after the racing cars, so it takes
            // the taps above them.
            gameLayout.addView(lights);
            lights.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            showLights();
                            break;
                    }
                    return true;
                }
            });
            // The timer fires the next step only if no tap has already done so: lightsClicks is 1
            // after this call, and a tap within 5 s makes it 2, so the check fails and the stale
            // timer does nothing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (lightsClicks == 1)
                        showLights();
                }
            }, 5000);
        } else if (lightsClicks == 1) {
            // The previous light sound is released before the next is created, so only one player
            // for the lights exists at a time.
            if (lightsSound != null) {
                lightsSound.release();
                lightsSound = null;
            }
            lightsSound = MediaPlayer.create(this, R.raw.lights_0);
            if (lightsSound != null && !paused)
                lightsSound.start();
            lights.setImageResource(R.drawable.lights_1);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (lightsClicks == 2)
                        showLights();
                }
            }, 5000);
        } else if (lightsClicks == 2) {
            if (lightsSound != null) {
                lightsSound.release();
                lightsSound = null;
            }
            lightsSound = MediaPlayer.create(this, R.raw.lights_1);
            if (lightsSound != null && !paused)
                lightsSound.start();
            lights.setImageResource(R.drawable.lights_2);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (lightsClicks == 3)
                        showLights();
                }
            }, 5000);
        } else if (lightsClicks == 3) {
            if (lightsSound != null) {
                lightsSound.release();
                lightsSound = null;
            }
            lightsSound = MediaPlayer.create(this, R.raw.lights_2);
            if (lightsSound != null && !paused)
                lightsSound.start();
            lights.setImageResource(R.drawable.lights_3);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startRace();
                }
            }, 1200);
        }
        // After step 3 lightsClicks becomes 4; taps on the overlay before startRace removes it
        // match no branch and only raise the count.
        lightsClicks++;
    }

    public void startRace(){
        // Removing the overlay lets taps reach the racing cars, and clearing raceBlock enables
        // their boost.
        gameLayout.removeView(lights);
        raceBlock = false;
        finished = false;
        // One row of durations is chosen for all three cars in this race.
        durInc = rand.nextInt(3);
        if (raceSound != null) {
            raceSound.release();
            raceSound = null;
        }
        raceSoundPlaying = false;
        // The race sound is looked up by name from the tapped car, so clickedCar 5 loads the raw
        // resource sound_5.
        raceSound = MediaPlayer.create(this, resources.getIdentifier("sound_" + clickedCar, "raw", thisPackageName));
        if (raceSound != null)
            raceSound.setLooping(true);
        if (!paused && raceSound != null) {
            try {
                raceSound.start();
                // raceSoundPlaying records whether the loop really started, so the finish handlers
                // only pause a track that is playing.
                raceSoundPlaying = true;
            } catch (Exception e) {
                raceSoundPlaying = false;
            }
        }
        for (int i = 0; i < 3; i++)
            racingCars[i].start();
    }

    public void finished(String carName){
        // finished stays true until the next startRace, so later cars reaching the end do nothing
        // here.
        if (!finished) {
            finished = true;
            // winner is the drawable id of the finishing car's image, e.g. sc_4_2.
            winner = resources.getIdentifier(carName, "drawable", thisPackageName);
            showWinner();
        }
    }

    public void showWinner(){
        // Remove all views before showing winner and celebrating!
        gameLayout.removeAllViews();
        topLayout.setBackgroundResource(R.drawable.checkered_flag);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is decoded, without pixels, to keep the winner's aspect ratio at a
        // third of the screen height: a 400x200 image with h = 300 gives w = 600.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), winner, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int h = screenHeight / 3;
        int w = (width * h) / height;
        RelativeLayout.LayoutParams winnerLP = new RelativeLayout.LayoutParams(w, h);
        winnerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final ImageView winnerPic = new ImageView(context);
        winnerPic.setLayoutParams(winnerLP);
        winnerPic.setImageResource(winner);
        gameLayout.addView(winnerPic);
        if (!paused && applauseSound != null)
            applauseSound.start();
        // Picks music_0, music_1 or music_2 at random; the timer below releases this player.
        musicSound = MediaPlayer.create(this, getResources().getIdentifier("music_" + rand.nextInt(3), "raw", thisPackageName));
        if (!paused && musicSound != null)
            musicSound.start();
        Handler handler = new Handler();
        // After 10 s the celebration is cleared and a new round starts with showCars; the touch
        // listener is removed so that taps on empty areas stop launching fireworks.
        handler.postDelayed(new Runnable() {
            public void run() {
                gameLayout.removeAllViews();
                topLayout.setBackgroundResource(R.drawable.background);
                asynchInc = 0;
                showCars();
                if (musicSound != null){
                    musicSound.release();
                    musicSound = null;
                }
                gameLayout.setOnTouchListener(null);
            }
        }, 10000);
        // The winner drives from just off the left edge to past the right edge over the same 10 s
        // as the timer.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(winnerPic, "x", -w, screenWidth);
        moveX.setDuration(10000);
        moveX.start();
        // Each tap-down in the game area adds a firework at the touch point; fireworks pile up
        // until the timer clears the layout.
        gameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        showFirework((int)event.getX(), (int)event.getY());
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Picks one of four firework images at random, draws it at double scale placed at the touch
     * point, and vibrates for 150 ms.
     */
    public void showFirework(int x, int y){
        ImageView firework = new ImageView(context);
        firework.setImageResource(getResources().getIdentifier("fireworks_"+rand.nextInt(4), "drawable", thisPackageName));
        firework.setScaleX(2f);
        firework.setScaleY(2f);
        firework.setX(x);
        firework.setY(y);
        gameLayout.addView(firework);
        vibrator.vibrate(150);
    }

    /**
     * A grid car whose index inc fixes both its image category and its slot in destX and destY;
     * the same twelve instances are re-added every round.
     */
    public class Car extends ImageView {
        int inc, randomInc;
        String imgID;
        boolean imgSet = false;

        public Car(Context context, int index){
            super(context);
            inc = index;
            setLayoutParams(objectLP);
            // Starts one cell width left of the screen, so the slide-in begins off screen.
            setX(-sideW);
        }

        public void init(){
            // The image is set only on the first init, so the variant picked then stays for every
            // later round, although randomInc is drawn again each time.
            randomInc = rand.nextInt(3);
            imgID = "sc_" + inc + "_" + randomInc;
            if (!imgSet) {
                setImageResource(resources.getIdentifier(imgID, "drawable", thisPackageName));
                imgSet = true;
            }
            setY(destY[inc] * sideH);
            // addView needs the car to have no parent: the first round adds it fresh, and later
            // rounds follow gameLayout.removeAllViews in showWinner.
            gameLayout.addView(this);
            ObjectAnimator moveX = ObjectAnimator.ofFloat(this, "x", -sideW, destX[inc] * sideW);
            moveX.setInterpolator(new DecelerateInterpolator());
            moveX.setDuration(500);
            // Taps open before the twelfth car has settled; its exit animator then cancels this one.
            moveX.setAutoCancel(true);
            moveX.start();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Taps are ignored until block clears after the slide-in, and again from the
                    // first tap through the race and celebration.
                    if (!block) {
                        clickedCar = inc;
                        clicked();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * One of three racers, in the row given by rowIndex; the field moveX holds the race animator
     * that showRace cancels and the tap handler replaces.
     */
    public class RacingCar extends ImageView {
        int row;
        ObjectAnimator moveX;
        String carName;

        public RacingCar(Context context, int category, int rowIndex){
            super(context);
            row = rowIndex;
            setLayoutParams(objectLP);
            setX(-sideW);
            setY(row * sideH);
            carName = "sc_"+category+"_"+topicIncs[row];
            setImageResource(getResources().getIdentifier(carName, "drawable", thisPackageName));
            gameLayout.addView(this);
            // A local animator for the entry slide to x = 0, separate from the field moveX, which
            // stays null until start().
            ObjectAnimator moveX = ObjectAnimator.ofFloat(this, "x", -sideW, 0);
            moveX.setDuration(500);
            moveX.start();
        }

        public void start(){
            // Linear motion from x = 0 to screenWidth keeps the speed constant, so the duration
            // alone decides the order of arrival.
            moveX = ObjectAnimator.ofFloat(this, "x", 0, screenWidth);
            if (durations[durInc][row] < 100)
                moveX.setDuration(rand.nextInt(10000) + 20000);
            else
                moveX.setDuration(durations[durInc][row]);
            moveX.setInterpolator(new LinearInterpolator());
            moveX.addListener(new AnimatorListenerAdapter() {
                // ObjectAnimator.cancel also calls onAnimationEnd, so this flag keeps a car
                // cancelled by showRace from being reported as a finisher.
                boolean canceled = false;
                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        finished(carName);
                        // Every finishing car reaches this point, but only the first finds the
                        // track playing, since raceSoundPlaying is false afterwards.
                        if (raceSound != null && raceSoundPlaying) {
                            try {
                                raceSound.pause();
                            } catch (Exception e) {}
                            raceSoundPlaying = false;
                        }
                    }
                }
            });
            moveX.start();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!raceBlock) {
                        // A boost cuts the remaining time to 80 %, so the car runs 1.25 times
                        // faster from where it stands. Example: duration 20000 and elapsed 5000
                        // leave 15000, so the rest takes 12000 ms; repeated taps compound from the
                        // current animator.
                        long elapsed = moveX.getCurrentPlayTime();
                        int duration = (int)moveX.getDuration();
                        // Listeners are removed before cancel, so the old listener's
                        // onAnimationEnd cannot report a finish.
                        moveX.removeAllListeners();
                        moveX.cancel();
                        moveX = ObjectAnimator.ofFloat(this, "x", getX(), screenWidth);
                        moveX.setDuration((int)((duration-elapsed)*0.8));
                        moveX.setInterpolator(new LinearInterpolator());
                        moveX.addListener(new AnimatorListenerAdapter() {
                            boolean canceled = false;
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                canceled = true;
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!canceled) {
                                    finished(carName);
                                    if (raceSound != null && raceSoundPlaying) {
                                        try {
                                            raceSound.pause();
                                        } catch (Exception e) {}
                                        raceSoundPlaying = false;
                                    }
                                }
                            }
                        });
                        moveX.start();
                        // revSound plays the engine sound on every boost tap.
                        if (revSound != null)
                            revSound.start();
                    }
                    break;
            }
            return true;
        }
    }

}
