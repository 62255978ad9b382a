/*
 * Sells lottery-style tickets from a grid of numberCount two-digit entry fields, each paired with
 * a number button. Chosen numbers are expanded into combinations, or drawn at random in lucky-pick
 * mode: pairs for prizeType 2, groups of pairCount for prizeType 1. Combinations not yet added
 * live in pendingCombos, shown by combinationAdapter. Added ones live in addedCombos as "numbers x
 * quantity" strings that drive the quantity and amount views. A purchase turns addedCombos into a
 * request that a background task posts, then updates the account views and prints or shows the
 * ticket. onCreate, onCreateView and onActivityCreated must run in that order, because later
 * methods need the views, grid and adapters they create.
 */
package com.solberix.ticketsale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.NumberRangeInputFilter;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.NetworkUtil;
import com.solberix.net.UrlPoster;
import com.solberix.activity.PermGameActivity;
import com.solberix.retailerpos.ActivityTrDetail;
import com.solberix.retailerpos.AdvanceDraw;
import com.solberix.retailerpos.KeyboardHelper;
import com.solberix.retailerpos.MainMenuActivity;
import com.solberix.retailerpos.PrintSetting;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements ActivityResultListener, so onResult and onCancel are callbacks. onResult refreshes
 * the draw date and prize title, and a "RESET" result also clears the whole entry.
 */
