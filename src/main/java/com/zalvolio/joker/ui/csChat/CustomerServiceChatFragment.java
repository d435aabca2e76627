/*
 * Runs a customer-service chat screen: it shows the conversation in a bottom-anchored
 * RecyclerView, loads history a page at a time, sends text and images, receives new messages by
 * broadcast, and lets the user rate the service. History is read from the local ChatServiceDb
 * first, and the server is asked only when the local page is shorter than pageSize; fetched rows
 * are saved back locally. Sending adds a bubble in Sending state at once, finds it again by its
 * send time when the reply arrives, and marks it Done with the server id or Fail. Every request
 * carries a SHA-256 hash of concatenated fields keyed with the user's secret key, is AES-encrypted
 * to Base64 and is posted with a 90-second timeout. The shared state is chatRoomId, which server
 * replies can replace; the loading flag, which gates the scroll listener; and the resumed flag,
 * which decides whether an incoming message clears the notification.
 */
package com.zalvolio.joker.ui.csChat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.receiver.MyBroadcastReceiver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.ChatAdapter;
import app.chat.store.ChatServiceDb;
import app.model.ChatMessage;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.KeyboardUtil;
import app.report.vm.ChatViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound by ButterKnife in onCreateView, and the repository, profile, adapter and
 * receiver are set up in onViewCreated, so every handler here assumes both have already run.
 */
public class CustomerServiceChatFragment extends Fragment {

    /**
     * Takes no arguments, because the user, room id and history are all read from preferences and
     * the local store once the view exists.
     */
    public static CustomerServiceChatFragment newInstance() {
        return new CustomerServiceChatFragment();
    }

    /**
     * Filled by ButterKnife.bind in onCreateView and released by the unbinder in onDestroy; they
     * are null outside that span.
     */
    @BindView(R.id.rcv)
    RecyclerView rcv;
    @BindView(R.id.field)
    EditText etField;

    /**
     * The review panel and the mask are shown together by the report link, and hidden together by
     * closeReview or by a feedback reply with code 200.
     */
    @BindView(R.id.rl_cs_review)
    RelativeLayout rlCsReview;
    @BindView(R.id.rating)
    RatingBar rbRating;
    @BindView(R.id.et_review)
    EditText etReview;
    @BindView(R.id.ll_mask)
    LinearLayout llMask;
    @BindView(R.id.btn_review)
    Button btnReview;
    @BindView(R.id.img_close_review)
    ImageView imgReviewClose;

    Unbinder unbinder;
    /**
     * Holds the unread count and the review close flag; it is created near the end of
     * onViewCreated, after the first loadMessages call has started.
     */
    private AppPrefs chatBadgeManager;
    /**
     * Starts at 0, is replaced by the stored room for this user in onViewCreated, and later by any
     * room id a server reply returns; it is sent in every request and is part of every hash.
     */
    private int chatRoomId = 0;
    private ChatAdapter messageAdapter;
    private ChatServiceDb chatRepository;
    private Member userSession;
    private NotificationManager notificationManager;
    /**
     * Size of one history page, used both for the local query and as the count sent to the server;
     * a local page shorter than this triggers a fetch, for example 12 local rows against 30.
     */
    private int pageSize = 30;
    /**
     * Kept so updateMessages can remove the listener once the server has no older messages.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * True while a page load is running; the scroll listener checks it so only one page load is
     * queued at a time, and updateMessages or an empty failed fetch sets it back to false.
     */
    private boolean loading = false;
    /**
     * True only between onResume and onPause; the receiver reads it to clear the notification only
     * while the screen is in front.
     */
    private boolean resumed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are unbound here, after the view has been destroyed.
        unbinder.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(this.messageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before dismissNotification so a broadcast arriving from now on also clears the
        // notification.
        resumed = true;
        // Every return to the screen cancels the chat notification and resets the unread badge.
        dismissNotification();
    }

    @OnClick(R.id.img_close_review)
    public void closeReview(){
        // Hides the panel and mask and resets the rating to 0 and the text to empty, so the next
        // opening starts blank; a successful submit does the same reset.
        rlCsReview.setVisibility(View.GONE);
        llMask.setVisibility(View.GONE);
        chatBadgeManager.setClose(false);
        rbRating.setRating(0);
        etReview.setText("");
    }

