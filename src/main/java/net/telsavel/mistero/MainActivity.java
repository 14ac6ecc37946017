/*
 * Generates passwords through native routines and manages them on one screen. The widgets choose
 * vocable or random mode, letter set, digit mode and a length range; goNew turns these into
 * character sets, calls the native generator and passes each result to a bounded history spinner
 * and, optionally, the clipboard. Settings live in fields: loadSettings restores them from
 * SharedPreferences in onCreate, and saveSettings writes them back on pause, on destroy and when
 * the settings dialog closes. onCreate must find the views, open the preferences and load settings
 * before the first goNew, since goNew reads the spinners, the length fields and the flags.
 */
package net.telsavel.mistero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set to true by goExit; being static, it is shared by every instance in the process.
     */
    public static boolean exitRequested = false;
    static
    {
        // Loads the native library when the class is initialized; every native method below needs
        // it, and a missing library makes class initialization fail.
        System.loadLibrary("utilsjni");
    }
    private static native String getCopyrightJNI( int lang );
    private static native String getDebugJNI( boolean isDebug, String suffix );
    private static native int setInitJNI( int number );
    private static native String getPasswordVocableJNI( Context context, String smallVowels, String bigVowels, String smallConsonants, String bigConsonants, int algorithm, int min, int max );
    private static native String getPasswordRandomJNI( Context context, String specials, String smalls, String digits, int algorithm, int min, int max );
    boolean freshStart = true;
    boolean vocableMode;
    boolean excludeAmbiguous;
    boolean warnEnabled;
    boolean autoCopy;
    boolean clearOnExit;
    boolean specialChars;
    
    int algorithm;
    /**
     * minLength and maxLength hold seek-bar progress values, which are one less than the character
     * counts; goNew passes them plus one.
     */
    int minLength;
    int maxLength;
    int characterSet;
    /**
     * registerIndex keeps the algorithm spinner position, and characterSet the letter-set spinner
     * position; numericMode keeps the digit spinner position while vocable mode forces that
     * spinner to 0.
     */
    int registerIndex;
    int numericMode;
    
    /**
     * historySize is the settings seek-bar position, an index for historyLimit rather than a count
     * of entries.
     */
    int historySize;
    /**
     * Last strength reached: 3 strong, 2 moderate, 1 weak, 0 none yet. goNew considers a warning
     * only when the level changes.
     */
    int strengthLevel;
    /**
     * Each warning toast shows once until goNew2, onResume, onRestart, onCreate or the long press
     * on the new button resets these flags.
     */
    public boolean shownLevel1Warning = false;
    public boolean shownLevel2Warning = false;
    
    /**
     * The password shown as current; while it is empty, onCreate, onResume and onRestart generate
     * a new one.
     */
    public String currentPassword = "";
    /**
     * Raw list behind historyAdapter, with the oldest entry first; onCreate creates it only if it
     * is still null.
     */
    public ArrayList history = null;
    /**
     * Spinner labels for the two letter sets, read from resources in onCreate; when both are
     * equal, loadSettings keeps the layout's own spinner adapter.
     */
    String firstLabel;
    String secondLabel;
    String language;
    
    public AlertDialog.Builder aboutDialogBuilder;
    public AlertDialog aboutDialog;
    public AlertDialog.Builder settingsDialogBuilder;
    public AlertDialog settingsDialog;
    public View aboutView;
    public View settingsView;
    
    /**
     * Maps the history seek-bar position to a maximum number of entries: 0 gives 5, 2 gives 20, 3
     * gives 40, and 1 or any other value gives 10.
     */
    public int historyLimit( int index )
    {
        if ( index == 0 )
        {
            return 5;
        }
        else if ( index == 2 )
        {
            return 20;
        }
        else if ( index == 3 )
        {
            return 40;
        }
        return 10;
    }
    
    /**
     * Copies the main-screen widgets into the fields, then writes every field to preferences
     * synchronously with commit.
     */
    public void saveSettings( boolean onPause )
    {
        vocableMode = vocableRadio.isChecked();
        // In vocable mode goVocable has forced the digit spinner to 0 and unchecked the special
        // box, so the fields keep the random-mode choices instead of reading those forced values.
        if ( !vocableMode )
        {
            numericMode   = numericSpinner.getSelectedItemPosition();
            specialChars = specialCheckBox.isChecked();
        }
        registerIndex    = algorithmSpinner.getSelectedItemPosition();
        characterSet = characterSpinner.getSelectedItemPosition();
        minLength           = minSeekBar.getProgress();
        maxLength           = maxSeekBar.getProgress();
        
        // Keys must match those read in loadSettings; the dialog flags come from the fields set by
        // closeSettings, not from widgets.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( "vocable",    vocableMode );
        editor.putBoolean( "exclude",    excludeAmbiguous );
        editor.putBoolean( "warn",       warnEnabled   );
        editor.putBoolean( "autocopy",   autoCopy      );
        editor.putBoolean( "clearonexit",clearOnExit   );
        editor.putBoolean( "spec",       specialChars  );
        
        editor.putInt( "algorithm",      algorithm     );
        editor.putInt( "MINIMUM",        minLength     );
        editor.putInt( "MAXIMUM",        maxLength     );
        editor.putInt( "characters",     characterSet  );
        editor.putInt( "register",       registerIndex );
        editor.putInt( "numerics",       numericMode   );
        
        editor.putInt( "history",        historySize );
        
        editor.commit();
    }
    
    public void loadSettings()
    {
        // The presence of the vocable key shows that settings were saved before; otherwise the
        // same defaults are applied and the current password is cleared. Either branch then pushes
        // the values into the widgets.
        if ( prefs.contains( "vocable" ))
        {
            vocableMode    = prefs.getBoolean( "vocable",    true );
            excludeAmbiguous = prefs.getBoolean( "exclude",    true );
            warnEnabled    = prefs.getBoolean( "warn",       true );
            autoCopy       = prefs.getBoolean( "autocopy",   true );
            clearOnExit    = prefs.getBoolean( "clearonexit",true );
            specialChars   = prefs.getBoolean( "spec",       false );
    
            algorithm      = prefs.getInt( "algorithm",      0 );
            minLength      = prefs.getInt( "MINIMUM",        7 );
            maxLength      = prefs.getInt( "MAXIMUM",        9 );
            characterSet   = prefs.getInt( "characters",     0 );
            registerIndex  = prefs.getInt( "register",       1 );
            numericMode    = prefs.getInt( "numerics",       0 );
    
            // Position 1 maps to 10 entries through historyLimit.
            historySize    = prefs.getInt( "history",        1 ); // seekBar
        }
        else
        {
            vocableMode    = true;
            excludeAmbiguous = true;
            warnEnabled    = true;
            autoCopy       = true;
            clearOnExit    = true;
            specialChars   = false;
    
            algorithm      = 0;
            minLength      = 7;
            maxLength      = 9;
            characterSet   = 0;
            registerIndex  = 1;
            numericMode    = 0;
    
            historySize    = 1; // seekBar
            currentPassword= "";
        }
        ( vocableMode ? vocableRadio : randomRadio ).setChecked( true );
        algorithmSpinner.setSelection( registerIndex );
        numericSpinner.setSelection( numericMode );
        specialCheckBox.setChecked( specialChars );
        
        // Max must be set first. The min listener raises maxSeekBar and overwrites maxLength when
        // min exceeds the max bar's current value. With the defaults 7 and 9 and the max bar still
        // at 0, setting min first would push max to 7, and maxLength 7 would then be restored
        // instead of 9.
        maxSeekBar.setProgress( maxLength );
        minSeekBar.setProgress( minLength );
    
        // When the labels differ, the spinner gets exactly these two entries, so characterSet 0 or
        // 1 indexes them; when they are equal, only position 0 is used.
        if ( ! firstLabel.equals( secondLabel ))
        {
            String[] items = new String[]{ firstLabel, secondLabel };
            characterAdapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, items );
            characterAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            characterSpinner.setAdapter( characterAdapter );
        }
        else
        {
            characterSet = 0;
        }
        characterSpinner.setSelection( characterSet );
    }
    
    public void addToHistory( String sample )
    {
        // Empty samples are ignored. Otherwise the sample is appended, the oldest entry is dropped
        // once the list exceeds the limit, the adapter is rebuilt and the newest item is selected.
        // Example: with historySize 1, the eleventh password pushes out the first.
        if ( sample.length() == 0 )
        {
            return;
        }
        history.add( sample );
        if ( history.size() > historyLimit( historySize ))
        {
            history.remove( 0 );
        }
        historyAdapter = new ArrayAdapter<>( this, R.layout.spinner_layout, history );
        historySpinner.setAdapter( historyAdapter );
        historySpinner.setSelection( history.size() - 1 );
        historySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                TextView selectedText = (TextView) view;
                String thisPassword = selectedText.getText().toString();
                int len = thisPassword.length();
                // Colors the selected text by the same length thresholds goNew uses for strength:
                // 7 or more characters get the strong color resource, 4 to 6 and fewer than 4 each
                // get a fixed hex color.
                selectedText.setTextColor( len >= 7? getResources().getColor( R.color.strong ) :
                        Color.parseColor( len >= 4 ? "#A3620A" : "#ED1C24" ));
    
                ClipboardManager clipboard=(ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
                // Selecting another entry makes it the current password and puts it on the
                // clipboard. The entry selected here as it is added, or left by goExit, is already
                // current: goNew copies it only with auto-copy, and goExit has emptied the clipboard.
                if ( ! thisPassword.equals( currentPassword ))
                {
                    clipboard.setText( thisPassword );
                }
                currentPassword = thisPassword;
            }
            @Override
            public void onNothingSelected( AdapterView<?> arg0 ) { }
        });
    }
    
    /**
     * Reads the dialog widgets back into the fields and saves. Only the dialog's Close button
     * calls it, so Cancel leaves the fields unchanged; the view argument is not read, and null is
     * passed.
     */
    public void closeSettings( View view )
    {
        CheckBox exclude 		    = settingsView.findViewById( R.id.excludeCheck );
        CheckBox warn 			    = settingsView.findViewById( R.id.warnCheck );
        CheckBox autocopy			= settingsView.findViewById( R.id.autoCopyCheck );
        CheckBox clearonexit	    = settingsView.findViewById( R.id.clearOnExitCheck );
        SeekBar  historySeek        = settingsView.findViewById( R.id.historySeek );
        
        excludeAmbiguous = exclude.isChecked();
        warnEnabled    = warn.isChecked();
        autoCopy       = autocopy.isChecked();
        clearOnExit    = clearonexit.isChecked();
        historySize    = historySeek.getProgress();
        saveSettings( true );
    }
    
    //   R E S P O N S E   F U N C T I O N S
    public void goAbout( View view )
    {
        // Builds a new dialog and inflates a fresh layout on each call, so the version text
        // appended below always starts from the layout's own label.
        aboutDialogBuilder = new AlertDialog.Builder( this );
        aboutDialogBuilder.setTitle( getString( R.string.title_about_string ))
                .setCancelable( true )
                .setInverseBackgroundForced( true )
                .setNegativeButton( getString( R.string.button_ok_string ),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick( DialogInterface dialog, int id )
                                        {
                                            dialog.cancel();
                                        }
                                    });
    
        aboutView = getLayoutInflater().inflate( R.layout.about_layout, null );
        aboutDialogBuilder.setView( aboutView );
        
        aboutDialog = aboutDialogBuilder.create();
    
        String version = helper.getVersion( true );
        // The debuggable flag comes from the installed application info; the native call gets the
        // flag and the suffix text, and its result is appended after the version name.
        boolean isDebug = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        String debug = getDebugJNI( isDebug, " (debug)" );

        TextView ver = aboutView.findViewById( R.id.about_version_label );
        ver.setText( ver.getText() + " " + version + debug );

        TextView about = aboutView.findViewById( R.id.about_author_label );
        about.setText( getCopyrightJNI( secondLabel.compareTo( "русский" ) == 0 ? 11 : 10 ));

        TextView link =  aboutView.findViewById( R.id.aboutPrivacy );
        // Adds the underline flag while keeping the label's existing paint flags.
        link.setPaintFlags( link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

        aboutDialog.show();
    }
    
    public void goExit( View view )
    {
        // The flag is raised before anything else, so it is set even if clearing below fails.
        exitRequested = true;
        // With clear-on-exit, the clipboard is emptied and history is cut to the current password.
        // historyAdapter wraps the history list itself, so its clear and add change history as
        // well.
        if ( clearOnExit )
        {
            ClipboardManager clipboard= (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );
            clipboard.setText( "" );
            historyAdapter.clear();
            historyAdapter.add( currentPassword );
        }
        // Sends the task to the background, then finishes this activity.
        moveTaskToBack( true );
        finish();
    }
    
    public void goVocable( View view )
    {
        vocableMode = vocableRadio.isChecked();
        // Vocable mode has no digit or special-character options. The digit choice is saved in
        // numericMode, the spinner is forced to its first item and disabled, and the special box
        // is cleared and disabled; random mode restores both from the fields.
        if ( vocableMode )
        {
            numericMode = numericSpinner.getSelectedItemPosition();
            numericSpinner.setEnabled( false );
            // re-set the adapter so the selected item is redrawn in its new color
            numericSpinner.setAdapter( numericSpinner.getAdapter() );
            numericSpinner.setSelection( 0 );
            specialCheckBox.setChecked( false );
            specialCheckBox.setEnabled( false );
        }
        else
        {
            specialCheckBox.setChecked( specialChars );
            specialCheckBox.setEnabled( true );
            numericSpinner.setEnabled( true );
            numericSpinner.setAdapter( numericSpinner.getAdapter() );
            numericSpinner.setSelection( numericMode );
        }
    }
    
    public void goMenu( View view )
    {
        // The options menu is the AppCompat action bar's: openOptionsMenu opens the window's own
        // panel, which AppCompat never shows.
        (( Toolbar ) findViewById( R.id.action_bar )).showOverflowMenu();
    }

    public void goSend( View view )
    {
        // Shares only the current password as plain text through a chooser; a long press on the
        // share button sends the whole history instead.
        Intent sendIntent = new Intent();
        sendIntent.setAction( Intent.ACTION_SEND );
        sendIntent.putExtra( Intent.EXTRA_TEXT, currentPassword );
        sendIntent.setType( "text/plain" );
        startActivity( Intent.createChooser( sendIntent, "Sharing something." ));
    }

    public void goPrivacyPolicy( View view )
    {
        String link = "https://vendor.example/?act=mobile_mistero&lang=en";
        // Opens the privacy page in whichever app handles the view intent.
        Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( link ));
        startActivity( browse );
    }

    public void goBitBird( View view )
    {
        String link = "https://vendor.example/";
        Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( link ));
        startActivity( browse );
    }

    public void goSettingsInfo( View view )
    {
        helper.showToast( getResources().getString( R.string.settingsTip ),
                          0 );
    }
    
    public void goSpecialInfo( View view )
    {
        helper.showToast( getResources().getString( R.string.vocableTip ),
                          0 );
    }
    
    @Override
    public void onBackPressed()
    {
        // Back only moves the task behind others and does not finish, so the activity keeps its
        // fields and history; goExit is the path that finishes.
        moveTaskToBack( true );
    }
    
    public void goEsperanto( View view )
    {
        helper.showToast( getResources().getString( R.string.should_press ),
                          0 );
    }
    
    public void goSpec( View view )
    {
        // Remembers the special-character choice so goVocable can restore it when random mode
        // returns.
        specialChars = specialCheckBox.isChecked();
    }
    
    public void goNew( View view )
    {
        // The new button stays disabled while the password is built and is enabled again at the
        // end.
        String message = "";
        newButton.setEnabled( false );
    	String[] vowels = new String[2];
    	String[] consonants = new String[2];
    	// This local algorithm hides the field of the same name. The spinner position is passed
    	// minus one, and the lengths as progress plus one, so minLength 7 and maxLength 9 ask for
    	// 8 to 10 characters.
    	int algorithm = algorithmSpinner.getSelectedItemPosition();
    	int numerics = numericSpinner.getSelectedItemPosition();
    	if ( vocableMode )
        {
            // Letter-set position 0 selects one pair of resource sets, and any other position the
            // Russian-named sets.
            if ( characterSpinner.getSelectedItemPosition() == 0 )
            {
                vowels[0]     = getResources().getString( R.string.small_vowels  );
                vowels[1]     = getResources().getString( R.string.big_vowels    );
                consonants[0] = getResources().getString( R.string.small_consonants );
                consonants[1] = getResources().getString( R.string.big_consonants   );
            }
            else
            {
                vowels[0]     = getResources().getString( R.string.russianVowels );
                vowels[1]     = getResources().getString( R.string.big_russianVowels );
                consonants[0] = getResources().getString( R.string.russianConsonants );
                consonants[1] = getResources().getString( R.string.bigrussianConsonants );
            }
            // When ambiguous characters are excluded, every v, w, u, a, k and c is removed from
            // all four sets; sets without these letters are unchanged.
            if ( excludeAmbiguous )
            {
                vowels[0]     = vowels[0].replaceAll( "[vwuakc]+", "" );
                vowels[1]     = vowels[1].replaceAll( "[vwuakc]+", "" );
                consonants[0] = consonants[0].replaceAll( "[vwuakc]+", "" );
                consonants[1] = consonants[1].replaceAll( "[vwuakc]+", "" );
            }
            currentPassword	=  getPasswordVocableJNI( getApplicationContext(),
                                                      vowels[0], vowels[1], consonants[0], consonants[1],
                                                      algorithm - 1, minLength+1, maxLength+1 );
        }
        else
        {
            String smalls;
            // Digit position 1 means digits only, so no letters are passed. Otherwise the
            // letter-set spinner picks the lowercase set, and with letters plus digits (position
            // 2) the Russian set also loses з.
            if ( 1 != numerics && 0 == characterSpinner.getSelectedItemPosition() )
            {
                smalls = getResources().getString( R.string.smalls );
            }
            else if ( 1 != numerics )
            {
                smalls = getResources().getString( R.string.russianSmalls );
                if ( 2 == numerics )
                {
                    smalls = smalls.replaceAll("[з]+", "");
                }
            }
            else
            {
                smalls = "";
            }
            // Special characters follow the checkbox directly, not the specialChars field.
            String specials = specialCheckBox.isChecked() ?  "@#$%^&*-_+/:?!" : "";
            String numbers;
            // Digits are used for any position above 0. With exclusion, an algorithm position of
            // at least 1 and letters plus digits, 0 and 1 are dropped, and 3 as well when the
            // bigEnglish resource equals the literal goAbout compares against; otherwise all ten
            // digits are used.
            if ( numerics > 0 )
            {
                if ( excludeAmbiguous && algorithm >= 1 && 2 == numerics &&
                     "русский".equals( getResources().getString( R.string.bigEnglish ) ) )
                {
                    numbers = "2456789";
                }
                else if ( excludeAmbiguous && algorithm >= 1 && 2 == numerics )
                {
                    numbers = "23456789";
                }
                else
                {
                    numbers = "0123456789";
                }
            }
            else
            {
                numbers = "";
            }
            currentPassword = getPasswordRandomJNI( getApplicationContext(),
                                                    specials, smalls, numbers,
                                                    algorithm - 1, minLength + 1, maxLength + 1 );

            // With exclusion, algorithm position 1 and letters plus digits, capital O becomes
            // lowercase o.
            if ( excludeAmbiguous && 1 == algorithm && 2 == numerics )
            {
                currentPassword = currentPassword.replaceAll( "[O]+", "o" );
            }
        }
        if ( excludeAmbiguous && 1 == algorithm )
        {
            currentPassword = currentPassword.replaceAll( "[I]+", "i" );
            currentPassword = currentPassword.replaceAll( "[l]+", "L" );
        }
        // addToHistory ignores an empty result, but the strength check still runs on it and rates
        // length 0 as weak.
        addToHistory( currentPassword );
        int len = currentPassword.length();
        boolean gotStrong = len >= 7;
        boolean gotModerate = len >= 4;
        // 7 or more characters give level 3, 4 to 6 give 2, and fewer give 1. Example: a
        // 5-character password after a strong one moves the level to 2 and shows the moderate
        // toast once if warnings are on; a second 5-character password shows nothing.
        int goodness = gotStrong ? 3 : (gotModerate ? 2 : 1 );
        if ( strengthLevel != goodness )
        {
            if ( gotStrong )
            {
                strengthLevel = 3;
            }
            else if ( gotModerate )
            {
                strengthLevel = 2;
                if ( ! shownLevel2Warning )
                {
                    message = getResources().getString( R.string.moderatePassword );
                }
                shownLevel2Warning = true;
            }
            else
            {
                strengthLevel = 1;
                if ( ! shownLevel1Warning )
                {
                    message = getResources().getString( R.string.weakPassword );
                }
                shownLevel1Warning = true;
            }
            // A level change whose warning was already shown leaves message empty, so no toast
            // appears.
            if ( message.length() > 0 && warnEnabled )
            {
                helper.showToast( message, 0 );
            }
        }
        if ( autoCopy )
        {
            ClipboardManager clipboard= ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
            clipboard.setText( currentPassword );
        }
    	newButton.setEnabled( true );
    }
    
    public void goNew2( View view )
    {
        // Resets both warning flags before generating, so the next weak or moderate result warns
        // again.
        shownLevel1Warning = false;
        shownLevel2Warning = false;
        goNew( view );
    }
    
    public void goCopy( View view )
    {
        // Copies only the current password and shows a toast at the bottom of the screen.
        ClipboardManager clipboard = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
        clipboard.setText( currentPassword );
        helper.showToast( getResources().getString( R.string.onePwdClip ),
                          -1 );
    }
    
    public void goSettings( View view )
    {
        // Builds a fresh dialog each time; the checkboxes start from the fields, and only the
        // Close button writes changes back, through closeSettings.
        settingsDialogBuilder = new AlertDialog.Builder( this );
        settingsDialogBuilder.setTitle( getString( R.string.title_settings_string ))
                .setCancelable( true )
                .setInverseBackgroundForced( true )
                .setNegativeButton( getString( R.string.button_cancel_string ),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick( DialogInterface dialog, int id )
                                        {
                                            dialog.cancel();
                                        }
                                    })
                .setPositiveButton( getString( R.string.button_close_string ),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick( DialogInterface dialog, int id )
                                        {
                                            closeSettings( null );
                                            dialog.cancel();
                                        }
                                    });
    
        settingsView = getLayoutInflater().inflate( R.layout.settings_layout, null );
        settingsDialogBuilder.setView( settingsView );
        
        settingsDialog = settingsDialogBuilder.create();
    
        CheckBox exclude 		    = settingsView.findViewById( R.id.excludeCheck );
        CheckBox warn 			    = settingsView.findViewById( R.id.warnCheck );
        CheckBox autocopy			= settingsView.findViewById( R.id.autoCopyCheck );
        CheckBox clearonexit	    = settingsView.findViewById( R.id.clearOnExitCheck );
    
        exclude.setChecked   ( excludeAmbiguous );
        warn.setChecked      ( warnEnabled 	 	);
        autocopy.setChecked  ( autoCopy    		);
        clearonexit.setChecked ( clearOnExit  	);
        
        historyLabel = settingsView.findViewById( R.id.historyLabel );
        SeekBar historySeek = settingsView.findViewById( R.id.historySeek );
        // The label shows the entry count from historyLimit, not the raw seek-bar position.
        historySeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                historyLabel.setText( getString( R.string.histLabel ) + " " + historyLimit( progress ));
            }
    
            @Override
            public void onStartTrackingTouch( SeekBar seekBar ){  }
    
            @Override
            public void onStopTrackingTouch( SeekBar seekBar ){  }
        });
        historySeek.setProgress( historySize );
        // The label is also set directly, because setProgress does not call the listener when the
        // position does not change.
        historyLabel.setText( getString( R.string.histLabel ) + " " + historyLimit( historySize ));
    
        settingsDialog.show();
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Handles the about and exit items; any other item goes to the superclass.
        int id=item.getItemId();
        if ( id == R.id.menu_about )
        {
            goAbout( null );
            return true;
        }
    
        if ( id == R.id.menu_exit )
        {
            goExit( null );
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_file,menu );
        return true;
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        freshStart = false;
        // Generates only when no password is current, resetting the warning flags first so its
        // warning can show; onResume, which follows, then finds the password set and skips.
        if ( currentPassword.length() == 0 )
        {
            shownLevel1Warning = false;
            shownLevel2Warning = false;
            goNew( null );
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs right after onCreate; since onCreate has already generated a password, this
        // generates only when currentPassword is still empty.
        if ( currentPassword.length() == 0 )
        {
            shownLevel1Warning = false;
            shownLevel2Warning = false;
            goNew( null );
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        freshStart = false;
        // Saves on every pause, so the stored settings survive if the process is later killed.
        saveSettings( true );
    }
    
    @Override
    public void onDestroy()
    {
        // Saves again at destruction, reading the widgets the same way as onPause.
        saveSettings( false );
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        if ( newConfig.locale.getLanguage() == language )
        {
            freshStart = false;
        }
    }

    /**
     * Replaced by every addToHistory call with a new adapter over the history list.
     */
    public ArrayAdapter historyAdapter;
    public ArrayAdapter characterAdapter;
    
	/**
	 * Private preferences file opened in onCreate; loadSettings and saveSettings need it to be
	 * open.
	 */
	private SharedPreferences prefs;
    public Spinner algorithmSpinner;
    public Spinner numericSpinner;
    public Spinner characterSpinner;
    public Spinner historySpinner;
    public SeekBar minSeekBar;
    public SeekBar maxSeekBar;
    public RadioButton vocableRadio;
    public RadioButton randomRadio;
    public CheckBox specialCheckBox;
    AppHelper helper;
    public TextView minLengthLabel;
    public TextView maxLengthLabel;
    public TextView historyLabel;
    public ImageButton copyButton;
    public ImageButton shareButton;
    public ImageButton newButton;
    
    //   O N C R E A T E   F U N C T I O N
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Finds every view and installs the listeners before settings are loaded, so the seek-bar
        // listeners already keep the labels and length fields in step when loadSettings sets the
        // progress.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        setTitle( getResources().getString( R.string.app_name_string ) + " - " + getResources().getString( R.string.menu_about ));
    
        helper = new AppHelper( getApplicationContext() );
        firstLabel = getResources().getString( R.string.bigRussians );
        secondLabel = getResources().getString( R.string.bigEnglish );
        vocableRadio = findViewById( R.id.vocableRadio );
        randomRadio  = findViewById( R.id.randomRadio  );
        algorithmSpinner = findViewById( R.id.algorithmSpinner );
        numericSpinner  =  findViewById( R.id.containsSpinner );
        characterSpinner  =  findViewById( R.id.charactersSpinner );
        historySpinner = findViewById( R.id.historySpinner );
        specialCheckBox = findViewById( R.id.useSpecial  );
        newButton = findViewById( R.id.newButton );
        copyButton = findViewById( R.id.copyButton );
        shareButton = findViewById( R.id.shareButton );
        // Clears the history and generates as many passwords as the limit allows, for example 10
        // for historySize 1, which refills the spinner. The flags are reset once, so during the
        // batch at most one toast per warning level appears.
        newButton.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick( View v )
            {
                shownLevel1Warning = false;
                shownLevel2Warning = false;
                int numit = historyLimit( historySize );
                history.clear();
                for ( int p = 0; p < numit; p++ )
                {
                    goNew( null );
                }
                return true;
            }
        });
        copyButton.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick( View v )
            {
                // Joins every history entry, oldest first and one per line, and copies them as a
                // single clip.
                int histSize = history.size();
                String allHistory = "";
                for ( int p = 0; p < histSize; p++ )
                {
                    if ( allHistory.length() > 0 )
                    {
                        allHistory += "\n";
                    }
                    allHistory += (String) history.get( p );
                }
    
                ClipboardManager clipboard= (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );
                clipboard.setText( allHistory );
                helper.showToast( getResources().getString( R.string.allPwdClip ),
                                  -1 );

                return true;
            }
        });
        shareButton.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick( View v )
            {
                // Builds the same newline-joined text as the copy long press and sends it as plain
                // text through a chooser.
                int histSize = history.size();
                String allHistory = "";
                for ( int p = 0; p < histSize; p++ )
                {
                    if ( allHistory.length() > 0 )
                    {
                        allHistory += "\n";
                    }
                    allHistory += (String) history.get( p );
                }
    
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.putExtra( Intent.EXTRA_TEXT, allHistory );
                sendIntent.setType( "text/plain" );
                startActivity( Intent.createChooser( sendIntent, "Sharing something." ));
                return true;
            }
        });
        numericSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                // getChildAt(0) is the spinner's displayed selection; it is drawn dark gray when
                // enabled and gray once goVocable has disabled the spinner.
                boolean enabled = numericSpinner.isEnabled();
                TextView selected = (TextView) parent.getChildAt( 0 );
                selected.setTextColor( enabled ? Color.DKGRAY : Color.GRAY );
            }
    
            @Override
            public void onNothingSelected( AdapterView<?> arg0 ) { }
        });
    
        prefs = getSharedPreferences( "mistero_settings", Context.MODE_PRIVATE );
        minLengthLabel = findViewById( R.id.minLengthLabel );
        maxLengthLabel = findViewById( R.id.maxLengthLabel );
        minSeekBar = findViewById( R.id.minSeekBar );
        maxSeekBar = findViewById( R.id.maxSeekBar );
        // Keeps min no greater than max: raising min past max moves maxSeekBar with it, which also
        // runs the max listener to update its label and field. Labels show progress plus one, so
        // progress 6 reads 7.
        minSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                minLengthLabel.setText( getString( R.string.string_minlength )	+ " " + ( progress + 1 ));
                minLength = progress;
                if ( maxSeekBar.getProgress() < progress )
                {
                    maxSeekBar.setProgress( progress );
                    maxLength = progress;
                }
            }
            
            @Override
            public void onStartTrackingTouch( SeekBar seekBar ){  }
            
            @Override
            public void onStopTrackingTouch( SeekBar seekBar ){  }
        });
        maxSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                maxLengthLabel.setText( getString( R.string.string_maxlength ) + " " + ( progress + 1 ));
                maxLength = progress;
                // The mirror rule: lowering max below min pulls minSeekBar and minLength down to
                // the same value.
                if ( minSeekBar.getProgress() > progress )
                {
                    minSeekBar.setProgress( progress );
                    minLength = progress;
                }
            }
            
            @Override
            public void onStartTrackingTouch( SeekBar seekBar ){  }
            
            @Override
            public void onStopTrackingTouch( SeekBar seekBar ){  }
        });
        
        ViewConfiguration.get( this ).hasPermanentMenuKey();

        // load settings
        language = Locale.getDefault().getLanguage();

        // The native initialization runs before loadSettings and the first goNew.
        setInitJNI( 56904 );
        loadSettings();
        // Applies the loaded mode to the digit spinner and special box; it reads vocableRadio,
        // which loadSettings has just checked.
        goVocable( null );

        // fresh execution;
        strengthLevel = 0;
        // strengthLevel, reset to 0 just above, matches no level, so the first goNew always
        // evaluates a warning; history is created only if this instance has none yet.
        if ( history == null )
        {
            history = new ArrayList();
        }
        // Generates the first password here, so onResume finds it non-empty and does not generate
        // a second one.
        if (( currentPassword.length() == 0 ) || ( history.size() == 0 ))
        {
            shownLevel1Warning = false;
            shownLevel2Warning = false;
            goNew( null );
        }
    }
}
