/*
 * Lists account transactions in a RecyclerView, one OrderInfo per row, and passes the item of a
 * tapped row to an optional TransactionClickListener. Each bind first resets the row's visibility.
 * It then picks an icon and a title from the numeric category returned by getAmount, but loads a
 * remote image as the icon when getTicketNo is non-empty. Adding or clearing items redraws the
 * whole list.
 */
package app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvolio.joker.R;

import app.model.OrderInfo;
import app.util.AppUtils;

import java.util.ArrayList;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder> {
    public ArrayList<OrderInfo> items = new ArrayList<>();
    /**
     * May stay null; rows are then bound without a click handler.
     */
    public  TransactionClickListener listener;
    /**
     * Callback for a row tap, given the OrderInfo bound to that row.
     */
    public interface TransactionClickListener {
        void onTransactionClick(OrderInfo orderInfo);
    }
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
    public  void setListener(TransactionClickListener listener) {
        this.listener = listener;
    }
    /**
     * Appends after the existing items and redraws every row.
     */
    public void addItems(ArrayList<OrderInfo> orderInfo) {
        items.addAll(orderInfo);
        notifyDataSetChanged();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_history, parent, false);
        return new TransactionViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public ImageView icon;
        public TextView titleText;
        public TextView dateText;
        public TextView amountText;
        public TextView remarkText;

        public TransactionViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            icon = (ImageView) rowView.findViewById(R.id.img);
            titleText = (TextView) rowView.findViewById(R.id.tv_title);
            dateText = (TextView) rowView.findViewById(R.id.tv_date);
            amountText = (TextView) rowView.findViewById(R.id.tv_amount);
            remarkText = (TextView) rowView.findViewById(R.id.tv_remark);
        }

        public void bind(final OrderInfo item) {
            // Visibility is reset first because views are recycled: without this, a row hidden for
            // category 4 or a remark shown for one item would carry over to the next item.
            rowView.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.GONE);
            // The status string is parsed with seconds and reformatted without them, so 10:15:30
            // PM shows as 10:15 PM.
            dateText.setText(AppUtils.reformatDate(item.getStatus(),"yyyy-MM-dd hh:mm:ss a","yyyy-MM-dd hh:mm a" ));
            // The name string is read as HTML, so markup in it is rendered rather than shown as
            // text.
            amountText.setText(Html.fromHtml(item.getName()));

            // A handler is attached only if a listener exists when the row is bound; when tapped,
            // the handler reads the current listener field.
            if (listener != null) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onTransactionClick(item);
                    }
                });

            }

            // A non-empty ticket number is loaded by Glide as the image source and cached on disk;
            // otherwise the icon comes from the category below.
            if (item.getTicketNo()!=null && !item.getTicketNo().isEmpty() && !item.getTicketNo().equals("")) {
                Glide.with(rowView.getContext()).load(item.getTicketNo())
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .into(icon);
            }else {

                // Categories 4, 7 and 8 share one icon, as do 9 and 11; any value not listed, such
                // as 10, gets the cash icon.
                switch (item.getAmount()) {
                    case -1 :
                        icon.setImageResource(R.drawable.ic_commission);
                        break;
                    case 0:
                        icon.setImageResource(R.drawable.ic_trx_deposit);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.ic_trx_withdraw);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.trx_transfer);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.ic_trx_4dbet);
                        break;
                    case 4:
                    case 7:
                    case 8:
                        icon.setImageResource(R.drawable.ic_trx_slotgame);
                        break;
                    case 5:
                        icon.setImageResource(R.drawable.ic_trx_casino);
                        break;
                    case 6:
                        icon.setImageResource(R.drawable.ic_trx_soccer);
                        break;

                    case 9:
                    case 11:
                        icon.setImageResource(R.drawable.ic_trx_bonus);
                        break;
                    default:
                        icon.setImageResource(R.drawable.ic_trx_cash);
                        break;
                }
            }

            // Sets the title, and for some categories the remark, from the same category.
            // Categories -1, 0, 1, 9 and any unlisted value fall to default, where a non-empty
            // remark is shown. Category 11 has its own case, so its remark stays hidden.
            switch (item.getAmount()) {
                case 11:
                    titleText.setText(item.getCode());
                    break;
                case 2:
                    // This check only hides the remark that bind already hid, so category 2 never
                    // shows one; a null remark is left as it is.
                    if (item.getRemark() != null && !item.getRemark().equals("")) {
                        remarkText.setVisibility(View.GONE);
                    }
                    // A positive price picks the transfer-from string: 50 gives it, while 0 and
                    // -50 both give transfer-to.
                    if (item.getPrice() > 0) {
                        titleText.setText(rowView.getContext().getString(R.string.transfer_from) + " : " + item.code);
                    } else {
                        titleText.setText(rowView.getContext().getString(R.string.transfer_to) + " : " + item.code);
                    }
                    break;
                case 3:
                    titleText.setText(item.getCode());
                    remarkText.setVisibility(View.GONE);
                    break;
                case 4:
                    // Hides the whole row for category 4. The start of bind makes it visible again
                    // when a recycled view is reused for another category.
                    rowView.setVisibility(View.GONE);
                    break;
                case 5:
                    titleText.setText(item.getCode());
                    break;
                case 6:
                    // Category 6 is the only one that shows the code in the remark line, under a
                    // fixed title from a string resource.
                    titleText.setText(R.string.trx_history_soccer);
                    remarkText.setText(item.getCode());
                    remarkText.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    // Categories 7 and 8 append a literal English suffix to the code, not a string
                    // resource.
                    titleText.setText(item.getCode() + " Out");
                    break;
                case 8:
                    titleText.setText(item.getCode() + " In");
                    break;


                default:
                    titleText.setText(item.getCode());
                    if (item.getRemark() != null && !item.getRemark().isEmpty()) {
                        remarkText.setVisibility(View.VISIBLE);
                        remarkText.setText(item.getRemark());
                    }
                    break;
            }
        }
    }
}
