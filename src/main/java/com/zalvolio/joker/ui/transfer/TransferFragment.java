/*
 * Lets a member send wallet funds to another member code. The submit tap goes to submit, which
 * checks the target code and amount and, if both pass, opens a password dialog whose positive
 * button calls doTransfer. doTransfer builds a JSON request carrying a hash over its fields,
 * encrypts it with AesCrypto and posts it to the Wallet/Transfer endpoint. It then maps the
 * response code to a toast and back navigation on success, or to an alert otherwise.
 */
package com.zalvolio.joker.ui.transfer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer Fragment
 */

public class TransferFragment extends Fragment {

    /**
     * The three inputs and the submit label are filled by TransferFragment_ViewBinding in
     * onCreateView and set to null by its unbind.
     */
    public EditText etTransferId;

    public EditText etTransferAmount;

    public EditText etRemark;

    public TextView tvSubmit;

    public Unbinder binding;


    public static TransferFragment newInstance() {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TransferFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transfer, container, false);
        binding = ButterKnife.bind(this,v);
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after bind, so etTransferAmount is already set when it is passed to
        // AppUtils.limitDecimalInput.
        AppUtils.limitDecimalInput(etTransferAmount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind throws IllegalStateException if called twice, so it must pair with the single
        // bind in onCreateView.
        binding.unbind();
    }


