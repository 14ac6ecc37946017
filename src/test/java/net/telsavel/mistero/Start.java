/*
 * Opens MainActivity once on the JVM as a visible window, prints its first password and history,
 * and renders its decor view into a PNG file. visible attaches the window and lays it out, so the
 * view has a width and height to size the bitmap. Native graphics mode makes the draw produce real
 * pixels.
 */
package net.telsavel.mistero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on the JVM: Robolectric opens MainActivity as Android would, then this prints the
 * current password and the history and writes a picture of the window to target/main-screen.png.
 * Run it with the README's start command; the test command leaves it out.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Start
{
    @Test
    public void start() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
        System.out.println( "Password: " + activity.currentPassword );
        System.out.println( "History: " + activity.history );
        View window = activity.getWindow().getDecorView();
        // The bitmap has the window's laid-out size, in ARGB_8888 so colour and alpha are kept in
        // full.
        Bitmap picture = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
        window.draw( new Canvas( picture ));
        // The path is relative to the working directory. The target folder must already exist, or
        // the stream throws.
        try ( FileOutputStream out = new FileOutputStream( "target/main-screen.png" ))
        {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Picture: target/main-screen.png" );
    }
}