    private void setChatRoomId(int id) {
        // The id is also saved per user id, so the next onViewCreated reads this room back through
        // getRoomId.
        this.chatRoomId = id;
        chatRepository.saveRoom(id, userSession.getId());
    }

    @OnClick(R.id.img_album)
    public void openGalleyChooseImage() {
        // Both storage permissions must be granted; if either is denied, request code 2001 asks
        // for both, and onRequestPermissionsResult calls this method again once all are granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2001);
        } else {
            // The picked image returns to onActivityResult with request code 1000, where its Uri
            // is turned into a file path.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1000);
        }
    }

    @OnClick(R.id.btn_send_msg)
    public void sendMsg() {
        String msg = etField.getText().toString();
        // The field is cleared before the check, so an empty entry simply leaves it empty and
        // sends nothing.
        etField.setText("");
        if (msg != null && !msg.isEmpty()) {
            sendText(msg);
        }
    }

    @OnClick(R.id.btn_review)
    public void submitReview() {
        String review = etReview.getText().toString();
        // The rating comes from a five-star bar, with 0 meaning no stars chosen; the panel closes
        // only when the server replies with code 200.
        sendFeedback(rbRating.getRating(), review);
    }

    private void dismissNotification() {
        // Id 1000 is the notification id cancelled here; the unread count is reset and the host
        // activity, which must be MainActivity2, hides the badge.
        notificationManager.cancel(1000);
        chatBadgeManager.setChatUnreadCount(0);
        ((MainActivity2)getActivity()).setCsBadge(false);
    }

    @OnClick(R.id.img_camera)
    public void takePhoto() {
        // The camera needs all three permissions; if any is denied, request code 2000 asks for all
        // of them and the permission callback calls takePhoto again once they are granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
        } else {
            Date timeInTime = Calendar.getInstance().getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is kept in a field because the photo arrives in onActivityResult, which
            // rebuilds the same path from it; the pattern gives a 14-digit timestamp.
            photoFileName = "MyReceipt_" + simpleDateFormat.format(timeInTime) + ".jpg";
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = new File(Environment.getExternalStorageDirectory(), photoFileName);
            // The camera app writes the full-size photo to this file through a FileProvider Uri
            // whose authority is the package name plus ".provider", so a matching provider must be
            // declared.
            intent.putExtra("output", FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file));
            startActivityForResult(intent, 1001);
        }
    }

    // 加載更多聊天記錄
    private void loadOlderMessages() {
        // Zero asks for the newest page; otherwise the id of the item at index 0, the oldest one
        // shown, is the cursor for the next older page.
        int lastChatId = 0;
        if (messageAdapter.getItems().size() > 0) {
            // A null at index 0 stops here and no page is loaded.
            if (messageAdapter.getItems().get(0) == null) return;
            lastChatId = messageAdapter.getItems().get(0).getId();
        }
        loadMessages(lastChatId);
    }

    // 移除監聽
    private void removeScrollListener() {
        rcv.removeOnScrollListener(scrollListener);
    }

    // 監聽向上滾動
    private void addScrollListener() {
        // The listener reuses the layout manager set in onViewCreated, so it must be added after
        // rcv has one.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rcv.getLayoutManager();
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load starts only when the first item is visible, the list can still scroll
                // downward (so it is longer than the screen), and no load is running; for example,
                // five messages that fit on screen never trigger one.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.canScrollVertically(1) && !loading) {
                    // Set before posting so later onScrolled calls in the same gesture do not
                    // queue a second load.
                    loading = true;
                    Handler handler = new Handler();
                    // Posting runs the load after the scroll callback has returned, rather than
                    // changing the adapter from inside it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadOlderMessages();
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        };
        rcv.addOnScrollListener(scrollListener);
    }

    private void handleChatMessage(Intent intent) {
        // Broadcasts without a "chatMessage" extra give null and are ignored.
        ChatMessage message = intent.getParcelableExtra("chatMessage");
        if (message != null) {
            messageAdapter.addMessage(message);
            // Each accepted message is appended at the end and the list jumps to it.
            if (messageAdapter.getItemCount() > 0)
                rcv.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private MyBroadcastReceiver messageReceiver = new MyBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches call handleChatMessage, so the "action" extra does not change how a
            // broadcast is handled.
            if (intent.hasExtra("action")) {
                handleChatMessage(intent);
            } else {
                handleChatMessage(intent);
            }
            // A message arriving while paused leaves the notification and badge in place until
            // onResume.
            if (resumed) {
                dismissNotification();
            }
        }
    };

    public String photoFileName = "";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_service_chat, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The rating bar is limited to five stars, so sendFeedback receives a value from 0 to 5.
        rbRating.setNumStars(5);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The profile must be loaded before the adapter, which needs the user's id and image to
        // tell own messages from service messages.
        UserPrefs userPrefs = new UserPrefs(getContext());
        chatRepository = new ChatServiceDb(getActivity());
        userSession = userPrefs.loadProfile();
        messageAdapter = new ChatAdapter(userSession.getId(), userSession.getImageUrl());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end anchors the last, newest item at the bottom, as a chat list needs.
        layoutManager.setStackFromEnd(true);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(layoutManager);
        rcv.setAdapter(messageAdapter);
        // The receiver is registered here and unregistered in onDestroyView(). On API 33+ it is marked not
        // exported, so only this app's broadcasts reach it.
        IntentFilter messageFilter = new IntentFilter("com.example.normal.receiver");
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(this.messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(this.messageReceiver, messageFilter);
        }
        // The room id is read before the first load, because both the local query and the server
        // request use it.
        chatRoomId = chatRepository.getRoomId(userSession.getId());
        // Zero asks for the newest page; the scroll listener is added only after this first load
        // has started.
        loadMessages(0);
        addScrollListener();
        // Both managers are set here, before onResume runs dismissNotification, which uses them.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        chatBadgeManager = new AppPrefs(getContext());

        TextView tvBtnReport = (TextView) view.findViewById(R.id.tv_btn_report);
        SpannableString content = new SpannableString(tvBtnReport.getText().toString());
        // The underline spans the whole label; tapping the label opens the review panel over the
        // mask.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvBtnReport.setText(content);
        tvBtnReport.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                rlCsReview.setVisibility(View.VISIBLE);
                llMask.setVisibility(View.VISIBLE);
            }
        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider(this) scopes the ChatViewModel to this fragment.
        ChatViewModel viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures fall through, and nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The gallery Uri is resolved to a file path through the MediaStore DATA column,
                // because sendImage works on paths.
                Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                // With no rows, picturePath stays null and no image is sent.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
                if (picturePath != null) sendImage(picturePath);
            } else if (requestCode == 1001) {
                // The path is rebuilt from photoFileName in the external storage root, the same
                // place takePhoto pointed the camera at.
                File file = new File(Environment.getExternalStorageDirectory(), photoFileName);
                sendImage(file.getPath());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2000 belongs to the camera and 2001 to the gallery; other codes are ignored.
        if (requestCode == 2000 || requestCode == 2001) {
            boolean isGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) { //點擊"永不再詢問"
                        // When the system will not ask again, a dialog that leads to the app
                        // settings is shown instead, and return stops checking the remaining
                        // results.
                        showPermissionDialog(getString(R.string.permission_need_camera));
                        return;
                    }
                }
            }
            // Only a full grant retries the action; a denial that can still be asked again ends
            // silently, for example camera granted but storage denied.
            if (isGranted) {
                if (requestCode == 2000) {
                    takePhoto();
                } else if (requestCode == 2001) {
                    openGalleyChooseImage();

                }
            }
        }
    }

    /**
     * The positive button opens this app's details page in system settings, where permissions can
     * be granted by hand.
     */
    private void showPermissionDialog(String message) {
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getContext().getPackageName());
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * fetchChatList reports through one of these; onFetched may receive an empty list, for
     * instance when the server answers 404 or sends no data.
     */
    public interface MessagesCallback {
        void onFetched(ArrayList<ChatMessage> items);

        void onFetchFailed();
    }

    private void loadMessages(int lastChatId) {
        // Marks a load as running and shows the loading row before anything is queried.
        loading = true;
        messageAdapter.showLoading();
        ArrayList<ChatMessage> items = new ArrayList();
        // The local store is asked first for up to pageSize messages of this room, counted from
        // the given cursor.
        ArrayList<ChatMessage> messages = chatRepository.getMessages(chatRoomId, lastChatId, pageSize);
        if (messages.size() > 0) {
            // With local rows, the cursor moves to the id of the first local row, so a server
            // fetch continues from there and not from the old cursor; for example, cursor 0 and 12
            // rows starting at id 50 fetch with lastChatId 50.
            lastChatId = messages.get(0).getId();
        }
        items.addAll(messages);
        // A full local page needs no network; a short one asks the server for up to pageSize more.
        if (messages.size() < pageSize) {
            fetchChatList(lastChatId, new MessagesCallback() {
                @Override
                public void onFetched(ArrayList<ChatMessage> fetchMessages) {
                    // Fetched rows go in front of the local rows and are saved, so the next load
                    // of this range is served locally.
                    items.addAll(0, fetchMessages);
                    chatRepository.saveMessages(fetchMessages);
                    updateMessages(items);
                }

                @Override
                public void onFetchFailed() {
                    // With no local rows, the loading row is removed and the flag cleared without
                    // touching the list; otherwise the local rows are still shown.
                    if (items.isEmpty()) {
                        messageAdapter.removeLoading();
                        loading = false;
                        return;
                    }
                    updateMessages(items);
                }
            });
        } else {
            updateMessages(items);
        }
    }

    /**
     * This is the exit of loadMessages, except when a fetch fails with no rows. It clears the
     * loading flag so the scroll listener can fire again.
     */
    private void updateMessages(ArrayList<ChatMessage> items) {
        messageAdapter.removeLoading();
        if (loading) loading = false;

        // An empty page after items are already shown means there is no older history, so the user
        // is told and the scroll listener is removed; on an empty first load, no toast appears and
        // the listener stays.
        if (messageAdapter.getItems().size() > 0 && items.size() == 0) {
            Toast toast = Toast.makeText(getContext(), R.string.no_more_msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            removeScrollListener();
        }

        if (items.size() > 0) {
            // Prepending places the older page above the current items, keeping the list ordered
            // with the oldest first.
            messageAdapter.prependMessages(items);
        }
    }

    public void sendFeedback(float rate, String review) {
        try {
            final ProgressDialog loadingDialog = AppUtils.createLoadingDialog(getActivity());
            loadingDialog.show();
            String url = ApiConfig.baseUrl + "/Message/Service/Feedback";
            // A literal "null" string is treated like a missing review and sent as an empty
            // comment.
            if (review == null || review.isEmpty() || review.equals("null")) {
                review = "";
            }
            JSONObject json = new JSONObject();
            json.put("memberId", userSession.getId());
            json.put("rating", String.valueOf(rate));
            json.put("chatRoomId", chatRoomId);
            json.put("comment", review);
            // Hash input is memberId, rating, review and chatRoomId joined without separators;
            // member 7, rating 4.0, no review and room 12 give "74.012".
            String secureText = userSession.getId() + String.valueOf(rate) + review + String.valueOf(chatRoomId);
            String hash = AppUtils.sha256Concat(secureText, userSession.getSecretKey());
            json.put("hash", hash);
            // The whole JSON, hash included, is encrypted and sent as the plain-text body.
            String encryptData = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_PASSPHRASE");
            StringEntity entity = new StringEntity(encryptData);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed here and again in onFinish, which runs after either
                    // success or failure.
                    loadingDialog.dismiss();
                    try {
                        String rawResponse = new String(responseBody, "UTF-8");
                        JSONObject json = new JSONObject(rawResponse);
                        int responseCode = json.optInt("ResponseCode", 0);
                        String responseMessage = json.optString("ResponseMsg", "");
                        // Code 200 closes and resets the panel in the same way closeReview does;
                        // any other code leaves it open with the user's input.
                        if (responseCode == 200) {
                            rlCsReview.setVisibility(View.GONE);
                            llMask.setVisibility(View.GONE);
                            chatBadgeManager.setClose(false);
                            rbRating.setRating(0);
                            etReview.setText("");
                        } else {
                            // Without a usable server message, the alert shows the response code,
                            // for example code 500 joined to the generic error text.
                            if (responseMessage == null || responseMessage.isEmpty() || responseMessage.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMessage);
                            }
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network failures show only a generic alert; the panel and its input stay as
                    // they were.
                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException |
                UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the payload end here before any request is sent.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));

        }
    }

    public void fetchChatList(int lastChatId, final MessagesCallback callback) {
        try {
            String url = ApiConfig.baseUrl + "/Message/Service/ChatList";
            JSONObject json = new JSONObject();
            json.put("memberId", userSession.getId());
            json.put("chatRoomId", chatRoomId);
            json.put("lastChatId", lastChatId);
            json.put("count", pageSize);
            // Hash input is memberId, chatRoomId, lastChatId and pageSize joined without
            // separators; member 7, room 12, cursor 50 and page 30 give "7125030".
            String secureText = userSession.getId() + String.valueOf(chatRoomId) + String.valueOf(lastChatId) + String.valueOf(pageSize);
            String hash = AppUtils.sha256Concat(secureText, userSession.getSecretKey());
            json.put("hash", hash);
            String encryptData = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_PASSPHRASE");
            StringEntity entity = new StringEntity(encryptData);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String rawResponse = new String(responseBody, "UTF-8");
                        JSONObject json = new JSONObject(rawResponse);
                        int responseCode = json.optInt("ResponseCode", 0);
                        String responseMessage = json.optString("ResponseMsg");
                        ArrayList<ChatMessage> items = new ArrayList<>();
                        // Code 404 counts as success as well, and with no ResponseData array it
                        // yields an empty list.
                        if (responseCode == 200 || responseCode == 404) {
                            JSONArray array = json.optJSONArray("ResponseData");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    ChatMessage message = new ChatMessage();
                                    message.updateFromJson(array.getJSONObject(i));
                                    items.add(message);
                                }
                                // The room id of the first returned row replaces chatRoomId and is
                                // stored, so later requests use the server's room.
                                int id = items.get(0).getChatRoomId();
                                setChatRoomId(id);
                            }
                            callback.onFetched(items);
                        } else {
                            // Any other code shows the server message and reports failure, so
                            // loadMessages can still show its local rows.
                            AppUtils.showAlert(getContext(), "Alert", responseMessage);
                            callback.onFetchFailed();
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        callback.onFetchFailed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network failures report failure without an alert.
                    callback.onFetchFailed();
                }

            });
        } catch (NoSuchPaddingException | InvalidKeyException |
                UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void sendText(final String message) {
        try {
            // The send time identifies this bubble when the reply arrives, and it is also sent and
            // hashed, so one value links both sides.
            final long currentSentTime = (new Date()).getTime();
            KeyboardUtil.hideKeyboard(getActivity());
            ChatMessage mess = new ChatMessage();
            mess.setSenderMemberId(userSession.getId());
            mess.setReceiveMemberId(0);
            mess.setChatRoomType(ChatMessage.MessageType.ServiceMessage.getCode());
            mess.setChatRoomId(this.chatRoomId);
            mess.setMessage(message);
            // These local dates are shown until the reply; on success, the server's CreateDate
            // replaces the create date.
            mess.setCreateDate(AppUtils.formatDate(new Date(), "yyyy-MM-dd hh:mm:ss a"));
            mess.setDisplayDate(AppUtils.formatDate(new Date(), "hh:mm a"));
            mess.setSendStatus(ChatMessage.SendStatus.Sending);
            mess.setContentType(0); //0:文字訊息 1:圖片
            mess.setSentTime(currentSentTime);
            // The bubble is added and shown in Sending state before the request, so the user sees
            // it at once.
            messageAdapter.addMessage(mess);
            rcv.scrollToPosition(messageAdapter.getItemCount() - 1);
            String url = ApiConfig.baseUrl + "/Message/Service/Send";
            //set content
            JSONObject json = new JSONObject();
            json.put("platform", 1);
            json.put("memberId", userSession.getId());
            json.put("chatRoomId", this.chatRoomId);
            json.put("message", message);
            json.put("sentTime", mess.getSentTime());
            // Hash input is memberId, chatRoomId and sentTime joined; member 7, room 12 and send
            // time t give "712" followed by t.
            String hashString = String.valueOf(userSession.getId()) + String.valueOf(this.chatRoomId) + String.valueOf(mess.getSentTime());
            String hash = AppUtils.sha256Concat(hashString, userSession.getSecretKey());
            json.put("hash", hash);
            String encryptData = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_PASSPHRASE");
            StringEntity entity = new StringEntity(encryptData);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // If the bubble can no longer be found in Sending state, the reply is ignored.
                    int curPos = getCurrentPos();
                    if (curPos >= 0) {
                        try {
                            String rawResponse = new String(responseBody, "UTF-8");
                            JSONObject json = new JSONObject(rawResponse);
                            int responseCode = json.optInt("ResponseCode", 0);
                            if (responseCode == 201) {   //成功
                                // A 201 reply without ResponseData throws here, and the catch
                                // marks the bubble as Fail.
                                JSONObject data = json.getJSONObject("ResponseData");
                                int serverChatId = data.optInt("Id", 0);
                                int serverRoomId = data.optInt("ChatRoomId", 0);
                                // The reply's room id is stored, so a first message sent with room
                                // 0 fixes the room for later requests.
                                setChatRoomId(serverRoomId);
                                messageAdapter.getItems().get(curPos).setId(serverChatId);
                                messageAdapter.getItems().get(curPos).setCreateDate(data.optString("CreateDate"));
                                messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Done);
                                // Only confirmed messages, now carrying the server id, are saved
                                // to the local store.
                                chatRepository.saveMessage(messageAdapter.getItems().get(curPos));
                            } else {         //失敗處理
                                messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Fail);
                            }
                            // Redraws the one row whose id, date or status changed.
                            messageAdapter.notifyItemChanged(curPos);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            // A reply that cannot be decoded or parsed marks the bubble as Fail
                            // and shows a generic alert.
                            messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Fail);
                            AppUtils.showAlert(getContext(), "Alert", getString(R.string.alert_error));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // the failed message is looked up by its send time only
                    int curPos = -1;
                    // Searching from the end finds the newest unconfirmed bubble with this send
                    // time; confirmed ones have a non-zero id and are skipped.
                    for (int i = messageAdapter.getItems().size() - 1; i >= 0; i--) {
                        if (messageAdapter.getItems().get(i).getId() == 0 &&
                                messageAdapter.getItems().get(i).getSentTime() == currentSentTime) {
                            curPos = i;
                            break;
                        }
                    }
                    if (curPos >= 0) {
                        messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Fail);
                        messageAdapter.notifyItemChanged(curPos);
                    }
                    // Code 408 gets the timeout message; any other code is shown with its number,
                    // such as 500 joined to the generic error text.
                    if (statusCode == 408) {     //timeout
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {                      //other error
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                // Returns the index of the unconfirmed bubble still in Sending state with this
                // send time, or -1 when none matches.
                private int getCurrentPos() {
                    for (int i = messageAdapter.getItems().size() - 1; i >= 0; i--) {
                        if (messageAdapter.getItems().get(i).getId() == 0 &&
                                messageAdapter.getItems().get(i).getSendStatus() == ChatMessage.SendStatus.Sending &&
                                messageAdapter.getItems().get(i).getSentTime() == currentSentTime) {
                            return i;
                        }
                    }
                    return -1;
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException |
                UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            // Payload building errors show the security alert; the bubble added above keeps its
            // current status.
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void sendImage(String url) {
        final long currentSentTime = (new Date()).getTime();
        KeyboardUtil.hideKeyboard(getActivity());
        File file = new File(url);
        // The full-size bitmap is decoded only for the local bubble; the upload uses a separate
        // compressed file.
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());

        //image rotate
        try {
            ExifInterface exif = new ExifInterface(url);
            // EXIF values 3, 6 and 8 map to 180, 90 and 270 degrees; any other value leaves the
            // matrix as identity.
            int orientation = exif.getAttributeInt("Orientation", 0);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case 3:
                    matrix.postRotate(180);
                    break;
                case 6:
                    matrix.postRotate(90);
                    break;
                case 8:
                    matrix.postRotate(270);
                    break;
            }
            // With an identity matrix, this makes an unrotated copy; a failing EXIF read skips
            // rotation and keeps the decoded bitmap.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The compressed copy is made from the original file, so the rotation above affects only
        // what is shown locally.
        File newFile = AppUtils.compressImage(getContext(), file);
        ChatMessage mess = new ChatMessage();
        mess.setSenderMemberId(userSession.getId());
        mess.setReceiveMemberId(0);
        mess.setImage(bmp);
        mess.setContentType(1);
        mess.setChatRoomId(this.chatRoomId);
        mess.setCreateDate(AppUtils.formatDate(new Date(), "yyyy-MM-dd hh:mm:ss a"));
        mess.setDisplayDate(AppUtils.formatDate(new Date(), "hh:mm a"));
        mess.setSendStatus(ChatMessage.SendStatus.Sending);
        mess.setSentTime(currentSentTime);
        messageAdapter.addMessage(mess);
        // The new bubble's index is kept only for the error path, which marks it as Fail if the
        // request cannot be built.
        final int targetPos = messageAdapter.getItems().size() - 1;
        rcv.scrollToPosition(messageAdapter.getItemCount() - 1);
        try {
            url = ApiConfig.baseUrl + "/Message/Service/SendImage";
            //set content
            final RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            json.put("platform", 1);
            json.put("memberId", userSession.getId());
            json.put("chatRoomId", this.chatRoomId);
            json.put("sentTime", mess.getSentTime());
            // Same hash input as text messages: memberId, chatRoomId and sentTime joined without
            // separators.
            String hashString = String.valueOf(userSession.getId()) + String.valueOf(this.chatRoomId) + String.valueOf(mess.getSentTime());
            String hash = AppUtils.sha256Concat(hashString, userSession.getSecretKey());
            json.put("hash", hash);

            String encryptData = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_PASSPHRASE");

            // The image goes as a multipart file part, and the encrypted JSON travels in the
            // "hash" form field and not as the body.
            params.put("imageFile", newFile);
            params.put("hash", encryptData);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);

            // Passing RequestParams with a file makes the client send a multipart form post.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A reply for a bubble that is no longer in Sending state is ignored.
                    int curPos = getCurrentPos();
                    if (curPos >= 0) {
                        try {
                            String rawResponse = new String(responseBody, "UTF-8");
                            JSONObject json = new JSONObject(rawResponse);
                            int responseCode = json.optInt("ResponseCode", 0);
                            if (responseCode == 201) {   //成功
                                JSONObject data = json.getJSONObject("ResponseData");
                                int serverChatId = data.optInt("Id", 0);
                                int serverRoomId = data.optInt("ChatRoomId", 0);
                                setChatRoomId(serverRoomId);
                                messageAdapter.getItems().get(curPos).setId(serverChatId);
                                // On success, the server's image URL is stored with the id and
                                // date before the message is saved locally.
                                messageAdapter.getItems().get(curPos).setImageUrl(data.optString("ImgUrl"));
                                messageAdapter.getItems().get(curPos).setCreateDate(data.optString("CreateDate"));
                                messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Done);
                                chatRepository.saveMessage(messageAdapter.getItems().get(curPos));
                            } else {         //失敗處理
                                messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Fail);
                            }
                            messageAdapter.notifyItemChanged(curPos);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            AppUtils.showAlert(getContext(), "Alert", getString(R.string.alert_error));
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // the failed message is looked up by its send time only
                    int curPos = -1;
                    // Same lookup as for text: the newest bubble with id 0 and this send time is
                    // marked as Fail.
                    for (int i = messageAdapter.getItems().size() - 1; i >= 0; i--) {
                        if (messageAdapter.getItems().get(i).getId() == 0 &&
                                messageAdapter.getItems().get(i).getSentTime() == currentSentTime) {
                            curPos = i;
                            break;
                        }
                    }
                    if (curPos >= 0) {
                        messageAdapter.getItems().get(curPos).setSendStatus(ChatMessage.SendStatus.Fail);
                        messageAdapter.notifyItemChanged(curPos);
                    }
                    if (statusCode == 408) {     //timeout
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {                      //other error
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                // Same matching rule as for text messages: id 0, Sending status and this send
                // time, searched from the end.
                private int getCurrentPos() {
                    for (int i = messageAdapter.getItems().size() - 1; i >= 0; i--) {
                        if (messageAdapter.getItems().get(i).getId() == 0 &&
                                messageAdapter.getItems().get(i).getSendStatus() == ChatMessage.SendStatus.Sending &&
                                messageAdapter.getItems().get(i).getSentTime() == currentSentTime) {

                            return i;
                        }
                    }
                    return -1;
                }

            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException | FileNotFoundException e) {
            e.printStackTrace();

            // A missing compressed file or a payload error marks the bubble added above as Fail
            // and shows a generic alert.
            messageAdapter.getItems().get(targetPos).setSendStatus(ChatMessage.SendStatus.Fail);
            AppUtils.showAlert(getContext(), "Alert", getString(R.string.alert_error));

        }
    }

}
