/*
 * Robolectric tests that drive the FlappyPig activity through its lifecycle against the stub ad
 * SDK, sign-in helper and Games classes, then read the effects back from shadows and from log
 * lines tagged SDK, Games and cocos2dcpp. FlappyPig keeps its state in static fields, so tests
 * reset the counters and flags they check before acting. The main looper only moves when tick or
 * idle is called, so recorder reads happen at points the test chooses.
 */
package com.evnetia.ahbird;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.games.Games;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FlappyPigTest {

    /**
     * Returns the message text of each line logged under the tag, in logging order; ShadowLog
     * keeps lines until cleared, so earlier setup output is included unless cleared first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Moves the main looper's clock forward 10 ms and runs whatever falls due; the tests treat one
     * call as one tick of the activity's recorder reads.
     */
    private static void tick() {
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
    }

    @Test
    public void startShowsTheGameRecordsAndHoldsTheScreen() {
        FlappyPig activity = Robolectric.buildActivity(FlappyPig.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The recorder is read through the static field, so the activity must have set it during
        // setup.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, FlappyPig.audioRecord.getRecordingState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logs("SDK").contains("adRequestBanner CENTER_BOTTOM"));
    }

    @Test
    public void eachTickReportsThePeakOfEachHalfScaledTo80Percent() {
        // The fake source fills only four samples of a 2000-sample read, and every other slot
        // stays zero.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                data[10] = -10000;
                data[999] = 9000;
                data[1000] = 5000;
                // With the first half (0 to 999) peaking at 10000 from the negated -10000 and the
                // second half (1000 to 1999) at 5000, 80 percent gives 8000 and 4000.
                data[1500] = Short.MIN_VALUE; // stays negative when negated, so it is never the peak
                return 2000;
            }
        });
        Robolectric.buildActivity(FlappyPig.class).setup();
        // Setup logs output of its own, so the log is cleared to leave only this tick's lines.
        ShadowLog.clear();

        tick();

        assertEquals(List.of("8000", "4000"), logs("cocos2dcpp"));
    }

    @Test
    public void pauseReleasesRecorderAndWakeLockAndResumeRecordsAgain() {
        ActivityController<FlappyPig> controller = Robolectric.buildActivity(FlappyPig.class).setup();
        AudioRecord recorder = FlappyPig.audioRecord;
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        controller.pause();
        ShadowLog.clear();
        // Two ticks give any leftover recording work time to run, and none of it may log.
        tick();
        tick();

        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        assertFalse(wakeLock.isHeld());
        assertTrue(logs("cocos2dcpp").isEmpty());

        controller.resume();
        tick();

        // Resuming must build a new recorder rather than restart the released one.
        assertNotSame(recorder, FlappyPig.audioRecord);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, FlappyPig.audioRecord.getRecordingState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // One tick after resume gives two lines, one for each half of the buffer.
        assertEquals(2, logs("cocos2dcpp").size());
    }

    @Test
    public void interstitialShowsOnEveryFifthCallWhileFulladIsZero() {
        Robolectric.buildActivity(FlappyPig.class).setup();
        FlappyPig.showChaping_n = 0;
        FlappyPig.fullad = 0;

        for (int call = 1; call <= 10; call++) {
            FlappyPig.showChaping();
            // Integer division gives the expected ad count: calls 1 to 4 expect 0, calls 5 to 9
            // expect 1, and call 10 expects 2.
            assertEquals(call / 5, logs("SDK").stream().filter("showGameAd"::equals).count());
        }

        FlappyPig.fullad = 1;
        // While fullad is 1, six further calls must add no ad, so the count stays at 2.
        for (int call = 1; call <= 6; call++) {
            FlappyPig.showChaping();
        }
        // fullad is reset before the assert because static fields outlive this test.
        FlappyPig.fullad = 0;
        assertEquals(2, logs("SDK").stream().filter("showGameAd"::equals).count());
    }

    @Test
    public void gameCallbacksSetTheirFlags() {
        Robolectric.buildActivity(FlappyPig.class).setup();
        FlappyPig.isMoreGame = 0;
        FlappyPig.gamePause = 0;
        FlappyPig.gameResume = 0;

        FlappyPig.moreGame();
        FlappyPig.gamePause();
        FlappyPig.gameResume();

        assertEquals(1, FlappyPig.isMoreGame);
        assertTrue(logs("SDK").contains("showMoreGames"));
        assertEquals(1, FlappyPig.gamePause);
        assertEquals(1, FlappyPig.gameResume);
    }

    /**
     * Confirms the latest exit dialog and checks that the process was killed only after the click;
     * the killed list is cleared at the end so the next exit path again starts unkilled.
     */
    private static void confirmExitAndExpectKill() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling that the button posts, and the kill happens inside it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void exitAsksThenKillsTheProcess() {
        FlappyPig activity = Robolectric.buildActivity(FlappyPig.class).setup().get();

        // The stub SDK.onBackPressed returns true, so the back press reaches the SDK exit dialog.
        activity.onBackPressed();
        confirmExitAndExpectKill();
        assertTrue(logs("SDK").contains("exitExtra"));

        activity.normal_quit();
        confirmExitAndExpectKill();

        FlappyPig.openQuitAlert();
        confirmExitAndExpectKill();
    }

    @Test
    public void rankOpensTheLeaderboardAfterTheUserSignsInOnlyOnce() {
        ActivityController<FlappyPig> controller = Robolectric.buildActivity(FlappyPig.class).setup();

        FlappyPig.openRank();

        IntentForResult opened = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The request code and leaderboard id must match the values the activity uses for its
        // leaderboard.
        assertEquals(5001, opened.requestCode);
        assertEquals("CgkI37qCxuIeEAIQAQ", opened.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        shadowOf(controller.get()).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);

        // The stub helper drops its connection in onStop and reconnects in onStart only after a
        // user sign-in, so a restart restores sign-in without asking again.
        controller.stop().restart();

        assertTrue(FlappyPig.mHelper.isSignedIn());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void scoresReachTheirLeaderboardsOnlyWhileSignedIn() {
        Robolectric.buildActivity(FlappyPig.class).setup();

        // Before any sign-in the helper reports signed out, so nothing may reach the Games log.
        FlappyPig.submitScore(7);
        assertTrue(logs("Games").isEmpty());

        FlappyPig.openRank();
        FlappyPig.submitScore(7);
        FlappyPig.submitScore_tap(9);

        // The two score methods must write to two different leaderboards, in call order.
        assertEquals(List.of("submitScore CgkI37qCxuIeEAIQAQ 7", "submitScore CgkI37qCxuIeEAIQAg 9"), logs("Games"));
    }

    @Test
    public void rateOpensTheStoreEntryOfThisPackage() {
        FlappyPig activity = Robolectric.buildActivity(FlappyPig.class).setup().get();

        FlappyPig.rate();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.evnetia.ahbird", intent.getDataString());

        // With checking on, startActivity throws when no activity resolves the intent.
        shadowOf(activity.getApplication()).checkActivities(true); // no store app on this device
        FlappyPig.rate(); // must not throw ActivityNotFoundException
    }
}
