/*
 * Lazily builds and caches one instance of each app-wide component on first request: the web
 * service provider, the location manager, the audio manager and two subscription stores. Every
 * getter uses double-checked locking on this object. An unlocked null check comes first, then a
 * second check inside synchronized (this), so concurrent first calls build a component once and
 * later calls skip the lock. All getters share the one monitor, so building one component briefly
 * blocks the first build of any other. The service provider picks its HTTP layer by platform level
 * and its host by whether the build is debuggable.
 */
package com.sylazo.android.core;

import android.os.Build;

import com.sylazo.android.Application;
import com.sylazo.android.http.JacksonPlainHttpManagerProvider;
import com.sylazo.android.http.JacksonPlainHttpManagerProviderV1;
import com.sylazo.android.location.NetworkLocationManager;
import com.sylazo.android.media.AudioManager;
import com.sylazo.android.service.FoxflyServiceProvider;
import com.sylazo.android.sqlite.SubscribeProvider;
import com.sylazo.android.sqlite.UnreadSubscribeProvider;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.location.LocationManager;

public class ComponentManager implements
        com.sylazo.core.ComponentManager {

    // volatile, so a thread that sees a component past the unlocked check also sees it built.
    private volatile FoxflyServiceProvider serviceProvider;
    private volatile LocationManager locationManager;
    private volatile AudioManager audioManager;
    private volatile SubscribeProvider subscribeProvider;
    private volatile UnreadSubscribeProvider unreadSubscribeProvider;
    /**
     * Context handed to every component built here except the service provider; it is set once in
     * the constructor and never replaced.
     */
    private Application application;

    /**
     * Connect and read limits in milliseconds (10 s and 30 s). They are applied only to the
     * HttpURLConnection manager; the Apache based manager carries its own fixed values.
     */
    private final static int CONNECTION_TIMEOUT = 10000;
    private final static int READ_TIMEOUT = 30000;

    public ComponentManager(Application application) {
        this.application = application;
    }


    /**
     * Pairs an HTTP manager chosen by platform level with a host chosen by debuggability.
     * Debuggable builds reach a fixed private development address, and release builds reach the
     * public API host. The second null check inside the lock stops two threads that both saw null
     * from each building a provider.
     */
    public FoxflyServiceProvider getServiceProvider() {
        if (serviceProvider == null) {
            synchronized (this) {
                if (serviceProvider == null) {
                    // Older platforms use the Apache HttpClient based manager
                    if (ApplicationUtil.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                        JacksonPlainHttpManagerProviderV1 httpManager = new JacksonPlainHttpManagerProviderV1();
                        if (ApplicationUtil.isDebuggable()) {
                            serviceProvider = new FoxflyServiceProvider(httpManager, "192.168.0.125:28080/taozhibao");
                        } else {
                            serviceProvider = new FoxflyServiceProvider(httpManager, "api.service.example");
                        }
                    } else {
                        // Without these two setters the manager's timeout fields stay 0, which
                        // HttpURLConnection treats as no limit. The manager reads them again for
                        // every request, so changing them later also takes effect.
                        JacksonPlainHttpManagerProvider httpManager = new JacksonPlainHttpManagerProvider();
                        httpManager.setConnectionTimeout(CONNECTION_TIMEOUT);
                        httpManager.setReadTimeout(READ_TIMEOUT);
                        if (ApplicationUtil.isDebuggable()) {
                            serviceProvider = new FoxflyServiceProvider(httpManager, "192.168.0.125:28080/taozhibao");
                        } else {
                            serviceProvider = new FoxflyServiceProvider(httpManager, "api.service.example");
                        }

                    }
                }
            }
        }
        return serviceProvider;
    }


    /**
     * Uses the same lazy pattern; the manager is a NetworkLocationManager bound to the application.
     */
    public LocationManager getLocationManager() {
        if (locationManager == null) {
            synchronized (this) {
                if (locationManager == null) {
                    locationManager = new NetworkLocationManager(application);
                }
            }
        }
        return locationManager;
    }


    /**
     * Same double-checked build; the audio manager is tied to the application context.
     */
    public AudioManager getAudioManager() {
        if (audioManager == null) {
            synchronized (this) {
                if (audioManager == null) {
                    audioManager = new AudioManager(application);
                }
            }
        }
        return audioManager;
    }

    /**
     * Same double-checked build, giving one shared subscription store for the application.
     */
    public SubscribeProvider getSubscribeProvider() {
        if (subscribeProvider == null) {
            synchronized (this) {
                if (subscribeProvider == null) {
                    subscribeProvider = new SubscribeProvider(application);
                }
            }
        }
        return subscribeProvider;
    }

    /**
     * Same double-checked build for the unread subscription store, kept separate from the one
     * above.
     */
    public UnreadSubscribeProvider getUnreadSubscribeProvider() {
        if (unreadSubscribeProvider == null) {
            synchronized (this) {
                if (unreadSubscribeProvider == null) {
                    unreadSubscribeProvider = new UnreadSubscribeProvider(application);
                }
            }
        }
        return unreadSubscribeProvider;
    }

}
