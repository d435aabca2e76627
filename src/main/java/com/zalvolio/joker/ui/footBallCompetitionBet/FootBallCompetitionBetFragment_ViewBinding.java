/*
 * Connects 29 text fields of a FootBallCompetitionBetFragment layout to that fragment, so that
 * every edit in any of them calls the fragment's onNameChanged with that field's current text. The
 * constructor finds each field in the given root view by resource id, builds one TextWatcher per
 * field and attaches it. Each view and its watcher are kept in a pair of fields. unbind reverses
 * this: it clears the target, detaches every watcher from the view it was attached to, and nulls
 * both references. An instance is bound once by its constructor and can be unbound only once;
 * there is no way to bind it again.
 */
package com.zalvolio.joker.ui.footBallCompetitionBet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvolio.joker.R;

/**
 * Implements butterknife's Unbinder, so the owner can release all listeners with a single unbind
 * call. One instance serves one fragment and one view hierarchy.
 */
public class FootBallCompetitionBetFragment_ViewBinding implements Unbinder {
    /**
     * Receives the callbacks. It is non-null from construction until unbind, and unbind's null
     * check also uses it as the marker that the binding is already spent.
     */
    public FootBallCompetitionBetFragment target;
    /**
     * Each viewEtXX field holds a looked-up view. The matching ...TextWatcher field holds the
     * exact listener attached to it. The listener must be kept because removeTextChangedListener
     * removes by instance, so a newly made watcher with the same code would not detach the old
     * one.
     */
    public View viewEt10;
    public TextWatcher viewEt10TextWatcher;
    public View viewEt20;
    public TextWatcher viewEt20TextWatcher;
    public View viewEt21;
    public TextWatcher viewEt21TextWatcher;
    public View viewEt30;
    public TextWatcher viewEt30TextWatcher;
    public View viewEt31;
    public TextWatcher viewEt31TextWatcher;
    public View viewEt32;
    public TextWatcher viewEt32TextWatcher;
    /**
     * The ids in this first group, et_1_0 through et_4_3, have a first index larger than the
     * second: ten fields for indices 0 to 4.
     */
    public View viewEt40;
    public TextWatcher viewEt40TextWatcher;
    public View viewEt41;
    public TextWatcher viewEt41TextWatcher;
    public View viewEt42;
    public TextWatcher viewEt42TextWatcher;
    public View viewEt43;
    public TextWatcher viewEt43TextWatcher;
    /**
     * This group, et_0_1 through et_3_4, mirrors the first with the first index smaller than the
     * second: again ten fields.
     */
    public View viewEt01;
    public TextWatcher viewEt01TextWatcher;
    public View viewEt02;
    public TextWatcher viewEt02TextWatcher;
    public View viewEt12;
    public TextWatcher viewEt12TextWatcher;
    public View viewEt03;
    public TextWatcher viewEt03TextWatcher;
    public View viewEt13;
    public TextWatcher viewEt13TextWatcher;
    public View viewEt23;
    public TextWatcher viewEt23TextWatcher;
    public View viewEt04;
    public TextWatcher viewEt04TextWatcher;
    public View viewEt14;
    public TextWatcher viewEt14TextWatcher;
    public View viewEt24;
    public TextWatcher viewEt24TextWatcher;
    public View viewEt34;
    public TextWatcher viewEt34TextWatcher;
    /**
     * Equal-index ids, et_0_0 to et_4_4: five fields. With the two groups above they cover all 25
     * index pairs from 0 to 4.
     */
    public View viewEt00;
    public TextWatcher viewEt00TextWatcher;
    public View viewEt11;
    public TextWatcher viewEt11TextWatcher;
    public View viewEt22;
    public TextWatcher viewEt22TextWatcher;
    public View viewEt33;
    public TextWatcher viewEt33TextWatcher;
    public View viewEt44;
    public TextWatcher viewEt44TextWatcher;
    /**
     * Four more fields outside the index grid. They are bound exactly like the grid fields and
     * report to the same fragment method.
     */
    public View viewEtAos;
    public TextWatcher viewEtAosTextWatcher;
    public View viewEtAwayWin;
    public TextWatcher viewEtAwayWinTextWatcher;
    public View viewEtHomeWin;
    public TextWatcher viewEtHomeWinTextWatcher;
    public View viewEtDraw;
    public TextWatcher viewEtDrawTextWatcher;

