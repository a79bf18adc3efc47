/*
 * Shows one wallpaper full screen, loaded with Glide from the server's image path using the file
 * name in the "image_name" intent extra. When the load succeeds the options panel appears, and its
 * views share, save or set the bitmap now shown in the ImageView. On Android M and later, share
 * and save first check the storage write permission; if it is missing they request it with codes
 * 300 and 100, and onRequestPermissionsResult resumes the matching action on grant. Share and save
 * do their work on a worker thread and return to the UI thread to close the single progress dialog
 * they share.
 */
package com.garvetra.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvetra.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;

public class FullScreenActivity extends Activity {


    private ImageView fullImageView;
    private TextView save_tv;
    private TextView set_tv;
    private RelativeLayout options_rl;
    private RelativeLayout share_rl;
    private Utils utils;
    /**
     * One progress dialog reused by share, save and set, each giving it its own title and message
     * before it is shown.
     */
    private ProgressDialog pd_progressDialog;
    Context mContxt;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A single listener for the three option views, dispatched on the id of the clicked view.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                switch (view.getId())
                {
                    case R.id.share_rl:
                        // Before M, permissions are granted at install time, so the action runs at
                        // once; code 300 tells onRequestPermissionsResult that share was pending.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                        {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},300);
                        }
                        else
                            shareWallpaper();
                        break;
                      case R.id.set_tv:
                            // Uses the bitmap Glide placed in the view, so setting a wallpaper
                            // needs no second download.
                            Bitmap bitmap=((BitmapDrawable)fullImageView.getDrawable()).getBitmap();
                            if (bitmap != null)
                            {
                                customDialoge(mContxt,bitmap);

                            }
                      break;
                      case R.id.save_tv:
                          // Same check as share, but with request code 100 so that a grant resumes
                          // the download instead.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                          {
                              requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
                          }
                          else
                              downloadWallpaer();

                          break;

                }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the image
        // can cover the whole display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.full_screen_view);
        mContxt = this;
        pd_progressDialog = new ProgressDialog(mContxt);
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        utils = new Utils(mContxt);

        options_rl=findViewById(R.id.options_rl);
        share_rl=findViewById(R.id.share_rl);
        fullImageView = findViewById(R.id.imgFullscreen);

        // A file name relative to IMAGE_URL; the refresh handler below captures the same value to
        // reload it.
        String file_name = getIntent().getStringExtra("image_name");

        // if Intent fails to load the name
        if (file_name != null) {
           fetchFullResolutionImage(file_name);
        } else {
            // image not found
            Toast.makeText(getApplicationContext(),
                    getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
        }
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh items
                        fetchFullResolutionImage(file_name);

                        // Ends the swipe spinner at once, because progress for the reload is shown
                        // by the HUD that fetchFullResolutionImage opens.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        set_tv= findViewById(R.id.set_tv);
        save_tv=findViewById(R.id.save_tv);
        // Must run after set_tv and save_tv are looked up, because showmenu attaches listeners to
        // those fields.
        showmenu();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from the save button and 300 from share; only the first result is checked
        // because each request asks for one permission.
        if (requestCode==100)
        {
            if (grantResults.length>0 &&grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                downloadWallpaer();
            }
            else
            {
                Toast.makeText(this, "Until you grant the permission, we can't save wallpaper", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode==300)
        {
            if (grantResults.length>0 &&grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                shareWallpaper();
            }
            else
            {
                Toast.makeText(this, "Until you grant the permission, we can't share wallpaper", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void fetchFullResolutionImage(String fileName) {
        // For a name like "a.jpg", the URL becomes BASE_URL + IMAGE_URL + "a.jpg".
        String url=AppConst.BASE_URL+AppConst.IMAGE_URL+fileName;


        // The HUD stays up from the start of the request until one of the two listener callbacks
        // dismisses it.
        final KProgressHUD hud = KProgressHUD.create(mContxt)
                .show();
        Glide.with(mContxt)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hud.dismiss();
                        Toast.makeText(mContxt,e.toString(),Toast.LENGTH_LONG).show();
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hud.dismiss();
                        // The options panel becomes visible only after a successful load.
                        options_rl.setVisibility(View.VISIBLE);
                        // False lets Glide put the drawable into fullImageView as usual.
                        return false;
                    }
                })
                .into(fullImageView);
    }
    /**
     * Attaches the shared clickListener to all three option views.
     */
    public void showmenu()
    {
        set_tv.setOnClickListener(clickListener);
        share_rl.setOnClickListener(clickListener);
        save_tv.setOnClickListener(clickListener);

    }

    /**
     * Writes the displayed bitmap into MediaStore to get a content URI, then offers it through an
     * ACTION_SEND chooser.
     */
    public void shareWallpaper(){
        final Bitmap bitmap=((BitmapDrawable)fullImageView.getDrawable()).getBitmap();
        if (bitmap != null)
        {
            pd_progressDialog.setTitle("Sharing Wallpaper");
            pd_progressDialog.setMessage("Please Wait...");
            pd_progressDialog.setCancelable(false);
            pd_progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // insertImage does storage and content-provider work, which is why this runs
                    // off the UI thread.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                    try {
                        Uri imageUri = Uri.parse(path);
                        // The chooser has to start, and the dialog has to close, on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                startActivity(Intent.createChooser(shareIntent, "Select"));
                                pd_progressDialog.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        // insertImage gave no URI: close the dialog and tell the user.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd_progressDialog.dismiss();
                                Toast.makeText(mContxt, getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();

        }

    }
    /**
     * Hands the displayed bitmap to Utils.saveImageToSDCard on a worker thread; the dialog cannot
     * be cancelled and stays up until that call returns.
     */
    public void downloadWallpaer(){
        final Bitmap bitmap=((BitmapDrawable)fullImageView.getDrawable()).getBitmap();
        if (bitmap != null)
        {
            pd_progressDialog.setTitle("Downloading Wallpaper");
            pd_progressDialog.setMessage("Please Wait...");
            pd_progressDialog.setCancelable(false);
            pd_progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    utils.saveImageToSDCard(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Dismissed from the UI thread, which owns the dialog.
                            pd_progressDialog.dismiss();
                        }
                    });


                }
            }).start();

        }

    }

    /**
     * Builds a three-choice dialog; each choice closes it, shows the shared progress dialog and
     * passes the bitmap, a target code and that progress dialog to Utils.setAsWallpaper.
     */
    private void customDialoge(Context context, final Bitmap bitmap) {
        final Dialog dialog=new Dialog(context,R.style.CustomDialog);
        dialog.setContentView(R.layout.apply_dialog);
        dialog.setTitle("Set as...");

        // Title and message are set here, before any click, because the click handlers only show
        // the dialog.
        pd_progressDialog.setTitle("Setting Wallpaper");
        pd_progressDialog.setMessage("Please Wait...");
        pd_progressDialog.setCancelable(false);


        // target codes for Utils.setAsWallpaper: 0 home, 1 lock, 2 both
        View home_tv,lock_tv,both_home_lock;
        lock_tv=dialog.findViewById(R.id.lock_tv);
        lock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                pd_progressDialog.show();
                utils.setAsWallpaper(bitmap,1,pd_progressDialog);
            }
        });
        home_tv=dialog.findViewById(R.id.home_tv);
        home_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.setAsWallpaper(bitmap,0,pd_progressDialog);
                dialog.dismiss();
                pd_progressDialog.show();
            }
        });
        both_home_lock=dialog.findViewById(R.id.both_home_lock);
        both_home_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.setAsWallpaper(bitmap,2,pd_progressDialog);
                dialog.dismiss();
                pd_progressDialog.show();
            }
        });
        dialog.show();
    }


}
