/*
 * Wraps a Context to read this package's version and to show short toasts placed by a sign code.
 */
package net.telsavel.mistero;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

public class AppHelper {
	/**
	 * Returns versionName when current is true, else versionCode as a decimal string; if the
	 * package lookup throws, the empty string is returned.
	 */
	public String getVersion( boolean current ) {
		String version="";
		try
		{
			PackageInfo pinfo=context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			if ( current )
            {
                version=pinfo.versionName;
            }
            else
            {
                version = String.valueOf( pinfo.versionCode );
            }
		}
		catch( PackageManager.NameNotFoundException e )
		{ }
		return version;
	}

	public void showToast( String message, int position ){
		Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
		// Only the sign of position matters: positive puts the toast at the top, negative at the
		// bottom, zero in the center.
		if ( position > 0 )
        {
            toast.setGravity( Gravity.TOP, 0, 0 );
        }
        else if ( position < 0 )
        {
            toast.setGravity( Gravity.BOTTOM, 0, 0 );
        }
        else
        {
            toast.setGravity( Gravity.CENTER, 0, 0 );
        }
        toast.show();
	}
	
	AppHelper( Context with_context ){		context = with_context;	}

	Context context;
	
}
