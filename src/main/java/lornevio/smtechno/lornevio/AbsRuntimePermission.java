/*
 * Base screen whose subclasses handle a granted permission request by its request code.
 */
package lornevio.smtechno.lornevio;

import android.support.v7.app.AppCompatActivity;

public abstract class AbsRuntimePermission extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);
}
