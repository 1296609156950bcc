/*
 * Chrome client for the PAGE_Webview activity that handles two page requests needing device
 * permissions: file uploads and geolocation. For an upload, it checks camera, audio and storage
 * permissions and stores the page's callback on the activity. It then opens a system chooser that
 * combines a content picker with capture apps for image, video or audio, depending on the accepted
 * types; the result reaches the activity under request code 10000. For geolocation, it grants at
 * once when both location permissions are held. Otherwise it requests them with code 101 and
 * leaves the origin and callback on the activity for the permission result.
 */
package app.webview;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.ui.webview.support.client.BaseWebChromeClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class PageChromeClient extends BaseWebChromeClient {

    public final PAGE_Webview webView;

    public PageChromeClient(PAGE_Webview webView, final AppCompatActivity activity) {
        super(activity);
        this.webView = webView;
    }

    /**
     * This empty override makes progress updates do nothing here.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        final String ACCEPT_TYPE = Arrays.toString(acceptTypes);

        // All four permissions are required. If any is missing, they are requested and false is
        // returned without keeping filePathCallback, so the page must start the upload again after
        // the grant.
        boolean hasPermission = AppHelper.hasCameraPermission(this.webView) && AppHelper.hasRecordAudioPermission(this.webView) && AppHelper.hasWriteStoragePermission(this.webView) && AppHelper.hasReadStoragePermission(this.webView);

        if (!hasPermission) {
            AppHelper.requestPermissions(this.webView);
            return false;
        } else {

            // A callback still pending from an earlier chooser is answered with null first,
            // because WebView expects one reply per callback. The new callback then waits on the
            // activity for the activity result.
            if (this.webView.filePathCallback != null) {
                this.webView.filePathCallback.onReceiveValue(null);
            }
            this.webView.filePathCallback = filePathCallback;

            final String intentTypes = Arrays.toString(fileChooserParams.getAcceptTypes());
            final List<Intent> chooserList = new ArrayList<>();
            final PackageManager packageManager = this.webView.getPackageManager();
            // true when several types are accepted or the only accepted type is blank
            final boolean multiType = fileChooserParams.getAcceptTypes().length > 1 || fileChooserParams.getAcceptTypes()[0].trim().isEmpty();
            final String singleType = fileChooserParams.getAcceptTypes()[0];


            // Matching runs on the bracketed, uppercased text of the whole accept list. For
            // example, [image/png, .pdf] becomes "[IMAGE/PNG, .PDF]" and enables camera capture. A
            // multi-type or blank list enables all three capture kinds.
            if (intentTypes.trim().toUpperCase().contains("IMAGE/") || multiType == true) {
                final Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> camList = packageManager.queryIntentActivities(chooserIntent, 0);
                // One explicit intent is built for each app that handles image capture, so each
                // app appears as its own chooser entry.
                for (final ResolveInfo resolveInfo : camList) {
                    final Intent cameraIntent = new Intent(chooserIntent);
                    final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    cameraIntent.setComponent(componentName);
                    cameraIntent.setPackage(resolveInfo.activityInfo.packageName);
                    int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    // setFlags replaces any existing flags, then addFlags adds the write grant, so
                    // both the read and write grants end up set.
                    cameraIntent.setFlags(flag);
                    flag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    cameraIntent.addFlags(flag);
                    try {
                        // A new image file is created before each camera entry. A failure is only
                        // printed, and whatever cameraImageUri then holds is passed as the capture
                        // output.
                        this.webView.createImageFile();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.webView.cameraImageUri);
                    chooserList.add(cameraIntent);
                    final String cameraName = resolveInfo.activityInfo.name;
                }

            }
            if (intentTypes.trim().toUpperCase().contains("VIDEO/") || multiType == true) {
                final Intent motionIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                List<ResolveInfo> camList = packageManager.queryIntentActivities(motionIntent, 0);
                for (final ResolveInfo resolveInfo : camList) {
                    final Intent cameraIntent = new Intent(motionIntent);
                    final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    cameraIntent.setComponent(componentName);
                    cameraIntent.setPackage(resolveInfo.activityInfo.packageName);
                    int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    cameraIntent.setFlags(flag);
                    flag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    cameraIntent.addFlags(flag);
                    int diffQuality = 0;
                    // The recorder is asked for low quality (0), a size limit of 5 * 1024 * 1024 =
                    // 5,242,880 bytes, and a 60-second duration limit.
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, diffQuality);
                    long sizeLimit = 5 * 1024 * 1024;
                    int durationLimit = 60;
                    cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
                    cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
                    chooserList.add(cameraIntent);
                    final String motionName = resolveInfo.activityInfo.name;
                }
            }

            if (intentTypes.trim().toUpperCase().contains("AUDIO/") || multiType == true) {
                // Sound recorder apps are added the same way, with no extras.
                final Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                List<ResolveInfo> recList = packageManager.queryIntentActivities(audioIntent, 0);
                for (final ResolveInfo resolveInfo : recList) {
                    final Intent recIntent = new Intent(audioIntent);
                    final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    recIntent.setComponent(componentName);
                    recIntent.setPackage(resolveInfo.activityInfo.packageName);
                    int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    recIntent.setFlags(flag);
                    flag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    recIntent.addFlags(flag);
                    chooserList.add(recIntent);
                    final String audioName = resolveInfo.activityInfo.name;
                }
            }
            // The chooser's main target is a GET_CONTENT picker. EXTRA_MIME_TYPES hands the page's
            // accept types to pickers that read that extra.
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*|video/*|audio/*|application/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
            final Intent finalIntent = intent;
            List<ResolveInfo> resList = packageManager.queryIntentActivities(finalIntent, 0);
            for (final ResolveInfo resolveInfo : resList) {
                final Intent resIntent = new Intent(finalIntent);
                final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resIntent.setComponent(componentName);
                resIntent.setPackage(resolveInfo.activityInfo.packageName);
                int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                resIntent.setFlags(flag);
                flag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                resIntent.setFlags(flag);
            }
            // The capture intents go in as EXTRA_INITIAL_INTENTS, so they are listed beside the
            // apps that handle the picker intent.
            final Intent chooserIntent = Intent.createChooser(finalIntent, "Attachment Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserList.toArray(new Parcelable[chooserList.size()]));
            // The activity must recognise request code 10000 and answer filePathCallback with the
            // picked or captured URIs.
            this.webView.startActivityForResult(chooserIntent, 10000);

            return true;
        }

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Clearing first drops any earlier pending request, so only the latest origin and callback
        // wait for the permission result.
        webView.geolocationOrigin = null;
        webView.geolocationCallback = null;

        boolean accessC = (ContextCompat.checkSelfPermission(webView, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean accessF = (ContextCompat.checkSelfPermission(webView, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Both coarse and fine access are required. invoke(origin, true, false) allows the origin
        // for this request without WebView remembering the choice.
        if (accessC && accessF)
            callback.invoke(origin, true, false);
        else {
            // Request code 101 lets the activity's permission result find the origin and callback
            // that are stored next.
            ActivityCompat.requestPermissions(webView, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            webView.geolocationOrigin = origin;
            webView.geolocationCallback = callback;
        }
    }


}
