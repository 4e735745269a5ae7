package spencerstudios.com.leaderboardapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;

    // request codes we use when invoking an external activity
    private static final int RC_RESOLVE = 5000;
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;

    private Runnable runnable;
    private Handler timer;
    private LinearLayout rootView, gameScreenLayout, menuLayout,endGameStats,signInLayout;
    private Button playGame, hitMe, showLeaderboard,signOut;
    private SignInButton signIn;
    private SharedPreferences sp;
    private TextView tvTimeRemaining, tvScore, tvEndScore, tvTotalPress, tvAvg;
    private Animation anim;
    private int time = 20, taps = 0, TOTAL_TIME = 20;
    private boolean mSignInFlow = true; // are we in the sign-in flow?
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;
    boolean mExplicitSignOut = false;
    boolean mInSignInFlow = false; // set to true when you're in the middle of the sign-in flow

    private ArrayList<Integer> directions;

    /**
     * Directions follow the diagram below: up, up, down, down, left, right, left, right. These
     * values must match the ones xButton adds for each button id.
     */
    private final int[] KONAMI_CODE = {1, 1, 3, 3, 2, 4, 2, 4};
/*  Direction:
       1
       |
     2- -4
       |
       3 */

    private final int KONAMI_SCORE_INCREMENT = 3500;
    private int SCORE_INCREMENT = 1500, scoreCounter = 0;

    final String TAG = "speed press";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootView = findViewById(R.id.root_layout);
        signInLayout = findViewById(R.id.sign_in_screen);
        menuLayout = findViewById(R.id.menu_layout);
        gameScreenLayout = findViewById(R.id.game_screen_layout);
        endGameStats = findViewById(R.id.end_game_statistics);
        signIn = findViewById(R.id.sign_in_button);
        signOut = findViewById(R.id.sign_out_button);
        showLeaderboard = findViewById(R.id.btn_display_leaderboard);
        tvTimeRemaining = findViewById(R.id.text_view_time_remaining);
        tvScore = findViewById(R.id.text_view_score);
        playGame = findViewById(R.id.play_button);
        hitMe = findViewById(R.id.hit_me_button);

        menuLayout.setVisibility(View.GONE);
        gameScreenLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);

        endGameStats.setVisibility(View.GONE);

        tvEndScore = findViewById(R.id.text_view_end_score);
        tvTotalPress = findViewById(R.id.text_view_total_taps);
        tvAvg = findViewById(R.id.text_view_average);

        directions = new ArrayList<>();

        anim = AnimationUtils.loadAnimation(this, R.anim.zoom);

        timer = new Handler();

        // Here's our Runnable task. This is what we'll be posting repeatedly using
        // the Handler.
        runnable = new Runnable() {
            // Each tick reschedules itself one second ahead before doing its work, so the count
            // runs from time down to 0 inclusive. With time = 20 that is 21 displayed values over
            // roughly 20 seconds, and the tick showing 0 ends the round.
            @Override
            public void run() {

                // Keep counting down while the remaining time hasn't gone below 0
                if (time >= 0) {
                    // The first parameter is the Runnable so the Handler knows what to
                    // execute while the second is the time, in milliseconds, to wait
                    // and/or refresh the output.
                    // In our case, the Runnable within the Handler executes every second.
                    timer.postDelayed(this, 1000);

                    // warn that only five seconds remain
                    if (time == 5)
                        tvTimeRemaining.setTextColor(Color.RED);

                    // Set our animation
                    tvTimeRemaining.startAnimation(anim);

                    // Set the text of our counter View to the remaining time.
                    tvTimeRemaining.setText(String.format(
                            Locale.getDefault(), "%d", time));

                    // If the remaining time is 0,
                    if (time == 0) {

                        // Set the text value to time up!
                        hitMe.setEnabled(false);
                        tvTimeRemaining.setText(getString(R.string.display_time_up));
                        // Remove our runnable from the handler
                        timer.removeCallbacks(runnable);
                        // The stats screen appears two seconds after "time up" is shown. This
                        // handler is separate from timer, so onStop's removeCallbacks does not
                        // cancel it, and endGame can still run after the activity stops.
                        Handler handler = new Handler();
                        // Runs the Runnable after 2000ms
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                endGame();

                            }
                        }, 2000);

                    } else
                        // If the remaining time hasn't reached 0, keep going.
                        time--;
                }
            }
        };


        playGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playGame();
            }
        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInButtonClicked();
            }
        });

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignOutButtonClicked();
            }
        });

        showLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowLeaderboardsRequested();
            }
        });

        hitMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreCounter += SCORE_INCREMENT;
                taps++;
                tvScore.setText(String.format(
                        Locale.getDefault(), "%d", scoreCounter));
                // The countdown starts only on the first tap of a round: scoreCounter is reset to
                // 0 in endGame, so it equals SCORE_INCREMENT exactly once per round. With the
                // default increment, the first tap gives 1500 and starts the timer; later taps
                // never match again.
                if (scoreCounter == SCORE_INCREMENT) {
                    timer.post(runnable);
                }
            }
        });

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    // Sign-in, sign-out events


    private void disconnectGame() {

        // Sign-out and the return to the sign-in screen only happen while connected. Otherwise the
        // layouts are left unchanged.
        if (mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();

            signInLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Auto-connect is skipped after an explicit sign-out, and nothing shown here resets
        // mExplicitSignOut. After signing out, only the sign-in button reconnects.
        if (!mInSignInFlow && !mExplicitSignOut) {
            mGoogleApiClient.connect();
        }

        // A round that onStop paused (tapped, and not yet at time up) counts on from where it was.
        if (taps > 0 && hitMe.isEnabled())
            timer.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity cancels the queued countdown tick, but time and scoreCounter keep
        // their values, and onStart resumes the countdown.
        timer.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                    getString(R.string.leaderboard_speed_press)), 2);
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.leaderboards_not_available)).show();
        }
    }

    /**
     * This is the click handler for the direction buttons and the OK button on the end-of-game
     * screen. Each direction press appends a code and rechecks the sequence. OK clears the history
     * and returns to the menu.
     */
    public void xButton(View view) {

        switch (view.getId()) {

            case R.id.btn_bottom:
                directions.add(3);
                checkKonamiCode();
                break;

            case R.id.btn_up:
                directions.add(1);
                checkKonamiCode();
                break;

            case R.id.btn_right:
                directions.add(4);
                checkKonamiCode();
                break;

            case R.id.btn_left:
                directions.add(2);
                checkKonamiCode();
                break;

            case R.id.button_ok:
                directions.clear();
                menuLayout.setVisibility(View.VISIBLE);
                endGameStats.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This compares the whole tap history with KONAMI_CODE, so it matches only when exactly eight
     * directions have been entered in order since the last clear. One wrong or extra press leaves
     * the list longer than eight, and it can never match again until the OK button clears it.
     */
    private void checkKonamiCode() {

        int[] entered = new int[directions.size()];

        for (int j = 0; j < directions.size(); j++)
            entered[j] = directions.get(j);

        if (Arrays.equals(entered, KONAMI_CODE)) {
            // Once switched, SCORE_INCREMENT stays at KONAMI_SCORE_INCREMENT for the life of the
            // activity. The first-tap check above compares against this same field, so it still
            // starts the countdown on the first tap.
            if (SCORE_INCREMENT != KONAMI_SCORE_INCREMENT ) {
                SCORE_INCREMENT = KONAMI_SCORE_INCREMENT;
                Toast.makeText(getApplicationContext(),
                        getString(R.string.konami_code), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(),
                        getString(R.string.already_warrior), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * CALLBACKS
     */

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {

            case RC_SIGN_IN:

                // Both flags are cleared whatever the result, so a later failure can start a new
                // resolution.
                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (responseCode == RESULT_OK) {
                    mGoogleApiClient.connect();
                } else {
// Bring up an error dialog to alert the user that sign-in failed.
                    BaseGameUtils.showActivityResultError(this,
                            requestCode, responseCode, R.string.leaderboards_not_available);
                }
                break;

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The player is signed in. Hide the sign-in button and allow the
        // player to proceed.
        Log.d(TAG, "onConnected(): connected to Google APIs");
        menuLayout.setVisibility(View.VISIBLE);
        signInLayout.setVisibility(View.GONE);

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // This prevents launching a second resolution while one is already pending. The flag is
        // cleared in onActivityResult for RC_SIGN_IN, or just below if resolution could not start.
        if (mResolvingConnectionFailure) {
// already resolving
            return;
        }
// if the sign-in button was clicked or if auto sign-in is enabled,
// launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Auto sign-in is attempted at most once. Later failures start resolution only when
            // the user has pressed sign-in.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
// Attempt to resolve the connection failure using BaseGameUtils.
// The R.string.signin_other_error value should reference a generic
// error string in your strings.xml file, such as "There was
// an issue with sign-in, please try again later."
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {

                // Resolution could not start, so the flag is cleared to let a later failure try
                // again.
                mResolvingConnectionFailure = false;

            }

        }

        gameScreenLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.VISIBLE);
    }

    public void onSignInButtonClicked() {
// Start the sign-in flow
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    public void onSignOutButtonClicked() {
        mSignInClicked = false;
        mExplicitSignOut = true;
        disconnectGame();
    }

    private void playGame() {

        // Open Preference instance
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The default of true shows the info dialog on the first play. The dialog's button stores
        // false so it never shows again.
        if (sp.getBoolean("FIRST_TIME_MESSAGE", true))
            showDialog();

        signInLayout.setVisibility(View.GONE);

        menuLayout.setVisibility(View.GONE);

        gameScreenLayout.setVisibility(View.VISIBLE);


    }

    private void showDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // The dialog cannot be dismissed by back or an outside touch, so the preference is written
        // only through the positive button.
        alertDialog.setCancelable(false);

        alertDialog.setTitle("For Your Info");

        alertDialog.setMessage("Time will begin on your first press!\n\nYour score will be published on the global leaderboard automatically once your time is up. If your score is lower than your current best score on the leaderboard, then your best score will remain and won't be replaced by your new lower score\n\nThis message won't be shown again");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Okay, Got it!", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Don't show this message again
                        sp.edit().putBoolean("FIRST_TIME_MESSAGE", false).apply();

                        dialog.dismiss();

                    }

                });

        alertDialog.show();
    }

    private void endGame() {

        // The connection can drop during a round, and a disconnected client refuses the score.
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(mGoogleApiClient,
                    getString(R.string.leaderboard_speed_press), scoreCounter);

            Snackbar.make(rootView, getString(R.string.toast_submit_score),
                    Snackbar.LENGTH_LONG).show();
        }

        // Reset time's values
        tvTimeRemaining.setTextColor(Color.BLACK);
        tvTimeRemaining.setText("");
        tvScore.setText("");

        hitMe.setEnabled(true);

        // Show end game statistics
        gameScreenLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        endGameStats.setVisibility(View.VISIBLE);

        // Calculate our average
        double avg = (double) taps / TOTAL_TIME;

        // Display our final score, total taps & average
        tvEndScore.setText(String.format(
                Locale.getDefault(), "%d", scoreCounter));
        tvTotalPress.setText(String.format(
                Locale.getDefault(), "%d", taps));
        tvAvg.setText(String.format(
                Locale.getDefault(), "%.2f/second", avg));

        // These resets must come after the values are displayed above. Setting scoreCounter back
        // to 0 is what lets the next round's first tap start the timer again.
        scoreCounter = 0;
        taps = 0;
        time = TOTAL_TIME;
    }

}
