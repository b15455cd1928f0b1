package com.dranevex.callmanage.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.fragments.RecentMainFragment;
import com.dranevex.callmanage.models.FetchContacts;
import com.dranevex.callmanage.utils.Permission;
import com.dranevex.callmanage.utils.PreferenceManager;

/**
 * The app's screen: once the call log and the contacts may be read, the three call tabs.
 */
public class MainActivity extends AppCompatActivity {

    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PreferenceManager.width = metrics.widthPixels;
        PreferenceManager.height = metrics.heightPixels;

        permission = new Permission(this);
        loadWhenPermitted();
    }

    /**
     * Asks for one missing permission at a time; onRequestPermissionsResult comes back here.
     */
    private void loadWhenPermitted() {
        if (permission.isCALL_LOG_ReadPermissionGranted() && permission.isCONTACT_READPermissionGranted()) {
            new FetchContacts(this).getContacts();
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new RecentMainFragment())
                        .commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadWhenPermitted();
        }
    }
}
