/*
 * Stateless static helpers shared across screens. They cover dialogs, date, money and amount
 * formatting, input parsing, image compression, hashing and action logging. sha256Concat feeds
 * sha256Hex, and createLoadingDialog builds on createProgressDialog. Most helpers print a
 * failure's stack trace and fall back to a value ("", null, the input or the last result) rather
 * than throwing, while parseAmount and formatMoney let invalid input throw.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.model.Member;
import app.session.UserPrefs;
import app.chat.store.ActionLogStore;

import com.zalvolio.joker.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Get current version name
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String appVersion = "";
        try {
            // If the package lookup fails, the empty string set above is returned.
            appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }


    public static String urlEncode(String encodeStr) {
        try {
            // Form-encodes the value, for example "a b&c" becomes "a+b%26c". If UTF-8 were
            // unsupported, the input would come back unchanged.
            return URLEncoder.encode(encodeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodeStr;
    }

    public static float parseAmount(String number) {
        // Strips thousands separators first, so "1,234.50" parses to 1234.5f. Non-numeric text
        // throws NumberFormatException, and a float keeps only about seven significant digits.
        return Float.parseFloat(number.replaceAll(",", ""));
    }

    public static boolean isValidEmail(String target) {
        // Neither side of the pattern allows @, so exactly one is required. "a@b" passes without
        // any dot, while "a@@b" and "a b@c" fail.
        final String EMAIL_PATTERN = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$";
        return Pattern.compile(EMAIL_PATTERN).matcher(target).matches();
    }

    /**
     * Default loading dialog
     */
    public static ProgressDialog createLoadingDialog(Activity mActivity) {
        return createProgressDialog(mActivity, mActivity.getString(R.string.process_dialog_loading));
    }

    public static ProgressDialog createProgressDialog(Activity mActivity, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        // The user cannot dismiss the dialog with Back or an outside touch, so whoever shows it
        // must call dismiss.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * Display alert dialog box
     * @param context
     * @param title
     * @param description
     */
    public static void showAlert(Context context, String title, String description) {
        // A null or empty title builds the same dialog without a title line.
        if ((title != null) && !title.isEmpty()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(description);

            // Label, action
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialogBuilder.show();

        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(description);

            // Label, action
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialogBuilder.show();
        }
    }

    /**
     * Reformat date string
     * @param dateValue
     * @param pattern
     * @param toPattern
     * @return
     */
    public static String reformatDate(String dateValue, String pattern, String toPattern) {
        // Both formats use the English locale, so month and day names parse and print the same
        // whatever the device language. A parse failure returns the empty string.
        SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat(toPattern, Locale.ENGLISH);

        try {
            Date date = input.parse(dateValue);
            return output.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Format date to string
     * @param dateVal
     * @param pattern
     * @return
     */
    public static String formatDate(Date dateVal, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return simpleDateFormat.format(dateVal);
    }


    public static File compressImage(Context context, File imageFile) {
        int quality = 100;
        File compressedImage = imageFile;

        // Lower the quality step by step until the file is at most 300 KB
        while ((compressedImage.length() / 1024 > 300) && quality > 0) {
            quality -= 5;

            try {
                compressedImage = new Compressor(context)
                        .setQuality(quality)
                        .compressToFile(imageFile);
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error ends the loop and returns the previous result, which is the original
                // file if it happens on the first pass.
                break;
            }
        }

        return compressedImage;
    }


    /**
     * Formating money value
     * @param value
     * @return
     */
    public static String formatMoney(Object value) {
        DecimalFormat twoPlace = new DecimalFormat("#,##0.00");
        // Always two decimals with grouping, so 1234.5 gives "1,234.50" and 0 gives "0.00". The
        // value must be a Number for DecimalFormat to accept it.
        return twoPlace.format(value);
    }

    public static void limitDecimalInput(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the first dot, for example "1.234" becomes
                // "1.23". setText fires this listener again, but the new text already passes both
                // checks, so the recursion stops after one round.
                String temp = s.toString();
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    if (posDot == 0) {
                        // A leading dot gets a zero in front, so ".5" becomes "0.5".
                        temp = "0" + temp;
                        editText.setText(temp);
                        editText.setSelection(temp.length());
                    }
                    // Text with two or fewer decimals is left as typed.
                    if (temp.length() <= posDot + 3) {

                    } else {
                        temp = temp.substring(0, posDot + 3);
                        editText.setText(temp);
                        editText.setSelection(temp.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Hashing helpers
     * @param text the values joined for the hash
     * @param key the secret key or salt appended to the text
     * @return the SHA-256 of text + key in hex
     */
    public static String sha256Concat(String text, String key) {
        // Also returns null when both strings are empty, since sha256Hex rejects empty input.
        return sha256Hex(text + key);
    }

    public static String sha256Hex(String base) {
        // Null or empty input returns null instead of a hash.
        if ((base == null) || (base.length() <= 0)) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes("UTF-8"));
            byte[] hash = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                // Pads single-digit bytes, so byte 0x0a adds "0a", not "a", and the result is
                // always 64 hex characters.
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Record a user action for the current member
     * @param context
     * @param action
     */
    public static void saveUserCache(Context context, String action) {
        UserPrefs userPrefs = new UserPrefs(context);
        // The profile is read again from preferences on each call, so the action is logged under
        // whichever member is stored now.
        Member userInfo = userPrefs.loadProfile();
        int memberId = userInfo.getId();

        ActionLogStore logStore = new ActionLogStore(context);
        logStore.insertLog(memberId, action);
    }

    public static double addPrecise(double num1, double num2) {
        // Going through Double.toString adds the printed decimal values, so 0.1 plus 0.2 returns
        // 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(num1));
        BigDecimal b2 = new BigDecimal(Double.toString(num2));
        return b1.add(b2).doubleValue();
    }
}
