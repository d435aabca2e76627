/*
 * Shows the signed-in member's referral link as a QR code with the app logo drawn over its centre,
 * and lets the user save that image to the shared image collection. When the view is created, the
 * profile is read from UserPrefs, generateQrCode builds a 500-pixel bitmap, and the result is both
 * displayed and kept in qrBitmap. save() later reads qrBitmap and hands it to saveImage under a
 * random file name. The static logoSize is shared state that generateQrCode overwrites on every
 * call before using it as the half-width of the logo square.
 */
package com.zalvolio.joker.ui.referralQR;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.model.Member;
import app.session.UserPrefs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.zalvolio.joker.R;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.UUID;

public class ReferralQRFragment extends Fragment {

    /**
     * Filled by the view binding; clicks on it call save().
     */
    public TextView tvSave;

    /**
     * Filled by the view binding, so it must be bound in onCreateView before onViewCreated sets
     * its image.
     */
    public ImageView imgQrCode;
    /**
     * Half the side of the centred logo square, in pixels; the initial 50 is replaced by size / 10
     * on each generateQrCode call, so a 500-pixel code also gives 50.
     */
    public static int logoSize = 50;
    /**
     * Last generated code; stays null until onViewCreated runs, or if encoding fails, and then
     * save() does nothing.
     */
    public Bitmap qrBitmap;

    public static ReferralQRFragment newInstance() {
        ReferralQRFragment fragment = new ReferralQRFragment();
        return fragment;
    }

    public ReferralQRFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_referral_qr, container, false);
        // Fills tvSave and imgQrCode and attaches the save and back click handlers, which
        // onViewCreated relies on when it sets the image.
        ButterKnife.bind(this, view);
        return view;
    }

    public void back() {
        // Returns to the previous screen by popping the activity's fragment back stack;
        // getActivity() is used directly, so the fragment must be attached.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void save() {
        // A random UUID name keeps repeated saves from reusing the same display name.
        if(qrBitmap!=null){
            saveImage(UUID.randomUUID().toString() + ".jpg", qrBitmap);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserPrefs userPrefs = new UserPrefs(getContext());
        // The profile supplies the member code that is appended to the encoded link.
        Member profile = userPrefs.loadProfile();

        // The logo is decoded at its full resource size here and scaled to fit the centre square
        // inside generateQrCode.
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.logo);
        // 500 is the side of the output bitmap, so logoSize becomes 500 / 10 = 50 and the logo
        // covers about 100 by 100 pixels in the middle.
        Bitmap bm = generateQrCode("https://members.example/chat/Member/ReferralsLink?MemberCode=" + profile.getMemberCode(), 500, icon);
        imgQrCode.setImageBitmap(bm);
        // Kept so save() can write the same bitmap without generating it again.
        qrBitmap=bm;
    }

    /**
     * Inserts a new image row through MediaStore, writes the bitmap into it as JPEG at quality 90,
     * then shows a centred success toast. Every exception is caught with nothing logged or shown,
     * so the absence of the toast is the only sign that the save did not complete.
     */
    public void saveImage(String filename, Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            // From Android 10 (API 29) the row is placed with RELATIVE_PATH under DCIM; older
            // versions take an absolute file path in the DATA column under the public Pictures
            // directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            } else {
                String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + filename;
                values.put(MediaStore.MediaColumns.DATA, imagePath);
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
            // insert returns null when the provider cannot create the row; nothing is then written
            // and no toast appears.
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream fos = getContext().getContentResolver().openOutputStream(uri);
                if (fos != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();

                    Toast toast = Toast.makeText(getContext(), R.string.success_save, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Encodes url into a size-by-size bitmap of opaque black and white pixels and pastes a scaled
     * copy of logo over a square centred in it. Error correction level H lets the code still scan
     * with its centre covered. Returns null when ZXing throws WriterException, and as a side
     * effect sets the static logoSize.
     */
    public static Bitmap generateQrCode(String url, int size, Bitmap logo) {
        BitMatrix bitMatrix = null;
        try {
            logoSize = size / 10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Width and height are both requested as size, and the pixel loop below indexes the
            // matrix by those same bounds.
            bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, size, size, hst);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int halfW = matrixWidth / 2;
        int halfH = matrixHeight / 2;

        Matrix m = new Matrix();

        // Scales the logo to 2 * logoSize on each side; for a 200 by 100 logo and logoSize 50, sx
        // = 0.5 and sy = 1.0, giving 100 by 100.
        float sx = (float) 2 * logoSize / logo.getWidth();

        float sy = (float) 2 * logoSize / logo.getHeight();

        m.setScale(sx, sy);//设置缩放信息

//将logo图片按martix设置的信息缩放
        logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);
        // Row-major ARGB buffer; pixel (x, y) sits at index y * size + x.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The bounds are strict: with halfW 250 and logoSize 50, x runs from 201 to 299,
                // so the logo column x - halfW + logoSize runs from 1 to 99, inside the 100-pixel
                // scaled logo.
                if (x > halfW - logoSize && x < halfW + logoSize && y > halfH - logoSize && y < halfH + logoSize) {
                    pixels[y * matrixWidth + x] = logo.getPixel(x - halfW + logoSize, y - halfH + logoSize);
                } else {
                    if (bitMatrix.get(x, y)) {
                        // Dark modules become opaque black and light ones opaque white.
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        // Stride equals size because each row of the buffer holds exactly size pixels.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

}
