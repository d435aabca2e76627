/*
 * Lists VIP benefit records in a RecyclerView, one ItemDetail per row, showing dates, product,
 * quantity, points and status. For record type 5 it also shows a redeemed amount. Each bind sets
 * the visibility of every optional section on both branches, so a recycled row never keeps the
 * layout of an earlier item. Adding or clearing items redraws the whole list.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.ItemDetail;
import app.util.AppUtils;

import java.util.ArrayList;

public class VipBenefitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ItemDetail> items = new ArrayList<>();

    public void addItems(ArrayList<ItemDetail> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_benefits_history, parent, false);
        return new VipBenefitsViewHolder(rowView);
    }

    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cast holds because onCreateViewHolder only builds VipBenefitsViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VipBenefitsViewHolder) holder).bind(items.get(position));
    }

    public class VipBenefitsViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout amountLayout;
        public LinearLayout totalPointLayout;
        public LinearLayout quantityLayout;
        public LinearLayout statusLayout;
        public TextView date;
        public TextView dateTime;
        public TextView product;
        public TextView quantity;
        public TextView point;
        public TextView status;
        public TextView redeemAmount;

        public VipBenefitsViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.tv_date);
            dateTime =(TextView) view.findViewById(R.id.tv_date2);
            product =(TextView) view.findViewById(R.id.tv_product);
            quantity =(TextView) view.findViewById(R.id.tv_qty);
            point =(TextView) view.findViewById(R.id.tv_point);
            status =(TextView) view.findViewById(R.id.tv_status);
            redeemAmount =(TextView) view.findViewById(R.id.tv_redeem_amount);
            amountLayout =(LinearLayout) view.findViewById(R.id.ll_amount);
            totalPointLayout =(LinearLayout) view.findViewById(R.id.ll_total_point);
            quantityLayout =(LinearLayout) view.findViewById(R.id.ll_qty);
            statusLayout =(LinearLayout) view.findViewById(R.id.ll_status);
        }

        public void bind(ItemDetail item){
            // The create date is parsed as MM/dd/yyyy with a 12-hour time and reformatted as
            // yyyy-MM-dd hh:mm a. The first ten characters are the yyyy-MM-dd part, 4 + 1 + 2 + 1
            // + 2. A result shorter than ten characters makes substring throw.
            date.setText(AppUtils.reformatDate(item.getCreateDate(),"MM/dd/yyyy hh:mm:ss a","yyyy-MM-dd hh:mm a" ).substring(0,10));
            dateTime.setText(AppUtils.reformatDate(item.getCreateDate(),"MM/dd/yyyy hh:mm:ss a","yyyy-MM-dd hh:mm a" ));
            product.setText(item.getProductName());
            // The branches below write these two views again in every case, and the record type 5
            // branch may blank them.
            quantity.setText(String.valueOf(item.getQuantity()));
            point.setText(item.getTotalPoint());

            // getStatus must not be null, since isEmpty is called on it directly. An empty status
            // hides the whole status section.
            if(item.getStatus().isEmpty()){
                statusLayout.setVisibility(View.GONE);
                status.setText("");
            }else {
                statusLayout.setVisibility(View.VISIBLE);
                status.setText(item.getStatus());
            }

            // Record type 5 shows the redeemed amount, and its point and quantity sections are
            // hidden when the total is empty or exactly the string 0. Example: a total of "0"
            // hides both, while "00" does not, since the test compares text.
            if(item.getRecType()==5){
                    if (item.getTotalPoint().isEmpty() || item.getTotalPoint().equals("0")){
                        totalPointLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        point.setText("");
                        quantity.setText("");
                    }else {
                        totalPointLayout.setVisibility(View.VISIBLE);
                        quantityLayout.setVisibility(View.VISIBLE);
                        point.setText(item.getTotalPoint());
                        quantity.setText(String.valueOf(item.getQuantity()));
                    }
                    redeemAmount.setText(item.getAmount());
                    amountLayout.setVisibility(View.VISIBLE);
            }else{
                // Any other record type hides the amount and always shows points and quantity.
                amountLayout.setVisibility(View.GONE);
                totalPointLayout.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.VISIBLE);
                point.setText(item.getTotalPoint());
                quantity.setText(String.valueOf(item.getQuantity()));
            }
        }
    }
}