    /**
     * source must contain all 29 ids. The lookups run one after another, and if any id is absent,
     * findRequiredView throws an IllegalStateException and the constructor does not complete.
     */
    public FootBallCompetitionBetFragment_ViewBinding(final FootBallCompetitionBetFragment target, View source) {
        // Stored only so unbind can check and clear it. The watchers below do not read this field;
        // they capture the final constructor parameter instead.
        this.target = target;

        // One local is reused for every lookup. Each result is copied into its own field before
        // the next lookup overwrites it.
        View view;
        // The description string only appears in the exception message when the id is not found.
        // The cast two lines down also requires the found view to be a TextView or a subclass such
        // as EditText; otherwise a ClassCastException ends construction.
        view = Utils.findRequiredView(source, R.id.et_1_0, "method 'onNameChanged'");
        viewEt10 = view;
        // Only onTextChanged does anything. It passes s, the whole text after the edit, not just
        // the changed part. Typing "1" then "2" into an empty field calls onNameChanged with "1"
        // and then "12", and deleting both characters ends with a call carrying an empty sequence.
        viewEt10TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // target here is the captured constructor parameter, so it stays set even after
                // unbind nulls this.target. Only removing the watcher from the view stops these
                // calls. The call carries just the text, so the fragment cannot tell which of the
                // 29 fields changed.
                target.onNameChanged(s);
            }