public class SecondPrizeFragment extends Fragment implements ActivityResultListener {
    /**
     * Set only by the five-argument constructor. The draw-date spinner listener and onResume call
     * startCountdown on it with the milliseconds left until the selected draw.
     */
    public PermGameActivity gameActivity;
    /**
     * Form-encoded body built by buildRequestParams and read by TicketSaleTask.postRequest. It
     * must be rebuilt right before every submitTicket call, or the previous sale's data would be
     * posted.
     */
    private String requestParams = "";
    /**
     * Current selection mode, taken from the mode spinner position through setPlayMode: 0 All, 1
     * Even, 2 Odd, 3 All Even, 4 All Odd. Modes 3 and 4 are offered only when prizeType is 2.
     */
    private int playMode = 0;
    private Activity activity;
    /**
     * Replaced on every buy key press; submitTicket and the purchase confirmation use it to check
     * printer readiness, and handleResult uses it to print the returned ticket.
     */
    private PrintSetting printSetting;
    private View rootView = null;
    private GridLayout gridLayout1, gridLayout2;
    private EditText qtyField, editQtyField;
    // Set when a number field is touched, cleared when it is clicked
    private boolean touchingFlag = false;
    private CheckBox lpCheckBox, singleQtyCheck, multiTransCheck;
    private RadioButton sameRadio, diffRadio;
    private TextView prizeNameView, drawDateView, totalCombView, totalQtyView, totalPrizeView,
            finalQtyView, finalPrizeView;
    private Button advanceDrawButton, lpCombButton, clearCombButton, trDetailButton, addCombButton;
    private KeyboardHelper keyboardHelper;
    private KeyboardView keyboardView;
    private Spinner modeSpinner, drawDateSpinner;
    /**
     * Parallel arrays of length numberCount built by buildNumberGrid. The field at index i has
     * view id i + 1, which is why focus ids are turned into indexes by subtracting one throughout.
     */
    private EditText[] numberFields;
    private Button[] numberButtons;
    private int startNumber;
    /**
     * Numbers currently typed into the fields, rebuilt from scratch by refreshSelection. Only
     * fields holding exactly two characters count, so a lone digit is ignored until autoFillNumber
     * pads it.
     */
    private ArrayList<Integer> selectedNumbers = new ArrayList<Integer>();
    /**
     * View ids that end a grid row, held as strings. For numberCount 45 they are "9", "18", "27"
     * and "36", and the right-move key jumps from such a field to the first field of the next row.
     */
    private List<String> gridBreaks = new ArrayList();
    private ListView combinationList = null;
    private ListView quantityList = null;
    /**
     * Combinations not yet added, each a space-separated sorted list of padded numbers.
     * combinationAdapter wraps this same list, so it is only cleared and refilled in place and the
     * adapter is notified afterwards; replacing the object would leave the list view showing stale
     * data.
     */
    private LinkedList<String> pendingCombos = new LinkedList<String>();
    /**
     * Added combinations as "numbers x quantity" strings. addCombination wraps this list in
     * quantityAdapter, the edit dialog updates or removes entries by position, and
     * buildQuantityParams turns each entry into a request pair.
     */
    private LinkedList<String> addedCombos = new LinkedList<String>();
    /**
     * Precomputed by the constructor for prizeType 2 from the pool 1, 3, 5 and so on up to
     * numberCount. Mode 4 (All Odd) loads it into pendingCombos instead of building pairs from the
     * fields.
     */
    private LinkedList<String> allEvenCombos = new LinkedList<String>();
    /**
     * Precomputed by the constructor for prizeType 2 from a pool that starts at startNumber (plus
     * one for "5BY45") and steps by two below numberCount. Mode 3 (All Even) loads it into
     * pendingCombos.
     */
    private LinkedList<String> allOddCombos = new LinkedList<String>();
    private LinearLayout combinationsLayout = null, quantityLayout = null;
    /**
     * Milliseconds from now to the selected draw's date and time, recomputed on every date
     * selection and on resume, then handed to the countdown.
     */
    private long drawTimeMillis;
    /**
     * focusIndex is the zero-based index of a filled field the user has moved onto, or -1; while
     * it is set, the next number button offers a replacement. lastIndex holds the index after the
     * last field filled by a button, so the replace dialog can return focus there.
     */
    private int prizeType = 1, pairCount = 0, numberCount = 0, totalTickets = 0,
            focusIndex = -1, pendingIndex = -1, lastIndex = -1, cellWidth, cellHeight;
    private ArrayAdapter<String> combinationAdapter, quantityAdapter;
    /**
     * True after confirmGenerate has copied the random combinations' distinct numbers into the
     * fields. While set, refreshQuantity multiplies by the combination count even with the
     * different-quantity option, and addCombination gives every combination the full quantity.
     */
    private boolean lpMode = false;
    /**
     * Last alert raised by the buy key or the add button. The buy key refuses to act while it is
     * showing, so repeated key presses do not stack alerts or start a second sale.
     */
    private AlertDialog pendingDialog;
    /**
     * View ids (1-based, so index + 1) of the previously and currently focused number field.
     * autoFillNumber pads the field at prevFocusId - 1 once focus has moved to a different field.
     */
    private int prevFocusId = 0, curFocusId = 0;
    /**
     * Set when the sale task starts its background work and cleared when the result arrives. While
     * it is true, the buy key only shows a wait toast instead of posting another sale.
     */
    private boolean requestBusy = false;
    private ProgressDialog progressDialog;
    private AlertDialog editDialog;
    private ScrollView middleScroll;
    /**
     * Amount of the sale being posted, captured by buildRequestParams. applyServerResponse writes
     * it to the last-sale view and to preferences once the server confirms.
     */
    private String lastSaleAmount;
    private String packageName;
    /**
     * Created in onActivityCreated over PermGameActivity.drawDates; onResult notifies it so the
     * spinner reflects changes to that shared list.
     */
    ArrayAdapter<String> drawDateAdapter = null;
    /**
     * Switches the edit dialog's positive button between "Delete" for an empty field and "Update"
     * otherwise, and the button's click handler reads that label to choose between removing and
     * updating. It is attached after the field's initial text is set, so it fires only on user
     * edits, by which time editDialog exists.
     */
    private final TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Delete");
            } else {
                editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Update");
            }
        }
    };
    /**
     * Handles keys from the custom keyboard for the focused EditText: delete, cancel, the four
     * move keys, buy, reset, and digit characters, which are inserted as text.
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys are ignored unless the focused view's class is exactly EditText, so both null
            // focus and EditText subclasses are skipped.
            View focusView = activity.getWindow().getCurrentFocus();
            if (focusView == null || focusView.getClass() != EditText.class) {
                return;
            }
            EditText focusedField = (EditText) focusView;
            curFocusId = focusedField.getId();
            Editable editable = focusedField.getText();
            int cursorStart = focusedField.getSelectionStart();
            RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            keyboardParams.setMargins(160, 0, 180, 95);
            // Cancel hides the keyboard and records this field as the previous focus, so
            // autoFillNumber can pad it when focus later moves.
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                keyboardHelper.hideKeyboard();
                prevFocusId = curFocusId;
                keyboardParams.setMargins(160, 0, 180, 45);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Deletes everything before the cursor, not a single character: "45" with the
                // cursor at the end becomes empty. On an empty number field there is nothing to
                // delete, so the pending combinations are dropped instead.
                if (editable != null && cursorStart > 0) {
                    editable.delete(0, cursorStart);
                } else if (curFocusId != qtyField.getId()) {
                    pendingCombos.clear();
                }
                // On the quantity field only the totals are recomputed. The exception is lucky
                // pick without lpMode: there, as on number fields, the combinations are discarded
                // and the selection rebuilt.
                if (focusedField.getId() == qtyField.getId() && (!lpCheckBox.isChecked() || lpMode)) {
                    refreshQuantity();
                } else {
                    pendingCombos.clear();
                    combinationAdapter.notifyDataSetChanged();
                    refreshSelection();
                    refreshQuantity();
                }
                // Leaving focusIndex at -1 means the next number button fills an empty field
                // instead of offering to replace this one.
                focusIndex = -1;
            } else if (primaryCode == 55002) {
                // move left
                if (focusedField.getId() != qtyField.getId()) {
                    moveFocus(focusedField, View.FOCUS_LEFT);
                }
            } else if (primaryCode == 55003) {
                // move right, wrapping at the end of each grid row
                if (focusedField.getId() != qtyField.getId()) {
                    // The last field (id equal to numberCount) wraps to the first field. Otherwise
                    // a row-ending id such as 9 focuses numberFields[9], whose id is 10, the first
                    // field of the next row; because ids are one above their index, the break id
                    // doubles as the next field's index.
                    if (focusedField.getId() != numberCount) {
                        boolean rowEnd = false;
                        for (int i = 0; i < gridBreaks.size(); i++) {
                            int breakId = Integer.parseInt(gridBreaks.get(i));
                            if (focusedField.getId() == breakId) {
                                numberFields[breakId].requestFocus();
                                rowEnd = true;
                                break;
                            }
                        }
                        if (!rowEnd) {
                            moveFocus(focusedField, View.FOCUS_RIGHT);
                        }
                        // After moving, autoFillNumber pads and checks the field just left, which
                        // relies on prevFocusId naming it. The early return skips the wrap to the
                        // first field below.
                        prevFocusId = curFocusId;
                        autoFillNumber(focusedField);
                        return;
                    }
                    numberFields[0].requestFocus();
                }
            } else if (primaryCode == 55000) {
                // move up, or increase the quantity
                if (focusedField.getId() == qtyField.getId()) {
                    if (!focusedField.getText().toString().isEmpty()) {
                        int value = Integer.parseInt(focusedField.getText().toString());
                        // Increase wraps past 99: a quantity of 5 becomes 6, and 99 becomes 1. In
                        // lucky-pick mode the new quantity also regenerates the random
                        // combinations.
                        focusedField.setText(String.valueOf((value != 99 ? value : 0) + 1));
                        focusedField.setSelection(focusedField.getText().length());
                        if (lpCheckBox.isChecked()) {
                            onQuantityInput(focusedField.getText().toString());
                        }
                        refreshQuantity();
                    }
                } else {
                    moveFocus(focusedField, View.FOCUS_UP);
                }
            } else if (primaryCode == 55005) {
                // move down, or decrease the quantity
                if (focusedField.getId() == qtyField.getId()) {
                    if (!focusedField.getText().toString().isEmpty()) {
                        int value = Integer.parseInt(focusedField.getText().toString());
                        // Decrease stops at 1: 3 becomes 2, while 1 is treated as 2 and so stays
                        // 1. Both keys leave an empty quantity field unchanged.
                        int newValue = (value > 1 ? value : 2) - 1;
                        focusedField.setText(String.valueOf(newValue));
                        focusedField.setSelection(focusedField.getText().length());
                        if (lpCheckBox.isChecked()) {
                            onQuantityInput(focusedField.getText().toString());
                        }
                        refreshQuantity();
                    }
                } else {
                    moveFocus(focusedField, View.FOCUS_DOWN);
                }
            } else if (primaryCode == 55051) {
                // buy
                if (!requestBusy && (pendingDialog == null || !pendingDialog.isShowing())) {
                    printSetting = new PrintSetting();
                    if (!AppConfig.isPrinterConnected && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        CommonFunctions.enableBluetooth(activity);
                    } else if (finalPrizeView.getText().length() == 0) {
                        pendingDialog = CommonFunctions.showAlertDialog("Please purchase at least one ticket", activity, "Notification");
                    } else if (Integer.parseInt(finalPrizeView.getText().toString())
                            > AppSettings.getCreditLimit() - AppSettings.getBalance()) {
                        pendingDialog = CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, AppConfig.ticketType);
                    } else if (AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.isPrinterReady(activity, AppConfig.ticketType)) {
                        if (addedCombos.size() == 0 && !finalQtyView.getText().toString().isEmpty() && !addCombination()) {
                            pendingDialog = CommonFunctions.showAlertDialog("Please set quantity first ", activity, "Notification");
                        } else if (Integer.parseInt(finalPrizeView.getText().toString()) > 1000) {
                            pendingDialog = showPurchaseConfirmation("Do You Want Tickets of M.R.P. More Than \u20b9 1000.", activity);
                        } else if (buildRequestParams() == 0) {
                            submitTicket();
                        }
                    }
                } else {
                    Toast.makeText(activity, "Please wait, Your Previous request is working already.", Toast.LENGTH_SHORT).show();
                }
            } else if (primaryCode == 55052) {
                // reset
                resetAll();
                MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
            } else {
                // Digit keys send their character code, so the key with code '7' inserts "7". A
                // field already holding two characters accepts no more.
                if (focusedField.getText().length() < 2) {
                    editable.insert(cursorStart, Character.toString((char) primaryCode));
                }
                if (focusedField.getId() == qtyField.getId()) {
                    if (lpCheckBox.isChecked()) {
                        onQuantityInput(focusedField.getText().toString());
                    }
                    refreshQuantity();
                } else if (selectedNumbers.size() < 14) {
                    if (focusedField.getText().toString().length() != 0) {
                        focusIndex = focusedField.getId() - 1;
                    }
                    pendingCombos.clear();
                    combinationAdapter.notifyDataSetChanged();
                    boolean rejected = false;
                    // Validation runs once the field holds two characters, and the parity checks
                    // fire on the first pass of the loop. The duplicate check counts fields
                    // holding the same text starting from 1, and the focused field matches itself
                    // once. So with "12" in fields 3 and 7 and field 7 focused, field 3 raises the
                    // count to 2 and field 7 is rejected.
                    if (focusedField.getText().length() == 2) {
                        int matchCount = 1;
                        for (int i = 0; i < numberFields.length; i++) {
                            String entered = focusedField.getText().toString().trim();
                            if (playMode == 1 && Integer.parseInt(entered) % 2 != 0) {
                                CommonFunctions.showAlertDialog("Odd number are not allowed..", activity, "Notification");
                                rejected = true;
                            } else if (playMode == 2 && Integer.parseInt(entered) % 2 == 0) {
                                CommonFunctions.showAlertDialog("Even number are not allowed", activity, "Notification");
                                rejected = true;
                            } else if (focusedField.getText().length() != 0
                                    && entered.equals(numberFields[i].getText().toString().trim())) {
                                if (matchCount == 2) {
                                    CommonFunctions.showAlertDialog("Duplicate entry is not allowed", activity, "Notification");
                                    rejected = true;
                                } else {
                                    matchCount++;
                                }
                            }
                            if (rejected) {
                                focusedField.setText("");
                                focusIndex = -1;
                                break;
                            }
                        }
                    }
                    // A valid two-digit entry moves focus to the first empty field, which keeps
                    // entries packed from the left. This step expects at least one field to be
                    // empty.
                    if (focusedField.getText().length() == 2 && !rejected) {
                        int emptyIndex = -1;
                        for (int i = 0; i < numberFields.length; i++) {
                            if (numberFields[i].getText().length() == 0) {
                                emptyIndex = i;
                                break;
                            }
                        }
                        numberFields[emptyIndex].requestFocus();
                        // A current id below the previous one means the user went back to an
                        // earlier field. The number is copied into the first empty field, focus
                        // moves past it, and the edited field is emptied, so the number does not
                        // stay in the earlier slot.
                        if (curFocusId < prevFocusId) {
                            // an earlier field was edited: move the number into the first empty field
                            numberFields[emptyIndex].setText(focusedField.getText().toString());
                            for (int i = emptyIndex + 1; i > -1; i++) {
                                if (numberFields[i].getText().toString().length() == 0) {
                                    numberFields[emptyIndex + 1].requestFocus();
                                    focusedField.setText("");
                                    return;
                                }
                            }
                        } else {
                            numberFields[emptyIndex].requestFocus();
                        }
                    }
                    // Selection must be rebuilt before totals are recomputed, because
                    // refreshQuantity reads selectedNumbers and the quantity that refreshSelection
                    // may have just set to 1.
                    refreshSelection();
                    refreshQuantity();
                    prevFocusId = curFocusId;
                } else {
                    CommonFunctions.showAlertDialog("Maximum  allowed  selected  number  for  first  prize  is  14 ", activity, "Notification");
                    focusedField.setText("");
                    refreshSelection();
                    prevFocusId = curFocusId;
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public SecondPrizeFragment() {
    }

    /**
     * type becomes prizeType, minNumbers the combination size pairCount, max the field count
     * numberCount, and start the lowest number. For prizeType 2, both all-pairs lists are
     * precomputed by running buildCombinations, which writes into pendingCombos, then copying and
     * clearing that list. With max 45, allEvenCombos comes from 1, 3 … 45, which is 23 numbers and
     * 253 pairs.
     */
    @SuppressLint("ValidFragment")
    public SecondPrizeFragment(int type, int minNumbers, int max, int start, PermGameActivity gameActivity) {
        prizeType = type;
        this.gameActivity = gameActivity;
        pairCount = minNumbers;
        numberCount = max;
        startNumber = start;
        if (prizeType == 2) {
            ArrayList<Integer> numPool = new ArrayList<Integer>();
            if (allEvenCombos.size() <= 0) {
                for (int i = 1; i <= max; i += 2) {
                    numPool.add(i);
                }
                buildCombinations(numPool, 2);
                allEvenCombos.clear();
                allEvenCombos = new LinkedList<String>(pendingCombos);
                pendingCombos.clear();
            }
            if (allOddCombos.size() <= 0) {
                numPool.clear();
                // For "5BY45" with start 1 this pool is 2, 4 … 44, which gives 22 numbers and 231
                // pairs. The loop stops below max, so max itself never enters this pool.
                int i = startNumber;
                if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
                    i = startNumber + 1;
                }
                for (; i < max; i += 2) {
                    numPool.add(i);
                }
                buildCombinations(numPool, 2);
                allOddCombos.clear();
                allOddCombos = new LinkedList<String>(pendingCombos);
                pendingCombos.clear();
            }
        }
    }

    /**
     * Asks before switching on multiple transactions when combinations are already added. OK
     * discards them and zeroes every total; Cancel unticks the box. With nothing added, the box
     * simply stays ticked.
     */
    private void showMultiTransWarning() {
        if (addedCombos.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification");
            builder.setMessage("Playing with Multiple Transaction will clear all previously added combination.Are you sure to continue");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addedCombos.clear();
                    quantityAdapter.notifyDataSetChanged();
                    totalQtyView.setText("");
                    totalPrizeView.setText("");
                    finalQtyView.setText("");
                    finalPrizeView.setText("");
                    refreshQuantity();
                    totalTickets = 0;
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    multiTransCheck.setChecked(false);
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Hides and unchecks the lucky-pick options and disables the lucky-pick box. It is used by All
     * mode, which re-enables the box right afterwards, and by the All Even and All Odd modes,
     * which keep it disabled.
     */
    private void hideOptionViews() {
        lpCheckBox.setChecked(false);
        multiTransCheck.setVisibility(View.INVISIBLE);
        lpCheckBox.setEnabled(false);
        sameRadio.setChecked(false);
        sameRadio.setVisibility(View.INVISIBLE);
        diffRadio.setChecked(false);
        diffRadio.setVisibility(View.INVISIBLE);
        lpCombButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Empties the number fields and returns the generate button to its idle look and enabled
     * state, ending lpMode. Fields that are already empty are left untouched.
     */
    private void clearNumberFields() {
        for (int i = 0; i < numberFields.length; i++) {
            if (numberFields[i].getText().toString().length() != 0) {
                numberFields[i].setText("");
            }
        }
        lpCombButton.setEnabled(true);
        lpCombButton.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
        lpMode = false;
    }

    /**
     * Looks up the views once after inflation. drawDateView is found in the activity rather than
     * in rootView, and the two grids are found by resource name through packageName, so onCreate
     * must have run first. Both list views are created here, but only the combination list is
     * attached now; the quantity list is attached on the first add.
     */
    private void bindViews() {
        quantityLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinationQty);
        modeSpinner = (Spinner) rootView.findViewById(R.id.spinner_item);
        drawDateSpinner = (Spinner) rootView.findViewById(R.id.spinner_datedraw);
        lpCheckBox = (CheckBox) rootView.findViewById(R.id.lp_checkbox);
        sameRadio = (RadioButton) rootView.findViewById(R.id.radio_buttonsame);
        diffRadio = (RadioButton) rootView.findViewById(R.id.radio_buttondifferent);
        prizeNameView = (TextView) rootView.findViewById(R.id.tv_prizename);
        drawDateView = (TextView) activity.findViewById(R.id.tv_numberGdrawDate);
        totalCombView = (TextView) rootView.findViewById(R.id.tv_total_combination);
        totalQtyView = (TextView) rootView.findViewById(R.id.tv_total_quantity);
        totalPrizeView = (TextView) rootView.findViewById(R.id.tv_total_prize);
        finalQtyView = (TextView) rootView.findViewById(R.id.tv_total_finalquantity);
        finalPrizeView = (TextView) rootView.findViewById(R.id.tv_total_finalprize);
        lpCombButton = (Button) rootView.findViewById(R.id.btn_lpComb);
        clearCombButton = (Button) rootView.findViewById(R.id.btn_clearCombination);
        addCombButton = (Button) rootView.findViewById(R.id.btn_addCombination);
        advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
        trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
        gridLayout1 = (GridLayout) rootView.findViewById(getResources().getIdentifier("grid_layout1", "id", packageName));
        gridLayout2 = (GridLayout) rootView.findViewById(getResources().getIdentifier("grid_layout2", "id", packageName));
        qtyField = (EditText) rootView.findViewById(R.id.text_qty);
        combinationsLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinations);
        combinationList = new ListView(activity);
        quantityList = new ListView(activity);
        combinationsLayout.addView(combinationList);
        singleQtyCheck = (CheckBox) rootView.findViewById(R.id.chk_SingleQty);
        multiTransCheck = (CheckBox) rootView.findViewById(R.id.chk_MultiTrans);
        multiTransCheck.setVisibility(View.INVISIBLE);
        middleScroll = (ScrollView) rootView.findViewById(R.id.middle_scroll_layout);
    }

    /**
     * Builds requestParams for the sale and returns 1 when no combination is added, 2 when the
     * amount exceeds 1000, and 0 otherwise. saleType equals prizeType for 1 and 2. With advance
     * draws selected, their lists lose the trailing separator, so "A,B," becomes "A,B", and that
     * draw list replaces the current draw code. Without advance draws, drawtimelist is sent empty.
     */
    private int buildRequestParams() {
        int returnValue = 1;
        int saleType = 0;
        if (prizeType == 1) {
            saleType = 1;
        } else if (prizeType == 2) {
            saleType = 2;
        }
        String lotCodes = AppConfig.currentDrawCode;
        String onlyTimeList = "";

        if (!AdvanceDraw.getDrawTimeList().isEmpty()) {
            onlyTimeList = AdvanceDraw.getDrawTimeList().substring(0, AdvanceDraw.getDrawTimeList().length() - 1);
            lotCodes = AdvanceDraw.getDrawList().substring(0, AdvanceDraw.getDrawList().length() - 1);

        }

        requestParams = "agentcode=" + AppSettings.getRetailerCode();
        requestParams += "&drawdate=" + DateTimeHelper.toIsoDate(drawDateView.getText().toString());
        requestParams += "&drawtime=" + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime");
        requestParams += "&opt=" + saleType + "&drawtimelist=" + onlyTimeList;
        requestParams += "&mrp=" + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("mrp");
        // Each added combination contributes an nI and qI pair, and lotcount tells the server how
        // many pairs follow.
        requestParams += buildQuantityParams();
        requestParams += "&lotcount=" + addedCombos.size() + "&lottxt1=" + lotCodes + "&regTransno=0";
        requestParams += "&transAmt=" + finalPrizeView.getText().toString() + "&port=0";

        if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
            requestParams = requestParams + "&printer=TM-P20";
        } else {
            requestParams = requestParams + "&printer=";
        }

        // The single-quantity and multiple-transaction flags are sent only when ticked; otherwise
        // the parameter is absent altogether.
        if (singleQtyCheck.isChecked()) {
            requestParams += "&singleqty=1";
        }
        if (multiTransCheck.isChecked()) {
            requestParams += "&multitransno=1";
        }

        if (!buildQuantityParams().isEmpty()) {
            lastSaleAmount = finalPrizeView.getText().toString();

            // The amount is parsed as a double and truncated, so "1250" gives 1250 and a return of
            // 2, which showPurchaseConfirmation accepts as sendable.
            int saleAmount = Double.valueOf(Double.parseDouble(lastSaleAmount)).intValue();

            if (saleAmount > 1000) {
                returnValue = 2;
            } else {
                returnValue = 0;
            }

        }

        return returnValue;
    }

    /**
     * Net effect: the fields at focusId and at prevFocusId - 1 are emptied, and strNum goes into
     * the earliest empty field. autoFillNumber passes the first empty index as focusId, so strNum
     * lands at whichever of the two comes first. For example, "7" at index 2 with index 5 the
     * first empty ends as "07" back at index 2.
     */
    private void placeInFirstEmpty(int focusId, int preFocusId, String strNum) {
        numberFields[focusId].setText(strNum);
        numberFields[prevFocusId - 1].setText("");
        numberFields[focusId].setText("");

        for (int j = 0; j < numberFields.length; j++) {
            if (numberFields[j].getText().toString().length() == 0) {
                numberFields[j].setText(strNum);
                break;
            }
        }
    }

    /**
     * Opens a dialog to change or delete one added combination. The list text "numbers x quantity"
     * is split on "x" into the combination and the old quantity, and the total is read back from
     * totalQtyView, so that view must hold a number. Update writes the new quantity into both the
     * view and addedCombos; an emptied field turns the button into Delete, which removes the entry
     * from both lists.
     */
    private void showEditQuantityDialog(final int position, final TextView quantityView) {

        final String[] splitStr = quantityView.getText().toString().split("x");

        final int totalQty = Integer.parseInt(totalQtyView.getText().toString().trim());
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 10, 10, 0);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setWeightSum(20.0f);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView combinationText = new TextView(activity);
        combinationText.setText("Edit Quantity      " + splitStr[0].trim() + "   x ");
        combinationText.setTextSize(18f);
        editQtyField = new EditText(activity);
        editQtyField.setWidth(90);
        editQtyField.setText(splitStr[1].trim());
        editQtyField.setFilters(new InputFilter[]{new NumberRangeInputFilter(1, 999)});
        editQtyField.setInputType(InputType.TYPE_CLASS_NUMBER);
        editQtyField.setBackgroundResource(R.drawable.rounded_corner_border);
        editQtyField.setSelection(editQtyField.getText().length());
        editQtyField.addTextChangedListener(quantityWatcher);
        mainLayout.addView(combinationText, params);
        mainLayout.addView(editQtyField, params);
        builder.setTitle("Update Quantity");
        builder.setView(mainLayout);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newTotalQty = totalQty;
                if (editDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Update")) {
                    int newQty = Integer.parseInt(editQtyField.getText().toString().trim());
                    // The new total replaces the old quantity: total 10, old 3 and new 5 give 12
                    // and an amount of 120, and with two advance draws a final 24 and 240.
                    newTotalQty = totalQty - Integer.parseInt(splitStr[1].trim()) + newQty;

                    if (newQty == 0) {
                        CommonFunctions.showAlertDialog("Invalid Quantity entered.", activity, "User Notification");
                        return;
                    } else {
                        quantityView.setText(splitStr[0] + "x" + newQty);
                        addedCombos.set(position, splitStr[0] + "x" + newQty);
                    }
                } else {
                    // Deleting subtracts the removed quantity, drops the entry by position from
                    // addedCombos, and drops it by its text from the adapter.
                    newTotalQty = newTotalQty - Integer.parseInt(splitStr[1].trim());
                    addedCombos.remove(position);
                    quantityAdapter.remove(quantityView.getText().toString());
                    quantityAdapter.notifyDataSetChanged();
                }
                totalQtyView.setText(newTotalQty + "");
                totalPrizeView.setText((newTotalQty * 10) + "");
                int finalQty = newTotalQty;
                if (!AdvanceDraw.getDrawList().isEmpty()) {
                    finalQty = AdvanceDraw.getDrawList().split(",").length * newTotalQty;
                }
                finalQtyView.setText(finalQty + "");
                finalPrizeView.setText((finalQty * 10) + "");
                // totalTickets is kept equal to the displayed total so later adds in
                // addCombination continue from it.
                totalTickets = newTotalQty;
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        editDialog = builder.create();
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = editDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmlp.y = 80;
        editDialog.show();
    }

    /**
     * Builds the two grids. entryGrid gets numberCount fields in nine columns, and buttonGrid gets
     * the matching buttons in 12 or 13 columns depending on AppConfig.printerModel, which also
     * sets the cell sizes. Rows are numberCount / 9 by integer division, so both 45 and 50 give 5.
     * Every field gets id i + 1.
     */
    private void buildNumberGrid(GridLayout entryGrid, GridLayout buttonGrid) {
        int gridRowCount = numberCount / 9;
        int gridColCount = 9;
        entryGrid.setRowCount(gridRowCount);
        entryGrid.setColumnCount(gridColCount);
        buttonGrid.setRowCount(gridRowCount);
        LinearLayout.LayoutParams params;

        if (AppConfig.printerModel.equalsIgnoreCase("Dell")) {
            buttonGrid.setColumnCount(13);
            params = new LinearLayout.LayoutParams(63, 47);
            cellWidth = 85;
            cellHeight = 45;
        } else if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
            if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                buttonGrid.setColumnCount(12);
                params = new LinearLayout.LayoutParams(72, 38);
                cellWidth = 94;
                cellHeight = 37;
            } else {
                buttonGrid.setColumnCount(12);
                params = new LinearLayout.LayoutParams(72, 47);
                cellWidth = 94;
                cellHeight = 45;
            }
        } else {
            buttonGrid.setColumnCount(12);
            params = new LinearLayout.LayoutParams(57, 32);
            cellWidth = 73;
            cellHeight = 33;
        }

        numberFields = new EditText[numberCount];
        numberButtons = new Button[numberCount];
        for (int i = 0; i < numberCount; i++) {
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            gridParams.setMargins(1, 1, 1, 1);
            gridParams.height = cellHeight;
            EditText numberEntry = new EditText(activity);
            numberEntry.setLayoutParams(gridParams);
            numberEntry.setWidth(cellWidth);
            numberEntry.setMaxLines(1);
            numberEntry.setBackgroundResource(R.drawable.rounded_corner_border);
            numberFields[i] = numberEntry;
            bindNumberField(numberEntry);
            Button button = new Button(activity);
            button.setLayoutParams(params);
            button.setTextSize(15f);
            button.setTypeface(null, Typeface.BOLD);
            // For "5BY45", labels run from 01 to numberCount and fields accept 1 to numberCount.
            // For "6BY50", labels run from 00 to numberCount - 1 and fields accept 0 to
            // numberCount - 1, so label and index match.
            if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
                if (i >= 0 && i < 9) {
                    button.setText("0" + (i + 1));
                } else {
                    button.setText(((i + 1) + ""));
                }
                numberEntry.setId(i + 1);
                numberEntry.setFilters(new InputFilter[]{new NumberRangeInputFilter(1, numberCount)});
            } else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                if (i >= 0 && i < 10) {
                    button.setText("0" + (i));
                } else {
                    button.setText(((i) + ""));
                }
                numberEntry.setId(i + 1);
                numberEntry.setFilters(new InputFilter[]{new NumberRangeInputFilter(0, (numberCount - 1))});
            }
            entryGrid.addView(numberEntry);
            button.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
            numberButtons[i] = button;
            bindNumberButton(button);
            buttonGrid.addView(button);
        }
    }

    /**
     * Adds addQty to an existing entry whose numbers match the combination after trimming both
     * sides. An entry " 01 02x3" with a pending " 01 02" and addQty 2 becomes " 01 02x5", and
     * totalTickets grows by the same 2. Returns false when no entry matches, and the caller then
     * appends a new one.
     */
    private boolean addQuantityToExisting(String combination, int addQty) {
        boolean merged = false;
        if (addedCombos.size() != 0) {
            for (int i = 0; i < addedCombos.size(); i++) {
                String[] splitCombo = addedCombos.get(i).split("x");
                if (combination.trim().equals(splitCombo[0].trim())) {
                    int newQty = Integer.parseInt(splitCombo[1].trim()) + addQty;
                    addedCombos.set(i, combination + "x" + newQty);
                    totalTickets += addQty;
                    merged = true;
                    break;
                }
            }
        }
        return merged;
    }

    /**
     * Applies the account part of a successful sale, which is '#'-separated: fields 1 to 4 are the
     * new balance, credit limit, server time and transaction number. The transaction number and
     * lastSaleAmount go to the last-sale views, to a preference file named "T3" plus the ticket
     * type plus "_PREF", and to the saved transaction record.
     */
    private void applyServerResponse(String ticketData) {

        String[] ticketFields = ticketData.split("#");
        AppSettings.setBalance(ticketFields[1]);
        AppSettings.setCreditLimit(ticketFields[2]);
        AppConfig.serverTime = ticketFields[3];
        String currentTransNo = ticketFields[4];
        TextView crdlimit2 = (TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2);
        MainMenuActivity.toggleBalanceVisibility(crdlimit2, false);
        TextView transNo = (TextView) activity.findViewById(R.id.tv_lastTransNumber);
        transNo.setText(currentTransNo);
        TextView tramt = (TextView) activity.findViewById(R.id.tv_lastReqSaleAmt);
        tramt.setText(lastSaleAmount);
        String preferenceName = "T3" + AppConfig.ticketType + "_PREF";

        CommonFunctions.savePreference(activity, preferenceName, "user_trno", currentTransNo);
        CommonFunctions.savePreference(activity, preferenceName, "user_tramt", lastSaleAmount);
        CommonFunctions.saveTransaction(getActivity(), currentTransNo, lastSaleAmount, preferenceName);

    }

    /**
     * Recomputes the final quantity and amount, but only while nothing has been added; once
     * addedCombos has entries, addCombination and the edit dialog own the totals. An entry counts
     * as complete with enough selected numbers: 5 for "5BY45" or 6 for "6BY50" in prizeType 1, and
     * 2 in prizeType 2. It is always complete in lucky-pick mode and in All Even and All Odd.
     */
    public void refreshQuantity() {
        int comboCount = 0;
        if (addedCombos.size() == 0 && playMode < 5) {
            int requiredCount = 0;
            if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
                requiredCount = 5;
            } else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                requiredCount = 6;
            }
            if (!lpCheckBox.isChecked() && playMode < 3) {
                if (prizeType == 1) {
                    if (selectedNumbers.size() >= requiredCount) {
                        comboCount = 1;
                    }
                }
                if (prizeType == 2) {
                    if (selectedNumbers.size() >= 2) {
                        comboCount = 1;
                    }
                }
            } else {
                comboCount = 1;
            }
            if (totalCombView.getText().length() != 0 && qtyField.getText().length() != 0 && comboCount != 0) {
                // With the different-quantity option each random combination is bought once, so
                // the quantity itself is the ticket count: quantity 4 with three advance draws
                // gives 12 and an amount of 120.
                if (diffRadio.isChecked() && !lpMode) {
                    int _quantity = Integer.parseInt(qtyField.getText().toString());
                    if (!AdvanceDraw.getDrawList().isEmpty()) {
                        int _countdate = AdvanceDraw.getDrawList().split(",").length;
                        _quantity = _quantity * _countdate;
                    } else {
                        _quantity = _quantity * 1;
                    }

                    finalQtyView.setText(_quantity + "");
                    finalPrizeView.setText(Integer.parseInt(finalQtyView.getText().toString()) * 10 + "");
                } else {
                    // Otherwise every combination gets the full quantity: 10 combinations at
                    // quantity 3 over 2 advance draws give 60 tickets and an amount of 600.
                    int _quantity = Integer.parseInt(totalCombView.getText().toString()) * Integer.parseInt(qtyField.getText().toString());
                    if (!AdvanceDraw.getDrawList().isEmpty()) {
                        int _countdate = AdvanceDraw.getDrawList().split(",").length;
                        _quantity = _quantity * _countdate;
                    }
                    finalQtyView.setText(_quantity + "");
                    finalPrizeView.setText(_quantity * 10 + "");
                }
            } else {
                // Without a complete entry the final views are emptied. Outside lucky pick, the
                // quantity and combination count are also cleared when too few numbers are
                // selected. In prizeType 2, All Even and All Odd keep their quantity and return
                // before the cursor step.
                boolean luckyPick = lpCheckBox.isChecked();
                finalQtyView.setText("");
                finalPrizeView.setText("");
                if (prizeType == 1) {
                    if (selectedNumbers.size() < requiredCount && !luckyPick) {
                        totalCombView.setText("");
                        qtyField.setText("");
                    }
                } else {
                    if (prizeType == 2 && (playMode == 3 || playMode == 4)) {
                        return;
                    } else if (prizeType == 2 && (selectedNumbers.size() < 2 && (playMode != 3 || playMode != 4) && !luckyPick)) {
                        totalCombView.setText("");
                        qtyField.setText("");
                    }
                }
                if (luckyPick && !lpMode) {
                    if (qtyField.getText().toString().length() == 0) {
                        totalCombView.setText("");
                    }
                }
            }
        }
        // Keeps the cursor after the quantity text so the next key press appends to it.
        qtyField.setSelection(qtyField.getText().length());
    }

    /**
     * Asks before turning the current random combinations into a manual entry. All numbers across
     * pendingCombos are collected, skipping the empty token that the leading space produces, and
     * duplicates are removed through a HashSet. For example, " 03 17" and " 17 22" give 03, 17 and
     * 22. On OK they are written into the first fields in the set's iteration order, not sorted.
     * For prizeType 1, 15 or more distinct numbers stop with an alert before any field is written.
     */
    public void confirmGenerate() {
        ArrayList<String> numberList = new ArrayList<String>();
        int countNumber = 0;
        for (int i = 0; i < pendingCombos.size(); i++) {
            String[] numbers = pendingCombos.get(i).split(" ");

            for (int j = 0; j < numbers.length; j++) {
                if (numbers[j].length() != 0) {
                    numberList.add(numbers[j]);
                    countNumber++;
                }
            }
        }

        Set<String> remDuplicate = new HashSet<String>(numberList);
        final ArrayList<String> numbers = new ArrayList<String>(remDuplicate);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Notification");
        builder.setMessage("Are you sure to generate combination with selected numbers");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < numbers.size(); i++) {
                    if (prizeType == 1) {
                        if (numbers.size() >= 15) {
                            CommonFunctions.showAlertDialog(new StringBuilder().append("Maximum allowed selected number for first prize is 14 and this combination has ").append(numbers.size()).append(" number selected").toString(), activity, "Notification");
                            return;
                        }
                        numberFields[i].setText(numbers.get(i));
                    } else if (prizeType == 2) {
                        numberFields[i].setText(numbers.get(i));
                    }
                }
                pendingCombos.clear();
                combinationAdapter.notifyDataSetChanged();
                refreshSelection();
                // With the numbers placed, lpMode and quantity 1 make refreshQuantity count every
                // rebuilt combination at that quantity, and the generate button takes its active
                // look.
                lpMode = true;
                lpCombButton.setBackgroundResource(R.drawable.rounded_filled_blue);
                qtyField.setText("1");
                refreshQuantity();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the screen to its starting state: added and pending combinations, selection, totals,
     * options, indices and the mode spinner. It needs the bound views and combinationAdapter, so
     * it may only run after onActivityCreated. The reset key, a draw-date change, a finished sale
     * and a "RESET" result all call it.
     */
    public void resetAll() {
        addedCombos.clear();
        quantityLayout.removeAllViews();
        modeSpinner.setSelection(0);
        lpCheckBox.setEnabled(true);
        lpCheckBox.setChecked(false);
        singleQtyCheck.setChecked(false);
        multiTransCheck.setVisibility(View.INVISIBLE);
        multiTransCheck.setChecked(false);
        clearNumbers();
        sameRadio.setChecked(false);
        sameRadio.setVisibility(View.INVISIBLE);
        diffRadio.setChecked(false);
        diffRadio.setVisibility(View.INVISIBLE);
        lpCombButton.setVisibility(View.INVISIBLE);
        totalCombView.setText("");
        qtyField.setText("");
        totalQtyView.setText("");
        totalPrizeView.setText("");
        finalQtyView.setText("");
        finalPrizeView.setText("");
        totalTickets = 0;
        focusIndex = -1;
        lastIndex = -1;
        pendingIndex = -1;
        selectedNumbers.clear();
    }

    /**
     * Empties every field and the pending combinations. With lucky pick on, fields are disabled
     * because numbers come only from random generation, and every button is re-enabled with its
     * normal background. Otherwise disabled fields are re-enabled. Focus returns to the first
     * field.
     */
    public void clearNumbers() {
        pendingCombos.clear();
        combinationAdapter.notifyDataSetChanged();
        for (int i = 0; i < numberFields.length; i++) {
            numberFields[i].setText("");
            if (lpCheckBox.isChecked()) {
                if (numberFields[i].isEnabled()) {
                    numberFields[i].setEnabled(false);
                }
                if (!numberButtons[i].isEnabled()) {
                    numberButtons[i].setEnabled(true);
                }
                numberButtons[i].setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
            } else if ((numberFields[i].isEnabled()) == false) {
                numberFields[i].setEnabled(true);
            }
        }
        if (numberFields.length > 0) {
            numberFields[0].requestFocus();
        }
    }

    /**
     * Appends random combinations to pendingCombos: as many as the quantity, or one with the
     * same-quantity option. Each combination draws distinct numbers (2 for prizeType 2, pairCount
     * otherwise), from 1 to numberCount for "5BY45" or from 0 to numberCount - 1 for "6BY50". The
     * numbers are sorted and joined zero-padded, for example "07 19". A combination that is
     * already pending is drawn again, so callers clear the list first. The quantity field must
     * hold a number.
     */
    public void generateRandomCombos() {
        int comboCount = Integer.parseInt(qtyField.getText().toString());
        if (sameRadio.isChecked()) {
            comboCount = 1;
        }
        Random rand = new Random();
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        while (comboCount > 0) {
            numbers.clear();
            int pairRequired;
            if (prizeType == 2) {
                pairRequired = 2;
            } else {
                pairRequired = this.pairCount;
            }
            while (pairRequired > 0) {
                int num = 0;
                if (AppConfig.ticketType.equals("5BY45")) {
                    num = rand.nextInt(this.numberCount) + 1;
                } else if (AppConfig.ticketType.equals("6BY50")) {
                    num = rand.nextInt(this.numberCount);
                }

                // Even mode lowers an odd draw by one, so 7 becomes 6 and 1 becomes 0, which is
                // then lifted to 2. Odd mode raises an even draw by one, so 44 becomes 45 and 0
                // becomes 1. A number already drawn for this combination is simply drawn again.
                if (playMode == 1) {
                    if (num % 2 != 0) {
                        num--;
                        if (num == 0) {
                            num += 2;
                        }
                    }
                } else {
                    if (playMode == 2) {
                        if (num % 2 == 0) {
                            num++;
                            if (num == 0) {
                                num++;
                            }
                        }
                    }
                }
                if (!numbers.contains(num)) {
                    numbers.add(num);
                    pairRequired--;
                }
            }
            Collections.sort(numbers);
            String combo = "";
            for (int j = 0; j < numbers.size(); j++) {
                int num = numbers.get(j);
                String numText = "";
                if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
                    if (num > 0 && num < 10) {
                        numText = "0" + num;
                    } else {
                        numText = num + "";
                    }
                } else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                    if (num >= 0 && num < 10) {
                        numText = "0" + num;
                    } else {
                        numText = num + "";
                    }
                }
                combo += " " + numText;
            }
            combo = combo.trim();
            if (!pendingCombos.contains(combo)) {
                pendingCombos.add(combo);
                comboCount--;
            }
        }
        totalCombView.setText(pendingCombos.size() + "");
    }

    /**
     * Rebuilds selectedNumbers and pendingCombos from the fields. When the quantity field is empty
     * and enough numbers are chosen, it sets quantity 1; with nothing added yet, it also shows a
     * final quantity equal to the draw count and an amount of 10. In prizeType 2, All Even and All
     * Odd skip reading the fields entirely.
     */
    public void refreshSelection() {
        selectedNumbers.clear();
        if (!(prizeType == 2 && (playMode == 3 || playMode == 4))) {
            for (int i = 0; i < numberFields.length; i++) {
                if (numberFields[i].getText().toString().trim().length() != 0) {
                    if (numberFields[i].getText().toString().trim().length() != 1) {
                        selectedNumbers.add(Integer.parseInt(numberFields[i].getText().toString().trim()));
                    }
                }
            }
        }
        if (qtyField.getText().length() == 0 && playMode < 3) {
            if (prizeType == 1) {
                if (AppConfig.ticketType.equals("5BY45")) {
                    if (selectedNumbers.size() >= 5) {
                        if (qtyField.getText().toString().length() == 0) {
                            qtyField.setText("1");
                        }
                    }
                } else {
                    if (AppConfig.ticketType.equals("6BY50")) {
                        if (selectedNumbers.size() >= 6) {
                            if (qtyField.getText().toString().length() == 0) {
                                qtyField.setText("1");
                            }
                        }
                    }
                }
            } else {
                if (prizeType == 2) {
                    if (selectedNumbers.size() >= 2) {
                        if (qtyField.getText().toString().length() == 0) {
                            qtyField.setText("1");
                        }
                    }
                }
            }
            if (addedCombos.size() == 0 && qtyField.getText().length() != 0) {
                int _quantity = 1;
                if (!AdvanceDraw.getDrawList().isEmpty()) {
                    int _countdate = AdvanceDraw.getDrawList().split(",").length;
                    _quantity = _quantity * _countdate;
                }

                finalQtyView.setText(_quantity + "");
                finalPrizeView.setText(10 + "");
            }
        }
        // A quantity already present is cleared when fewer than 5 (prizeType 1) or 2 (prizeType 2)
        // numbers remain. The combination count is always blanked here and written back at the end
        // if combinations were built.
        if (qtyField.getText().length() != 0 && playMode < 3) {
            if (prizeType == 1) {
                if (selectedNumbers.size() < 5) {
                    qtyField.setText("");
                }
                totalCombView.setText("");
            } else if (prizeType == 2) {
                if (selectedNumbers.size() < 2) {
                    qtyField.setText("");
                }
                totalCombView.setText("");
            }

        }
        // For prizeType 1, every pairCount-sized combination of up to 14 numbers is built; for
        // example, 7 numbers with pairCount 5 give 21 combinations. For prizeType 2, every pair is
        // built, so 4 numbers give 6 pairs. All Even and All Odd append the precomputed lists
        // without clearing, so callers clear pendingCombos first.
        if (prizeType == 1) {
            if (selectedNumbers.size() >= 15) {
                CommonFunctions.showAlertDialog("Maximum  allowed  selected  number  for  first  prize  is  14 ", activity, "Notification");
            } else if (selectedNumbers.size() >= pairCount && selectedNumbers.size() < 15) {
                buildCombinations(selectedNumbers, pairCount);
            }
        } else if (prizeType == 2) {
            if (selectedNumbers.size() >= 2 && (playMode != 3 && playMode != 4)) {
                buildCombinations(selectedNumbers, 2);
            } else {
                if (playMode == 4 && allEvenCombos.size() > 0) {
                    pendingCombos.addAll(allEvenCombos);
                } else if (playMode == 4 && allEvenCombos.size() == 0 && selectedNumbers.size() >= 2) {
                    buildCombinations(selectedNumbers, 2);

                }
                if (playMode == 3 && allOddCombos.size() > 0) {
                    pendingCombos.addAll(allOddCombos);
                } else if (playMode == 3 && allOddCombos.size() == 0 && selectedNumbers.size() >= 2) {
                    buildCombinations(selectedNumbers, 2);
                }
            }
        }
        // The count and list are refreshed only when something was built. An empty result leaves
        // the adapter untouched, which is why callers notify it themselves after clearing.
        if (pendingCombos.size() != 0) {
            combinationAdapter.notifyDataSetChanged();
            totalCombView.setText(pendingCombos.size() + "");
        }
    }

    /**
     * Turns each added entry into request pairs: " 01 02x3" at position 0 gives
     * "&n0=:01:02:&q0=3". Leading and trailing whitespace is stripped from the numbers before
     * formatNumberTokens pads them and joins them with colons.
     */
    public String buildQuantityParams() {
        String quantityParams = "";
        for (int i = 0; i < addedCombos.size(); i++) {
            String[] splitStr = addedCombos.get(i).split("x");
            quantityParams += "&n" + i + "=" + formatNumberTokens(splitStr[0].replaceAll("^\\s+|\\s+$", "")) + "&q" + i + "=" + splitStr[1].trim();
        }
        return quantityParams;
    }

    /**
     * Posts the sale only with a network connection and a printer that is connected, ready, or
     * bypassed in debug mode. requestParams must already be built.
     */
    public void submitTicket() {
        NetworkUtil netUtil = new NetworkUtil(activity);
        if (!netUtil.isNetworkConnected()) {
            CommonFunctions.showAlertDialog("Please check internet connectivity", activity, AppConfig.ticketType);
            return;
        }
        if (AppConfig.debugMode || AppConfig.isPrinterConnected) {
            new TicketSaleTask().execute();
        } else if (printSetting.isPrinterReady(activity, AppConfig.ticketType)) {
            new TicketSaleTask().execute();
        }
    }

    /**
     * Confirmation for large amounts. Yes re-checks the printer, rebuilds requestParams and
     * submits unless the result is 1, so the 2 returned for amounts over 1000 is accepted here.
     * The shown dialog is returned so the buy key can store it in pendingDialog.
     */
    public AlertDialog showPurchaseConfirmation(String message, Activity parent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle("Purchase Confirmation");
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.isPrinterReady(activity, AppConfig.ticketType)) {
                    if (buildRequestParams() != 1) {
                        submitTicket();
                    }
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.show();
    }

    /**
     * Inflates a layout chosen by printer model, then binds views, wires the advance-draw and
     * transaction-detail buttons, and builds the number grid. The advance-draw button moves focus
     * to the first field and opens AdvanceDraw for a result, passing the displayed draw date.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        // IBALL
        if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
            rootView = inflater.inflate(R.layout.iball_fragment_second_prize_sale_screen, viewgroup, false);
            LinearLayout.LayoutParams combParams, combQtyParams;
            if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                LinearLayout combLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinations);
                LinearLayout combQtyLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinationQty);
                combParams = (LinearLayout.LayoutParams) combLayout.getLayoutParams();
                combQtyParams = (LinearLayout.LayoutParams) combQtyLayout.getLayoutParams();
            } else {
                LinearLayout combLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinations);
                LinearLayout combQtyLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinationQty);
                combParams = (LinearLayout.LayoutParams) combLayout.getLayoutParams();
                combQtyParams = (LinearLayout.LayoutParams) combQtyLayout.getLayoutParams();
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_second_prize_sale_screen, viewgroup, false);
            LinearLayout combQtyLayout = (LinearLayout) rootView.findViewById(R.id.linear_showCombinationQty);
            // Fixed width for the added-combinations container in the default layout.
            combQtyLayout.getLayoutParams().width = 250;
        }
        bindViews();
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(160, 0, 180, 95);
        advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
        advanceDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
                numberFields[0].requestFocus();
                Intent adDraw = new Intent(activity, AdvanceDraw.class);
                adDraw.putExtra("ADVANCE_DRAW", drawDateView.getText());
                adDraw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(adDraw, 111);
            }
        });
        trDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent trDetailIntent = new Intent(activity, ActivityTrDetail.class);
                trDetailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(trDetailIntent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        buildNumberGrid(gridLayout1, gridLayout2);
        // gridBreaks gets every multiple of nine below numberCount, so 45 gives 9, 18, 27 and 36.
        // A row ending exactly at numberCount needs no break, because the right-move key wraps
        // from the last field to the first.
        for (int i = 9; i < numberCount; i += 9) {
            gridBreaks.add(i + "");
        }

        return rootView;
    }

    /**
     * Formats a combination as space-prefixed, zero-padded numbers: {3, 17} gives " 03 17". The
     * leading space stays in pendingCombos, which is why comparisons elsewhere trim and
     * confirmGenerate skips empty tokens.
     */
    public String joinNumbers(int[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i : array) {
            String num = "";
            if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
                if (i > 0 && i < 10) {
                    num = "0" + i;
                } else {
                    num = i + "";
                }
            } else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
                if (i >= 0 && i < 10) {
                    num = "0" + i;
                } else {
                    num = i + "";
                }
            }
            builder.append(" " + num);
        }
        return builder.toString();
    }

    /**
     * Applies a selection mode by walking the fields with a step set by loopCount. A loopCount of
     * 1 re-enables every field and button (All). A loopCount of 2 visits every other index and
     * disables the button just before each visited one (Even and Odd). A loopCount of 3 fills
     * every field with a fixed sequence and disables all input (All Even and All Odd). i starts on
     * the index whose label has the wanted parity, worked out from startNumber.
     */
    public void setPlayMode(int mode) {
        int i = 0, loopCount = 0, nextNumber = 0;
        int numberLimit = this.numberCount;
        playMode = mode;
        //mode-> 0=All,1=Even,2=Odd,3=All Even,4=All Odd
        if (playMode == 0) {
            loopCount = 1;
        } else if (playMode == 1) {
            if (lpCheckBox.isChecked()) {
            } else {
                qtyField.setText("");
            }
            // For Even with an odd startNumber, starting at index 1 keeps the labels with the
            // wanted parity; for "5BY45" that is label 02, since labels are index + 1. With an
            // even startNumber, index 0 already has the wanted parity, so the walk starts there.
            if (startNumber % 2 == 0) {
                i = 0;
                loopCount = 0;
            } else {
                i = 1;
                loopCount = 0;
            }
        } else if (playMode == 2) {
            if (lpCheckBox.isChecked()) {
            } else {
                qtyField.setText("");
            }
            if (startNumber % 2 == 0) {
                i = 1;
                loopCount = 0;
            } else {
                i = 0;
                loopCount = 0;
            }
        }
        // The loopCount values set in the branches above are replaced here, so Even and Odd always
        // walk in steps of two.
        if (playMode != 0 && playMode <= 2) {
            loopCount = 2;
        } else if (playMode != 0 && playMode == 3) {
            if (startNumber % 2 == 0) {
                // All Even starts at the first even number not below startNumber, and All Odd at
                // the first odd one. nextNumber then rises by two per field.
                nextNumber = startNumber;
                i = 0;
                loopCount = 3;
            } else {
                nextNumber = startNumber + 1;
                i = 0;
                loopCount = 3;
            }
        } else if (playMode != 0 && playMode == 4) {
            if (startNumber % 2 != 0) {
                nextNumber = startNumber;
                i = 0;
                loopCount = 3;
            } else {
                nextNumber = startNumber + 1;
                i = 0;
                loopCount = 3;
            }
        }
        try {
            while (i < this.numberFields.length) {
                if (i == 0) {
                    if (lpCheckBox.isChecked()) {

                    } else {
                        qtyField.setText("");
                    }
                    selectedNumbers.clear();
                    if (addedCombos.size() == 0) {
                        finalQtyView.setText("");
                        finalPrizeView.setText("");
                    }
                    clearNumberFields();

                    if (loopCount == 3) {
                        if (playMode == 4) {
                            // All Odd allows numberCount itself: with numberCount 45 and
                            // startNumber 1 the fields read 01, 03 … 45, while All Even stops
                            // below the limit at 44.
                            numberLimit = numberCount + 1;
                        }
                        if (i == 0) {
                            qtyField.requestFocus();
                            qtyField.setText("1");
                            qtyField.setSelection(qtyField.getText().length());
                            int _countdate = 1;
                            if (!AdvanceDraw.getDrawList().isEmpty()) {
                                _countdate = AdvanceDraw.getDrawList().split(",").length;
                            }
                            // The final quantity for these modes is the precomputed list's size
                            // times the number of draws: with 231 pairs in allOddCombos and 2
                            // draws, All Even shows 462 and an amount of 4620.
                            if (addedCombos.size() == 0) {
                                if (playMode == 3) {
                                    finalQtyView.setText((_countdate * allOddCombos.size()) + "");
                                } else {

                                    finalQtyView.setText(_countdate * allEvenCombos.size() + "");
                                }
                                finalPrizeView.setText(Integer.parseInt(finalQtyView.getText().toString()) * 10 + "");
                            }
                            hideOptionViews();
                        }
                    }
                }
                // All mode resets the entry once, on the first index, and then re-enables each
                // button and field in turn, undoing any parity restriction left by an earlier
                // mode.
                if (loopCount == 1) {
                    if (i == 0) {
                        qtyField.setText("");
                        hideOptionViews();
                        if (addedCombos.size() == 0) {
                            finalQtyView.setText("");
                            finalPrizeView.setText("");
                        }
                        lpCheckBox.setEnabled(true);
                        totalCombView.setText("");
                        numberFields[i].requestFocus();
                        if (!pendingCombos.isEmpty()) {
                            pendingCombos.clear();
                            combinationAdapter.notifyDataSetChanged();
                        }
                    }
                    numberButtons[i].setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
                    if (!numberButtons[i].isEnabled()) {
                        numberButtons[i].setEnabled(true);
                    }
                    numberFields[i].setText("");
                    if (!numberFields[i].isEnabled()) {
                        numberFields[i].setEnabled(true);
                    }
                    i++;
                } else if (loopCount == 2) {
                    if (i != 0 && i != 1) {
                    } else {
                        numberFields[0].requestFocus();
                        lpCheckBox.setEnabled(true);
                        qtyField.setText("");
                        clearNumberFields();
                        if (addedCombos.size() == 0) {
                            finalQtyView.setText("");
                            finalPrizeView.setText("");
                        }
                        totalCombView.setText("");
                        if (!pendingCombos.isEmpty()) {
                            pendingCombos.clear();
                            combinationAdapter.notifyDataSetChanged();
                        }
                    }
                    // With lucky pick on, Even and Odd only clear the entry and focus the
                    // quantity, leaving all buttons enabled; parity is applied instead when random
                    // numbers are drawn.
                    if (lpCheckBox.isChecked()) {
                        qtyField.requestFocus();
                        return;
                    }

                    numberButtons[i].setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
                    numberButtons[i].setEnabled(true);

                    numberFields[i].setText("");
                    numberFields[i].setEnabled(true);
                    if (playMode == 1) {
                        if (i == 0) {
                        } else {
                            numberButtons[i - 1].setBackgroundResource(R.drawable.border_rect);
                            System.out.println(i + "debugging:  method-" + (i - 1));
                            if (numberButtons[i - 1].isEnabled()) {
                                numberButtons[i - 1].setEnabled(false);
                            }
                            numberFields[i - 1].setText("");
                            if (!numberFields[i - 1].isEnabled()) {
                                numberFields[i - 1].setEnabled(true);
                            }
                            // The walk ends before the last index when that index holds the other
                            // parity, so its button is disabled here. With 45 numbers in Even
                            // mode, the loop visits indexes 1 to 43, and index 44 (label 45) is
                            // disabled when i is 43.
                            if (i == (numberCount - 2)) {
                                numberButtons[i + 1].setBackgroundResource(R.drawable.border_rect);
                                numberButtons[i + 1].setEnabled(false);
                                numberFields[i + 1].setText("");
                                numberFields[i + 1].setEnabled(true);
                            }
                        }
                    } else if (playMode == 2) {
                        if (i == 0) {
                        } else {
                            try {
                                numberButtons[i - 1].setBackgroundResource(R.drawable.border_rect);
                                if (numberButtons[i - 1].isEnabled()) {
                                    numberButtons[i - 1].setEnabled(false);
                                }
                                numberFields[i - 1].setText("");
                                if (!numberFields[i - 1].isEnabled()) {
                                    numberFields[i - 1].setEnabled(true);
                                }
                            } catch (ArrayIndexOutOfBoundsException aioEx) {
                                aioEx.printStackTrace();
                            }
                        }
                    }
                    i += loopCount;
                } else if (loopCount == 3) {

                    numberButtons[i].setBackgroundResource(R.drawable.border_rect);
                    if (numberButtons[i].isEnabled()) {
                        numberButtons[i].setEnabled(false);
                    }
                    if (numberFields[i].isEnabled()) {
                        numberFields[i].setEnabled(false);
                    }
                    if (nextNumber < numberLimit) {
                        if (nextNumber <= 9) {
                            numberFields[i].setText("0" + (nextNumber));
                        } else {
                            numberFields[i].setText((nextNumber) + "");
                        }
                        nextNumber = nextNumber + 2;
                    } else {
                        numberFields[i].setText("");
                    }
                    i++;
                    // Once the walk reaches the last index, refreshSelection loads the precomputed
                    // pairs, since it skips reading the fields in these modes.
                    if (i == (this.numberCount - 1)) {
                        pendingCombos.clear();
                        refreshSelection();
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioEx) {
            aioEx.printStackTrace();
        }
    }

    /**
     * Called back after the advance-draw screen returns. It re-selects the draw's own date when
     * one is configured, refreshes the date spinner, the date view and the prize title, and resets
     * the entry when the result is "RESET".
     */
    @Override
    public void onResult(Activity activity, String result) {
        DateTimeHelper.getCurrentDateOnly();
        if (AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate") != null) {
            String customDrawDate = AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate");
            PermGameActivity.selectedGameIndex = PermGameActivity.drawDates.indexOf(customDrawDate);
        }
        drawDateAdapter.notifyDataSetChanged();
        drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
        drawDateView.setText(PermGameActivity.drawDates.get(PermGameActivity.selectedGameIndex));
        if (prizeType == 1) {
            prizeNameView.setText("First Prize(" + pairCount + " Pair)");
        }
        if (prizeType == 2) {
            prizeNameView.setText("Second Prize(2 Pair)");
        }
        if (result.equalsIgnoreCase("RESET")) {
            resetAll();
        }
        MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
        PermGameActivity.showDrawDate = true;
    }

    /**
     * activity and packageName must be captured here because onCreateView and bindViews use them
     * before onActivityCreated runs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
        packageName = activity.getPackageName();
        PermGameActivity.showDrawDate = true;
    }

    public void bindNumberButton(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label, such as "07", is the number passed on.
                System.out.println("debuging-   1");
                onNumberPressed(button, button.getText().toString());
            }
        });
    }

    /**
     * Routes a number button press. In lucky-pick mode it sets the quantity, and on the quantity
     * field the label becomes the quantity without its leading zero. On a number field it fills
     * the first empty field, or focuses a field already holding that number, or offers a
     * replacement when focusIndex marks a filled field. The focused view must be an EditText.
     */
    public void onNumberPressed(Button btn, final String key) {
        if (lpCheckBox.isChecked()) {
            System.out.println("debuging-   lp");
            onQuantityInput(key);
        } else {
            EditText currentFocus = (EditText) activity.getWindow().getCurrentFocus();
            if (qtyField.getId() == currentFocus.getId()) {
                qtyField.setText("" + Integer.parseInt(key));
                refreshQuantity();
                qtyField.setSelection(qtyField.getText().length());
            } else {
                for (int i = 0; i < numberFields.length; i++) {
                    // With focusIndex set, the first loop pass decides. If the label already sits
                    // in another field, focus moves there and no replacement happens; otherwise a
                    // dialog asks whether to replace. A label equal to the focused field's value
                    // does nothing.
                    if (focusIndex != -1) {
                        if (focusIndex < this.numberCount && !numberFields[focusIndex].getText().toString().equals(key)) {
                            for (int r = 0; r < numberFields.length; r++) {
                                if (key.equals(numberFields[r].getText().toString())) {
                                    System.out.println("debuging-BY   222");
                                    numberFields[r].requestFocus();
                                    focusIndex = -1;
                                    pendingIndex = -1;
                                    break;
                                }
                            }
                            if (focusIndex != -1) {
                                if (numberFields[focusIndex].getText().length() != 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                    builder.setTitle("Replace Numbers");
                                    builder.setMessage("Do you want to replace " + numberFields[focusIndex].getText() + " with " + key);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // A one-character field is emptied and the label
                                                // goes into the earliest empty field. A
                                                // two-character field is overwritten in place, the
                                                // combinations are rebuilt, and focus returns to
                                                // lastIndex.
                                                if (numberFields[focusIndex].getText().length() == 1) {
                                                    for (int i = 0; i < numberFields.length; i++) {
                                                        if (numberFields[i].getText().toString().length() == 0) {
                                                            numberFields[i].setText(key);
                                                            numberFields[focusIndex].setText("");
                                                            String strNum = key;
                                                            numberFields[i].setText("");
                                                            for (int j = 0; j < numberFields.length; j++) {
                                                                if (numberFields[j].getText().toString().length() == 0) {
                                                                    numberFields[j].setText(strNum);
                                                                    break;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    numberFields[focusIndex].setText(key);
                                                    pendingCombos.clear();
                                                    refreshSelection();
                                                    numberFields[lastIndex].requestFocus();
                                                }
                                            } catch (Exception e) {

                                            }
                                            focusIndex = -1;
                                            pendingIndex = -1;
                                            dialog.cancel();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                numberFields[lastIndex].requestFocus();
                                                pendingCombos.clear();
                                                refreshSelection();
                                            } catch (Exception e) {
                                            }

                                            focusIndex = -1;
                                            pendingIndex = -1;
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alertEdit = builder.create();
                                    alertEdit.show();
                                }

                            }
                            break;
                        }
                    } else if (key.equals(numberFields[i].getText().toString())) {
                        numberFields[i].requestFocus();
                        focusIndex = i;
                        break;
                    } else if (numberFields[i].getText().toString().length() == 0) {
                        if (prizeType == 1) {
                            // prizeType 1 refuses a fifteenth number.
                            if (selectedNumbers.size() > 13) {
                                CommonFunctions.showAlertDialog("Maximum  allowed  selected  number  for  first  prize  is  14 ", activity, "Notification");
                                break;
                            }
                        }
                        numberFields[i].setText(key);
                        // pendingIndex and lastIndex point to the field after the one just filled.
                        // Focus moves there, wrapping to the first field after the last one.
                        pendingIndex = i + 1;
                        lastIndex = pendingIndex;
                        if ((i + 1) >= this.numberCount) {
                            numberFields[0].requestFocus();
                            numberFields[0].setSelection(numberFields[0].getText().length());
                        } else {
                            numberFields[i + 1].requestFocus();
                        }
                        refreshSelection();
                        refreshQuantity();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Wires one entry field. Focus changes and clicks on a number field run autoFillNumber, so the
     * field just left gets padded, while focus on the quantity field only re-shows the custom
     * keyboard. A click also records focusIndex when the field has text.
     */
    public void bindNumberField(final EditText field) {
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (field.getId() != qtyField.getId()) {
                    autoFillNumber(field);
                } else {
                    keyboardHelper.showKeyboard(v);
                }
            }
        });
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardHelper.showKeyboard(v);

                if (field.getId() != qtyField.getId()) {
                    autoFillNumber(field);
                }
                touchingFlag = false;
                if (field.getText().toString().length() != 0) {
                    focusIndex = field.getId() - 1;
                } else {
                    focusIndex = -1;
                }
            }
        });
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switching the input type to TYPE_NULL while passing on the touch keeps the
                // system soft keyboard from opening. The type is then restored, the cursor goes to
                // the end and the click listener fires; returning true consumes the touch.
                EditText editText = (EditText) v;
                int inType = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);
                editText.requestFocus();
                editText.onTouchEvent(event);
                editText.setInputType(inType);
                editText.setSelection(editText.getText().length());
                v.performClick();
                touchingFlag = true;
                return true;
            }
        });
        CommonFunctions.bindUppercaseInput(field, (EditText) activity.findViewById(R.id.etv_numBarcode));
        // Adds the no-suggestions flag to whatever input type the field already has.
        field.setInputType(field.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Moves focus with focusSearch. Moving down with no EditText below re-shows the custom
     * keyboard instead. A filled target field sets focusIndex, so a following number button offers
     * to replace it.
     */
    public void moveFocus(EditText currentFocus, int direction) {
        View nextFocus = currentFocus.focusSearch(direction);
        if (direction == View.FOCUS_DOWN && (nextFocus == null || nextFocus.getClass() != EditText.class)) {
            keyboardHelper.showKeyboard(currentFocus);
        } else if (nextFocus != null && nextFocus instanceof EditText) {
            nextFocus.requestFocus();
            EditText nextField = (EditText) nextFocus;
            if (nextField.getText().toString().length() != 0) {
                focusIndex = nextField.getId() - 1;
            }
        }
    }

    /**
     * Replaces pendingCombos with every comboSize-sized combination of list, in ascending order
     * and formatted by joinNumbers. The sort is applied to an array copy, so list keeps its own
     * order.
     */
    public void buildCombinations(ArrayList<Integer> list, int comboSize) {
        pendingCombos.clear();
        int[] comboBuffer = new int[comboSize];
        Integer[] elements = list.toArray(new Integer[list.size()]);
        Arrays.sort(elements);
        combineRecursive(elements, list.size(), comboSize, 0, comboBuffer, 0);
    }

    /**
     * Include/exclude recursion: each call either puts pool[startIndex] into slot filled and moves
     * on, or skips it, and a full buffer is emitted. Pool [3, 7, 9] with cLen 2 yields " 03 07", "
     * 03 09" and " 07 09", in that order. current is shared across branches, which works because
     * each slot is overwritten before it is read again.
     */
    public void combineRecursive(Integer[] pool, int pLen, int cLen, int filled, int[] current, int startIndex) {
        if (filled == cLen) {
            pendingCombos.add(joinNumbers(current));
            return;
        }
        if (startIndex < pLen) {
            current[filled] = pool[startIndex];
            combineRecursive(pool, pLen, cLen, filled + 1, current, startIndex + 1);
            combineRecursive(pool, pLen, cLen, filled, current, startIndex + 1);
        }
    }

    /**
     * Moves the pending combinations into addedCombos and updates the totals. It returns false and
     * focuses the quantity field when the quantity is empty, not a number, or zero.
     */
    public boolean addCombination() {
        int quantity;
        try {
            quantity = Integer.parseInt(qtyField.getText().toString());
            if ((qtyField.getText().toString()) == "" || quantity == 0) {
                qtyField.requestFocus();
                return false;
            }
        } catch (NumberFormatException e) {
            qtyField.requestFocus();
            return false;
        }
        if ((lpCheckBox.isEnabled()) == false) {
            lpCheckBox.setEnabled(true);
        }
        modeSpinner.setSelection(0);

        int qtyPerCombo = quantity;
        boolean singleQty = false;
        // With the different-quantity option (outside lpMode) every combination gets quantity 1,
        // and the total rises once by the quantity, so quantity 5 with 5 random combinations adds
        // 5. Otherwise each combination gets the full quantity, is merged into an identical added
        // entry when one exists, and adds the quantity to the total per combination.
        if (diffRadio.isChecked() && !lpMode) {
            singleQty = true;
            qtyPerCombo = 1;
        }
        if (addedCombos.isEmpty()) {
            for (int i = 0; i < pendingCombos.size(); i++) {
                addedCombos.add(pendingCombos.get(i) + "x" + qtyPerCombo);
                if ((i == 0 && singleQty) || !singleQty) {
                    totalTickets += quantity;
                }
            }
        } else {
            for (int i = 0; i < pendingCombos.size(); i++) {
                if (!singleQty && addQuantityToExisting(pendingCombos.get(i), qtyPerCombo)) {
                    continue;
                }
                addedCombos.add(pendingCombos.get(i) + "x" + qtyPerCombo);
                if ((i == 0 && singleQty) || !singleQty) {
                    totalTickets += quantity;
                }
            }
        }
        if (addedCombos.size() != 0) {
            // A new quantityAdapter is created over addedCombos on each add, replacing the
            // mode-list adapter that shares the name. The list view is attached to its container
            // only the first time.
            quantityAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_gallery_item, addedCombos);
            quantityList.setAdapter(quantityAdapter);
            if (quantityLayout.getChildCount() == 0) {
                quantityLayout.addView(quantityList);
            }
        }

        totalQtyView.setText("" + totalTickets);
        totalPrizeView.setText("" + (Integer.parseInt
                (totalQtyView.getText().toString()) * 10));
        // The final quantity is multiplied by the number of advance draws: 6 tickets over 3 draws
        // give 18 and an amount of 180.
        int finalQty = totalTickets;

        if (!AdvanceDraw.getDrawList().isEmpty()) {
            int countdate = AdvanceDraw.getDrawList().split(",").length;
            finalQty = countdate * totalTickets;
        }

        finalQtyView.setText(finalQty + "");
        finalPrizeView.setText(finalQty * 10 + "");
        // The entry is cleared afterwards, so the next combination starts from empty fields and an
        // empty quantity.
        clearNumbers();
        selectedNumbers.clear();
        totalCombView.setText("");
        qtyField.setText("");
        if (lpMode) {
            lpMode = false;
            lpCombButton.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
        }
        return true;
    }

    /**
     * Puts this fragment's key handler back on the shared keyboard view when the listener reports
     * a cancel.
     */
    @Override
    public void onCancel(Activity activity) {
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    /**
     * Pads a single digit left in the previously focused field once focus reaches another field,
     * so "7" becomes "07". The padded value is rejected if it already appears before the first
     * empty field, or if it breaks the Even or Odd rule. Otherwise it moves into the earliest
     * empty slot. In All mode the selection and totals are then refreshed and prevFocusId
     * advances. Nothing happens when every field is filled.
     */
    public void autoFillNumber(EditText field) {
        curFocusId = field.getId();
        if (prevFocusId != 0 && curFocusId != prevFocusId && prevFocusId <= numberFields.length) {
            if (numberFields[prevFocusId - 1].getText().toString().length() >= 1 &&
                    numberFields[prevFocusId - 1].getText().toString().length() < 2) {
                String strNum = "0" + numberFields[prevFocusId - 1].getText().toString();
                for (int j = 0; j < numberFields.length; j++) {
                    if (strNum.equals(numberFields[j].getText().toString())) {
                        CommonFunctions.showAlertDialog("Duplicate number are not allowed", activity, "Notification");
                        numberFields[prevFocusId - 1].setText("");
                        return;
                    }
                    if (numberFields[j].getText().toString().length() == 0) {
                        if (playMode == 1) {
                            int evenNumCheck = Integer.parseInt(strNum) % 2;
                            if (evenNumCheck != 0) {
                                CommonFunctions.showAlertDialog("Odd number are not allowed.", activity, "Notification");
                                numberFields[prevFocusId - 1].setText("");
                                return;
                            } else {
                                placeInFirstEmpty(j, prevFocusId, strNum);
                                return;
                            }

                        } else if (playMode == 2) {
                            System.out.println("ckljklxcvjklxcjxcklvxvxvc " + strNum);
                            int evenNumCheck = Integer.parseInt(strNum) % 2;
                            if (evenNumCheck == 0) {
                                CommonFunctions.showAlertDialog("Even number are not allowed", activity, "Notification");
                                numberFields[prevFocusId - 1].setText("");
                                return;
                            } else {
                                placeInFirstEmpty(j, prevFocusId, strNum);
                                return;
                            }
                        } else {
                            if (strNum.length() > 1) {
                                numberFields[j].setText(strNum);
                                numberFields[prevFocusId - 1].setText("");
                                numberFields[j].setText("");
                                for (int i = 0; i < numberFields.length; i++) {
                                    if (numberFields[i].getText().toString().length() == 0) {
                                        numberFields[i].setText(strNum);
                                        break;
                                    }
                                }
                            }
                            refreshSelection();
                            refreshQuantity();
                            prevFocusId = curFocusId;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * In lucky-pick mode a pressed number becomes the quantity, so "03" gives 3. Unless lpMode
     * holds generated numbers, the random combinations are then redrawn for that quantity and the
     * totals recomputed. Nothing is redrawn unless one of the two quantity options is checked.
     */
    public void onQuantityInput(String key) {
        qtyField.requestFocus();
        if (pendingCombos.size() > 0 && !lpMode) {
            pendingCombos.clear();
            combinationAdapter.notifyDataSetChanged();
        }
        if (sameRadio.isChecked() || diffRadio.isChecked()) {
            qtyField.setText("" + Integer.parseInt(key));
            if (!lpMode) {
                generateRandomCombos();
            }
            refreshQuantity();
        }

        combinationAdapter.notifyDataSetChanged();
    }

    /**
     * Pads single-character tokens and joins them between colons: "01 2" gives ":01:02:". Tokens
     * must be separated by single spaces, since an empty token would become "0".
     */
    public String formatNumberTokens(String numberText) {
        String[] parts = numberText.split(" ");
        StringBuilder numberBuilder = new StringBuilder();
        numberBuilder.append(":");
        for (String part : parts) {
            if (part.length() < 2) {
                part = "0" + part;
            }
            numberBuilder.append(part).append(":");
        }
        return numberBuilder.toString();
    }

    /**
     * Wires everything that needs the created views: combinationAdapter over pendingCombos, the
     * mode and draw-date spinners, the option checkboxes and buttons, the list-item edit, and the
     * custom keyboard. Focus tracking starts at the first field's id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        combinationAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_gallery_item, pendingCombos);
        combinationList.setAdapter(combinationAdapter);
        bindNumberField(qtyField);
        curFocusId = numberFields[0].getId();
        prevFocusId = curFocusId;

        // quantityAdapter first serves only the mode spinner; addCombination later replaces it
        // with an adapter over addedCombos.
        quantityAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view);
        quantityAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        quantityAdapter.add("All");
        quantityAdapter.add("Even");
        quantityAdapter.add("Odd");

        if (prizeType == 2) {
            quantityAdapter.add("All Even");
            quantityAdapter.add("All Odd");
        }

        modeSpinner.setAdapter(quantityAdapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps directly to playMode: 0 All, 1 Even and 2 Odd, plus 3
                // All Even and 4 All Odd for prizeType 2 only.
                setPlayMode(parent.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        DateTimeHelper.getCurrentDateOnly();
        // When the current draw defines its own date, the spinner starts on that date's index in
        // PermGameActivity.drawDates.
        if (AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate") != null) {
            String customDrawDate = AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate");

            PermGameActivity.selectedGameIndex = PermGameActivity.drawDates.indexOf(customDrawDate);
        }
        drawDateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view, PermGameActivity.drawDates);
        drawDateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        drawDateSpinner.setAdapter(drawDateAdapter);
        drawDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any date selection discards the current entry. showDrawDate decides whether the
                // advance-draw selection is cleared too, and it is then set false until onCreate,
                // onResume or onResult sets it again. The countdown restarts with the milliseconds
                // from now to the chosen date at the draw's time.
                resetAll();
                if (PermGameActivity.showDrawDate == true) {
                    advanceDrawButton.setText("Advance Draw");
                    MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
                    Log.d("Fragment 1", "spinnerDateDraw 111");
                }
                Log.d("Fragment 1", "spinnerDateDraw 2222");

                PermGameActivity.showDrawDate = false;
                if (drawDateSpinner.getSelectedItemPosition() != 0) {
                    // A date other than the first is marked with a plain yellow background.
                    drawDateSpinner.setBackgroundColor(Color.YELLOW);
                } else {
                    drawDateSpinner.setBackgroundResource(R.drawable.yellowfill_black_border);
                }

                PermGameActivity.selectedGameIndex = drawDateSpinner.getSelectedItemPosition();

                String customDrawDateTime = drawDateSpinner.getSelectedItem().toString() + " " + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime");
                String presentDateTime = DateTimeHelper.getCurrentDateTime();
                drawTimeMillis = DateTimeHelper.getTimeDifference(presentDateTime, customDrawDateTime);
                gameActivity.startCountdown(drawTimeMillis);
                drawDateView.setText(PermGameActivity.drawDates.get(parent.getSelectedItemPosition()));
                PermGameActivity.customDrawDate = PermGameActivity.drawDates.get(parent.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
        // Turning lucky pick on clears the entry, shows the same and different options with same
        // chosen, sets quantity 1 and draws one random combination. Turning it off hides the
        // options, clears the quantity, and reapplies Even or Odd so their disabled buttons come
        // back.
        lpCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNumbers();
                totalCombView.setText("");
                sameRadio.setChecked(true);
                diffRadio.setChecked(false);
                if (lpCheckBox.isChecked()) {
                    sameRadio.setChecked(true);
                    sameRadio.setVisibility(View.VISIBLE);
                    diffRadio.setChecked(false);
                    diffRadio.setVisibility(View.VISIBLE);
                    lpMode = false;
                    qtyField.requestFocus();
                    qtyField.setText("1");
                    generateRandomCombos();
                    refreshQuantity();
                    combinationAdapter.notifyDataSetChanged();
                    multiTransCheck.setVisibility(View.VISIBLE);
                    multiTransCheck.setChecked(false);
                } else {
                    sameRadio.setChecked(false);
                    sameRadio.setVisibility(View.INVISIBLE);
                    diffRadio.setChecked(false);
                    diffRadio.setVisibility(View.INVISIBLE);
                    multiTransCheck.setVisibility(View.INVISIBLE);
                    qtyField.setText("");
                    refreshQuantity();
                    lpCombButton.setVisibility(View.INVISIBLE);
                    if (playMode == 1 || playMode == 2) {
                        setPlayMode(playMode);
                    }
                }
            }
        });
        // Same quantity draws one random combination, starting from quantity 1.
        sameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sameRadio.setChecked(true);
                diffRadio.setChecked(false);
                lpCombButton.setVisibility(View.INVISIBLE);
                lpCombButton.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
                lpMode = false;
                clearNumbers();
                qtyField.setText("1");
                qtyField.requestFocus();
                generateRandomCombos();
                refreshQuantity();
                combinationAdapter.notifyDataSetChanged();
            }
        });

        // Different quantities sets quantity 2, which draws two random combinations, each counted
        // once. It also shows the generate button, which can merge them into a manual entry.
        diffRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sameRadio.setChecked(false);
                lpCombButton.setVisibility(View.VISIBLE);
                lpCombButton.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
                lpMode = false;
                qtyField.setText("2");
                clearNumbers();
                generateRandomCombos();
                refreshQuantity();
                qtyField.requestFocus();
                combinationAdapter.notifyDataSetChanged();
            }
        });
        multiTransCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiTransCheck.isChecked()) {
                    showMultiTransWarning();
                }
            }
        });
        lpCombButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lpMode) {
                    // Generating from random combinations requires a quantity of at least 2, so
                    // there are at least two combinations whose numbers can be merged.
                    if (qtyField.length() != 0
                            && (Integer.parseInt(qtyField.getText().toString()) >= 2
                            || pendingCombos.size() == -1)) {
                        confirmGenerate();
                    } else {
                        CommonFunctions.showAlertDialog("Minimum 2 qunatities are required for generate option", activity, "Notification");
                    }
                }
            }
        });
        // Clears the entry but keeps added combinations; the final totals are emptied only when
        // nothing has been added.
        clearCombButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalCombView.setText("");
                lpCombButton.setEnabled(true);
                lpCombButton.setBackgroundResource(R.drawable.rounded_filled_ylwgrd);
                lpMode = false;
                clearNumbers();
                qtyField.setText("");
                modeSpinner.setSelection(0);
                if (!lpCheckBox.isEnabled()) {
                    lpCheckBox.setEnabled(true);
                }
                if (lpCheckBox.isChecked()) {
                    qtyField.requestFocus();
                }

                focusIndex = -1;
                lastIndex = -1;
                pendingIndex = -1;
                selectedNumbers.clear();
                if (addedCombos.size() == 0) {
                    finalQtyView.setText("");
                    finalPrizeView.setText("");
                }
            }
        });
        addCombButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With multiple transactions ticked, nothing is added here and the focus indices
                // are simply reset. Otherwise a failed add shows one alert at a time.
                if (multiTransCheck.isChecked() || addCombination()) {
                    numberFields[0].requestFocus();
                    focusIndex = -1;
                    lastIndex = -1;
                    pendingIndex = -1;
                } else {
                    if (pendingDialog == null || !pendingDialog.isShowing()) {
                        pendingDialog = CommonFunctions.showAlertDialog("Please set quantity first ", activity, "Notification");
                    }
                }

            }
        });

        quantityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // Tapping an added entry opens the edit dialog with its position, which matches
                // addedCombos because the adapter wraps that list.
                if (view instanceof TextView) {
                    TextView selectedQtyView = (TextView) view;
                    showEditQuantityDialog(position, selectedQtyView);
                }
            }
        });

        // The custom keyboard is created for every prize type, but its key handler is attached
        // only for prizeType 2.
        keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
        keyboardView = keyboardHelper.getKeyboardView();
        if (prizeType == 2) {
            keyboardView.setOnKeyboardActionListener(keyListener);
        }
    }

    /**
     * When visible, recomputes totals and the countdown. With advance draws chosen it keeps the
     * selected date and clears showDrawDate, so the next date selection does not reset the advance
     * draws.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshQuantity();
            PermGameActivity.showDrawDate = true;
            if (!AdvanceDraw.getDrawTimeList().isEmpty()) {
                if (PermGameActivity.selectedGameIndex != 0) {
                    drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
                }
                PermGameActivity.showDrawDate = false;
            }
            String customDrawDateTime = drawDateSpinner.getSelectedItem().toString() + " "
                    + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime");

            String presentDateTime = DateTimeHelper.getCurrentDateTime();
            drawTimeMillis = DateTimeHelper.getTimeDifference(presentDateTime, customDrawDateTime);
            gameActivity.startCountdown(drawTimeMillis);
        }
    }

    /**
     * Runs one sale: a progress dialog first, the post in the background, and handleResult on the
     * UI thread afterwards.
     */
    private class TicketSaleTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            progDailog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
        }

        @Override
        protected String doInBackground(Void... params) {
            // requestBusy is raised on the background thread and lowered in handleResult, and the
            // buy key reads it to refuse overlapping sales.
            requestBusy = true;
            return postRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Posts requestParams to the sale script under AppConfig.serverHost and gameFolder; any
         * exception leaves an empty string as the result.
         */
        protected String postRequest() {
            String str = new String();
            try {
                String url = "http://" + AppConfig.serverHost + AppConfig.gameFolder;
                UrlPoster poster = new UrlPoster(activity);
                str = poster.sendPost(url + "rpos_ticketsale.php", requestParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return str;
        }

        /**
         * Handles the server reply. An invalid reply is shown as an error, with a generic text
         * when it is blank. A valid reply is split on "~~": part 0 updates the account views and
         * saved transaction, and part 1 is the ticket, printed or, in debug mode, shown on screen.
         * The reset and print steps run only when isPrinterConnected is false, and if combinations
         * are still pending the user must confirm first, since they were not part of the sale.
         */
        protected void handleResult(final String serverResponse) {
            try {
                requestBusy = false;
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                // Clears any message left by an earlier check before this reply is validated.
                ServerResponseChecker.errorMessage = "";
                if (!ServerResponseChecker.isValidResponse(serverResponse)) {
                    String errorMessage = (serverResponse == null || serverResponse.trim().equals("")) ? "Invalid Server responce." : serverResponse;
                    CommonFunctions.showAlertDialog(errorMessage, activity, "Error");
                } else {
                    final String[] splitResponse = serverResponse.split("~~");
                    applyServerResponse(splitResponse[0]);
                    if (!AppConfig.isPrinterConnected) {
                        MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
                        if (pendingCombos.size() != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Notification");
                            builder.setMessage("The current combination will not be printed as this was not added.\n Do you want to continue.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetAll();
                                    try {
                                        if (AppConfig.debugMode) {
                                            CommonFunctions.showVirtualTicket(activity, splitResponse[1]);
                                        } else {
                                            printSetting.printTicket(activity, splitResponse[1]);
                                            dialog.cancel();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
                                    }
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            resetAll();
                            if (AppConfig.debugMode) {
                                CommonFunctions.showVirtualTicket(activity, splitResponse[1]);
                            } else {
                                printSetting.printTicket(activity, splitResponse[1]);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
            }
        }
    }
}
