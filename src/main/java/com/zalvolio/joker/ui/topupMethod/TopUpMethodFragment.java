/*
 * Shows a two-page swipeable view for choosing a top-up method: page 0 holds a TopUpFragment and
 * page 1 a FastPaymentFragment. onCreateView inflates the layout, lets ButterKnife wire the back
 * button and finds the pager, the two tab rows and the title by id. onViewCreated then calls
 * initViewPager, which needs those fields already set. The pager and the tabs stay in step:
 * tapping a tab moves the pager, and each page change repaints both tabs and the title.
 */
package com.zalvolio.joker.ui.topupMethod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.topup.TopUpFragment;

/**
 * Topup Fragnment
 */

public class TopUpMethodFragment extends Fragment {

    public ViewPager viewPager;

    /**
     * The two rows act as tabs: the one matching the current page gets the yellow background and
     * the other gets the white one.
     */
    public RelativeLayout rlAtm;

    public RelativeLayout rlFastPayment;

    public TextView tvTitle;

    public Unbinder binding;

    public static TopUpMethodFragment newInstance() {
        TopUpMethodFragment fragment = new TopUpMethodFragment();
        return fragment;
    }

    public TopUpMethodFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_up_method, container, false);
        // ButterKnife wires only the back-button click here, so the four fields below are filled
        // by findViewById and must be set before onViewCreated runs initViewPager.
        binding = ButterKnife.bind(this,v);
        viewPager = v.findViewById(R.id.view_pager);
        rlAtm = v.findViewById(R.id.rl_atm);
        rlFastPayment = v.findViewById(R.id.rl_fast_payment);
        tvTitle = v.findViewById(R.id.tv_title);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener set by bind; a second unbind throws IllegalStateException, so it
        // must pair with the single bind in onCreateView.
        binding.unbind();
    }

    /**
     * Called by TopUpMethodFragment_ViewBinding when the title back image is clicked; it assumes
     * the host activity is MainActivity2.
     */
    public void back(){
        ((MainActivity2) getActivity()).popBackStack();
    }


    public final void initViewPager() {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        TopUpPagerAdapter mViewPagerAdapter = new TopUpPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the ATM page, and any other position (with two pages, only 1) is
                // fast payment. onPageSelected fires only on a change, so the views keep their
                // starting look until the first swipe or tab tap.
                if(position == 0){
                    tvTitle.setText(R.string.atm_transfer);
                    rlAtm.setBackgroundResource(R.drawable.topup_method_yellow);
                    rlFastPayment.setBackgroundResource(R.drawable.topup_method_white);
                }else{
                    tvTitle.setText(R.string.fast_payment);
                    rlAtm.setBackgroundResource(R.drawable.topup_method_white);
                    rlFastPayment.setBackgroundResource(R.drawable.topup_method_yellow);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Passing true smooth-scrolls, and the resulting onPageSelected call updates the title and
        // colours, so the click handlers leave them alone.
        rlAtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0,true);
            }
        });

        rlFastPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1,true);
            }
        });

    }

    /**
     * Creates a new page fragment whenever the pager asks; as a state adapter, it may destroy
     * pages that leave view and rebuild them here later.
     */
    public class TopUpPagerAdapter extends FragmentStatePagerAdapter {
        public TopUpPagerAdapter(FragmentManager fm) {super(fm);}

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;

            if (position == 0) {
                frag = new TopUpFragment();
            }else{
                frag = new com.zalvolio.joker.ui.fastPayment.FastPaymentFragment();
            }
            return frag;
        }

        @Override
        public int getCount() {
            // This count must match the two cases in getItem and onPageSelected.
            return 2;
        }
    }



}
