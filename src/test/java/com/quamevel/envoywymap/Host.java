package com.quamevel.envoywymap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.tracking.BackgroundTrackingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the start and the app-level tests: what Android would do for the app and Robolectric
 * does not. It grants the permissions the app asks for, marks battery optimisation ignored, reports the battery and
 * the GPS, creates the services the app starts and hands their binders to bindService, runs the main looper, starts the back-office stand-ins, and
 * answers for the camera app. It does none of the app's own work.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<Class<?>> created = new HashSet<>();

    private Host() {}

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the back-office stand-ins, prepares the device for the app that Robolectric has just created, and runs
     * what its start queued.
     */
    public static BackOffice start() {
        try {
            return start(BackOffice.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same, with stand-ins already started (for an app that starts on a terminal activated before). */
    public static BackOffice start(BackOffice backOffice) {
        // The app's error reports go to the stand-in.
        System.setProperty("error-report-url", backOffice.errorReports.address());
        Application app = application();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
        // The tracking service's binder exists before the service is created, and the app binds to it as it starts it.
        register(BackgroundTrackingService.class, new Intent(app, BackgroundTrackingService.class).setAction(BackgroundTrackingService.ACTION_START_FOREGROUND_SERVICE));
        idle();
        return backOffice;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds, as the app's background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20);
    }

    /** Runs the main looper until the condition holds, for at most this many seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until it is idle, creating any service the app has started in the meantime. */
    public static void idle() {
        ShadowApplication app = shadowOf(application());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                startService(intent);
            }
            // One task at a time, so a service the app starts exists before a bind it queued after.
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
        } while (!looper.isIdle() || app.peekNextStartedService() != null);
    }

    /**
     * The camera app: answers the activity's latest request for a picture by writing one where the request asks,
     * as a camera would.
     */
    public static void takePicture(Activity activity) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream picture = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** The system's media provider, as far as handing a picture request to the camera needs it: it scans a file in place. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The GPS: reports a fix taken this many seconds after the given time. */
    public static void locate(long start, int seconds, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(start + seconds * 1000L);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(application().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** The running instance of a service the app started. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return created.contains(type) ? (T) services.get(type).get() : null;
    }

    /** Creates the service on its first start and delivers each start, registering its binder for the intent. */
    private static void startService(Intent intent) {
        Class<? extends Service> type = serviceClass(intent.getComponent());
        if (type == null) {
            return;
        }
        ServiceController<? extends Service> controller = controller(type);
        if (created.add(type)) {
            // Called directly: the controller's lifecycle calls would run the main looper in between.
            controller.get().onCreate();
        }
        register(type, intent);
        controller.get().onStartCommand(intent, 0, 1);
    }

    private static ServiceController<? extends Service> controller(Class<? extends Service> type) {
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService(type));
        }
        return services.get(type);
    }

    /** Hands the service's binder to whoever binds with this intent, or with a plain one. */
    private static void register(Class<? extends Service> type, Intent intent) {
        Service service = controller(type).get();
        for (Intent bind : new Intent[] { intent, new Intent(application(), type) }) {
            shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(application(), type), service.onBind(bind));
        }
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        if (component == null) {
            return null;
        }
        if (component.getClassName().equals(ReactorService.class.getName())) {
            return ReactorService.class;
        }
        if (component.getClassName().equals(BackgroundTrackingService.class.getName())) {
            return BackgroundTrackingService.class;
        }
        return null;
    }
}
