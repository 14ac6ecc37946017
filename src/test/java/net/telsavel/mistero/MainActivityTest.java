/*
 * Drives MainActivity under Robolectric the way a user would. Each test starts it through
 * PasswordTest.start, then clicks views, long-presses, picks menu items and lets the main looper
 * run with idle. After that it reads fields, the clipboard, toasts, dialogs and started intents.
 * The two helpers here read the clipboard as text and click a view, then hand back the newest
 * alert dialog so a test can reach the dialog's own views and buttons. Robolectric gives every
 * test a fresh application, so saved choices only carry from one start to the next inside a single
 * test.
 */
package net.telsavel.mistero;

import static net.telsavel.mistero.PasswordTest.idle;
import static net.telsavel.mistero.PasswordTest.manyPasswords;
import static net.telsavel.mistero.PasswordTest.random;
import static net.telsavel.mistero.PasswordTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 1, the start, and jobs 5 to 14, each from the start as a user runs it. */
@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
    /**
     * String.valueOf keeps a clip with no text from throwing and turns it into the text null. No
     * assertion expects that, while a cleared clip reads as the empty string.
     */
    static String clipboard( MainActivity activity )
    {
        return String.valueOf((( ClipboardManager ) activity.getSystemService( Context.CLIPBOARD_SERVICE )).getText() );
    }

    /**
     * The click runs first, then idle delivers what it posted, and only then is the latest dialog
     * looked up. If the click opened no dialog, the result is an earlier dialog or null, so
     * callers use this only for views that open one.
     */
    static AlertDialog click( MainActivity activity, int id )
    {
        activity.findViewById( id ).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsAFirstPasswordInTheHistoryAndOnTheClipboard()
    {
        MainActivity activity = start();
        // The first password is made during start, and the bars' defaults give it at least seven
        // characters.
        assertTrue( activity.currentPassword.length() >= 7 );
        // History holds exactly that one password, and the spinner's shown item is the same text.
        assertEquals( Arrays.asList( activity.currentPassword ), activity.history );
        assertEquals( activity.currentPassword, (( TextView ) activity.historySpinner.getSelectedView() ).getText().toString() );
        assertEquals( activity.currentPassword, clipboard( activity ));
    }

    @Test
    public void historyKeepsItsLimitAndPickingAnEntryMakesItCurrent()
    {
        MainActivity activity = start();
        // One long press fills the history up to its default limit of 10.
        manyPasswords( activity );
        assertEquals( 10, activity.history.size() );
        // One more password drops the oldest entry instead of growing past 10. The newest entry
        // sits at the end, at index 9.
        activity.newButton.performClick();
        assertEquals( 10, activity.history.size() );
        assertEquals( activity.currentPassword, activity.history.get( 9 ));
        String first = ( String ) activity.history.get( 0 );
        // Selection listeners are delivered through the looper, hence idle before checking that
        // the oldest entry became current and was copied.
        activity.historySpinner.setSelection( 0 );
        idle();
        assertEquals( first, activity.currentPassword );
        assertEquals( first, clipboard( activity ));
    }

    @Test
    public void copyAndShareTheCurrentPasswordOrTheWholeHistory()
    {
        MainActivity activity = start();
        activity.newButton.performClick();
        // Snapshot of the history joined by newlines, the form that the long-press copy and share
        // are expected to use.
        String history = String.join( "\n", activity.history );
        // A long press copies the whole history and a short press only the current password, each
        // confirmed by its own toast.
        activity.findViewById( R.id.copyButton ).performLongClick();
        assertEquals( history, clipboard( activity ));
        assertEquals( activity.getString( R.string.allPwdClip ), ShadowToast.getTextOfLatestToast() );
        activity.findViewById( R.id.copyButton ).performClick();
        assertEquals( activity.currentPassword, clipboard( activity ));
        assertEquals( activity.getString( R.string.onePwdClip ), ShadowToast.getTextOfLatestToast() );

        // Both share clicks start a chooser. The loop takes the recorded intents and expects the
        // current password's first, then the history's.
        activity.findViewById( R.id.shareButton ).performLongClick();
        activity.findViewById( R.id.shareButton ).performClick();
        for ( String text : new String[]{ activity.currentPassword, history } )
        {
            Intent chooser = shadowOf( activity ).getNextStartedActivity();
            assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
            // The chooser carries the actual ACTION_SEND intent nested under EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
            assertEquals( Intent.ACTION_SEND, send.getAction() );
            assertEquals( text, send.getStringExtra( Intent.EXTRA_TEXT ));
        }
    }

    @Test
    public void settingsDialogKeepsOrDropsItsValues()
    {
        MainActivity activity = start();
        // The settings dialog's history label starts at the default limit of 10.
        AlertDialog dialog = click( activity, R.id.settingsButton );
        TextView label = dialog.findViewById( R.id.historyLabel );
        assertEquals( activity.getString( R.string.histLabel ) + " 10", label.getText().toString() );
        (( SeekBar ) dialog.findViewById( R.id.historySeek )).setProgress( 0 );
        assertEquals( activity.getString( R.string.histLabel ) + " 5", label.getText().toString() );
        (( CheckBox ) dialog.findViewById( R.id.autoCopyCheck )).setChecked( false );
        dialog.findViewById( R.id.settingsTipButton ).performClick();
        assertEquals( activity.getString( R.string.settingsTip ), ShadowToast.getTextOfLatestToast() );
        // OK applies both changes: auto-copy goes false, so a new password leaves the clipboard as
        // it was, and the history now caps at 5.
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        idle();
        assertFalse( activity.autoCopy );
        String copied = clipboard( activity );
        activity.newButton.performClick();
        idle();
        assertEquals( copied, clipboard( activity ));
        manyPasswords( activity );
        assertEquals( 5, activity.history.size() );

        // The warning box is unchecked but then Cancel is pressed, so the change is dropped and
        // warnEnabled stays true.
        dialog = click( activity, R.id.settingsButton );
        (( CheckBox ) dialog.findViewById( R.id.warnCheck )).setChecked( false );
        dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
        idle();
        assertTrue( activity.warnEnabled );
    }

    @Test
    public void settingsComeBackOnTheNextStart()
    {
        // The activity is built here instead of through start, so the controller can take the
        // first instance through pause, stop and destroy. The second instance must then read every
        // choice back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
        MainActivity activity = controller.get();
        // Random mode with spinner positions 2, 2 and 1, specials on, and the bars at 11 and 15;
        // each value is checked on the next start.
        random( activity, 2, 2, 1 );
        activity.specialCheckBox.performClick();
        activity.maxSeekBar.setProgress( 15 );
        activity.minSeekBar.setProgress( 11 );
        controller.pause().stop().destroy();

        MainActivity next = start();
        assertTrue( next.randomRadio.isChecked() );
        assertTrue( next.specialCheckBox.isChecked() );
        assertEquals( 2, next.numericSpinner.getSelectedItemPosition() );
        assertEquals( 2, next.algorithmSpinner.getSelectedItemPosition() );
        assertEquals( 1, next.characterSpinner.getSelectedItemPosition() );
        assertEquals( 11, next.minSeekBar.getProgress() );
        assertEquals( 15, next.maxSeekBar.getProgress() );
    }

    @Test
    public void aboutDialogShowsVersionCopyrightAndOpensTheLinks()
    {
        MainActivity activity = start();
        // The menu item is clicked through the shadow, without opening the overflow first.
        shadowOf( activity ).clickMenuItem( R.id.menu_about );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue( dialog.isShowing() );
        // The version label is the string resource followed by the app's version. The author label
        // is compared as fixed text.
        assertEquals( activity.getString( R.string.about_version ) + " 1.0", (( TextView ) dialog.findViewById( R.id.about_version_label )).getText().toString() );
        assertEquals( "© 2026 The password generator's authors", (( TextView ) dialog.findViewById( R.id.about_author_label )).getText().toString() );
        // Each of the two link views starts an ACTION_VIEW intent, and the loop checks their
        // addresses in the listed order.
        dialog.findViewById( R.id.aboutVendor ).performClick();
        dialog.findViewById( R.id.aboutPrivacy ).performClick();
        for ( String link : new String[]{ "https://vendor.example/?act=mobile_mistero&lang=en", "https://vendor.example/" } )
        {
            Intent browse = shadowOf( activity ).getNextStartedActivity();
            assertEquals( Intent.ACTION_VIEW, browse.getAction() );
            assertEquals( link, browse.getDataString() );
        }
    }

    @Test
    public void menuButtonOpensTheMenuAndExitClearsOnTheWayOut()
    {
        MainActivity activity = start();
        activity.newButton.performClick();
        // The on-screen menu button opens the overflow of the toolbar that stands in as action
        // bar.
        click( activity, R.id.menuButton );
        assertTrue((( Toolbar ) activity.findViewById( R.id.action_bar )).isOverflowMenuShowing() );
        // The history is two long at this point. Exit then empties the clipboard, cuts the history
        // back to the current password alone and finishes the activity.
        shadowOf( activity ).clickMenuItem( R.id.menu_exit );
        idle();
        assertEquals( "", clipboard( activity ));
        assertEquals( Arrays.asList( activity.currentPassword ), activity.history );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void tipsShowToasts()
    {
        MainActivity activity = start();
        // Each tip button shows its own string resource as a toast.
        activity.findViewById( R.id.vocableTipButton ).performClick();
        assertEquals( activity.getString( R.string.vocableTip ), ShadowToast.getTextOfLatestToast() );
        activity.findViewById( R.id.pressTipButton ).performClick();
        assertEquals( activity.getString( R.string.should_press ), ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void backMovesTheTaskToTheBack()
    {
        MainActivity activity = start();
        // Back is sent as a down and an up event. The activity then moves its task behind others
        // instead of finishing.
        activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ));
        activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ));
        assertTrue( shadowOf( activity ).isTaskMovedToBack() );
        assertFalse( activity.isFinishing() );
    }

    @Test
    @Config( qualifiers = "ru" )
    public void russianResources()
    {
        MainActivity activity = start();
        assertEquals( "английский", activity.characterSpinner.getItemAtPosition( 0 ));
        assertEquals( "русский", activity.characterSpinner.getItemAtPosition( 1 ));
        // Cyrillic letters with algorithm position 1, the one that leaves out look-alikes in the
        // English test, at length 20. None of the listed characters may appear across the history.
        random( activity, 2, 1, 1 );
        activity.maxSeekBar.setProgress( 19 );
        String all = manyPasswords( activity );
        assertFalse( all, all.matches( "(?s).*[013зЗ].*" ));
        shadowOf( activity ).clickMenuItem( R.id.menu_about );
        assertEquals( "© 2026 Авторы генератора паролей", (( TextView ) ShadowAlertDialog.getLatestAlertDialog().findViewById( R.id.about_author_label )).getText().toString() );
    }
}
