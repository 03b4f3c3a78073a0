/*
 * Shows the donation dialog as a fragment that forwards every user action to a DonationPresenter,
 * which drives the screen back through the DonationContract.Screen and
 * DonationAmountTabsContract.Screen methods implemented here. newInstance packs the donation data,
 * history entry, program, episode, playback position and two pixel positions into arguments, and
 * createPresenter and onViewCreated read them back. Two one-shot view-tree listeners place the
 * content and donate-button layouts at those positions and start a 550 ms animation that darkens
 * the backdrop, grows the content and lifts the button; dismiss plays it in reverse. The hosting
 * context must implement DonationFragmentCallback.
 */
package org.cylelio.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.SmsConnectionManagerImpl;
import org.cylelio.android.callbacks.OnBackPressedListener;
import org.cylelio.android.contracts.DonationAmountTabsContract;
import org.cylelio.android.contracts.DonationContract;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.DonationHistoryEntry;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.presenters.DonationAmountTabsPresenter;
import org.cylelio.android.presenters.DonationPresenter;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.utils.AnimationEndListener;
import org.cylelio.android.utils.WburAnimationUtils;

public class DonationFragment
        extends WburBaseMvpFragment<DonationContract.Presenter>
        implements
        OnBackPressedListener,
        DonationContract.Screen,
        DonationAmountTabsContract.Screen {
    /**
     * Shared by the entry and exit animator sets; setting it on the AnimatorSet overrides the
     * duration of each of its three animators.
     */
    private static final int ENTRY_EXIT_ANIM_DURATION_MS = 550;

    /**
     * Must be implemented by the context the fragment attaches to, because onAttach casts to it
     * without a check.
     */
    public interface DonationFragmentCallback {
        void defaultDonationAmountReset(int amount);

        void entryAnimationStarted();

        void exitAnimationEnded();
    }

    private static final String ARG_DONATION_DATA = "donationData";
    private static final String ARG_DONATION_HISTORY_ENTRY = "donationHistoryEntry";
    private static final String ARG_PROGRAM = "program";
    private static final String ARG_EPISODE = "episode";
    private static final String ARG_CURRENT_POSITION = "currentPosition";
    private static final String ARG_CONTENT_LAYOUT_VERTICAL_CENTER = "contentLayoutVerticalCenter";
    private static final String ARG_DONATE_BUTTON_TOP = "donateButtonTop";

    /**
     * Backdrop colours, transparent to 95 % black on entry and reversed on exit; they are read in
     * onViewCreated, before the first layout can start either animation.
     */
    private int rootBackgroundStartColor;
    private int rootBackgroundEndColor;
    /**
     * Pixel values from the arguments: the y coordinate the content layout is centred on, and the
     * top margin given to the donate button layout.
     */
    private int contentLayoutVerticalCenter;
    private int donateButtonTop;

    private DonationFragmentCallback callback;
    private ValueAnimator rootBackgroundColorAnimator;
    /**
     * Created once in startEntryAnimation and reused by startExitAnimation, so the exit expects
     * the entry animation to have run first.
     */
    private ValueAnimator.AnimatorUpdateListener rootBackgroundColorAnimUpdateListener;

    /**
     * Rebuilt for each entry or exit and then played together with the colour animator.
     */
    private ObjectAnimator scaleContentLayoutAnimator;
    private ObjectAnimator translateDonationButtonAnimator;

    @BindView(R.id.donate_button_layout)
    View donationButtonLayout;
    @BindView(R.id.donate_prompt)
    TextView donationButtonPrompt;
    @BindView(R.id.donate_amount)
    TextSwitcher defaultDonationAmountTextSwitcher;
    @BindView(R.id.donation_amount_text_1)
    TextView defaultDonationAmountTextView1;
    @BindView(R.id.donation_amount_text_2)
    TextView defaultDonationAmountTextView2;
    @BindView(R.id.content_layout)
    View contentLayout;
    @BindView(R.id.change_amount_button)
    Button changeAmountButton;
    @BindView(R.id.donation_info_layout)
    ViewGroup donationInfoLayout;
    @BindView(R.id.donation_body)
    TextView bodyTextView;
    @BindView(R.id.select_amount_tab_layout)
    TabLayout selectAmountTabLayout;
    @BindView(R.id.cell_unavailable_layout)
    View cellUnavailableLayout;
    @BindView(R.id.conditions_text)
    TextView conditionsTextView;
    @BindView(R.id.select_amount_layout)
    View selectAmountLayout;
    @BindView(R.id.confirmation_buttons)
    View confirmationButtons;
    @BindView(R.id.negative_button)
    Button negativeButton;
    @BindView(R.id.positive_button)
    Button positiveButton;
    /**
     * Three fixed views each; the cell-service-unavailable setters index into these lists, so at
     * most three amounts or instructions can be shown.
     */
    @BindViews({R.id.amount1, R.id.amount2, R.id.amount3})
    List<TextView> cellServiceUnavailableAmountViews;
    @BindViews({R.id.instruction1, R.id.instruction2, R.id.instruction3})
    List<TextView> cellServiceUnavailableInstructionViews;

    /**
     * Stores every input as an argument so it is available again if the fragment is recreated;
     * episode may be null and then reads back as null. The two int values are pixels used by the
     * pre-draw listener.
     */
    public static DonationFragment newInstance(ArrayList<DonationData> donationData,
                                               DonationHistoryEntry donationHistoryEntry,
                                               Program program,
                                               @Nullable Episode episode,
                                               long currPositionMs,
                                               int contentLayoutVerticalCenter,
                                               int donateButtonTopMarginPx) {
        DonationFragment fragment = new DonationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_DONATION_DATA, donationData);
        args.putParcelable(ARG_DONATION_HISTORY_ENTRY, donationHistoryEntry);
        args.putParcelable(ARG_PROGRAM, program);
        args.putParcelable(ARG_EPISODE, episode);
        args.putLong(ARG_CURRENT_POSITION, currPositionMs);
        args.putInt(ARG_CONTENT_LAYOUT_VERTICAL_CENTER, contentLayoutVerticalCenter);
        args.putInt(ARG_DONATE_BUTTON_TOP, donateButtonTopMarginPx);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public DonationContract.Presenter createPresenter(PresenterConfiguration presenterConfiguration) {
        // Both presenters get this fragment as their screen, and the tabs presenter is passed into
        // DonationPresenter together with a new SmsConnectionManagerImpl.
        Bundle args = getArguments();
        Program program = args.getParcelable(ARG_PROGRAM);
        Episode episode = args.getParcelable(ARG_EPISODE);
        long currPositionMs = args.getLong(ARG_CURRENT_POSITION);
        DonationAmountTabsPresenter donationAmountTabsPresenter =
                new DonationAmountTabsPresenter(this, presenterConfiguration);
        return new DonationPresenter(this,
                presenterConfiguration,
                program,
                episode,
                currPositionMs,
                new SmsConnectionManagerImpl(),
                donationAmountTabsPresenter);
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_donation_dialog, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setElevation(confirmationButtons, getResources().getDimensionPixelSize(R.dimen.dialog_buttons_layout_elevation));
        prepareSelectAmountTabLayout();
        Bundle args = getArguments();
        // The presenter already exists at this point, so its colour is applied to the prompt and
        // to both text views inside the switcher.
        int primaryTextColor = presenter.getTextColor();
        donationButtonPrompt.setTextColor(primaryTextColor);
        contentLayoutVerticalCenter = args.getInt(ARG_CONTENT_LAYOUT_VERTICAL_CENTER);
        donateButtonTop = args.getInt(ARG_DONATE_BUTTON_TOP);
        // The listeners are registered now but fire only after the first layout, by which time the
        // colour fields below are set and contentLayout has a measured height.
        initRootLayoutListener();
        initPreDrawListener();
        rootBackgroundStartColor = ContextCompat.getColor(getContext(), R.color.transparent);
        rootBackgroundEndColor = ContextCompat.getColor(getContext(), R.color.black_95_pct);

        // Set default donation amount text style and animation.
        defaultDonationAmountTextView1.setTextColor(primaryTextColor);
        defaultDonationAmountTextView2.setTextColor(primaryTextColor);
        defaultDonationAmountTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left_fast));
        defaultDonationAmountTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right_fast));

        // Update presenter with initial values.
        presenter.setHistoryEntry(args.getParcelable(ARG_DONATION_HISTORY_ENTRY));
        ArrayList<DonationData> donationData = args.getParcelableArrayList(ARG_DONATION_DATA);
        // Sent last so that any Screen calls the presenter makes in response find the views bound,
        // the tab listener installed and the switcher animations set.
        presenter.updateDonationData(donationData);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement DonationFragmentCallback.
        callback = (DonationFragmentCallback) context;
    }

    private void initRootLayoutListener() {
        // Initialize parent layout listener to start the entry animation once layout is done.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the entry animation starts once, not on every later
                        // layout pass.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        startEntryAnimation();
                    }
                });
    }

    private void initPreDrawListener() {
        rootView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // One-shot like the layout listener, so later draws keep whatever margins
                        // are set here.
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Position content layout and donation button layout in preparation
                        // for animation.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout
                                .getLayoutParams();
                        // Centres the content on the given y: for a 400 px tall layout and a
                        // centre of 900, topMargin becomes 900 - 200 = 700.
                        layoutParams.topMargin = contentLayoutVerticalCenter
                                - contentLayout.getMeasuredHeight() / 2;
                        contentLayout.setLayoutParams(layoutParams);
                        layoutParams = (FrameLayout.LayoutParams) donationButtonLayout.getLayoutParams();
                        layoutParams.topMargin = donateButtonTop;
                        donationButtonLayout.setLayoutParams(layoutParams);
                        // Returning false cancels this draw; the new layout params request another
                        // layout, so the frame is drawn with the new positions rather than the old
                        // ones.
                        return false;
                    }
                });
    }

    private void prepareSelectAmountTabLayout() {
        // Only a new selection reaches the presenter; reselecting the current tab does nothing.
        selectAmountTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                presenter.amountTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Nothing to do.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing to do.
            }
        });
    }

    private void startEntryAnimation() {
        // ArgbEvaluator blends each colour channel separately, so the backdrop fades smoothly from
        // transparent to the dark colour instead of jumping.
        rootBackgroundColorAnimator =
                ValueAnimator.ofObject(new ArgbEvaluator(), rootBackgroundStartColor, rootBackgroundEndColor);
        rootBackgroundColorAnimUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rootView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
            }
        };
        rootBackgroundColorAnimator.addUpdateListener(rootBackgroundColorAnimUpdateListener);
        // Scaling Y from 0 to 1 grows the content about its pivot, which by default is the centre
        // of the view.
        scaleContentLayoutAnimator =
                WburAnimationUtils.newObjectAnimatorOfFloat(contentLayout, "scaleY", 0, 1);
        // Integer division happens before the float conversion: a 301 px tall layout gives -150,
        // moving the button up by half the content height.
        float translationY = -contentLayout.getMeasuredHeight() / 2;
        translateDonationButtonAnimator = WburAnimationUtils.newObjectAnimatorOfFloat(donationButtonLayout,
                "translationY",
                0,
                translationY);
        // The host is told when the entry animation starts, not when it ends.
        startEntryExitAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                callback.entryAnimationStarted();
            }
        });
    }

    private void startExitAnimation() {
        // Same three animations with start and end values swapped, so the views return to where
        // the entry began.
        rootBackgroundColorAnimator =
                ValueAnimator.ofObject(new ArgbEvaluator(), rootBackgroundEndColor, rootBackgroundStartColor);
        rootBackgroundColorAnimator.addUpdateListener(rootBackgroundColorAnimUpdateListener);
        scaleContentLayoutAnimator =
                WburAnimationUtils.newObjectAnimatorOfFloat(contentLayout, "scaleY", 1, 0);
        float translationY = -contentLayout.getMeasuredHeight() / 2;
        translateDonationButtonAnimator = WburAnimationUtils.newObjectAnimatorOfFloat(donationButtonLayout,
                "translationY",
                translationY,
                0);
        // The host hears only when the exit has finished, after the backdrop is transparent and
        // the content collapsed.
        startEntryExitAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                callback.exitAnimationEnded();
            }
        });
    }

    private void startEntryExitAnimation(Animator.AnimatorListener listener) {
        // A new set each time; all three animators start together and share one duration and one
        // listener.
        AnimatorSet entryExitAnimSet = new AnimatorSet();
        entryExitAnimSet.playTogether(rootBackgroundColorAnimator,
                scaleContentLayoutAnimator,
                translateDonationButtonAnimator);
        entryExitAnimSet.setDuration(ENTRY_EXIT_ANIM_DURATION_MS);
        entryExitAnimSet.addListener(listener);
        entryExitAnimSet.start();
    }

    /**
     * Zero or negative amounts show the empty-amount string instead of a formatted value.
     */
    private String getDonationAmountText(int amount) {
        return amount > 0 ?
                getString(R.string.donation_amount, amount) :
                getString(R.string.donation_amount_empty);
    }

    @OnClick(R.id.change_amount_button)
    public void changeAmountButtonClicked() {
        presenter.changeAmountButtonClicked();
    }

    @OnClick(R.id.negative_button)
    public void negativeButtonClicked() {
        presenter.negativeButtonClicked();
    }

    @OnClick(R.id.positive_button)
    public void positiveButtonClicked() {
        presenter.positiveButtonClicked();
    }

    /**
     * The fragment does not close itself here; leaving is handed to the presenter.
     */
    @Override
    public boolean onBackPressed() {
        // Notify presenter that UI is about to be exited.
        presenter.exitUi();
        // Return true to consume back press.
        return true;
    }

    /**
     * Closing runs through the exit animation, and the host learns it has finished through
     * exitAnimationEnded.
     */
    @Override
    public void dismiss() {
        startExitAnimation();
    }

    @Override
    public void enableChangeAmountButton(boolean isEnabled) {
        enableView(changeAmountButton, isEnabled);
    }

    @Override
    public void showDonationConditionsText(boolean shouldShow) {
        showView(conditionsTextView, shouldShow);
    }

    @Override
    public void showNegativeButton(boolean shouldShow) {
        showView(negativeButton, shouldShow);
    }

    @Override
    public void showSelectAmountLayout() {
        // The info layout stays visible while it slides out and is set GONE only when its
        // animation ends; the select layout is made visible at once so its slide-in is seen.
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_fast);
        out.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                donationInfoLayout.setVisibility(View.GONE);
            }
        });
        donationInfoLayout.startAnimation(out);
        Animation selectAmountAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_fast);
        selectAmountLayout.startAnimation(selectAmountAnim);
        selectAmountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCellServiceUnavailableLayout(boolean shouldShow) {
        showView(cellUnavailableLayout, shouldShow);
    }

    @Override
    public void setDefaultDonationAmountText(int amount, boolean isAnimated) {
        if (isAnimated) {
            defaultDonationAmountTextSwitcher.setText(getDonationAmountText(amount));
        } else {
            defaultDonationAmountTextSwitcher.setCurrentText(getDonationAmountText(amount));
        }
        callback.defaultDonationAmountReset(amount);
    }

    @Override
    public void setBodyText(@StringRes int stringId) {
        bodyTextView.setText(stringId);
    }

    @Override
    public void setCellServiceUnavailableAmounts(int[] amounts) {
        int len = amounts.length;
        for (int i = 0; i < len; i++) {
            cellServiceUnavailableAmountViews.get(i).setText(getDonationAmountText(amounts[i]));
        }
    }

    @Override
    public void setCellServiceUnavailableInstructions(String[] toAddresses, int[] amounts) {
        int len = toAddresses.length;
        for (int i = 0; i < len; i++) {
            cellServiceUnavailableInstructionViews.get(i).setText(getCellServiceUnavailableInstructionText(toAddresses[i], amounts[i]));
        }
    }

    @Override
    public void setAmountTabsText(int[] amounts) {
        selectAmountTabLayout.removeAllTabs();
        int len = amounts.length;
        for (int i = 0; i < len && i < 3; i++) {
            TabLayout.Tab tab = selectAmountTabLayout.newTab().setCustomView(R.layout.select_donation_amount_tab_layout);
            tab.setText(getDonationAmountText(amounts[i]));
            selectAmountTabLayout.addTab(tab);
        }
    }

    @Override
    public void setAmountTabSelected(int tabIndex) {
        // getTabAt returns null for an index outside the current tabs, and that case is ignored.
        TabLayout.Tab tab = selectAmountTabLayout.getTabAt(tabIndex);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void setNegativeButtonText(@StringRes int stringId) {
        negativeButton.setText(stringId);
    }

    @Override
    public void setPositiveButtonText(@StringRes int stringId) {
        positiveButton.setText(stringId);
    }

    @Override
    public void openUrlInBrowser(@NonNull String url) {
        // ACTION_VIEW on the parsed URI lets the system choose which app opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * GONE also frees the space the view took in the layout.
     */
    private void showView(View v, boolean doShow) {
        v.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A disabled view becomes INVISIBLE rather than GONE as in showView, so it keeps its space and
     * the views around it do not shift.
     */
    private void enableView(View v, boolean doEnable) {
        v.setEnabled(doEnable);
        v.setVisibility(doEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Bolds the first occurrence of the address and of the amount's digits in the formatted
     * instruction, so both must appear in the resource text. With amount 5 the search is for "5",
     * so an earlier 5 elsewhere in the text would be bolded instead.
     */
    private SpannableStringBuilder getCellServiceUnavailableInstructionText(String toAddress, int amount) {
        String amountString = String.valueOf(amount);
        String formatString = getString(R.string.donation_cell_service_unavailable_instruction, toAddress, amountString);
        SpannableStringBuilder bolded = new SpannableStringBuilder(formatString);
        int toAddressStartIndex = formatString.indexOf(toAddress);
        int toAddressEndIndex = toAddressStartIndex + toAddress.length();
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the span bold and text inserted
        // at its end plain.
        bolded.setSpan(new StyleSpan(Typeface.BOLD), toAddressStartIndex, toAddressEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int amountStartIndex = formatString.indexOf(amountString);
        int amountEndIndex = amountStartIndex + amountString.length();
        bolded.setSpan(new StyleSpan(Typeface.BOLD), amountStartIndex, amountEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return bolded;
    }
}
