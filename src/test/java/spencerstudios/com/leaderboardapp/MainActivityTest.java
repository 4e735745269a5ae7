/*
 * Robolectric tests drive MainActivity through sign-in, the menu, timed rounds, the end-of-round
 * statistics and a hidden button sequence. A fresh activity is built before each test, and the
 * helper methods click views by id, move the main looper's clock and read visibility or text, so
 * every timer fires at a known point. Dialogs, toasts and started intents are checked through
 * Robolectric's shadows. Lifecycle steps through the controller model the app being left, resumed
 * or destroyed partway through a round.
 */
package spencerstudios.com.leaderboardapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept next to the activity so that tests can step its lifecycle through pause, stop, restart
     * and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so each test begins in the state that
        // startSignsInAndShowsTheMenu checks: signed in, with the menu showing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Running the tasks that are due now lets anything the click posted with zero delay take
        // effect before the caller asserts.
        advance(0);
    }

    private void advance(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task due within that span,
        // which is what fires the round's countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message view of whichever dialog was shown most recently, even if it has since
     * been dismissed.
     */
    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    /** Plays a round from the menu, past the first-play dialog, and waits for its statistics. */
    private void playRound(int taps) {
        click(R.id.play_button);
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog appears only on the first play; on later plays the latest dialog may be
        // an old one, so it is clicked only while it is showing.
        if (info instanceof AlertDialog && info.isShowing())
            ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < taps; i++)
            click(R.id.hit_me_button);
        // Twenty-two seconds covers the 20-second countdown from the first tap and the further
        // delay before the statistics replace the game screen, which at time-up is still visible.
        // Callers pass at least one tap, and that first tap is what starts the countdown.
        advance(22);
    }

    private void enter(int... buttons) {
        for (int button : buttons)
            click(button);
    }

    /**
     * The eight presses, in order, that the last test enters on the statistics screen.
     */
    private static final int[] CODE = {R.id.btn_up, R.id.btn_up, R.id.btn_bottom, R.id.btn_bottom,
            R.id.btn_left, R.id.btn_right, R.id.btn_left, R.id.btn_right};

    @Test
    public void startSignsInAndShowsTheMenu() {
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
        assertEquals(View.GONE, visibility(R.id.sign_in_screen));
        assertEquals(View.GONE, visibility(R.id.game_screen_layout));
        assertEquals(View.GONE, visibility(R.id.end_game_statistics));
    }

    @Test
    public void signOutStaysSignedOutOnRestartUntilTheSignInButton() {
        click(R.id.sign_out_button);
        assertEquals(View.VISIBLE, visibility(R.id.sign_in_screen));
        assertEquals(View.GONE, visibility(R.id.menu_layout));

        controller.pause().stop().restart().start().resume();
        // Restarting the activity does not bring the menu back after an explicit sign-out.
        assertEquals(View.GONE, visibility(R.id.menu_layout));

        click(R.id.sign_in_button);
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
        assertEquals(View.GONE, visibility(R.id.sign_in_screen));
    }

    @Test
    public void signInFailureShowsSignInScreenAndResolvesOnlyOnceUnlessClicked() {
        activity.onConnectionFailed(new ConnectionResult());
        assertEquals(View.VISIBLE, visibility(R.id.sign_in_screen));
        assertEquals(View.GONE, visibility(R.id.menu_layout));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.signin_other_error), latestDialogMessage());

        // auto sign-in has been tried: a second failure starts no resolution
        activity.onConnectionFailed(new ConnectionResult());
        // The same dialog object means no new message was shown for the second failure.
        assertSame(first, ShadowDialog.getLatestDialog());

        // unless the player pressed sign-in
        activity.onSignInButtonClicked();
        activity.onConnectionFailed(new ConnectionResult());
        assertTrue(first != ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInResultAndSuspensionReconnect() {
        click(R.id.sign_out_button);
        // A cancelled result for this request code shows the not-available message, and the menu
        // stays hidden.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.leaderboards_not_available), latestDialogMessage());
        assertEquals(View.GONE, visibility(R.id.menu_layout));

        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));

        click(R.id.sign_out_button);
        // After a sign-out, a suspension callback reconnects, and the menu returns.
        activity.onConnectionSuspended(0);
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
    }

    @Test
    public void leaderboardButtonOpensTheLeaderboardOnlyWhenSignedIn() {
        click(R.id.btn_display_leaderboard);
        // The shadow hands back the queued intent and removes it, so the null at the later check
        // means that no new activity was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.getString(R.string.leaderboard_speed_press),
                started.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));

        click(R.id.sign_out_button);
        click(R.id.btn_display_leaderboard);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.leaderboards_not_available), latestDialogMessage());
    }

    @Test
    public void playShowsTheInfoDialogOnTheFirstPlayOnly() {
        click(R.id.play_button);
        assertEquals(View.VISIBLE, visibility(R.id.game_screen_layout));
        assertEquals(View.GONE, visibility(R.id.menu_layout));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertFalse(info.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("FIRST_TIME_MESSAGE", true));

        click(R.id.play_button);
        // The count covers every dialog shown in this test, so still one means the second play
        // showed no info dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void roundCountsDownFromTheFirstTapAndEndsAtTimeUp() {
        click(R.id.play_button);
        click(R.id.hit_me_button);
        // Each tap is worth 1500 points, and the first tap sets the clock to 20.
        assertEquals("1500", text(R.id.text_view_score));
        assertEquals("20", text(R.id.text_view_time_remaining));
        click(R.id.hit_me_button);
        assertEquals("3000", text(R.id.text_view_score));

        TextView clock = activity.findViewById(R.id.text_view_time_remaining);
        advance(14);
        // 14 seconds after the first tap the clock reads 6, that is 20 - 14, and is not yet red.
        assertEquals("6", text(R.id.text_view_time_remaining));
        assertTrue(Color.RED != clock.getCurrentTextColor());
        advance(1);
        assertEquals("5", text(R.id.text_view_time_remaining));
        // The colour turns red when 5 seconds remain.
        assertEquals(Color.RED, clock.getCurrentTextColor());

        // Five more seconds makes 20 in all: the time-up text shows and taps are disabled, while
        // the game screen stays up until the statistics delay passes.
        advance(5);
        assertEquals(activity.getString(R.string.display_time_up), text(R.id.text_view_time_remaining));
        assertFalse(activity.findViewById(R.id.hit_me_button).isEnabled());
        assertEquals(View.VISIBLE, visibility(R.id.game_screen_layout));
    }

    @Test
    public void roundLeftMidwayGoesOnWhenTheAppReturns() {
        click(R.id.play_button);
        click(R.id.hit_me_button);
        advance(5);
        controller.pause().stop();
        advance(30);
        // The 30 seconds spent stopped do not move the display, which stays at 20 - 5 = 15.
        assertEquals("15", text(R.id.text_view_time_remaining));

        controller.restart().start().resume();
        advance(22);
        assertEquals(View.VISIBLE, visibility(R.id.end_game_statistics));
        // After resuming, the round finishes with the single tap's 1500 points.
        assertEquals("1500", text(R.id.text_view_end_score));
    }

    @Test
    public void roundEndingAfterTheAppClosesDoesNotClaimASubmission() {
        click(R.id.play_button);
        click(R.id.hit_me_button);
        advance(20);
        controller.pause().stop().destroy();
        // The round times out at 20 seconds and the activity is destroyed before the statistics
        // delay ends, so no snackbar text view ever appears.
        advance(2);
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void endOfRoundSubmitsTheScoreShowsStatisticsAndResets() {
        playRound(3);
        assertEquals(View.VISIBLE, visibility(R.id.end_game_statistics));
        assertEquals(View.GONE, visibility(R.id.game_screen_layout));
        // Three taps at 1500 points each make 4500.
        assertEquals("4500", text(R.id.text_view_end_score));
        assertEquals("3", text(R.id.text_view_total_taps));
        // Three taps over the 20-second round give 3 / 20 = 0.15 per second.
        assertEquals("0.15/second", text(R.id.text_view_average));
        assertEquals(activity.getString(R.string.toast_submit_score), text(R.id.snackbar_text));

        click(R.id.btn_display_leaderboard);
        // The leaderboard intent carries 4500 as the best score, which shows that the end of the
        // round submitted the score.
        assertEquals(4500L, shadowOf(activity).getNextStartedActivityForResult().intent
                .getLongExtra(Games.Leaderboards.EXTRA_BEST_SCORE, 0));

        // the next round starts from zero, on its first tap
        click(R.id.hit_me_button);
        assertTrue(activity.findViewById(R.id.hit_me_button).isEnabled());
        assertEquals("1500", text(R.id.text_view_score));
        assertEquals("20", text(R.id.text_view_time_remaining));
    }

    @Test
    public void okReturnsToTheMenu() {
        playRound(1);
        click(R.id.button_ok);
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
        assertEquals(View.GONE, visibility(R.id.end_game_statistics));
    }

    @Test
    public void codeMakesTapsWorth3500OnceAndAWrongPressSpoilsItUntilOk() {
        playRound(1);
        // A press that is not the start of the sequence spoils the entry that follows it, so no
        // toast of any kind appears.
        click(R.id.btn_left);
        enter(CODE);
        assertEquals(0, ShadowToast.shownToastCount());

        // OK clears the spoiled entry, so the same sequence is then accepted.
        click(R.id.button_ok);
        enter(CODE);
        assertEquals(activity.getString(R.string.konami_code), ShadowToast.getTextOfLatestToast());

        click(R.id.button_ok);
        enter(CODE);
        // A second correct entry only reports that the bonus is already active.
        assertEquals(activity.getString(R.string.already_warrior), ShadowToast.getTextOfLatestToast());

        click(R.id.button_ok);
        playRound(2);
        // With the bonus, two taps at 3500 points each make 7000.
        assertEquals("7000", text(R.id.text_view_end_score));
    }
}
