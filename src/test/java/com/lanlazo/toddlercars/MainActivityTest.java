/*
 * Tests drive MainActivity under Robolectric by launching it, advancing the main looper in 10 ms
 * steps and tapping views with a single ACTION_DOWN event. Assertions read the activity's fields
 * directly and, through shadows, the resource each picture was drawn from and each media player's
 * state. The helpers build on one another: launch, then toLights, then toRace. This lets each test
 * start at the stage it checks. Before every test, each media source reports a 600000 ms duration
 * with no preparation delay, and animations advance only as the looper clock does.
 */
package com.lanlazo.toddlercars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** MainActivity as a device runs it, driven by touches and the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can step the lifecycle through pause, stop, restart and destroy; each launch
     * replaces it and activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // MediaInfo takes a duration and a preparation delay, so every sound is ready at once and
        // lasts ten minutes, longer than any test's idle time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Animators then follow the looper's clock instead of jumping to their end.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Window focus arrives only after 50 ms of looper time. Sizes such as sideW are checked right
     * after this returns. Calling it again relaunches, so a test can change qualifiers or network
     * state in between.
     */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(50);
        controller.windowFocusChanged(true);
        idle(50);
        return activity;
    }

    /** Runs the main looper frame by frame: one long idleFor stops at a pending layout pass. */
    static void idle(long millis) {
        // Rounds up to whole 10 ms steps: idle(50) runs five steps, and a value of 15 would run
        // two, 20 ms in all.
        for (long t = 0; t < millis; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static void tap(View view, float x, float y) {
        // Only a down event is sent, with no up event, so the handlers under test must act on
        // ACTION_DOWN alone; x and y are local to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    int id(String name, String type) {
        // Returns 0 when no such resource exists, so a misspelt name makes an assertion compare
        // against 0.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    /** Launches, lets the board fill and taps car {@code car}; the lights come on 2 s later. */
    void toLights(int car) {
        launch();
        // At 3500 ms a car tap is still ignored and at 3700 ms it is taken, as
        // tapsAreIgnoredWhileCarsComeInAndBeforeTheStart shows.
        idle(3700);
        tap(activity.cars[car], 1, 1);
        idle(2100);
    }

    void toRace(int car) {
        toLights(car);
        // Three taps advance the lights from lights_0 to lights_3. The lights then leave between
        // 1100 and 1300 ms later.
        for (int i = 0; i < 3; i++)
            tap(activity.lights, 1, 1);
        idle(1300);
    }

    /** The lane whose car the drawn row of durations sends across first. */
    int fastestLane() {
        // Each entry is one lane's moveX duration. The strict comparison keeps the lower lane on a
        // tie, so the row {5000, 4000, 4000} gives lane 1.
        int[] row = activity.durations[activity.durInc];
        int lane = 0;
        for (int i = 1; i < 3; i++)
            if (row[i] < row[lane])
                lane = i;
        return lane;
    }

    @Test
    public void launchLoadsSoundsAndFillsTheGrid() {
        launch();
        assertTrue(activity.backgroundSound.isLooping());
        assertEquals(State.STARTED, state(activity.backgroundSound));
        assertEquals(activity.gameLayout.getWidth() / 4, activity.sideW);
        idle(4000);
        Set<String> cells = new HashSet<>();
        for (MainActivity.Car car : activity.cars)
            cells.add(car.getX() / activity.sideW + "," + car.getY() / activity.sideH);
        assertEquals(12, cells.size());
        for (String cell : cells)
            assertTrue(cell, cell.matches("[0-3]\\.0,[0-2]\\.0"));
    }

    @Test
    public void adBannerTakesItsHeightOnlineAndNoneOffline() {
        launch();
        assertTrue(activity.topLayout.getChildAt(1) instanceof AdView);
        // The game layout keeps 60 px for the banner at the default width and 90 at w800dp.
        assertEquals(activity.gameLayout.getHeight() - 60, activity.screenHeight);
        RuntimeEnvironment.setQualifiers("w800dp");
        launch();
        assertEquals(activity.gameLayout.getHeight() - 90, activity.screenHeight);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, no banner is added and screenHeight takes the whole game layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(1, activity.topLayout.getChildCount());
        assertEquals(activity.gameLayout.getHeight(), activity.screenHeight);
    }

    @Test
    public void boardBringsACarEvery300ms() {
        launch();
        assertEquals(State.STARTED, state(activity.showSound));
        for (int n = 1; n <= 12; n++) {
            // The first car is already on the board at the end of launch, and one more joins every
            // 300 ms.
            assertEquals(n, activity.gameLayout.getChildCount());
            idle(300);
        }
        for (MainActivity.Car car : activity.cars)
            assertEquals(id("sc_" + car.inc + "_" + car.randomInc, "drawable"), drawn(car));
    }

    @Test
    public void pickedCarLeadsToThreeRacingCars() {
        launch();
        idle(3700);
        // The twelfth car is still sliding in, and the other cars leave in 10 ms.
        activity.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return 10;
            }
        };
        // Two seconds after the pick, the hide sound plays and every board car has moved to
        // screenWidth, off the right edge.
        tap(activity.cars[5], 1, 1);
        idle(2100);
        assertEquals(State.STARTED, state(activity.hideSound));
        for (MainActivity.Car car : activity.cars)
            assertEquals(activity.screenWidth, car.getX(), 0);
        idle(500);
        for (int row = 0; row < 3; row++) {
            MainActivity.RacingCar car = activity.racingCars[row];
            // The three racers are the picked model's three pictures, one per row, stacked by
            // sideH and starting at x 0.
            assertEquals(id("sc_5_" + row, "drawable"), drawn(car));
            assertEquals(row * activity.sideH, car.getY(), 0);
            assertEquals(0, car.getX(), 0);
        }
    }

    @Test
    public void lightsAdvanceOnceAStageByTapOrTimer() {
        toLights(0);
        assertEquals(id("lights_0", "drawable"), drawn(activity.lights));
        idle(2000);
        tap(activity.lights, 1, 1);
        assertEquals(id("lights_1", "drawable"), drawn(activity.lights));
        // The sound is one stage behind the picture: the tap that shows lights_1 plays raw
        // lights_0.
        assertEquals(id("lights_0", "raw"), shadowOf(activity.lightsSound).getSourceResId());
        assertEquals(State.STARTED, state(activity.lightsSound));
        // The first stage's timer finds the tap has advanced it and does nothing.
        idle(3100);
        assertEquals(id("lights_1", "drawable"), drawn(activity.lights));
        idle(2000);
        // The timer brings lights_2 about 5 s after the tap that showed lights_1.
        assertEquals(id("lights_2", "drawable"), drawn(activity.lights));
        tap(activity.lights, 1, 1);
        assertEquals(id("lights_3", "drawable"), drawn(activity.lights));
        assertEquals(id("lights_2", "raw"), shadowOf(activity.lightsSound).getSourceResId());
        idle(1100);
        // The lights stay on the layout 1100 ms after lights_3 and are gone by 1300 ms, which also
        // clears raceBlock.
        assertSame(activity.gameLayout, activity.lights.getParent());
        idle(200);
        assertNull(activity.lights.getParent());
        assertFalse(activity.raceBlock);
    }

    @Test
    public void raceRunsOneRowOfDurationsAndATapBoosts() {
        toRace(7);
        int[] row = activity.durations[activity.durInc];
        for (int lane = 0; lane < 3; lane++)
            assertEquals(row[lane], activity.racingCars[lane].moveX.getDuration());
        assertEquals(id("sound_7", "raw"), shadowOf(activity.raceSound).getSourceResId());
        assertTrue(activity.raceSound.isLooping());
        assertEquals(State.STARTED, state(activity.raceSound));
        idle(5000);
        MainActivity.RacingCar car = activity.racingCars[1];
        long left = car.moveX.getDuration() - car.moveX.getCurrentPlayTime();
        tap(car, 1, 1);
        // A tap shortens the car's run to 0.8 of what was left. For example, a 10000 ms run with
        // 5000 ms played becomes 4000 ms.
        assertEquals((long) (left * 0.8), car.moveX.getDuration());
        assertEquals(State.STARTED, state(activity.revSound));
    }

    @Test
    public void tapsAreIgnoredWhileCarsComeInAndBeforeTheStart() {
        launch();
        idle(3500);
        tap(activity.cars[0], 1, 1);
        // At 3500 ms the twelfth car is still arriving, so the tap leaves the hide sound unplayed;
        // the same tap 200 ms later is taken.
        assertEquals(State.PREPARED, state(activity.hideSound));
        idle(200);
        tap(activity.cars[0], 1, 1);
        assertEquals(State.STARTED, state(activity.hideSound));
        idle(2100);
        tap(activity.racingCars[0], 1, 1);
        // Before the lights finish, a racer tap neither starts moveX nor plays the rev sound.
        assertNull(activity.racingCars[0].moveX);
        assertEquals(State.PREPARED, state(activity.revSound));
    }

    @Test
    public void firstCarAcrossWinsAndANewRoundFollows() {
        toRace(3);
        int lane = fastestLane();
        // The extra 100 ms makes sure the fastest car has crossed.
        idle(activity.durations[activity.durInc][lane] + 100);
        assertEquals(id("checkered_flag", "drawable"), shadowOf(activity.topLayout.getBackground()).getCreatedFromResId());
        ImageView winner = (ImageView) activity.gameLayout.getChildAt(0);
        assertEquals(id("sc_3_" + lane, "drawable"), drawn(winner));
        // The 120x60 picture keeps its aspect at a third of the game height.
        assertEquals(activity.screenHeight / 3, winner.getLayoutParams().height);
        assertEquals(2 * (activity.screenHeight / 3), winner.getLayoutParams().width);
        assertEquals(State.STARTED, state(activity.applauseSound));
        assertEquals(State.STARTED, state(activity.musicSound));
        // During the celebration, each tap on the game layout places a firework at the touch
        // point, drawn from one of four pictures, and vibrates for 150 ms.
        tap(activity.gameLayout, 100, 50);
        ImageView firework = (ImageView) activity.gameLayout.getChildAt(1);
        assertEquals(100, firework.getX(), 0);
        assertEquals(50, firework.getY(), 0);
        assertTrue(activity.getResources().getResourceEntryName(drawn(firework)).matches("fireworks_[0-3]"));
        assertEquals(150, shadowOf(activity.vibrator).getMilliseconds());
        // The next car across, 5 s later, is ignored.
        idle(5000);
        assertSame(winner, activity.gameLayout.getChildAt(0));
        idle(5000);
        // Ten seconds after the win, the background and touch handling are restored and a new
        // board of cars begins.
        assertEquals(id("background", "drawable"), shadowOf(activity.topLayout.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(activity.gameLayout).getOnTouchListener());
        assertTrue(activity.gameLayout.getChildAt(0) instanceof MainActivity.Car);
    }

    @Test
    public void aCarLeftFromTheLastRoundCannotEndTheNext() {
        toRace(3);
        int lane = fastestLane();
        // Boosted to under 0.3 s, the winner leaves a 25 s car running into the next round.
        for (int i = 0; i < 20; i++)
            tap(activity.racingCars[lane], 1, 1);
        // This covers the 10 s celebration and the new board's filling before a car is picked.
        idle(14500);
        tap(activity.cars[0], 1, 1);
        idle(2100);
        for (int i = 0; i < 3; i++)
            tap(activity.lights, 1, 1);
        idle(9000);
        // The leftover car does not finish the new round, and its racers stay on the layout.
        assertFalse(activity.finished);
        assertSame(activity.gameLayout, activity.racingCars[0].getParent());
    }

    @Test
    public void pauseSilencesSoundsAndRestartResumesTheBackground() {
        toLights(2);
        controller.pause();
        assertEquals(State.PAUSED, state(activity.backgroundSound));
        assertEquals(State.PAUSED, state(activity.hideSound));
        // The lights' timer still advances them, but their sound stays silent.
        idle(5100);
        // While paused, the lights sound is never started and stays PREPARED.
        assertEquals(State.PREPARED, state(activity.lightsSound));
        controller.stop().restart();
        assertEquals(State.STARTED, state(activity.backgroundSound));
        // The reference is kept so the player's state can still be read after destroy, which
        // leaves it in END.
        MediaPlayer background = activity.backgroundSound;
        controller.resume().pause().stop().destroy();
        assertEquals(State.END, state(background));
    }
}