            // Empty on purpose: nothing needs the text as it was before the edit.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty as well. Each edit reaches the fragment once, through onTextChanged, not a
            // second time after the change settles.
            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        // The semicolon closes the assignment of the anonymous class. The watcher is attached only
        // after it is stored, so the listener on the view and the field that unbind removes are
        // the same object.
        ;
        ((TextView) view).addTextChangedListener(viewEt10TextWatcher);
        // The same four steps repeat for et_2_0: find the view, store it, build a watcher
        // forwarding to onNameChanged, attach it. Every later block differs only in the id and the
        // field pair.
        view = Utils.findRequiredView(source, R.id.et_2_0, "method 'onNameChanged'");
        viewEt20 = view;
        viewEt20TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt20TextWatcher);
        // Blocks are independent of each other. Their order only decides which missing id is
        // reported first, because the first failed lookup stops construction.
        view = Utils.findRequiredView(source, R.id.et_2_1, "method 'onNameChanged'");
        viewEt21 = view;
        viewEt21TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt21TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_3_0, "method 'onNameChanged'");
        viewEt30 = view;
        viewEt30TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt30TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_3_1, "method 'onNameChanged'");
        viewEt31 = view;
        viewEt31TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt31TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_3_2, "method 'onNameChanged'");
        viewEt32 = view;
        viewEt32TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt32TextWatcher);
        // The four-index row, et_4_0 to et_4_3, closes the group whose first index is the larger
        // one.
        view = Utils.findRequiredView(source, R.id.et_4_0, "method 'onNameChanged'");
        viewEt40 = view;
        viewEt40TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt40TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_4_1, "method 'onNameChanged'");
        viewEt41 = view;
        viewEt41TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt41TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_4_2, "method 'onNameChanged'");
        viewEt42 = view;
        viewEt42TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt42TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_4_3, "method 'onNameChanged'");
        viewEt43 = view;
        viewEt43TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt43TextWatcher);
        // Start of the group whose first index is the smaller one. It is wired identically, and
        // its fields are released in this same order in unbind.
        view = Utils.findRequiredView(source, R.id.et_0_1, "method 'onNameChanged'");
        viewEt01 = view;
        viewEt01TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same forwarding as every other grid field: the whole current text goes to
                // onNameChanged with nothing to identify the cell.
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt01TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_0_2, "method 'onNameChanged'");
        viewEt02 = view;
        viewEt02TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt02TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_1_2, "method 'onNameChanged'");
        viewEt12 = view;
        viewEt12TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt12TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_0_3, "method 'onNameChanged'");
        viewEt03 = view;
        viewEt03TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt03TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_1_3, "method 'onNameChanged'");
        viewEt13 = view;
        viewEt13TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt13TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_2_3, "method 'onNameChanged'");
        viewEt23 = view;
        viewEt23TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt23TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_0_4, "method 'onNameChanged'");
        viewEt04 = view;
        viewEt04TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt04TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_1_4, "method 'onNameChanged'");
        viewEt14 = view;
        viewEt14TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt14TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_2_4, "method 'onNameChanged'");
        viewEt24 = view;
        viewEt24TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt24TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_3_4, "method 'onNameChanged'");
        viewEt34 = view;
        viewEt34TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt34TextWatcher);
        // Equal-index cells follow. et_0_0 here is bound exactly like the off-diagonal fields.
        view = Utils.findRequiredView(source, R.id.et_0_0, "method 'onNameChanged'");
        viewEt00 = view;
        viewEt00TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt00TextWatcher);
        // Again a separate watcher instance, not a shared one, because each view needs its own
        // removable listener.
        view = Utils.findRequiredView(source, R.id.et_1_1, "method 'onNameChanged'");
        viewEt11 = view;
        viewEt11TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt11TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_2_2, "method 'onNameChanged'");
        viewEt22 = view;
        viewEt22TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt22TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_3_3, "method 'onNameChanged'");
        viewEt33 = view;
        viewEt33TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt33TextWatcher);
        view = Utils.findRequiredView(source, R.id.et_4_4, "method 'onNameChanged'");
        viewEt44 = view;
        viewEt44TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEt44TextWatcher);
        // The fields outside the grid start here. They use the same onNameChanged handler, so the
        // fragment treats their text the same way as the grid cells'.
        view = Utils.findRequiredView(source, R.id.et_aos, "method 'onNameChanged'");
        viewEtAos = view;
        viewEtAosTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEtAosTextWatcher);
        // Same pattern; only the id and the field names change.
        view = Utils.findRequiredView(source, R.id.et_away_win, "method 'onNameChanged'");
        viewEtAwayWin = view;
        viewEtAwayWinTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEtAwayWinTextWatcher);
        // Same pattern again, with its own watcher stored for later removal.
        view = Utils.findRequiredView(source, R.id.et_home_win, "method 'onNameChanged'");
        viewEtHomeWin = view;
        viewEtHomeWinTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(viewEtHomeWinTextWatcher);
        // Final lookup. A failure here still leaves the 28 earlier watchers attached, since
        // nothing in the constructor undoes them.
        view = Utils.findRequiredView(source, R.id.et_draw, "method 'onNameChanged'");
        viewEtDraw = view;
        viewEtDrawTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
        // After this attach returns, edits in any of the 29 fields reach the fragment until unbind
        // removes the watchers.
        ;
        ((TextView) view).addTextChangedListener(viewEtDrawTextWatcher);
    }

    /**
     * Releases everything the constructor set up. Calling it a second time throws, and the object
     * cannot be bound again afterwards.
     */
    @Override
    public void unbind() {
        // Local copy, used only for the null test below.
        FootBallCompetitionBetFragment target = this.target;
        // The check comes before any view access. On a second call every view field is already
        // null, so without this check the first removeTextChangedListener would fail with a
        // NullPointerException instead of this explicit error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the removals, so the binding counts as spent as soon as unbind passes the
        // check.
        this.target = null;

        ((TextView) viewEt10).removeTextChangedListener(viewEt10TextWatcher);
        // Dropping the watcher after removing it means this object no longer holds the listener.
        // The listener in turn holds the fragment through its captured parameter.
        viewEt10TextWatcher = null;
        // The view reference is cleared last because the removal just above needs it. The same
        // remove, then null watcher, then null view order repeats for every pair.
        viewEt10 = null;

        ((TextView) viewEt20).removeTextChangedListener(viewEt20TextWatcher);
        // Pairs are released in the same order they were bound, though any order would work
        // because each pair is independent.
        viewEt20TextWatcher = null;
        viewEt20 = null;

        ((TextView) viewEt21).removeTextChangedListener(viewEt21TextWatcher);
        viewEt21TextWatcher = null;
        viewEt21 = null;

        ((TextView) viewEt30).removeTextChangedListener(viewEt30TextWatcher);
        viewEt30TextWatcher = null;
        viewEt30 = null;

        ((TextView) viewEt31).removeTextChangedListener(viewEt31TextWatcher);
        viewEt31TextWatcher = null;
        viewEt31 = null;

        ((TextView) viewEt32).removeTextChangedListener(viewEt32TextWatcher);
        viewEt32TextWatcher = null;
        viewEt32 = null;

        ((TextView) viewEt40).removeTextChangedListener(viewEt40TextWatcher);
        viewEt40TextWatcher = null;
        viewEt40 = null;

        ((TextView) viewEt41).removeTextChangedListener(viewEt41TextWatcher);
        viewEt41TextWatcher = null;
        viewEt41 = null;

        ((TextView) viewEt42).removeTextChangedListener(viewEt42TextWatcher);
        viewEt42TextWatcher = null;
        viewEt42 = null;

        ((TextView) viewEt43).removeTextChangedListener(viewEt43TextWatcher);
        viewEt43TextWatcher = null;
        viewEt43 = null;

        ((TextView) viewEt01).removeTextChangedListener(viewEt01TextWatcher);
        viewEt01TextWatcher = null;
        // From here the group with the smaller first index is released, one pair at a time.
        viewEt01 = null;

        ((TextView) viewEt02).removeTextChangedListener(viewEt02TextWatcher);
        viewEt02TextWatcher = null;
        viewEt02 = null;

        ((TextView) viewEt12).removeTextChangedListener(viewEt12TextWatcher);
        viewEt12TextWatcher = null;
        viewEt12 = null;

        ((TextView) viewEt03).removeTextChangedListener(viewEt03TextWatcher);
        viewEt03TextWatcher = null;
        viewEt03 = null;

        ((TextView) viewEt13).removeTextChangedListener(viewEt13TextWatcher);
        viewEt13TextWatcher = null;
        viewEt13 = null;

        ((TextView) viewEt23).removeTextChangedListener(viewEt23TextWatcher);
        viewEt23TextWatcher = null;
        viewEt23 = null;

        ((TextView) viewEt04).removeTextChangedListener(viewEt04TextWatcher);
        viewEt04TextWatcher = null;
        viewEt04 = null;

        ((TextView) viewEt14).removeTextChangedListener(viewEt14TextWatcher);
        viewEt14TextWatcher = null;
        viewEt14 = null;

        ((TextView) viewEt24).removeTextChangedListener(viewEt24TextWatcher);
        viewEt24TextWatcher = null;
        viewEt24 = null;

        ((TextView) viewEt34).removeTextChangedListener(viewEt34TextWatcher);
        viewEt34TextWatcher = null;
        viewEt34 = null;

        ((TextView) viewEt00).removeTextChangedListener(viewEt00TextWatcher);
        viewEt00TextWatcher = null;
        // Equal-index fields are released next with the same three steps.
        viewEt00 = null;

        ((TextView) viewEt11).removeTextChangedListener(viewEt11TextWatcher);
        viewEt11TextWatcher = null;
        viewEt11 = null;

        ((TextView) viewEt22).removeTextChangedListener(viewEt22TextWatcher);
        viewEt22TextWatcher = null;
        viewEt22 = null;

        ((TextView) viewEt33).removeTextChangedListener(viewEt33TextWatcher);
        viewEt33TextWatcher = null;
        viewEt33 = null;

        ((TextView) viewEt44).removeTextChangedListener(viewEt44TextWatcher);
        viewEt44TextWatcher = null;
        viewEt44 = null;

        ((TextView) viewEtAos).removeTextChangedListener(viewEtAosTextWatcher);
        viewEtAosTextWatcher = null;
        // The four fields outside the grid come last, with the same three steps.
        viewEtAos = null;

        ((TextView) viewEtAwayWin).removeTextChangedListener(viewEtAwayWinTextWatcher);
        viewEtAwayWinTextWatcher = null;
        viewEtAwayWin = null;

        ((TextView) viewEtHomeWin).removeTextChangedListener(viewEtHomeWinTextWatcher);
        viewEtHomeWinTextWatcher = null;
        viewEtHomeWin = null;

        ((TextView) viewEtDraw).removeTextChangedListener(viewEtDrawTextWatcher);
        viewEtDrawTextWatcher = null;
        // After this line every field of the object is null. Only the constructor fills them, so
        // the object stays unusable from then on.
        viewEtDraw = null;
    }
}
