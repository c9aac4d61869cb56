/*
 * Application subclass whose onCreate runs the Realm setup helper and then the image loader setup
 * helper once, when the process starts.
 */
package co.brirelia.tigo;

import android.app.Application;

import co.brirelia.tigo.utils.ImageLoaderUtils;
import co.brirelia.tigo.utils.RealmUtils;

public class PubliFlashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        new RealmUtils().applicationCreate(this);

        new ImageLoaderUtils().applicationCreate(this);
    }

}
