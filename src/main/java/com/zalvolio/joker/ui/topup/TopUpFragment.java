/*
 * Lets a member request a deposit by picking one of their deposit bank accounts, entering an
 * amount and uploading a receipt photo. uploadReceipt validates the input and checks permissions,
 * then opens the image selector; onActivityResult turns the result into a file and calls
 * uploadDeposit. uploadDeposit validates again, throttles, signs and encrypts the request and
 * posts it with the photo. bankId holds the highlighted account and is set only by highlightBank,
 * while submitting blocks a second post until the current one ends. TopUpFragment_ViewBinding
 * injects the views, and onDestroyView releases them.
 */
package com.zalvolio.joker.ui.topup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.ImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import app.model.AccountInfo;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.BankList;
import app.util.KeyboardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpFragment extends Fragment {

    public EditText etAmount;
    public LinearLayout llBankList;
    public TextView tvTopupMention;

    /**
     * Account id of the highlighted bank row; it stays 0 until highlightBank runs, and
     * validateInput treats 0 or less as no selection.
     */
    public int bankId;
    /**
     * Stored profile that supplies the deposit bank list, member code, id and secret key used to
     * build the request.
     */
    public Member memberInfo;
    /**
     * True while a deposit post is in flight; it is set just before posting and cleared in
     * onFinish or in the error path.
     */
    public boolean submitting = false;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView, which nulls the injected view
     * fields.
     */
    public Unbinder unbinder;

    public TopUpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_up, container, false);

        memberInfo = new UserPrefs(getContext()).loadProfile();

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, so etAmount, llBankList and tvTopupMention are already injected.
        setupView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String logMsg = "onActivityResult:" + requestCode + ";" + resultCode;

        // Request code 1000 marks the image selector result; a cancelled pick has another result
        // code and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // The selector returns either a file path extra or a content Uri; the path is used
            // when present.
            if (data.getStringExtra("imagePath") != null) {
                uploadDeposit(new File(data.getStringExtra("imagePath")));
            } else {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Asks the media store for the file path behind the Uri; if no row comes back,
                // picturePath stays null and nothing is uploaded.
                Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                logMsg = "picturePath:" + picturePath;
                cursor.close();

                if (picturePath != null) uploadDeposit(new File(picturePath));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 here is the permission request channel, which is separate from the activity
        // result that uses the same number.
        if (requestCode == 1000) {
            Boolean isGranted = true;
            // A denial whose rationale should not be shown opens the settings dialog and stops. A
            // denial with a rationale only clears isGranted, so nothing opens. An empty result
            // array leaves isGranted true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;

                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        showPermissionDialog(getString(R.string.permission_need_camera));
                        return;
                    }
                }
            }

            if (isGranted) openImageSelector();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls etAmount, llBankList and tvTopupMention, so no code may touch them after
        // this.
        unbinder.unbind();
    }

    public void uploadReceipt() {
        // Validation runs first, so a missing amount or bank is reported before any permission
        // prompt.
        if (validateInput()) {
            int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            // -1 is PackageManager.PERMISSION_DENIED; if any of the three is missing, all three
            // are requested together and the answer arrives in onRequestPermissionsResult.
            if (cameraPermission == -1 || writePermission == -1 || readPermission == -1) {
                requestPermissions(new String[] { Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE }, 1000);
            } else {
                openImageSelector();
            }
        }
    }

    public final void showPermissionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.permission_required);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.app_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Go to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: Uri opens this app's own details page in system settings, where the
                // user can grant the denied permissions.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivity(intent);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    public final boolean validateInput() {
        // Hide keyboard
        KeyboardUtil.hideKeyboard(getActivity());

        // Checks run in order and stop at the first failure: empty amount, then an amount under
        // 10, then no bank selected. For example, "5" fails the minimum and "10" passes.
        if (etAmount.getText().toString() == null || etAmount.getText().toString().isEmpty()) {
            etAmount.setError(getString(R.string.error_pls_fill_up_amout));
            etAmount.setFocusable(true);
            return false;
        } else if (Float.parseFloat(etAmount.getText().toString()) < 10) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.min_top_up));
            etAmount.setFocusable(true);
            return false;
        } else if (bankId <= 0) {
            if (memberInfo.getDepositBanks().size() > 0) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_pls_select_bank));
            } else {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_bank_integration));
            }
            return false;
        }

        return true;
    }

    public final void setupView() {
        // Reloads the profile, replacing the copy read in onCreateView.
        memberInfo = new UserPrefs(getContext()).loadProfile();

        setupBankList(memberInfo.getDepositBanks());

        AppUtils.limitDecimalInput(etAmount);

        //====================highlight member code in string====================
        String depositMention = getString(R.string.label_topup_mention)
                .replace("[MEMBER_CODE]", memberInfo.getMemberCode());

        // The member code has replaced the [MEMBER_CODE] placeholder, and both spans cover its
        // first occurrence in the result. For example, "Ref [MEMBER_CODE]" with code "AB12"
        // becomes "Ref AB12", with the spans from 4 to 8.
        SpannableString memberCodeStr = new SpannableString(depositMention);
        memberCodeStr.setSpan(new ForegroundColorSpan(Color.WHITE),
                depositMention.indexOf(memberInfo.getMemberCode()),
                depositMention.indexOf(memberInfo.getMemberCode()) + memberInfo.getMemberCode().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The italic span covers the same range as the colour span.
        memberCodeStr.setSpan(new StyleSpan(Typeface.ITALIC),
                depositMention.indexOf(memberInfo.getMemberCode()),
                depositMention.indexOf(memberInfo.getMemberCode()) + memberInfo.getMemberCode().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvTopupMention.setText(memberCodeStr);
    }

    public final void openImageSelector() {
        Intent i = new Intent(getActivity(), ImageSelectorActivity.class);
        i.putExtra("title", getString(R.string.upload_receipt));
        // The result comes back to onActivityResult under request code 1000, and the title extra
        // labels the selector screen.
        startActivityForResult(i, 1000);
    }

    public final void uploadDeposit(File photo) {
        // Created up front but shown only right before the post, so the early returns below never
        // display it.
        ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
        try {
            // Validated again because the amount and bank may change while the selector is open,
            // and the values sent are read from here on.
            if (validateInput() == false) return;
            if (photo == null) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_pls_upload_receipt));
                return;
            }

            AppPrefs appPrefs = new AppPrefs(getContext());
            long lastUploadDepositTime = appPrefs.getLastDepositTime();
            // 0 means no earlier successful deposit is stored, because setLastDepositTime is
            // written only on a 200 response.
            if (lastUploadDepositTime != 0) {
                long nowTime = Calendar.getInstance().getTime().getTime();

                // For example, a deposit 30000 ms ago gives 30000 and is rejected, and 90000 is
                // allowed. A negative gap, as from a clock set back, is also allowed.
                long timeInterval = nowTime - lastUploadDepositTime;

                String logMsg = "nowTime: " + nowTime + "; " +
                        "lastDepositTime: " + lastUploadDepositTime + "; " +
                        "diff: " + timeInterval;

                // Reject a new deposit within one minute of the last one
                if (timeInterval > 0 &&
                        timeInterval < (60 * 1000) ) {

                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_too_frequent));
                    return;
                }
            }

            // Checked after throttling, so a tap while a post is in flight returns without a
            // message.
            if (submitting) return;
            submitting = true;

            String method = "/Wallet/RequestDeposit";
            String url = ApiConfig.baseUrl + method;

            loading.show();

            String amountValue = BigDecimal.valueOf(Double.parseDouble(etAmount.getText().toString())).toPlainString();

            // The compressed copy, not the original photo, is what gets attached.
            File compressedPhoto = AppUtils.compressImage(getContext(), photo);

            // A fresh random GUID goes into each request body.
            String guid = UUID.randomUUID().toString();

            JSONObject json = new JSONObject();
            json.put("bankId", bankId);
            json.put("memberId", memberInfo.getId());
            // The amount is sent as a double's plain text, so 10 becomes "10.0"; the hash below
            // uses the same text.
            json.put("amount", String.valueOf(amountValue));
            json.put("guid", guid);

            // The signed text is member id, bank id and amount joined with no separator. For
            // example, id 12, bank 3 and amount "10.0" give "12310.0", which goes to sha256Concat
            // with the member's secret key.
            String hashText = String.valueOf(memberInfo.getId()) + String.valueOf(bankId) + String.valueOf(amountValue);
            String hash = AppUtils.sha256Concat(hashText, memberInfo.getSecretKey());
            json.put("hash", hash);

            String jsonParam = String.valueOf(json);

            // The whole JSON body, hash included, is encrypted to Base64 and sent as the hash form
            // field; a crypto or JSON failure jumps to the catch below.
            String encryptedStr = AesCrypto.encryptToBase64(jsonParam, "AES_PASSWORD_PLACEHOLDER");
            RequestParams params = new RequestParams();
            try {
                // If the compressed file cannot be opened, the stack trace is printed and the post
                // still goes out with only the hash field.
                params.put("file", compressedPhoto);
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("hash", encryptedStr);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000);
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // The callback can arrive after the fragment is detached, and getString and
                    // getActivity would then fail.
                    if (!isAdded()) return;
                    try {
                        String strResponse = new String(bytes, "UTF-8");
                        JSONObject jsonObject = new JSONObject(strResponse);

                        // A missing ResponseCode reads as 0 and falls to the default branch.
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        switch (responseCode) {
                            case 200:
                                // On success the chosen bank is stored for preselection next time,
                                // and the current time starts the one-minute throttle; then the
                                // screen is popped.
                                AppPrefs appPrefs = new AppPrefs(getContext());
                                appPrefs.setLastSelectedAtmBankDepositId(bankId);

                                Toast toast = Toast.makeText(getContext(),
                                        R.string.request_deposit_success, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                long currentTime = Calendar.getInstance().getTime().getTime();
                                appPrefs.setLastDepositTime(currentTime);

                                getActivity().getSupportFragmentManager().popBackStack();

                                break;
                            case 1001:
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_invalid_bank));
                                break;
                            case 1000:
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_amout_cannot_less_zero));
                                break;
                            default:
                                // The server message is shown unless it is empty or the literal
                                // text "null". Otherwise code 7, for example, shows the error
                                // label, then "7: ", then the generic alert text.
                                if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                                } else {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert),
                                            getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                                }

                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (!isAdded()) return;
                    // Status 408 gets a timeout message; any other failure shows its status code
                    // with the generic error.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFinish() {
                    // Runs after either callback, even when the fragment is detached, so the
                    // dialog and flag are reset in both cases.
                    super.onFinish();

                    loading.dismiss();
                    submitting = false;
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException |
                UnsupportedEncodingException | InvalidAlgorithmParameterException |
                BadPaddingException | IllegalBlockSizeException | JSONException e) {
            // Reached before any post when encryption or JSON building fails, so the flag and
            // dialog are reset here instead of in onFinish.
            loading.dismiss();
            submitting = false;
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per deposit account into llBankList and wires the copy and select clicks. It
     * then highlights the stored last choice or the first row; with no accounts it alerts and
     * leaves the screen.
     */
    public final void setupBankList(List<AccountInfo> bankList) {
        AppPrefs appPrefs = new AppPrefs(getContext());
        BankList banks = new BankList();

        if ( bankList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < bankList.size(); i++) {
                final AccountInfo account = bankList.get(i);
                final int index = i;
                // Inflated against llBankList without attaching, so the row gets its layout
                // params, then added below. Rows are added in list order, so index i equals the
                // child position that highlightBank compares.
                final View bankView = inflater.inflate(R.layout.item_bank_deposit, llBankList, false);
                final TextView tvBankName = bankView.findViewById(R.id.tv_bank_name);
                TextView tvAccount = bankView.findViewById(R.id.tv);
                TextView tvCopy = bankView.findViewById(R.id.tv_copy);
                ImageView img = bankView.findViewById(R.id.img);
                // The value from the matching bank entry is used as an image resource; 0 means
                // none, and the bank's method name is shown as text instead.
                int bankLogo = banks.findBankById(account.getAccountType()).getMinAmount();
                if (bankLogo != 0) {
                    img.setImageResource(bankLogo);
                } else {
                    tvBankName.setText(banks.findBankById(account.getAccountType()).getMethodName());
                }

                tvAccount.setText(account.getAccountName() + " " + account.getAccountNumber());
                llBankList.addView(bankView);

                // =================Copy icon click event=====================
                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copying an account number also stores that account as the last selected
                        // and highlights it.
                        copyText(account.getAccountNumber());
                        AppPrefs appPrefs = new AppPrefs(getContext());
                        appPrefs.setLastSelectedAtmBankDepositId(account.getAccountId());
                        highlightBank(account, index);
                    }
                });

                // =================Item click event=====================
                bankView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        highlightBank(account, index);
                    }
                });
            }

            // A stored id that matches no account highlights nothing and leaves bankId unchanged;
            // a stored 0 falls back to the first account.
            if (appPrefs.getLastSelectedAtmBankDepositId() != 0) {
                for (int i = 0; i < bankList.size(); i++) {
                    final AccountInfo bank = bankList.get(i);
                    if (appPrefs.getLastSelectedAtmBankDepositId() == bank.getAccountId()) {
                        highlightBank(bank, i);
                    }
                }
            } else {
                highlightBank(bankList.get(0), 0);
            }
        } else {
            // After the alert, the cast requires the host to be MainActivity2, whose popBackStack
            // is then called.
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_bank_integration));
            ((MainActivity2)getActivity()).popBackStack();
        }
    }

    public final void highlightBank(AccountInfo selectedBank, int selectedIndex) {
        // Sets the id that uploadDeposit sends. Only the row at selectedIndex then gets the hover
        // image, the selected state and the selected background, and every other row is reset.
        bankId = selectedBank.getAccountId();

        // Every child of llBankList must be a bank row holding tv, img and img_hover views.
        for (int i = 0; i < llBankList.getChildCount(); i++) {
            View childView = llBankList.getChildAt(i);
            TextView tvAccount = childView.findViewById(R.id.tv);
            ImageView img = childView.findViewById(R.id.img);
            ImageView imgHover = childView.findViewById(R.id.img_hover);

            if (selectedIndex == i) {
                imgHover.setVisibility(View.VISIBLE);

                tvAccount.setSelected(true);
                img.setSelected(true);
                tvAccount.setBackgroundResource(R.drawable.bg_bank_selected);
            } else {
                imgHover.setVisibility(View.INVISIBLE);

                tvAccount.setSelected(false);
                img.setSelected(false);
                tvAccount.setBackgroundResource(R.drawable.bg_bank_white);
            }
        }
    }

    public final void copyText(String copiedText) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Places the text on the system clipboard under the label "text" and confirms with a short
        // centred toast.
        ClipData clip = ClipData.newPlainText("text", copiedText);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
