/*
 * Shows each ConfigPair as one page of a ViewPager. instantiateItem inflates a payment card,
 * styles it from the pair and wires its go button, and destroyItem removes it again. The inflated
 * view itself is the page key, so isViewFromObject compares by identity. A tap on the go button
 * passes the amount field and the pair to the OnPayClickListener set through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalvolio.joker.R;

import app.model.ConfigPair;
import app.util.AppUtils;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class BankCardPagerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public List<ConfigPair> items = new ArrayList<>();
    public OnPayClickListener listener;

    /**
     * Keeps the caller's list itself in place of the empty default, so getCount reads that list.
     */
    public BankCardPagerAdapter(Context context, List<ConfigPair> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_bank_payment_card, container, false);

        // The view is inflated detached and then added by hand, because a PagerAdapter must attach
        // the page to the container itself before returning it.
        container.addView(view);

        CardView cardView = view.findViewById(R.id.cv);
        ImageView image = view.findViewById(R.id.img);
        TextView bankName = view.findViewById(R.id.tv_bank_name);
        final EditText amountInput = view.findViewById(R.id.et_amount);
        ImageView goButton = view.findViewById(R.id.img_go);

        AppUtils.limitDecimalInput(amountInput);

        ConfigPair pair = items.get(position);

        // Only the first matching branch applies: a non-empty colorHex is loaded as an image; else
        // a non-zero config maxAmount is used as the background resource; else a non-empty bankUrl
        // is shown as text with sortOrder as the card color; else the config's methodName and
        // feeRate are used.
        if (pair.info.colorHex != null && !pair.info.colorHex.equals("")) {
            Glide.with(view)
                    .load(pair.info.colorHex)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        } else if (pair.config != null && pair.config.maxAmount != 0) {
            cardView.setBackgroundResource(pair.config.getMaxAmount());
        } else if (!pair.info.bankUrl.equals("")) {
            bankName.setText(pair.info.bankUrl);
            cardView.setCardBackgroundColor(pair.info.sortOrder);
        } else {
            bankName.setText(pair.config.methodName);

            cardView.setCardBackgroundColor(pair.config.feeRate);

        }

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field itself is passed, so the listener reads whatever amount is typed when
                // the button is tapped.
                listener.onPayClick(amountInput, pair);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    public interface OnPayClickListener {
        void onPayClick(EditText amount, ConfigPair pair);
    }
}
