/*
 * Lets the user pick an image, either by tapping a gallery tile or by taking a new photo. onCreate
 * builds a three-column grid and fills its adapter with the MediaStore rows from loadImages(). The
 * adapter's listener either records the tapped image in selected, which the submit button returns,
 * or calls takePhoto(). takePhoto() sets photoFile before starting the camera. onSaveInstanceState
 * and onCreate carry that path across recreation, and onActivityResult returns it once the camera
 * reports success.
 */
package com.zalvolio.joker.controller;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.BaseActivity;
import app.adapter.ImageSelectorAdapter;
import app.model.ImageAttachment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks one image for an upload: a take-photo tile, then the device's images from MediaStore,
 * newest first. The caller gets RESULT_OK with either the extra "imagePath" (a photo just taken)
 * or the content Uri of the chosen image as the result data. The extra "title" is shown in the
 * title bar.
 */
public class ImageSelectorActivity extends BaseActivity {

    public ImageSelectorAdapter adapter;
    /**
     * Last image tapped in the grid. It stays null until a tap, so submit does nothing before
     * then.
     */
    public ImageAttachment selected;
    /**
     * Where the camera writes its shot. It is set before the camera starts and read when it
     * returns, so it must survive the activity being recreated.
     */
    public File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // The activity can be destroyed while the camera app runs. Restoring the saved path lets
        // onActivityResult still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        if (getIntent().getStringExtra("title") != null) tvTitle.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tap there is no Uri to return, so the button is ignored rather than
                // finishing with empty data.
                if (selected == null) return;
                Intent data = new Intent();
                data.setData(selected.getUri());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        adapter = new ImageSelectorAdapter();
        adapter.setListener(new ImageSelectorAdapter.ImageSelectorListener() {
            @Override
            public void onTakePhotoClick() {
                takePhoto();
            }

            @Override
            public void onImageSelected(ImageAttachment attachment) {
                selected = attachment;
            }
        });

        RecyclerView rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new GridLayoutManager(this, 3));
        rcv.setAdapter(adapter);

        // The whole image list is queried here in onCreate, so the grid is filled before it is
        // first shown.
        adapter.appendItems(loadImages());
    }

    public ArrayList<ImageAttachment> loadImages() {
        ArrayList<ImageAttachment> images = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Sorting by DATE_ADDED descending puts the newest image first. A null cursor yields an
        // empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) return images;
        while (cursor.moveToNext()) {
            // Column indices follow the order of columns: 0 is the id, 1 the display name, 2 the
            // bucket name and 3 the file path.
            long id = cursor.getLong(0);
            // The content Uri is the external images Uri with the row id appended; for example, id
            // 42 adds /42. This Uri is what submit returns.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            images.add(new ImageAttachment(id, cursor.getString(1), cursor.getString(2), uri, cursor.getString(3)));
        }
        cursor.close();
        return images;
    }

    public void takePhoto() {
        String fileName = "MyReceipt_" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".jpg";
        // The file lives in the app's own external Pictures directory, which the camera app can
        // write only through the FileProvider Uri below.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a provider declared with the package name plus .provider.
        // getUriForFile throws if the file's directory is not among that provider's paths.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", photoFile));
        // onActivityResult matches 1001 to recognise this camera result.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) outState.putString("photoFile", photoFile.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, or any result other than OK, keeps the screen open so the user can
        // choose from the grid instead.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && photoFile != null) {
            Intent result = new Intent();
            // A taken photo comes back as a file-path extra rather than as result data, so callers
            // must check both forms.
            result.putExtra("imagePath", photoFile.getPath());
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
