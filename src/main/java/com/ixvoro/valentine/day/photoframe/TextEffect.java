/*
 * Lets the user put a gallery or camera photo inside a decorative frame, then drag, pinch and
 * rotate it by touch, apply GPUImage filters to it, and share it, save it or set the framed result
 * as wallpaper. The frame is a built-in drawable, a file in the frame folder on external storage,
 * or a download cached there. The string global.selected_path picks it, and displayImage decodes
 * that string. Photos and text images are Photograph views in parent or parent2. onTouch records
 * fingers in ptrMap, and the handleAction methods find the touched view again by its tag. Share,
 * save and wallpaper first capture mainframe's drawing cache into bitmap.
 */
package com.ixvoro.valentine.day.photoframe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.InterstitialAd;
import com.picbuilderstd.util.Photograph;
import com.picbuilderstd.util.Photograph2;
import com.picbuilderstd.util.Slate;
import com.picbuilderstd.util.TouchPoint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Implements View.OnTouchListener for the two frame layouts and GestureDetector.OnGestureListener
 * so that the detector can be built. Each of the six gesture callbacks at the end of the class
 * returns false or does nothing.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TextEffect extends Activity implements
        View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Static, so the last image path is shared by every instance. It is written when a picked or
     * captured image arrives and read again by the orientation code of that result branch.
     */
    public static String filePath = "";
    /**
     * File names listed from the frame folder by displayFROMSDCARD. Each one becomes an
     * "sd"-prefixed entry of ActGrid.mainlist.
     */
    public String[] PhotoListSDCARD;
    Bitmap b_small;
    Bitmap bitmap;
    byte[] bytearray;
    Slate drawingSurface, drawingSurface2;
    String filepath;
    ArrayList<GPUImageFilter> flarr;
    /**
     * Each of these layout views holds a photo layer (parent or parent2) with a Slate added after
     * it, so the Slate is drawn above the pictures.
     */
    FrameLayout grandParent, grandParent2;
    ListView gridView;
    Handler handler;
    private InterstitialAd interstitialAd;
    LinearLayout lytBottom;
    private ImageView mImageview;
    private ProgressDialog mProgressDialog;
    RelativeLayout mainframe;
    public Uri outputFileUri;
    FrameLayout parent;
    FrameLayout parent2;
    ProgressDialog pd;
    File photoFile;
    Photograph pic;
    Photograph2 pic2;
    int startheight;
    int startwidth;
    RelativeLayout textLayout;
    private boolean trash_open;
    EditText txtOverlayText;
    ViewFlipper viewFlipper;
    int xtop;
    int yleft;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int CAMERA_CLICKED = 3;
    private static final int SELECT_IMAGE = 4;
    private static final int TEXT_REQUEST = 2200;
    /**
     * Thumbnails for the built-in frames. Index i here and in sdimg name the same frame. The
     * length of this array sets how many empty placeholders lead ActGrid.mainlist, so positions 0
     * to 3 are built-ins.
     */
    public int[] th_sdimg = {
            R.drawable.th_f1,
            R.drawable.th_f2,
            R.drawable.th_f3,
            R.drawable.th_f4
    };
    /**
     * Full-size built-in frames, chosen when global.selected_path is a single digit. For example,
     * "2" shows the third entry.
     */
    public int[] sdimg = {
            R.drawable.f1,
            R.drawable.f2,
            R.drawable.f3,
            R.drawable.f4
    };
    Global global;
    boolean thumbTask = false;
    /**
     * The picture most recently added or touched. The effects button refuses to run while it is
     * null, and the effect tiles replace its bitmap.
     */
    Photograph selectedPic = null;
    int CAMERA_PIC = 1;
    int SELECT_PIC = 2;
    Bitmap b = null;
    Bitmap b2 = null;
    boolean photoTaken = false;
    int MainEffectCount = 0;
    /**
     * Written by overlay and by the two add methods. Because they are static, every instance sees
     * the values from the latest call.
     */
    static int height1, height2, bmpwdth, width1, width2;
    Boolean Touched = false;
    String mode = "";
    int old_pttr = 0;
    /**
     * Next tag for a new Photograph. It is still 0 when onCreate tags parent and parent2 with
     * tagCount - 1 = -1, so no picture can share their tag.
     */
    int tagCount = 0;
    int counting = 0;
    /**
     * Maps a pointer id to its TouchPoint. An entry stays after the finger lifts, marked not down
     * and invalid, and is replaced on the next down of that id.
     */
    Hashtable<Integer, TouchPoint> ptrMap = new Hashtable<Integer, TouchPoint>();
    Hashtable<Integer, TouchPoint> ptrMap2 = new Hashtable<Integer, TouchPoint>();
    /**
     * Full path of the current non-built-in frame inside the frame folder. The download target
     * writes the fetched frame to this path.
     */
    String ClipArt_Path = "";
    int tileSize = 0;
    private final static int SHARE = 2;
    private final static int SAVE = 1;
    /**
     * When true, touches go to parent2 through the handlers whose names end in 2 instead of to
     * parent. onCreate and the add button reset it to false.
     */
    boolean TextMODE = false;
    /**
     * Index in flarr of the preview tile being built. The effects button resets it to 0 and each
     * finished Effect_New advances it.
     */
    int effectIndex = 0;
    String TAG = ActGrid.class.getSimpleName();
    ImageButton btnadd;
    ImageButton btnShare;
    ImageButton btnEff;
    ImageButton btngal;
    ImageButton btn_del;
    ImageButton btn_add_text;
    LinearLayout Lyt_effects;

    /**
     * Draws bmp2 centred over bmp1, at alpha 100 of 255, onto a new bitmap as large as the larger
     * of each dimension, using bmp1's config. For a 400x300 bmp1 and a 200x100 bmp2 the offset is
     * 400/2-200/2 = 100 across and 300/2-100/2 = 100 down. A bmp2 larger than bmp1 gets negative
     * offsets and is cut off at its left and top. Returns null if creating or drawing fails.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        height1 = bmp2.getHeight();
        width1 = bmp2.getWidth();
        height2 = bmp1.getHeight();
        width2 = bmp1.getWidth();
        try {
            Bitmap bmOverlay = Bitmap.createBitmap(
                    (bmp1.getWidth() > bmp2.getWidth()) ? bmp1.getWidth() : bmp2
                            .getWidth(),
                    (bmp1.getHeight() > bmp2.getHeight()) ? bmp1.getHeight()
                            : bmp2.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            Paint paint = new Paint();
            paint.setAlpha(100);
            canvas.drawBitmap(bmp2, width2 / 2 - width1 / 2, height2 / 2
                    - height1 / 2, paint);
            Log.i("height", height1 + "   " + height2);
            return bmOverlay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Back first closes the frame list and the effects strip if either is showing. Only when both
     * are hidden does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (gridView.getVisibility() == View.VISIBLE || Lyt_effects.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            Lyt_effects.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_effect2);
        // Global is the application object. Its selected_path names the frame to show, and its
        // counter goes up once per added photo.
        global = (Global) getApplicationContext();
        lytBottom = (LinearLayout) findViewById(R.id.lyt_bottom_button);
        handler = new Handler();
        btnShare = (ImageButton) findViewById(R.id.btnnext);
        mProgressDialog = new ProgressDialog(TextEffect.this);
        btnShare.setVisibility(View.VISIBLE);
        btnadd = (ImageButton) findViewById(R.id.btnadd);
        btnEff = (ImageButton) findViewById(R.id.btneff);
        btngal = (ImageButton) findViewById(R.id.btngallery2);
        btnadd.setVisibility(View.VISIBLE);
        btngal.setVisibility(View.VISIBLE);
        mImageview = (ImageView) findViewById(R.id.CapturedImage);
        mainframe = (RelativeLayout) findViewById(R.id.cropImage_Mainframe);
        parent = new FrameLayout(this);
        parent2 = new FrameLayout(this);
        gridView = (ListView) findViewById(R.id.listView1);
        Lyt_effects = (LinearLayout) findViewById(R.id.listView2);
        // One GPUImageFilter is created per effect type, in list order. Index i in flarr is
        // therefore the filter whose preview tile later gets tag i.
        List<GPUImageFilterTools.FilterType> arr = GPUImageFilterTools.getEffectFilter();
        flarr = new ArrayList<GPUImageFilter>();
        for (int i = 0; i < arr.size(); i++) {
            flarr.add(GPUImageFilterTools.createFilterForType(TextEffect.this,
                    arr.get(i)));
        }
        // selected_path has three forms. A single character is the index of a built-in frame in
        // sdimg, for example "1". A name starting with "sd" is a file in the frame folder, with
        // the prefix stripped. Anything else is a frame name looked up in the same folder and
        // downloaded if missing. Integer.parseInt throws on a single character that is not a
        // digit.
        if (global.selected_path.length() == 1) {
            mImageview.setBackgroundResource(0);
            mImageview.setImageBitmap(null);
            mImageview.setBackgroundResource(sdimg[Integer
                    .parseInt(global.selected_path)]);
        } else if (global.selected_path.startsWith("sd")) {
            ClipArt_Path = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.framehiddenfolder)
                    + "/" + this.global.selected_path.substring(2);
            // A frame already in the folder is loaded from disk by Picasso. Otherwise it is
            // fetched over the network into target, which shows it and writes it to ClipArt_Path,
            // so the next visit finds the file.
            if (new File(ClipArt_Path).exists()) {
                Picasso.with(this)
                        .load("file://" + ClipArt_Path)
                        .into(mImageview);
            } else {
                if (Constants.isOnline(this)) {
                    mImageview.setBackgroundResource(0);
                    mImageview.setImageBitmap(null);
                    // target dismisses this dialog when the download succeeds or fails. Offline,
                    // only a toast is shown and the frame stays empty.
                    pd = new ProgressDialog(this);
                    pd.setMessage("Please Wait...");
                    pd.show();
                    Picasso.with(this)
                            .load(
                                    "http://frames.example/valentine_fames/Orignal/"
                                            + global.getSelected_path())
                            .into(target);
                } else {
                    Toast.makeText(this, "No Internet Connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            ClipArt_Path = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.framehiddenfolder)
                    + "/" + this.global.getSelected_path();
            if (new File(ClipArt_Path).exists()) {
                Picasso.with(this)
                        .load("file://" + ClipArt_Path)
                        .into(mImageview);
            } else {
                if (Constants.isOnline(this)) {
                    mImageview.setBackgroundResource(0);
                    mImageview.setImageBitmap(null);
                    pd = new ProgressDialog(this);
                    pd.setMessage("Please Wait...");
                    pd.show();
                    Picasso.with(this)
                            .load(
                                    "http://frames.example/valentine_fames/Orignal/"
                                            + global.getSelected_path())
                            .into(target);
                } else {
                    Toast.makeText(this, "No Internet Connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        mainframe.setDrawingCacheEnabled(true);
        mainframe.setDrawingCacheEnabled(true);
        gd = new GestureDetector(this);
        // Both photo layers get tag -1, a value no Photograph receives because picture tags start
        // at 0. A touch on empty space therefore builds its TouchPoint from the layer's tag -1.
        parent.setTag(tagCount - 1);
        drawingSurface = new Slate(this);
        grandParent = (FrameLayout) findViewById(R.id.cropImageDisplay);
        grandParent.setOnTouchListener(this);
        grandParent.addView(parent);
        grandParent.addView(drawingSurface);
        parent2.setTag(tagCount - 1);
        drawingSurface2 = new Slate(this);
        grandParent2 = (FrameLayout) findViewById(R.id.cropImageDisplay2);
        grandParent2.setOnTouchListener(this);
        grandParent2.addView(parent2);
        grandParent2.addView(drawingSurface2);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // First tile size is a third of the screen width less 30 pixels, for example (1080 - 30) /
        // 3 = 350. The effects button later replaces it with 70 dp.
        tileSize = (width - 30) / 3;
        // Rows below sdimg.length are built-in frames, stored as their digit so displayImage takes
        // the single-character branch. Other rows take their name from ActGrid.mainlist with .jpg
        // turned into .png, so "rose.jpg" becomes "rose.png", and "sd" entries keep their prefix.
        // The online check does not change what is stored; displayImage chooses between the cached
        // file and a download.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the leading entries stand for the built-in frames
                if (position < sdimg.length) {
                    global.setSelected_path("" + position);
                    displayImage();
                    gridView.setVisibility(View.GONE);
                } else {
                    if (Constants.isOnline(TextEffect.this)) {
                        global.setSelected_path(ActGrid.mainlist.get(position).replace(".jpg", ".png"));
                        gridView.setVisibility(View.GONE);
                        displayImage();
                    } else {
                        global.setSelected_path(ActGrid.mainlist.get(position).replace(".jpg", ".png"));
                        gridView.setVisibility(View.GONE);
                        displayImage();
                    }
                }
            }
        });
        // Touch starts in photo mode. Only grandParent listens and TextMODE is false, so onTouch
        // uses the handlers for parent.
        grandParent.setOnTouchListener(this);
        grandParent2.setOnTouchListener(null);
        TextMODE = false;
        // bitmap starts as this file's image, or null when BitmapFactory cannot decode it. Share,
        // save and wallpaper replace it with a fresh capture before using it.
        bitmap = BitmapFactory.decodeFile("/sdcard/Download" + "/temp13"
                + ".JPG");
        // The ad starts loading now. showAdWithDelay shows it later, only if it has loaded and is
        // still valid.
        interstitialAd = new InterstitialAd(this, getString(R.string.f_f));
        interstitialAd.loadAd();
        showAdWithDelay();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages drops the pending ad runnable, so it cannot run
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fires once, five minutes after creation, unless onDestroy removes it first. It shows nothing
     * if the ad never loaded or has been invalidated by then.
     */
    private void showAdWithDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // Check if interstitialAd has been loaded successfully
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Do not show an expired or invalidated ad
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }
        }, 1000 * 60 * 5); // Show the ad after 5 minutes
    }

    /**
     * Shows the frame named by global.selected_path with the same three branches as onCreate.
     * Unlike onCreate, it clears the old background and image in every non-built-in branch before
     * loading and shows no progress dialog. The frame list calls it right after setting the path.
     */
    public void displayImage() {

        if (global.selected_path.length() == 1) {
            mImageview.setBackgroundResource(0);
            mImageview.setImageBitmap(null);
            mImageview.setBackgroundResource(sdimg[Integer
                    .parseInt(global.selected_path)]);
        } else if (global.selected_path.startsWith("sd")) {
            ClipArt_Path = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.framehiddenfolder)
                    + "/" + this.global.selected_path.substring(2);
            if (new File(ClipArt_Path).exists()) {
                mImageview.setBackgroundResource(0);
                mImageview.setImageBitmap(null);
                Picasso.with(this)
                        .load("file://" + ClipArt_Path)
                        .into(mImageview);
            } else {
                mImageview.setBackgroundResource(0);
                mImageview.setImageBitmap(null);
                // Without a cached file, the view stays cleared until target receives the
                // download. Offline, it stays empty.
                if (Constants.isOnline(this)) {
                    Picasso.with(this)
                            .load(
                                    "http://frames.example/valentine_fames/Orignal/"
                                            + global.getSelected_path())
                            .into(target);
                } else {
                    Toast.makeText(TextEffect.this,
                            "No Internet Connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            ClipArt_Path = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.framehiddenfolder)
                    + "/" + this.global.getSelected_path();
            if (new File(ClipArt_Path).exists()) {
                mImageview.setBackgroundResource(0);
                mImageview.setImageBitmap(null);
                Picasso.with(this)
                        .load("file://" + ClipArt_Path)
                        .into(mImageview);
            } else {
                mImageview.setBackgroundResource(0);
                mImageview.setImageBitmap(null);
                if (Constants.isOnline(this)) {
                    Picasso.with(this)
                            .load(
                                    "http://frames.example/valentine_fames/Orignal/"
                                            + global.getSelected_path())
                            .into(target);
                } else {
                    Toast.makeText(
                            TextEffect.this,
                            "No Internet Connection",
                            Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Offline source for the frame list. It rebuilds ActGrid.mainlist as one empty placeholder per
     * built-in frame, followed by "sd" plus each file name in the frame folder. With files a.png
     * and b.png the list is four empty strings, then "sda.png" and "sdb.png". The adapter is
     * replaced only when the folder exists.
     */
    public void displayFROMSDCARD() {
        File SDCardRoot = new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.framehiddenfolder));
        ActGrid.mainlist = new ArrayList<>();
        // placeholders for the built-in frames
        for (int i = 0; i < th_sdimg.length; i++) {
            ActGrid.mainlist.add("");
        }
        if (SDCardRoot.exists()) {
            PhotoListSDCARD = SDCardRoot.list();
            ActGrid.PhotoList = SDCardRoot.list();
            for (int j = 0; j < PhotoListSDCARD.length; j++) {
                ActGrid.mainlist.add("sd" + PhotoListSDCARD[j]);
            }
            gridView.setAdapter(new ImageAdapterSDCARD());
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        btnShare.setVisibility(View.VISIBLE);
        btnadd.setVisibility(View.VISIBLE);
        btngal.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces whatever photo parent held with one Photograph built from data, tags it with the
     * next tagCount and makes it the selected picture. Because parent is cleared first, only one
     * photo is in the frame at a time. The touch handlers find it again by this tag with
     * findViewWithTag.
     */
    public void addDrawableEarsToParent(Bitmap data, int count) {
        parent.removeAllViews();
        bmpwdth = data.getWidth();
        Photograph stck_1 = new Photograph(this, data, data, 0,
                data.getWidth() * 4, 2, true, 100);
        stck_1.setTag(tagCount++);
        parent.addView(stck_1);
        selectedPic = stck_1;
    }

    /**
     * Adds a text image to parent2 without clearing it, so several texts can sit together. Each
     * text gets its own tag and becomes the selected picture, which the effects button then works
     * on.
     */
    public void addTEXTDrawableEarsToParent(Bitmap data, int count) {
        bmpwdth = data.getWidth();
        Photograph stck_1 = new Photograph(this, data, data, 0,
                data.getWidth() * 4, 2, true, 100);
        stck_1.setTag(tagCount++);
        parent2.addView(stck_1);
        selectedPic = stck_1;
    }

    /**
     * Writes bitmap, which the share button has just captured, as temp.jpg at quality 90 in the
     * photo folder, replacing any earlier temp.jpg. It then opens a chooser for ACTION_SEND with
     * that file as EXTRA_STREAM. If writing fails, it shows a toast and returns before any intent
     * is built.
     */
    private void SendImageAttachment() {
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        File folder = new File(extStorageDirectory + "/"
                + getString(R.string.framephotofolder));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        filepath = extStorageDirectory
                + "/"
                + getString(R.string.framephotofolder)
                + "/"
                + "temp.jpg";
        File file = new File(filepath);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TextEffect.this, "Could not write the image", Toast.LENGTH_LONG).show();
            return;
        }

        // The subject and the text both carry the app name followed by the store page address for
        // this package name.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        shareIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name)
                                + " https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName());

        shareIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.app_name)
                                + " https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName());

        Uri uri = Uri.parse("file://" + filepath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Sharing Options"));

    }

    /**
     * Saves bitmap as a JPEG at quality 100 under a name built from System.currentTimeMillis, such
     * as Image-<millis>.jpg, so each save normally gets a new file. Success shows the full path in
     * a toast; a failure is only printed.
     */
    public void saveImageToSdCard() {
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        File folder = new File(extStorageDirectory + "/"
                + getString(R.string.framephotofolder));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "Image-" + timeStamp + ".jpg";
        filepath = extStorageDirectory + "/"
                + getString(R.string.framephotofolder) + "/" + imageFileName;
        File file = new File(filepath);
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Toast.makeText(TextEffect.this, "Image Saved To " + filepath,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id. The share, wallpaper and save paths all capture
     * mainframe the same way: hide the buttons and bottom bar, destroy and rebuild the drawing
     * cache, read it into bitmap, then show the controls again.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnadd:
                // Adding a photo returns touch handling to photo mode, as in onCreate.
                Lyt_effects.setVisibility(View.GONE);
                grandParent.setOnTouchListener(this);
                grandParent2.setOnTouchListener(null);
                TextMODE = false;
                gridView.setVisibility(View.GONE);
                final CharSequence[] items = {"      Select From Gallery",
                        "       From Camera"};

                AlertDialog.Builder builder = new AlertDialog.Builder(TextEffect.this);
                builder.setTitle("Select Options");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is recorded in userChoosenTask next to the permission check,
                        // so onRequestPermissionsResult knows what to continue when a grant
                        // arrives. With permission already granted, the gallery or camera opens at
                        // once.
                        if (item == 0) {
                            boolean result = UtilityMarshmallow
                                    .checkPermission(TextEffect.this);

                            userChoosenTask = "Gallery";
                            if (result)
                                galleryIntent();

                        } else {
                            userChoosenTask = "TAKE_PHOTO";
                            boolean result = UtilityMarshmallow
                                    .checkPermissionCamera(TextEffect.this);
                            if (result)
                                cameraIntent();
                        }

                    }
                });
                builder.create();
                builder.show();

                break;
            case R.id.btneff:
                if (selectedPic != null) {
                    // tileSize becomes 70 dp in pixels, rounded. At density 3 it is (int)(210 +
                    // 0.5) = 210.
                    final float scale = this.getResources().getDisplayMetrics().density;
                    tileSize = (int) (70 * scale + 0.5f);
                    // Previews are filtered from this small square copy of the selected picture's own
                    // bitmap rather than the full image, to keep each filter pass cheap.
                    b_small = ThumbnailUtils.extractThumbnail(selectedPic.getOriginal(), tileSize, tileSize);
                    gridView.setVisibility(View.GONE);
                    Lyt_effects.setVisibility(View.VISIBLE);
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage("Please Wait...");
                    mProgressDialog.show();
                    // effectIndex is reset and the strip emptied, so the chain of Effect_New tasks
                    // rebuilds the tiles from index 0.
                    effectIndex = 0;
                    Lyt_effects.removeAllViews();
                    new Effect_New().execute();
                } else {
                    Toast.makeText(TextEffect.this, "Choose Photo First and then apply effect", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btngallery2:
                Lyt_effects.setVisibility(View.GONE);
                // The button only opens the list; when the list is already visible, nothing
                // happens. Online, the names come from GetList. Offline, after a toast, they come
                // from the frame folder.
                if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                    Lyt_effects.setVisibility(View.GONE);
                    if (Constants.isOnline(this)) {
                        GetList();
                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        displayFROMSDCARD();
                    }
                }
                break;
            case R.id.btnnext:
                gridView.setVisibility(View.GONE);
                Lyt_effects.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
                btnadd.setVisibility(View.GONE);
                btngal.setVisibility(View.GONE);
                lytBottom.setVisibility(View.GONE);
                // The controls are hidden before the cache is rebuilt so they are not drawn into
                // the capture. destroyDrawingCache makes getDrawingCache draw the layout afresh
                // instead of returning an older capture.
                mainframe.destroyDrawingCache();
                mainframe.setDrawingCacheEnabled(true);
                mainframe.refreshDrawableState();
                bitmap = mainframe.getDrawingCache();
                lytBottom.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                btnadd.setVisibility(View.VISIBLE);
                btngal.setVisibility(View.VISIBLE);
                SendImageAttachment();
                break;
            // The wallpaper path asks for confirmation first; the capture happens in the Yes
            // handler of setWallpaper.
            case R.id.btnsetas:
                Lyt_effects.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                setWallpaper();
                break;

            case R.id.btnsave:
                gridView.setVisibility(View.GONE);
                Lyt_effects.setVisibility(View.GONE);
                // Nothing is captured unless the user confirms. The Yes handler captures mainframe
                // as the share path does, writes it with saveImageToSdCard, and swallows any
                // exception.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Do you want to Save this Photo?");
                alert.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    dialog.dismiss();
                                    btnShare.setVisibility(View.GONE);
                                    btnadd.setVisibility(View.GONE);
                                    btngal.setVisibility(View.GONE);
                                    lytBottom.setVisibility(View.GONE);
                                    mainframe.destroyDrawingCache();
                                    mainframe.setDrawingCacheEnabled(true);
                                    mainframe.refreshDrawableState();
                                    bitmap = mainframe.getDrawingCache();
                                    lytBottom.setVisibility(View.VISIBLE);
                                    btnShare.setVisibility(View.VISIBLE);
                                    btnadd.setVisibility(View.VISIBLE);
                                    btngal.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                    Lyt_effects.setVisibility(View.GONE);
                                    saveImageToSdCard();
                                } catch (Exception e) {
                                }
                            }
                        });
                alert.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alert.create();
                alert.show();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set, so the photo is written to photoFile;
     * onActivityResult reads it back through that field. Nothing happens if camera permission is
     * missing, no camera activity resolves, or createImageFile throws or returns null.
     */
    private void cameraIntent() {
        boolean result = UtilityMarshmallow
                .checkPermissionCamera(TextEffect.this);
        if (result) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // FileProvider turns the file into a content Uri under this authority for the
                    // camera app to write to. The authority has to match a provider declared for
                    // the app, or getUriForFile throws.
                    outputFileUri = FileProvider.getUriForFile(this, "com.ixvoro.valentine.day.photoframe.provider", photoFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intent, CAMERA_CLICKED);
                }
            }
        }
    }

    /**
     * Creates an empty, uniquely named .jpg with prefix JPEG_Temp in the public Pictures folder.
     * It returns null when the storage check fails, and an IOException from createTempFile goes to
     * the caller.
     */
    private File createImageFile() throws IOException {
        boolean result = UtilityMarshmallow
                .checkPermission(TextEffect.this);
        if (result) {
            File storageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile("JPEG_Temp", /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
            return image;
        } else {
            return null;
        }
    }

    private String userChoosenTask = "";

    /**
     * Opens the picker on the external images collection. The chosen Uri comes back in
     * onActivityResult under SELECT_IMAGE.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_IMAGE);
    }

    /**
     * Continues the choice made in the add dialog once a permission result arrives. A storage
     * grant reopens the gallery at once, but for the camera it only asks the user to tap again. A
     * camera grant shows the same request when storage is also granted. Denials and empty results
     * do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case UtilityMarshmallow.REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (userChoosenTask.equals("TAKE_PHOTO"))
                     {
                         Toast.makeText(TextEffect.this, "Please Click Again", Toast.LENGTH_SHORT).show();
                     }
                    else if (userChoosenTask.equals("Gallery"))
                        galleryIntent();

                }
                break;

            case UtilityMarshmallow.REQUEST_CAMERA:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("TAKE_PHOTO")
                            && UtilityMarshmallow.checkPermission(TextEffect.this))
                        Toast.makeText(TextEffect.this, "Please Click Again", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Handles a camera capture into photoFile, a text image under TEXT_REQUEST and a gallery pick.
     * Both photo branches decode the image, find its rotation and write an upright copy back over
     * the same file. When photoTaken is then set, they add a copy shrunk with limits 1200 x 1200
     * to the frame.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // photoTaken is cleared first, so a failed decode in either photo branch adds nothing.
        photoTaken = false;

        if (requestCode == CAMERA_CLICKED
                && resultCode == Activity.RESULT_OK) {
            // The captured file's path becomes both the selected path and filePath. The rotation
            // steps below read that file and overwrite it.
            global.setSelected_path(photoFile.getAbsolutePath());
            filePath = photoFile.getAbsolutePath();
            File file = new File(photoFile.getAbsolutePath());
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
            if (fis != null) {
                try {

                    // The whole image is decoded at full size. Its width and height are the source
                    // size for the rotated copy.
                    b = BitmapFactory.decodeFileDescriptor(fis.getFD());
                    int height = b.getHeight();
                    int width = b.getWidth();
                    float scaleHeight = height;
                    float scaleWidth = width;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth / scaleWidth, scaleHeight
                            / scaleHeight);
                    // The file's size in bytes identifies the matching media store row in the loop
                    // below.
                    long size = new File(filePath).length();
                    // Looks for media store rows added since one second before captureTime, newest
                    // first. A row counts only when its size equals the file's size.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Images.ImageColumns.ORIENTATION,
                                    MediaStore.Images.ImageColumns.SIZE},
                            MediaStore.Images.ImageColumns.DATE_ADDED + ">=?",
                            new String[]{String
                                    .valueOf(captureTime / 1000 - 1)},
                            MediaStore.Images.ImageColumns.DATE_ADDED
                                    + " desc");
                    int rotation = -1;
                    // The media store result is used only when captureTime is non-zero. Otherwise
                    // rotation stays -1 and the EXIF lookup below decides.
                    if (cursor != null && captureTime != 0
                            && cursor.getCount() != 0) {
                        Log.e("Robin", "true");
                        while (cursor.moveToNext()) {
                            if (cursor.getLong(1) == size) {
                                rotation = cursor.getInt(0);
                                break;
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    Log.e("rotation+++11111", rotation + "");
                    // A media store rotation of -1 (no row matched) or 0 falls back to the file's
                    // EXIF tag, which defaults to ORIENTATION_NORMAL. If reading EXIF throws,
                    // rotation keeps -1 or 0 and no rotation is applied.
                    if (rotation == -1 || rotation == 0) {
                        ExifInterface exif;
                        Log.e("rotation+++", rotation + "");
                        try {
                            exif = new ExifInterface(filePath);
                            rotation = exif
                                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_NORMAL);
                        } catch (Exception e1) {
                        }
                    }
                    Log.e("rotation+++2222", rotation + "");
                    // rotation holds either degrees from the media store or an EXIF orientation
                    if (rotation == ExifInterface.ORIENTATION_NORMAL) {
                        Log.e("orientation1", "1");
                    } else if (rotation == 90
                            || rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        // Degree values and EXIF codes do not overlap, since EXIF uses 1 to 8, so
                        // one chain serves both. EXIF 6 or 90 degrees rotates by 90, 3 or 180 by
                        // 180, and 8 or 270 by 270.
                        matrix.postRotate(90);
                        Log.e("orientation2", "6");
                    } else if (rotation == 180
                            || rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        Log.e("orientation3", "3");
                    } else if (rotation == 270
                            || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        Log.e("orientation4", "8");
                    }
                    // createBitmap with the matrix and filtering produces the rotated pixels,
                    // which are written as a quality-100 JPEG over the same file. Width and height
                    // swap for 90 and 270.
                    try {
                        FileOutputStream fOut = new FileOutputStream(new File(
                                filePath));
                        b2 = Bitmap.createBitmap(b, 0, 0, width, height,
                                matrix, true);
                        b2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.close();
                    } catch (Exception e) {
                    }

                    // Both full-size bitmaps are recycled once the file holds the upright copy.
                    // The frame receives a separate, smaller decode instead.
                    b.recycle();
                    b = null;
                    b2.recycle();
                    b2 = null;
                    int cropWidth = this.getWindowManager()
                            .getDefaultDisplay().getWidth();
                    int cropHeight = this.getWindowManager()
                            .getDefaultDisplay().getHeight();
                    b2 = Utility.ShrinkBitmap(filePath, cropWidth, cropHeight);
                    photoTaken = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // global.counter goes up once per added photo. The added picture is a copy of the
            // rewritten file shrunk with limits 1200 x 1200, not the full decode.
            if (photoTaken) {
                global.counter++;
                bitmap = Utility.ShrinkBitmap(global.getSelected_path(), 1200, 1200);
                addDrawableEarsToParent(bitmap, global.counter);

            }
        }
        // A text image comes back through a fixed file, temptext.png at the storage root, not
        // through the intent; the intent only has to be non-null.
        if (requestCode == TEXT_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/temptext" + ".png");
                addTEXTDrawableEarsToParent(bitmap, 122);
            }
        } else if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            // Handles the gallery pick, whose intent carries the picked Uri.
            Log.i("", "");
            if (data != null) {
                // The picked Uri is resolved to a file path through the media store's DATA column,
                // falling back to the Uri's own path. That file is then decoded, rotated and
                // rewritten as in the camera branch.
                filePath = getRealPathFromURI(data.getData());
                global.setSelected_path(filePath);
                BitmapFactory.Options bo = new BitmapFactory.Options();
                // inSampleSize 1 decodes at full resolution.
                bo.inSampleSize = 1;
                File file = new File(filePath);
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                }

                if (fis != null) {
                    try {

                        b = BitmapFactory.decodeFileDescriptor(fis.getFD(),
                                null, bo);
                        int height = b.getHeight();
                        int width = b.getWidth();
                        float scaleHeight = height;
                        float scaleWidth = width;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth / scaleWidth, scaleHeight
                                / scaleHeight);
                        long size = new File(filePath).length();
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Images.ImageColumns.ORIENTATION,
                                        MediaStore.Images.ImageColumns.SIZE},
                                MediaStore.Images.ImageColumns.DATE_ADDED
                                        + ">=?",
                                new String[]{String
                                        .valueOf(captureTime / 1000 - 1)},
                                MediaStore.Images.ImageColumns.DATE_ADDED
                                        + " desc");
                        int rotation = -1;
                        if (cursor != null && captureTime != 0
                                && cursor.getCount() != 0) {
                            Log.e("Robin", "true");
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(1) == size) {
                                    rotation = cursor.getInt(0);
                                    break;
                                }
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        Log.e("rotation+++11111", rotation + "");
                        if (rotation == -1 || rotation == 0) {
                            ExifInterface exif;
                            Log.e("rotation+++", rotation + "");
                            try {
                                exif = new ExifInterface(filePath);
                                rotation = exif
                                        .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                ExifInterface.ORIENTATION_NORMAL);
                            } catch (Exception e1) {
                            }
                        }
                        Log.e("rotation+++2222", rotation + "");
                        if (rotation == ExifInterface.ORIENTATION_NORMAL) {
                            Log.e("orientation1", "1");
                        } else if (rotation == 90
                                || rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                            matrix.postRotate(90);
                            Log.e("orientation2", "6");
                        } else if (rotation == 180
                                || rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                            Log.e("orientation3", "3");
                        } else if (rotation == 270
                                || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                            matrix.postRotate(270);
                            Log.e("orientation4", "8");
                        }
                        // photoTaken is set even when this write fails. In that case the shrunk
                        // copy is read from the file as it was picked.
                        try {
                            FileOutputStream fOut = new FileOutputStream(
                                    new File(filePath));
                            b2 = Bitmap.createBitmap(b, 0, 0, width,
                                    height, matrix, true);
                            b2.compress(Bitmap.CompressFormat.JPEG, 100,
                                    fOut);
                            fOut.close();

                            b.recycle();
                            b = null;
                            b2.recycle();
                            b2 = null;
                        } catch (Exception e) {
                        }
                        photoTaken = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (photoTaken) {
                global.counter++;

                bitmap = Utility.ShrinkBitmap(global.getSelected_path(), 1200, 1200);
                addDrawableEarsToParent(bitmap, global.counter);


            }
        }

    }

    /**
     * Looks up the DATA column for the Uri with managedQuery and returns the first row's value.
     * Any exception, such as a Uri the query cannot answer, returns contentUri.getPath() instead.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    private int Btn_trash_x1;
    private int Btn_trash_x2;
    private int Btn_trash_y1;
    private int Btn_trash_y2;
    private GestureDetector gd;

    /**
     * Routes each touch on grandParent or grandParent2 to the photo handlers (parent) or the text
     * handlers (parent2), depending on TextMODE, then passes ptrMap to the matching Slate. The
     * frame list and effects strip are hidden on any touch. Handler exceptions are swallowed, and
     * true is returned so the view keeps receiving the rest of the gesture.
     */
    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent me) {
        // The detector sees every event, but its callbacks return false or do nothing.
        gd.onTouchEvent(me);
        gridView.setVisibility(View.GONE);
        Lyt_effects.setVisibility(View.GONE);
        if (v.isEnabled()) {
            if (!TextMODE) {
                int action = me.getAction();
                int pCount = me.getPointerCount();
                int state = action & MotionEvent.ACTION_MASK;
                // ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6) are folded into ACTION_DOWN
                // (0) and ACTION_UP (1). A second finger therefore runs through handleActionDown
                // and handleActionUp like the first.
                if (state < 7 && state > 4)
                    state = state - 5;
                int count = 0;
                // With more than one pointer, the pointer index is taken from the action's index
                // bits. For an action of 0x0105 the state is 5, folded to 0, and the index is 1.
                // With one pointer the index stays 0.
                if (pCount > 1)
                    count = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int pid = me.getPointerId(count);
                switch (state) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            handleActionDown(count, pid, me);
                            counting = 1;
                        } catch (Exception e) {
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        counting = 2;
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            handleActionUp(count, pid, me);
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        counting = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            handleActionMove(pCount, me);
                        } catch (Exception e) {
                        }
                        break;
                }
                // The Slate gets the whole pointer map after each event, whatever its state.
                drawingSurface.update(ptrMap);
            } else {
                int action = me.getAction();
                int pCount = me.getPointerCount();
                int state = action & MotionEvent.ACTION_MASK;
                if (state < 7 && state > 4)
                    state = state - 5;
                int count = 0;
                if (pCount > 1)
                    count = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int pid = me.getPointerId(count);
                switch (state) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            handleActionDown2(count, pid, me);
                            counting = 1;
                        } catch (Exception e) {
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        counting = 2;
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            handleActionUp2(count, pid, me);
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        counting = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            handleActionMove2(pCount, me);
                        } catch (Exception e) {
                        }
                        break;
                }
                drawingSurface2.update(ptrMap);
            }
        }
        return true;
    }

    /**
     * Straight-line distance between pointer 0 and pointer 1; points (0,0) and (30,40) give 50.
     * The event must hold two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the degree to be rotated by.
     *
     * @param event
     * @return Degrees
     */
    private float rotation(MotionEvent event) {
        // atan2 gives the direction from pointer 1 to pointer 0 in the range -180 to 180 degrees.
        // With pointer 0 at (10,10) and pointer 1 at (0,0) the result is 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Hit-tests the down point against the pictures in parent. A hit registers a fresh touch point
     * on that Photograph, brings it to the front, selects it, and marks the stored TouchPoint
     * valid with the picture's tag in extra. A miss stores the TouchPoint still invalid, so later
     * moves and ups of that pointer are ignored.
     */
    private void handleActionDown(int ptrInd, int ptrID, MotionEvent me) {
        int touchX = (int) me.getX(ptrInd);
        int touchY = (int) me.getY(ptrInd);
        View view = getTouchedView(touchX, touchY);
        TouchPoint tp = new TouchPoint(touchX, touchY, ptrID, ptrInd, view
                .getTag());
        tp.setValidity(false);
        tp.isDown = true;
        if (view instanceof Photograph) {
            pic = (Photograph) view;
            pic.addTouchPoint(new TouchPoint(touchX, touchY, ptrID, ptrInd,
                    null));
            pic.isHighQuality = true;
            // bringToFront moves the picture to the end of parent's children, which getTouchedView
            // checks first. Where pictures overlap, the touched one also wins the next hit test.
            view.bringToFront();
            selectedPic = pic;
            parent.invalidate();
            tp.extra = view.getTag();
            tp.setValidity(true);
            this.old_pttr = ptrID;
        } else if (view instanceof ImageView) {

        }

        counting++;
        // The entry is replaced on every down, so each pointer id maps to the point of its latest
        // press.
        ptrMap.put(ptrID, tp);

    }

    /**
     * Same as handleActionDown but hit-tests the text images in parent2. The point is still stored
     * in ptrMap.
     */
    private void handleActionDown2(int ptrInd, int ptrID, MotionEvent me) {
        int touchX = (int) me.getX(ptrInd);
        int touchY = (int) me.getY(ptrInd);
        View view = getTouchedView2(touchX, touchY);
        TouchPoint tp = new TouchPoint(touchX, touchY, ptrID, ptrInd, view
                .getTag());
        tp.setValidity(false);
        tp.isDown = true;
        if (view instanceof Photograph) {
            pic = (Photograph) view;
            pic.addTouchPoint(new TouchPoint(touchX, touchY, ptrID, ptrInd,
                    null));
            pic.isHighQuality = true;
            view.bringToFront();
            selectedPic = pic;
            parent2.invalidate();
            tp.extra = view.getTag();
            tp.setValidity(true);
            this.old_pttr = ptrID;
        } else if (view instanceof ImageView) {

        }

        counting++;
        ptrMap.put(ptrID, tp);

    }

    /**
     * Ends a pointer. If its stored point was on a picture, that picture, found again in parent by
     * the tag in extra, drops the pointer from its contact points. The stored point is then marked
     * invalid and not down either way.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "NewApi"})
    private void handleActionUp(int ptrInd, int ptrID, MotionEvent me) {
        int x = (int) me.getX(ptrInd);
        int y = (int) me.getY(ptrInd);
        // Get the touched point with ptrID
        TouchPoint tp = ptrMap.get(ptrID);
        // Check if it is valid right now
        if (tp.isValid()) {
            Photograph pic = (Photograph) parent.findViewWithTag(tp.extra);
            try {
                pic.removeTouchPoint(ptrID);
                pic.isHighQuality = true;
            } catch (Exception e) {

            }
        }
        // Reset the point and set it as not down
        tp.setValidity(false);

        tp.isDown = false;
        ptrMap.put(ptrID, tp);
        counting--;

    }

    /**
     * The parent2 counterpart of handleActionUp, used while TextMODE is true.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "NewApi"})
    private void handleActionUp2(int ptrInd, int ptrID, MotionEvent me) {
        int x = (int) me.getX(ptrInd);
        int y = (int) me.getY(ptrInd);
        // Get the touched point with ptrID
        TouchPoint tp = ptrMap.get(ptrID);
        // Check if it is valid right now
        if (tp.isValid()) {
            Photograph pic = (Photograph) parent2.findViewWithTag(tp.extra);
            try {
                pic.removeTouchPoint(ptrID);
                pic.isHighQuality = true;
            } catch (Exception e) {

            }
        }
        // Reset the point and set it as not down
        tp.setValidity(false);

        tp.isDown = false;
        ptrMap.put(ptrID, tp);
        counting--;

    }

    /**
     * For each pointer in the event, compares its position with the one stored in ptrMap and, for
     * a valid point, moves the picture the pointer started on. One contact point translates the
     * picture by the step; two contact points rotate and scale it around the other finger. The
     * stored position is updated at the end, so each step is measured from the previous event.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    private void handleActionMove(int pCount, MotionEvent me) {
        for (int i = 0; i < pCount; i++) {
            int dx = 0;
            int dy = 0;
            int ptrID = me.getPointerId(i);
            int x = (int) me.getX(i);
            int y = (int) me.getY(i);

            TouchPoint tp = ptrMap.get(ptrID);
            Log.e("x |y ", x + " " + y);
            if (tp != null && tp.isValid()) {
                if ((x > Btn_trash_x1 && x < Btn_trash_x2)
                        && (y > Btn_trash_y1 && y < Btn_trash_y2)) {
                    trash_open = true;
                } else if (trash_open) {
                    trash_open = false;
                }
                // dx and dy are the movement since the last event for this pointer.
                dx = x - tp.getX();
                dy = y - tp.getY();
                if (dx != 0 || dy != 0) {
                    // Steps under 3 pixels on both axes are ignored, yet the stored point still
                    // moves to the new position below. Such steps are dropped rather than added
                    // up: a finger moving 2 pixels per event never moves the picture.
                    if (Math.abs(dx) >= 3 || Math.abs(dy) >= 3) {

                        Photograph pic = (Photograph) parent
                                .findViewWithTag(tp.extra);
                        try {
                            // The picture's own count of contact points, not the event's pointer
                            // count, picks between drag and pinch. Fingers resting elsewhere do
                            // not count.
                            int count = pic.getCountPointsOfContact();
                            pic.refresh();
                            switch (count) {
                                case 1:
                                    pic.translate(dx, dy);
                                    break;
                                case 2: {
                                    // pt is the picture's other contact point, the pivot. This
                                    // pointer's old and new positions are measured against it.
                                    TouchPoint[] pts = pic.getPointsOfContact();
                                    TouchPoint pt = pts[0].pointerId != ptrID ? pts[0]
                                            : pts[1];
                                    float old_dst = getDistance(pt.getX(),
                                            pt.getY(), tp.getX(), tp.getY());
                                    float new_dst = getDistance(pt.getX(),
                                            pt.getY(), x, y);
                                    // new_dst becomes the change in finger spacing; spacing going
                                    // from 100 to 130 pixels gives 30, passed as an int to
                                    // setScale with the factor 0.005.
                                    new_dst -= old_dst;
                                    float oldSlope = getInclination(pt.getX(),
                                            pt.getY(), tp.getX(), tp.getY());
                                    float newSlope = getInclination(pt.getX(),
                                            pt.getY(), x, y);
                                    // The angle change is the difference in inclination of the
                                    // pivot-to-finger line. With the pivot at (0,0) and the finger
                                    // moving from (100,0) to (100,10), inclination goes from 0 to
                                    // about 5.71, so the picture turns by about 5.71. The spacing
                                    // change from 100 to about 100.5 casts to a scale step of 0.
                                    float scale = newSlope - oldSlope;
                                    // Inclinations lie in -90 to 90, so crossing the vertical
                                    // flips the sign: 89 to -89 gives -178. Any change beyond 100
                                    // is set to zero, so that flip adds no rotation.
                                    if (Math.abs(scale) > 100) {
                                        scale = 0;
                                    }
                                    pic.setAngle(pic.getAngle() + scale);
                                    pic.setScale((int) new_dst, 0.005f);
                                }
                                break;
                                default:
                                    break;
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }
            // Set the current coordinates
            tp.putXY(x, y);
            ptrMap.put(ptrID, tp);
        }
    }

    /**
     * The parent2 counterpart of handleActionMove, used while TextMODE is true.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    private void handleActionMove2(int pCount, MotionEvent me) {
        for (int i = 0; i < pCount; i++) {
            int dx = 0;
            int dy = 0;
            int ptrID = me.getPointerId(i);
            int x = (int) me.getX(i);
            int y = (int) me.getY(i);

            TouchPoint tp = ptrMap.get(ptrID);
            Log.e("x |y ", x + " " + y);
            if (tp != null && tp.isValid()) {
                if ((x > Btn_trash_x1 && x < Btn_trash_x2)
                        && (y > Btn_trash_y1 && y < Btn_trash_y2)) {
                    trash_open = true;
                } else if (trash_open) {
                    trash_open = false;
                }
                dx = x - tp.getX();
                dy = y - tp.getY();
                if (dx != 0 || dy != 0) {
                    if (Math.abs(dx) >= 3 || Math.abs(dy) >= 3) {
                        Photograph pic = (Photograph) parent2
                                .findViewWithTag(tp.extra);
                        try {
                            int count = pic.getCountPointsOfContact();
                            pic.refresh();
                            switch (count) {
                                case 1:
                                    pic.translate(dx, dy);
                                    break;
                                case 2: {
                                    TouchPoint[] pts = pic.getPointsOfContact();
                                    TouchPoint pt = pts[0].pointerId != ptrID ? pts[0]
                                            : pts[1];
                                    float old_dst = getDistance(pt.getX(),
                                            pt.getY(), tp.getX(), tp.getY());
                                    float new_dst = getDistance(pt.getX(),
                                            pt.getY(), x, y);
                                    new_dst -= old_dst;
                                    float oldSlope = getInclination(pt.getX(),
                                            pt.getY(), tp.getX(), tp.getY());
                                    float newSlope = getInclination(pt.getX(),
                                            pt.getY(), x, y);
                                    float scale = newSlope - oldSlope;
                                    if (Math.abs(scale) > 100) {
                                        scale = 0;
                                    }
                                    pic.setAngle(pic.getAngle() + scale);
                                    pic.setScale((int) new_dst, 0.005f);
                                }
                                break;
                                default:
                                    break;
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }
            // Set the current coordinates
            tp.putXY(x, y);
            ptrMap.put(ptrID, tp);
        }
    }

    /*
     * Get the current touched view. Children added later lie above the
     * earlier ones, so the children are asked from the last to the first
     * whether the touched point lies within their borders. If none of them
     * contains it, the parent is returned.
     */
    private View getTouchedView(int x, int y) {
        // Start from the last one, so we would move the top ones first
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {

            // Only Photograph children are tested, each with its own isPointInROI. The Slate
            // belongs to grandParent, not parent, so it never takes the hit.
            if (parent.getChildAt(i) instanceof Photograph) {
                Photograph c = (Photograph) parent.getChildAt(i);
                if (c.isPointInROI(x, y))
                    return c;
            }

        }

        // If the touched point was not in any of the children, return the back
        return parent;
    }

    /**
     * The parent2 counterpart of getTouchedView. It returns parent2 when no text image contains
     * the point.
     */
    private View getTouchedView2(int x, int y) {
        // Start from the last one, so we would move the top ones first
        for (int i = parent2.getChildCount() - 1; i >= 0; i--) {

            if (parent2.getChildAt(i) instanceof Photograph) {
                Photograph c = (Photograph) parent2.getChildAt(i);
                if (c.isPointInROI(x, y))
                    return c;
            }

        }

        // If the touched point was not in any of the children, return the back
        return parent2;
    }

    // Spatial Functions
    private float getDistance(int x1, int y1, int x2, int y2) {
        // Straight-line distance in pixels: (0,0) to (3,4) gives 5.
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees, -90 to 90, of the line from the first point to the second, from atan of
     * the slope times 180 over pi. (0,0) to (10,10) has slope 1 and gives 45; (0,0) to (10,-10)
     * gives -45. A vertical line returns 90 whatever its direction.
     */
    private float getInclination(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        if (dx == 0)// to prevent divide by zero
            return 90;
        float slope = (float) (y2 - y1) / dx;
        float angle = (float) Math.atan(slope) * 180;
        return (float) (angle / Math.PI);
    }

    /**
     * Same lookup as getRealPathFromURI but without the fallback, so a failing query throws to the
     * caller.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    float dx = 0;
    float dy = 0;
    float x = 0;
    float y = 0;
    float angle = 0;
    /**
     * Milliseconds. The media store queries divide it by 1000 and subtract one second to compare
     * with DATE_ADDED, so 5000 asks for rows added at 4 seconds or later.
     */
    private long captureTime = 0;

    /**
     * Scales bm to exactly newWidth x newHeight, which can change its aspect ratio; the height
     * argument comes first. A 400 x 200 bitmap with newHeight 100 and newWidth 200 scales by 0.5
     * on both axes.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        int width = bm.getWidth();

        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;

        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();

        // resize the bit map

        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);

        return resizedBitmap;

    }

    /**
     * Asks for confirmation. On Yes it captures mainframe into bitmap as the share button does and
     * hands it to setwallpapertask. Exceptions in the Yes handler are swallowed.
     */
    public void setWallpaper() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Do you want to set as Wallpaper?");
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            dialog.dismiss();
                            btnShare.setVisibility(View.GONE);
                            btnadd.setVisibility(View.GONE);
                            btngal.setVisibility(View.GONE);
                            lytBottom.setVisibility(View.GONE);
                            mainframe.destroyDrawingCache();
                            mainframe.setDrawingCacheEnabled(true);
                            mainframe.refreshDrawableState();
                            bitmap = mainframe.getDrawingCache();
                            lytBottom.setVisibility(View.VISIBLE);
                            btnShare.setVisibility(View.VISIBLE);
                            btnadd.setVisibility(View.VISIBLE);
                            btngal.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            Lyt_effects.setVisibility(View.GONE);
                            new setwallpapertask().execute();
                        } catch (Exception e) {
                        }
                    }
                });
        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.create();
        alert.show();
    }

    /**
     * Sets bitmap as the system wallpaper off the UI thread, with a progress dialog while it runs
     * and a toast afterwards.
     */
    public class setwallpapertask extends AsyncTask<Void, Void, Void> {
        String Response = "";

        @Override
        protected void onPreExecute() {
            // The new dialog replaces mProgressDialog, so onPostExecute dismisses this one.
            mProgressDialog = ProgressDialog.show(TextEffect.this, "",
                    "Wait......");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // setBitmap can be slow on large images, which is why it runs in doInBackground. An
            // IOException leaves a message in Response, shown in place of the success toast.
            WallpaperManager wpm = WallpaperManager.getInstance(TextEffect.this);

            try {
                wpm.setBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Response = "Could not set wallpaper";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            Toast.makeText(TextEffect.this, Response.isEmpty() ? "Set wallpaper successfully!" : Response,
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }

    }

    /**
     * Adapter for the online frame list. Its rows follow ActGrid.mainlist, which GetList fills
     * with the built-in placeholders first.
     */
    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter() {
        }

        public int getCount() {
            return ActGrid.mainlist.size();
        }

        public Object getItem(int position) {
            return position;
        }


        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a ViewHolder kept in the row's tag. Each row is one of three kinds,
         * and each kind sets both the image and the spinner view, so a reused row does not show
         * its old picture.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TextEffect.this).inflate(R.layout.item_pager_image_simple, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.spinner = (ImageView) convertView.findViewById(R.id.loading);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The built-in rows match the placeholders GetList inserts.
            if (position < th_sdimg.length) {
                holder.image.setTag(position);
                holder.spinner.setImageBitmap(null);
                holder.spinner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.drawable.tranprent);
                int w = getResources().getDisplayMetrics().widthPixels;
                // Each thumbnail is a quarter of the screen width by a sixth, for example 270 x
                // 180 on a screen 1080 pixels wide.
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 6));
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), th_sdimg[position]));
            } else {
                // Entries starting with "sd" are files in the frame folder, decoded from disk on
                // the UI thread with the prefix removed.
                if (ActGrid.mainlist.get(position).startsWith("sd")) {
                    holder.image.setTag(position);
                    holder.spinner.setImageBitmap(null);
                    holder.spinner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setImageResource(R.drawable.tranprent);
                    int w = getResources().getDisplayMetrics().widthPixels;
                    holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 6));
                    holder.image.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                            + File.separator + getString(R.string.framehiddenfolder)
                            + "/" + ActGrid.mainlist.get(position).substring(2)));
                } else {
                    // Any other entry is a remote name. Its thumbnail is fetched by Picasso while
                    // an animation plays in the spinner view. The animation is started from a
                    // posted runnable, after the row has been laid out.
                    holder.image.setTag(position);
                    holder.spinner.setImageBitmap(null);
                    holder.spinner.setImageResource(R.anim.loding);
                    holder.spinner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    final AnimationDrawable mailAnimation = (AnimationDrawable) holder.spinner.getDrawable();
                    holder.spinner.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mailAnimation != null)
                                mailAnimation.start();
                        }
                    });
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setImageResource(R.drawable.tranprent);
                    Picasso.with(TextEffect.this)
                            .load("http://frames.example/valentine_fames/TH/" + ActGrid.mainlist.get(position))
                            .into(holder.image);
                    int w = getResources().getDisplayMetrics().widthPixels;
                    holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 6));
                }
            }
            convertView.setPadding(15, 10, 15, 10);
            convertView.setBackgroundColor(Color.BLACK);
            return convertView;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView spinner;
        }
    }

    String tag_json_obj = "call_list";

    /**
     * Fetches the remote frame names with Volley behind a progress dialog. The body is a list
     * separated by <br>. The response handler builds ActGrid.mainlist from the placeholders and
     * then the names, and sets a fresh ImageAdapter.
     */
    public void GetList() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait...");
        pd.show();
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                "http://frames.example/valentine_fames/TH/listfile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String myurl) {
                        if (pd.isShowing())
                            pd.dismiss();
                        // The listing's own entry is removed before splitting:
                        // "<br>listfile.php<br>a.jpg<br>b.jpg" becomes "a.jpg<br>b.jpg", then the
                        // array a.jpg, b.jpg. With four built-ins, mainlist is four empty strings
                        // followed by a.jpg and b.jpg, so list position 4 maps to a.jpg.
                        ActGrid.PhotoList = myurl.replace("<br>" + "listfile.php" + "<br>", "").split("<br>");
                        ActGrid.mainlist = new ArrayList<String>();
                        // Empty placeholders keep list positions aligned with the built-in frames,
                        // so position < th_sdimg.length means a built-in.
                        for (int i = 0; i < th_sdimg.length; i++) {
                            ActGrid.mainlist.add("");
                        }
                        for (int i = 0; i < ActGrid.PhotoList.length; i++) {
                            ActGrid.mainlist.add(ActGrid.PhotoList[i]);
                        }
                        gridView.setAdapter(new ImageAdapter());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (pd.isShowing())
                    pd.dismiss();
                // On failure the adapter is rebuilt over whatever ActGrid.mainlist already holds.
                gridView.setAdapter(new ImageAdapter());
                VolleyLog.e(TAG, "Error: " + e.getMessage());
                Toast.makeText(TextEffect.this, "Some Network Problem", Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        Global.getInstance().addToRequestQueue(postRequest, tag_json_obj);
    }

    /**
     * Offline adapter used by displayFROMSDCARD. Its first rows match ImageAdapter, and each later
     * row is decoded from the frame folder after dropping the first two characters, the "sd"
     * prefix.
     */
    public class ImageAdapterSDCARD extends BaseAdapter {

        public ImageAdapterSDCARD() {
        }

        public int getCount() {
            return ActGrid.mainlist.size();
        }

        public Object getItem(int position) {
            return position;
        }


        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TextEffect.this).inflate(R.layout.item_pager_image_simple, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.spinner = (ImageView) convertView.findViewById(R.id.loading);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < th_sdimg.length) {
                holder.image.setTag(position);
                holder.spinner.setImageBitmap(null);
                holder.spinner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.drawable.tranprent);
                int w = getResources().getDisplayMetrics().widthPixels;
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 6));
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), th_sdimg[position]));
            } else {
                holder.image.setTag(position);
                holder.spinner.setImageBitmap(null);
                holder.spinner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.drawable.tranprent);
                int w = getResources().getDisplayMetrics().widthPixels;
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 6));
                holder.image.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                        + File.separator + getString(R.string.framehiddenfolder)
                        + "/" + ActGrid.mainlist.get(position).substring(2)));
            }
            convertView.setPadding(15, 10, 15, 10);
            convertView.setBackgroundColor(Color.BLACK);
            return convertView;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView spinner;
        }
    }

    /**
     * True only when f resolves, after symlinks and .. segments, to something strictly inside the
     * frame folder. The folder itself and any path that fails to resolve give false, and
     * folder/../x.png resolves outside and is refused.
     */
    private boolean isInFrameFolder(File f) {
        try {
            File base = new File(Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.framehiddenfolder)).getCanonicalFile();
            return f.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Receives downloaded full frames. It shows the bitmap as mImageview's background and saves it
     * as PNG at ClipArt_Path, so later requests find it on disk.
     */
    Target target = new Target() {

        @Override
        public void onPrepareLoad(Drawable arg0) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            if (pd.isShowing())
                pd.dismiss();
            try {
                // show the downloaded frame and cache it on the sd card
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The frame is shown before the path check, so a refused path still displays but
                // is not written.
                mImageview.setBackground(new BitmapDrawable(bitmap));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                File f = new File(ClipArt_Path);
                if (!isInFrameFolder(f)) {
                    return;
                }
                // mkdirs creates the frame folder if needed. Opening the stream and writing then
                // replaces any older content of the file.
                f.getParentFile().mkdirs();
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            if (pd.isShowing())
                pd.dismiss();
        }
    };

    /**
     * Required by GestureDetector.OnGestureListener. Returning false here leaves all handling to
     * onTouch.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Builds one effect tile per task, chained through effectIndex. Each tile is tagged with its
     * filter index in flarr.
     */
    public class Effect_New extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        Bitmap temp;

        @Override
        protected void onPreExecute() {
            temp = null;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View div = vi.inflate(R.layout.lyt_image_view, null);
            ImageView im = (ImageView) div.findViewById(R.id.lyt_imageview);
            // tileSize is the 70 dp set by the effects button.
            im.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
            im.setImageBitmap(result);
            // The tag is the index of the filter this task ran, read back when the tile is tapped.
            div.setTag(effectIndex);
            div.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first restores the original bitmap, then applies the tile's filter to
                    // the full-size original. Filters therefore replace each other rather than
                    // stacking.
                    selectedPic.change_Bitmap(selectedPic.getOriginal());
                    GPUImage.getBitmapForFilters(selectedPic.getOriginal(), flarr.get(Integer.parseInt(v.getTag().toString())), new GPUImage.ResponseListener<Bitmap>() {
                        @Override
                        public void response(Bitmap result) {
                            selectedPic.change_Bitmap(result);
                        }
                    });
                }
            });
            Lyt_effects.addView(div, lp1);
            // build the preview of the next filter, if any
            if (effectIndex < flarr.size() - 1) {
                // The next task starts only after this tile is added, so the tasks run one after
                // another and each one reads effectIndex once. With three filters, tasks run for
                // 0, 1 and 2, and the last one hides the progress dialog.
                effectIndex++;
                Effect_New t = new Effect_New();
                t.execute();
            } else {
                if (mProgressDialog.isShowing())
                    mProgressDialog.hide();
            }
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Filters the small thumbnail b_small, not the full picture, with the filter at
            // effectIndex. The bitmap passed to the listener becomes this tile's image.
            GPUImage.getBitmapForFilters(b_small, flarr.get(effectIndex), new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap result) {
                    temp = result;
                }
            });

            return temp;
        }

    }

}