    public void back(){
        // Used by the title back button and after a successful transfer.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void submit(){
        KeyboardUtil.hideKeyboard(getActivity());

        // Every check runs before any return, so an empty code and an empty amount are both
        // flagged in one tap; cancel records whether any check failed.
        boolean cancel = false;
        final UserPrefs prefs = new UserPrefs(getContext());
        Member member = prefs.loadProfile();

        if(etTransferId.getText().toString() == null || etTransferId.getText().toString().isEmpty()){
            etTransferId.setError(getString(R.string.error_pls_fill_up_transfer_id));
            cancel = true;
        }else if (etTransferId.getText().toString().equals(member.getMemberCode())){
            AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_member_id_cannot_same));
            cancel = true;
        }

        if(etTransferAmount.getText().toString() == null || etTransferAmount.getText().toString().isEmpty()){
            etTransferAmount.setError(getString(R.string.error_pls_fill_up_amout));
            cancel = true;
        }else{
            // The amount is parsed as a float only to test its sign: "0" or "-5" is flagged, while
            // "0.01" passes.
            float amount = Float.parseFloat(etTransferAmount.getText().toString());

            if(amount <= 0) {
                etTransferAmount.setError(getString(R.string.error_amout_cannot_less_zero));
                cancel = true;
            }
        }

        if(cancel)
            return;


        // Only the raw field text is passed on, for display in the dialog; doTransfer later reads
        // the fields again itself.
        showConfirmDialog(etTransferId.getText().toString(),etTransferAmount.getText().toString());

    }

    /**
     * Takes the password entered in the confirmation dialog. Everything from reading the form to
     * starting the post sits in one try block, so an encryption or JSON failure closes the loading
     * dialog and shows a security error instead of sending.
     */
    public final void doTransfer(String password){
        final ProgressDialog loadingDialog = AppUtils.createLoadingDialog(getActivity());
        try {
            String transferId = etTransferId.getText().toString();
            // Going through BigDecimal writes a large double in plain digits rather than exponent
            // form.
            String amount = BigDecimal.valueOf(Double.parseDouble(etTransferAmount.getText().toString())).toPlainString();
            String remark = etRemark.getText().toString();

            final UserPrefs prefs = new UserPrefs(getContext());
            Member member = prefs.loadProfile();

            String serverUrl = ApiConfig.baseUrl + "/Wallet/Transfer";

            loadingDialog.show();

            // The amount is sent as the plain text of a double. For example, an input of "10" is
            // sent as "10.0", and "10000000.50" as "10000000.5".
            JSONObject data = new JSONObject();
            data.put("memberId", member.getId());
            data.put("toMemberCode", transferId);
            data.put("amount", String.valueOf(amount));
            data.put("remark", remark);
            data.put("password", password);

            // The hash input joins member id, target code, amount, remark and password in that
            // order with no separator, and AppUtils.sha256Concat combines it with the member's
            // secret key; changing any value or the order changes the hash.
            String md5Data = String.valueOf(member.getId() + transferId + String.valueOf(amount) + remark + password);
            String hashData = AppUtils.sha256Concat(md5Data, member.getSecretKey());
            data.put("hash",hashData);

            // The whole JSON text, hash included, is encrypted to Base64 and sent as the
            // plain-text request body.
            String encrypt = AesCrypto.encryptToBase64(data.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            final StringEntity entity = new StringEntity(encrypt);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();

            // The timeout is 90000 milliseconds, that is 90 seconds.
            client.setTimeout(90000);

            String.valueOf(data);
            client.post(getContext(),serverUrl,entity,"text/plain",new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    // The response may arrive after the fragment has left its activity, when
                    // getString and getActivity would fail, so the result is dropped.
                    if (!isAdded()) return;

                    try {
                        // The body is read as UTF-8 text and parsed as JSON as it stands; only the
                        // request is encrypted.
                        String deCryptData = new String(response,"UTF-8");
                        JSONObject jobj = new JSONObject(deCryptData);

                        // A missing ResponseCode becomes 0, which matches no listed code and falls
                        // to the generic branch.
                        int responseCode = jobj.optInt("ResponseCode",0);
                        String message = jobj.optString("ResponseMsg","");

                        // 200 is success, and 1000 to 1006 each map to a fixed message, with 1001
                        // and 1004 sharing the invalid member code text.
                        if(responseCode == 200){
                            Toast tmsg = Toast.makeText(getContext(),R.string.transfer_success, Toast.LENGTH_SHORT);
                            tmsg.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER,0,0);
                            tmsg.show();
                            back();
                        }else if(responseCode == 1000){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_cannot_use_same_member_code));
                        }else if(responseCode == 1001){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_invalid_member_code));
                        }else if(responseCode == 1002){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                        }else if(responseCode == 1003){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_wallet_cash_not_enough));
                        }else if(responseCode == 1004){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_invalid_member_code));
                        }else if(responseCode == 1005){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_wrong_password));
                        }else if(responseCode == 1006){
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_user_not_join));
                        }else{
                            // optString gives the text "null" for a JSON null, so that is treated
                            // like an empty message. For example, code 1500 with no message shows
                            // the error label, then "1500: ", then the generic alert text.
                            if(message == null || message.isEmpty() || message.equals("null")){
                                AppUtils.showAlert(getActivity(),
                                        getString(R.string.alert),
                                        getString(R.string.error)+String.valueOf(responseCode) +": "+getString(R.string.alert_error));
                            }else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                            }
                        }


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_error));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (!isAdded()) return;

                    // 408 gets the timeout text; any other status is shown with its code, in the
                    // same form as an unknown response code.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(),
                                            getString(R.string.alert),
                                            getString(R.string.error_timeout));
                    }else{
                        AppUtils.showAlert(getActivity(),
                                            getString(R.string.alert),
                                            getString(R.string.error)+String.valueOf(statusCode) +": "+getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so the loading dialog is closed
                    // here for either outcome.
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e1) {
            e1.printStackTrace();
            // The loading dialog was shown before the JSON was built, so it must be closed here
            // too.
            loadingDialog.dismiss();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public final void showConfirmDialog(final String memberId, final String amount){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());

        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_alert_dialog_password,null);

        TextView tvAskTransfer = promptsView.findViewById(R.id.tv_ask_transfer);
        final EditText etPassword= promptsView.findViewById(R.id.et_password);

        // Fills the two placeholders in the confirmation text; for example, an amount of "25"
        // appears as "RM 25".
        tvAskTransfer.setText(getString(R.string.wallet_trasnfer_content).replace("[ToMemberCode]",memberId).replace("[Amount]","RM " +amount));

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(getString(R.string.label_password2));
        alertDialogBuilder.setNegativeButton(R.string.cancel,null);
        // Both buttons get null listeners here and real ones after show. A button set through the
        // builder closes the dialog on any tap, while a listener set on the button itself keeps it
        // open when validation fails. getButton returns null before show, so this order is
        // required.
        alertDialogBuilder.setPositiveButton(R.string.submit,null);

        final android.app.AlertDialog alertDialog = alertDialogBuilder.show();

        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String password = etPassword.getText().toString();

                // An empty password and one shorter than six characters get different errors. For
                // example, five characters shows the six-digit message, while six or more closes
                // the dialog and starts doTransfer.
                if(password.length() == 0){
                    etPassword.setError(getString(R.string.error_pls_fill_password));
                    return;
                }else if (password.length() < 6){
                    etPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
                    return;
                }else{
                    alertDialog.dismiss();
                    TransferFragment.this.doTransfer(password);
                }
            }
        });

    }

}
