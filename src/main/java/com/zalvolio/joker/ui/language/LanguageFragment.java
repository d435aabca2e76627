/*
 * Lets the user choose one of three language codes, highlights the chosen label, and saves the
 * choice before restarting the main screen. ButterKnife binds the labels and click handlers in
 * onCreateView and unbinds them in onDestroy. onViewCreated reads the stored code from AppPrefs to
 * set the first highlight and selectedLanguage, and the langClick methods then change both. submit
 * writes selectedLanguage back and relaunches MainActivity2 in a new task.
 */
package com.zalvolio.joker.ui.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import app.session.AppPrefs;

public class LanguageFragment extends Fragment {

    /**
     * Holds the generated binding returned by ButterKnife.bind. A second unbind on it throws
     * IllegalStateException.
     */
    public Unbinder binding;
    public TextView tvEn;
    public TextView tvMs;
    public TextView tvZh;

    /**
     * Holds the code that submit will save. onViewCreated sets it first, and each langClick method
     * overwrites it.
     */
    public String selectedLanguage;
    /**
     * Created in onViewCreated, so submit depends on that method having already run.
     */
    public AppPrefs languagePref;

    public LanguageFragment() { }


    public static LanguageFragment newInstance() {
        Bundle args = new Bundle();
        LanguageFragment fragment = new LanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding.unbind();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        // Fills tvEn, tvMs and tvZh and wires the clicks, so it must run before onViewCreated
        // touches those labels.
        binding = ButterKnife.bind(this, view);
        return view;
    }

    public void back() {
        // Returns to the previous entry on the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each langClick method paints the chosen label gold and the other two white, so only one
     * stays highlighted, then records that label's code.
     */
    public void langClickEn() {
        tvEn.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
        tvMs.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        tvZh.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        selectedLanguage = "en";
    }

    public void langClickMs() {
        tvEn.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        tvMs.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
        tvZh.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        selectedLanguage = "ms";
    }

    public void langClickZh() {
        tvEn.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        tvMs.setBackgroundResource(R.drawable.bg_et_white_rectangle_bar);
        tvZh.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
        selectedLanguage = "zh";
    }

    public void submit() {
        languagePref.setLanguage(selectedLanguage);

        // NEW_TASK together with CLEAR_TASK discards the activities already in the task, so
        // MainActivity2 starts as the only one.
        Intent i = new Intent(getContext(), MainActivity2.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
}

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Check Language Pref
        languagePref = new AppPrefs(getContext());
        // This local shadows the field. A null value here would make the String switch throw
        // NullPointerException.
        String selectedLanguage = languagePref.getLanguage();

        // Anything other than "ms" or "zh" falls back to English
        switch (selectedLanguage) {
            // Only the matching label is painted gold; the others keep their layout background.
            // For example, stored "zh" highlights tvZh and sets the field to "zh", while stored
            // "fr" falls to default and gives "en".
            case "ms": {
                tvMs.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
                this.selectedLanguage = "ms";
            }break;
            case "zh": {
                tvZh.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
                this.selectedLanguage = "zh";
        } break;
            default: {
                tvEn.setBackgroundResource(R.drawable.bg_et_gold_rectangle_bar);
                this.selectedLanguage = "en";
            } break;
        }


    }
}
