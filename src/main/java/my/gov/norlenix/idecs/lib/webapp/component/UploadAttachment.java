/*
 * Runs a screen where the user attaches images, videos or audio files, which are listed in a
 * three-column grid. Once the four permissions are held, loadAttachments seeds the list with an
 * "add" tile and passes it to setupRecyclerView. onTypeSelected opens a chooser under request code
 * 30000 (image), 30001 (video) or 30002 (audio). onActivityResult maps that code to a type and
 * hands the returned intent to saveAttachment, which copies the content into external storage and
 * appends an entry to the shared attachments list. Pressing back, or refusing permissions,
 * finishes with RESULT_CANCELED.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.webview.BaseDrawerActivity;
import app.webview.MenuAdapter;
import app.webview.lib.core.webapp.param.ParamReader;
import webapp.attachment.UploadAttachmentBackListener;
import webapp.attachment.UploadAttachmentDialog;
import webapp.attachment.UploadAttachmentResultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

/**
 * As the dialog listener, the activity receives the chosen attachment type through onTypeSelected.
 */
public class UploadAttachment extends BaseDrawerActivity implements UploadAttachmentDialog.UploadAttachmentDialogListener {

    // UI element
        public RecyclerView recyclerView;
    // adapter
        public RecyclerView.Adapter adapter;
        /**
         * Grid items in order: index 0 is the add tile, and each copied file is appended after it.
         */
        public List<ParcelableArrayMap> attachments;
        /**
         * saveAttachment assigns a fresh map here before building each entry instead of clearing
         * the old one, so a map already wrapped in an earlier entry is never refilled.
         */
        public ArrayMap<String , String> attachmentInfo;
        /**
         * Read from the "paramRequestCode" extra (default 0) and sent back as "sys_request_code"
         * when permissions are refused.
         */
        public int requestCode;
    // class object
        public ParamReader intentReader = new ParamReader();


    /**
     * drawerMode is set at construction, before onCreate runs.
     */
    public UploadAttachment() {
        drawerMode = DrawerMode.NO_DRAWER;
    }

    /**
     * Must run after onCreate has inflated the layout, or findViewById finds no grid; it is
     * reached either directly from onCreate or after permissions are granted. Each call starts a
     * new list, so earlier entries are dropped.
     */
    public final void loadAttachments(){
        // Recycler view settings
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        attachments = new ArrayList<>();
        attachmentInfo = new ArrayMap<String, String>();
        // Add first item represent the add menu
            attachmentInfo.put( "file_type",        "add" );
            attachmentInfo.put( "file_name",        ""    );
            attachmentInfo.put( "file_size",        ""    );
            attachmentInfo.put( "file_url",         "baseline_add_black_36dp"  );
            attachmentInfo.put( "file_caption",     ""    );
            // The first constructor argument is 1 for the add tile and 2 for copied files.
            attachments.add( new ParcelableArrayMap(1, attachmentInfo) );
        setupRecyclerView(attachments);
    }

