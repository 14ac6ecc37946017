/*
 * Checks the passwords MainActivity makes for each choice of mode, alphabet, case and length, and
 * holds the helpers the other test classes import. start builds and resumes the activity and then
 * idles; random picks random mode and sets the three spinners. manyPasswords fills the history
 * with one long press and returns it as one string, which assertOnly or a regex then checks
 * character by character. As these tests use them, algorithm position 0 gives lower case, 1 mixed
 * case without look-alikes and 2 upper case. Contains position 0 gives letters only, 1 digits only
 * and 2 both.
 */
package net.telsavel.mistero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 to 4: the passwords that the utilsjni library makes through MainActivity, and the length
 * bars; then the branches of the library that they rest on.
 */
@RunWith( RobolectricTestRunner.class )
public class PasswordTest
{
    /**
     * Y counts as a vowel here, in both cases.
     */
    static final String VOWELS = "aeiouyAEIOUY";

    static MainActivity start()
    {
        // setup runs create, start, post-create and resume; idle then runs whatever those steps
        // posted to the main looper.
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        idle();
        return activity;
    }

    static void idle()
    {
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /** A long press on the new button makes as many passwords as the history holds. */
    static String manyPasswords( MainActivity activity )
    {
        activity.newButton.performLongClick();
        // Joined with no separator, so a single-character check covers every password at once. The
        // history limit decides how many passwords there are: 10 by default.
        return String.join( "", activity.history );
    }

    static void assertOnly( String allowed, String password )
    {
        for ( char c : password.toCharArray() )
        {
            // The failure message names the stray character and the password it came from.
            assertTrue( c + " in " + password, allowed.indexOf( c ) >= 0 );
        }
    }

    static void random( MainActivity activity, int contains, int algorithm, int characters )
    {
        // The radio is clicked first, then each spinner is set to the given position: contains,
        // algorithm, characters.
        activity.randomRadio.performClick();
        activity.numericSpinner.setSelection( contains );
        activity.algorithmSpinner.setSelection( algorithm );
        activity.characterSpinner.setSelection( characters );
    }

    @Test
    public void vocablePasswordAlternatesWithinTheBarsInTheChosenCase()
    {
        MainActivity activity = start();
        activity.algorithmSpinner.setSelection( 0 );
        // A bar's progress is one less than the length, so progress 4 and 5 allow passwords of 5
        // or 6 characters.
        activity.minSeekBar.setProgress( 4 );
        activity.maxSeekBar.setProgress( 5 );
        for ( int i = 0; i < 20; i++ )
        {
            activity.newButton.performClick();
            String password = activity.currentPassword;
            assertTrue( password, password.length() == 5 || password.length() == 6 );
            assertEquals( password.toLowerCase(), password );
            for ( int p = 1; p < password.length(); p++ )
            {
                // In each neighbouring pair exactly one character is in VOWELS, so vowels and
                // consonants alternate.
                assertTrue( password, ( VOWELS.indexOf( password.charAt( p )) < 0 ) != ( VOWELS.indexOf( password.charAt( p - 1 )) < 0 ));
            }
        }
    }

    @Test
    public void weakAndModerateLengthsWarnOnce()
    {
        MainActivity activity = start();
        // Progress 2 means length 3, which brings the weak warning. A second click at the same
        // setting adds no toast, so the count stays 1.
        activity.maxSeekBar.setProgress( 2 );
        activity.newButton.performClick();
        assertEquals( activity.getString( R.string.weakPassword ), ShadowToast.getTextOfLatestToast() );
        activity.newButton.performClick();
        assertEquals( 1, ShadowToast.shownToastCount() );
        // Both bars at progress 4 give length 5, which brings the moderate warning as a second
        // toast.
        activity.maxSeekBar.setProgress( 4 );
        activity.minSeekBar.setProgress( 4 );
        activity.newButton.performClick();
        assertEquals( activity.getString( R.string.moderatePassword ), ShadowToast.getTextOfLatestToast() );
        assertEquals( 2, ShadowToast.shownToastCount() );
    }

    @Test
    public void randomPasswordDrawsLettersDigitsAndSpecials()
    {
        MainActivity activity = start();
        // English capitals with digits and, once the box is clicked, specials. Digits run only
        // from 2 to 9, and each class must turn up somewhere in the history.
        random( activity, 2, 2, 0 );
        activity.specialCheckBox.performClick();
        String all = manyPasswords( activity );
        assertOnly( "ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789@#$%^&*-_+/:?!", all );
        assertTrue( all, all.matches( ".*[A-Z].*" ) && all.matches( ".*[2-9].*" ) && all.matches( ".*[@#$%^&*_+/:?!-].*" ));
    }

    @Test
    public void randomPasswordOfCyrillicLettersInUpperCase()
    {
        MainActivity activity = start();
        // Length 20, contains 0 and algorithm 2 must draw only upper-cased letters from the
        // russianSmalls resource.
        activity.maxSeekBar.setProgress( 19 );
        random( activity, 0, 2, 1 );
        assertOnly( activity.getString( R.string.russianSmalls ).toUpperCase(), manyPasswords( activity ));
    }

    @Test
    public void excludeAmbiguousLeavesOutLookalikes()
    {
        MainActivity activity = start();
        activity.maxSeekBar.setProgress( 19 );
        // At the start's own choices and length 20, the passwords show none of the listed letters
        // yet still mix cases.
        String vocable = manyPasswords( activity );
        assertFalse( vocable, vocable.matches( "(?s).*[vwuakcIl].*" ));
        assertTrue( vocable, vocable.matches( ".*[a-z].*" ) && vocable.matches( ".*[A-Z].*" ));
        random( activity, 2, 1, 0 );
        String mixed = manyPasswords( activity );
        assertFalse( mixed, mixed.matches( "(?s).*[01OIl].*" ));
        assertTrue( mixed, mixed.matches( ".*[a-z].*" ) && mixed.matches( ".*[A-Z].*" ));
    }

    @Test
    public void lengthBarsDragEachOtherAndLabelTheLength()
    {
        MainActivity activity = start();
        // Moving min above max drags max along, and the label shows progress plus one, so 12 reads
        // 13.
        activity.minSeekBar.setProgress( 12 );
        assertEquals( 12, activity.maxSeekBar.getProgress() );
        assertEquals( activity.getString( R.string.string_maxlength ) + " 13", activity.maxLengthLabel.getText().toString() );
        // Moving max below min drags min down in the same way: progress 2 reads 3.
        activity.maxSeekBar.setProgress( 2 );
        assertEquals( 2, activity.minSeekBar.getProgress() );
        assertEquals( activity.getString( R.string.string_minlength ) + " 3", activity.minLengthLabel.getText().toString() );
        // With both bars at progress 2 the password is exactly 3 long.
        activity.newButton.performClick();
        assertEquals( 3, activity.currentPassword.length() );
    }

    @Test
    public void libraryBranches()
    {
        MainActivity activity = start();
        // Algorithm 2 upper-cases vocable passwords, so upper-casing changes nothing.
        activity.algorithmSpinner.setSelection( 2 );
        String vocable = manyPasswords( activity );
        assertEquals( vocable.toUpperCase(), vocable );

        // Algorithm 0 with Cyrillic keeps russianSmalls as given, while contains 1 draws only
        // digits.
        random( activity, 0, 0, 1 );
        assertOnly( activity.getString( R.string.russianSmalls ), manyPasswords( activity ));
        random( activity, 1, 1, 0 );
        assertOnly( "0123456789", manyPasswords( activity ));
    }
}
