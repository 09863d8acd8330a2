/*
 * Runs a calculator screen whose keys build two parallel texts: expression, shown to the user with
 * symbols such as ×, ',' and function names, and rawExpression, the same input in the evaluator's
 * notation. onClick appends to both and keeps a set of boolean flags that decide which key may
 * come next. refreshDisplay then redraws the input, and showResult passes rawExpression through
 * ExpressionCalculator's tokenize, toPostfix and evaluate to show a live preview. '=' or a
 * pull-to-refresh calls saveToHistory, which replaces the input with its result and writes an
 * entry to HistoryDatabase; the sliding history panel lists those entries. onCreateView must run
 * before anything else, since it creates the builders, the number format and every view field the
 * other methods use.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.HistoryAdapter;
import com.raldadex.javoh.best_calc.adapter.HistoryDatabase;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.utils.CalculatorBackHandler;
import com.raldadex.javoh.best_calc.utils.ExpressionCalculator;
import com.raldadex.javoh.best_calc.utils.JavohRefreshLayout;
import com.raldadex.javoh.best_calc.utils.HistoryEntry;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalculatorFragment extends Fragment implements View.OnClickListener, CalculatorBackHandler {

    /**
     * Text shown in the input field. Backspace removes a function name and its '(' in one step by
     * fixed lengths, so this text must stay aligned with rawExpression entry by entry: "sin(" here
     * pairs with "s(" there.
     */
    private StringBuilder expression;

    /**
     * Both references are filled in onCreateView and cleared in onDestroy; after that, get()
     * returns null.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<View> viewRef;

    /**
     * Backspace sets this to the builder as it was before the deletion. Each deleting branch then
     * assigns a new builder to expression, so this one keeps the old text, and its last character
     * is the one removed.
     */
    private StringBuilder previousExpression = new StringBuilder();
    /**
     * The last evaluator output as text, its "π " form written as the number. It must parse as a
     * Double wherever it is formatted.
     */
    private StringBuilder resultValue = new StringBuilder("");
    // Expression in the evaluator's notation (functions as single letters, '.' as decimal point)
    private StringBuilder rawExpression;

    /**
     * Chosen once in onCreateView from the DECIM preference. "#.##" rounds to two places and the
     * other pattern to up to nine, so 2/3 shows as 0.67 or 0.666666667. It formats both the
     * preview and the text that replaces the input on '='.
     */
    private DecimalFormat decimalFormat;
    private EditText inputField;
    private TextView resultView;
    private ImageView historyImage;
    private ImageView swipeDownImage;
    private ImageView trashButton;
    private ImageButton backspaceButton;
    private View downPanel;
    private View awesomeCard;

    /**
     * Slide-in animation created in onCreateView. It plays on resultView when a new preview
     * appears and also when a key is refused, and on the input field after '='.
     */
    private Animation inAnimation;
    /**
     * Loaded only by showSwipeHint, so it stays null until the swipe hint has been shown once.
     */
    private Animation infoAnimation;

    private Button buttonRadDeg;
    private Button buttonSqrt;
    private Button buttonSqrt3;
    private Button buttonPercent;
    private Button buttonDivide;
    private Button buttonMultiply;
    private Button buttonMinus;
    private Button buttonPlus;
    private Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9;
    private Button infoSwipeButton;

    private FrameLayout infoSwipeFrame;

    private SlidingUpPanelLayout historyPanel;

    /**
     * Blocks a second decimal point in one number. Operator keys, clearing and '=' set it again.
     */
    private boolean decimalAllowed = true;
    /**
     * Whether '%' may be added. Digits, e and π set it; '%' itself and the decimal point clear it,
     * so "50%%" and "1,%" are refused.
     */
    private boolean percentAllowed = true;
    /**
     * True when the input ends in something an operator may follow: digits, e and π, and also
     * function openers such as "sin(", so "sin(-" is accepted. Operators, the decimal point and
     * the plain '(' of the bracket key clear it. saveToHistory stores the whole input only while
     * it is true.
     */
    private boolean endsWithOperand = false;
    /**
     * Needed by the power, inverse, x² and x³ keys. Digits, e and π set it. "^(" and a
     * one-character backspace clear it, and removing a two-character opener such as "^(" or "!("
     * sets it again.
     */
    private boolean operandCompleted = false;
    /**
     * True after '=' or a pull has replaced the input with its result. A digit or the bracket key
     * then starts a new input through clearAll, while operators, '%' and '^' continue from the
     * result.
     */
    private boolean showingResult = false;
    /**
     * This flag gates the digit keys and the decimal point as well as x², x³ and the inverse key.
     * '%' and ')' clear it, so a digit cannot follow them directly; operators, '(' and clearing
     * set it again.
     */
    private boolean operatorAllowed = true;
    /**
     * Lets the bracket key insert "×(" instead of "(" when the brackets are balanced, so typing 2
     * and then the bracket key gives "2×(". Digits and ')' set it; operators, '(' and '%' clear
     * it.
     */
    private boolean implicitMultiplyAllowed = true;
    /**
     * Set when the history image opens the panel; canHandleBack uses it to close the panel first.
     */
    private boolean panelOpened = false;
    /**
     * Always null. It is passed as the starting args to showResult and saveToHistory, which
     * replace it with the tokenized input before use.
     */
    private final String[] nullArgs = null;

    private ListView listView;

    /**
     * Each load, clear and save in this class is followed by a close() call on this object.
     */
    public HistoryDatabase historyDatabase;
    /**
     * One entry object that every saveToHistory call refills before handing it to saveResult.
     */
    private HistoryEntry historyItem = new HistoryEntry();
    /**
     * Entries last loaded from historyDatabase. Each reload replaces the list and sets a new
     * HistoryAdapter on listView.
     */
    private List<HistoryEntry> historyItems;

    private SharedPreferences prefs;
    private ShimmerTextView shimmerText;
    private Shimmer shimmer;
    private JavohRefreshLayout refreshLayout;

    /**
     * Passed to evaluate on every calculation. The Rad/Deg key switches it between 1 and 2 and
     * shows oper_deg for 2 and oper_rad for 1.
     */
    private int angleMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calculator_fragment, container, false);
        // The weak references are created before any lookup, because every findViewById and
        // context call below goes through them.
        viewRef = new WeakReference<>(view);
        activityRef = new WeakReference<>(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        decimalFormat = prefs.getBoolean("DECIM", false) ? new DecimalFormat("#.##") : new DecimalFormat("#.#########");
        expression = new StringBuilder("");
        rawExpression = new StringBuilder("");
        historyDatabase = new HistoryDatabase(activityRef.get());

        inputField = viewRef.get().findViewById(R.id.editText);
        resultView = viewRef.get().findViewById(R.id.textView);
        historyImage = viewRef.get().findViewById(R.id.histry_img);
        swipeDownImage = viewRef.get().findViewById(R.id.img_swipe_down);
        downPanel = viewRef.get().findViewById(R.id.view_down_panel);
        historyPanel = viewRef.get().findViewById(R.id.sliding_history);
        infoSwipeFrame = viewRef.get().findViewById(R.id.frame_info_swipe);
        awesomeCard = viewRef.get().findViewById(R.id.awesome_card);

        // The empty list is replaced at once by the stored entries.
        historyItems = new ArrayList<HistoryEntry>();
        historyItems = historyDatabase.loadResults();
        trashButton = viewRef.get().findViewById(R.id.img_trash);
        listView = viewRef.get().findViewById(R.id.listView);

        // makeInAnimation with true slides the view in from the left.
        inAnimation = AnimationUtils.makeInAnimation(activityRef.get(), true);

        shimmerText = viewRef.get().findViewById(R.id.shimmer_tv);
        TypefaceCache tc = new TypefaceCache();
        shimmerText.setTypeface(tc.getTypeface(activityRef.get(),HomeApplication.themeIndex));
        // The CHTEXT preference sets the banner text. ANIMTEXT, true by default, decides between
        // running the shimmer and hiding the banner.
        shimmerText.setText(prefs.getString("CHTEXT", "Best calculator"));
        shimmer = new Shimmer();
        shimmer.setDuration(1800).setStartDelay(1000);
        if (prefs.getBoolean("ANIMTEXT",true)) {
            shimmer.start(shimmerText);
        } else shimmerText.setVisibility(View.GONE);

        refreshLayout = viewRef.get().findViewById(R.id.swipeRefreshLayout);

        // With REFRESH turned off, pulling no longer evaluates or clears the input; the keys still
        // do.
        if (!prefs.getBoolean("REFRESH",true)) {
            refreshLayout.disableRefresh();
        }


        // The adapter receives this fragment, so public members such as loadExpression and
        // historyDatabase are within its reach.
        listView.setAdapter(new HistoryAdapter(activityRef.get(), historyItems, this));
        historyDatabase.close();

        backspaceButton = view.findViewById(R.id.button_nazad);
        Button sinButton = viewRef.get().findViewById(R.id.buttonSin);
        Button cosButton = viewRef.get().findViewById(R.id.buttonCos);
        Button tanButton = viewRef.get().findViewById(R.id.buttonTan);
        Button logButton = viewRef.get().findViewById(R.id.buttonLog);
        buttonSqrt = viewRef.get().findViewById(R.id.buttonSqrt);
        Button facButton = viewRef.get().findViewById(R.id.buttonFac);
        Button piButton = viewRef.get().findViewById(R.id.buttonPi);
        buttonRadDeg = viewRef.get().findViewById(R.id.button_Rad_Deg);
        Button asinButton = viewRef.get().findViewById(R.id.buttonAsin);
        Button acosButton = viewRef.get().findViewById(R.id.buttonAcos);
        Button atanButton = viewRef.get().findViewById(R.id.buttonAtan);
        Button inverseButton = viewRef.get().findViewById(R.id.buttonInverse);
        Button xpow2Button = viewRef.get().findViewById(R.id.buttonXpow2);
        Button xpow3Button = viewRef.get().findViewById(R.id.buttonXpow3);
        Button exp2Button = viewRef.get().findViewById(R.id.buttonExp2);
        Button lnButton = viewRef.get().findViewById(R.id.buttonLn);
        Button expButton = viewRef.get().findViewById(R.id.buttonExp);
        Button absButton = viewRef.get().findViewById(R.id.buttonAbs);
        buttonSqrt3 = viewRef.get().findViewById(R.id.buttonSqrt3);
        Button exButton = viewRef.get().findViewById(R.id.buttonEx);
        Button powButton = viewRef.get().findViewById(R.id.button_pow);
        buttonPercent = viewRef.get().findViewById(R.id.button_prosent);
        buttonDivide = viewRef.get().findViewById(R.id.button_division);
        button7 = viewRef.get().findViewById(R.id.button_7);
        button8 = viewRef.get().findViewById(R.id.button_8);
        button9 = viewRef.get().findViewById(R.id.button_9);
        buttonMultiply = viewRef.get().findViewById(R.id.button_mult);
        button4 = viewRef.get().findViewById(R.id.button_4);
        button5 = viewRef.get().findViewById(R.id.button_5);
        button6 = viewRef.get().findViewById(R.id.button_6);
        buttonMinus = viewRef.get().findViewById(R.id.button_minus);
        button1 = viewRef.get().findViewById(R.id.button_1);
        button2 = viewRef.get().findViewById(R.id.button_2);
        button3 = viewRef.get().findViewById(R.id.button_3);
        buttonPlus = viewRef.get().findViewById(R.id.button_plus);
        Button decimalButton = viewRef.get().findViewById(R.id.button_zapetaya);
        button0 = viewRef.get().findViewById(R.id.button_0);
        Button bracketButton = viewRef.get().findViewById(R.id.button_kavichki);
        Button equalsButton = viewRef.get().findViewById(R.id.button_ravno);
        infoSwipeButton = viewRef.get().findViewById(R.id.btn_info_swipe);

        // Every calculator key shares onClick, which tells the keys apart by view id.
        backspaceButton.setOnClickListener(this);
        sinButton.setOnClickListener(this);
        cosButton.setOnClickListener(this);
        tanButton.setOnClickListener(this);
        logButton.setOnClickListener(this);
        exp2Button.setOnClickListener(this);
        lnButton.setOnClickListener(this);
        absButton.setOnClickListener(this);
        asinButton.setOnClickListener(this);
        acosButton.setOnClickListener(this);
        atanButton.setOnClickListener(this);
        piButton.setOnClickListener(this);
        buttonRadDeg.setOnClickListener(this);
        expButton.setOnClickListener(this);
        powButton.setOnClickListener(this);
        inverseButton.setOnClickListener(this);
        xpow2Button.setOnClickListener(this);
        xpow3Button.setOnClickListener(this);
        exButton.setOnClickListener(this);
        buttonSqrt.setOnClickListener(this);
        buttonSqrt3.setOnClickListener(this);
        facButton.setOnClickListener(this);
        buttonPercent.setOnClickListener(this);
        buttonDivide.setOnClickListener(this);
        buttonMultiply.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        buttonPlus.setOnClickListener(this);
        equalsButton.setOnClickListener(this);
        bracketButton.setOnClickListener(this);
        decimalButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);

        // Runs after all the fields above are assigned, because its listeners read refreshLayout,
        // inputField, trashButton and the other views.
        setupListeners();

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {

        // Tapping the input runs no calculator action.
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only showSwipeHint makes this frame visible, and it also loads infoAnimation. Pressing
        // the button hides the frame and starts the chain of tips: showInfoTip, then
        // showHistoryTip, which clears tapDownEnabled.
        infoSwipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoSwipeFrame.setVisibility(View.GONE);
                infoAnimation.cancel();
                infoAnimation.reset();
                showInfoTip();
            }
        });

        refreshLayout.setOffsets(200,0);
            // Pulling down acts like '=' when the input holds more than a plain integer, and
            // otherwise clears it, with the card animation on Lollipop and later. For example
            // "12+3" is evaluated and saved, while "12" or an empty input is cleared.
            refreshLayout.setOnRefreshListener(new JavohRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, since the work below runs synchronously.
                refreshLayout.setRefreshing(false);
                if (expression.length() > 1 && !isNumber(expression.toString())) {
                    saveToHistory(nullArgs);
                    showingResult = true;
                    updateInputColor();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideAwesomeCard();
                    }
                    clearAll();
                }
            }
        });


        inputField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the input field, the parent views are asked not to
                // intercept its touches, so the drag stays with the text field; ACTION_UP hands
                // control back to them.
                if (v.getId() == R.id.editText) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // The input type is set again on every touch: raw text input with selectable text
                // on Jelly Bean and later, and TYPE_NULL on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    inputField.setTextIsSelectable(true);
                } else {
                    inputField.setRawInputType(InputType.TYPE_NULL);
                    inputField.setFocusable(true);
                }
                // Returning false lets the field's own touch handling run as well.
                return false;
            }
        });


        // A long press on backspace clears everything, the same way a pull on a plain number does.
        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrateIfEnabled();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hideAwesomeCard();
                }
                clearAll();
                return true;
            }
        });

        // Deletes all stored entries and reloads the now empty list.
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();
                historyDatabase.clearResults();
                historyDatabase.close();
                refreshHistory();
            }
        });

        // Opens the panel at its anchor point and reloads the list, so entries saved since the
        // last load appear.
        historyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                refreshHistory();
                panelOpened = true;
                    }
        });
    }

    /**
     * Plays a circular reveal from the card's bottom-right corner and hides the card once it ends,
     * as a visual cue for clearing. It needs API 21, and each caller checks the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void hideAwesomeCard() {
        int cx = awesomeCard.getRight();
        int cy = awesomeCard.getBottom();

        // The radius adds 200 px to each side before taking the larger one. For a 400×300 card
        // this gives max(600, 500) = 600 px.
        int radius = Math.max(awesomeCard.getWidth()+200, awesomeCard.getHeight()+200);
        Animator revealAnimator =
                ViewAnimationUtils.createCircularReveal(awesomeCard, cx, cy, 0, radius);
        revealAnimator.setDuration(600);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                awesomeCard.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // The card is made visible for the animation, and onAnimationEnd sets it INVISIBLE 600 ms
        // later.
        awesomeCard.setVisibility(View.VISIBLE);
        revealAnimator.start();
    }

    /**
     * Reloads the entries, replaces the adapter and closes the database. It runs after the history
     * is cleared and whenever the panel opens.
     */
    private void refreshHistory() {
        historyItems = historyDatabase.loadResults();
        listView.setAdapter(new HistoryAdapter(activityRef.get(), historyItems, this));
        historyDatabase.close();
    }

    /**
     * decimalAllowed is set again, so the next number may take a decimal point.
     */
    private void clearAll() {
        decimalAllowed = true;
        expression = new StringBuilder("");
        rawExpression = new StringBuilder("");
        // While resultValue is empty, saveToHistory returns before storing anything.
        resultValue = new StringBuilder("");
        operandCompleted = false;
        endsWithOperand = false;
        percentAllowed = true;
        operatorAllowed = true;
        implicitMultiplyAllowed = false;
        showingResult = false;
        // The preview line is emptied as well.
        resultView.setText("");
        refreshDisplay();
    }

    /**
     * Restores a matching pair of display and raw text, such as those of a history entry, and
     * marks it as ending in an operand so that operators and x² may follow at once. No preview is
     * computed, and decimalAllowed and percentAllowed keep their old values. If the two strings do
     * not match entry by entry, backspace lengths go out of step.
     */
    public void loadExpression(String exp, String raw) {
        vibrateIfEnabled();
        expression = new StringBuilder(exp);
        rawExpression = new StringBuilder(raw);
        endsWithOperand = true;
        operandCompleted = true;
        operatorAllowed = true;
        showingResult = false;
        refreshDisplay();
        // panelOpened is not reset here, so the next back press still goes through the close
        // branch of canHandleBack.
        hideHistoryPanel();
    }

    /**
     * One handler serves all keys. Each case appends to expression and rawExpression together and
     * then updates the flags. A refused key either does nothing or plays inAnimation on the
     * preview as feedback.
     */
    @Override
    public void onClick(View v) {
        // Vibrates on every key, including keys that the case below then refuses.
        vibrateIfEnabled();
        switch (v.getId()) {
            case R.id.button_pow:
                // "^(" opens a bracket that the bracket key closes later. The key is ignored on an
                // empty input.
                if (expression.length() != 0) {
                // After '=' the power applies to the shown result. For example, result 9 followed
                // by ^ gives "9^(", while the raw text holds the unrounded value.
                if (showingResult) {
                    expression.append("^(");
                    rawExpression.append("^(");
                    showingResult = false;
                    operandCompleted = false;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // Otherwise the input must end in a finished operand whose last raw character is a
                // digit; isNumber on one character is a digit test. "12^(" is accepted, but "π^("
                // and "12+^(" are not.
                if (operandCompleted && isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                    expression.append("^(");
                    rawExpression.append("^(");
                    operandCompleted = false;
                    decimalAllowed = true;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                }
                }
                break;
            case R.id.buttonInverse:
                // Inverse, x² and x³ append a closed group and evaluate at once. operandCompleted
                // stays true, so they can be chained: 3 followed by x² twice gives "3^(2)^(2)".
                if (operandCompleted && operatorAllowed) {
                    expression.append("^(-1)");
                    rawExpression.append("^(-1)");
                    showingResult = false;
                    refreshDisplay();
                    showResult(nullArgs);
                }
                break;
            case R.id.buttonXpow2:
                if (operandCompleted && operatorAllowed) {
                    expression.append("^(2)");
                    rawExpression.append("^(2)");
                    showingResult = false;
                    refreshDisplay();
                    showResult(nullArgs);
                }
                break;
            case R.id.buttonXpow3:
                if (operandCompleted && operatorAllowed) {
                    expression.append("^(3)");
                    rawExpression.append("^(3)");
                    showingResult = false;
                    refreshDisplay();
                    showResult(nullArgs);
                }
                break;
            case R.id.buttonSin:
                // Function keys append a display name and a one-letter raw code, each followed by
                // '('. Backspace later removes them by exactly these lengths, 4 display and 2 raw
                // characters here.
                expression.append("sin(");
                rawExpression.append("s(");
                showingResult = false;
                refreshDisplay();
                // This is set after refreshDisplay, so the swipe-hint check in that call still
                // sees the old value.
                endsWithOperand = true;
                break;
            case R.id.buttonCos:
                expression.append("cos(");
                rawExpression.append("c(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonTan:
                expression.append("tan(");
                rawExpression.append("t(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonLog:
                expression.append("log(");
                rawExpression.append("l(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonFac:
                // Factorial is written in front of its bracket, as "!(" in both texts.
                expression.append("!(");
                rawExpression.append("!(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonExp:
                // e is shown as one character but written to the raw text as the ten characters
                // 2.71828182. Backspace removes ten raw characters when the display ends in 'e'.
                expression.append("e");
                rawExpression.append("2.71828182");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                operandCompleted = true;
                percentAllowed = true;
                break;
            case R.id.buttonPi:
                // π goes into both texts unchanged, and showResult and saveToHistory replace any
                // "π " in the evaluator's output with the digits of Math.PI. Because the last raw
                // character is then not a digit, ×, ÷, ^ and % are refused right after π, while +
                // and − are accepted through endsWithOperand.
                expression.append("\u03c0");
                rawExpression.append("\u03c0");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                operandCompleted = true;
                percentAllowed = true;
                break;
            case R.id.buttonEx:
                // exp( and e^ leave endsWithOperand unchanged, unlike the other openers.
                expression.append("exp(");
                rawExpression.append("p(");
                showingResult = false;
                refreshDisplay();
                break;
            case R.id.buttonSqrt:
                // The display takes the button's own label, and the raw text uses '@'. Backspace
                // removes two display characters for this entry.
                expression.append(buttonSqrt.getText()).append("(");
                rawExpression.append("@(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonAsin:
                // The button id says Asin, but the text written is sinh with raw code 'a'; cosh
                // and tanh follow as 'b' and 'd'. Backspace removes five display characters for
                // these.
                expression.append("sinh(");
                rawExpression.append("a(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonAcos:
                expression.append("cosh(");
                rawExpression.append("b(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonAtan:
                expression.append("tanh(");
                rawExpression.append("d(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonSqrt3:
                // Cube root uses the button label and raw code 'q'. Backspace removes three
                // display characters for it.
                expression.append(buttonSqrt3.getText()).append("(");
                rawExpression.append("q(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonLn:
                // "ln(" is three display characters and pairs with "j(".
                expression.append("ln(");
                rawExpression.append("j(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonAbs:
                expression.append("abs(");
                rawExpression.append("f(");
                showingResult = false;
                refreshDisplay();
                endsWithOperand = true;
                break;
            case R.id.buttonExp2:
                // Writes e^ as "2.71828182^". Backspace removes it in two steps, first the '^' and
                // then the ten-character e.
                expression.append("e^");
                rawExpression.append("2.71828182^");
                showingResult = false;
                refreshDisplay();
                break;
            case R.id.button_Rad_Deg:
                // Switches the angle mode and recalculates at once. With a result showing,
                // saveToHistory evaluates the result text again and stores another entry;
                // otherwise the preview is refreshed.
                if (angleMode == 1) {
                buttonRadDeg.setText(R.string.oper_deg);
                    angleMode = 2;
                } else {
                    buttonRadDeg.setText(R.string.oper_rad);
                    angleMode = 1;
                }
                if (showingResult) {
                    saveToHistory(nullArgs);
                    break;
                }
                showResult(nullArgs);
                break;
            case R.id.button_nazad:
                // Backspace on a shown result or on a single character clears everything instead.
                if (!showingResult && expression.length() > 1) {
                    if (expression.length() > 0) {
                        char c1, c2;
                        // c1 is the last display character and c2 the second-to-last raw
                        // character. Together they tell which multi-character entry ends the
                        // input.
                        c1 = expression.charAt(expression.length() - 1);
                        c2 = rawExpression.charAt(rawExpression.length() - 2);
                        previousExpression = expression;
                        if (rawExpression.length() > 1) {
                            // && binds tighter than ||, so this test is true for '(' after '^', or
                            // when c2 is '!' or '@'. Each of these cases removes two characters
                            // from both texts.
                            if (c1 == '(' && c2 == '^' || c2 == '!' || c2 == '@') {
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 2));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 2));
                                operandCompleted = true;
                            } else if (c1 == '(' && (c2 == 's' || c2 == 'c' || c2 == 't' || c2 == 'l' || c2 == 'f' || c2 == 'p')) {
                                // Three-letter functions: "sin(" against "s(" means 4 display and
                                // 2 raw characters. For example "12+sin(" becomes "12+", and the
                                // raw "12+s(" becomes "12+".
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 2));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 4));
                            } else if (c1 == '(' && (c2 == 'a' || c2 == 'b' || c2 == 'd')) {
                                // Hyperbolic functions: "sinh(" is five display characters against
                                // two raw ones.
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 2));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 5));
                            } else if (c1 == '%') {
                                previousExpression = expression;
                                // '%' was written as "/100", so four raw characters go with one
                                // display character.
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 4));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 1));
                            } else if (c1 == 'e') {
                                // 'e' stands for the ten raw characters 2.71828182.
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 10));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 1));
                            } else if (c1 == '(' && c2 == 'j' || c2 == 'q') {
                                // The same precedence applies as above: '(' after 'j', or c2 is
                                // 'q'. "ln(" is three display characters.
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 2));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 3));
                            } else {
                                previousExpression = expression;
                                // Any other entry is one character in both texts, such as a digit,
                                // an operator, ',' or π.
                                rawExpression = new StringBuilder(rawExpression.substring(0, rawExpression.length() - 1));
                                expression = new StringBuilder(expression.substring(0, expression.length() - 1));
                                operandCompleted = false;
                            }
                        }
                        // The flags are rebuilt from the character that was just deleted, the last
                        // one of previousExpression, the text as it was before this deletion.
                        if (!expression.toString().equals("")) {
                            // The two-character slice exists because this branch needs an input
                            // longer than one character.
                            String previousStr = previousExpression.toString().substring(previousExpression.length() - 1);
                            String subStr = previousExpression.toString().substring(previousExpression.length() - 2);
                            String str = expression.toString().substring(expression.length() - 1);
                            // A deleted digit means the input now ends before that digit.
                            // endsWithOperand is cleared, a decimal point is allowed again, and
                            // the bracket key adds a plain '('. For example "12+3" minus '3'
                            // leaves "12+" with endsWithOperand false.
                            if (isNumber(previousStr) && !previousStr.equals(")")) {
                                endsWithOperand = false;
                                decimalAllowed = true;
                                operatorAllowed = true;
                                implicitMultiplyAllowed = false;
                            } else if (previousStr.equals("%")) {
                                // A deleted '%' allows '%' and digits again.
                                percentAllowed = true;
                                operatorAllowed = true;
                            } else if (previousStr.equals("(")) {
                                // After a '(' is deleted, the bracket key does not add "×(" at
                                // once.
                                implicitMultiplyAllowed = false;
                            } else {
                            // Any other deleted character, such as an operator, ')' or ',', leaves
                            // the input ending in an operand.
                            endsWithOperand = true;
                            implicitMultiplyAllowed = true;
                            }

                            // If the last two characters before the deletion were digits, one
                            // digit remains: "45" minus '5' leaves "4", which is still an operand.
                            if (isNumber(subStr)) endsWithOperand = true;
                            // Deleting the decimal point allows one again.
                            if (previousStr.equals(",")) decimalAllowed = true;
                            // Digits stay blocked while the new last character is '%' or ')'.
                            operatorAllowed = !str.equals("%") && !str.equals(")");
                            // The shortened input gets a fresh preview.
                            showResult(nullArgs);
                        } else {
                            clearAll();
                        }
                    }
                    refreshDisplay();
                } else {
                    // clearAll rebuilds every flag; the card reveal plays on Lollipop and later.
                    clearAll();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideAwesomeCard();
                    }
                }
                break;
            case R.id.button_prosent:
                // '%' is written as "/100" in the raw text, so "50%" evaluates as 50/100 = 0.5.
                if (expression.length() != 0) {
                // On a shown result the percent applies to that result, the preview updates, and
                // the input stays open for further keys.
                if (showingResult) {
                    expression.append("%");
                    rawExpression.append("/100");
                    showResult(nullArgs);
                    showingResult = false;
                    percentAllowed = false;
                    operatorAllowed = false;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // Otherwise the key needs percentAllowed, an operand at the end and a digit as the
                // last raw character, which rules out "50%%", "2+%" and "π%".
                if (percentAllowed && endsWithOperand && isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                    expression.append("%");
                    rawExpression.append("/100");
                    showResult(nullArgs);
                    percentAllowed = false;
                    operatorAllowed = false;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // The key is refused, and the preview slides in again as feedback.
                resultView.startAnimation(inAnimation);
                }
                break;
            case R.id.button_7:
                // Digit keys are refused right after '%' or ')'. After '=' a digit starts a new
                // input.
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button7.getText());
                rawExpression.append(button7.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                // There is no preview while the input is a plain integer such as "7"; one appears
                // once an operator or function is present.
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_8:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button8.getText());
                rawExpression.append(button8.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_9:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button9.getText());
                rawExpression.append(button9.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                    if (!isNumber(expression.toString())) {
                        showResult(nullArgs);
                    }
                }
                break;
            case R.id.button_division:
                // ÷ shows the button label and writes '/' to the raw text. From a shown result it
                // continues the calculation. Otherwise it needs an operand that ends in a digit,
                // so "12÷" passes while "12+÷" and "(÷" are refused.
                if (expression.length() != 0) {
                if (showingResult) {
                    expression.append(buttonDivide.getText());
                    rawExpression.append("/");
                    showingResult = false;
                    endsWithOperand = false;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                if (endsWithOperand && isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                    expression.append(buttonDivide.getText());
                    rawExpression.append("/");
                    endsWithOperand = false;
                    // Each operator starts a new number, so a decimal point is allowed again.
                    decimalAllowed = true;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // The operator is refused, and the preview plays inAnimation as feedback.
                resultView.startAnimation(inAnimation);
                }
                break;
            case R.id.button_4:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button4.getText());
                rawExpression.append(button4.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_5:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button5.getText());
                rawExpression.append(button5.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_6:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button6.getText());
                rawExpression.append(button6.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_mult:
                // × follows the same rules as ÷ and writes '*' to the raw text.
                if (expression.length() != 0) {
                if (showingResult) {
                    expression.append(buttonMultiply.getText());
                    rawExpression.append("*");
                    showingResult = false;
                    endsWithOperand = false;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                if (endsWithOperand && isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                    expression.append(buttonMultiply.getText());
                    rawExpression.append("*");
                    endsWithOperand = false;
                    decimalAllowed = true;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                resultView.startAnimation(inAnimation);
                }
                break;
            case R.id.button_1:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button1.getText());
                rawExpression.append(button1.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_2:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button2.getText());
                rawExpression.append(button2.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_3:
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button3.getText());
                rawExpression.append(button3.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_minus:
                // − accepts more than × and ÷ do: it may also follow a function opener or an open
                // bracket, so negative numbers such as "(-5" or "sin(-" can be typed.
                if (expression.length() != 0) {
                if (showingResult) {
                    expression.append(buttonMinus.getText());
                    rawExpression.append("-");
                    showingResult = false;
                    endsWithOperand = false;
                    implicitMultiplyAllowed = false;
                    operatorAllowed = true;
                    refreshDisplay();
                    break;
                }
                else if (endsWithOperand || isNumber(rawExpression.toString().substring(rawExpression.length() - 1)) || expression.substring(expression.length() - 1).equals("(")) {
                    expression.append(buttonMinus.getText());
                    rawExpression.append("-");
                } else {
                    resultView.startAnimation(inAnimation);
                    break;
                }
                endsWithOperand = false;
                decimalAllowed = true;
                operatorAllowed = true;
                implicitMultiplyAllowed = false;
                refreshDisplay();
                }
                break;
            case R.id.button_plus:
                if (expression.length() != 0) {
                if (showingResult) {
                    expression.append(buttonPlus.getText());
                    // The raw text gets the button's label here, not a fixed character as with the
                    // other operators.
                    rawExpression.append(buttonPlus.getText());
                    showingResult = false;
                    endsWithOperand = false;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // The key is accepted after the operand flag or a digit, so "sin(+" passes while
                // "12++" does not.
                if (endsWithOperand || isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                    expression.append(buttonPlus.getText());
                    rawExpression.append(buttonPlus.getText());
                    endsWithOperand = false;
                    decimalAllowed = true;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                resultView.startAnimation(inAnimation);
                }
                break;
            case R.id.button_ravno:
                // '=' needs more than a plain integer: "7" and "12" do nothing, while "12+3" is
                // evaluated, saved and shown in the result color.
                if (expression.length() > 1 && !isNumber(expression.toString())) {
                    saveToHistory(nullArgs);
                    showingResult = true;
                    updateInputColor();
                }
                break;
            case R.id.button_kavichki:
                // The bracket key chooses between '(', "×(" and ')' by counting the brackets in
                // the display text. A shown result is cleared first.
                if (showingResult) {
                    clearAll();
                }
                int open = 0;
                int close = 0;
                for (int i = 0; i < expression.length(); i++) {
                    if(expression.charAt(i) == '('){
                        open++;
                    }
                    if(expression.charAt(i) == ')'){
                        close++;
                    }
                }
                // An empty input always starts with '('.
                if (expression.length() == 0) {
                    expression.append("(");
                    rawExpression.append("(");
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // After a digit or ')' with all brackets closed, an implied product is added: "2"
                // becomes "2×(", and "(2+3)" becomes "(2+3)×(". The raw text gets "*(" so the
                // evaluator sees an explicit product.
                if (implicitMultiplyAllowed) {
                    if(open == close){
                    expression.append("\u00D7(");
                    rawExpression.append("*(");
                    endsWithOperand = true;
                    operatorAllowed = true;
                    refreshDisplay();
                    break;
                        }
                }
                // Balanced brackets, or an input that does not end in an operand such as "12+",
                // get a new '('.
                if(open == close || !endsWithOperand) {
                    expression.append("(");
                    rawExpression.append("(");
                    endsWithOperand = false;
                    operatorAllowed = true;
                    implicitMultiplyAllowed = false;
                    refreshDisplay();
                    break;
                }
                // With a bracket still open and an operand at the end, the key closes it: "(2+3"
                // becomes "(2+3)". After that, digits are blocked and the next bracket press gives
                // "×(".
                if(open > close && endsWithOperand) {
                    expression.append(")");
                    rawExpression.append(")");
                    operatorAllowed = false;
                    implicitMultiplyAllowed = true;
                    refreshDisplay();
                    break;
                }
                // Any other state, such as more ')' than '(', only redraws.
                refreshDisplay();
                break;
            case R.id.button_0:
                // The 0 key follows the same rules as the other digits; "0" alone is still a plain
                // integer and gets no preview.
                if (operatorAllowed) {
                if (showingResult) {
                    clearAll();
                }
                expression.append(button0.getText());
                rawExpression.append(button0.getText());
                operandCompleted = true;
                endsWithOperand = true;
                percentAllowed = true;
                implicitMultiplyAllowed = true;
                refreshDisplay();
                if (!isNumber(expression.toString())) {
                    showResult(nullArgs);
                }
                }
                break;
            case R.id.button_zapetaya:
                // When the input ends in an operand, the point goes after its last digit: "12"
                // becomes "12," with raw "12.". On a shown result the key only clears the input.
                if (operatorAllowed && !expression.toString().equals("") && endsWithOperand) {
                if (showingResult) {
                        clearAll();
                    } else if (decimalAllowed && endsWithOperand && isNumber(rawExpression.toString().substring(rawExpression.length() - 1))) {
                        expression.append(",");
                        rawExpression.append(".");
                        refreshDisplay();
                        // decimalAllowed stays false until an operator key, clearing or '=' sets it
                        // again, which blocks a second point in the same number.
                        decimalAllowed = false;
                        endsWithOperand = false;
                        percentAllowed = false;
                        operatorAllowed = true;
                    }
                } else if (decimalAllowed && operatorAllowed) {
                    // Without an operand at the end, as on an empty input or after "12+", a
                    // leading zero is added. "12+" becomes "12+0,", so the raw text stays a valid
                    // number.
                    expression.append("0,");
                    rawExpression.append("0.");
                    refreshDisplay();
                    decimalAllowed = false;
                    endsWithOperand = false;
                    percentAllowed = false;
                    operatorAllowed = true;
                }
                break;
        }
    }

    /**
     * Gives a 50 ms buzz on each key when the app-wide vibrate setting is on.
     */
    private void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            Vibrator v = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);
        }
    }

    /**
     * Evaluates rawExpression for the preview line and leaves the input alone. On a fresh
     * calculator, each step runs only while hasError is still false, and the check at the end
     * writes the error text over the line, so a failure at any step shows the error. On failure
     * resultValue keeps its last value.
     */
    private void showResult(String[] args) {
        ExpressionCalculator expressionCalculator = new ExpressionCalculator();
        if (expression.length() > 0) {
            try {
                if (!expressionCalculator.hasError) {
                    args = expressionCalculator.tokenize(rawExpression.toString());
                }
                if (!expressionCalculator.hasError) {
                    args = expressionCalculator.toPostfix(args);
                }
                if (!expressionCalculator.hasError) {
                    // π in the evaluator's output is turned into digits so that Double.valueOf can
                    // parse it below.
                    resultValue = new StringBuilder(expressionCalculator.evaluate(args, angleMode).replace("π ", String.valueOf(Math.PI)));
                }
                // A raw result longer than 15 characters shrinks the preview to 30 before
                // formatting. updateLargeTextSize and updateSmallTextSize reset that size only for
                // short inputs.
                if (resultValue.length() > 15) {
                    resultView.setTextSize(30);
                    resultView.setText(decimalFormat.format(Double.valueOf(resultValue.toString())));
                    resultView.startAnimation(inAnimation);
                } else if (resultValue.length() <= 15) {
                    resultView.setText(decimalFormat.format(Double.valueOf(resultValue.toString())));
                    resultView.startAnimation(inAnimation);
                }
            } catch (Exception e) {
                // Lands here when Double.valueOf cannot parse resultValue, or when any step of the
                // evaluator throws.
                resultView.setText(activityRef.get().getResources()
                        .getString(R.string.tapscreen_errer));
            }
            if (expressionCalculator.hasError) {
                resultView.setText(activityRef.get().getResources()
                        .getString(R.string.tapscreen_errer));
            }
        }
    }

    /**
     * Themes 1 to 3 and any other value use one color for a shown result and another while typing;
     * theme 4 uses the same color either way.
     */
    private void updateInputColor() {
        switch (HomeApplication.themeIndex) {
            case 1:
                if (showingResult) {
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTwoFon));
                } else
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeOneTextColor));
                break;
            case 2:
                if (showingResult) {
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTwoParm));
                } else
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTwoNums));
                break;
            case 3:
                if (showingResult) {
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTreeParm));
                } else
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTreeNums));
                break;
            case 4:
                inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTreeParm));
                break;
            default:
                // Any other theme index uses the same colors as theme 1.
                if (showingResult) {
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeTwoFon));
                } else
                    inputField.setTextColor(activityRef.get().getResources().getColor(R.color.colorThemeOneTextColor));
                break;
        }
    }

    /**
     * A screen counts as small when its display height is 1280 pixels or less, as on a 720×1280
     * portrait screen.
     */
    private boolean isSmallScreen() {
        float size = getResources().getDisplayMetrics().heightPixels;
        return size <= 1280;
    }

    private void updateLargeTextSize() {
        // Steps the input font down as the display text grows: up to 9 characters get 66sp, 10 to
        // 13 get 56sp, 14 to 17 get 46sp, and 18 or more get 36sp. Only the shortest range also
        // resets the preview to 36sp, which undoes the shrink that showResult applies to long
        // results.
        if (expression.length() > 9 && expression.length() < 14) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        } else if ((expression.length() >= 13 && expression.length() < 18)) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46);
        } else if (expression.length() >= 18) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        } else {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 66);
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        }
    }

    private void updateSmallTextSize() {
        // Uses the same length ranges for small screens with 36, 30, 28 and 26sp, and resets the
        // preview to 26sp for inputs of nine characters or fewer.
        if (expression.length() > 9 && expression.length() < 14) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        } else if ((expression.length() >= 13 && expression.length() < 18)) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        } else if (expression.length() >= 18) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        } else {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
    }

    private void hideHistoryPanel() {
        // Sets the panel to its HIDDEN state rather than collapsing it.
        historyPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void showHistoryTip() {
        // Spotlights the history icon. Whether the user taps the target or dismisses it, the
        // TAPDOWN preference is saved as false and tapDownEnabled is cleared, so refreshDisplay
        // stops showing the swipe hint. cancelable(false) keeps a tap outside from closing it.
        final SharedPreferences.Editor editor = prefs.edit();
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(historyImage, getResources().getString(
                        R.string.target_info_history),getResources().getString(R.string.target_info_dis_history))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoFon)
                        .descriptionTextSize(20)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
                editor.putBoolean("TAPDOWN", false);
                editor.apply();
                HomeApplication.tapDownEnabled = false;
            }

            @Override
            public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetCancel(tapTargetView);
                editor.putBoolean("TAPDOWN", false);
                editor.apply();
                HomeApplication.tapDownEnabled = false;
            }
        }).clearAnimation();
    }

    public void showPanelTip() {
        // Public spotlight on the bottom panel with a target radius of 100. Its listener only
        // calls the default handlers, so nothing is saved.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(downPanel, getResources().getString(
                        R.string.target_info_panel),getResources().getString(R.string.target_info_dis_panle))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoFon)
                        .descriptionTextSize(20)
                        .targetRadius(100)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
            }

            @Override
            public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetCancel(tapTargetView);
            }
        }).clearAnimation();
    }

    private void showInfoTip() {
        // The first tip in the chain started from the swipe hint. It spotlights the banner text
        // and then, on a tap or a dismissal, calls showHistoryTip.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(shimmerText, getResources().getString(
                        R.string.target_info_shimmer),getResources().getString(R.string.target_info_dis_shimmer))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoParm)
                        .targetCircleColor(R.color.colorWithe)
                        .descriptionTextSize(20)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
                showHistoryTip();
            }

            @Override
            public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView tapTargetView) {
                super.onTargetCancel(tapTargetView);
                showHistoryTip();
            }
        }).clearAnimation();
    }

    private void showSwipeHint() {
        // Makes the swipe-hint frame visible and attaches the frombottom_info animation to
        // swipeDownImage; the frame's button cancels it later. refreshDisplay calls this on every
        // redraw that meets its conditions, so the hint can be shown again and again while typing.
        infoAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.frombottom_info);
        infoSwipeFrame.setVisibility(View.VISIBLE);
        swipeDownImage.setAnimation(infoAnimation);
    }

    /**
     * True only for an optional minus sign followed by digits: "12" and "-3" pass, while "1.5",
     * "", "π" and null do not. Called on a single character, it works as a digit test.
     */
    private boolean isNumber(String str) {
        if (str != null) {
            try {
                if (str.matches("^-?\\d+$")) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Evaluates the input, replaces it with the result and stores one history entry. The entry is
     * written even when evaluation failed, and then carries the previous resultValue; with no
     * resultValue yet, nothing is stored. The same historyItem object is refilled on every call.
     */
    private void saveToHistory(String[] args) {
        ExpressionCalculator expressionCalculator = new ExpressionCalculator();
        // Dates each entry with the day, the short month name and the hour and minute in brackets.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM (HH:mm)");
        // The stored text is the full input when it ends in an operand. Otherwise its last
        // character is dropped from both the expression and the raw expression.
        if (endsWithOperand == true) {
            historyItem.setExpression(expression.toString());
            historyItem.setRawExpression(rawExpression.toString());
        } else {
            // For example "12+3×" with endsWithOperand false is stored as "12+3", with raw text
            // "12+3*". Only the stored text is trimmed; the evaluation below still uses the full
            // rawExpression.
            historyItem.setExpression(expression.toString().substring(0, expression.length() - 1));
            historyItem.setRawExpression(rawExpression.toString().substring(0, rawExpression.length() - 1));
        }
        if (expression.length() > 0) {
            try {
                if (!expressionCalculator.hasError) {
                    args = expressionCalculator.tokenize(rawExpression.toString());
                }
                if (!expressionCalculator.hasError) {
                    args = expressionCalculator.toPostfix(args);
                }
                if (!expressionCalculator.hasError) {
                    resultValue = new StringBuilder(expressionCalculator.evaluate(args,angleMode).replace("π ", String.valueOf(Math.PI)));
                }
                // The preview line is emptied because the result moves into the input field.
                resultView.setText("");
                // The input shows the formatted result while the raw text keeps the unrounded
                // value, so further keys build on full precision. With "#.##", 2÷3 shows 0.67, but
                // the next operation continues from the evaluator's longer text.
                expression = new StringBuilder(decimalFormat.format(Double.valueOf(resultValue.toString())));
                rawExpression = new StringBuilder(resultValue);
                // The input is now a single new number, so a decimal point is allowed again.
                decimalAllowed = true;
                refreshDisplay();
                // Slides the new input in.
                inputField.startAnimation(inAnimation);
            } catch (Exception e) {
                resultView.setText(activityRef.get().getResources()
                        .getString(R.string.tapscreen_errer));
            }
            if (expressionCalculator.hasError) {
                resultView.setText(activityRef.get().getResources()
                        .getString(R.string.tapscreen_errer));
            }
        }
        // decimalFormat here throws outside the try if resultValue does not parse as a Double, so
        // an input that failed before any result was computed stores nothing.
        if (resultValue.length() == 0) return;
        // The stored result is the formatted text, with the same rounding as the display.
        historyItem.setResult(decimalFormat.format(Double.valueOf(resultValue.toString())));
        historyItem.setDate(sdf.format(new Date()));
        // Each call adds one entry, and the database is closed right after.
        historyDatabase.saveResult(historyItem);
        historyDatabase.close();
    }

    /**
     * Redraws the input from expression. It picks the font size, hides the cursor, puts the
     * selection at the end so the latest characters stay in view, and applies the theme color.
     */
    private void refreshDisplay() {
        if (isSmallScreen()) {
            updateSmallTextSize();
        } else
            updateLargeTextSize();
        inputField.setCursorVisible(false);
        inputField.setText(expression);
        inputField.setSelection(expression.length());
        updateInputColor();
        // The swipe hint appears while tapDownEnabled is set and the input is a full expression
        // ending in a digit, such as "12+3", which is the case where a pull would evaluate it;
        // "12" alone does not qualify.
        if (HomeApplication.tapDownEnabled && operatorAllowed && endsWithOperand) {
            if (expression.length() > 0 && !isNumber(expression.toString()) && isNumber(expression.toString().substring(expression.length() - 1)))
                showSwipeHint();
        }
    }

    @Override
    public boolean canHandleBack() {
        if (panelOpened) {
            hideHistoryPanel();
            panelOpened = false;
            return false;
        }
            return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshLayout.clearAnimation();
        // From here on, activityRef.get() and viewRef.get() return null.
        activityRef.clear();
        viewRef.clear();
        awesomeCard.clearAnimation();
        shimmerText.clearAnimation();
        // Stops the banner shimmer started in onCreateView.
        shimmer.cancel();
        inputField.clearAnimation();
        resultView.clearAnimation();
        swipeDownImage.clearAnimation();
        historyPanel.clearAnimation();
    }
}
