/*
 * A themed dialog built from one inflated layout whose sections are shown or hidden by AlertType
 * and by fluent setters that return this for chaining. The sections are a message, an edit text, a
 * single-choice list, a progress area with text, a horizontal progress area, a check box and
 * buttons. The negative button dismisses by default until setNegativeListener replaces that
 * listener. Single-choice clicks store the row in checkedItem through DialogItemClickListener
 * before calling the caller's ActionListener. show() stores this dialog in the application's
 * navigator field, and dismiss() sets it to null even if a newer dialog was stored there.
 */
package com.talletia.clouddisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.ActionListener;

/**
 * dialog
 */
public final class CustomAlertDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressTextView;
    /**
     * Needed by setupChoiceList for its ArrayAdapter; only the public constructor sets it.
     */
    private Context context;
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private EditText editText;
    private ListView choiceListView;
    private LinearLayout progressLayout;
    private CheckBox checkBox;
    private LinearLayout checkBoxLayout;

    private LinearLayout buttonLayout;

    private TextView positiveButton;

    private TextView negativeButton;
    /**
     * Shown only by showHorizontalProgress, independently of AlertType.
     */
    private LinearLayout horizontalProgressLayout;

    /**
     * @param context   context
     * @param alertType alert type
     */
    public CustomAlertDialog(final Context context, final AlertType alertType) {
        // The private constructor runs first, so every view field is bound before the switch
        // touches them.
        this(context);
        this.context = context;

        // Each type toggles only the sections named in its case; the check box row is never
        // changed here, and title and buttons keep the layout default except under
        // AlertWithProgressbar.
        switch (alertType) {

            case AlertWithContent:
            messageView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            choiceListView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            break;
            case AlertWithEditText:
            editText.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            choiceListView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            break;
            case AlertWithSingleChoice:
            choiceListView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            break;
            case AlertWithProgressbar:

            // Hiding the button row also hides the default dismiss-on-negative button.
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            choiceListView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            break;
            default:
            break;
        }

    }

    /**
     * Inflates with a null parent and binds all the views, but leaves context unset.
     */
    private CustomAlertDialog(Context context) {
        super(context, R.style.zteDialogTheme);
        contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_view, null);
        this.setContentView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.titleTextView);
        messageView = (TextView) contentView.findViewById(R.id.alert_content);
        editText = (EditText) contentView.findViewById(R.id.edit_text);
        choiceListView = (ListView) contentView.findViewById(R.id.choice_list_view);
        progressLayout = (LinearLayout) contentView.findViewById(R.id.progress_bar);
        progressTextView = (TextView) contentView.findViewById(R.id.progerss_bar_text_view);
        positiveButton = (TextView) contentView.findViewById(R.id.positive_btn);
        negativeButton = (TextView) contentView.findViewById(R.id.negative_btn);
        checkBox = (CheckBox) contentView.findViewById(R.id.checkBoxAfter_no_show);
        checkBoxLayout = (LinearLayout) contentView.findViewById(R.id.checkbox_layout);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.alert_button_view);
        progressBar = (ProgressBar) contentView.findViewById(R.id.horizontal_progressbar);
        horizontalProgressLayout = (LinearLayout) contentView.findViewById(R.id.horizontal_progressbar_layout);
        // A view keeps one click listener, so any later setNegativeListener call replaces this
        // dismissal.
        negativeButton.setOnClickListener(new DialogDismissListener(this));
    }

    /**
     * @return the edit text
     */
    public final EditText getEditText() {
        return editText;
    }

    /**
     * @param content title of alert dialog
     * @return return the dialog object
     */
    public final CustomAlertDialog setTitleText(final String content) {
        titleView.setText(content);
        return this;
    }

    /**
     * @param listener positive button listener
     */
    public final void setPositiveListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    /**
     * @param listener listeners
     */
    public final void setCheckBox(final CompoundButton.OnCheckedChangeListener listener, final int resId,
                                  final boolean checked) {
        // The only place the check box row is made visible.
        checkBoxLayout.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setText(resId);
        checkBox.setChecked(checked);
    }

    /**
     * @param check checkBox if or not checked
     */
    public final void setCheckBoxChecked(final boolean check) {
        checkBox.setChecked(check);
    }

    /**
     * @param choiceItem sing choice item
     * @param chosen     the chosen one
     * @param action     select listener
     */
    public final void setSingleChoiceItems(final String[] choiceItem, final int chosen, final ActionListener action) {
        // chosen is the row checked at first, e.g. 2 checks the third item, and getCheckedItem
        // returns 2 until a row is clicked.
        setupChoiceList(choiceItem, chosen, action, R.layout.simple_list_item_single_choice);
    }

    /**
     * @param choiceItem single choice
     * @param action     choice listener
     */
    public final void setSingleChoiceItemsNoCheckMark(final String[] choiceItem, final ActionListener action) {
        // -1 is stored as checkedItem, so getCheckedItem reports -1 until the user taps a row.
        setupChoiceList(choiceItem, -1, action, R.layout.simple_list_item_single_choice_without_check_mark);
    }

    private void setupChoiceList(final String[] choiceItem, final int chosen, final ActionListener action,
                                 final int layoutId) {
        // Stored before any click, so getCheckedItem reflects the preset even if no row is ever
        // chosen.
        checkedItem = chosen;
        choiceListView.setAdapter(new ArrayAdapter<String>(context, layoutId, choiceItem));
        choiceListView.setItemsCanFocus(false);
        choiceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        choiceListView.setSelected(true);
        choiceListView.setItemChecked(checkedItem, true);
        // A click updates checkedItem and then calls action.onClick; this listener does not
        // dismiss the dialog.
        choiceListView.setOnItemClickListener(new DialogItemClickListener(this, action));
    }

    /**
     * Hides the positive button.
     *
     * @return dialog
     */
    public final CustomAlertDialog hidePositiveButton() {
        positiveButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * @param listener click listener
     */
    public final void setNegativeListener(final View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    /**
     * @param content message content
     * @return dialog
     */
    public final CustomAlertDialog setContentText(final String content) {
        messageView.setText(content);
        return this;
    }

    /**
     * Shows the horizontal progress bar.
     *
     * @return dialog
     */
    public final CustomAlertDialog showHorizontalProgress() {
        horizontalProgressLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param content progress content
     * @return dialog
     */
    public final CustomAlertDialog setProgressText(final String content) {
        progressTextView.setText(content);
        return this;
    }

    /**
     * @return progerssbar
     */
    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Sets the edit text and selects the part before the last dot, or all text if there is none.
     *
     * @param text edit text
     * @return dialog
     */
    public final CustomAlertDialog setEditTextContent(final String text) {
        editText.setText(text);
        // Example: "a.txt" selects 0 to 1, leaving "a" selected.
        int lastPointIndex = text.lastIndexOf(".");
        // A leading dot such as ".bashrc" gives index 0, so setSelection(0, 0) places the cursor
        // at the start with nothing selected.
        if (lastPointIndex == -1) {
            editText.selectAll();
        } else {
            editText.setSelection(0, lastPointIndex);
        }
        return this;
    }

    @Override
    public final void dismiss() {
        // Sets navigator to null whichever dialog it points to.
        super.dismiss();
        ZteCloudDiskApplication.getInstance().navigator = null;
    }

    /**
     * @return checkeditem
     */
    public final int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Package-visible so DialogItemClickListener can write the clicked position directly.
     */
    int checkedItem;

    /**
     * @param text set positive button text
     * @return dialog
     */
    public final CustomAlertDialog setPositiveText(final String text) {
        positiveButton.setText(text);
        return this;
    }

    /**
     * @param text set negative button text
     * @return dialog
     */
    public final CustomAlertDialog setNegativeText(final String text) {
        negativeButton.setText(text);
        return this;
    }

    @Override
    public final void show() {
        super.show();
        // Set after super.show() returns, so navigator refers to this dialog only once it is
        // showing.
        ZteCloudDiskApplication.getInstance().navigator = this;
    }
}
