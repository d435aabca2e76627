/*
 * Shows a chat thread, mixing text and image messages with date separator rows and a loading row.
 * getItemViewType picks the row kind from each item: null is the loading row, content type -1 a
 * separator, and types 0 and 1 text and image, split by whether the sender id equals the member id
 * given to the constructor. Newer messages are appended with addMessage and older pages prepended
 * with prependMessages, and both then rescan the whole list with insertDateSeparators. The view
 * holders are inner classes and read the member id and avatar URL from the enclosing adapter.
 */
package app.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatMessage;
import app.util.AppUtils;

import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.WebViewActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_LOADING is also the fallback for any item not recognised.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_MESSAGE_TEXT_SELF = 1;
    private static final int TYPE_MESSAGE_TEXT_SIDE =2;
    private static final int TYPE_MESSAGE_IMAGE_SELF = 3;
    private static final int TYPE_MESSAGE_IMAGE_SIDE = 4;
    private static final int TYPE_MESSAGE_DATE_SEPARATOR = 5;





    /**
     * Compared with each message's sender id to pick the self or side layout; the same test
     * decides whether the avatar is loaded.
     */
    public int currentUserId = 0;
    /**
     * Avatar of the current member; a null or empty value makes the holders load the bundled logo
     * instead.
     */
    public String avatarUrl = "";

    /**
     * Holds messages, null for the loading row, and separator entries with content type -1;
     * positions in this list are the adapter positions.
     */
    public ArrayList<ChatMessage> items = new ArrayList<>();

    public ArrayList<ChatMessage> getItems() {
        return items;
    }

    public ChatAdapter(int memberId ,  String avatar) {
        this.currentUserId = memberId;
        this.avatarUrl = avatar;
    }

    /**
     * Static accessors that the inner view holders use to read the enclosing adapter's fields.
     */
    public static int getCurrentUserId(ChatAdapter adapter) {
        return adapter.currentUserId;
    }

    public static String getAvatarUrl(ChatAdapter adapter) {
        return adapter.avatarUrl;
    }

    /**
     * Puts a null item at position 0, which getItemViewType maps to the loading row.
     */
    public void showLoading() {
        items.add(0, null);
        notifyItemRangeInserted(0, 1);
    }

    /**
     * Removes whatever sits at position 0, so it must run while the loading row is still first,
     * before prependMessages puts older messages in front of it; on an empty list it throws.
     */
    public void removeLoading() {
        items.remove(0);
        notifyItemRemoved(0);
    }

    /**
     * Inserts older messages at the top in the given order, then rescans the whole list so
     * separators can appear inside the new block and where it meets the previous first message.
     */
    public void prependMessages(ArrayList<ChatMessage> newMessages) {
        items.addAll(0, newMessages);
        notifyItemRangeInserted(0, newMessages.size());
        insertDateSeparators();
    }

    /**
     * Appends at the bottom; the rescan only adds a separator at the end, since day changes
     * already split by a separator are no longer adjacent pairs.
     */
    public void addMessage(ChatMessage newMessage) {
        items.add(newMessage);
        notifyItemInserted(items.size() - 1);
        insertDateSeparators();
    }

    // Inserts a date row between adjacent messages sent on different days.
    public final void insertDateSeparators() {
        // The bound re-reads items.size() each pass because inserts grow the list. After an insert
        // at i, the next pass pairs the separator with the message and skips it, so repeated runs
        // never add a second separator for the same day change.
        for (int i = 1; i < items.size(); i++) {
            ChatMessage prevMessage = items.get(i - 1);
            ChatMessage currentMessage = items.get(i);
            // Skips the loading row, existing separators and messages without a date.
            if (prevMessage != null && currentMessage != null &&
                    prevMessage.getContentType() != -1 && currentMessage.getContentType() != -1 &&
                    prevMessage.getCreateDate() != null && currentMessage.getCreateDate() != null) {
                // The first ten characters are compared as the day part (indices 0 to 9 of a
                // yyyy-MM-dd prefix); a date shorter than ten characters would throw.
                String prevDate = prevMessage.getCreateDate().substring(0,10);
                String currentDate = currentMessage.getCreateDate().substring(0,10);
                if (!prevDate.equals(currentDate)) {
                    ChatMessage dateSeparator = new ChatMessage();
                    dateSeparator.setContentType(-1);
                    // The full timestamp must match the input pattern given to reformatDate, and
                    // the label is built from the later message's date.
                    String displayDate = AppUtils.reformatDate(currentMessage.getCreateDate(),"yyyy-MM-dd hh:mm:ss a","yyyy MMM dd");
                    dateSeparator.setDisplayDate(displayDate);
                    // Inserting at i puts the separator just before the first message of the new
                    // day.
                    items.add(i, dateSeparator);
                    notifyItemInserted(i);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type maps to one layout and one holder; the self and side layouts share the text or
        // image holder class.
        switch (viewType) {
            case TYPE_MESSAGE_TEXT_SELF:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_self, parent, false);
                return new TextMessageViewHolder(view);

            case TYPE_MESSAGE_TEXT_SIDE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_side, parent, false);
                return new TextMessageViewHolder(view);

            case TYPE_MESSAGE_IMAGE_SELF:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_self, parent, false);
                return new ImageMessageViewHolder(view);

            case TYPE_MESSAGE_IMAGE_SIDE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_side, parent, false);
                return new ImageMessageViewHolder(view);

            case TYPE_MESSAGE_DATE_SEPARATOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_date, parent, false);
                return new DateSeparatorViewHolder(view);

            case TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_loading, parent, false);
                return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows are left as inflated; null items only ever reach that holder.
        ChatMessage chatMessage = items.get(position);
        if (holder instanceof TextMessageViewHolder) {
            TextMessageViewHolder.bind((TextMessageViewHolder) holder, chatMessage);
        } else if (holder instanceof ImageMessageViewHolder) {
            ImageMessageViewHolder.bind((ImageMessageViewHolder) holder, chatMessage);
        } else if (holder instanceof DateSeparatorViewHolder) {
            DateSeparatorViewHolder.bind((DateSeparatorViewHolder) holder, chatMessage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Content types other than -1, 0 and 1 fall through to TYPE_LOADING, as does a null item.
        ChatMessage message = items.get(position);
        if (message != null) {
            if (message.getContentType() == -1) {
                return TYPE_MESSAGE_DATE_SEPARATOR;
            } else if (currentUserId == message.getSenderMemberId()) {
                if (message.getContentType() == 0) {
                    return TYPE_MESSAGE_TEXT_SELF;
                } else if (message.getContentType() == 1) {
                    return TYPE_MESSAGE_IMAGE_SELF;
                }
            } else {
                if (message.getContentType() == 0) {
                    return TYPE_MESSAGE_TEXT_SIDE;
                } else if (message.getContentType() == 1) {
                    return TYPE_MESSAGE_IMAGE_SIDE;
                }
            }
        }
        return TYPE_LOADING;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateSeparatorViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }

        public static void bind(DateSeparatorViewHolder holder, ChatMessage message) {
            holder.bindDate(message);
        }

        /**
         * Shows the label that insertDateSeparators stored on the separator item.
         */
        public final void bindDate(ChatMessage message) {
            dateText.setText(message.getDisplayDate());
        }
    }

    /**
     * Keeps URLSpan's link behaviour but draws the link text without an underline.
     */
    public class NoUnderlineUrlSpan extends URLSpan {

        public NoUnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            // The super call applies the usual link colour before the underline is turned off.
            super.updateDrawState(drawState);
            drawState.setUnderlineText(false);
        }
    }

    public class TextMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;
        public TextView timeText;
        public ProgressBar progressBar;
        public ImageView failIcon;
        public ImageView profileImage;

        public TextMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tv_msg);
            timeText = itemView.findViewById(R.id.tv_time);
            // findViewById returns null when a layout has no such view, and bindMessage checks
            // both of these for null.
            progressBar = itemView.findViewById(R.id.progress_bar);
            failIcon = itemView.findViewById(R.id.img_fail);
            profileImage = itemView.findViewById(R.id.img_profile);
        }

        public static void bind(TextMessageViewHolder holder, ChatMessage message) {
            holder.bindMessage(message);
        }

        /**
         * Fills the bubble, then rewrites URL spans, then sets time and send status. The avatar is
         * loaded only when the sender is the current member, from the stored URL with the logo as
         * placeholder and error image, or from the logo itself when the URL is null or empty.
         */
        public final void bindMessage(ChatMessage message) {
            if (message.getSenderMemberId() == getCurrentUserId(ChatAdapter.this)) {
                if (getAvatarUrl(ChatAdapter.this) != null && !getAvatarUrl(ChatAdapter.this).isEmpty()) {
                    // The transform chain center-crops, rounds the corners by one pixel, then
                    // crops to a circle.
                    Glide.with(itemView)
                            .load(getAvatarUrl(ChatAdapter.this))
                            .error(R.drawable.viplogo)
                            .placeholder(R.drawable.viplogo)
                            .apply(new RequestOptions().transform(
                                    new CenterCrop(),
                                    new RoundedCorners(1),
                                    new CircleCrop()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                }else {
                    Glide.with(itemView)
                            .load(R.drawable.viplogo)
                            .apply(new RequestOptions().transform(
                                    new CenterCrop(),
                                    new RoundedCorners(1),
                                    new CircleCrop()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                }
            }
            // getMessage must be non-null, since contains is called on it; text with a [help]
            // marker goes through showHelpLinks.
            String content = message.getMessage();
            if (content.contains("[help]")) {
                showHelpLinks(content);
            } else {
                messageText.setText(message.getMessage());
            }

            // Reads back whatever was just set and swaps each URLSpan for a NoUnderlineUrlSpan
            // over the same range; the help ClickableSpans are kept, because only URLSpan is
            // queried.
            CharSequence text = messageText.getText();
            Spannable spannable = new SpannableString(text);
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan urlSpan : spans) {
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                spannable.removeSpan(urlSpan);
                spannable.setSpan(new NoUnderlineUrlSpan(urlSpan.getURL()), start, end, 0);
            }
            messageText.setText(spannable);

            // The display date is shown as the bubble time, and the progress bar is always hidden
            // here.
            timeText.setText(message.getDisplayDate());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (failIcon != null) {
                // The fail icon shows only for SendStatus.Fail and is hidden otherwise, so a
                // reused holder never keeps an earlier message's icon.
                if (message.getSendStatus() == ChatMessage.SendStatus.Fail) {
                    failIcon.setVisibility(View.VISIBLE);
                } else {
                    failIcon.setVisibility(View.GONE);
                }
            }

        }

        // Replaces every "[help]" marker with the localized label and makes it a clickable link.
        public final void showHelpLinks(String content) {
            // Start offset of each replaced marker in the final string.
            ArrayList<Integer> links = new ArrayList<>();
            String helpLabel = itemView.getContext().getString(R.string.help);
            int linkLength = helpLabel.length();
            // Markers are replaced left to right, so each recorded offset already counts earlier
            // replacements, and later ones land to its right. With a four-character label, a
            // [help] b [help] gives offsets 2 and 9, so the spans cover 2 to 6 and 9 to 13.
            while (content.contains("[help]")) {
                int index = content.indexOf("[help]");
                // replaceFirst takes a regex, so the brackets are escaped.
                content = content.replaceFirst("\\[help\\]", helpLabel);
                links.add(index);
            }

            if (links.size() > 0) {
                Spannable spannable = new SpannableStringBuilder(content);
                for (int i = 0; i < links.size(); i++) {
                    // Each link opens WebViewActivity with the extra URL set to the integer 1, and
                    // the span is drawn blue and underlined.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                            intent.putExtra("URL", 1);
                            itemView.getContext().startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint drawState) {
                            super.updateDrawState(drawState);
                            drawState.setColor(Color.BLUE);
                            drawState.setUnderlineText(true);
                        }
                    };
                    spannable.setSpan(
                            clickableSpan,
                            links.get(i),
                            links.get(i) + linkLength,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                // LinkMovementMethod is what lets the ClickableSpans receive taps.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setText(spannable);
            }
        }
    }

    public class ImageMessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView timeText;
        public ProgressBar progressBar;
        public ImageView failIcon;
        public ImageView profileImage;
        public View itemView;

        public ImageMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            timeText = itemView.findViewById(R.id.tv_time);
            progressBar = itemView.findViewById(R.id.progress_bar);
            failIcon = itemView.findViewById(R.id.img_fail);
            profileImage = itemView.findViewById(R.id.img_profile);
            itemView.getContext();
            this.itemView = itemView;
        }

        public static void bind(ImageMessageViewHolder holder, ChatMessage message) {
            holder.bindMessage(message);
        }

        /**
         * Loads the avatar the same way as text messages, then the picture, then time and send
         * status.
         */
        public final void bindMessage(ChatMessage message) {
            if (message.getSenderMemberId() == getCurrentUserId(ChatAdapter.this)) {
                if (getAvatarUrl(ChatAdapter.this) != null && !getAvatarUrl(ChatAdapter.this).isEmpty()) {
                    Glide.with(itemView)
                            .load(getAvatarUrl(ChatAdapter.this))
                            .error(R.drawable.viplogo)
                            .placeholder(R.drawable.viplogo)
                            .apply(new RequestOptions().transform(
                                    new CenterCrop(),
                                    new RoundedCorners(1),
                                    new CircleCrop()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                }else {
                    Glide.with(itemView)
                            .load(R.drawable.viplogo)
                            .apply(new RequestOptions().transform(
                                    new CenterCrop(),
                                    new RoundedCorners(1),
                                    new CircleCrop()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                }
            }
            // A local bitmap, when present, is shown first.
            if (message.getImage() != null) {
                Glide.with(itemView)
                        .load(message.getImage())
                        .error(R.drawable.ic_broken_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            }
            // A non-empty imageUrl is appended to the media base and loaded into the same
            // ImageView. Glide's newer request replaces the local one, and the local bitmap serves
            // as the placeholder while the remote copy loads.
            if (message.getImageUrl() != null && !message.getImageUrl().isEmpty()) {
                String url = "https://cdn.example/cdnimg/media" + message.getImageUrl();
                if (message.getImage() != null) {
                    BitmapDrawable drawable = new BitmapDrawable(message.getImage());
                    Glide.with(itemView)
                            .load(url)
                            .placeholder(drawable)
                            .error(R.drawable.ic_broken_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                } else {
                    Glide.with(itemView)
                            .load(url)
                            .error(R.drawable.ic_broken_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                }
            }

            // Progress bar and fail icon follow the same rules as for text messages.
            timeText.setText(message.getDisplayDate());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (failIcon != null) {
                if (message.getSendStatus() == ChatMessage.SendStatus.Fail) {
                    failIcon.setVisibility(View.VISIBLE);
                } else {
                    failIcon.setVisibility(View.GONE);
                }
            }
        }
    }

}
