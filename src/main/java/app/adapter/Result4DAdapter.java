/*
 * Shows lottery draw results in a RecyclerView, one row per LotteryResult, and lets the user move
 * the shown draw date back and forth. Each row picks one of three layouts from its result code,
 * and one of two holder classes fills it. All rows share one Calendar and a one-element date
 * holder owned by the adapter, so stepping or picking a date on any row changes the date for every
 * row. Each change stores the new date string, rebinds all rows and passes the string to the
 * Result4DActivity.StringCallback. The rows themselves change only through clearItems and
 * addItems.
 */
package app.adapter;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.Result4DActivity;

import app.model.LotteryResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Result4DAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; list index n is adapter position n. Only the methods below change it,
     * and each change is followed by a notify call.
     */
    public ArrayList<LotteryResult> items = new ArrayList<>();
    /**
     * Date moved by the previous, next and picker controls. It starts at the moment the adapter is
     * built, time of day included, and each step keeps that time of day. The listeners read this
     * field each time they run, so when resetToToday replaces the object they see the new one.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * 12-hour pattern with an AM/PM marker: an hour of 13 formats as 01 followed by the locale's
     * PM marker.
     */
    public  DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
    /**
     * Date-only pattern, used only by resetToToday.
     */
    public  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One-element array holding the date string that getCurrentDate returns and that the listeners
     * update. Field initializers run in declaration order, so calendar and dateTimeFormat above
     * are ready when this line formats the start time.
     */
    public String[] selectedDateHolder = {dateTimeFormat.format(calendar.getTime())};
    /**
     * Null until setSelectedDate first runs; passed to the holders as the key argument on every
     * bind.
     */
    public  String selectedDate;
    /**
     * Receives the new date string after each previous, next or picker change.
     */
    public  Result4DActivity.StringCallback listener;

    /**
     * The listener is stored as given and called later without a null check, so a null listener
     * makes the first date change throw NullPointerException.
     */
    public Result4DAdapter(Result4DActivity.StringCallback listener){
        this.listener =listener;
    }

    /**
     * Appends after the existing rows, then reports the range from position 0 up to the new size
     * as inserted.
     */
    public void addItems(List<LotteryResult> results) {
        items.addAll(results);
        notifyItemRangeInserted(0, items.size());
    }
    /**
     * Types 1 and 2 both use the sport holder, each with its own layout, and every other code is
     * type 3. Example: code GD6D gives 2 and code GD gives 3. The test calls equals on the code,
     * so a null code throws here.
     */
    @Override
    public int getItemViewType(int position){
        if (items.get(position).getCode().equals("5D6D")){
            return 1;
        }else if (items.get(position).getCode().equals("GD6D")){
            return 2;
        }else {
            return 3;
        }
    }
    public void clearItems() {
        // The size is read before clearing because the removal notice needs the old count; after
        // clear it would be 0 and no rows would be reported removed.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }
        /**
         * Builds a holder for the type from getItemViewType. Types 1 and 2 both give
         * SportResultHolder and differ only in the inflated layout; any other type gives the
         * ten-consolation holder. Each layout must carry every view id the chosen holder looks up.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView;
            if(viewType==1) {
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result4d_sport_toto_5d6d_new, parent, false);
                return new SportResultHolder(rowView);
            }else if (viewType == 2) {
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result4d_gd_6d,parent,false);
                return new SportResultHolder(rowView);
            }
            else {
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result4d_damacai_new, parent, false);
                return new DamacaiResultHolder(rowView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Chooses the bind method by the same type test as onCreateViewHolder, so each cast
         * matches the class built for that type. Both binds receive selectedDate as their key.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1 || getItemViewType(position) == 2){
            ((SportResultHolder)holder).bindLottery(items.get(position), selectedDate);
        }else {
            ((DamacaiResultHolder)holder).bindDamacai(items.get(position), selectedDate);
        }
        }

    /**
     * Row holder for types 1 and 2: one icon, a date label with previous and next controls, six
     * special prize numbers and nine consolation numbers.
     */
    public class SportResultHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView dateText;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public TextView number4;
        public TextView number5;
        public TextView number6;
        public TextView code1;
        public TextView code2;
        public TextView code3;
        public TextView code4;
        public TextView code5;
        public TextView code6;
        public TextView code7;
        public TextView code8;
        public TextView code9;
        public TextView previousButton;
        public TextView nextButton;


        /**
         * Looks up every view once so that binds don't search the tree again; an id missing from
         * the layout leaves its field null.
         */
        public SportResultHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imgIcon);
            dateText = (TextView) view.findViewById(R.id.tvDatePicker);
            previousButton = (TextView) view.findViewById(R.id.tvPrevious);
            nextButton = (TextView) view.findViewById(R.id.tvNext);
            number1 = (TextView) view.findViewById(R.id.tv_s1);
            number2 = (TextView) view.findViewById(R.id.tv_s2);
            number3 = (TextView) view.findViewById(R.id.tv_s3);
            number4 = (TextView) view.findViewById(R.id.tv_s4);
            number5 = (TextView) view.findViewById(R.id.tv_s5);
            number6 = (TextView) view.findViewById(R.id.tv_s6);
            code1 = (TextView) view.findViewById(R.id.tv_c1);
            code2 = (TextView) view.findViewById(R.id.tv_c2);
            code3 = (TextView) view.findViewById(R.id.tv_c3);
            code4 = (TextView) view.findViewById(R.id.tv_c4);
            code5 = (TextView) view.findViewById(R.id.tv_c5);
            code6 = (TextView) view.findViewById(R.id.tv_c6);
            code7 = (TextView) view.findViewById(R.id.tv_c7);
            code8 = (TextView) view.findViewById(R.id.tv_c8);
            code9 = (TextView) view.findViewById(R.id.tv_c9);
        }

        /**
         * Fills the row from one result and wires the date controls to the adapter's shared
         * calendar. The special prize list needs at least six entries and the consolation list at
         * least nine, or get throws IndexOutOfBoundsException. The date label is written three
         * times here, and the last write, the draw date, is the one shown.
         */
        public void bindLottery(LotteryResult item, String key) {
            LotteryResult result = item;
            // There is no default branch, so an unlisted code leaves whatever icon the recycled
            // view last showed.
            switch (result.getCode()) {
                case "MAGNUM":
                    icon.setImageResource(R.drawable.ic_result_magnum);
                    break;
                case "TOTO":
                    icon.setImageResource(R.drawable.ic_result_toto);
                    break;
                case "DMC":
                    icon.setImageResource(R.drawable.ic_result_damacai);
                    break;
                case "SG":
                    icon.setImageResource(R.drawable.ic__result_sgp);
                    break;
                case "SANDAKAN":
                    icon.setImageResource(R.drawable.ic_result_4d);
                    break;
                case "SCW":
                    icon.setImageResource(R.drawable.ic_result_grand);
                    break;
                case "SABAH88":
                    icon.setImageResource(R.drawable.ic__result_88);
                    break;
                case "5D6D":
                    icon.setImageResource(R.drawable.ic_result_toto);
                    break;
                case "GD":
                    icon.setImageResource(R.drawable.ic_result_lottery);
                    break;
                case "GD6D":
                    icon.setImageResource(R.drawable.ic_result_lottery);
                    break;
            }
            dateText.setText(key);
            // Disabled first so a recycled row doesn't keep the next control enabled from an
            // earlier bind. The check further down enables it again only when a later day is
            // allowed.
            nextButton.setClickable(false);
            //Get first date value;
            dateText.setText(String.valueOf(selectedDateHolder[0]));
            // Date Picker
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                // Called with the picked day. DatePicker months are zero-based like
                // Calendar.MONTH, so month is set directly. Hour, minute and second stay as they
                // were in calendar.
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    // setSelectedDate asks for a rebind of every row; the holder and the callback
                    // then get the same full date-time string.
                    setSelectedDate(simpleDateFormat.format(calendar.getTime()));
                    selectedDateHolder[0] = simpleDateFormat.format(calendar.getTime());
                    listener.onResult(getCurrentDate());
                }
            };
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens on the calendar's current day; a max date of now keeps future days out
                    // of the picker.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), onDateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    datePickerDialog.show();
                }
            });
            dateText.setText(result.getDrawDate());
            // Special prize entries 0 to 5 go to the six number views in order, and consolation
            // entries 0 to 8 go to code1 to code9 below.
            number1.setText(result.getSpecialPrizes().get(0));
            number2.setText(result.getSpecialPrizes().get(1));
            number3.setText(result.getSpecialPrizes().get(2));
            number4.setText(result.getSpecialPrizes().get(3));
            number5.setText(result.getSpecialPrizes().get(4));
            number6.setText(result.getSpecialPrizes().get(5));
            code1.setText(result.getConsolationPrizes().get(0));
            code2.setText(result.getConsolationPrizes().get(1));
            code3.setText(result.getConsolationPrizes().get(2));
            code4.setText(result.getConsolationPrizes().get(3));
            code5.setText(result.getConsolationPrizes().get(4));
            code6.setText(result.getConsolationPrizes().get(5));
            code7.setText(result.getConsolationPrizes().get(6));
            code8.setText(result.getConsolationPrizes().get(7));
            code9.setText(result.getConsolationPrizes().get(8));
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the shared calendar back one day, so every row moves with it, then
                    // stores the new date, asks for a rebind and reports it.
                    calendar.add(Calendar.DATE, -1);
                    selectedDateHolder[0] = dateTimeFormat.format(calendar.getTime());
                    setSelectedDate(selectedDateHolder[0]);
                    listener.onResult(getCurrentDate());
                }
            });
            // Next is enabled only when the calendar is more than one day before the time of this
            // bind. Example: on a fresh adapter the calendar equals its build time, which is not
            // before now minus one day, so next stays disabled. After one previous step the
            // calendar is build time minus one day, which is earlier than bind time minus one day,
            // so next turns on.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, -1);
            Date nextDate = calendar.getTime();
            if (nextDate.before(maxDate.getTime())) {
                nextButton.setClickable(true);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves forward one day; the rebind that follows runs the check above
                        // again for the new date.
                        calendar.add(Calendar.DATE, 1);
                        selectedDateHolder[0] = dateTimeFormat.format(calendar.getTime());
                        setSelectedDate(selectedDateHolder[0]);
                        listener.onResult(getCurrentDate());

                    }
                });
            }
        }
    }

    /**
     * Row holder for type 3. Besides the controls the other holder has, it shows first, second and
     * third prize labels, thirteen special numbers and ten consolation numbers.
     */
    public class DamacaiResultHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView prize1st;
        public TextView prize2nd;
        public TextView prize3rd;
        public TextView dateText;
        public TextView previousButton;
        public TextView nextButton;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public TextView number4;
        public TextView number5;
        public TextView number6;
        public TextView number7;
        public TextView number8;
        public TextView number9;
        public TextView number10;
        public TextView number11;
        public TextView number12;
        public TextView number13;
        public TextView code1;
        public TextView code2;
        public TextView code3;
        public TextView code4;
        public TextView code5;
        public TextView code6;
        public TextView code7;
        public TextView code8;
        public TextView code9;
        public TextView code10;


        /**
         * Same lookup pattern as SportResultHolder, with extra ids that the type 3 layout must
         * contain.
         */
        public DamacaiResultHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imgIcon);
            prize1st = (TextView) view.findViewById(R.id.tv_prize_1st);
            prize2nd = (TextView) view.findViewById(R.id.tv_prize_2nd);
            prize3rd = (TextView) view.findViewById(R.id.tv_prize_3rd);
            dateText = (TextView) view.findViewById(R.id.tvDatePicker);
            previousButton = (TextView) view.findViewById(R.id.tvPrevious);
            nextButton = (TextView) view.findViewById(R.id.tvNext);
            number1 = (TextView) view.findViewById(R.id.tv_s1);
            number2 = (TextView) view.findViewById(R.id.tv_s2);
            number3 = (TextView) view.findViewById(R.id.tv_s3);
            number4 = (TextView) view.findViewById(R.id.tv_s4);
            number5 = (TextView) view.findViewById(R.id.tv_s5);
            number6 = (TextView) view.findViewById(R.id.tv_s6);
            number7 = (TextView) view.findViewById(R.id.tv_s7);
            number8 = (TextView) view.findViewById(R.id.tv_s8);
            number9 = (TextView) view.findViewById(R.id.tv_s9);
            number10 = (TextView) view.findViewById(R.id.tv_s10);
            number11 = (TextView) view.findViewById(R.id.tv_s11);
            number12 = (TextView) view.findViewById(R.id.tv_s12);
            number13 = (TextView) view.findViewById(R.id.tv_s13);
            code1 = (TextView) view.findViewById(R.id.tv_c1);
            code2 = (TextView) view.findViewById(R.id.tv_c2);
            code3 = (TextView) view.findViewById(R.id.tv_c3);
            code4 = (TextView) view.findViewById(R.id.tv_c4);
            code5 = (TextView) view.findViewById(R.id.tv_c5);
            code6 = (TextView) view.findViewById(R.id.tv_c6);
            code7 = (TextView) view.findViewById(R.id.tv_c7);
            code8 = (TextView) view.findViewById(R.id.tv_c8);
            code9 = (TextView) view.findViewById(R.id.tv_c9);
            code10 = (TextView) view.findViewById(R.id.tv_c10);
        }

        /**
         * Same flow as bindLottery, except that the key argument is never written to the date
         * label and code SCW gets a different icon. The result needs at least thirteen special and
         * ten consolation entries.
         */
        public void bindDamacai(LotteryResult item, String key) {
            LotteryResult result = item;
            switch (result.getCode()) {
                case "MAGNUM":
                    icon.setImageResource(R.drawable.ic_result_magnum);
                    break;
                case "TOTO":
                    icon.setImageResource(R.drawable.ic_result_toto);
                    break;
                case "DMC":
                    icon.setImageResource(R.drawable.ic_result_damacai);
                    break;
                case "SG":
                    icon.setImageResource(R.drawable.ic__result_sgp);
                    break;
                case "SANDAKAN":
                    icon.setImageResource(R.drawable.ic_result_4d);
                    break;
                case "SCW":
                    icon.setImageResource(R.drawable.ic_dawan);
                    break;
                case "SABAH88":
                    icon.setImageResource(R.drawable.ic__result_88);
                    break;
                case "5D6D":
                    icon.setImageResource(R.drawable.ic_result_toto);
                    break;
                case "GD":
                    icon.setImageResource(R.drawable.ic_result_lottery);
                    break;
                case "GD6D":
                    icon.setImageResource(R.drawable.ic_result_lottery);
                    break;
            }

            nextButton.setClickable(false);
            //Get first date value;
            dateText.setText(String.valueOf(selectedDateHolder[0]));

            // Date Picker
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    setSelectedDate(simpleDateFormat.format(calendar.getTime()));
                    selectedDateHolder[0] = simpleDateFormat.format(calendar.getTime());
                    listener.onResult(getCurrentDate());
                }
            };

            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), onDateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    datePickerDialog.show();
                }
            });
            dateText.setText(result.getDrawDate());
            // The first, second and third prize strings are shown as given, with no formatting.
            prize1st.setText(result.getFirstPrize());
            prize2nd.setText(result.getSecondPrize());
            prize3rd.setText(result.getThirdPrize());
            number1.setText(result.getSpecialPrizes().get(0));
            number2.setText(result.getSpecialPrizes().get(1));
            number3.setText(result.getSpecialPrizes().get(2));
            number4.setText(result.getSpecialPrizes().get(3));
            number5.setText(result.getSpecialPrizes().get(4));
            number6.setText(result.getSpecialPrizes().get(5));
            number7.setText(result.getSpecialPrizes().get(6));
            number8.setText(result.getSpecialPrizes().get(7));
            number9.setText(result.getSpecialPrizes().get(8));
            number10.setText(result.getSpecialPrizes().get(9));
            number11.setText(result.getSpecialPrizes().get(10));
            number12.setText(result.getSpecialPrizes().get(11));
            number13.setText(result.getSpecialPrizes().get(12));
            code1.setText(result.getConsolationPrizes().get(0));
            code2.setText(result.getConsolationPrizes().get(1));
            code3.setText(result.getConsolationPrizes().get(2));
            code4.setText(result.getConsolationPrizes().get(3));
            code5.setText(result.getConsolationPrizes().get(4));
            code6.setText(result.getConsolationPrizes().get(5));
            code7.setText(result.getConsolationPrizes().get(6));
            code8.setText(result.getConsolationPrizes().get(7));
            code9.setText(result.getConsolationPrizes().get(8));
            code10.setText(result.getConsolationPrizes().get(9));
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calendar.add(Calendar.DATE, -1);
                    selectedDateHolder[0] = dateTimeFormat.format(calendar.getTime());
                    setSelectedDate(selectedDateHolder[0]);
                    listener.onResult(getCurrentDate());
                }
            });

            // Same rule as in bindLottery: next is enabled only when the shared calendar is more
            // than one day before the time of this bind.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, -1);
            Date nextDate = calendar.getTime();
            if (nextDate.before(maxDate.getTime())) {
                nextButton.setClickable(true);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        calendar.add(Calendar.DATE, 1);
                        selectedDateHolder[0] = dateTimeFormat.format(calendar.getTime());
                        setSelectedDate(selectedDateHolder[0]);
                        listener.onResult(getCurrentDate());

                    }
                });
            }
        }
    }
    /**
     * Returns the string last stored by a step, a pick or resetToToday. Before any of these, it is
     * the adapter's build time in the date-time pattern.
     */
    public String getCurrentDate(){
        return selectedDateHolder[0];
    }
    /**
     * Points the adapter back at the current moment with a new Calendar. Unlike a step or a pick,
     * it stores a date-only string, so getCurrentDate then returns yyyy-MM-dd with no time part.
     * The callback is not called here, and notifyDataSetChanged runs twice, once more through
     * setSelectedDate.
     */
    public void resetToToday(){
        Date today = Calendar.getInstance().getTime();
        calendar = Calendar.getInstance();
        selectedDateHolder[0] = dateFormat.format(today);
        setSelectedDate(dateFormat.format(today));
        notifyDataSetChanged();
    }

    /**
     * Stores the string used as the bind key and asks RecyclerView to rebind every visible row,
     * which also runs each row's next-button check again.
     */
    public void setSelectedDate(String withTime){
        selectedDate = withTime;
        notifyDataSetChanged();
    }
}