    /**
     * Reads the display name and size through the content resolver, then copies the bytes into the
     * files folder and appends a grid entry. A failure before copying shows a toast; a failure
     * while copying only prints a stack trace and adds nothing.
     */
    public final void saveAttachment( Intent intent , String type ){
        String                  filename        = "";
        String                  fileSize        = "";
        String                  imageUrl        = "";
        try{
            Uri                 srcUri          = intent.getData();
            ContentResolver     resolver        = getContentResolver();
                                resolver.getType(srcUri);
            // A null projection returns every column; if query returns null, the next call throws,
            // and the outer catch shows the toast.
            Cursor              returnCursor    = getContentResolver().query( srcUri , null , null, null, null );
            try{
                int                 nameIndex       = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int                 sizeIndex       = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                    // Moves to the single row describing the content;
                                    // getColumnIndex gives -1 when a column is absent.
                                    returnCursor.moveToFirst();

                filename        = returnCursor.getString(nameIndex);
                // Stored as a decimal byte count, e.g. 2048 bytes gives "2048".
                fileSize        = Long.toString(returnCursor.getLong(sizeIndex));
            } finally {
                returnCursor.close();
            }

            // save file
            try{
                File                baseDir         = new File(Environment.getExternalStorageDirectory(),SYSTEM_Global.getFilesPath());
                // getName keeps only the last path segment of the display name, so "a/b/photo.jpg"
                // is saved as baseDir/photo.jpg.
                File                dstFile         = new File(baseDir, new File(String.valueOf(filename)).getName());
                // The canonical path must lie strictly inside baseDir: a name of ".." resolves to
                // the parent of baseDir and is rejected. The IOException is caught further down,
                // where it is only printed.
                if (!dstFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }
                InputStream         is              = null;
                OutputStream        os              = null;
                try{
                    is = getContentResolver().openInputStream(srcUri);
                    // An existing file with the same name in baseDir is overwritten.
                    os = new FileOutputStream(dstFile);
                    // transfer bytes from in to out
                    byte[]          buf = new byte[1024];
                    int             len;
                    // read returns -1 at end of stream; the loop stops on any count not above
                    // zero.
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    // Returning here skips the list update, while the finally block still closes
                    // the streams.
                    e.printStackTrace();
                    // Nothing is listed for a file that was not copied whole.
                    return;
                } finally {
                    try {
                        // Each stream is closed in its own try so that one failed close does not
                        // skip the other. A stream left null because opening failed throws here,
                        // and that is caught too.
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Update recycler view list
                    imageUrl = dstFile.getPath();
                    attachmentInfo = new ArrayMap<String, String>();
                    // The string concatenation turns a null value into the text "null" rather than
                    // storing null.
                    attachmentInfo.put( "file_type",        ""+type     );
                    attachmentInfo.put( "file_name",        ""+filename );
                    attachmentInfo.put( "file_size",        ""+fileSize );
                    attachmentInfo.put( "file_url",         ""+imageUrl );
                    attachmentInfo.put( "file_caption",     ""          );
                    attachments.add( new ParcelableArrayMap(2, attachmentInfo) );
                    // Notify adapter to refresh data
                    adapter.notifyDataSetChanged();

            } catch ( Exception e ){
                // Failures in the copy step, including a rejected file name, are only printed and
                // show no toast.
                e.printStackTrace();
            }

        }catch ( Exception e ){
            e.printStackTrace();
            Toast.makeText( UploadAttachment.this,  getString(R.string.SYSTEM_MSG_ISSUE) ,  Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only results with RESULT_OK under the three chooser request codes reach saveAttachment; a
     * cancelled result or any other code returns without changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results Handler
        super.onActivityResult(requestCode, resultCode, data);
        String        type                = "";
        switch ( requestCode ) {
            // image capture or selection
            case 30000:{
                if ( resultCode == RESULT_OK ) {
                    // A null URI means the result came from the camera intent, which puts its
                    // picture in the extras instead.
                    if ( data.getData() == null ) {
                        Bundle                  b       = data.getExtras();
                        String                  out     = "";
                        if(b != null){
                            for(String key : b.keySet()){
                                out = out + "[" + key + "=" + b.get(key) + "]";
                            }
                        }
                        // The camera returns its picture as a bitmap in the "data" extra. It is
                        // saved to the cache and then added through the app's FileProvider.
                        Bitmap                  photo   = b != null ? (Bitmap) b.getParcelable("data") : null;
                        // No bitmap in the extras means nothing is saved.
                        if ( photo == null ) {
                            return;
                        }
                        // Naming the file IMG_<millis>.jpg gives each capture its own name in the
                        // cache folder.
                        File                    shot    = new File( getCacheDir() , "IMG_" + System.currentTimeMillis() + ".jpg" );
                        try ( OutputStream os = new FileOutputStream( shot ) ) {
                            // Quality 100 is the highest JPEG quality.
                            photo.compress( Bitmap.CompressFormat.JPEG , 100 , os );
                        } catch ( IOException e ) {
                            e.printStackTrace();
                            return;
                        }
                        // Replacing the intent's URI lets saveAttachment read the capture like
                        // picked content. The authority must match a FileProvider authority
                        // configured for this app.
                        data.setData( FileProvider.getUriForFile( this , getPackageName() + ".fileprovider" , shot ) );
                        type = "image";
                    } else {
                        // Picked content already carries a URI.
                        type = "image";
                    } //end if
                } else {
                    return;
                }
            }break;
            // video capture or selection
            case 30001:{
                if ( resultCode == RESULT_OK ) {
                    type = "video";
                } else {
                    return;
                }
            }break;
            // audio selection
            case 30002:{
                if ( resultCode == RESULT_OK ) {
                    type = "audio";
                } else {
                    return;
                }
            }break;
            // Request codes other than the three chooser codes are ignored.
            default:{
                return;
            }
        }//end switch

        // type is "image", "video" or "audio" here and becomes the entry's file_type.
        saveAttachment(data , type);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup View
        super.onCreate(savedInstanceState);
        // Inflates the screen into contentArea, so recyclerView exists before loadAttachments
        // runs.
        LayoutInflater.from(this).inflate(R.layout.webapp_upload_attachment , contentArea);
        String paramModule = intentReader.readString(getIntent(), "paramModule", "");
        requestCode = intentReader.readInt( getIntent(), "paramRequestCode", 0 );

        //============= Layout Setup ========================
        setTitle("Attachment");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // The close icon in the toolbar is handled by UploadAttachmentBackListener.
        toolbar.setNavigationOnClickListener(new UploadAttachmentBackListener( this ));
        //=================== check permission ====================
        if( AppHelper.hasCameraPermission(this)
                &&AppHelper.hasRecordAudioPermission(this)
                &&AppHelper.hasWriteStoragePermission(this)
                &&AppHelper.hasReadStoragePermission(this)) {
            // All four permissions must already be held; otherwise loading waits for
            // onRequestPermissionsResult under code 100.
            loadAttachments();
        } else {
            AppHelper.requestPermissions( this );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Set up the attachment grid
    public boolean setupRecyclerView(List menus) {
        // Returns false when any step throws, for example when recyclerView is null because
        // loadAttachments has not looked it up.
        try{
            // specify an adapter
            adapter = new MenuAdapter( menus , new UploadAttachmentResultHandler( this ));
            recyclerView.setAdapter(adapter);
            // Disable auto calculation size
            recyclerView.setHasFixedSize(true);
            // use a grid layout manager with 3 columns
            recyclerView.setLayoutManager( new GridLayoutManager( getApplicationContext() , 3) );
        }catch (Exception e){
            return( false );
        }

        return( true );
    }

    /**
     * The type is trimmed and compared without regard to case, so " image " selects the image
     * branch; any other value starts nothing.
     */
    @Override
    public void onTypeSelected( String type ){

        Intent      captureIntent       = null;
        Intent      fileIntent          = null;
        Intent[]    otherIntent         = null;

        // In each branch, the main intent picks any openable file and the capture intent is
        // offered as an extra option in the same chooser.
        if(type.trim().toUpperCase().equals("IMAGE")){
            // File selection
            captureIntent   = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileIntent      = new Intent(Intent.ACTION_GET_CONTENT);
                            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            fileIntent.setType("*/*");
            otherIntent = new Intent[1];
            otherIntent[0] = captureIntent;
            // Create chooser intent
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntent);
            // 30000 ties this chooser's result to the image case of onActivityResult.
            startActivityForResult(chooserIntent , 30000 );
        }else if(type.trim().toUpperCase().equals("VIDEO")){
            // File selection
            captureIntent   = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//setting the video quality to low quality
                                captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT    , 5242880L ); // maximum video attachment is 5MB
                                captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60 );//setting the maximum duration limit to 60 sec
            fileIntent      = new Intent(Intent.ACTION_GET_CONTENT);
                            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            fileIntent.setType("*/*");
            otherIntent = new Intent[1];
            otherIntent[0] = captureIntent;
            // Create chooser intent
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntent);
            // 30001 selects the video case in onActivityResult.
            startActivityForResult(chooserIntent , 30001 );
        }else if(type.trim().toUpperCase().equals("AUDIO")){
            // File selection
            captureIntent   = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            fileIntent      = new Intent(Intent.ACTION_GET_CONTENT);
                            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            fileIntent.setType("*/*");
            otherIntent = new Intent[1];
            otherIntent[0] = captureIntent;
            // Create chooser intent
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntent);
            // 30002 selects the audio case in onActivityResult.
            startActivityForResult(chooserIntent , 30002 );
        }
    }

    @Override
    public void onBackPressed(){
        // The launching intent is returned, so its own extras go back to the caller along with the
        // empty "result".
        Intent                  outIntent       = getIntent();
                                outIntent.putExtra( "result" , "" );
        setResult( Activity.RESULT_CANCELED , outIntent );
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode ,  String permissions[] , int[] grantResults) {
        // For permission only
        switch (requestCode ) {
            // request code of the permission check
            case 100:{
                // Load record if all access permit is ready
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                ) {
                    // Loading starts only when the first four results are all granted.
                    loadAttachments();
                } else {
                    Toast.makeText( UploadAttachment.this,  getString(R.string.PERMISSION_REQUEST_STORAGE) ,  Toast.LENGTH_LONG).show();
                    // When AppHelper.shouldShowPermissionRationale returns false, the app settings
                    // screen is opened as well.
                    if (!AppHelper.shouldShowPermissionRationale(this)) {
                        AppHelper.openAppSettings(this);
                    }
                    // return and close webapp
                    Intent                  outIntent       = getIntent();
                                            outIntent.putExtra( "result" , "" );
                                            // this.requestCode is needed because the method
                                            // parameter of the same name shadows the field.
                                            outIntent.putExtra( "sys_request_code" , this.requestCode );
                    setResult( Activity.RESULT_CANCELED , outIntent );
                    this.finish();
                }
                return;
            }
        }
    }
}
